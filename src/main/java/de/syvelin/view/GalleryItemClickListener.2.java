/*
 * Opens a StoreDetailFragment for a tapped gallery item. It hides the keyboard, records the tapped
 * position for LoadBooksThread to restore later, detaches the tracked fragment if there is one,
 * and adds the detail fragment with the chosen ComicItem as its "comicitem" argument. The whole
 * change is one back-stack transaction, and the application's fragment-tracking fields are updated
 * to match.
 */
package de.syvelin.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import de.syvelin.inapppurchase.R;

class GalleryItemClickListener implements AdapterView.OnItemClickListener {

    final FragmentStoreSupport.StoreViewFragment fragment;
    private final EditText etsearch;

    GalleryItemClickListener(FragmentStoreSupport.StoreViewFragment fragment, EditText text) {

        this.fragment = fragment;
        etsearch = text;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

        InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etsearch.getWindowToken(), 0);

        // LoadBooksThread passes gv_curpos to setSelection, so returning to the gallery scrolls
        // back to this item.
        fragment.gv_curpos = pos;

        FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // No fragment may be tracked yet, for example on the first navigation, so the detach is
        // skipped when lastActiveFrag is null.
        if (fragment.application.lastActiveFrag != null) {
            transaction.detach(fragment.application.lastActiveFrag);
        }

        fragment.nextFragment = new FragmentStoreSupport.StoreDetailFragment();
        Bundle b = new Bundle();
        // The item is looked up by id rather than pos, so this relies on the adapter's item id
        // equalling the index in listItem.
        b.putSerializable("comicitem", fragment.listItem.get((int) id));
        fragment.nextFragment.setArguments(b);

        transaction.add(R.id.realtabcontent, fragment.nextFragment, "detail");
        transaction.addToBackStack(null);

        // Only savedActiveFrag is updated here; savedsavedActiveFrag keeps its earlier value.
        fragment.application.savedActiveFrag = fragment.application.lastActiveFrag;
        fragment.application.lastActiveFrag = fragment.nextFragment;

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }
}
