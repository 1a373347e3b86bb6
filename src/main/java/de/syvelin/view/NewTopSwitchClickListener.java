/*
 * Toggles the store list between the new and the top twenty list. Each click resets the grid
 * scroll position to the top, swaps the button colours and flips topTwentyisSelected. It then
 * reloads the list data for whichever list was not showing before.
 */
package de.syvelin.view;

import android.graphics.Color;
import android.view.View;

import de.syvelin.inapppurchase.R;

class NewTopSwitchClickListener implements View.OnClickListener {
	NewTopSwitchClickListener(FragmentStoreSupport.StoreViewFragment storeViewFragment) {
		this.fragment = storeViewFragment;
	}
	private final FragmentStoreSupport.StoreViewFragment fragment;

	/*
	this is the onClickListener which switches between the new and the top twenty list
	*/
	public void onClick(View v) {

		//here we reset the scrolling position
		fragment.gv_curpos = 0;
		// The button for the list being loaded turns white and the other one takes the himbeere
		// colour; the flag and the load request always change together.
		if(fragment.topTwentyisSelected){
			fragment.btnnew.setTextColor(Color.WHITE);
			fragment.btntop.setTextColor(fragment.getResources().getColor(R.color.himbeere));
			fragment.topTwentyisSelected = false;
			fragment.loadListData(FragmentStoreSupport.loadbooks.NEW, fragment.getActivity());
		}
		else{
			fragment.btntop.setTextColor(Color.WHITE);
			fragment.btnnew.setTextColor(fragment.getResources().getColor(R.color.himbeere));
			fragment.topTwentyisSelected = true;
			fragment.loadListData(FragmentStoreSupport.loadbooks.TOP, fragment.getActivity());
		}
	}
}
