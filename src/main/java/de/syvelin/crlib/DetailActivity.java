/*
 * Shows details of the book the session marks as selected and hides any empty field together with
 * its label. It also loads a cover image from storage and scales it, then offers three ways into
 * PageAnimationActivity. Start opens at page 0, Continue resumes at the "lastPage" preference, and
 * a tap on the cover opens the reader too. The reading position is written through
 * SessionSingleton setters before the reader starts. checkPreferences runs in onCreate, onRestart
 * and onResume so the Continue button stays in step with the stored page. The cover bitmap is
 * created in onStart and recycled in onStop.
 */
package de.syvelin.crlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.syvelin.inapppurchase.ExplanationActivity;
import de.syvelin.inapppurchase.ImpressumActivity;
import de.syvelin.inapppurchase.PageAnimationActivity;
import de.syvelin.inapppurchase.R;
import de.syvelin.inapppurchase.SDReadErrorActivity;
import de.syvelin.inapppurchase.SettingsActivity;
import de.syvelin.shark.lib.FileHandler;
import de.syvelin.shark.lib.SessionSingleton;

public class DetailActivity extends Activity{
	
	/**
	 * Filled only from the launching intent's "finished" extra in onResume.
	 */
	private boolean finished = false;
	private ImageView image;
	private Bitmap bm;
	private SessionSingleton application;
	private TextView tv;
	private TextView tv2;
	private Button weiterlesen;
	private Button registration;
	private Button start;
	private Context context;
	private int textsize;
	/**
	 * Reads the cover image from storage in onStart.
	 */
	FileHandler fh = new FileHandler();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	setContentView(R.layout.detail);
    	    	
		float wh = getResources().getDisplayMetrics().heightPixels;
		float ww = getResources().getDisplayMetrics().widthPixels;
		// Text is 18 when either screen side is over 800 pixels and 15 otherwise. For example,
		// 1280x800 gives 18, while 800x480 gives 15 because the comparison is strict.
		if ( wh > 800 || ww > 800 )
		{
			textsize = 18;
		}
		else {
			textsize = 15;
		}
		
		context = this.getApplicationContext();
		application = SessionSingleton.getApplication(context);
		
        start = (Button)findViewById(R.id.buttonStarten);
        // Start resets page, cpage, panel and cpanel to zero, then finishes, so Back from the
        // reader does not return here.
        start.setOnClickListener(new View.OnClickListener(){   
       	
            public void onClick(View v) { 	     
            	application.setPage(0);
            	application.setCpage(0);
            	application.setPanel(0);
            	application.setCpanel(0);
		    Intent intent = new Intent(context, PageAnimationActivity.class);
		    startActivity(intent);
		    finish();
		    }
        });
			
		// Its enabled state and click listener are set by checkPreferences, so it must be looked
		// up before that call at the end of onCreate.
		weiterlesen = (Button)findViewById(R.id.buttonWeiterlesen);
		
		tv = (TextView)findViewById(R.id.description);
		tv.setTextSize(textsize);
		// Each lookup indexes getBooks() with getBook(), so the selected position must be a valid
		// index. Description and title hide only their own view; the fields below hide both the
		// value and its label.
		if(application.getBooks().get(application.getBook()).getDescription().equals(""))
		{
			tv.setVisibility(View.GONE);
		}
		else
		{
			tv.setText(application.getBooks().get(application.getBook()).getDescription());
		}
		
		tv = (TextView)findViewById(R.id.title);
		// Title is 10 larger than body text, giving 28 or 25.
		tv.setTextSize(textsize+10);
		if(application.getBooks().get(application.getBook()).getTitle().equals(""))
		{
			tv.setVisibility(View.GONE);
		}
		else
		{
			tv.setText(application.getBooks().get(application.getBook()).getTitle());
		}
		tv = (TextView)findViewById(R.id.author);
		tv.setTextSize(textsize);
		// Author is always shown, even when empty.
		tv.setText(application.getBooks().get(application.getBook()).getAuthor());
		
		tv = (TextView)findViewById(R.id.coloring);
		tv.setTextSize(textsize);
		tv2 = (TextView)findViewById(R.id.coloringText);
		tv2.setTextSize(textsize);
		if(application.getBooks().get(application.getBook()).getColoring().equals(""))
		{
			tv.setVisibility(View.GONE);
			tv2.setVisibility(View.GONE);
		}
		else
		{
			tv.setText(application.getBooks().get(application.getBook()).getColoring());
		}
		
		tv = (TextView)findViewById(R.id.drawings);
		tv.setTextSize(textsize);
		tv2 = (TextView)findViewById(R.id.drawingsText);
		tv2.setTextSize(textsize);
		if(application.getBooks().get(application.getBook()).getDrawings().equals(""))
		{
			tv.setVisibility(View.GONE);
			tv2.setVisibility(View.GONE);
		}
		else
		{
			tv.setText(application.getBooks().get(application.getBook()).getDrawings());
		}
		
		tv = (TextView)findViewById(R.id.inking);
		tv.setTextSize(textsize);
		tv2 = (TextView)findViewById(R.id.inkingText);
		tv2.setTextSize(textsize);
		if(application.getBooks().get(application.getBook()).getInking().equals(""))
		{
			tv.setVisibility(View.GONE);
			tv2.setVisibility(View.GONE);
		}
		else
		{
			tv.setText(application.getBooks().get(application.getBook()).getInking());
		}
		
