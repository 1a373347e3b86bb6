/*
 * Shows the detail page for the item whose id is the launching intent's action, and offers the
 * matching next step. On create a progress dialog appears and a background thread fetches the
 * item's text blocks from the shop service. A main-thread handler then renders them, caches them
 * under the key "<id>_<detail string>", and dismisses the dialog. If the fetch yields null, the
 * cached copy is shown, or else two fixed strings. The action button's label comes from whether
 * the session's item list marks the item bought and downloaded, and that label decides what a
 * click does.
 */
package de.syvelin.inapppurchase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.syvelin.lib.ShopConnection;
import de.syvelin.lib.ShopSerializer;
import de.syvelin.lib.ShopSingleton;
import de.syvelin.lib.ShopTextBlock;
import de.syvelin.lib.ShopTools;

import java.util.ArrayList;

public class ShopDetailActivity extends Activity implements Runnable {
	Thread thread;
	ArrayList<ShopTextBlock> alstb;
	ShopSingleton ss = ShopSingleton.getSession();
	ShopSerializer sstor;
	ProgressDialog pd;
	Button tmpButton;
	ImageView tmpImageView;
	LinearLayout tmpll;
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.sdetail);
            tmpImageView = new ImageView(this);
            pd = ProgressDialog.show(this, getString(R.string.sload),getString(R.string.sdetail), true);
            tmpButton = (Button) findViewById(R.id.sDetailBuyButton);
            tmpButton.setOnClickListener(buyClickListener);	
            // Not bought gives the buy label; bought but not downloaded gives download; bought and
            // downloaded gives read. The click listener compares against these same strings.
            if(ShopTools.isShopItemBuyed(ss.Itemlist,getIntent().getAction()))
            {
            	if(ShopTools.isShopItemDownloaded(ss.Itemlist,getIntent().getAction()))
            	{	tmpButton.setText(getString(R.string.sread));
            		
            	}else{tmpButton.setText(getString(R.string.sdownload));}
            }else{tmpButton.setText(getString(R.string.sbuy));}
            thread = new Thread(this);
            thread.start();
    }
    
    /**
     * Repeats the label choice so that returning from checkout, which adds the item to the
     * session's item list, refreshes the button.
     */
    public void onResume(){
    	super.onResume();
    	if(ShopTools.isShopItemBuyed(ss.Itemlist,getIntent().getAction()))
        {
        	if(ShopTools.isShopItemDownloaded(ss.Itemlist,getIntent().getAction()))
        	{	tmpButton.setText(getString(R.string.sread));
        		
        	}else{tmpButton.setText(getString(R.string.sdownload));}
        }else{tmpButton.setText(getString(R.string.sbuy));}
    }
    
    /**
     * Runs on the main thread through the handler, after run has filled alstb. A non-null fetch
     * result is cached first, then each block is rendered by type: text, link and email blocks
     * become TextViews, image blocks become decoded ImageViews, and blocks of any other type are
     * skipped.
     */
    private void setContent() {
    	if(alstb!=null){
    		tmpll = (LinearLayout) findViewById(R.id.linearDetailView);
	        ShopSerializer.serializeText(alstb,this,getIntent().getAction() + "_" + getString(R.string.sdetail));
			for(ShopTextBlock stb : alstb){
		       		// The non-short-circuit | evaluates all three string comparisons before the
		       		// branch is chosen.
		       		if(stb.TextblockType.equals(getString(R.string.stbtextblock))|stb.TextblockType.equals(getString(R.string.stblink))|stb.TextblockType.equals(getString(R.string.stbemail))){
	        			TextView tmptext = new TextView(this);
	        			if(stb.Content.length()!=0)
	        			tmptext.setText(stb.Content);
	        			try{
	        				// An empty or non-numeric font size keeps the default size because the
	        				// parse failure is swallowed; for example "14" sets 14sp, while
	        				// "large" changes nothing.
	        				if(stb.Fontsize.length()!=0)
	        					tmptext.setTextSize(Integer.parseInt(stb.Fontsize));	
	        			}catch (NumberFormatException e) {} 
	        			tmpll.addView(tmptext);
		       		}else{
			       		 if(stb.TextblockType.equals(getString(R.string.stbimage))) {
			       			ImageView tmpImageView = new ImageView(this);
			            		if(stb.Content.length()!=0){
			            			// inPurgeable lets the system reclaim the decoded pixel memory
			            			// under memory pressure.
			            			BitmapFactory.Options opt=new BitmapFactory.Options();
			            			opt.inPurgeable = true;
			            			byte[] tmpImg = ShopTools.getImagefromString(stb.Content);	
			            			tmpImageView.setImageBitmap(BitmapFactory.decodeByteArray
				   							   (tmpImg, 0, tmpImg.length,opt));
				   					
			            		}
			            		tmpll.addView(tmpImageView);
			       		}
	        		}
	        	}	
    		}else{
    			// Cached blocks are all rendered as plain text, whatever their type, so a cached
    			// image block shows its raw content string.
    			alstb = ShopSerializer.deSerializeText(this,getIntent().getAction() + "_" + getString(R.string.sdetail));
    			if(alstb!=null){
    				tmpll = (LinearLayout) findViewById(R.id.linearDetailView);
        			for(ShopTextBlock stb : alstb){
        				TextView tmptext = new TextView(this);
        				if(stb.Content.length()!=0)
        				tmptext.setText(stb.Content);
        				try{
        					if(stb.Fontsize.length()!=0)
        						tmptext.setTextSize(Integer.parseInt(stb.Fontsize));	
        				}catch (NumberFormatException e) {} 
        				tmpll.addView(tmptext);
        			}
    			}else{
    				// Reached only when neither the service nor the cache supplies blocks.
    				tmpll = (LinearLayout) findViewById(R.id.linearDetailView);
        			TextView headText = new TextView(this);
        			headText.setText(R.string.sdetailheadtext);
        			tmpll.addView(headText);
        			TextView bodyText = new TextView(this);
        			bodyText.setText(R.string.sdetailtext);
        			tmpll.addView(bodyText);
    			}
    			
    		}
    }
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first back-key event, not auto-repeats, returns RESULT_OK to the caller and
	    // closes the screen.
	    if (   (keyCode == KeyEvent.KEYCODE_BACK)
	        && (event.getRepeatCount() == 0)) {

	    	setResult(RESULT_OK);
	    	finish();
	        return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.shopmenu, menu);
	    // Hides the entry at index 2 of the inflated menu; getItem throws if the menu holds fewer
	    // than three items.
	    menu.getItem(2).setVisible(false);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    if(item.getItemId() == R.id.smimpressum)
	    {
	    	// Only the imprint entry interrupts the fetch thread; interrupting sets the thread's
	    	// flag and does not by itself stop run.
	    	thread.interrupt();
	    	Intent intent = new Intent();
		    intent.setClass(this, ShopImpressumActivity.class);
		    startActivity(intent);
	    }else if (item.getItemId() == R.id.smagb){
	    	Intent intent = new Intent();
		    intent.setClass(this, ShopAgbActivity.class);
		    startActivity(intent);
	    }else if(item.getItemId() == R.id.smprofil){
	    	Intent intent = new Intent();
		    intent.setClass(this, ShopProfilActivity.class);
		    startActivity(intent);
	    }
	    else
	    {
	            return super.onOptionsItemSelected(item);
	    }
	    return true;
	}
	int index = 0;
	int indexpart =0;
	@Override
    public void run() {
			
			// Runs off the main thread; the result passes through the alstb field, and the empty
			// message makes setContent read it only after this assignment.
			alstb = ShopConnection.getTextbyAppbyTyp(this,getIntent().getAction(),getString(R.string.sdetail));
            handler.sendEmptyMessage(0);
    }
    
	
	private Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                    setContent();
            	pd.dismiss();
            	
            }
    };
    
	/**
	 * Download and read hand a result action back to the caller and finish. Buy with a logged-in
	 * session opens checkout with the item id. Anything else, including buy while logged out,
	 * opens the payment chooser with the same id. The & evaluates both operands.
	 */
	private View.OnClickListener buyClickListener = new View.OnClickListener() {
        public void onClick(View v) {
                try {
                        if(!isFinishing()) {
                        	if(tmpButton.getText().equals(getString(R.string.sdownload)))
                        	{
                        		setResult(RESULT_OK,new Intent().setAction(getString(R.string.sdownload)));
                            	
                            	finish();
                        	}else if(tmpButton.getText().equals(getString(R.string.sread))){
                        		setResult(RESULT_OK,new Intent().setAction(getString(R.string.sread)));
                            	finish();
                        	}else if(tmpButton.getText().equals(getString(R.string.sbuy)) & ss.loggedin)
                        	{
                        		Intent intent = new Intent();
                        		intent.setClass(ShopDetailActivity.this, ShopCheckoutActivity.class);
                        		intent.setAction(getIntent().getAction());
                        		startActivity(intent);
                        	} else{
                        		Intent intent = new Intent();
                        		intent.setClass(ShopDetailActivity.this, ShopPaymentChooserActivity.class);
                        		intent.setAction(getIntent().getAction());
                        		startActivity(intent);
                        	}
                        }
                } catch(Exception e) {
                        e.printStackTrace();
                }
        }
};
	private View.OnClickListener reloadClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        }
	};
}
