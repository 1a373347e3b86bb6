/*
 * Starts a search when Enter is pressed in the search field. Empty text produces a toast.
 * Otherwise a StoreBrowseFragment replaces the tracked fragment in one back-stack transaction, the
 * shared fragment-tracking fields are updated, and the text becomes application.searchstring.
 * Unlike the button listener, this one does not hide the keyboard.
 */
package de.syvelin.view;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import de.syvelin.inapppurchase.R;

class SearchKeyListener implements View.OnKeyListener {

    final FragmentStoreSupport.StoreViewFragment fragment;
    private final EditText etsearch;

    SearchKeyListener(FragmentStoreSupport.StoreViewFragment fragment, EditText text) {
        this.fragment = fragment;
        etsearch = text;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // If the event is a key-down event on the "enter" button
        if ((keyCode == KeyEvent.KEYCODE_ENTER) & (event.getAction() == KeyEvent.ACTION_DOWN)) {
            String txt = etsearch.getText().toString();
            // Only zero-length text is rejected; whitespace passes as a query.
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

                // Both saved slots take the outgoing fragment before lastActiveFrag points at the
                // new browse fragment.
                fragment.application.savedActiveFrag = fragment.application.lastActiveFrag;
                fragment.application.savedsavedActiveFrag = fragment.application.lastActiveFrag;
                fragment.application.lastActiveFrag = fragment.nextFragment;

                fragment.application.searchstring = txt;

                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();
            }
        }
        // Returning false leaves every key event, Enter included, unconsumed, so the EditText
        // still applies its own handling.
        return false;
    }
}
