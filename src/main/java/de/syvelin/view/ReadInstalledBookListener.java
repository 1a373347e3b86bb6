package de.syvelin.view;

import android.content.Intent;
import android.view.View;

import de.syvelin.inapppurchase.PageAnimationActivity;
import de.syvelin.shark.lib.Book;

import java.util.List;

class ReadInstalledBookListener implements View.OnClickListener {

	/*
	opens the freshly installed book of the displayed ComicItem in the reader
	 */
	ReadInstalledBookListener(DetailProgressHandler handler) {
		this.handler = handler;
	}
	private final DetailProgressHandler handler;

	public void onClick(View v) {

		// pos ends at the index of the first book whose bookId matches; with no match it ends at
		// books.size(), and with an empty list at 0.
		List<Book> books = handler.fragment.application.getBooks();
		int pos = 0;
		// we cycle through all installed books
		for(Book book: books){
			// if this is the one with the Id we are currently looking for (the one belonging to the right ComicItem)
			// we pass this information to the application singleton to read the respective book
			if(book.bookId==FragmentStoreSupport.comicItem.ID){
				break;
			}
			pos++;
		}
		handler.fragment.application.setBook(pos);
		handler.fragment.application.setBookId(FragmentStoreSupport.comicItem.ID);
		// Page and panel positions are reset to zero, so the book always opens from its start
		// here.
		handler.fragment.application.setPage(0);
		handler.fragment.application.setCpage(0);
		handler.fragment.application.setPanel(0);
		handler.fragment.application.setCpanel(0);
		Intent i = new Intent(handler.fragment.getActivity(), PageAnimationActivity.class);
		handler.fragment.startActivity(i);
	}
}
