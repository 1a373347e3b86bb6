package de.syvelin.view;

import android.os.Message;
import android.util.Log;

import de.syvelin.billing.version3.IabHelper;
import de.syvelin.billing.version3.IabResult;
import de.syvelin.billing.version3.Purchase;
import de.syvelin.shark.lib.Connection;
import de.syvelin.shark.lib.ImageDownloadTask;
import de.syvelin.shark.lib.ProductItem;
import de.syvelin.shark.lib.SessionSingleton;

//Callback when a purchase has finished
class PurchaseFinishedListener implements
		IabHelper.OnIabPurchaseFinishedListener {
	
	final FragmentShelfSupport.BookShelfDetailFragment fragment;
	
	PurchaseFinishedListener(FragmentShelfSupport.BookShelfDetailFragment fragment) {
		this.fragment = fragment;
	}
	
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		    Log.d("Detail", "Purchase finished: " + result + ", purchase: " + purchase);

		    // if we were disposed of in the meantime, quit.
		    if (FragmentShelfSupport.mHelper == null) return;

		    if (result.isFailure()) {

		        return;
		    }
		    
		    //Compare the purchased SKU with the market id of the shown item, both without their first two segments
		    String psku = null;
		    String msku = null;
		    if(purchase.getSku().contains(".")) 
		    	psku = purchase.getSku().substring(purchase.getSku().indexOf(".")+1);
		    
		    if(purchase.getSku().contains(".")) 
		    	psku = psku.substring(psku.indexOf(".")+1);
		    
		    if(purchase.getSku().contains(".")) 
		    	msku = fragment.m_comicItem.MarketID.substring(purchase.getSku().indexOf(".")+1);
		    
		    if(purchase.getSku().contains(".")) 
		    	msku = msku.substring(msku.indexOf(".")+1);

		    if(psku.equals(msku) && purchase != null) {
		    	SessionSingleton application = SessionSingleton.getApplication(fragment.context);
		    	try {
		    	
				    	Message msg = new Message();
				    	msg.what = application.getBuyProductID();
					    
				    	//Purchase completed, set progress to 5
				    	application.progress = 5;
				    	//Set the new progress 
				    	application.installProgress.put(application.getBuyProductID()+"", application.progress);
					    
					    //Send Message to make the new progress visible
				    	application.getSplashProgressHandler().sendMessage(msg);
					      
					    //Now update the list of bought products
				    	application.boughtProducts = Connection.queryBoughtProductsGet(application.getToken(), fragment.context);
					    
					    //Now load the details for the bought product
				    	ProductItem pi = Connection.loadProductGet(application.getBuyProductID(),application.getToken(),fragment.context);
					    
					    //Now start downloading the resources of the product
					    
					    ImageDownloadTask idt = new ImageDownloadTask(fragment.context, application.getBuyProductID());
					    idt.execute(pi);
		    	} catch(Exception ex) {
		    		ex.printStackTrace();
		    	}
		    	return;
		    }

		    if (!fragment.verifyDeveloperPayload(purchase)) {
		        fragment.complain("Error purchasing. Authenticity verification failed.");
		        return;
		    }
	
		    Log.d("Detail", "Purchase successful.");

	}
}
