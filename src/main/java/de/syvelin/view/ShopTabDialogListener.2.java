/*
 * Dialog button handler that switches the hosting ShopActivity's tab host to its third tab, index
 * 2; the cast requires the fragment to sit in a ShopActivity.
 */
package de.syvelin.view;

import android.content.DialogInterface;

import de.syvelin.inapppurchase.ShopActivity;

class ShopTabDialogListener implements DialogInterface.OnClickListener {
    final StoreDetailShopListener outer;
    ShopTabDialogListener(StoreDetailShopListener o) {
    	this.outer = o;
    }
		@Override
		public void onClick(DialogInterface dialog, int which) {
				ShopActivity ta = (ShopActivity) outer.fragment.getActivity();
				ta.getMyTabHost().setCurrentTab(2);
		}
}
