/*
 * Downloads the trial version of a comic from the detail screen. It marks the fragment as running
 * a trial download, locks the trial button and loads the trial product. It then hands that
 * product, with its comic, to a trial image download task. A null product instead resets the trial
 * label and shows the no-connection hint.
 */
package de.syvelin.view;

import android.app.AlertDialog;
import android.view.View;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.ComicItem;
import de.syvelin.shark.lib.Connection;
import de.syvelin.shark.lib.ImageDownloadTaskTrial;
import de.syvelin.shark.lib.ProductItem;

class TrialDownloadClickListener implements View.OnClickListener {
    final private FragmentStoreSupport.StoreDetailFragment fragment;
    private final ComicItem   comic;

    TrialDownloadClickListener(FragmentStoreSupport.StoreDetailFragment fragment, ComicItem item) {
        this.fragment = fragment;
        this.comic = item;
    }

    @Override
    public void onClick(View v) {
        fragment.trialDownload = true;
        fragment.trialButton.setClickable(false);

        // Unlike the free and paid paths, no credential, login or storage check comes first, and
        // the trial product is requested by comic ID alone, without a token.
        ProductItem pi = Connection.loadProductTrialGet(comic.ID);


        if (pi != null) {
            pi.comicItem = comic;
            ImageDownloadTaskTrial idt = new ImageDownloadTaskTrial(fragment.getActivity(), comic.ID);
            idt.execute(pi);
        } else {
            fragment.trialButton.setText(R.string.trial);
            fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
            fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
            fragment.alertDialog.setMessage(fragment.getString(R.string.noconnection));
            fragment.alertDialog.setNegativeButton(R.string.cancel, null);
            fragment.alertDialog.show();
        }
    }
}
