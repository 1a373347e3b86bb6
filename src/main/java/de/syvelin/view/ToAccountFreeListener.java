/*
 * Handles the account button in BuyFreeListener's login hint by casting the fragment's activity to
 * ShopActivity and switching its tab host to tab index 2.
 */
package de.syvelin.view;

import android.content.DialogInterface;

import de.syvelin.inapppurchase.ShopActivity;

class ToAccountFreeListener implements DialogInterface.OnClickListener {
	
	final BuyFreeListener outer;

	ToAccountFreeListener(
			BuyFreeListener outer) {
		
		this.outer = outer;
	}

	public void onClick(DialogInterface dialog, int which) {

		ShopActivity ta = (ShopActivity) this.outer.fragment.getActivity();

		// switch to account pane
		ta.getMyTabHost().setCurrentTab(2);
	}

}
