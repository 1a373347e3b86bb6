/*
 * Runs a single checkout for the item whose id arrives as the launching intent's action, on behalf
 * of the user held in the shared session. A click starts a second thread that shows a progress
 * dialog on its own looper, then calls the checkout service; a handler message afterwards
 * dismisses the dialog. On a non-null result the bought item is appended to the session's item
 * list, the session is written to storage, and the purchase-finish screen replaces this one.
 */
package de.syvelin.inapppurchase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import de.syvelin.lib.ShopConnection;
import de.syvelin.lib.ShopItem;
import de.syvelin.lib.ShopSerializer;
import de.syvelin.lib.ShopSingleton;
import de.syvelin.lib.ShopUser;

public class ShopCheckoutActivity extends Activity implements Runnable{
	/**
	 * A Thread instance can be started only once, so this field lets the dialog thread run a
	 * single time per activity instance.
	 */
	Thread checkThread = new Thread(this);
	ShopItem sicheckout;
	ShopItem si = new ShopItem();
	ShopUser su = new ShopUser();
	ProgressDialog pd;
	
	ShopSingleton session = ShopSingleton.getSession();
	
	
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.scheckout);
    	Button tmpButton = (Button) findViewById(R.id.scheckoutbutton);
    	tmpButton.setOnClickListener(checkoutClickListener);
    }
	
	private void setContent() {
	}
	private View.OnClickListener checkoutClickListener = new View.OnClickListener() {
        public void onClick(View v) {
                try {
                        if(!isFinishing()) {
                       si.setId(getIntent().getAction());
                       su.ID = session.user.ID;
                       // The dialog thread runs alongside the checkout call below, which stays on
                       // the click's thread.
                       checkThread.start();
                       sicheckout = ShopConnection.checkoutShopItemJson(getApplicationContext(),si,su);
                       // Message 0 reaches the handler, which dismisses the dialog created by run.
                       handler.sendEmptyMessage(0);
                	   
                        if(sicheckout != null){
                        	// Appending before serializing means the saved session already holds
                        	// the new purchase when the finish screen opens.
                        	session.Itemlist.add(sicheckout);
                        	ShopSerializer.serializeSession(session, ShopCheckoutActivity.this);
                			Intent intent = new Intent();
        				    intent.setClass(ShopCheckoutActivity.this, ShopPurchaseFinishActivity.class);
        				    startActivity(intent);
        				    finish();
                        }
                        
                } }
                catch(Exception e) {
                        e.getStackTrace();
                }
        }
	};
	/**
	 * Prepares a looper so this background thread can create and host the progress dialog, then
	 * blocks in Looper.loop to service it.
	 */
	public void run() {
		Looper.prepare();
		pd = ProgressDialog.show(this, getString(R.string.sload),getString(R.string.sdetail), true);
		Looper.loop();
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();
		}
	};
	
}
