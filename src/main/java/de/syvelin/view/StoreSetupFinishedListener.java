package de.syvelin.view;

import android.util.Log;

import de.syvelin.billing.version3.IabHelper;
import de.syvelin.billing.version3.IabResult;

class StoreSetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {

	StoreSetupFinishedListener(FragmentStoreSupport.StoreDetailFragment storeDetailFragment) {
		this.fragment = storeDetailFragment;
	}
	private final FragmentStoreSupport.StoreDetailFragment fragment;
	// Called when the billing setup has finished; then the inventory is queried
	public void onIabSetupFinished(IabResult result) {
		
		if (!result.isSuccess()) {
			// Oh noes, there was a problem.
			Log.d("Detail", "In-app Billing setup failed: " + result);
		} else {
			Log.d("Detail", "In-app Billing is set up OK");
		}

		// Now, let's get an inventory of stuff we own.

		Log.d("Detail", "Setup successful. Querying inventory.");
		// The inventory query is issued whether or not setup succeeded; a failed result is left to
		// the inventory listener.
		fragment.mHelper.queryInventoryAsync(fragment.mGotInventoryListener);
		
	}
};
