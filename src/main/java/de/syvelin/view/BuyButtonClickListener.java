/*
 * Starts a product download when the detail fragment's buy button is pressed. If the item is in
 * the installed trial set, the trial copy is first removed from storage, from the database, from
 * the application's book list and from the saved trial list. The listener then marks the item as
 * loading and fetches its product record through Connection. It hands that record to an
 * ImageDownloadTask; if no record comes back, it undoes the loading mark, re-enables the button
 * and shows a no-connection dialog.
 */
package de.syvelin.view;

import android.app.AlertDialog;
import android.view.View;

import de.syvelin.inapppurchase.R;
import de.syvelin.lib.ShopSerializer;
import de.syvelin.shark.lib.Book;
import de.syvelin.shark.lib.ComicItem;
import de.syvelin.shark.lib.Connection;
import de.syvelin.shark.lib.FileHandler;
import de.syvelin.shark.lib.ImageDownloadTask;
import de.syvelin.shark.lib.ProductItem;

import java.util.List;

class BuyButtonClickListener implements View.OnClickListener {

    BuyButtonClickListener(FragmentStoreSupport.StoreDetailFragment fragment, ComicItem ci) {
        this.fragment = fragment;
        this.ci = ci;
    }

    final FragmentStoreSupport.StoreDetailFragment fragment;

    private final ComicItem ci;

    public void onClick(View v) {
        // Only IDs in the installed trial set take this cleanup path. A new item goes straight to
        // loading.
        if (fragment.application.installedTrialProducts.contains(ci.ID)) {
            // bei TestKauf evtl. alten Download löschen

            FileHandler.deleteBookfromSD(fragment.getActivity()
                    .getApplicationContext(), ci.ID);

            try {
                // The helper is opened before the delete and closed after it. If open or delete
                // throws, close is skipped and the error is only printed, so the rest of the
                // cleanup still runs.
                fragment.application.getDbHelper().open();
                fragment.application.getDbHelper().deleteBookfromDB(ci.ID);
                fragment.application.getDbHelper().close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            List<Book> lb = fragment.application.getBooks();
            // Finds the book's index by counting entries until its ID matches. For example, a book
            // third in the list stops the loop with pos 2, which is later used to remove it from
            // the same list.
            int pos = 0;
            for (Book book : lb) {
                if (book.bookId == ci.ID) {
                    break;
                }
                pos++;
            }

            // Boxing the ID selects remove(Object), so the entry equal to the ID is dropped rather
            // than one at that index. The changed set is then serialized so the trial state lasts
            // past this session.
            fragment.application.installedTrialProducts.remove(Integer.valueOf(ci.ID));
            ShopSerializer.serializeInstalledTrialProductList(
                    fragment.application.installedTrialProducts, fragment.getActivity());
            fragment.application.getBooks().remove(pos);
        }

        fragment.trialDownload = false;
        // The button stays unclickable while loading, and is enabled again if loading fails below.
        fragment.buyButton.setClickable(false);
        // On success the ID is left in loadingProducts here; only the failure branch below removes
        // it.
        fragment.application.loadingProducts.add(Integer.valueOf(ci.ID));
        ProductItem pi = Connection.loadProductGet(ci.ID,
                fragment.application.getToken(), fragment.context);

        if (pi != null) {
            // The comic item is attached to the product record before the record reaches the
            // download task.
            pi.comicItem = ci;
            ImageDownloadTask idt = new ImageDownloadTask(fragment.getActivity(),
                    ci.ID);
            idt.execute(pi);
        } else {
            fragment.application.loadingProducts.remove(Integer.valueOf(ci.ID));
            fragment.buyButton.setClickable(true);
            fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
            fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
            fragment.alertDialog.setMessage(fragment.getString(R.string.noconnection));
            fragment.alertDialog.setNegativeButton(R.string.cancel, null);
            fragment.alertDialog.show();
        }
    }
}