		tv = (TextView)findViewById(R.id.publisher);
		tv.setTextSize(textsize);
		tv2 = (TextView)findViewById(R.id.publisherText);
		tv2.setTextSize(textsize);
		if(application.getBooks().get(application.getBook()).getPublisher().equals(""))
		{
			tv.setVisibility(View.GONE);
			tv2.setVisibility(View.GONE);
		}
		else
		{
			tv.setText(application.getBooks().get(application.getBook()).getPublisher());
		}
		
		tv = (TextView)findViewById(R.id.translator);
		tv.setTextSize(textsize);
		tv2 = (TextView)findViewById(R.id.translatorText);
		tv2.setTextSize(textsize);
		if(application.getBooks().get(application.getBook()).getTranslator().equals(""))
		{
			tv.setVisibility(View.GONE);
			tv2.setVisibility(View.GONE);
		}
		else
		{
			tv.setText(application.getBooks().get(application.getBook()).getTranslator());
		}
		
		tv = (TextView)findViewById(R.id.genre);
		tv.setTextSize(textsize);
		tv2 = (TextView)findViewById(R.id.genreText);
		tv2.setTextSize(textsize);
		if(application.getBooks().get(application.getBook()).getGenre().equals(""))
		{
			tv.setVisibility(View.GONE);
			tv2.setVisibility(View.GONE);
		}
		else
		{
			tv.setText(application.getBooks().get(application.getBook()).getGenre());
		}
		
		checkPreferences();
    }
    
    @Override
	protected void onStart() {
		super.onStart();		  	    

        image = (ImageView)findViewById(R.id.imagecover);
        // The image id comes from a string resource parsed as an int.
        bm = fh.getImageFromSD(context, Integer.parseInt(getString(R.string.titlepicid)), 1,2);
		// Any exception here, including a null bitmap when the read fails, opens
		// SDReadErrorActivity and finishes this screen.
		try{		
			if(bm.getWidth() > bm.getHeight())
			{
	     		// The longer side is scaled to 480 and the aspect ratio is kept. For example,
	     		// 1000x600 gives a ratio of about 1.667, so y is 288 and the result is 480x288;
	     		// 600x1000 becomes 288x480.
	     		double density = (double)bm.getWidth()/bm.getHeight();  
	   	     	int y = (int) (480/density);
	   	     	bm = Bitmap.createScaledBitmap(bm, 480, y, true);
			}
			else
			{
				double density = (double)bm.getHeight()/bm.getWidth();  
	   	     	int x = (int) (480/density);
	   	     	bm = Bitmap.createScaledBitmap(bm, x, 480, true);
			}
     		image.setImageBitmap(bm);
     		image.setAdjustViewBounds(true);
     		
        	image.setOnClickListener(new View.OnClickListener(){

    			public void onClick(View v) {
    				
    					// A cover tap resets page and cpage but leaves panel and cpanel as they
    					// were.
    					application.setPage(0);
    					application.setCpage(0);
    					Intent intent = new Intent(context, PageAnimationActivity.class);
    					startActivity(intent);
    					finish();
    			}
            
    		});
		}
	     	catch (Exception e)
	     	{    
	            Intent intent=new Intent();
				intent.setClass(this, SDReadErrorActivity.class);
				startActivity(intent);
				finish();
	     	}
	     
	}
	
	@Override
	protected void onStop() {
		// Recycling pairs with the fresh bitmap that onStart creates on the next start.
		if(bm!=null)
			bm.recycle();
		super.onStop();
	}
    
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
        }

        return super.onKeyDown(keyCode, event);

    }
	
	@Override
    protected void onRestart()
    {
        image = (ImageView)findViewById(R.id.imagecover);		
		image.setAdjustViewBounds(true);
        
		// onStart runs after onRestart, so when the cover loads its listener replaces this one.
		image.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
											
						Intent intent = new Intent(context, PageAnimationActivity.class);
						startActivity(intent);
			}
        
		});
		checkPreferences();
    	super.onRestart();    
    }
	
	@Override
	protected void onResume() {
		checkPreferences();
		// getIntent() returns the same launching intent on every resume, so a true "finished"
		// extra disables Continue each time. Resetting the field does not clear the extra.
		Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            finished = extras.getBoolean("finished", false);
            if(finished)
            {
            	// This runs after checkPreferences above, so it overrides a nonzero lastPage.
            	weiterlesen.setEnabled(false);
            	finished=false;
            }            
        }
		super.onResume();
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
	    // Stays true for the three handled ids; any other id is left to the superclass.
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
	
	void checkPreferences() {  
		int lastPage = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getInt("lastPage", 0);
		// A stored lastPage of 0, or no stored value, counts as no saved position.
		if(lastPage==0)
		{
			weiterlesen.setEnabled(false);
		}
		else
		{
			weiterlesen.setEnabled(true);
			
			
			weiterlesen.setOnClickListener(new View.OnClickListener(){   
            	
	            public void onClick(View v) {          	
	
	    	     		Intent intent = new Intent(context, PageAnimationActivity.class);
	    	     		
	    	     		// Re-read at click time, so a value changed after checkPreferences ran is
	    	     		// still used. Only page and cpage are set; panel values stay as they were.
	    	     		int lastPage = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("lastPage", 0);
	    	     		
	    	     		application.setPage(lastPage);
	                	application.setCpage(lastPage);
	                	
	    	     		startActivity(intent);	    	     	    	
	    	     		finish();
	    	    }
	        });
		}  
	}
}
