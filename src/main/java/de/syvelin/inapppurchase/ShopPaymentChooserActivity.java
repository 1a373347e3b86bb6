/*
 * Lets the user choose between two payment routes for the item whose id arrives as the intent's
 * action, and closes itself after either choice. The first button opens the login screen and
 * forwards the item id. The second opens the billing checkout screen.
 */
package de.syvelin.inapppurchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.syvelin.lib.ShopSingleton;

public class ShopPaymentChooserActivity extends Activity {
	ShopSingleton session = ShopSingleton.getSession();
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.spaymentchooser);
    	Button tmpButton = (Button) findViewById(R.id.spaymentvelaButton);
    	tmpButton.setOnClickListener(velapmClickListener);
    	
    	Button tmpButton1 = (Button) findViewById(R.id.spaymentgoogleButton);
    	tmpButton1.setOnClickListener(googlepmClickListener);
    }
	
	private View.OnClickListener velapmClickListener = new View.OnClickListener() {
        public void onClick(View v) {
                try {
                        if(!isFinishing()) {
                        	// Both branches start the login screen with the same action, so the
                        	// logged-in flag does not change the destination.
                        	if(!session.loggedin)
                        	{
                        		Intent intent = new Intent();
        				    	intent.setClass(ShopPaymentChooserActivity.this, ShopLoginActivity.class);
        				    	intent.setAction(getIntent().getAction());
        				    	startActivity(intent);
        				    	// Finishing removes the chooser, so going back from the next
        				    	// screen skips it.
        				    	finish();
                        	} else{
                        		Intent intent = new Intent();
        				    	intent.setClass(ShopPaymentChooserActivity.this, ShopLoginActivity.class);
        				    	intent.setAction(getIntent().getAction());
        				    	startActivity(intent);
        				    	finish();
                        	}
                        }
                } catch(Exception e) {
                        e.printStackTrace();
                }
        }
};
	
	private View.OnClickListener googlepmClickListener = new View.OnClickListener() {
        public void onClick(View v) {
                try {
                        // No action is set on this intent, so the billing screen receives no item
                        // id.
                        if(!isFinishing()) {
                        	Intent intent = new Intent();
    				    	intent.setClass(ShopPaymentChooserActivity.this, ShopCheckoutBillingActivity.class);
    				    	startActivity(intent);
    				    	finish();
                        }
                } catch(Exception e) {
                        e.printStackTrace();
                }
        }
};
	
}
