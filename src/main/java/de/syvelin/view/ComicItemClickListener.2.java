/*
 * Opens the detail view for a tapped list entry. It remembers the list's first visible position,
 * detaches the fragment the application holds as lastActiveFrag, and adds a new
 * StoreDetailFragment that carries the chosen ComicItem under the "comicitem" argument key. It
 * then records the swap in the application's fragment fields. The transaction goes on the back
 * stack, so popping it removes the detail and reattaches the detached fragment.
 */
package de.syvelin.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import de.syvelin.inapppurchase.R;

class ComicItemClickListener implements AdapterView.OnItemClickListener {

    ComicItemClickListener(FragmentStoreSupport.StoreBrowseFragment fragment) {
        this.fragment = fragment;
    }

    final FragmentStoreSupport.StoreBrowseFragment fragment;

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        fragment.lv_curpos = fragment.lv.getFirstVisiblePosition();

        FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Frag mit neuem Frag ersetzen
        transaction.detach(fragment.application.lastActiveFrag);

        fragment.detailFragment = new FragmentStoreSupport.StoreDetailFragment();
        Bundle args = new Bundle();
        // The row id is cast to int and used as the adapter index to fetch the ComicItem.
        args.putSerializable("comicitem", fragment.adapter.getItem((int) id));
        fragment.detailFragment.setArguments(args);
        transaction.add(R.id.realtabcontent, fragment.detailFragment, "detail");
        transaction.addToBackStack(null);

        // The old active fragment is saved before lastActiveFrag moves to the new detail fragment;
        // swapping these two lines would save the detail fragment twice.
        fragment.application.savedActiveFrag = fragment.application.lastActiveFrag;
        fragment.application.lastActiveFrag = fragment.detailFragment;

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }
}
