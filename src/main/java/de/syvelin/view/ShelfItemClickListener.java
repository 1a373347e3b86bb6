/*
 * Decides what a tap on a shelf row does, using the comic taken from the shared static adapter at
 * that position. An installed or trial-installed comic becomes the application's current book, and
 * its detail fragment replaces the last active fragment in one transaction that can be undone with
 * Back. A comic that is already installing gets an informational dialog. Any other comic gets a
 * prompt whose download button hands the row position to ShelfDownloadConfirmListener. The branch
 * depends on installedProducts, installedTrialProducts and the fragment's installingProducts,
 * checked in that order.
 */
package de.syvelin.view;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.Book;
import de.syvelin.shark.lib.ComicItem;

class ShelfItemClickListener implements AdapterView.OnItemClickListener {
    final FragmentShelfSupport.BookShelfFragment fragment;

    ShelfItemClickListener(FragmentShelfSupport.BookShelfFragment bookShelfFragment) {
        this.fragment = bookShelfFragment;
    }

    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        // The static adapter is the one the filter listeners last installed, so the item matches
        // the list currently on screen.
        ComicItem ci = FragmentShelfSupport.BookShelfFragment.adapter.getItem(position);
        if (this.fragment.application.installedProducts.contains(ci.ID) || this.fragment.application.installedTrialProducts.contains(ci.ID)) {
            this.fragment.application.setBookId(ci.ID);
            // position indexes the shown (possibly sorted) list; the reader reads getBooks() by index.
            int i = 0;
            // This is a linear search by bookId. If no book matches, i ends equal to the number of
            // books.
            for (Book b : this.fragment.application.getBooks()) {
                if (b.bookId == ci.ID) break;
                i++;
            }
            this.fragment.application.setBook(i);
            FragmentManager fm = this.fragment.getActivity().getSupportFragmentManager();
            FragmentTransaction tr = fm.beginTransaction();
            // The detached fragment is remembered in savedActiveFrag below, and lastActiveFrag is
            // then set to the new detail fragment.
            tr.detach(this.fragment.application.lastActiveFrag);
            this.fragment.detailFragment = new FragmentShelfSupport.BookShelfDetailFragment();
            Bundle fragmentBundle = new Bundle();
            // The detail fragment receives the whole ComicItem as a serializable argument under
            // the key "comicitem".
            fragmentBundle.putSerializable("comicitem", ci);
            this.fragment.detailFragment.setArguments(fragmentBundle);
            tr.add(R.id.realtabcontent, this.fragment.detailFragment, "detail");
            // Because the transaction is on the back stack, pressing Back reverses both the add
            // and the detach together.
            tr.addToBackStack(null);
            this.fragment.application.savedActiveFrag = this.fragment.application.lastActiveFrag;
            this.fragment.application.lastActiveFrag = this.fragment.detailFragment;
            tr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            tr.commit();
        } else if (this.fragment.installingProducts.contains(ci.ID)) {
            this.fragment.alertDialog = new AlertDialog.Builder(this.fragment.getActivity());
            this.fragment.alertDialog.setTitle(this.fragment.getString(R.string.hint));
            this.fragment.alertDialog.setMessage(String.valueOf(ci.Title) + " " + this.fragment.getString(R.string.installing));
            this.fragment.alertDialog.setNegativeButton(R.string.close, null);
            this.fragment.alertDialog.show();
        } else {
            this.fragment.alertDialog = new AlertDialog.Builder(this.fragment.getActivity());
            this.fragment.alertDialog.setTitle(this.fragment.getString(R.string.hint));
            this.fragment.alertDialog.setMessage(this.fragment.getString(R.string.askdownload));
            // The position refers to a row in the current adapter, and the confirm listener passes
            // it straight to installEntry.
            this.fragment.alertDialog.setPositiveButton(this.fragment.getString(R.string.sdownload), new ShelfDownloadConfirmListener(this, position, ci));
            this.fragment.alertDialog.setNegativeButton(R.string.cancel, null);
            this.fragment.alertDialog.show();
        }
    }
}
