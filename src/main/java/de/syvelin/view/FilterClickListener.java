/*
 * Toggles the shelf list between a series-sorted list and an unsorted list when the free filter
 * button is pressed, and recolours all four filter buttons to match. It reads and writes the
 * filter flags, the list data and the list view of the shared BookShelfFragment. After any click
 * the three other flags are false. The list adapter lives in a static field of BookShelfFragment
 * and is replaced on every click, not updated.
 */
package de.syvelin.view;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.ComicArrayAdapter;
import de.syvelin.shark.lib.ComicFinder;

//Callback when user clicks on the free filter button above the book shelf list
class FilterClickListener implements View.OnClickListener {
	
	final FragmentShelfSupport.BookShelfFragment fragment;
	
	private final Button tbnew;
	private final Button tbtop;
	private final Button tbinter;
	private final Button tbfree;
	
	FilterClickListener(FragmentShelfSupport.BookShelfFragment fragment,
			Button tbnew, Button tbtop, Button tbinter, Button tbfree) {
		this.fragment = fragment;
		this.tbnew = tbnew;
		this.tbtop = tbtop;
		this.tbinter = tbinter;
		this.tbfree = tbfree;
	}
	
	public void onClick(View v) {
		
		
        //Reset the list data if one of the other filters was active
		if(fragment.filterTop || fragment.filterNew || fragment.filterInter) {
			fragment.resetListData(fragment.getActivity());
		}
		
		fragment.filterNew = false;
		fragment.filterTop = false;
		fragment.filterInter = false;
		
		tbnew.setTextColor(Color.WHITE);
		tbtop.setTextColor(Color.WHITE);
		tbinter.setTextColor(Color.WHITE);
		
		// Only builds whose market suffix resource matches this value swap button backgrounds; the
		// others mark the active filter by text colour alone.
		if(fragment.getString(R.string.MarketIDSuffix).equals("de.splitter")) {
			tbnew.setBackgroundResource(R.drawable.filterbutton1);
			tbtop.setBackgroundResource(R.drawable.filterbutton1);
			tbinter.setBackgroundResource(R.drawable.filterbutton1);
		}
		
		// filterFree holds the state from before this click, and each branch flips it as its last
		// step.
		if(!fragment.filterFree) {
			fragment.listItem = ComicFinder.getBooks(fragment.getActivity(), ComicFinder.sortBy.SERIES);
			FragmentShelfSupport.BookShelfFragment.adapter = new ComicArrayAdapter(fragment.getActivity(), R.layout.comic_shelfitem,fragment.listItem );
			fragment.lv.setAdapter(FragmentShelfSupport.BookShelfFragment.adapter);
			tbfree.setTextColor(fragment.getResources().getColor(R.color.himbeere));
			if(fragment.getString(R.string.MarketIDSuffix).equals("de.splitter")) {
				tbfree.setBackgroundResource(R.drawable.filterbutton2);
			}
			
			fragment.filterFree = true;
		}
		else {
			fragment.listItem = ComicFinder.getBooks(fragment.getActivity(), ComicFinder.sortBy.UNSORTED);
			FragmentShelfSupport.BookShelfFragment.adapter = new ComicArrayAdapter(fragment.getActivity(), R.layout.comic_shelfitem,fragment.listItem );
			fragment.lv.setAdapter(FragmentShelfSupport.BookShelfFragment.adapter);
			tbfree.setTextColor(Color.WHITE);
			if(fragment.getString(R.string.MarketIDSuffix).equals("de.splitter")) {
				tbfree.setBackgroundResource(R.drawable.filterbutton1);
			}
			fragment.filterFree = false;
		}
	   }
}
