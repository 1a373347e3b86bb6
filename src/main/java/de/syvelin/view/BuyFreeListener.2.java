/*
 * Handles a tap on the download button for a free comic. It reads the saved email and password and
 * sends the user toward the account tab when either is empty. Otherwise it validates the session
 * token, renewing it once with the saved credentials, and then checks storage. For a valid user it
 * removes any installed trial copy of the comic, locks both buttons, registers the free purchase
 * and starts ImageDownloadTask on the loaded product. A failure at any stage ends in a hint
 * dialog.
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

	final FragmentStoreSupport.StoreDetailFragment fragment;

	private final ComicItem comic;

	BuyFreeListener(FragmentStoreSupport.StoreDetailFragment fragment, ComicItem comic) {
		this.fragment = fragment;
		this.comic = comic;

	}

	public void onClick(View view) {

		// Keys that were never saved come back as empty strings, which the check below treats as
		// not logged in.
		SharedPreferences app_preferences = PreferenceManager
				.getDefaultSharedPreferences(this.fragment.getActivity());

		// pass1 = saved password (from private preferences)
		this.fragment.pass1 = app_preferences.getString("password", "");

		// email = saved email (from private preferences)
		this.fragment.email = app_preferences.getString("email", "");

		// The ShopUser is only sent to the server when the stored token fails and a new one must
		// be requested.
		ShopUser loginUser = new ShopUser();

		loginUser.EMail = this.fragment.email;
		loginUser.Password = this.fragment.pass1;

		// check if user is logged in
		if (this.fragment.email.equals("") || this.fragment.pass1.equals("")) {
			// With either credential missing, no request is made; the positive button opens the
			// account tab through ToAccountFreeListener.
			this.fragment.alertDialog = new AlertDialog.Builder(
					this.fragment.getActivity());
			this.fragment.alertDialog.setTitle(this.fragment
					.getString(R.string.hint));
			this.fragment.alertDialog.setMessage(this.fragment
					.getString(R.string.purchasefailed));
			this.fragment.alertDialog.setPositiveButton(
					this.fragment.getString(R.string.toaccount),
					new ToAccountFreeListener(this));
			this.fragment.alertDialog.setNegativeButton(
					R.string.cancel, null);
			this.fragment.alertDialog.show();

		} else {

			boolean isuservalid = false;
			
			// The stored token is tried first; a new one is requested with the saved credentials
			// only when the server rejects it.
			isuservalid = Connection.loginGet(this.fragment.application.getToken());

			if(!isuservalid){
				String result = Connection.getACSTokenPost(loginUser, this.fragment.getActivity()); 

				// A response containing "error" in any letter case counts as a failed login, so
				// the old token stays and isuservalid stays false. For example, "Error: 401" is
				// rejected, while any other string becomes the token and is checked once more.
				if (!result.toLowerCase().contains("error")){
					this.fragment.application.setToken(result);
					isuservalid = Connection.loginGet(this.fragment.application.getToken());
				}
			}
			
			// The storage check runs after the login requests, so those requests are made even
			// when the space check then fails.
			if (ShopTools.sdspace()) {

				// check the users connection
				// if there is a connection, we will
				// check the users credentials
				// otherwise we will show a popup

				if (isuservalid) {

					// An installed trial of the same comic is removed before the full download.
					// The removal covers its files on storage, its database row, its ID in the
					// persisted trial list and its entry in the books list.
					if (this.fragment.application.installedTrialProducts
							.contains(comic.ID)) {
						FileHandler.deleteBookfromSD(this.fragment
								.getActivity().getApplicationContext(),
								comic.ID);

						// A database failure is only printed; the list updates below still run.
						try {
							this.fragment.application.getDbHelper().open();
							this.fragment.application.getDbHelper()
									.deleteBookfromDB(comic.ID);
							this.fragment.application.getDbHelper().close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						int pos2 = 0;
						
						List<Book> lb = this.fragment.application.getBooks();
						
						// pos2 counts the books before the first one whose bookId equals comic.ID.
						// For example, with IDs [7, 12, 3] and comic.ID 12, the loop stops at pos2
						// = 1.
						for (Book book : lb){
							
							if (book.bookId == comic.ID){

								break;
							}
							
							pos2++;
						}


						// Integer.valueOf makes remove drop the element equal to the ID rather
						// than the element at that index. The changed list is then persisted
						// through ShopSerializer.
						this.fragment.application.installedTrialProducts.remove(Integer.valueOf(comic.ID));
						ShopSerializer.serializeInstalledTrialProductList(
								this.fragment.application.installedTrialProducts,
								this.fragment.getActivity());

						this.fragment.application.getBooks()
								.remove(pos2);
					}

					// This clears the flag that TrialDownloadListener sets. Making both buttons
					// unclickable keeps a second tap from starting another request.
					this.fragment.trialDownload = false;

					this.fragment.buyButton.setClickable(false);
					this.fragment.trialButton.setClickable(false);

					// The ID is added to loadingProducts before the network request and is not
					// removed here if the request fails.
					this.fragment.application.setBuyProductID(comic.ID);
					this.fragment.application.loadingProducts
							.add(comic.ID);

					// The free purchase must be registered before the product details are fetched.
					// The download task then receives the product with the comic attached.
					if (Connection.buyFreeProductsPost(comic.ID,this.fragment.application.getToken(), this.fragment.getActivity())) {

						ProductItem pi = Connection.loadProductGet(comic.ID, this.fragment.application.getToken(), this.fragment.getActivity());
						if (pi != null) {
							pi.comicItem = comic;
							ImageDownloadTask idt = new ImageDownloadTask(
									this.fragment.getActivity(), comic.ID);
							idt.execute(pi);
						} else {
							// If the product details can't be loaded, the button falls back to the
							// download label and a no-connection hint is shown.
							this.fragment.buyButton
									.setText(R.string.sdownload);
							this.fragment.alertDialog = new AlertDialog.Builder(
									this.fragment.getActivity());
							this.fragment.alertDialog
									.setTitle(this.fragment
											.getString(R.string.hint));
							this.fragment.alertDialog
									.setMessage(this.fragment
											.getString(R.string.noconnection));
							this.fragment.alertDialog.setNegativeButton(
									R.string.cancel, null);
							this.fragment.alertDialog.show();
						} // download failed

					} // buy free request failed
					else {
						this.fragment.buyButton
								.setText(R.string.sdownload);
						this.fragment.alertDialog = new AlertDialog.Builder(
								this.fragment.getActivity());
						this.fragment.alertDialog.setTitle(this.fragment
								.getString(R.string.hint));
						this.fragment.alertDialog.setMessage(this.fragment
								.getString(R.string.noconnection));
						this.fragment.alertDialog.setNegativeButton(
								R.string.cancel, null);
						this.fragment.alertDialog.show();
					}

				} // no connection
				else {
					// A token that could not be validated is reported as no connection, whether
					// the cause was the network or the credentials.
					this.fragment.buyButton.setText(R.string.sbuy);
					this.fragment.alertDialog = new AlertDialog.Builder(
							this.fragment.getActivity());
					this.fragment.alertDialog.setTitle(this.fragment
							.getString(R.string.hint));
					this.fragment.alertDialog.setMessage(this.fragment
							.getString(R.string.noconnection));
					this.fragment.alertDialog.setNegativeButton(
							R.string.cancel, null);
					this.fragment.alertDialog.show();
				}

			}
			else{
				// Insufficient storage, as reported by ShopTools.sdspace, gets its own hint;
				// nothing is deleted or bought.
				this.fragment.alertDialog = new AlertDialog.Builder(
						this.fragment.getActivity());
				this.fragment.alertDialog.setTitle(this.fragment
						.getString(R.string.hint));
				this.fragment.alertDialog.setMessage(R.string.SDSpaceError);
				this.fragment.alertDialog.setNegativeButton(
						R.string.cancel, null);
				this.fragment.alertDialog.show();
			}
			
			
		}
	}
}
