/*
 * Shows a no-connection hint dialog over the shelf detail fragment when its button is tapped. The
 * dialog has a single cancel button with no listener, so tapping it only dismisses the dialog.
 */
package de.syvelin.view;

import android.app.AlertDialog;
import android.view.View;

import de.syvelin.inapppurchase.R;

class NoConnectionClickListener implements View.OnClickListener {

		private final FragmentShelfSupport.BookShelfDetailFragment fragment;

		NoConnectionClickListener(FragmentShelfSupport.BookShelfDetailFragment fragment) {
			this.fragment = fragment;
		}

	    public void onClick(View v) {
		    fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
		    fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
		    fragment.alertDialog.setMessage(fragment.getString(R.string.noconnection));
			fragment.alertDialog.setNegativeButton(R.string.cancel, null);
		    fragment.alertDialog.show();
		}
	}
