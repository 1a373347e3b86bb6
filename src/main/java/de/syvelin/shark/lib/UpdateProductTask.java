/*
 * Background task that refreshes the saved product catalog against the server's list of product
 * versions. Only server items whose details are missing locally or out of date are fetched again;
 * the rest are taken from the catalog already in the session. Items that are absent from the
 * server list are not carried over. The merged list is then timestamped and saved.
 */
package de.syvelin.shark.lib;

import android.app.Activity;
import android.os.AsyncTask;

import de.syvelin.lib.ShopSerializer;

import java.util.HashMap;

public class UpdateProductTask extends AsyncTask<String, Void, Boolean> {

	SessionSingleton application; 
	Activity activity;

	public UpdateProductTask(Activity activity) {
		this.activity=activity;
		application=SessionSingleton.getApplication(activity);
	}
	
	@Override
	protected void onPreExecute() {
	}

	// do the work here
	@Override
	protected Boolean doInBackground(String... params) {
		CatalogItem c= Connection.queryProductVersionsGET(activity);
		CatalogItem tmpC=new CatalogItem();
		
		HashMap<Integer, ComicItem> tmp = new HashMap<Integer, ComicItem>();
		// The current catalog is indexed by ID. If an ID appears twice, the last item seen is
		// kept.
		for(ComicItem ci:application.getProductCatalogItem().getProductList()) tmp.put(ci.ID,ci); 	
		
		if (c!=null){
			for(ComicItem ci:c.getProductList()){
				// An ID that is new locally needs its full details fetched. A detail fetch that
				// returns null drops that item from the result.
				if (!tmp.containsKey(ci.ID)) {
					ComicItem tmpCi=Connection.queryProductItemDetailsGet(activity, ci.ID);
					if (tmpCi!=null) tmpC.getProductList().add(tmpCi);	
				}else{
					// Example: the local item 7 has LastUpdate 100. If the server reports 120, the
					// details are fetched again; if it reports 100, the local copy is reused.
					if(ci.LastUpdate> tmp.get(ci.ID).LastUpdate) {
						ComicItem tmpCi=Connection.queryProductItemDetailsGet(activity, ci.ID);
						if (tmpCi!=null) tmpC.getProductList().add(tmpCi);
					}else{
						tmpC.getProductList().add(tmp.get(ci.ID));
					}
				}	
			}
		}
		// A null server reply, or detail fetches that all fail, leave the list empty, so nothing
		// is saved and the previous file stays as it was.
		if (tmpC!=null && tmpC.getProductList().size()>0) {
			tmpC.setDownloadTimestamp();
			ShopSerializer.serializeProductList(ComicFinder.sortbyFlag(tmpC, ComicFinder.sortBy.UNSORTED),activity);
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
	}

	@Override
	protected void onCancelled(Boolean unused) {
	}
}
