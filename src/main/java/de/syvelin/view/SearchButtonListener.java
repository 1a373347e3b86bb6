/*
 * Starts a search when its button is clicked. It hides the keyboard, rejects empty input with a
 * toast, and otherwise opens a StoreBrowseFragment in one back-stack transaction. The typed text
 * is stored in application.searchstring, and the shared fragment-tracking fields are updated the
 * same way as for the other browse navigations.
 */
package de.syvelin.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import de.syvelin.inapppurchase.R;

class SearchButtonListener implements View.OnClickListener {

    final FragmentStoreSupport.StoreViewFragment fragment;
    private final EditText etsearch;

    SearchButtonListener(FragmentStoreSupport.StoreViewFragment fragment, EditText text) {
        this.fragment = fragment;
        etsearch = text;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before validation, so it closes even when the input is rejected.
        imm.hideSoftInputFromWindow(etsearch.getWindowToken(), 0);

        String txt = etsearch.getText().toString();
        // Only zero-length text is rejected; text made only of spaces passes and becomes the
        // query.
        if (txt.length() == 0) {
            Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.nosearchtxt), Toast.LENGTH_SHORT).show();
        } else {
            FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();


            // lastActiveFrag must be set here, because the detach has no null check.
            transaction.detach(fragment.application.lastActiveFrag);

            fragment.nextFragment = new FragmentStoreSupport.StoreBrowseFragment();
            transaction.add(R.id.realtabcontent, fragment.nextFragment, "browse");
            transaction.addToBackStack(null);

            // Both saved slots take the outgoing fragment before lastActiveFrag moves to the new
            // browse fragment.
            fragment.application.savedActiveFrag = fragment.application.lastActiveFrag;
            fragment.application.savedsavedActiveFrag = fragment.application.lastActiveFrag;
            fragment.application.lastActiveFrag = fragment.nextFragment;

            // The query is stored on the shared application object, not passed to the new fragment
            // as an argument.
            fragment.application.searchstring = txt;

            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        }
    }
}
