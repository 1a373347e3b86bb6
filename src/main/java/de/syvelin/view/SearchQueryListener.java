/*
 * Starts a search when a query is submitted from a support SearchView. An empty query shows a
 * Crouton message. Otherwise the tracked fragment is detached and a StoreBrowseFragment is added
 * in one back-stack transaction, the shared fragment-tracking fields move to the new fragment, and
 * the query text is stored in application.searchstring. Text changes are not acted on.
 */
package de.syvelin.view;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import de.syvelin.inapppurchase.R;

class SearchQueryListener implements SearchView.OnQueryTextListener {

    final FragmentStoreSupport.StoreViewFragment fragment;
    private final SearchView searchView;

    SearchQueryListener(FragmentStoreSupport.StoreViewFragment fragment, SearchView searchView) {
        this.fragment = fragment;
        this.searchView = searchView;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        CharSequence stext;

        // The text is read from the SearchView itself; the query argument is not used.
        stext = searchView.getQuery();

        if (stext.length() == 0) {
            Crouton.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.nosearchtxt), Style.INFO).show();
        } else {
            FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();


            // lastActiveFrag must be set here, because the detach has no null check.
            transaction.detach(fragment.application.lastActiveFrag);

            fragment.nextFragment = new FragmentStoreSupport.StoreBrowseFragment();
            transaction.add(R.id.realtabcontent, fragment.nextFragment, "browse");
            transaction.addToBackStack(null);

            // Both saved slots take the outgoing fragment before lastActiveFrag is reassigned.
            fragment.application.savedActiveFrag = fragment.application.lastActiveFrag;
            fragment.application.savedsavedActiveFrag = fragment.application.lastActiveFrag;
            fragment.application.lastActiveFrag = fragment.nextFragment;

            // toString keeps a String copy of the query at submit time, so later edits in the
            // SearchView do not change the stored search.
            fragment.application.searchstring = stext.toString();

            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        }
        // Returning false lets the SearchView also perform its default submit action.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing triggers no live filtering; returning false leaves the change to the SearchView's
        // default handling.
        return false;
    }
}
