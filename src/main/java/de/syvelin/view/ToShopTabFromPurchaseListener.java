/*
 * Switches the ShopActivity's tab host to index 2 when the positive button of the purchase-failed
 * dialog from BuyPaidListener is pressed.
 */
package de.syvelin.view;

import android.content.DialogInterface;

import de.syvelin.inapppurchase.ShopActivity;

class ToShopTabFromPurchaseListener implements DialogInterface.OnClickListener{
		
		final BuyPaidListener owner;
		
		ToShopTabFromPurchaseListener(BuyPaidListener owner) {
			this.owner = owner;
		}
		
		public void onClick(DialogInterface dialog, int arg1) {
			// The cast needs the fragment to be hosted in a ShopActivity; any other activity
			// throws ClassCastException.
			ShopActivity ta = (ShopActivity)(owner.fragment.getActivity());
			ta.getMyTabHost().setCurrentTab(2);
		}
	}
