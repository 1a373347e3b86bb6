/*
 * Dialog button handler for BuyClickListener's missing-credentials alert: it switches the hosting
 * ShopActivity's tab host to tab index 2.
 */
package de.syvelin.view;

import android.content.DialogInterface;

import de.syvelin.inapppurchase.ShopActivity;

class GoToAccountListener implements DialogInterface.OnClickListener{
    GoToAccountListener(BuyClickListener o)
    {
        outer = o;
    }

    final BuyClickListener outer;
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        ShopActivity ta = ((ShopActivity)(outer.fragment.getActivity()));
        ta.getMyTabHost().setCurrentTab(2);
    }
}
