/*
 * Dialog button handler that switches the shop's tab host to the tab at index 2. It reaches the
 * activity through the buy listener that created it, and the cast means the fragment must be
 * attached to a ShopActivity.
 */
package de.syvelin.view;

import android.content.DialogInterface;

import de.syvelin.inapppurchase.ShopActivity;

class ToAccountClickListener implements DialogInterface.OnClickListener {
    final private BuyMarketClickListener outer;

    ToAccountClickListener(BuyMarketClickListener o) {
        this.outer = o;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ShopActivity ta = (ShopActivity) outer.fragment.getActivity();

            ta.getMyTabHost().setCurrentTab(2);
    }

}
