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

class StorePurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {

	StorePurchaseFinishedListener(FragmentStoreSupport.StoreDetailFragment storeDetailFragment) {
		this.fragment = storeDetailFragment;
	}
	private final FragmentStoreSupport.StoreDetailFragment fragment;

	/*
	Callback for when a purchase is finished
	*/

	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		Log.d("Detail", "Purchase finished: " + result + ", purchase: " + purchase);

		// if we were disposed of in the meantime, quit.
		if (fragment.mHelper == null) return;

		if (!result.isFailure()) {

			// The payload check comes before any SKU comparison; a failed check complains and
			// stops.
			if (!fragment.verifyDeveloperPayload(purchase)) {
				fragment.complain("Error purchasing. Authenticity verification failed.");
				return;
			}

			// compare the purchased sku with the market id of the displayed ComicItem
			String psku = null;
			String msku = null;
			if(purchase.getSku().contains("."))
				psku = purchase.getSku().substring(purchase.getSku().indexOf(".")+1);
			if(purchase.getSku().contains("."))
				psku  = psku.substring(psku.indexOf(".")+1);
			if(purchase.getSku().contains("."))
				msku = FragmentStoreSupport.comicItem.MarketID.substring(purchase.getSku().indexOf(".")+1);
			if(purchase.getSku().contains("."))
				msku  = msku.substring(msku.indexOf(".")+1);
			if(psku.equals(msku)){
				Purchase categoryPurchase = purchase;
				if(categoryPurchase!=null){
					SessionSingleton application =  SessionSingleton.getApplication(fragment.context);	
					try{

						//we deliver a message to let the DownloadHandler know that we have at least reached 5% and the downloading and unpacking proccess should be launched
						Message msg = new Message();
						msg.what = application.getBuyProductID();
						application.progress = 5;	
						application.installProgress.put(""+application.getBuyProductID(), 5);
						application.getSplashProgressHandler().sendMessage(msg);
						//after we have sent the message above to the DownloadHandler we also launch the ImageDownloadTask for the bought product
						// here we get all in-app-purchases made by the user
						application.boughtProducts = Connection.queryBoughtProductsGet(application.getToken(), fragment.context);

						ProductItem pi = Connection.loadProductGet(application.getBuyProductID(), application.getToken(), fragment.context);
						ImageDownloadTask idt = new ImageDownloadTask(fragment.context, application.getBuyProductID());
						idt.execute(new ProductItem[]{pi});		
						// Returning here means the log below is reached only when the SKUs differ.
						return;

					}
					catch(Exception e){
						e.printStackTrace();
						return;
					}
				}
			}
			// Also reached when the payload check passed but the SKUs did not match.
			Log.d("Detail", "Purchase successful.");

		};
	}
}
