/*
 * Click listener that only shows a hint dialog with the localized no-connection message and a
 * cancel button that closes it, built through the fragment's alertDialog field.
 */
package de.syvelin.view;

import android.app.AlertDialog;
import android.view.View;

import de.syvelin.inapppurchase.R;

class NoConnectionClickListener implements View.OnClickListener {
    final FragmentStoreSupport.StoreDetailFragment fragment;
    NoConnectionClickListener(FragmentStoreSupport.StoreDetailFragment fragment) {
    	this.fragment = fragment;
    }

		@Override
		public void onClick(View view) {
				// Each click builds a fresh builder, replacing whatever the field held.
				fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
				fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
				fragment.alertDialog
						.setMessage(fragment.getString(R.string.noconnection));

				fragment.alertDialog.setNegativeButton(R.string.cancel, null);
				fragment.alertDialog.show();
		}

}
