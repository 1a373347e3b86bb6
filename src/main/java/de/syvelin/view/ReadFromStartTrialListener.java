package de.syvelin.view;

import android.content.Intent;
import android.view.View;

import de.syvelin.inapppurchase.PageAnimationActivity;
import de.syvelin.shark.lib.ComicItem;

/**
 * Opens the trial of a comic at page 0 and panel 0, ignoring any saved reading state.
 */
class ReadFromStartTrialListener implements View.OnClickListener {

	final FragmentStoreSupport.StoreDetailFragment fragment;

	private final ComicItem comic;

	ReadFromStartTrialListener(FragmentStoreSupport.StoreDetailFragment fragment, ComicItem comic) {

		this.fragment = fragment;
		this.comic = comic;
	}

	public void onClick(View v) {

		// pass vars to application object
		// bookId of book object to read from books list
		// set initial to 0 -> swiping will change
		this.fragment.application.setBookId(this.comic.ID);
		this.fragment.application.setPage(0);
		this.fragment.application.setCpage(0);
		this.fragment.application.setPanel(0);
		this.fragment.application.setCpanel(0);
		
		// The intent takes its context from the hosting activity but is started through the
		// fragment.
		Intent intent = new Intent(this.fragment.getActivity(),
				PageAnimationActivity.class);

		// start page flick activity
		this.fragment.startActivity(intent);

	}
	
}
