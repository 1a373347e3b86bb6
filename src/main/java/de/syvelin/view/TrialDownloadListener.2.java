/*
 * Starts a trial download for one comic. It sets the fragment's trialDownload flag, locks the
 * trial button, fetches the trial product and runs ImageDownloadTaskTrial on it. If no product
 * comes back, the button is restored and a no-connection hint appears.
 */
package de.syvelin.view;

import android.app.AlertDialog;
import android.view.View;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.ComicItem;
import de.syvelin.shark.lib.Connection;
import de.syvelin.shark.lib.ImageDownloadTaskTrial;
import de.syvelin.shark.lib.ProductItem;

class TrialDownloadListener implements View.OnClickListener {

	final FragmentStoreSupport.StoreDetailFragment fragment;

	private final ComicItem comic;

	TrialDownloadListener(FragmentStoreSupport.StoreDetailFragment fragment, ComicItem comic) {

		this.fragment = fragment;
		this.comic = comic;
	}

	public void onClick(View v) {

		this.fragment.trialDownload = true;

		this.fragment.trialButton.setClickable(false);

		// The trial product is fetched by ID alone, without the token or saved credentials that
		// the purchase listeners use.
		ProductItem pi = Connection.loadProductTrialGet(comic.ID);

		if (pi != null) {
			pi.comicItem = comic;

			ImageDownloadTaskTrial idt = new ImageDownloadTaskTrial(
					this.fragment.getActivity(), comic.ID);
			idt.execute(pi);
		} 
		else {
			// Only this failure path makes the button clickable again. On success, the flag and
			// the lock stay as set above.
			this.fragment.trialButton.setText(R.string.trial);
			this.fragment.trialButton.setClickable(true);
			this.fragment.alertDialog = new AlertDialog.Builder(
					this.fragment.getActivity());
			this.fragment.alertDialog.setTitle(this.fragment
					.getString(R.string.hint));
			this.fragment.alertDialog.setMessage(this.fragment
					.getString(R.string.noconnection));
			this.fragment.alertDialog.setNegativeButton(
					R.string.cancel, null);
			this.fragment.alertDialog.show();
		} // download failed

	}
	
}
