/*
 * Opens the comic in the reader activity from its start by setting the book ID, putting page,
 * cpage, panel and cpanel to 0, and starting the activity.
 */
package de.syvelin.view;

import android.content.Intent;
import android.view.View;

import de.syvelin.inapppurchase.PageAnimationActivity;
import de.syvelin.shark.lib.ComicItem;

class ReadFirstPageClickListener implements View.OnClickListener {
    final FragmentStoreSupport.StoreDetailFragment fragment;
    private final ComicItem comic;
    ReadFirstPageClickListener(FragmentStoreSupport.StoreDetailFragment fragment, ComicItem ci) {
    	this.fragment = fragment;
    	comic = ci;
    }

		// ActionButtons
		@Override
		public void onClick(View view) {

				// set book parameter
				fragment.application.setBookId(comic.ID);

				// show first page of the new book
				fragment.application.setPage(0);
				// Unlike ReadBookClickListener, no book-list position is set here, and no saved
				// reading state is used.
				fragment.application.setCpage(0);
				fragment.application.setPanel(0);
				fragment.application.setCpanel(0);

				// Launch next Activity
				Intent intent = new Intent(fragment.getActivity(), PageAnimationActivity.class);
				fragment.startActivity(intent);
		}


}
