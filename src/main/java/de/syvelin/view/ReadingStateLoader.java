/*
 * Loads the reading state of the detail fragment's item on a background thread into
 * fragment.readingstates, then posts ReadingStateUiUpdate to enable the continue button. A failed
 * load is retried once after logging in again with stored credentials. If both attempts fail,
 * readingstates keeps its previous value.
 */
package de.syvelin.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.syvelin.lib.ShopUser;
import de.syvelin.shark.lib.Connection;

import java.util.List;

class ReadingStateLoader extends Thread {
	
	final FragmentShelfSupport.BookShelfDetailFragment fragment;
	
	private final Activity activity;
	
	ReadingStateLoader(FragmentShelfSupport.BookShelfDetailFragment fragment, Activity activity) {
		super();
		this.fragment = fragment;
		this.activity = activity;
	}
	
	public void run() {
		try {
			List<Integer> li = Connection.loadReadingStatePost(fragment.m_comicItem.ID,fragment.application.getToken(),fragment.getActivity());
			// An empty result is padded to two zeros so readers can take the first two entries; a
			// list holding a single entry is left as it is.
			if(li.size() == 0) { li.add(0); li.add(0);}
			fragment.readingstates = li;
		} catch (Exception e) {
			try {
				//Log in again with the stored credentials and retry
				SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences( fragment.getActivity() );
						
				String pass1 = app_preferences.getString( "password", "");
				String email = app_preferences.getString("email", "");
				
				ShopUser u = new ShopUser();
				u.EMail = email;
				u.Password = pass1;

				fragment.application.setToken(Connection.getACSTokenPost(u, fragment.getActivity()));
				List<Integer> li = Connection.loadReadingStatePost(fragment.m_comicItem.ID,fragment.application.getToken(),fragment.getActivity());
				if(li.size() == 0) { li.add(0); li.add(0);}
				fragment.readingstates = li;
			} catch(Exception e2) {}
		}
		activity.runOnUiThread(new ReadingStateUiUpdate(this));
	}
}
