/*
 * Starts a trial download of a comic from either a shelf or a store detail fragment. The shelf
 * path disables the continue button and the store path disables its trial button. Each path sets
 * trialDownload, loads the trial product by ID and hands it to an ImageDownloadTaskTrial. If
 * nothing comes back, it restores the button's trial label and clickability and shows the
 * no-connection hint.
 */
package de.syvelin.view;

import android.app.AlertDialog;
import android.view.View;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.ComicItem;
import de.syvelin.shark.lib.Connection;
import de.syvelin.shark.lib.ImageDownloadTaskTrial;
import de.syvelin.shark.lib.ProductItem;

class TrialDownloadListener implements View.OnClickListener {
    		
		/**
		 * This is null for listeners built with a store fragment. Each constructor fills one of
		 * fragment and storeFragment and leaves the other null.
		 */
		final FragmentShelfSupport.BookShelfDetailFragment fragment;
		private final ComicItem m_ci;
		
		TrialDownloadListener(FragmentShelfSupport.BookShelfDetailFragment fragment, ComicItem m_ci) {
			this.fragment = fragment;
			this.m_ci = m_ci;
		}

		private FragmentStoreSupport.StoreDetailFragment storeFragment;

		TrialDownloadListener(FragmentStoreSupport.StoreDetailFragment fragment, ComicItem comic) {
			this.fragment = null;
			storeFragment = fragment;
			m_ci = comic;
		}
    	
        @Override
        public void onClick(View v) {
        	// A non-null storeFragment sends the click to the store path, and the return keeps the
        	// shelf path from also running.
        	if (storeFragment != null) { onClick(storeFragment, m_ci); return; }
        	fragment.trialDownload = true;
        	fragment.continueButton.setClickable(false);
        	// Unlike the full-product load, no token is passed, so a trial load does not depend on
        	// a login.
        	ProductItem pi = Connection.loadProductTrialGet(m_ci.ID);
        	if (pi != null){
        		pi.comicItem = m_ci;
        		ImageDownloadTaskTrial idt = new ImageDownloadTaskTrial(fragment.getActivity(), m_ci.ID);
        		idt.execute(pi);
        	}
        	else{
        		// Nothing was returned, so the continue button gets its trial label back and
        		// becomes clickable again.
        		fragment.continueButton.setText(R.string.trial);
        		fragment.continueButton.setClickable(true);
	   			fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
	    		fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
	    		fragment.alertDialog.setMessage(fragment.getString(R.string.noconnection));
	    		fragment.alertDialog.setNegativeButton(R.string.cancel, null);
	    		fragment.alertDialog.show();
        	}
    	}
    
    /**
     * Store-fragment counterpart of the shelf path. It uses trialButton in place of
     * continueButton, and the steps are otherwise the same.
     */
    private void onClick(FragmentStoreSupport.StoreDetailFragment fragment, ComicItem comic) {
        fragment.trialDownload = true;
        fragment.trialButton.setClickable(false);

        ProductItem pi = Connection.loadProductTrialGet(comic.ID);


        if (pi != null) {
            pi.comicItem = comic;
            ImageDownloadTaskTrial idt = new ImageDownloadTaskTrial(fragment.getActivity(), comic.ID);
            idt.execute(pi);
        } else {
            // A null product restores the trial button's label and clickability before the hint is
            // shown.
            fragment.trialButton.setText(R.string.trial);
            fragment.trialButton.setClickable(true);
            fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
            fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
            fragment.alertDialog.setMessage(fragment.getString(R.string.noconnection));
            fragment.alertDialog.setNegativeButton(R.string.cancel, null);
            fragment.alertDialog.show();
        }
    }
}
