/*
 * Background task that fetches the genre list for the device's default language and saves it
 * through ShopSerializer. The list is saved only when it is non-null and non-empty. The task
 * always returns true, so a failed or empty query leaves the stored list untouched without telling
 * the caller.
 */
package de.syvelin.shark.lib;

import android.app.Activity;
import android.os.AsyncTask;

import de.syvelin.lib.ShopSerializer;

import java.util.ArrayList;
import java.util.Locale;

public class UpdateGenreTask extends AsyncTask<String, Void, Boolean> {

	SessionSingleton application; 
	Activity activity;
	
	public UpdateGenreTask(Activity activity) {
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
			// For a German default locale, getLanguage() gives "de", which is sent as "DE".
			ArrayList<Genre> alg = Connection.queryGenresGet(Locale.getDefault().getLanguage().toUpperCase());
			if (alg!=null && alg.size()>0) ShopSerializer.serializeGenresList(alg,activity);
		return succsess;
	}

	@Override
	protected void onPostExecute(Boolean result) {
	}

	@Override
	protected void onCancelled(Boolean unused) {
	}
}
