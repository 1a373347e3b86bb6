package de.syvelin.view;

import android.app.AlertDialog;
import android.view.View;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.ComicItem;
import de.syvelin.shark.lib.Connection;
import de.syvelin.shark.lib.ImageDownloadTaskTrial;
import de.syvelin.shark.lib.ProductItem;

class TrialDownloadListener implements View.OnClickListener {
    		
		final FragmentShelfSupport.BookShelfDetailFragment fragment;
		private final ComicItem m_ci;
		
		TrialDownloadListener(FragmentShelfSupport.BookShelfDetailFragment fragment, ComicItem m_ci) {
			this.fragment = fragment;
			this.m_ci = m_ci;
		}
    	
        @Override
        public void onClick(View v) {
        	fragment.trialDownload = true;
        	fragment.continueButton.setClickable(false);
        	ProductItem pi = Connection.loadProductTrialGet(m_ci.ID);
        	if (pi != null){
        		pi.comicItem = m_ci;
        		ImageDownloadTaskTrial idt = new ImageDownloadTaskTrial(fragment.getActivity(), m_ci.ID);
        		idt.execute(pi);
        	}
        	else{
        		fragment.continueButton.setText(R.string.trial);
	   			fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
	    		fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
	    		fragment.alertDialog.setMessage(fragment.getString(R.string.noconnection));
	    		fragment.alertDialog.setNegativeButton(R.string.cancel, null);
	    		fragment.alertDialog.show();
        	}
    	}
    }
