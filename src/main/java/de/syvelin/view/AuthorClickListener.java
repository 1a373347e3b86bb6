/*
 * Opens the store browse view searched by a comic's author when the author is tapped on the detail
 * screen. The listener works on the detail fragment's shared application state. It pops the top
 * back-stack entry, detaches the last active fragment and adds a new browse fragment. It then
 * stores the lowercased author in application.searchstring. An empty author only shows a short
 * toast and changes nothing.
 */
package de.syvelin.view;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.ComicItem;

class AuthorClickListener implements View.OnClickListener {
    final private FragmentStoreSupport.StoreDetailFragment fragment;
    private final ComicItem   comic;

    AuthorClickListener(FragmentStoreSupport.StoreDetailFragment fragment, ComicItem item) {
        this.fragment = fragment;
        this.comic = item;
    }

    @Override
    public void onClick(View v) {
        // The author is tested through toString().length(), so an empty author takes the toast
        // branch and no fragment change happens.
        if (comic.Author.toString().length() == 0) {
            Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.nosearchtxt), Toast.LENGTH_SHORT).show();
        } else {
            FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
            // Pops the top back-stack entry synchronously, so that pop is already applied before
            // the new transaction is built.
            fm.popBackStackImmediate();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.detach(fragment.application.lastActiveFrag);
            fragment.nextFragment = new FragmentStoreSupport.StoreBrowseFragment();
            transaction.add(R.id.realtabcontent, fragment.nextFragment, "browse");
            transaction.addToBackStack(null);
            // The old lastActiveFrag must be copied into savedActiveFrag before the next line
            // replaces it with the browse fragment; swapped, both fields would hold the browse
            // fragment.
            fragment.application.savedActiveFrag = fragment.application.lastActiveFrag;
            fragment.application.lastActiveFrag = fragment.nextFragment;
            fragment.application.searchstring = comic.Author.toLowerCase();
            fragment.application.fromDetail = false;
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        }
    }
}
