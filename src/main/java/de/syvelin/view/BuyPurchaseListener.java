/*
 * Starts a paid in-app purchase for one comic when the buy button is tapped. It reads the saved
 * email and password, sends the user to the account tab when either is empty, and otherwise
 * validates or renews the session token before checking storage. For a valid user it removes any
 * installed trial copy, refreshes the token and maps the comic's MarketID to the SKU for this
 * build. It then hands that SKU to the fragment's billing helper, whose result arrives through
 * mPurchaseFinishedListener. Failed validation and low storage each end in a hint dialog.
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

import java.util.List;

class BuyPurchaseListener implements View.OnClickListener {

	final FragmentStoreSupport.StoreDetailFragment fragment;

	private final ComicItem comic;

	BuyPurchaseListener(FragmentStoreSupport.StoreDetailFragment fragment, ComicItem comic) {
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

		ShopUser loginUser = new ShopUser();

		loginUser.EMail = this.fragment.email;
		loginUser.Password = this.fragment.pass1;

		// check if user is logged in
		if (this.fragment.email.equals("") || this.fragment.pass1.equals("")) {

			// With either credential missing, no request is made; the positive button opens the
			// account tab through ToAccountPurchaseListener.
			this.fragment.alertDialog = new AlertDialog.Builder(
					this.fragment.getActivity());
			this.fragment.alertDialog.setTitle(this.fragment
					.getString(R.string.hint));
			this.fragment.alertDialog.setMessage(this.fragment
					.getString(R.string.purchasefailed));
			this.fragment.alertDialog.setPositiveButton(
					this.fragment.getString(R.string.toaccount),
					new ToAccountPurchaseListener(this));
			this.fragment.alertDialog.setNegativeButton(
					R.string.cancel, null);
			this.fragment.alertDialog.show();

		} else {

			boolean isuservalid = false;

			// The stored token is tried first; a new one is requested with the saved credentials
			// only when the server rejects it.
			isuservalid = Connection.loginGet(this.fragment.application
					.getToken());

			if (!isuservalid) {
				String result = Connection.getACSTokenPost(loginUser,
						this.fragment.getActivity());

				// A response containing "error" in any letter case counts as a failed login, so
				// the old token stays and isuservalid stays false.
				if (!result.toLowerCase().contains("error")) {
					this.fragment.application.setToken(result);
					isuservalid = Connection.loginGet(this.fragment.application
							.getToken());
				}
			}

			if (ShopTools.sdspace()) {

				// check the users connection
				// if there is a connection, we will
				// check the users credentials
				// otherwise we will show a popup

				if (isuservalid) {

					// The trial copy is removed as in the free flow: its files on storage, its
					// database row, its trial-list ID, which is persisted, and its books entry.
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

						// pos2 ends at the index of the first book whose bookId equals comic.ID.
						// For example, with IDs [4, 9] and comic.ID 9, it ends at 1.
						for (Book book : lb) {

							if (book.bookId == comic.ID) {

								break;
							}

							pos2++;
						}

						this.fragment.application.installedTrialProducts
								.remove(Integer.valueOf(comic.ID));
						ShopSerializer
								.serializeInstalledTrialProductList(
										this.fragment.application.installedTrialProducts,
										this.fragment.getActivity());

						this.fragment.application.getBooks().remove(pos2);
					}

					// A token is requested again and stored exactly as returned, without the
					// "error" check above, before the purchase starts.
					this.fragment.application.setToken(Connection
							.getACSTokenPost(loginUser,
									this.fragment.getActivity()));

					// Unlike the free flow, this path does not add the ID to loadingProducts and
					// does not reset trialDownload.
					this.fragment.application.setBuyProductID(comic.ID);

					this.fragment.buyButton.setClickable(false);
					this.fragment.trialButton.setClickable(false);

					// The market ID prefix is swapped for the build's suffix. For example,
					// "de.syvelin.issue1" under "de.starwars" becomes
					// "de.paninistarwars.issue1". Any other suffix leaves mSku at its previous
					// value.
					String sub_market = this.fragment.getString(R.string.MarketIDSuffix);
					
					// For "de.mosaik", "de.splitter" and "de.ehapa" the new prefix equals the
					// suffix, while the walking dead and star wars suffixes map to different
					// prefixes. String.replace swaps every occurrence of the base prefix.
					if (sub_market.equals("de.syvelin")){
						this.fragment.mSku = comic.MarketID;
					}else if (sub_market.equals("de.mosaik")){

						String marketid = comic.MarketID.replace(
								"de.syvelin", sub_market);

						this.fragment.mSku = marketid;

					}else if (sub_market.equals("de.thewalkingdead")){

						String marketid = comic.MarketID.replace(
								"de.syvelin", "de.crosscultwalkingdead");

						this.fragment.mSku = marketid;

					}else if (sub_market.equals("de.starwars")){

						String marketid = comic.MarketID.replace(
								"de.syvelin", "de.paninistarwars");

						this.fragment.mSku = marketid;

					}else if (sub_market.equals("de.splitter")){

						String marketid = comic.MarketID.replace(
								"de.syvelin", "de.splitter");

						this.fragment.mSku = marketid;

					}else if (sub_market.equals("de.ehapa")){

						String marketid = comic.MarketID.replace(
								"de.syvelin", "de.ehapa");

						this.fragment.mSku = marketid;

					}
					
					if (!this.fragment.getString(R.string.innerapp).equals("Amazon")){
						// The length check keeps an empty testaccount resource from matching. On
						// this branch the email is never empty anyway.
						boolean condition_one = this.fragment.email
								.equals(this.fragment
										.getString(R.string.testaccount));
						boolean condition_two = this.fragment
								.getString(R.string.testaccount).length() != 0 & condition_one;

						// mSku must be "android.test.purchased" -> test only
						if (condition_two)
							this.fragment.mSku = "android.test.purchased";
					}

					// When innerapp equals the excluded store value, no purchase flow starts here
					// and the buttons stay unclickable.
					if (!this.fragment.getString(R.string.innerapp).equals("Amazon")){

						if (this.fragment.mHelper != null)
							this.fragment.mHelper.flagEndAsync();
						
						// This call returns without waiting; the outcome arrives later in
						// mPurchaseFinishedListener.
						this.fragment.mHelper.launchPurchaseFlow(this.fragment.getActivity(),
								this.fragment.mSku, 10001,
								this.fragment.mPurchaseFinishedListener, "Empty");
						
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

			} else {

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
