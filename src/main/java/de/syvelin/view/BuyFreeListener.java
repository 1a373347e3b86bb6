/*
 * Handles a tap on the buy button for a free comic. It reads the stored email and password, checks
 * the session token with the server and fetches a new one if the server rejects it, then checks
 * storage space before claiming the product. On a successful claim it loads the product details
 * and hands them to an ImageDownloadTask. A trial copy of the same comic is first removed from SD,
 * the database, the saved trial list and the in-memory book list. Each failure branch shows a hint
 * dialog through the fragment's shared alertDialog builder.
 */
package de.syvelin.view;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import de.syvelin.inapppurchase.R;
import de.syvelin.lib.ShopSerializer;
import de.syvelin.lib.ShopTools;
import de.syvelin.lib.ShopUser;
import de.syvelin.shark.lib.Book;
import de.syvelin.shark.lib.ComicItem;
import de.syvelin.shark.lib.Connection;
import de.syvelin.shark.lib.FileHandler;
import de.syvelin.shark.lib.ImageDownloadTask;
import de.syvelin.shark.lib.ProductItem;

import java.util.List;

class BuyFreeListener implements View.OnClickListener {
    		
		/**
		 * Package-private so that ToShopTabListener can reach the fragment's activity through its
		 * owner.
		 */
		final FragmentShelfSupport.BookShelfDetailFragment fragment;
		private final ComicItem m_ci;
		
		BuyFreeListener(FragmentShelfSupport.BookShelfDetailFragment fragment, ComicItem m_ci) {
			this.fragment = fragment;
			this.m_ci = m_ci;
		}
    	
        @Override
        public void onClick(View view) {
        	// The credentials are written into the fragment's pass1 and email fields, so other
        	// code that reads those fields sees this click's values. A missing key comes back as
        	// an empty string, and the check below treats that as not logged in.
        	SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
        	this.fragment.pass1 = app_preferences.getString("password","");
        	this.fragment.email = app_preferences.getString("email","");
        	ShopUser loginUser = new ShopUser();
        	loginUser.EMail = this.fragment.email;
        	loginUser.Password = this.fragment.pass1;
			if (!this.fragment.email.equals("") && !this.fragment.pass1.equals(""))
			{
				// The stored token is tried first. A new token is requested with the credentials
				// only when that fails, and a response that contains "error" in any letter case
				// leaves isuservalid false.
				boolean isuservalid = Connection.loginGet(this.fragment.application.getToken());
				if (!isuservalid)
				{
					String result = Connection.getACSTokenPost(loginUser, fragment.getActivity());			
					if(!result.toLowerCase().contains("error"))
					{
						this.fragment.application.setToken(result);
						isuservalid = Connection.loginGet(this.fragment.application.getToken());
					}
				}
				// Storage is checked after login, so a token refresh can still happen when the
				// claim is then refused for lack of space.
				if (!ShopTools.sdspace())
				{
					fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
					fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
					fragment.alertDialog.setMessage(R.string.SDSpaceError);
					fragment.alertDialog.setNegativeButton(R.string.cancel, null);
					fragment.alertDialog.show();
				}
				else
				{
					if (isuservalid)
					{
						// Buying replaces a trial copy, so its files, database row, trial-list
						// entry and shelf entry go first. A database exception is only printed,
						// and the rest of the cleanup still runs.
						if (fragment.application.installedTrialProducts.contains(m_ci.ID)){
			            	FileHandler.deleteBookfromSD(fragment.getActivity().getApplicationContext(), m_ci.ID);
			    			try {
			    				fragment.application.getDbHelper().open();
			    				fragment.application.getDbHelper().deleteBookfromDB(m_ci.ID);
			    				fragment.application.getDbHelper().close();
			    			} catch (Exception e1) {
			    				e1.printStackTrace();
			    			}
			    			// pos ends at the index of the first book whose bookId equals the
			    			// comic ID. For books with IDs [7, 12, 30] and ID 12, it is 1.
			    			int pos = 0;
			    			List<Book> lb = fragment.application.getBooks();
			    			for(Book book : lb){
			    				if (book.bookId == m_ci.ID) {break;}
			    				pos++;
			    			}
			    			// Integer.valueOf makes this a removal of the ID value, not of a
			    			// position.
			    			fragment.application.installedTrialProducts.remove(Integer.valueOf(m_ci.ID));
			    			ShopSerializer.serializeInstalledTrialProductList(fragment.application.installedTrialProducts, fragment.getActivity());	
			    			fragment.application.getBooks().remove(pos);
			            }
			            // While the claim runs, both buttons are disabled and the ID is held in
			            // loadingProducts. Both failure branches below re-enable the buttons and
			            // drop the ID.
			            fragment.trialDownload = false;
						fragment.start.setClickable(false);
						fragment.continueButton.setClickable(false);
						fragment.application.setBuyProductID(m_ci.ID);
						fragment.application.loadingProducts.add(m_ci.ID);
						// The server claim must succeed before the product details are requested
						// with the same token.
						if (Connection.buyFreeProductsPost(m_ci.ID, fragment.application.getToken(), fragment.getActivity()))
						{
			   				ProductItem pi = Connection.loadProductGet(m_ci.ID, fragment.application.getToken(), fragment.getActivity());
				        	if (pi != null){
				        		pi.comicItem = m_ci;
				        		ImageDownloadTask idt = new ImageDownloadTask(fragment.getActivity(), m_ci.ID);
				        		idt.execute(pi);
				        	}
				        	else{
				        		// The details could not be loaded, so the buttons, the
				        		// loadingProducts entry and the download label are restored before
				        		// the hint appears.
				        		fragment.start.setClickable(true);
				        		fragment.continueButton.setClickable(true);
				        		fragment.application.loadingProducts.remove(Integer.valueOf(m_ci.ID));
				        		fragment.start.setText(R.string.sdownload);
					   			fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
					    		fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
					    		fragment.alertDialog.setMessage(fragment.getString(R.string.noconnection));
					    		fragment.alertDialog.setNegativeButton(R.string.cancel, null);
					    		fragment.alertDialog.show();
				        	}
						}
						else
						{
						// The claim was refused, so the same state is restored as when the details
						// fail to load.
						fragment.start.setText(R.string.sdownload);
						fragment.start.setClickable(true);
						fragment.continueButton.setClickable(true);
						fragment.application.loadingProducts.remove(Integer.valueOf(m_ci.ID));
				   			fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
				    		fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
				    		fragment.alertDialog.setMessage(fragment.getString(R.string.noconnection));
				    		fragment.alertDialog.setNegativeButton(R.string.cancel, null);
				    		fragment.alertDialog.show();
						}
					}
					else
					{
						// Login failed even after the refresh. The buttons were never disabled on
						// this path, so only the label is reset to the buy text.
						fragment.start.setText(R.string.sbuy);
			   			fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
			    		fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
			    		fragment.alertDialog.setMessage(fragment.getString(R.string.noconnection));
			    		fragment.alertDialog.setNegativeButton(R.string.cancel, null);
			    		fragment.alertDialog.show();
					}
				}
			}
			else
			{
	   			// With no stored credentials, the purchase-failed hint offers a button that
	   			// changes tab through ToShopTabListener.
	   			fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
	    		fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
	    		fragment.alertDialog.setMessage(fragment.getString(R.string.purchasefailed));
	    		fragment.alertDialog.setPositiveButton(fragment.getString(R.string.toaccount), new ToShopTabListener(BuyFreeListener.this));
	    		fragment.alertDialog.setNegativeButton(R.string.cancel, null);
	    		fragment.alertDialog.show();    			 
	    	}
    	}
    }
