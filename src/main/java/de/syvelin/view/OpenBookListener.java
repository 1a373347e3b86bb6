/*
 * Opens an owned comic in PageAnimationActivity at its saved position. It finds the book's index
 * in the application's books list, stores that index and the comic ID, and copies the fragment's
 * readingstates into the application's page and panel fields.
 */
package de.syvelin.view;

import android.content.Intent;
import android.view.View;

import de.syvelin.inapppurchase.PageAnimationActivity;
import de.syvelin.shark.lib.Book;
import de.syvelin.shark.lib.ComicItem;

import java.util.List;

class OpenBookListener implements View.OnClickListener {

	final FragmentStoreSupport.StoreDetailFragment fragment;

	private final ComicItem comic;

	OpenBookListener(FragmentStoreSupport.StoreDetailFragment fragment, ComicItem comic) {

		this.fragment = fragment;
		this.comic = comic;
	}

	public void onClick(View view) {
		// opens the book at its last reading state
		
		List<Book> lb = this.fragment.application.getBooks();
		
		int pos = 0;
		
		// pos counts the entries before the first one whose bookId matches. With no match it ends
		// equal to the list size.
		for (Book book : lb){
			if (book.bookId == comic.ID){
				break;
			}
			pos++;
		}

		this.fragment.application.setBook(pos);
		this.fragment.application.setBookId(comic.ID);
		
		// restore last reading state
		this.fragment.application.setPage(this.fragment.readingstates.get(0));
		// Index 0 of readingstates feeds both page setters and index 1 both panel setters, so the
		// list must hold at least two entries.
		this.fragment.application.setCpage(this.fragment.readingstates.get(0));
		this.fragment.application.setPanel(this.fragment.readingstates.get(1));
		this.fragment.application.setCpanel(this.fragment.readingstates.get(1));

		Intent intent = new Intent(this.fragment.getView().getContext(),
				PageAnimationActivity.class);

		this.fragment.startActivity(intent);

	}
	
}
