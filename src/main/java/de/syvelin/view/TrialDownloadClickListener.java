/*
 * Starts the download of a comic's trial version from the shelf detail view. It sets the
 * fragment's trialDownload flag, which FreeBuyClickListener sets to false for full downloads,
 * disables the continue button and fetches the trial product data without a token. The data,
 * carrying the comic item, goes to an ImageDownloadTaskTrial for the comic's ID. If no product
 * data comes back, the continue button shows the trial label again and a no-connection hint
 * appears.
 */
package de.syvelin.view;

import android.app.AlertDialog;
import android.view.View;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.ComicItem;
import de.syvelin.shark.lib.Connection;
import de.syvelin.shark.lib.ImageDownloadTaskTrial;
import de.syvelin.shark.lib.ProductItem;

class TrialDownloadClickListener implements View.OnClickListener{
    private final ComicItem m_ci;


    final FragmentShelfSupport.BookShelfDetailFragment fragment;

    TrialDownloadClickListener(FragmentShelfSupport.BookShelfDetailFragment placeholderFragment, ComicItem ci)
    {
        fragment = placeholderFragment;
        m_ci = ci;
    }

    public void onClick(View v)
    {
        fragment.trialDownload = true;
        fragment.continueButton.setClickable(false);
        ProductItem pi = Connection.loadProductTrialGet(m_ci.ID);
        if(pi != null)
            {
                    // save comicitem for this content
                    pi.comicItem = m_ci;
                    // download product
                    ImageDownloadTaskTrial idt = new ImageDownloadTaskTrial(fragment.getActivity(),m_ci.ID);
                    idt.execute(pi);
            }
            else
            {
                fragment.continueButton.setText(R.string.trial);
                fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
                fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
                fragment.alertDialog.setMessage(fragment.getString(R.string.noconnection));
                fragment.alertDialog.setNegativeButton(R.string.cancel,null);
                fragment.alertDialog.show();
            }
    }
}
