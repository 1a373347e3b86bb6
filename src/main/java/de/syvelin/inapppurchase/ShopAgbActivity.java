/*
 * Displays the app's terms text as a list of TextViews. onCreate shows a progress dialog and
 * starts a background thread whose run fetches text blocks through ShopConnection, then messages a
 * handler on the main thread. The handler builds the views only while the dialog is still showing,
 * so nothing is built after onDestroy has dismissed it. setContent caches a fetched list with
 * ShopSerializer. When the fetch returns null, it falls back to that cached copy, then to the sagb
 * string.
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

/**
 * 
 * This activity shows the Terms and Conditions from Market, if they are available.
 *
 */
public class ShopAgbActivity extends Activity implements Runnable {
	
	ShopConnection scon;
	ShopSerializer sstor;
	ProgressDialog pd;
	ArrayList<ShopTextBlock> alstb;
	
	//Shows the loaded text and dismisses the progress dialog
	private Handler handler = new Handler() {
		   @Override public void handleMessage(Message msg) {
			   if (pd.isShowing()) {
				   setContent();
			       pd.dismiss();
			   }
		   }
	};	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sagb);
		
		pd = ProgressDialog.show(this, getString(R.string.sload), getString(R.string.sagb), true);		
		sstor = new ShopSerializer();

		scon = new ShopConnection();
	    Thread thread =  new Thread(this); 
        thread.start();
		
	}
	
	@Override
	protected void onDestroy() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
	
	private void setContent() {
		
		if (alstb!=null) {

			LinearLayout tmpll = (LinearLayout)findViewById(R.id.linearAgbView);
			
			// The cache key is app_id, an underscore and the sagb string; the deserialize branch
			// below reads the same key.
			ShopSerializer.serializeText(alstb, this, getString(R.string.app_id)+"_"+getString(R.string.sagb));
			
			
			for (ShopTextBlock stb: alstb) {
				TextView tmptext = new TextView(this);
				
				if (stb.Content.length()!=0) {
					tmptext.setText(stb.Content);
				}
				
				// A non-numeric Fontsize keeps the default text size. An empty Content leaves the
				// view blank, but it is still added.
				try {
				
				if (stb.Fontsize.length()!=0) {
					tmptext.setTextSize(Integer.parseInt(stb.Fontsize));
				}
				
				} catch (NumberFormatException nfe) {}
								
				tmpll.addView(tmptext);
			}
			
			
		} else {

			alstb = ShopSerializer.deSerializeText(this, getString(R.string.app_id)+"_"+getString(R.string.sagb));
			
			if (alstb!=null)  {

				LinearLayout tmpll = (LinearLayout)findViewById(R.id.linearAgbView);
				
				for (ShopTextBlock stb: alstb) {
					TextView tmptext = new TextView(this);
					
					if (stb.Content.length()!=0) {
						tmptext.setText(stb.Content);
					}

					try {
					if (stb.Fontsize.length()!=0) {
						tmptext.setTextSize(Integer.parseInt(stb.Fontsize));
					}
					} catch (NumberFormatException nfe) {}
					tmpll.addView(tmptext);
				}
				
				
			} else {
				
				LinearLayout tmpll = (LinearLayout)findViewById(R.id.linearAgbView);
				TextView tmptext = new TextView(this);		
				tmptext.setText(R.string.sagb);
				tmpll.addView(tmptext);	
				TextView tmptext1 = new TextView(this);		
				tmptext1.setText(R.string.sagb);
				tmpll.addView(tmptext1);	
				
			}
			
		}
		
		
	}
	
	@Override
	public void run() {
		
		// loads the terms text of this app from the market
		alstb = ShopConnection.getTextbyAppbyTyp(this, getString(R.string.app_id), getString(R.string.sagb));
		
		// Sent even when the fetch returned null, so the dialog is dismissed and the cached
		// fallback is tried.
		handler.sendEmptyMessage(0); 
		
	}	
	
}
