/*
 * Switches the ShopActivity's tab host to index 2 from the purchase-failed dialog that
 * BuyFreeListener shows.
 */
package de.syvelin.view;

import android.content.DialogInterface;

import de.syvelin.inapppurchase.ShopActivity;

class ToShopTabListener implements DialogInterface.OnClickListener{
		
		final BuyFreeListener owner;
		
		ToShopTabListener(BuyFreeListener owner) {
			this.owner = owner;
		}
		
		public void onClick(DialogInterface dialog, int arg1) {
			// The cast needs the fragment's activity to be a ShopActivity; any other activity
			// throws ClassCastException.
			ShopActivity ta = (ShopActivity)(owner.fragment.getActivity());
			ta.getMyTabHost().setCurrentTab(2);
		}
	}
