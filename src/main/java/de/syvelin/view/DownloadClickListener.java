/*
 * Starts the full download of a comic from the shelf detail view. If a trial edition of the same
 * comic is installed, its files, database row, trial-list entry and shelf Book are removed first.
 * The comic is then marked as loading and its ProductItem is requested. On success an
 * ImageDownloadTask runs with it; otherwise the loading mark and the start button are restored and
 * a no-connection alert is shown.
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

class DownloadClickListener implements View.OnClickListener {
		
	private final FragmentShelfSupport.BookShelfDetailFragment fragment;
	private final ComicItem comicItem;

	DownloadClickListener (FragmentShelfSupport.BookShelfDetailFragment fragment, ComicItem comicItem){
		this.fragment = fragment;
		this.comicItem = comicItem;
	}
	
	public void onClick(View v) {
		if (fragment.application.installedTrialProducts.contains(comicItem.ID)) {
			FileHandler.deleteBookfromSD(fragment.getActivity().getApplicationContext(), comicItem.ID);
			
			try {
				// open and close bracket the delete. Any failure here is printed and the removal
				// carries on, so the files and lists are still cleared.
				fragment.application.getDbHelper().open();
				fragment.application.getDbHelper().deleteBookfromDB(comicItem.ID);
				fragment.application.getDbHelper().close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Finds the Book to drop: i is the first index whose bookId matches, or the list size
			// if none does.
			int i = 0;
	
			for (Book b : fragment.application.getBooks()) {
					if (b.bookId == comicItem.ID) {
						break;
					}
					i++;
			}
			
			// Integer.valueOf makes remove drop the matching element rather than the element at
			// that index. The trial list is saved before the Book is taken off the shelf list.
			fragment.application.installedTrialProducts.remove(Integer.valueOf(comicItem.ID));
			ShopSerializer.serializeInstalledTrialProductList(fragment.application.installedTrialProducts, fragment.getActivity());
			fragment.application.getBooks().remove(i);
		}
		
		// Clearing trialDownload makes ProgressHandler label and wire the start button for a full
		// copy. The start button stays unclickable until ProgressHandler reports 100 or the
		// request below fails.
		fragment.trialDownload = false;
		fragment.start.setClickable(false);

		// loadingProducts records the comic as in progress; the else branch below removes it
		// again.
		fragment.application.loadingProducts.add(comicItem.ID);

		ProductItem pi = Connection.loadProductGet(comicItem.ID, fragment.application.getToken(), fragment.getActivity());

		if (pi != null) {
			pi.comicItem = comicItem;
			ImageDownloadTask idt = new ImageDownloadTask(fragment.getActivity(), comicItem.ID);
			idt.execute(pi);
		} else {	
			fragment.application.loadingProducts.remove(Integer.valueOf(comicItem.ID));
			fragment.start.setClickable(true);
			fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
			fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
			fragment.alertDialog.setMessage(fragment.getString(R.string.noconnection));
			fragment.alertDialog.setNegativeButton(R.string.cancel, null);
			fragment.alertDialog.show();
		}
	}
}
