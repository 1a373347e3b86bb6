/*
 * Opens the page reader on a trial copy from the first page and panel, after setting the shelf
 * index and book ID in the application object.
 */
package de.syvelin.view;

import android.content.Intent;
import android.view.View;

import de.syvelin.inapppurchase.PageAnimationActivity;
import de.syvelin.shark.lib.Book;
import de.syvelin.shark.lib.ComicItem;

class OpenTrialReaderListener implements View.OnClickListener {
    		
		final FragmentShelfSupport.BookShelfDetailFragment fragment;
		private final ComicItem m_ci;
		
		OpenTrialReaderListener(FragmentShelfSupport.BookShelfDetailFragment fragment, ComicItem m_ci) {
			this.fragment = fragment;
			this.m_ci = m_ci;
		}
    	
        @Override
        public void onClick(View v) {
			// The shelf index is the position of the first book with this ID. For IDs [4, 11] and
			// comic 4 it is 0, and with no match it equals the list size.
			int pos = 0;
			for (Book book : fragment.application.getBooks()) {
				if (book.bookId == m_ci.ID) {break;}
				pos++;
			}
			fragment.application.setBook(pos);
			fragment.application.setBookId(m_ci.ID);
			// Trial reading ignores readingstates and starts at page 0, panel 0.
			fragment.application.setPage(0);
			fragment.application.setCpage(0);
			fragment.application.setPanel(0);
			fragment.application.setCpanel(0);
			Intent intent = new Intent(fragment.getActivity(), PageAnimationActivity.class);
			fragment.startActivity(intent);
    	}
    }
