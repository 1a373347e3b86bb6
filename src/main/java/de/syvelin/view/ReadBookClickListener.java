/*
 * Opens the comic in the reader activity where reading stopped. It selects the comic's position in
 * the application's book list, sets the book ID, copies the saved page and panel into both the
 * plain and the c-prefixed setters, and then starts the activity.
 */
package de.syvelin.view;

import android.content.Intent;
import android.view.View;

import de.syvelin.inapppurchase.PageAnimationActivity;
import de.syvelin.shark.lib.Book;
import de.syvelin.shark.lib.ComicItem;

import java.util.List;

class ReadBookClickListener implements View.OnClickListener {
    final FragmentStoreSupport.StoreDetailFragment fragment;
    private final ComicItem comic;
    private final View view;

    ReadBookClickListener(FragmentStoreSupport.StoreDetailFragment fragment, ComicItem ci, View v) {
    	this.fragment = fragment;
    	comic = ci;
    	view = v;
    }

		@Override
		public void onClick(View v) {
				// find right Book using the ID
				List<Book> lb = fragment.application.getBooks();
				// pos ends at the index of the first book whose bookId equals the comic ID.
				int pos = 0;
				for (Book bk : lb) {
						if (bk.bookId == comic.ID) {
								break;
						} else {
								pos++;
						}
				}
				fragment.application.setBook(pos);

				fragment.application.setBookId(comic.ID);

				// readingstates holds the page at index 0 and the panel at index 1.
				fragment.application.setPage(fragment.readingstates.get(0));
				fragment.application.setCpage(fragment.readingstates.get(0));
				fragment.application.setPanel(fragment.readingstates.get(1));
				fragment.application.setCpanel(fragment.readingstates.get(1));

				// Launch next Activity
				Intent intent = new Intent(view.getContext(), PageAnimationActivity.class);
				fragment.startActivity(intent);
		}

}
