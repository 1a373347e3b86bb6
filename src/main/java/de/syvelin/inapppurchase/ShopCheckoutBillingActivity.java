/*
 * Shows the billing checkout layout and keeps a reference to the shared session; its worker thread
 * is created but its run method does nothing.
 */
package de.syvelin.inapppurchase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import de.syvelin.lib.ShopSingleton;

public class ShopCheckoutBillingActivity extends Activity implements Runnable {
	Thread checkThread = new Thread(this);
	ProgressDialog pd;
	ShopSingleton session = ShopSingleton.getSession();
	
	
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.scheckoutbilling);
    	
    }
	
	public void run() {
	}
	
}
