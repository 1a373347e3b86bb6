/*
 * Handles the button of the empty-search dialog. It reaches the ShopActivity through the
 * runnable's search thread and fragment, then switches its TabHost to tab 0 and back to tab 1. The
 * cast fails unless the fragment's activity is a ShopActivity.
 */
package de.syvelin.view;

import android.content.DialogInterface;
import android.widget.TabHost;

import de.syvelin.inapppurchase.ShopActivity;

class TabResetClickListener implements DialogInterface.OnClickListener {

    TabResetClickListener(UpdateListRunnable runnable) {
        this.runnable = runnable;
    }

    final UpdateListRunnable runnable;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ShopActivity ta = (ShopActivity) runnable.thread.fragment.getActivity();
        TabHost th = ta.getMyTabHost();
        // switch away and back to reload the second tab
        th.setCurrentTab(0);
        th.setCurrentTab(1);
    }
}
