/*
 * Shows a dialog with the hint title and the no-connection message when the attached view is
 * clicked. Its only button is Cancel, which has no listener and so just closes the dialog. The
 * builder is kept in the fragment's alertDialog field.
 */
package de.syvelin.view;

import android.app.AlertDialog;
import android.view.View;

import de.syvelin.inapppurchase.R;

class NoConnectionClickListener implements View.OnClickListener {

    NoConnectionClickListener(FragmentStoreSupport.StoreDetailFragment fragment) {
        this.fragment = fragment;
    }

    final FragmentStoreSupport.StoreDetailFragment fragment;

    @Override
    public void onClick(View v) {
        fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
        fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
        fragment.alertDialog.setMessage(fragment.getString(R.string.noconnection));
        fragment.alertDialog.setNegativeButton(R.string.cancel, null);
        fragment.alertDialog.show();
    }
}
