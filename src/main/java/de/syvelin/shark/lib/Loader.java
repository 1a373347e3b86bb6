/*
 * Builds the in-memory book list from the session's database helper. The Activity constructor
 * reads every stored book inside one transaction, together with its pages, each page's panels and
 * the book colors. It turns the stored RGB parts into opaque color values. The Context constructor
 * loads nothing, so loadBooks then returns an empty list.
 */
package de.syvelin.shark.lib;

import android.app.Activity;
import android.content.Context;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class Loader {
	
	private Context context;
	private List<Book> bookList = new ArrayList<Book>();
	/**
	 * Never assigned, so every page background is set to null.
	 */
	private Bitmap bg = null;
	private SessionSingleton application;
	
	public Loader(Activity a) {
		context = a;
		application = SessionSingleton.getApplication(context);
		try{
			application.getDbHelper().mDb.beginTransaction();
			for(int bId:application.getDbHelper().fetchBookIds()){
				Book dbBook = application.getDbHelper().fetchBook(bId);
				if(dbBook!=null){
					dbBook.setPageList(application.getDbHelper().fetchPagesFromBook(dbBook.getBookId(),context));
					for (int i=0;i< dbBook.getPageList().size();i++) {
						dbBook.getPageList().get(i).setBackground(bg);
						// Panels are looked up by book ID and the page's position in the list.
						dbBook.getPageList().get(i).setvPanelList(application.getDbHelper().fetchVPanelsFromPage(bId,i));
						for(int j=0;j< dbBook.getPageList().get(i).getvPanelList().size();j++){
							int r = dbBook.getPageList().get(i).getvPanelList().get(j).getColorR();
							int g = dbBook.getPageList().get(i).getvPanelList().get(j).getColorG();
							int b = dbBook.getPageList().get(i).getvPanelList().get(j).getColorB();
							dbBook.getPageList().get(i).getvPanelList().get(j).setPanelColorPrime(255, r, g, b);
						}
					}
					dbBook.setMaincolor(Color.argb(255, dbBook.getMaincolorR(), dbBook.getMaincolorG(), dbBook.getMaincolorB()));
					dbBook.setSubcolor(Color.argb(255, dbBook.getSubcolorR(), dbBook.getSubcolorG(), dbBook.getSubcolorB()));
					bookList.add(dbBook);
				}
			}
			application.getDbHelper().mDb.setTransactionSuccessful();
		} catch(SQLException sqle){

		}finally{
			// On an SQLException the transaction ends unmarked, and books added before the error
			// stay in the list.
			application.getDbHelper().mDb.endTransaction();
		}	
	}
	
	public Loader(Context context) {
		this.context = context;
		this.application = SessionSingleton.getApplication(context);
	}

	public List<Book> loadBooks() {
		return bookList;
	}

	public Book parseText() {
		Book b = new Book();
		
		return b;
	}
	
	public int scaled(int dip) {
		float wh = context.getResources().getDisplayMetrics().heightPixels;
		
		// Scales against an 800-pixel reference height: on a 1600-pixel-high screen, 10 gives 20.
		int px = (int) ((dip * wh) / 800);
		
		return px;
	}
}
