/*
 * Opens the page reader at the beginning of a comic. It sets the book ID and zeroes setPage,
 * setCpage, setPanel and setCpanel in the shared application object before it starts
 * PageAnimationActivity.
 */
package de.syvelin.view;

import android.content.Intent;
import android.view.View;

import de.syvelin.inapppurchase.PageAnimationActivity;
import de.syvelin.shark.lib.ComicItem;

class OpenReaderFromStartListener implements View.OnClickListener {
		
		final FragmentShelfSupport.BookShelfDetailFragment fragment;
		private final ComicItem m_ci;
		
		OpenReaderFromStartListener(FragmentShelfSupport.BookShelfDetailFragment fragment, ComicItem m_ci) {
			this.fragment = fragment;
			this.m_ci = m_ci;
		}
    	
        @Override
        public void onClick(View view) {
			// Unlike the other reader listeners, this one does not call setBook, so the shelf
			// index keeps its previous value.
			fragment.application.setBookId(m_ci.ID);
			fragment.application.setPage(0);
			fragment.application.setCpage(0);
			fragment.application.setPanel(0);
			fragment.application.setCpanel(0);
			Intent intent = new Intent(fragment.getActivity(), PageAnimationActivity.class);
			fragment.startActivity(intent);
    	}

    }
