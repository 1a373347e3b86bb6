/*
 * Dialog button handler that switches the hosting ShopActivity's tab host to tab index 2. It is
 * built from either a shelf detail fragment or a StoreDetailShopListener, and in the second case
 * that listener's fragment supplies the activity.
 */
package de.syvelin.view;

import android.content.DialogInterface;

import de.syvelin.inapppurchase.ShopActivity;

class ShopTabDialogListener implements DialogInterface.OnClickListener
{
			private final FragmentShelfSupport.BookShelfDetailFragment fragment;

			ShopTabDialogListener(FragmentShelfSupport.BookShelfDetailFragment fragment) {
				this.fragment = fragment;
			}

			private StoreDetailShopListener outer;

			ShopTabDialogListener(StoreDetailShopListener o) {
				this.fragment = null;
				this.outer = o;
			}

			public void onClick(DialogInterface dialog, int which) {
				if (outer != null) { onClick(outer); return; }
			    // The cast requires the fragment to be attached to a ShopActivity.
			    ShopActivity ta = (ShopActivity) fragment.getActivity();
				ta.getMyTabHost().setCurrentTab(2);
			}
	
			private void onClick(StoreDetailShopListener outer) {
				ShopActivity ta = (ShopActivity) outer.fragment.getActivity();
				ta.getMyTabHost().setCurrentTab(2);
			}
	}
