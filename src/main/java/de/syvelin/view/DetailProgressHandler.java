package de.syvelin.view;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import de.syvelin.inapppurchase.R;
import de.syvelin.lib.ShopSerializer;

class DetailProgressHandler extends Handler {

	/*
	this handler is for the progress updates of the current downloads and installs.
	If the downloading ComicItem is the ComicItem that this fragment displays, we updates the progress bar and the textfields / buttons
	so the user knows what progress she is experiencing
	 */
	
	DetailProgressHandler(
			FragmentStoreSupport.StoreDetailFragment storeDetailFragment) {
		this.fragment = storeDetailFragment;
	}
	final FragmentStoreSupport.StoreDetailFragment fragment;

	@Override
	public void handleMessage(Message msg) {
		// these are messages from the asynch downloading and unpacking of ComicItems which provide updates concerning the progress
		// they update the GUI accordingly
        if(msg.what == FragmentStoreSupport.comicItem.ID){
        	if(fragment.pb_splash != null){
        		// With no progress entry yet for this ID the bar shows 5, the same starting value
        		// the purchase callback stores before the download begins.
        		if(fragment.application.installProgress.get(""+FragmentStoreSupport.comicItem.ID)!=null)
        			fragment.pb_splash.setProgress(fragment.application.installProgress.get(""+FragmentStoreSupport.comicItem.ID));
        		else
        			fragment.pb_splash.setProgress(5);
        	}
        	if(fragment.application.installProgress.get(""+FragmentStoreSupport.comicItem.ID)!=null){
        		if(fragment.application.installProgress.get(""+FragmentStoreSupport.comicItem.ID)>=0){				
        			// Any non-negative progress makes the bar full width and labels the button of
        			// the running download as loading.
        			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        			fragment.DwnlndProgress.setLayoutParams(params);		
        			if(!fragment.trialDownload)
        				fragment.buyButton.setText(R.string.loading);
        			else
        				fragment.trialButton.setText(R.string.loading);
        			// Exactly 100 means done: the bar is collapsed to zero size and both installed
        			// lists are written out before the buttons switch to reading actions.
        			if(fragment.application.installProgress.get(""+FragmentStoreSupport.comicItem.ID)==100){
        				params = new LinearLayout.LayoutParams(
        						0, 0);
        				fragment.DwnlndProgress.setLayoutParams(params);

        				// save the changes to installed books
        				ShopSerializer.serializeInstalledProductList(fragment.application.installedProducts,fragment.getActivity());
        				ShopSerializer.serializeInstalledTrialProductList(fragment.application.installedTrialProducts,fragment.getActivity());

        				// A full purchase enables both read and continue reading; a trial install
        				// only enables trial reading.
        				if(!fragment.trialDownload){
        					fragment.buyButton.setText(R.string.read);
        					fragment.buyButton.setOnClickListener(new ReadAfterDownloadListener(this));
        					fragment.buyButton.setClickable(true);
        					fragment.trialButton.setText(R.string.continueread);
        					fragment.trialButton.setOnClickListener(new ContinueAfterDownloadListener(this));
        					fragment.trialButton.setClickable(true);
        				}
        				else{

        					fragment.trialButton.setText(R.string.trialread);
        					fragment.trialButton.setOnClickListener(new ReadInstalledBookListener(this));
        					fragment.trialButton.setClickable(true);
        				}
        			}
        		}	
        	}
        }	
		// Runs for every message, including those for other IDs.
		if(fragment.pb_splash != null)
			fragment.pb_splash.invalidate();
	}
}
