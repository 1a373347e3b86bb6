package de.syvelin.view;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.ComicItem;

class FragmentStoreSupport$StoreDetailFragment$40 implements View.OnClickListener {

	/*
	onClickListener for the colouring member of the comicItem
	onClick it launches a search with StoreBrowseFragment and searches for the ComicItems with the same colouring member
	Here you can see how a filter is applied by altering the searchstring in the SessionSingleton
	and launching a regular StoreBrowseFragment...
	 */

	FragmentStoreSupport$StoreDetailFragment$40(FragmentStoreSupport.StoreDetailFragment storeDetailFragment,ComicItem comicItem) {
		this.fragment = storeDetailFragment;
		this.comic = comicItem;
	}
	private final FragmentStoreSupport.StoreDetailFragment fragment;
	private final ComicItem comic;

	public void onClick(View v) {
		// An empty Coloring value shows a toast and leaves the navigation untouched.
		if(comic.Coloring.toString().length() != 0){
			android.support.v4.app.FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
	        // The top back-stack entry is popped synchronously before the new transaction, so the
	        // browse fragment takes its place instead of stacking above it.
	        fm.popBackStackImmediate();

			android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();

			ft.detach(fragment.application.lastActiveFrag);

			fragment.nextFragment = new FragmentStoreSupport.StoreBrowseFragment();
	        ft.add(R.id.realtabcontent, fragment.nextFragment, "browse");
	        ft.addToBackStack(null); 
	        // savedActiveFrag keeps the fragment being detached; lastActiveFrag then points to the
	        // new browse fragment, which the next such click detaches.
	        fragment.application.savedActiveFrag = fragment.application.lastActiveFrag;
	        fragment.application.lastActiveFrag = fragment.nextFragment;
			// The filter is carried only by this lowercased session field.
			fragment.application.searchstring = comic.Coloring.toLowerCase();
			fragment.application.fromDetail = false;
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.commit();
		}
		else
			Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.nosearchtxt),Toast.LENGTH_SHORT).show();
	}
}
