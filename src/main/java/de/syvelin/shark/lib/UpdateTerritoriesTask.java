/*
 * Background task that queries the territory list and saves it through ShopSerializer when the
 * reply is non-null and holds at least one territory. It always reports true, so a failed or empty
 * query just leaves the stored list as it was. The pre-execute, post-execute and cancel hooks do
 * nothing.
 */
package de.syvelin.shark.lib;

import android.app.Activity;
import android.os.AsyncTask;

import de.syvelin.lib.ShopSerializer;

public class UpdateTerritoriesTask extends AsyncTask<String, Void, Boolean> {

	SessionSingleton application; 
	Activity activity;
	
	public UpdateTerritoriesTask(Activity activity) {
		this.activity=activity;
		application=SessionSingleton.getApplication(activity);
	}

	@Override
	protected void onPreExecute() {
	}

	// do the work here
	@Override
	protected Boolean doInBackground(String... params) {
		boolean succsess=true;
		Territories ta = Connection.queryTerritoriesGET();
		if (ta!=null && ta.territorie.size()>0) ShopSerializer.serializeTerritoriesList(ta,activity);
		return succsess;
	}

	@Override
	protected void onPostExecute(Boolean result) {
	}

	@Override
	protected void onCancelled(Boolean unused) {
	}
}
