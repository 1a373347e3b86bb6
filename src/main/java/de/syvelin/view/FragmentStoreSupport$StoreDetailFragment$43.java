/*
 * Handles a click on the comic's Publisher field by replacing the current screen with a browse
 * fragment that searches for that publisher. A non-empty publisher triggers an immediate back
 * stack pop and a transaction that detaches the last active fragment and adds the browse fragment.
 * It also updates the application's active-fragment bookkeeping and search string; an empty
 * publisher gives a toast instead.
 */
package de.syvelin.view;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.ComicItem;

class FragmentStoreSupport$StoreDetailFragment$43 implements View.OnClickListener {


	FragmentStoreSupport$StoreDetailFragment$43(FragmentStoreSupport.StoreDetailFragment storeDetailFragment, ComicItem comicItem) {
		this.fragment = storeDetailFragment;
		this.comic = comicItem;
	}
	private final FragmentStoreSupport.StoreDetailFragment fragment;
	private final ComicItem comic;

	public void onClick(View v) {
		if(comic.Publisher.toString().length() != 0){
			android.support.v4.app.FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
	        fm.popBackStackImmediate();

			android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();

			ft.detach(fragment.application.lastActiveFrag);

			fragment.nextFragment = new FragmentStoreSupport.StoreBrowseFragment();
	        ft.add(R.id.realtabcontent, fragment.nextFragment, "browse");
	        // Adding to the back stack lets the back button undo this transaction, which removes
	        // the browse fragment and reattaches the detached one.
	        ft.addToBackStack(null); 
	        fragment.application.savedActiveFrag = fragment.application.lastActiveFrag;
	        fragment.application.lastActiveFrag = fragment.nextFragment;
			fragment.application.searchstring = comic.Publisher.toLowerCase();
			fragment.application.fromDetail = false;
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.commit();
		}
		else
			Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.nosearchtxt),Toast.LENGTH_SHORT).show();
	}
}
