/*
 * Shows a download-error dialog on the fragment's activity when a message arrives. The comic ID is
 * taken from the message's what field and placed before the localized error text.
 */
package de.syvelin.view;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import de.syvelin.inapppurchase.R;

class ComicErrorHandler extends Handler {
    final FragmentStoreSupport.StoreDetailFragment fragment;
    ComicErrorHandler(FragmentStoreSupport.StoreDetailFragment fragment) {
    	super();
    	this.fragment = fragment;
    }

		@Override
		public void handleMessage(Message message) {
				// For example, what = 42 gives a message starting with "Comicid: 42 ".
				int comicid = message.what;
				fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
				fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
				fragment.alertDialog.setMessage("Comicid: "+comicid+" "+fragment.getString(R.string.downloaderror));

				fragment.alertDialog.setNegativeButton(R.string.cancel, null);
				fragment.alertDialog.show();
		}
}
