/*
 * Reopens the current comic in the reader at its saved reading position. It finds the comic in the
 * application's book list and passes that index to setBook. It then sets page and panel from the
 * detail fragment's readingstates and starts the reader activity.
 */
package de.syvelin.view;

import android.content.Intent;
import android.view.View;

import de.syvelin.inapppurchase.PageAnimationActivity;
import de.syvelin.shark.lib.Book;

import java.util.List;

class ResumeBookClickListener implements View.OnClickListener {

    final private ReadButtonsListener outer;

    ResumeBookClickListener(ReadButtonsListener o) {
        this.outer = o;
    }

    @Override
    public void onClick(View view) {

            List<Book> books = outer.fragment.application.getBooks();
            // pos is the index of the first book with the comic's ID, e.g. books with IDs [4, 8,
            // 2] and ID 2 give pos 2.
            int pos = 0;
            for (Book book : books) {
                if (book.bookId == FragmentStoreSupport.comicItem.ID) {
                    break;
                }
                pos++;
            }
            outer.fragment.application.setBook(pos);
            outer.fragment.application.setBookId(FragmentStoreSupport.comicItem.ID);
            // readingstates index 0 holds the page and index 1 the panel; each value is written
            // through both setPage/setCpage and setPanel/setCpanel.
            outer.fragment.application.setPage(outer.fragment.readingstates.get(0));
            outer.fragment.application.setCpage(outer.fragment.readingstates.get(0));
            outer.fragment.application.setPanel(outer.fragment.readingstates.get(1));
            outer.fragment.application.setCpanel(outer.fragment.readingstates.get(1));
            Intent intent = new Intent(outer.fragment.getActivity(), PageAnimationActivity.class);
            outer.fragment.startActivity(intent);

    }
}
