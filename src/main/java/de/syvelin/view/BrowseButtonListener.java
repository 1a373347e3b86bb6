/*
 * Opens a browse fragment in the store's tab container when its view is clicked. It hides the soft
 * keyboard, then in one back-stack transaction detaches the fragment recorded in
 * application.lastActiveFrag and adds a new StoreBrowseFragment. The application-wide fields that
 * track the shown and previous fragments are updated to match, and searchstring is cleared so no
 * query is active.
 */
package de.syvelin.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import de.syvelin.inapppurchase.R;

class BrowseButtonListener implements View.OnClickListener {

    final FragmentStoreSupport.StoreViewFragment fragment;
    private final EditText etsearch;

    BrowseButtonListener(FragmentStoreSupport.StoreViewFragment fragment, EditText text) {
        this.fragment = fragment;
        etsearch = text;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard belongs to the search field's window, so its token is what must be passed
        // to close it before the new fragment appears.
        imm.hideSoftInputFromWindow(etsearch.getWindowToken(), 0);


        FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();


        // Detaching rather than removing keeps the outgoing fragment in the manager, so undoing
        // this transaction can reattach it; this path has no null check, so lastActiveFrag must
        // already be set.
        transaction.detach(fragment.application.lastActiveFrag);

        fragment.nextFragment = new FragmentStoreSupport.StoreBrowseFragment();

        transaction.add(R.id.realtabcontent, fragment.nextFragment, "browse");
        // Putting the transaction on the back stack lets the back key reverse it, which
        // re-attaches the detached fragment.
        transaction.addToBackStack(null);

        // Both saved slots must take the outgoing fragment before lastActiveFrag is overwritten on
        // the next line, or the previous value would be lost.
        fragment.application.savedActiveFrag = fragment.application.lastActiveFrag;
        fragment.application.savedsavedActiveFrag = fragment.application.lastActiveFrag;
        fragment.application.lastActiveFrag = fragment.nextFragment;

        fragment.application.searchstring = null;

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }
}
