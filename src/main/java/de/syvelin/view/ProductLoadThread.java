/*
 * Fetches a product's details on a background thread and hands the outcome to ProductLoadUiUpdate
 * on the UI thread. The result is passed only through fragment.pi, which the UI step checks for
 * null.
 */
package de.syvelin.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.syvelin.lib.ShopUser;
import de.syvelin.shark.lib.ComicItem;
import de.syvelin.shark.lib.Connection;

//Loads the product details, logging in again if the first attempt fails
class ProductLoadThread extends Thread {
	
	final FragmentShelfSupport.BookShelfFragment fragment;
	
	private final ProgressDialog dlg;
	private final ComicItem comicItem;
	private final Activity activity;
	
	ProductLoadThread(FragmentShelfSupport.BookShelfFragment fragment, ComicItem comicItem, Activity activity, ProgressDialog dlg) {
		super();
		this.fragment = fragment;
		this.comicItem = comicItem;
		this.activity = activity;
		this.dlg = dlg;
	}
	
	public void run() {
		try {
			fragment.application.loadingProducts.add(comicItem.ID);
		    fragment.pi = Connection.loadProductGet(comicItem.ID, fragment.application.getToken(), activity);
		} catch (Exception e) {
			// Any failure of the first load leads to a fresh login with the email and password
			// stored in default shared preferences, which are empty strings if absent. The new
			// token is stored before one retry, and a failed retry is dropped silently.
			try {
				SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences( fragment.getActivity() );
						
				String pass1 = app_preferences.getString( "password", "");
				String email = app_preferences.getString("email", "");
				
				ShopUser u = new ShopUser();
				u.EMail = email;
				u.Password = pass1;

				fragment.application.setToken(Connection.getACSTokenPost(u, activity));
				
				fragment.application.loadingProducts.add(comicItem.ID);
				fragment.pi = Connection.loadProductGet(comicItem.ID, fragment.application.getToken(), activity);
			} catch(Exception e2) {}
		}
		// This is posted whether or not a load succeeded, and both branches of the UI step dismiss
		// the progress dialog.
		activity.runOnUiThread(new ProductLoadUiUpdate(this,dlg,comicItem));
	}

}
