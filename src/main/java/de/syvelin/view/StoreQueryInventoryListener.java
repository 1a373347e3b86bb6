package de.syvelin.view;

import android.util.Log;

import de.syvelin.billing.version3.IabHelper;
import de.syvelin.billing.version3.IabResult;
import de.syvelin.billing.version3.Inventory;

class StoreQueryInventoryListener implements IabHelper.QueryInventoryFinishedListener {
	StoreQueryInventoryListener(FragmentStoreSupport.StoreDetailFragment storeDetailFragment) {
		this.fragment = storeDetailFragment;
	}
	private final FragmentStoreSupport.StoreDetailFragment fragment;

	/*
	this is the QueryInventoryFinishListener for the BillingHelper.
	It only logs that the query has finished.
	 */
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		Log.d("Detail", "Query inventory finished.");

		// Have we been disposed of in the meantime? If so, quit.
		if (fragment.mHelper == null) return;

		// Is it a failure?
		if (result.isFailure()) {

			return;
		}

	}


};
