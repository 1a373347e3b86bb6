/*
 * Starts reading a comic from the shelf detail view. It locates the comic among the application's
 * books, stores that index and the comic ID on the application, and launches
 * PageAnimationActivity.
 */
package de.syvelin.view;

import android.content.Intent;
import android.view.View;

import de.syvelin.inapppurchase.PageAnimationActivity;
import de.syvelin.shark.lib.Book;
import de.syvelin.shark.lib.ComicItem;

/**
 * Opens the reader at page 0 and panel 0.
 */
class StartReadClickListener implements View.OnClickListener {
	     
		private final FragmentShelfSupport.BookShelfDetailFragment fragment;
		private final ComicItem comicItem;

		StartReadClickListener (FragmentShelfSupport.BookShelfDetailFragment fragment, ComicItem comicItem) {
			this.fragment = fragment;
			this.comicItem = comicItem;
		}

	    public void onClick(View v) {
				// i is the first index whose bookId equals the comic ID, or the list size when
				// none does; with IDs [3, 9] and ID 9 it is 1.
				int i = 0;
				for (Book b : fragment.application.getBooks()) {
					if (b.bookId == comicItem.ID) break;
					i++;
				}
				fragment.application.setBook(i);
				fragment.application.setBookId(comicItem.ID);
				// Both page setters and both panel setters are reset, unlike the continue path,
				// which restores readingstates.
				fragment.application.setPage(0);
				fragment.application.setCpage(0);
				fragment.application.setPanel(0);
				fragment.application.setCpanel(0);

				Intent intent = new Intent(fragment.getActivity(), PageAnimationActivity.class);
				fragment.startActivity(intent);
				
			}
		}
