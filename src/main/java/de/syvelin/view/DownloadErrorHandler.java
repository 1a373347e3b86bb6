/*
 * Shows a download-error hint on the shelf detail fragment for each message it receives, and takes
 * the comic ID from the message's what field.
 */
package de.syvelin.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import de.syvelin.inapppurchase.R;

class DownloadErrorHandler extends Handler {

		final FragmentShelfSupport.BookShelfDetailFragment fragment;

	   	DownloadErrorHandler(FragmentShelfSupport.BookShelfDetailFragment fragment) {
	   		this.fragment = fragment;
		}
	   
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message message) {
			// The comic ID travels in what. For example, what = 42 yields "Comicid: 42 " followed
			// by the localized download-error text.
			int currentComicID = message.what;
			this.fragment.alertDialog = new AlertDialog.Builder(this.fragment.getActivity());
			this.fragment.alertDialog.setTitle(this.fragment.getString(R.string.hint));
			this.fragment.alertDialog.setMessage("Comicid: " + currentComicID + " " + this.fragment.getString(R.string.downloaderror));
			this.fragment.alertDialog.setNegativeButton(R.string.cancel, null);
			this.fragment.alertDialog.show();
		}
	}
