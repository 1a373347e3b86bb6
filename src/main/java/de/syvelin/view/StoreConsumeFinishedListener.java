/*
 * Receives the billing helper's callback after a consume request and logs the purchase and result.
 * It returns early if the fragment's helper has been cleared, and reports a failed result through
 * the fragment's complain method. A successful result does nothing beyond the final log line.
 */
package de.syvelin.view;

import android.util.Log;

import de.syvelin.billing.version3.IabHelper;
import de.syvelin.billing.version3.IabResult;
import de.syvelin.billing.version3.Purchase;

class StoreConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {

	StoreConsumeFinishedListener(FragmentStoreSupport.StoreDetailFragment storeDetailFragment) {
		this.fragment = storeDetailFragment;
	}
	private final FragmentStoreSupport.StoreDetailFragment fragment;

	/*
	Callback for when a consumption is finished
	*/
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		Log.d("Detail", "Consumption finished. Purchase: " + purchase + ", result: " + result);

		// if we were disposed of in the meantime, quit.
		if (fragment.mHelper == null) return;

		if (result.isSuccess()) {

		}
		else {
			fragment.complain("Error while consuming: " + result);
		}

		Log.d("Detail", "End consumption flow.");
	}
};
