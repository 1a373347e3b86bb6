/*
 * Shows an alert dialog on each click, built from string resources, with ShopTabDialogListener on
 * the positive button.
 */
package de.syvelin.view;

import android.app.AlertDialog;
import android.view.View;

import de.syvelin.inapppurchase.R;

/**
 * Buy button of a locked product: a hint that sends the user to the account tab.
 */
class StoreDetailShopListener implements View.OnClickListener {

	final FragmentStoreSupport.StoreDetailFragment fragment;

	StoreDetailShopListener(FragmentStoreSupport.StoreDetailFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		// Each click makes a new builder and replaces the one stored in the fragment's alertDialog
		// field.
		fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
		fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
		fragment.alertDialog.setMessage(fragment.getString(R.string.purchasefailed));
		fragment.alertDialog.setPositiveButton(fragment.getString(R.string.toaccount), new ShopTabDialogListener(this));
		// A null listener means Cancel only dismisses the dialog.
		fragment.alertDialog.setNegativeButton(R.string.cancel, null);
		fragment.alertDialog.show();
	}
}
