/*
 * Keeps a comic reader's data in a local SQLite database: book metadata, pages, panels with their
 * outline points and sounds, and two purchase tables. A caller builds the adapter with a Context
 * and must call open() before anything else, because open() sets the database handle, the shared
 * SessionSingleton and its progress handler that the other methods use; close() releases the
 * database. Writers turn model objects into ContentValues and insert them inside one transaction,
 * while readers query by bookId, pageId and panelId and rebuild the model objects.
 * fetchVPanelsFromPage calls the private points and sounds readers once per panel, and fetchBooks
 * also advances the shared installProgress value as it reads.
 */
package de.syvelin.shark.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;

import de.syvelin.inapppurchase.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbAdapter {
    /**
     * Column names of the sounds table; they must match the literal names in the CREATE TABLE
     * SOUNDS statement, because onCreate does not build that SQL from these constants.
     */
    public static final String KEY_SOUNDS_ROWID = "_id";
    public static final String KEY_SOUNDS_FILENAME = "filename";
    public static final String KEY_SOUNDS_IS_BACKGROUND_SOUND = "isBackgroundSound";
    public static final String KEY_SOUNDS_START = "starttime";
    public static final String KEY_SOUNDS_DURATION = "duration";
    public static final String KEY_SOUNDS_DO_LOOP = "doLoop";
    public static final String KEY_SOUNDS_X = "posx";
    public static final String KEY_SOUNDS_Y = "posy";
    public static final String KEY_SOUNDS_WIDTH = "width";
    public static final String KEY_SOUNDS_HEIGHT = "height";
    public static final String KEY_SOUNDS_PANELID = "panelId";
    public static final String KEY_SOUNDS_PAGEID = "pageId";
    public static final String KEY_SOUNDS_BOOKID = "bookId";

    /**
     * Column names of the page table, matched by hand to the literal CREATE TABLE PAGE statement.
     */
    public static final String KEY_PAGES_TITLE = "title";
    public static final String KEY_PAGES_PAGENR = "pageNr";
    public static final String KEY_PAGES_PAGEID = "pageId";
    public static final String KEY_PAGES_ROWID = "_id";
    public static final String KEY_PAGES_COLOR_R = "color_r";
    public static final String KEY_PAGES_COLOR_G = "color_g";
    public static final String KEY_PAGES_COLOR_B = "color_b";
    public static final String KEY_PAGES_FREE = "free";
    public static final String KEY_PAGES_BOOKID = "bookId";

    /**
     * Column names of the vpanel table; panelId, pageId and bookId are the values that tie a panel
     * to its points and sounds rows.
     */
    public static final String KEY_PANELS_ROWID = "_id";
    public static final String KEY_PANELS_POS_PORT_LEFT = "posPortLeft";
    public static final String KEY_PANELS_POS_PORT_TOP = "posPortTop";
    public static final String KEY_PANELS_POS_PORT_RIGHT = "posPortRight";
    public static final String KEY_PANELS_POS_PORT_BOTTOM = "posPortBottom";
    public static final String KEY_PANELS_POS_LAND_LEFT = "posLandLeft";
    public static final String KEY_PANELS_POS_LAND_TOP = "posLandTop";
    public static final String KEY_PANELS_POS_LAND_RIGHT = "posLandRight";
    public static final String KEY_PANELS_POS_LAND_BOTTOM = "posLandBottom";
    public static final String KEY_PANELS_PAGEID = "pageId";
    public static final String KEY_PANELS_PANELID = "panelId";
    public static final String KEY_PANELS_PANELNR = "panelNr";
    public static final String KEY_PANELS_BOOKID = "bookId";
    public static final String KEY_PANELS_COLOR_R = "color_r";
    public static final String KEY_PANELS_COLOR_G = "color_g";
    public static final String KEY_PANELS_COLOR_B = "color_b";

    public static final String KEY_PUBLISHER_NAME = "name";
    public static final String KEY_PUBLISHER_DESCRIPTION = "description";
    public static final String KEY_PUBLISHER_PUBLISHERID = "publisherId";
    public static final String KEY_PUBLISHER_ROWID = "_id";

    /**
     * Book columns; "bookid" is written in lower case here while the other tables use "bookId",
     * which works because SQLite compares column names without regard to case.
     */
    public static final String KEY_BOOKS_BOOKID = "bookid";
    public static final String KEY_BOOKS_ROWID = "_id";
    public static final String KEY_BOOKS_TITLE = "title";
    public static final String KEY_BOOKS_AUTHOR = "author";
    public static final String KEY_BOOKS_COLORING = "coloring";
    public static final String KEY_BOOKS_DESCRIPTION = "description";
    public static final String KEY_BOOKS_DRAWINGS = "drawings";
    public static final String KEY_BOOKS_INKING = "inking";
    public static final String KEY_BOOKS_PUBLISHER = "publisher";
    public static final String KEY_BOOKS_SERIES = "series";
    public static final String KEY_BOOKS_TEXTADAPTION = "textadaption";
    public static final String KEY_BOOKS_GENRE = "genre";
    public static final String KEY_BOOKS_TRANSLATOR= "translator";
    public static final String KEY_BOOKS_MAINCOLOR_R = "maincolor_r";
    public static final String KEY_BOOKS_MAINCOLOR_G = "maincolor_g";
    public static final String KEY_BOOKS_MAINCOLOR_B = "maincolor_b";
    public static final String KEY_BOOKS_SUBCOLOR_R = "subcolor_r";
    public static final String KEY_BOOKS_SUBCOLOR_G = "subcolor_g";
    public static final String KEY_BOOKS_SUBCOLOR_B = "subcolor_b";
    public static final String KEY_BOOKS_DIRECTION = "direction";
    public static final String KEY_BOOKS_DOWNLOADED = "downloaded";
    public static final String KEY_BOOKS_TRIAL = "trial";
    public static final String KEY_BOOKS_AGE = "age";

    //table for temporary points for vpanels
    private static final String KEY_POINTS_X = "x";
    private static final String KEY_POINTS_Y ="y";
    /**
     * Position of a point within its panel's outline, written as 0, 1, 2 and so on by
     * createVPanels and used by getPointsForPanel as the list position when the outline is
     * rebuilt.
     */
    private static final String KEY_POINTS_INDEX = "indexId";
    private static final String KEY_POINTS_BOOKID = "bookId";
    private static final String KEY_POINTS_PAGEID = "pageId";
    private static final String KEY_POINTS_PANELID = "panelId";
    private static final String KEY_POINTS_ROWID = "_id";

    // purchase history columns
    static final String HISTORY_ORDER_ID_COL = "_id";
    static final String HISTORY_STATE_COL = "state";
    static final String HISTORY_PRODUCT_ID_COL = "productId";
    static final String HISTORY_PURCHASE_TIME_COL = "purchaseTime";
    static final String HISTORY_DEVELOPER_PAYLOAD_COL = "developerPayload";

    private static final String[] HISTORY_COLUMNS = {
        HISTORY_ORDER_ID_COL,
        HISTORY_PRODUCT_ID_COL,
        HISTORY_STATE_COL,
        HISTORY_PURCHASE_TIME_COL,
        HISTORY_DEVELOPER_PAYLOAD_COL
    };

    // purchased items columns
    public static final String PURCHASED_PRODUCT_ID_COL = "_id";
    public static final String PURCHASED_QUANTITY_COL = "quantity";
    /**
     * Projection used by queryAllPurchasedItems; the product id is the primary key, so each
     * product has at most one row in the purchased table.
     */
    private static final String[] PURCHASED_COLUMNS = {
        PURCHASED_PRODUCT_ID_COL,
        PURCHASED_QUANTITY_COL
    };
    
    /**
     * Table names are lower case while onCreate creates BOOK, PAGE, VPANEL, POINTS and SOUNDS;
     * SQLite matches table names without regard to case, so these constants address those tables.
     */
    private static final String TABLE_POINTS = "points";
    private static final String TABLE_PAGE = "page";
    private static final String TABLE_VPANEL = "vpanel";
    private static final String TABLE_SOUNDS = "sounds";
    private static final String TABLE_BOOK = "book";
    private static final String TABLE_PURCHASE_HISTORY = "history";
    private static final String TABLE_PURCHASED_ITEMS = "purchased";
    private static final String DATABASE_NAME = "bookreader";

    /**
     * SQLiteOpenHelper calls onCreate when the database file is new and onUpgrade only when the
     * stored version is lower than this value.
     */
    private static final int DATABASE_VERSION = 1;
    private DatabaseHelper mDbHelper;
    /**
     * Set by open(); every query and insert in this class goes through this handle, so it is null
     * until open() has run.
     */
    public SQLiteDatabase mDb;
    private final Context mCtx;
    /**
     * Progress handler taken from the session in open(); fetchBooks sends empty message 0 through
     * it to report loading progress.
     */
    private Handler messageHandler;
    /**
     * Static, so all DbAdapter instances share it; each call to open() replaces it with the
     * session returned for that context.
     */
    static SessionSingleton application;
    
    
    /**
     * Creates the schema the first time the database file is opened and rebuilds tables when the
     * version number changes.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // The null CursorFactory gives the default cursors that the fetch methods below read
            // by column index.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	// _id is AUTOINCREMENT, so row ids are not reused after deletes; bookid has no UNIQUE
        	// constraint, so several rows may share one, and fetchBook, isBook and
        	// fetchRowIdByBookId each report only one row of such a group.
        	db.execSQL("CREATE TABLE BOOK (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookid INTEGER, age VARCHAR, author VARCHAR, coloring VARCHAR, description VARCHAR, drawings VARCHAR, inking VARCHAR, publisher VARCHAR, series VARCHAR, textadaption VARCHAR, title VARCHAR "
        			+ ", genre VARCHAR"
        			+ ", translator VARCHAR"
        			+ ", maincolor_r INTEGER"
        			+ ", maincolor_g INTEGER"
        			+ ", maincolor_b INTEGER"
        			+ ", subcolor_r INTEGER"
        			+ ", subcolor_g INTEGER"
        			+ ", subcolor_b INTEGER"
        			+ ", direction BOOLEAN"
        			+ ", downloaded BOOLEAN"
        			+ ", trial BOOLEAN " +") ");
        	

            db.execSQL("CREATE TABLE PAGE (_id INTEGER PRIMARY KEY AUTOINCREMENT, pageId INTEGER, pageNr INTGER, title VARCHAR, color_r INTEGER, color_g INTEGER, color_b INTEGER, free BOOLEAN, bookId INTEGER, FOREIGN KEY(bookId) REFERENCES book (bookid))");
            db.execSQL("CREATE TABLE VPANEL (_id INTEGER PRIMARY KEY AUTOINCREMENT, panelId INTEGER, panelNr INTEGER, color_r INTEGER, color_g INTEGER, color_b INTEGER, posPortLeft INTEGER, posPortTop INTEGER, posPortRight INTEGER, posPortBottom INTEGER,"
            		+ " pageId INTEGER, bookId INTEGER, FOREIGN KEY(pageId) REFERENCES page (pageId)"
            		+ "FOREIGN KEY(bookId) REFERENCES book (bookid))");
            db.execSQL("CREATE TABLE POINTS (_id INTEGER PRIMARY KEY AUTOINCREMENT, indexId INTEGER, x INTEGER, y INTEGER, panelId INTEGER, pageId INTEGER, bookId INTEGER, FOREIGN KEY(bookId) REFERENCES book (bookid)"
            		+ "FOREIGN KEY(pageId) REFERENCES page (pageId)"
            		+ "FOREIGN KEY(panelId) REFERENCES vpanel (panelId))");
            // getSoundsForPanel reads this table with SELECT * by position, so the order of these
            // columns (filename at 1 through height at 9) must stay as it is.
            db.execSQL("CREATE TABLE SOUNDS (_id INTEGER PRIMARY KEY AUTOINCREMENT, filename VARCHAR, isBackgroundSound BOOLEAN, starttime INTEGER, duration INTEGER, doLoop BOOLEAN, posx INTEGER, posy INTEGER, width INTEGER, height INTEGER, panelId INTEGER, pageId INTEGER, bookId INTEGER, FOREIGN KEY(bookId) REFERENCES book (bookid)"
            		+ "FOREIGN KEY(pageId) REFERENCES page (pageId)"
            		+ "FOREIGN KEY(panelId) REFERENCES vpanel (panelId))");
            // The purchase tables are created in the same onCreate call, so a new database file
            // has all seven tables.
            createPurchaseTable(db);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // With DATABASE_VERSION at 1 the helper never calls this method, because a new file
            // goes through onCreate and a file already at version 1 needs no upgrade; it only runs
            // once the version number is raised.
            db.execSQL("DROP TABLE IF EXISTS books");
            db.execSQL("DROP TABLE IF EXISTS pages");
            db.execSQL("DROP TABLE IF EXISTS points");
            db.execSQL("DROP TABLE IF EXISTS vpanel");
            // Logs that the database is being upgraded
            if (newVersion != 1) {
                // In this branch only the two purchase tables are dropped and recreated, so all
                // stored purchase rows are lost on such an upgrade.
                Log.w("PurchaseDatabase", "Database upgrade from old: " + oldVersion + " to: " + newVersion);
                // If we don't have a case for upgrading from oldVersion to newVersion
                // we drop the tables and recreate them.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_PURCHASE_HISTORY);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_PURCHASED_ITEMS);
                createPurchaseTable(db);
            } else {
                onCreate(db);
            }

        }
        
        /**
         * The history table is keyed by order id as text with state, product, payload and purchase
         * time; the purchased table is keyed by product id with a quantity.
         */
        private void createPurchaseTable(SQLiteDatabase db) {
            // Create tables for purchased items
            db.execSQL(
                "CREATE TABLE " + TABLE_PURCHASE_HISTORY + "("
                + HISTORY_ORDER_ID_COL + " TEXT PRIMARY KEY" + ", "
                + HISTORY_STATE_COL + " INTEGER" + ", "
                + HISTORY_PRODUCT_ID_COL + " TEXT" + ", "
                + HISTORY_DEVELOPER_PAYLOAD_COL + " TEXT" + ", "
                + HISTORY_PURCHASE_TIME_COL + " INTEGER" + ")");
            db.execSQL(
                    "CREATE TABLE " + TABLE_PURCHASED_ITEMS + "("
                    + PURCHASED_PRODUCT_ID_COL + " TEXT PRIMARY KEY, "    
                    + PURCHASED_QUANTITY_COL + " INTEGER" + ")");           
        }
        
    }

    /**
     * Only stores the context; no database is opened until open() is called.
     */
    public DbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Each call makes a new helper and a writable database, which creates the file through
     * onCreate on first use and can throw if the database cannot be opened; it then loads the
     * session and progress handler that fetchBooks needs, so it must run before any other method.
     */
    public DbAdapter open() throws Exception {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        application = SessionSingleton.getApplication(mCtx);
        messageHandler = application.getSplashProgressHandler();
        return this;
    }

    /**
     * Closing the helper also closes mDb; this does nothing if open() was never called, and the
     * adapter can be opened again afterwards.
     */
    public void close() throws Exception {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }
    
    /**
     * Erzeugen eines Buchsatzes
     * @param b the book to store
     * @return the row id of the inserted book, 0 on SQLException
     */
    public long createBook(Book b) {
    	
    	// Builds one row holding every book column except _id, which SQLite assigns on insert.
    	ContentValues initialValuesBook = new ContentValues();
    	try {
    		mDb.beginTransaction();
    		
    	
            initialValuesBook.put(KEY_BOOKS_BOOKID, Integer.valueOf(b.getBookId()));
            initialValuesBook.put(KEY_BOOKS_AGE, b.getAge());
            initialValuesBook.put(KEY_BOOKS_AUTHOR, b.getAuthor());
            initialValuesBook.put(KEY_BOOKS_COLORING, b.getColoring());
            initialValuesBook.put(KEY_BOOKS_DESCRIPTION, b.getDescription());
            initialValuesBook.put(KEY_BOOKS_DRAWINGS, b.getDrawings());
            initialValuesBook.put(KEY_BOOKS_INKING, b.getInking());
            initialValuesBook.put(KEY_BOOKS_PUBLISHER, b.getPublisher());
            initialValuesBook.put(KEY_BOOKS_SERIES, b.getSeries());
            initialValuesBook.put(KEY_BOOKS_TEXTADAPTION, b.getTextadaption());
            initialValuesBook.put(KEY_BOOKS_TITLE, b.getTitle());
            initialValuesBook.put(KEY_BOOKS_GENRE, b.getGenre());
            initialValuesBook.put(KEY_BOOKS_TRANSLATOR, b.getTranslator());
            // Colors are stored as decimal text such as "255"; the INTEGER affinity of the column
            // turns numeric text into an integer, so getInt reads them back as numbers.
            initialValuesBook.put(KEY_BOOKS_MAINCOLOR_R, Integer.toString(b.getMaincolorR()));
            initialValuesBook.put(KEY_BOOKS_MAINCOLOR_G, Integer.toString(b.getMaincolorG()));
            initialValuesBook.put(KEY_BOOKS_MAINCOLOR_B, Integer.toString(b.getMaincolorB()));
            initialValuesBook.put(KEY_BOOKS_SUBCOLOR_R, Integer.toString(b.getSubcolorR()));
            initialValuesBook.put(KEY_BOOKS_SUBCOLOR_G, Integer.toString(b.getSubcolorG()));
            initialValuesBook.put(KEY_BOOKS_SUBCOLOR_B, Integer.toString(b.getSubcolorB()));
            // Boolean values are written as integers 1 or 0, which the readers turn back into true
            // and false by checking the column text for "1".
            initialValuesBook.put(KEY_BOOKS_DIRECTION, Boolean.valueOf(b.isDirection()));
            initialValuesBook.put(KEY_BOOKS_DOWNLOADED, Boolean.valueOf(b.isDownloaded()));
            initialValuesBook.put(KEY_BOOKS_TRIAL, Boolean.valueOf(b.isTrial()));
             
            mDb.setTransactionSuccessful();
            // insert returns the new row id, or -1 when the row cannot be stored, since it reports
            // SQL errors by return value instead of throwing; callers may therefore see -1 as well
            // as the 0 from the catch block.
            return mDb.insert(TABLE_BOOK, null, initialValuesBook);
            
    	}
    	catch (SQLException e) {
    		return 0;
    	}
    	finally {
    		// Runs after the return value has been computed; endTransaction commits when
    		// setTransactionSuccessful was called and rolls back otherwise.
    		mDb.endTransaction();
    		
    	}
    	
    }
    
    /**
     * Sets the downloaded flag on every row whose bookid equals BookId and returns the number of
     * rows changed, so 0 means no book matched or an SQLException occurred.
     */
    public long updateBookDownload(int BookId, boolean isDownloaded) {
    	   	
    	ContentValues initialValuesBook = new ContentValues();
    	try {
    		mDb.beginTransaction();
            // bookid is written back with the same value it is matched on, so only the downloaded
            // column actually changes.
            initialValuesBook.put(KEY_BOOKS_BOOKID, Integer.valueOf(BookId));
            initialValuesBook.put(KEY_BOOKS_DOWNLOADED, Boolean.valueOf(isDownloaded));
            
            mDb.setTransactionSuccessful();
            // The bookid is passed as a bound argument, so it is compared as a value rather than
            // spliced into the SQL text.
            return mDb.update(TABLE_BOOK, initialValuesBook, KEY_BOOKS_BOOKID + "=?", new String[]{String.valueOf(BookId)});
            
    	}
    	catch (SQLException e) {
    		return 0;
    	}
    	finally {
    		mDb.endTransaction();
    		
    	}
    	
    }
    
    
    
    /**
     * Method writes the given pages-List to the pages-Table.
     * @param p contains the pages with all their values
     * @return number of pages written, 0 on SQLException
     */
    public long createPages(List<Page> p) {
    	
    	// All rows are built first and then inserted inside one transaction, so the pages are
    	// committed together with one commit instead of one per insert.
    	List<ContentValues> initialValuesPage = new ArrayList<ContentValues>();
    	try {
    		mDb.beginTransaction();
    		
    	
	    	for(int i = 0; i<p.size();i++) {
	    		ContentValues tmp = new ContentValues();
	            tmp.put(KEY_PAGES_PAGEID, Integer.valueOf(p.get(i).getPageId()));
	            tmp.put(KEY_PAGES_PAGENR, Integer.valueOf(p.get(i).getPageNr()));
	            tmp.put(KEY_PAGES_TITLE, p.get(i).getTitle());
	            tmp.put(KEY_PAGES_COLOR_R, Integer.valueOf(p.get(i).getColorR()));
	            tmp.put(KEY_PAGES_COLOR_G, Integer.valueOf(p.get(i).getColorG()));
	            tmp.put(KEY_PAGES_COLOR_B, Integer.valueOf(p.get(i).getColorB()));
	            tmp.put(KEY_PAGES_FREE, Boolean.valueOf(p.get(i).isFree()));
	            tmp.put(KEY_PAGES_BOOKID, Integer.valueOf(p.get(i).getBookId()));
	            // i always equals the current list size here, so add(i, tmp) appends.
	            initialValuesPage.add(i, tmp);
	            
	        }
	    	
	    	for (int i = 0; i<initialValuesPage.size();i++) {
	    		// The return value of each insert is ignored, so a row that fails to store does
	    		// not change the count returned below.
	    		mDb.insert(TABLE_PAGE, null, initialValuesPage.get(i));
	    	}
	    
	    	mDb.setTransactionSuccessful();
    	} 
    	catch (SQLException e) {
    		return 0;
    	}
    	finally {
    		mDb.endTransaction();
    	}
    	// Returns the number of pages passed in; for 12 pages it returns 12, and an empty list
    	// returns 0, the same value as the error case.
    	return initialValuesPage.size();
    }
    
    /**
     * Method writes the given VPanel-List to the vpanel-Table, together with their points and sounds.
     * @param p contains the vpanels with all their values
     * @return number of panels written, 0 on SQLException
     */
    
    public long createVPanels(List<PanelRect> p) {
    	
    	// Three separate row lists are filled while walking the panels, then each is inserted in
    	// one pass inside the same transaction.
    	List<ContentValues> initialValuesPanel = new ArrayList<ContentValues>();
    	List<ContentValues> initialValuesPoints = new ArrayList<ContentValues>();
    	List<ContentValues> initialValuesSounds = new ArrayList<ContentValues>();
    	try {
    		mDb.beginTransaction();
    		
	    	for(int i = 0; i<p.size();i++) {
	    		List<PanelSound> soundlst = p.get(i).getSoundlst();
	    		Polygon poly = p.get(i).getPolygon();
	    		// The panel outline is a list of points; each point becomes its own row in the
	    		// points table.
	    		List<Point> points = poly.getPolygon();
	    		
	    		// Resets per panel, so each panel's points are numbered from 0; a four-corner
	    		// outline gets indexId 0, 1, 2 and 3.
	    		int index = 0;
	    		for (Point poi : points) {
	    			ContentValues tmppoi = new ContentValues();
	    			tmppoi.put(KEY_POINTS_X, poi.x);
	    			tmppoi.put(KEY_POINTS_Y, poi.y);
	    			tmppoi.put(KEY_POINTS_INDEX, index);
	    			// Panel, page and book ids are copied into every point row, since these three
	    			// values are how getPointsForPanel finds the points again.
	    			tmppoi.put(KEY_POINTS_PANELID, p.get(i).getPanelId());
	    			tmppoi.put(KEY_POINTS_PAGEID, p.get(i).getPageId());
	    			tmppoi.put(KEY_POINTS_BOOKID, p.get(i).getBookId());
	    			initialValuesPoints.add(tmppoi);
	    			index = index+1;
	    		}
	    		
	    		
	    		
	    		for (PanelSound panelSound : soundlst) {
	    			ContentValues tmpsnd = new ContentValues();
	    			tmpsnd.put(KEY_SOUNDS_FILENAME, panelSound.getFilename());
	    			tmpsnd.put(KEY_SOUNDS_IS_BACKGROUND_SOUND, panelSound.isBackgroundSound());
	    			tmpsnd.put(KEY_SOUNDS_START, panelSound.getStarttime());
	    			tmpsnd.put(KEY_SOUNDS_DURATION, panelSound.getDuration());
	    			tmpsnd.put(KEY_SOUNDS_DO_LOOP, panelSound.isDoLoop());
	    			// The sound position is split into posx and posy, which getSoundsForPanel
	    			// reassembles into a Point.
	    			Point sndpos = panelSound.getPosition();
	    			tmpsnd.put(KEY_SOUNDS_X, sndpos.x);
	    			tmpsnd.put(KEY_SOUNDS_Y, sndpos.y);
	    			tmpsnd.put(KEY_SOUNDS_WIDTH, panelSound.getWidth());
	    			tmpsnd.put(KEY_SOUNDS_HEIGHT, panelSound.getHeigth());
	    			// Each sound row carries the owning panel, page and book ids for the same
	    			// lookup as the points.
	    			tmpsnd.put(KEY_SOUNDS_PANELID, p.get(i).getPanelId());
	    			tmpsnd.put(KEY_SOUNDS_PAGEID, p.get(i).getPageId());
	    			tmpsnd.put(KEY_SOUNDS_BOOKID, p.get(i).getBookId());
	    			
	    			
	    			initialValuesSounds.add(tmpsnd);
	    		}
	    		
	    		// The panel rectangle from getPanel() goes into the portrait columns, and
	    		// fetchVPanelsFromPage rebuilds a Rect from those same four columns.
	    		ContentValues tmp = new ContentValues();
	            tmp.put(KEY_PANELS_PANELID, Integer.valueOf(p.get(i).getPanelId()));
	            tmp.put(KEY_PANELS_COLOR_R, Integer.valueOf(p.get(i).getColorR()));
	            tmp.put(KEY_PANELS_COLOR_G, Integer.valueOf(p.get(i).getColorG()));
	            tmp.put(KEY_PANELS_COLOR_B, Integer.valueOf(p.get(i).getColorB()));
	            tmp.put(KEY_PANELS_POS_PORT_LEFT, Integer.valueOf(p.get(i).getPanel().left));
	            tmp.put(KEY_PANELS_POS_PORT_TOP, Integer.valueOf(p.get(i).getPanel().top));
	            tmp.put(KEY_PANELS_POS_PORT_RIGHT, Integer.valueOf(p.get(i).getPanel().right));
	            tmp.put(KEY_PANELS_POS_PORT_BOTTOM, Integer.valueOf(p.get(i).getPanel().bottom));
	            tmp.put(KEY_PANELS_PAGEID, p.get(i).getPageId());
	            tmp.put(KEY_PANELS_BOOKID, p.get(i).getBookId());
	            initialValuesPanel.add(i, tmp);
	            
	        }
	 
	    	// Sounds, then points, then panels are inserted; since SQLite does not check the
	    	// declared foreign keys here and all inserts share one transaction, the order does not
	    	// affect what readers see after the commit.
	    	for (int y = 0; y<initialValuesSounds.size();y++) {
	    		mDb.insert(TABLE_SOUNDS, null, initialValuesSounds.get(y));
	    	}
	    	for (int z = 0; z<initialValuesPoints.size();z++) {
	    		mDb.insert(TABLE_POINTS, null, initialValuesPoints.get(z));
	    	}
	    	
	    	
	    	
	    	for (int i = 0; i<initialValuesPanel.size();i++) {
	    		mDb.insert(TABLE_VPANEL, null, initialValuesPanel.get(i));
	    	}
	    	
	    	mDb.setTransactionSuccessful();
    	}
    	catch (SQLException e) {
    		return 0;
    	}
    	finally {
    		mDb.endTransaction();
    	}
    	// Returns only the number of panels, not points or sounds; three panels with four points
    	// and one sound each insert 3 panel rows, 12 point rows and 3 sound rows and return 3.
    	return initialValuesPanel.size();
    	
    }  
    
    // Deletes the book with the given rowId
    public boolean deleteBook(long rowId) {

    	
        // Removes only the book row with this _id and reports whether one was deleted; pages,
        // panels, points and sounds of that book stay in their tables.
        return mDb.delete(TABLE_BOOK, KEY_BOOKS_ROWID + "=" + rowId, null) > 0;
    }
    // Deletes the given bookId and all dependent pages, panels etc
    public boolean deleteBookfromDB(long bookId) {
        
    	// Each table is cleared by its own bookId column because nothing cascades from the book
    	// row; the result is true whether or not any row matched.
    	mDb.delete(TABLE_BOOK, KEY_BOOKS_BOOKID + "=" + bookId, null);
    	mDb.delete(TABLE_PAGE, KEY_PAGES_BOOKID + "=" + bookId, null) ;
    	mDb.delete(TABLE_VPANEL, KEY_PANELS_BOOKID + "=" + bookId, null) ;
    	mDb.delete(TABLE_POINTS, KEY_POINTS_BOOKID + "=" + bookId, null) ;
    	mDb.delete(TABLE_SOUNDS, KEY_SOUNDS_BOOKID + "=" + bookId, null) ;
    	return true;
    }
    
    public int deleteBooks() {
        // A null where clause deletes every book row; the return value is the number of rows
        // removed, and the other tables are left as they are.
        return mDb.delete(TABLE_BOOK,null ,null);
    }
    
    public boolean deletePage(long rowId) {

        // Removes one page row by its _id and reports whether a row was deleted.
        return mDb.delete(TABLE_PAGE, KEY_PAGES_ROWID + "=" + rowId, null) > 0;
    }
    
    public int deletePages() {
        // Deletes every page row and returns how many were removed.
        return mDb.delete(TABLE_PAGE,null ,null);
    }
    
    public boolean deleteVPanel(long rowId) {

        // Removes one panel row by its _id; its point and sound rows are not touched.
        return mDb.delete(TABLE_VPANEL, KEY_PANELS_ROWID + "=" + rowId, null) > 0;
    }
    
    public int deleteVPanels() {
        // Deletes every panel row and returns how many were removed.
        return mDb.delete(TABLE_VPANEL,null ,null);
    }


    
    
    // returns all Books from Table, null if there are none
    public ArrayList<Book> fetchBooks() throws SQLException {
    	
        ArrayList<Book> books = new ArrayList<Book>();

        // The order of this projection fixes the indexes read below: 0 is _id, 1 bookid, 2 to 12
        // the text fields, 13 to 18 the colors, 19 direction, 20 downloaded, 21 age and 22 trial;
        // since _id is unique, the distinct flag removes no rows.
        Cursor mCursor =
                mDb.query(true, TABLE_BOOK, new String[]{KEY_BOOKS_ROWID,
                KEY_BOOKS_BOOKID
                , KEY_BOOKS_AUTHOR
                , KEY_BOOKS_COLORING
                , KEY_BOOKS_DESCRIPTION
                , KEY_BOOKS_DRAWINGS
                , KEY_BOOKS_INKING
                , KEY_BOOKS_PUBLISHER
                , KEY_BOOKS_SERIES
                , KEY_BOOKS_TEXTADAPTION
                , KEY_BOOKS_TITLE
                , KEY_BOOKS_GENRE
                , KEY_BOOKS_TRANSLATOR
                , KEY_BOOKS_MAINCOLOR_R
                , KEY_BOOKS_MAINCOLOR_G
                , KEY_BOOKS_MAINCOLOR_B
                , KEY_BOOKS_SUBCOLOR_R
                , KEY_BOOKS_SUBCOLOR_G
                , KEY_BOOKS_SUBCOLOR_B
                , KEY_BOOKS_DIRECTION
                , KEY_BOOKS_DOWNLOADED
                ,KEY_BOOKS_AGE
                , KEY_BOOKS_TRIAL
                }, null,
                null, null, null, null, null);
        try {
	        // Progress is reported only when the picinternal string resource equals "false"; the
	        // shared value is reset to 0 and the handler is told to refresh.
	        if(mCtx.getString(R.string.picinternal).equals("false")){
		        application.installProgress.put("progress", 0);
		        messageHandler.sendEmptyMessage(0);
	        }
	        // Each book adds an equal share of 100 with one share kept back; for 4 books step is
	        // 100 / 5 = 20, so progress reaches 80 after the last row.
	        int step = (100/(mCursor.getCount()+1));
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
	        // An empty table returns null rather than an empty list, so callers have to check for
	        // null.
	        if (mCursor.getCount() > 0) {
	            do {
	

	            	Book b = new Book();

	            
	                b.setBookRow(mCursor.getInt(0));
	                b.setBookId(mCursor.getInt(1));
	                b.setAuthor(mCursor.getString(2));
	                b.setColoring(mCursor.getString(3));
	                b.setDescription(mCursor.getString(4));
	                b.setDrawings(mCursor.getString(5));
	                b.setInking(mCursor.getString(6));
	                b.setPublisher(mCursor.getString(7));
	                b.setSeries(mCursor.getString(8));
	                b.setTextadaption(mCursor.getString(9));
	                b.setTitle(mCursor.getString(10));
	                b.setGenre(mCursor.getString(11));
	                b.setTranslator(mCursor.getString(12));
	                b.setMaincolorR(mCursor.getInt(13));
	                b.setMaincolorG(mCursor.getInt(14));
	                b.setMaincolorB(mCursor.getInt(15));
	                // Color.argb packs the three stored components into one fully opaque color
	                // value next to the separate R, G and B fields.
	                b.setMaincolor(Color.argb(255, mCursor.getInt(13), mCursor.getInt(14), mCursor.getInt(15)));
	                b.setSubcolorR(mCursor.getInt(16));
	                b.setSubcolorG(mCursor.getInt(17));
	                b.setSubcolorB(mCursor.getInt(18));
	                b.setSubcolor(Color.argb(255, mCursor.getInt(16), mCursor.getInt(17), mCursor.getInt(18)));
	                // Flags were stored as 1 or 0, so a column text containing "1" means true and
	                // anything else false.
	                if(mCursor.getString(19).contains("1")) b.setDirection(true);
	                else b.setDirection(false);
	                if(mCursor.getString(20).contains("1")) b.setDownloaded(true);
	                else b.setDownloaded(false);
	                b.setAge(mCursor.getString(21));
	                if(mCursor.getString(22).contains("1")) b.setTrial(true);
	                else b.setTrial(false);
	            
	            
	                if(mCtx.getString(R.string.picinternal).equals("false")){
		                // The shared progress value is read, increased by step and written back,
		                // then message 0 tells the handler to show the new value.
		                int prog = application.installProgress.get("progress");
		                prog = prog +step;
		                application.installProgress.put("progress", prog);
		                messageHandler.sendEmptyMessage(0);
	        		}
	
	                books.add(b);
	                
	            } while (mCursor.moveToNext());
	        } else {
	        	return null;
	        }
        }
        catch (CursorIndexOutOfBoundsException e) {
        	// If a cursor read runs past the rows, the books built so far are returned.
        	return books;
        }
        finally {
        	// The cursor is closed on every path, including the early return of null for an empty
        	// table.
        	mCursor.close();
        }
        return books;
        
    	
    	
	}

    // returns the book with the given bookId, null if it is not found
    public Book fetchBook(int bookId) throws SQLException {
    	
    	
        // The book is found through its bookid.
        Book b = new Book();

        // Same column order as fetchBooks, filtered by a bound bookid; if several rows share the
        // bookid, only the first row of the cursor is used.
        Cursor mCursor =
                mDb.query(true, TABLE_BOOK, new String[]{KEY_BOOKS_ROWID,
                KEY_BOOKS_BOOKID
                , KEY_BOOKS_AUTHOR
                , KEY_BOOKS_COLORING
                , KEY_BOOKS_DESCRIPTION
                , KEY_BOOKS_DRAWINGS
                , KEY_BOOKS_INKING
                , KEY_BOOKS_PUBLISHER
                , KEY_BOOKS_SERIES
                , KEY_BOOKS_TEXTADAPTION
                , KEY_BOOKS_TITLE
                , KEY_BOOKS_GENRE
                , KEY_BOOKS_TRANSLATOR
                , KEY_BOOKS_MAINCOLOR_R
                , KEY_BOOKS_MAINCOLOR_G
                , KEY_BOOKS_MAINCOLOR_B
                , KEY_BOOKS_SUBCOLOR_R
                , KEY_BOOKS_SUBCOLOR_G
                , KEY_BOOKS_SUBCOLOR_B
                , KEY_BOOKS_DIRECTION
                , KEY_BOOKS_DOWNLOADED
                ,KEY_BOOKS_AGE
                , KEY_BOOKS_TRIAL
                }, KEY_BOOKS_BOOKID + "=?",
                new String[]{String.valueOf(bookId)}, null, null, null, null);
        try {
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
	        // No matching row gives null, so callers can tell a missing book from a found one.
	        if (mCursor.getCount() > 0) {
	
	            b.setBookRow(mCursor.getInt(0));
	            b.setBookId(mCursor.getInt(1));
	            b.setAuthor(mCursor.getString(2));
	            b.setColoring(mCursor.getString(3));
	            b.setDescription(mCursor.getString(4));
	            b.setDrawings(mCursor.getString(5));
	            b.setInking(mCursor.getString(6));
	            b.setPublisher(mCursor.getString(7));
	            b.setSeries(mCursor.getString(8));
	            b.setTextadaption(mCursor.getString(9));
	            b.setTitle(mCursor.getString(10));
	            b.setGenre(mCursor.getString(11));
	            b.setTranslator(mCursor.getString(12));
	            b.setMaincolorR(mCursor.getInt(13));
	            b.setMaincolorG(mCursor.getInt(14));
	            b.setMaincolorB(mCursor.getInt(15));
	            b.setMaincolor(Color.argb(255, mCursor.getInt(13), mCursor.getInt(14), mCursor.getInt(15)));
	            b.setSubcolorR(mCursor.getInt(16));
	            b.setSubcolorG(mCursor.getInt(17));
	            b.setSubcolorB(mCursor.getInt(18));
	            b.setSubcolor(Color.argb(255, mCursor.getInt(16), mCursor.getInt(17), mCursor.getInt(18)));
	            if(mCursor.getString(19).contains("1")) b.setDirection(true);
	            else b.setDirection(false);
	            if(mCursor.getString(20).contains("1")) b.setDownloaded(true);
	            else b.setDownloaded(false);
	            b.setAge(mCursor.getString(21));
	            if(mCursor.getString(22).contains("1")) b.setTrial(true);
	            else b.setTrial(false);


	
	        } else {
	        	return null;
	        }
        
        }
        catch (CursorIndexOutOfBoundsException e) {
        	// A read past the rows returns the partly filled Book instead of null.
        	return b;
        }
        finally {
        	if (mCursor != null) mCursor.close();
        }
        
		return b;
    	
    }    

    // selects all pages from page-table, which belong to the given bookId
    // returns a list of type page
    public List<Page> fetchPagesFromBook (long bookId, Context context) throws SQLException{

        List<Page> pages = new ArrayList<Page>();

        // The bookId is joined into the where clause as a number; with no ORDER BY, SQLite does
        // not guarantee the row order, so callers needing page order have to sort by pageNr.
        Cursor mCursor =
                mDb.query(true, TABLE_PAGE, new String[]{KEY_PAGES_ROWID,
                KEY_PAGES_PAGEID
                , KEY_PAGES_PAGENR
                , KEY_PAGES_TITLE
                , KEY_PAGES_COLOR_R
                , KEY_PAGES_COLOR_G
                , KEY_PAGES_COLOR_B
                , KEY_PAGES_FREE
                }, KEY_PAGES_BOOKID + "=" + bookId,
                null, null, null, null, null);
        try {
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
	        if (mCursor.getCount() != -1) {
	
	            do {
	
		            Page p = new Page(context);
	                p.setPageRow(mCursor.getInt(0));
	                p.setPageId(mCursor.getInt(1));
	                p.setPageNr(mCursor.getInt(2));
	                p.setTitle(mCursor.getString(3));
	                p.setColorR(mCursor.getInt(4));
	                p.setColorG(mCursor.getInt(5));
	                p.setColorB(mCursor.getInt(6));
	                // free is stored as 1 or 0; only 1 maps to true.
	                p.setFree(mCursor.getInt(7)==1?true : false);
		
		            pages.add(p);
		            
	            } while (mCursor.moveToNext());
	        } else {
	        	return null;
	        }
        }
        catch (CursorIndexOutOfBoundsException e) {
        	// When no page matches, moveToFirst leaves the cursor on no row, the first getInt
        	// throws, and this returns the empty list.
        	return pages;
        } finally {
        	
        	if (mCursor != null) {
        		mCursor.close();
        	}
        }
        
        return pages;
    }


    //selects one page when given bookId and pageId
    //returns a page of type page
    public Page fetchPageFromBook (int bookId, int pageId, Context context) throws SQLException{
    	
        Page p = new Page(context);

        // Both ids are ints joined into the SQL, so the WHERE clause can only ever hold numbers.
        Cursor mCursor = mDb.rawQuery("SELECT _id, pageId, pageNr, title, color_r, color_g, color_b, free FROM page WHERE bookId=" + bookId + " AND pageId=" + pageId, null);
               
        try {
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
	        if (mCursor.getCount() != -1) {
	
	
	            p.setPageId(mCursor.getInt(1));
	            p.setPageNr(mCursor.getInt(2));
	            p.setTitle(mCursor.getString(3));
	            p.setColorR(mCursor.getInt(4));
	            p.setColorG(mCursor.getInt(5));
	            p.setColorB(mCursor.getInt(6));
	            // bookId is not in the selected columns, so it is copied from the argument.
	            p.setBookId(bookId);
	            p.setFree(mCursor.getInt(7)==1?true : false);
            
	        } else {
	        	return null;
	        }
        }
        catch (CursorIndexOutOfBoundsException e) {
        	// With no matching row the first getInt throws, and the Page is returned as
        	// constructed, with no fields read from the database.
        	return p;
        } finally {
        	if (mCursor != null) {
        		mCursor.close();
        	}
        }
        
        return p;
    	
    }
    
    // selects all panels from vpanel-table, which belong to the given bookId and pageId
    // returns a list of type vpanel
    public List<PanelRect> fetchVPanelsFromPage (int bookId, int pageId) throws SQLException{

        List<PanelRect> panels = new ArrayList<PanelRect>();

        // Selects the panels of one page of one book; each row found also triggers a points query
        // and a sounds query, so N panels cost 2N + 1 queries.
        Cursor mCursor =
                mDb.query(true, TABLE_VPANEL, new String[]{KEY_PANELS_ROWID,
	                KEY_PANELS_PANELID
	                , KEY_PANELS_COLOR_R
	                , KEY_PANELS_COLOR_G
	                , KEY_PANELS_COLOR_B
	                , KEY_PANELS_POS_PORT_LEFT
	                , KEY_PANELS_POS_PORT_TOP
	                , KEY_PANELS_POS_PORT_RIGHT
	                , KEY_PANELS_POS_PORT_BOTTOM
	                , KEY_PANELS_PAGEID
	                }, 
	                KEY_PANELS_PAGEID + "=" + pageId + " AND " + KEY_PANELS_BOOKID + "=" + bookId,
	                null, null, null, null, null);
        try {
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
	        if (mCursor.getCount() != -1) {
	
	            do {
	
	            	PanelRect p = new PanelRect();
	
	                p.setPanelRow(mCursor.getInt(0));
	                p.setPanelId(mCursor.getInt(1));
	                p.setColorR(mCursor.getInt(2));
	                p.setColorG(mCursor.getInt(3));
	                p.setColorB(mCursor.getInt(4));
	                p.setPageId(pageId);
	                p.setBookId(bookId);
	                
		            // Rect takes left, top, right and bottom, matching the order of the four
		            // portrait columns in the projection.
		            Rect rect1 = new Rect(mCursor.getInt(5), mCursor.getInt(6), mCursor.getInt(7), mCursor.getInt(8));
		            p.setPanel(rect1);
	            
	            
	                // get Points from DB and write to Panel
	                ArrayList<Point> points = getPointsForPanel(bookId, pageId, mCursor.getInt(1));
	                // get Sounds from DB and write to Panel
	                ArrayList<PanelSound> soundlst = getSoundsForPanel(bookId, pageId, mCursor.getInt(1));
	                
	                // The points reader returns null when the panel has no points, so the polygon
	                // is only set when at least one point exists.
	                if (points!=null) {
	                	p.setPolygon(points);
	                }
	                if (soundlst != null) p.setSoundlst(soundlst);
	                
	                // pageId is set again from column 9; it equals the pageId argument because the
	                // where clause filters on it.
	                p.setPageId(mCursor.getInt(9));
		            
		            
		            
		            panels.add(p);
	            } while (mCursor.moveToNext());
	        } else {
	        	return null;
	        }
        
        }
        catch (CursorIndexOutOfBoundsException e) {
        	// When no panel matches, the first read throws and the empty list is returned.
        	return panels;
        }
        finally {
        	if (mCursor != null) {
        		mCursor.close();
        	}
        }
        return panels;
    }
    
    //private Funktion zum Auslesen der Sounds, die zu einem Panel gehören; null wenn keine vorhanden
    private ArrayList<PanelSound> getSoundsForPanel(int bookId, int pageId, int panelId) {
    	ArrayList<PanelSound> soundlst = new ArrayList<PanelSound>();
    	// SELECT * returns columns in CREATE TABLE SOUNDS order, which the position-based reads
    	// below rely on: 1 filename, 2 background flag, 3 start, 4 duration, 5 loop flag, 6 and 7
    	// position, 8 width, 9 height.
    	Cursor mCursor = mDb.rawQuery("SELECT * FROM sounds WHERE bookId = " + bookId + " AND pageId = " + pageId + " AND panelId = "+ panelId, null);
        try {
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
	        // A panel with no sound rows gives null, which fetchVPanelsFromPage checks before
	        // setting the list.
	        if ((mCursor.getCount() != -1) && (mCursor.getCount() != 0)) {
	
	            do {
	            	PanelSound ps = new PanelSound();
	            	ps.setFilename(mCursor.getString(1));
	            	if(mCursor.getInt(2)==1) ps.setBackgroundSound(true);
		            else ps.setBackgroundSound(false);
	            	// Start time and duration are read as long values from the INTEGER columns.
	            	ps.setStarttime(mCursor.getLong(3));
	            	ps.setDuration(mCursor.getLong(4));
		            if(mCursor.getInt(5)==1) ps.setDoLoop(true);
		            else ps.setDoLoop(false);
	            	Point sndpoint = new Point();
	            	sndpoint.x = mCursor.getInt(6);
	            	sndpoint.y = mCursor.getInt(7);
	            	ps.setPosition(sndpoint);
	            	ps.setWidth(mCursor.getInt(8));
	            	ps.setHeigth(mCursor.getInt(9));
	            	soundlst.add(ps);
	            } while (mCursor.moveToNext());
	        } else {
	        	return null;
	        }
        }
        catch (CursorIndexOutOfBoundsException e) {
        	return soundlst;
        }
        finally {
        	if (mCursor != null) {
        		mCursor.close();
        	}
        }
        return soundlst;
    	
    }
    
    //private Funktion zum Auslesen der Points, die zu einem Panel gehören; null wenn keine vorhanden
    private ArrayList<Point> getPointsForPanel(int bookId, int pageId, int panelId) {
    	ArrayList<Point> points = new ArrayList<Point>();
    	// Only indexId, x and y are needed; the three ids in the WHERE clause pick out one panel's
    	// outline.
    	Cursor mCursor = mDb.rawQuery("SELECT indexId, x, y FROM points WHERE bookId = " + bookId + " AND pageId = " + pageId + " AND panelId = "+ panelId, null);
        try {
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
	        if ((mCursor.getCount() != -1) && (mCursor.getCount() != 0)) {
	
	            do {
	            	Point poi = new Point();
	            	poi.x = mCursor.getInt(1);
	            	poi.y = mCursor.getInt(2);
	            	// Each point is inserted at its stored indexId; when rows arrive as 0, 1, 2, 3
	            	// each add lands at the end, which reproduces the outline order written by
	            	// createVPanels.
	            	points.add(mCursor.getInt(0), poi);
	            } while (mCursor.moveToNext());
	        } else {
	        	// A panel without point rows gives null, so fetchVPanelsFromPage keeps its default
	        	// polygon.
	        	return null;
	        }
        }
        catch (CursorIndexOutOfBoundsException e) {
        	return points;
        }
        finally {
        	if (mCursor != null) {
        		mCursor.close();
        	}
        }
        return points;
    	
    }
    
    //returns max RowId from table Book
    public int fetchMaxBookRow(){
    	// MAX over an empty table yields NULL, which getInt reads as 0, so an empty table returns
    	// 0.
    	Cursor c = mDb.rawQuery("SELECT MAX(_id) FROM book", null);
    	c.moveToFirst();
    	int max = c.getInt(0);
    	c.close();
		return max;
    	
    }
    
    public boolean isBook(int BookId) {
    	// AUTOINCREMENT ids start at 1, so any matching row gives a maximum of at least 1; no
    	// match gives NULL, which reads as 0 and returns false.
    	Cursor c = mDb.rawQuery("SELECT MAX(_id) FROM book WHERE " +BookId+ " = bookid", null);
    	c.moveToFirst();
    	int max = c.getInt(0);
    	c.close();
    	if (max == 0) return false;
    	return true;
    	
    }
    
    //returns max BookId from table Book
    public int fetchMaxBookId(){
    	// An empty table yields NULL, read as 0.
    	Cursor c = mDb.rawQuery("SELECT MAX(bookid) FROM book", null);
    	c.moveToFirst();
    	int max = c.getInt(0);
    	c.close();
		return max;
    	
    }    
    
    //returns number of books in DB
    public int countBooks(){
    	// COUNT always returns exactly one row; it counts rows whose bookid is not NULL and gives
    	// 0 for an empty table.
    	Cursor c = mDb.rawQuery("SELECT COUNT(bookid) FROM book", null);
    	if (c != null) {
            c.moveToFirst();
        }
    	int count = c.getInt(0);
    	c.close();
    	return count;
    }
    
    //returns max RowId from table Page
    public int fetchMaxPageRow(){
    	// Same as fetchMaxBookRow for the page table; an empty table gives 0.
    	Cursor c = mDb.rawQuery("SELECT MAX(_id) FROM page", null);
    	c.moveToFirst();
    	int count = c.getInt(0);
    	c.close();
    	return count;
    }
    
    //returns all BookIds from table Book
    public ArrayList<Integer> fetchBookIds() {
    	
    	
    	// Every row's bookid is returned, so duplicates appear once per row.
    	Cursor c = mDb.rawQuery("SELECT bookid FROM book", null);
    	if (c != null) {
            c.moveToFirst();
        }
    	ArrayList<Integer> bookList = new ArrayList<Integer>();
    	// An empty table gives an empty list.
    	if (c.getCount() > 0) {
    	do {
    		bookList.add(c.getInt(0));
    	}
    	while (c.moveToNext());
    	}
    	c.close();
		return bookList;
    	
    }
    
    //returns RowId from Book-Table for the given bookId
    public int fetchRowIdByBookId(int bookId) {
    	
    	// Only the first row with this bookid is returned. If no row matches, getInt throws
    	// CursorIndexOutOfBoundsException.
    	Cursor c = mDb.rawQuery("SELECT _id FROM book WHERE bookid = " + bookId, null);
    	try {
    	c.moveToFirst();
    	int count = c.getInt(0);
    	return count;
    	} finally {
    	// The finally block closes the cursor even when getInt throws because no row matched.
    	c.close();
    	}
    	
    }
    
    // returns if a book is only purchased as trial
    public boolean isTrialByBookId(int bookId) {
    	
    	// Only the first row with this bookid is read; a stored 1 means trial.
    	Cursor c = mDb.rawQuery("SELECT trial FROM book WHERE bookid = " + bookId, null);
    	c.moveToFirst();
    	boolean contains = false;
    	try {
	    	if (c.getString(0).contains("1")) contains = true;
	    	}
	    	catch (CursorIndexOutOfBoundsException e) {
	    		// When no book matches, the read throws on the empty cursor and the method returns
	    		// false.
	    		return contains;
	    	}
	    	finally {
	    		if (c != null) {
	    			c.close();
	    		}
	    	}
    	
    	return contains;
    	
    }

    public Set<String> queryAllPurchasedItems() {
        // Reads every row of the purchased table with the fixed projection and no filter.
        Cursor mCursor = mDb.query(TABLE_PURCHASED_ITEMS,
                PURCHASED_COLUMNS, null, null, null, null, null);

        if (mCursor != null) {
            Set<String> ownedItems = new HashSet<String>();
            try {
                // Looking the column up by name keeps the read correct if the projection order
                // changes, and throws if the column is missing.
                int productIdCol = mCursor.getColumnIndexOrThrow(PURCHASED_PRODUCT_ID_COL);
                // A new cursor starts before the first row, so moveToNext visits each row; an
                // empty table gives an empty set.
                while (mCursor.moveToNext()) {
                    String productId = mCursor.getString(productIdCol);
                    ownedItems.add(productId);
                }
                return ownedItems;
            } finally {
                if (mCursor != null) {
                    mCursor.close();
                }
            }
        }
        // Reached only when the query returns no cursor at all.
        return null;
    }
      
     
}
