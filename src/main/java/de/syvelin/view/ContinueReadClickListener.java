/*
 * Resumes reading a shelf comic. On a click it finds the comic's position in the application's
 * book list, stores that position and the comic ID on the application, restores the saved page and
 * panel from the fragment's readingstates, and then starts PageAnimationActivity.
 */
package de.syvelin.view;

import android.content.Intent;
import android.view.View;

import de.syvelin.inapppurchase.PageAnimationActivity;
import de.syvelin.shark.lib.Book;
import de.syvelin.shark.lib.ComicItem;

class ContinueReadClickListener implements View.OnClickListener {

	     private final FragmentShelfSupport.BookShelfDetailFragment fragment;
	     private final ComicItem comicItem;

	     ContinueReadClickListener (FragmentShelfSupport.BookShelfDetailFragment fragment, ComicItem comicItem) {
	      this.fragment = fragment;
	      this.comicItem = comicItem;
	   }

	    public void onClick(View v) {
			// i ends as the index of the first Book whose bookId equals the comic ID, or as the
			// list size when none matches; for books with IDs [7, 12, 30] and ID 12 it ends at 1.
			int i = 0;
	
			for (Book b : fragment.application.getBooks()) {
				 	if (b.bookId == comicItem.ID) {
							break;
			 		}
					i++;
	 		}
			
			fragment.application.setBook(i);
			fragment.application.setBookId(comicItem.ID);
		
			// readingstates holds the page at index 0 and the panel at index 1, and each value
			// goes to both setPage and setCpage (and to setPanel and setCpanel). A
			// NullPointerException, such as from a null readingstates, falls back to page 0 and
			// panel 0.
			try {
				fragment.application.setPage((Integer) fragment.readingstates.get(0));
				fragment.application.setCpage((Integer) fragment.readingstates.get(0));
				fragment.application.setPanel((Integer) fragment.readingstates.get(1));
				fragment.application.setCpanel((Integer) fragment.readingstates.get(1));
			} catch (NullPointerException e) {
				fragment.application.setPage(0);
				fragment.application.setCpage(0);
				fragment.application.setPanel(0);
				fragment.application.setCpanel(0);
			}
		
			Intent intent = new Intent(fragment.getView().getContext(), PageAnimationActivity.class);
			fragment.startActivity(intent);
		}
	}
