/*
 * Handles the buy button on a store detail page. If the comic is installed as a trial, its files,
 * database row, book-list entry and trial-list entry are removed first. Then the full product is
 * requested with the application's token, and its image download is started. A failed request
 * leads to one new login with the email and password from default shared preferences, followed by
 * one retry. If that also fails, a no-connection dialog appears.
 */
package de.syvelin.view;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import de.syvelin.inapppurchase.R;
import de.syvelin.lib.ShopSerializer;
import de.syvelin.lib.ShopUser;
import de.syvelin.shark.lib.Book;
import de.syvelin.shark.lib.ComicItem;
import de.syvelin.shark.lib.Connection;
import de.syvelin.shark.lib.FileHandler;
import de.syvelin.shark.lib.ImageDownloadTask;
import de.syvelin.shark.lib.ProductItem;

import java.util.List;

class BuyClickListener implements View.OnClickListener {
    final FragmentStoreSupport.StoreDetailFragment fragment;
    private final ComicItem comic;
    BuyClickListener(FragmentStoreSupport.StoreDetailFragment fragment, ComicItem ci) {
    	this.fragment = fragment;
    	comic = ci;
    }

		@Override
		public void onClick(View view) {
		
				// if this product already exists as trial
				// delete it from Database, then download the final product
				if (fragment.application.installedTrialProducts.contains(comic.ID)) {

						// delete images
						FileHandler
								.deleteBookfromSD(fragment.getActivity().getApplicationContext(),comic.ID);
								
						// delete Book from DB
						// because its a trial version
						try {
								// open database
							fragment.application.getDbHelper().open();
							//검색하여 DB삭제
							fragment.application.getDbHelper()
									.deleteBookfromDB(comic.ID);
							fragment.application.getDbHelper().close();
						} catch (Exception e) {
								// A database failure is only printed, and the file, list and
								// preference cleanup below still runs.
								e.printStackTrace();
						}			
						// remove from installedBooks List
						List<Book> lb = fragment.application.getBooks();
						// pos counts the books before the first one whose bookId equals the comic
						// ID; it is used at the end of this block to remove that book by index.
						int pos = 0;
						for (Book bk : lb) {
								if (bk.bookId == comic.ID) {
										break;
								} else {
										pos++;
								}
						}
						// The ID is boxed so that the value itself is removed; on a list, a bare
						// int would choose the remove-by-index overload.
						fragment.application.installedTrialProducts
								.remove(new Integer(comic.ID));
						ShopSerializer.serializeInstalledTrialProductList(
								fragment.application.installedTrialProducts,
								fragment.getActivity());
						fragment.application.getBooks().remove(pos);
				}

				// The button is made unclickable so a second tap cannot start another request for
				// this comic while this one runs.
				fragment.trialDownload = false;
				fragment.buyButton.setClickable(false);
				
				ProductItem pi = null;
				try {
					fragment.application.loadingProducts.add(comic.ID);
					pi= Connection.loadProductGet(comic.ID, fragment.application.getToken(), fragment.getActivity());
				} catch (Exception e) {
						// we need a new Token
						try {
								// Credentials fall back to empty strings when none are stored.
								SharedPreferences app_preferences = PreferenceManager
										.getDefaultSharedPreferences(fragment.getActivity());
								String pass1 = app_preferences.getString("password",
										"");
								String email = app_preferences.getString("email", "");
								ShopUser loginUser = new ShopUser();
								loginUser.EMail = email;
								loginUser.Password = pass1;
								fragment.application.setToken(Connection.getACSTokenPost(loginUser, fragment.getActivity()));
								fragment.application.loadingProducts.add(comic.ID);
								pi = Connection.loadProductGet(comic.ID, fragment.application.getToken(), fragment.getActivity());
						} catch (Exception re) {
						}
				}
				
				// pi is still null when both attempts fail, because the retry's exception is
				// swallowed, so that case ends in the dialog.
				if (pi != null) {
						pi.comicItem = comic;
						ImageDownloadTask idt = new ImageDownloadTask(fragment.getActivity(), comic.ID);
						
						idt.execute(pi);
						
				} else {
          fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
          fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
          fragment.alertDialog.setMessage(fragment
                  .getString(R.string.noconnection));
          fragment.alertDialog.setNegativeButton(R.string.cancel, null);
          fragment.alertDialog.show();
				}
		
		}

}
