/*
 * Shows a purchase-result alert on the store detail fragment when a message arrives. The message's
 * what code picks one of five title and message string pairs, and every dialog gets a single
 * cancel button. Because it extends Handler, other threads can post these codes, and the dialog is
 * built on the thread whose Looper the handler is bound to.
 */
package de.syvelin.view;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import de.syvelin.inapppurchase.R;

class AlertMessageHandler extends Handler {
	final FragmentStoreSupport.StoreDetailFragment fragment;

	AlertMessageHandler(FragmentStoreSupport.StoreDetailFragment fragment) {
		this.fragment = fragment;

	}

	@Override
	public void handleMessage(Message message) {

		int id = message.what;
		String obj = (String) message.obj;
		
		// A new builder replaces the fragment's shared alertDialog field on each message, so the
		// field holds the builder of the most recent dialog from any listener.
		this.fragment.alertDialog = new AlertDialog.Builder(this.fragment.getActivity());

		// Codes outside 0 to 4 match no branch, so the dialog appears with no title or message,
		// only the cancel button.
		if (id == 0) {

			this.fragment.alertDialog
					.setTitle(this.fragment.getString(R.string.invalidtitle));
			this.fragment.alertDialog.setMessage(this.fragment
					.getString(R.string.invalidmessage));

		} else if (id == 1) {
			this.fragment.alertDialog
					.setTitle(this.fragment.getString(R.string.failedtitle));
			this.fragment.alertDialog.setMessage(this.fragment
					.getString(R.string.failedmessage));

		} else if (id == 2) {
			this.fragment.alertDialog
					.setTitle(this.fragment.getString(R.string.entitledtitle));
			this.fragment.alertDialog.setMessage(this.fragment
					.getString(R.string.entitledmessage));

		} else if (id == 3) {
			this.fragment.alertDialog
					.setTitle(this.fragment.getString(R.string.successtitle));
			this.fragment.alertDialog.setMessage(this.fragment
					.getString(R.string.successmessage));

		} else if (id == 4) {
			this.fragment.alertDialog
					.setTitle(this.fragment.getString(R.string.successerrortitle));
			this.fragment.alertDialog.setMessage(this.fragment
					.getString(R.string.successerrormessage));

		}

		this.fragment.alertDialog.setNegativeButton(R.string.cancel, null);
		this.fragment.alertDialog.show();

	}

}
