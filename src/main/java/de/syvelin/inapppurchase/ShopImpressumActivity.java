/*
 * Shows the shop's imprint text, keyed by the app id resource rather than by an item. It follows
 * the same fetch, render and cache cycle as the detail screen: a background thread asks the shop
 * service for the imprint blocks, then a main-thread handler renders them, saves them under "<app
 * id>_<imprint string>", and dismisses the progress dialog. On a null fetch the cached blocks or
 * two fixed strings are shown. Every block becomes a TextView here, with no type check.
 */
package de.syvelin.inapppurchase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.syvelin.lib.ShopConnection;
import de.syvelin.lib.ShopSerializer;
import de.syvelin.lib.ShopTextBlock;

import java.util.ArrayList;

public class ShopImpressumActivity extends Activity implements Runnable{
	ArrayList<ShopTextBlock> alstb;
	ProgressDialog pd;
	@Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.simpressum);
            pd = ProgressDialog.show(this, getString(R.string.sload),getString(R.string.simpressum), true);
            Thread thread = new Thread(this);
            thread.start();
    }
    
    private void setContent() {
    	if(alstb!=null){
    		LinearLayout tmpll = (LinearLayout) findViewById(R.id.linearImpressumView2);
	        // Caching before rendering gives later failed fetches a copy to fall back on.
	        ShopSerializer.serializeText(alstb,this,getString(R.string.app_id) + "_" + getString(R.string.simpressum));
			for(ShopTextBlock stb : alstb){
	        			TextView tmptext = new TextView(this);
	        			if(stb.Content.length()!=0)
	        			tmptext.setText(stb.Content);
	        			// An empty or non-numeric font size leaves the default text size, since
	        			// the NumberFormatException is ignored.
	        			try{
	        				if(stb.Fontsize.length()!=0)
	        					tmptext.setTextSize(Integer.parseInt(stb.Fontsize));	
	        			}catch (NumberFormatException e) {} 
	        			tmpll.addView(tmptext);
	        		}

    		}else{
    			// Uses the same key as the save above, so only a previous successful fetch can
    			// fill this.
    			alstb = ShopSerializer.deSerializeText(this,getString(R.string.app_id) + "_" + getString(R.string.simpressum));
    			if(alstb!=null){
    				LinearLayout tmpll = (LinearLayout) findViewById(R.id.linearImpressumView2);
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
    				LinearLayout tmpll = (LinearLayout) findViewById(R.id.linearImpressumView2);
        			TextView headText = new TextView(this);
        			headText.setText(R.string.simpressumheadtext);
        			tmpll.addView(headText);
        			TextView bodyText = new TextView(this);
        			bodyText.setText(R.string.simpressumtext);
        			tmpll.addView(bodyText);
    			}
    			
    		}
    }
    
    
	
	public void run() {
					
			// Runs on the background thread started in onCreate; setContent reads alstb only after
			// the handler message that follows.
			alstb = ShopConnection.getTextbyAppbyTyp(this,getString(R.string.app_id),getString(R.string.simpressum));
			   handler.sendEmptyMessage(0);
	}
    
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
                setContent();
        	
        	pd.dismiss();
        	
        }
	};
}
