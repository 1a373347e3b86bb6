/*
 * Builds the shelf screen by reading the book count and book list from the session's database
 * helper inside one transaction. Books with no cover get the splash drawable, and the list goes
 * into a Gallery that is added to the layout's linear container. The selected position stored in
 * the session is what DetailActivity later reads. The options menu opens the settings, imprint and
 * explanation screens.
 */
package de.syvelin.crlib;

import android.app.Activity;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.syvelin.inapppurchase.ExplanationActivity;
import de.syvelin.inapppurchase.ImpressumActivity;
import de.syvelin.inapppurchase.R;
import de.syvelin.inapppurchase.SettingsActivity;
import de.syvelin.lib.BookAdapter;
import de.syvelin.lib.ShopTools;
import de.syvelin.shark.lib.Book;
import de.syvelin.shark.lib.SessionSingleton;

import java.util.ArrayList;
import java.util.List;

/**
 * Shelf screen: books are shown in a Gallery, and tapping a cover stores its position as the
 * selected book in the session and opens DetailActivity.
 */
public class BookShelfActivity extends Activity{
	
	/**
	 * Session object that holds the database helper, the loaded book list and the selected-book
	 * position.
	 */
	private SessionSingleton application;
	private LinearLayout ll;
	private Gallery gallery;

	/**
	 * Stores the tapped gallery position rather than a book id, so DetailActivity's lookup in
	 * getBooks() only matches if the adapter keeps the order of the list loaded in onCreate.
	 */
	private AdapterView.OnItemClickListener bookClickListener = new AdapterView.OnItemClickListener()
    {
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
            {
            	application.setBook(pos);
            	Intent intent = new Intent();
            	intent.setClass(BookShelfActivity.this, DetailActivity.class);
            	startActivity(intent);
            } 
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);	  
      requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.bookshelf);
      
		// Must be set before the database block below, which reaches the helper through it.
		application = SessionSingleton.getApplication(this.getApplicationContext());
	  
      ll = (LinearLayout)this.findViewById(R.id.linearlayoutbook);	
   	  gallery = new Gallery(this);
   	  int size = 0;
   	 List<Book> BookList = new ArrayList<Book>();     
       // The outer catch covers open and close failures; size then stays 0 and the gallery gets no
       // adapter.
       try {
           application.getDbHelper().open();  
           try {
        	   application.getDbHelper().mDb.beginTransaction();
       		size = application.getDbHelper().countBooks();
       		BookList = application.getBooks();
       		application.getDbHelper().mDb.setTransactionSuccessful();
           } catch (SQLException e) {
        	   // On an SQL error size is forced to 0, which skips both the icon loop and the
        	   // adapter.
        	   size = 0;
    		   
           } finally {
        	   // Runs on every path; if setTransactionSuccessful was not reached, the transaction
        	   // is rolled back.
        	   application.getDbHelper().mDb.endTransaction();
           }
           application.getDbHelper().close();
       } catch (Exception e) {
           e.printStackTrace();
       }   
       if(size!=0)
       {
    	   // The loop is bounded by countBooks, not by BookList.size(), so it relies on the list
    	   // holding at least that many entries.
    	   for(int i=0;i<size;i++)
	   	   {
    		   if(BookList.get(i).getIcon()==null)
	    		{
	    			// inPurgeable lets the system drop the decoded pixels under memory pressure,
	    			// since every book without an icon gets its own copy of the splash image.
	    			BitmapFactory.Options options = new BitmapFactory.Options();
	    			options.inPurgeable = true;
	    			BookList.get(i).setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.splashscreen,options));
	    		}
	   			
	   	   } 
    	   gallery.setAdapter(new BookAdapter(this, BookList));
       }
       
       // The listener is attached even when no adapter was set.
       gallery.setOnItemClickListener(bookClickListener);
 	
       // The height of 240 and the paddings go through ShopTools.scaled, so they follow the
       // device's screen scaling.
       gallery.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ShopTools.scaled(this, 240)));
   	   gallery.setSpacing(ShopTools.scaled(this, 0));
   	   gallery.setPadding(ShopTools.scaled(this, 5), ShopTools.scaled(this, 15), ShopTools.scaled(this, 5), ShopTools.scaled(this, 10));
   	   ll.addView(gallery);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK and a non-null intent are checked, and the intent's action
        // string decides the branch.
        if (resultCode == RESULT_OK && data != null) {
        
        if(data.getAction().equals(getString(R.string.sread))){
        }
        
        if(data.getAction().equals(getString(R.string.sdownload))){
                   	
            	Toast toastdown = Toast.makeText(this, R.string.snomailorpassword, Toast.LENGTH_LONG);
    			toastdown.show();
            	
        }
        
   }
        	
    }
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back forces a garbage collection and finishes, then still passes the key to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	System.gc();	
        	finish();
        }

        return super.onKeyDown(keyCode, event);

    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{	    
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menushelf, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    // Stays true for the three handled menu ids; any other id is left to the superclass.
	    boolean ret = true;
	    	    
	    if(item.getItemId() == R.id.menuSettings)
	    {
			Intent intent = new Intent();
			intent.setClass(this, SettingsActivity.class);
			startActivity(intent);
	    }
	    else if(item.getItemId() == R.id.menuImpressum)
	    {
			Intent intent = new Intent();
			intent.putExtra("type", "impressum");
			intent.setClass(this, ImpressumActivity.class);
			startActivity(intent);
	    }
	    else if (item.getItemId() == R.id.menuExplanation)
	    {
	    	Intent intent = new Intent();
			intent.setClass(this, ExplanationActivity.class);
			startActivity(intent);
	    }
	    else
	    {
	    	ret = super.onOptionsItemSelected(item);
	    }
	    
	    return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
}
