/*
 * Sends a like or dislike for a product on a background thread and serializes the product catalog.
 * It then posts RateProductUiUpdate to the UI thread to refresh the shown like count.
 */
package de.syvelin.view;

import android.app.Activity;

import de.syvelin.lib.ShopSerializer;
import de.syvelin.shark.lib.Connection;

class RateProductThread extends Thread {
	
	final FragmentShelfSupport.BookShelfDetailFragment fragment;
	
	private final boolean isliked;
	private final int id;
	private final Activity activity;
	
	RateProductThread(FragmentShelfSupport.BookShelfDetailFragment fragment, boolean isliked, int id, Activity activity) {
		super();
		this.fragment = fragment;
		this.isliked = isliked;
		this.id = id;
		this.activity = activity;
	}
	
	public void run() {
		Connection.rateProductPost(isliked, id, fragment.application.getToken(), activity);
		ShopSerializer.serializeProductList(fragment.application.getProductCatalogItem(), activity);
		activity.runOnUiThread(new RateProductUiUpdate(this));
	}
}
