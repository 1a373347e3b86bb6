/*
 * Opens the page reader for a shelf comic at its saved reading position. It first points the
 * application object at the book's shelf index and ID.
 */
package de.syvelin.view;

import android.content.Intent;
import android.view.View;

import de.syvelin.inapppurchase.PageAnimationActivity;
import de.syvelin.shark.lib.Book;
import de.syvelin.shark.lib.ComicItem;

import java.util.List;

class OpenReaderListener implements View.OnClickListener {
    		
		final FragmentShelfSupport.BookShelfDetailFragment fragment;
		private final ComicItem m_ci;
		
		OpenReaderListener(FragmentShelfSupport.BookShelfDetailFragment fragment, ComicItem m_ci) {
			this.fragment = fragment;
			this.m_ci = m_ci;
		}
    	
        @Override
        public void onClick(View view) {
			// pos is the index of the first book with a matching bookId. For IDs [5, 8, 13] and
			// comic 13 it is 2, and with no match it equals the list size.
			int pos = 0;
			List<Book> books = fragment.application.getBooks();
			for(Book book : books){
				if (book.bookId == m_ci.ID) {break;}
				pos++;
			}
			fragment.application.setBook(pos);
			fragment.application.setBookId(m_ci.ID);
			// readingstates gives the page at index 0 and the panel at index 1. The page goes to
			// both setPage and setCpage, and the panel to setPanel and setCpanel.
			fragment.application.setPage(fragment.readingstates.get(0));
			fragment.application.setCpage(fragment.readingstates.get(0));
			fragment.application.setPanel(fragment.readingstates.get(1));
			fragment.application.setCpanel(fragment.readingstates.get(1));
			Intent intent = new Intent(fragment.getView().getContext(), PageAnimationActivity.class);
			fragment.startActivity(intent);
    	}
    }
