/*
 * Makes a genre name in the detail text clickable and, on click, opens the store browse view
 * searched by that genre. It uses the same back-stack pop, detach of the last active fragment and
 * add of a new browse fragment as the author tap. It leaves the lowercased genre in
 * application.searchstring, with fromDetail set to false.
 */
package de.syvelin.view;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import de.syvelin.inapppurchase.R;

class GenreClickableSpan extends ClickableSpan {
    final private FragmentStoreSupport.StoreDetailFragment fragment;
    private final String genreName;

    GenreClickableSpan(FragmentStoreSupport.StoreDetailFragment fragment, String s) {
        this.fragment = fragment;
        this.genreName = s;
    }

    @Override
    public void onClick(View v) {
        // An empty genre name only shows the nosearchtxt toast, and no navigation happens.
        if (genreName.length() == 0) {
            Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.nosearchtxt), Toast.LENGTH_SHORT).show();
        } else {

            FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
            fm.popBackStackImmediate();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.detach(fragment.application.lastActiveFrag);
            fragment.nextFragment = new FragmentStoreSupport.StoreBrowseFragment();
            transaction.add(R.id.realtabcontent, fragment.nextFragment, "browse");
            transaction.addToBackStack(null);
            // savedActiveFrag must take the old lastActiveFrag before the next line replaces it;
            // reversing the two lines would save the browse fragment itself.
            fragment.application.savedActiveFrag = fragment.application.lastActiveFrag;
            fragment.application.lastActiveFrag = fragment.nextFragment;
            fragment.application.searchstring = genreName.toLowerCase();
            fragment.application.fromDetail = false;

            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        }
    }
}
