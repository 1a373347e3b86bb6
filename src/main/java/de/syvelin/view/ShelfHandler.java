/*
 * Reacts to install progress messages, with message.what carrying the product ID. It refreshes the
 * list, drops finishing products from installingProducts and switches tabs. At progress 100 it
 * serializes the installed product lists.
 */
package de.syvelin.view;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.TabHost;

import de.syvelin.inapppurchase.ShopActivity;
import de.syvelin.lib.ShopSerializer;

class ShelfHandler extends Handler {
	
	final FragmentShelfSupport.BookShelfFragment fragment;
	
	ShelfHandler(FragmentShelfSupport.BookShelfFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	public void handleMessage(Message message) {
		
		    int id = message.what;
		    
		    //Only update when a progress is set
		    if(fragment.application.progress >= 0) {
			    FragmentShelfSupport.BookShelfFragment.adapter.notifyDataSetChanged();
			    
			    //Product no longer needs to stay in the installing list
			    if(fragment.application.progress > 17 && fragment.application.progress <= 21) {
			    	// The Integer cast selects remove(Object), so the ID is removed by value
			    	// instead of being used as a list index.
			    	fragment.installingProducts.remove((Integer)id);
				    	
			    	ShopActivity ta = (ShopActivity)fragment.getActivity();
					TabHost th = ta.getMyTabHost();
					
					// Switching to tab 2 first makes the switch back to tab 0 a real change, since
					// TabHost ignores a request for the tab that is already current.
					th.setCurrentTab(2);
			    	th.setCurrentTab(0);
			    }
			    if(fragment.application.progress == 100) {
			    	
			    //Serialize the installed product lists now
				ShopSerializer.serializeInstalledProductList(fragment.application.installedProducts, fragment.getActivity());
				ShopSerializer.serializeInstalledTrialProductList(fragment.application.installedTrialProducts, fragment.getActivity());
			    }
		    }

	}
}
