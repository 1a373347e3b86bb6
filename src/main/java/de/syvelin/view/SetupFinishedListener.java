package de.syvelin.view;

import android.util.Log;

import de.syvelin.billing.version3.IabHelper;
import de.syvelin.billing.version3.IabResult;

//Callback which gets called when the IABHelper setup has finished
class SetupFinishedListener implements
		IabHelper.OnIabSetupFinishedListener {
	
	final FragmentShelfSupport.BookShelfDetailFragment fragment;
	
	SetupFinishedListener (FragmentShelfSupport.BookShelfDetailFragment fragment) {
		this.fragment = fragment;
	}
	
	public void onIabSetupFinished(IabResult result) {
	    if (!result.isSuccess()) {
	        Log.d("Detail", "In-app Billing setup failed: " + result);
	    } else {
	        Log.d("Detail", "In-app Billing is set up OK");
	    }

	    // Get an inventory of stuff we own.
	    Log.d("Detail", "Setup successful. Querying inventory.");
	    FragmentShelfSupport.mHelper.queryInventoryAsync(fragment.mGotInventoryListener);
	}

}
