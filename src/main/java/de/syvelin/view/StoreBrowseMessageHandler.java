/*
 * Shows a dialog on the browse fragment for a purchase result message, with its title and text
 * chosen by the message's what code.
 */
package de.syvelin.view;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import de.syvelin.inapppurchase.R;

class StoreBrowseMessageHandler extends Handler {

    StoreBrowseMessageHandler(FragmentStoreSupport.StoreBrowseFragment fragment) {
        this.fragment = fragment;
    }

    final FragmentStoreSupport.StoreBrowseFragment fragment;

    @Override
    public void handleMessage(Message msg) {
        int result = msg.what;
        String SKU = (String) msg.obj;
        fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());

        // Code 0 reports an invalid SKU and code 1 a failed purchase. Any other code shows a
        // dialog with only the Cancel button and no title or message.
        if (result == 0) {
            fragment.alertDialog.setTitle("Invalid Sku");
            fragment.alertDialog.setMessage("Invalid Sku for request ");
        } else if (result == 1) {
            fragment.alertDialog.setTitle("Failed");
            fragment.alertDialog.setMessage("Failed purchase for request ");
        }

        fragment.alertDialog.setNegativeButton(R.string.cancel, null);
        fragment.alertDialog.show();
    }
}
