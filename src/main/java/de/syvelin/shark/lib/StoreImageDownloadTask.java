/*
 * Background task that downloads the store images for one ComicItem, namely its thumbnail, its
 * cover and three feature images, skipping any whose URL is null or empty. Once the thumbnail step
 * is done it posts the item's ID to the registered image handlers, so list and detail screens can
 * refresh that item. An IOException or NullPointerException makes the task query the product and
 * featured catalogs again through Connection, store them in SessionSingleton and return false. The
 * pre-execute, post-execute and cancel hooks are empty, so the Boolean result has no effect within
 * this class.
 */
package de.syvelin.shark.lib;

import android.content.Context;
import android.os.AsyncTask;

import de.syvelin.inapppurchase.R;

import java.io.IOException;

public class StoreImageDownloadTask extends AsyncTask<ComicItem, Void, Boolean> {

	Context context;
	SessionSingleton application;
	int bookId;

	/**
	 * Tells Connection.DownloadStoreImages which kind of image is being fetched.
	 */
	public enum storeDownload {IMAGE, COVER, THUMB, FEATURE, FEATURETABBIG, FEATURETABSMALL };

	public StoreImageDownloadTask(Context context) {
		this.context = context;
		this.application = SessionSingleton.getApplication(context);
	}

	@Override()
	protected void onPreExecute() {

	}

	@Override
	protected Boolean doInBackground(ComicItem... info) {

			
		// Only the first ComicItem passed to execute is processed.
		ComicItem ci = (ComicItem) info[0];
	
		try {

			// The handlers are notified whenever the thumbnail URL is non-null, even when it is an
			// empty string and nothing was downloaded.
			if (ci.CoverThumbURL.url != null) {
				if (ci.CoverThumbURL.url.toString().length() != 0){
					Connection.DownloadStoreImages(context, ci.CoverThumbURL, ci.ID, storeDownload.THUMB);
				}
				if (application.getImageHandler() != null)
					application.getImageHandler().sendEmptyMessage(ci.ID);
				if (application.getListImageHandler() != null)
					application.getListImageHandler().sendEmptyMessage(ci.ID);
			}

			// A tablet whose cover URL is null also lands in the else branch, where the null check
			// again stops any download.
			if (ci.CoverURL.url != null && (application.isTablet)) {
				if (ci.CoverURL.url.toString().length() != 0){
					Connection.DownloadStoreImages(context, ci.CoverURL, ci.ID, storeDownload.COVER);
				}
			} else {
				// load all covers for ehapa
				if (context.getString(R.string.MarketIDSuffix).equals("de.ehapa") && ci.CoverURL.url != null && ci.CoverURL.url.toString().length() !=0){
					Connection.DownloadStoreImages(context, ci.CoverURL, ci.ID, storeDownload.COVER);
				}
			}

			// The three feature images are each fetched when their URL is set, whether or not the
			// device is a tablet.
			if (ci.FeatureURL.url != null && ci.FeatureURL.url.toString().length() != 0)
				Connection.DownloadStoreImages(context, ci.FeatureURL, ci.ID, storeDownload.FEATURE);
			if (ci.FeatureTabletBigURL.url != null && ci.FeatureTabletBigURL.url.toString().length() != 0)
				Connection.DownloadStoreImages(context, ci.FeatureTabletBigURL, ci.ID, storeDownload.FEATURETABBIG);
			if (ci.FeatureTabletSmallURL.url != null && ci.FeatureTabletSmallURL.url.toString().length() != 0)
				Connection.DownloadStoreImages(context, ci.FeatureTabletSmallURL, ci.ID, storeDownload.FEATURETABSMALL);
			return true;
		} catch (IOException e) {
			e.printStackTrace();

			// These catalog queries run on the background thread and overwrite the shared catalogs
			// before false is returned.
			application.setProductCatalogItem(Connection.queryProductsGet(context));
			application.setFeaturedProductCatalogItem(Connection.queryFeatureProductsGet(context));
			return false;
		} catch (NullPointerException e) {
			// A NullPointerException, for instance from a null URL holder on the item, gets the
			// same catalog reload as an IOException.
			application.setProductCatalogItem(Connection.queryProductsGet(context));
			application.setFeaturedProductCatalogItem(Connection.queryFeatureProductsGet(context));
			return false;
		}
	}

	@Override()
	protected void onPostExecute(Boolean e) {

	}

	@Override()
	protected void onCancelled(Boolean e) {

	}
	
}
