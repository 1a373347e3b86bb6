/*
 * Runs on the UI thread after a LoadSearchThread has stored its results, and binds the search
 * adapter to the browse ListView.
 */
package de.syvelin.view;

import android.app.AlertDialog;

import de.syvelin.inapppurchase.R;

class UpdateListRunnable implements Runnable {

    UpdateListRunnable(LoadSearchThread thread) {
        this.thread = thread;
    }

    final LoadSearchThread thread;

    @Override
    public void run() {
        // An empty result shows a no-result hint whose OK button resets the tabs through
        // TabResetClickListener. The empty adapter is still bound below, so the list is cleared
        // either way.
        if (thread.fragment.listItem.size() == 0) {
            thread.fragment.alertDialog = new AlertDialog.Builder(thread.fragment.getActivity());
            thread.fragment.alertDialog.setTitle(thread.fragment.getString(R.string.hint));
            thread.fragment.alertDialog.setMessage(thread.fragment.getString(R.string.noresult));
            thread.fragment.alertDialog.setPositiveButton("OK", new TabResetClickListener(UpdateListRunnable.this));
            thread.fragment.alertDialog.show();
        }
        thread.fragment.lv.setAdapter(thread.fragment.adapter);
    }
}
