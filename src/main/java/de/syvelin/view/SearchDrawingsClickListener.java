/*
 * Runs a search by the comic's drawings credit. An empty value only shows a short toast. Otherwise
 * one back-stack entry is popped, a new browse fragment is added in place of the last active
 * fragment, and the lowercased drawings text is stored as the application's search string.
 */
package de.syvelin.view;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.ComicItem;

class SearchDrawingsClickListener implements View.OnClickListener {
    final FragmentStoreSupport.StoreDetailFragment fragment;
    private final ComicItem comic;
    SearchDrawingsClickListener(FragmentStoreSupport.StoreDetailFragment fragment, ComicItem ci) {
    	this.fragment = fragment;
    	comic = ci;
    }

		@Override
		public void onClick(View v) {
			if (comic.Drawings.toString().length() == 0) {
					Toast toast = Toast.makeText(
							fragment.getActivity(),
							fragment.getResources().getString(R.string.nosearchtxt),
							Toast.LENGTH_SHORT
					);
					toast.show();
			} else {
					FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
					fm.popBackStackImmediate();
					FragmentTransaction ft = fm.beginTransaction();
					// The fragment detached is the one recorded in the application as last active,
					// not necessarily this detail fragment.
					ft.detach(fragment.application.lastActiveFrag);
					fragment.nextFragment = new FragmentStoreSupport.StoreBrowseFragment();
					ft.add(R.id.realtabcontent, fragment.nextFragment, "browse");
					ft.addToBackStack(null);
					fragment.application.savedActiveFrag = fragment.application.lastActiveFrag;
					fragment.application.lastActiveFrag = fragment.nextFragment;
					// The value is lowercased, so for example "ABC" is stored as "abc".
					fragment.application.searchstring = comic.Drawings.toLowerCase();
					fragment.application.fromDetail = false;
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					ft.commit();
			}
		}

}
