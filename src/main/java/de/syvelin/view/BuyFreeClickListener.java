/*
 * Handles the download button for a free comic. It checks the stored credentials and makes sure a
 * valid login token exists. It then clears any installed trial copy of the same comic, asks the
 * server to register the free product and starts the image download. State is shared through the
 * detail fragment (buttons, dialog builder, credential fields, trialDownload) and its application
 * object (token, books, installedTrialProducts, loadingProducts). Each failure shows a hint
 * dialog, and connection failures after the buttons were locked also unlock them and drop the
 * comic from loadingProducts.
 */
package de.syvelin.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import de.syvelin.inapppurchase.R;
import de.syvelin.inapppurchase.ShopActivity;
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

class BuyFreeClickListener implements View.OnClickListener {
    final private FragmentStoreSupport.StoreDetailFragment fragment;
    private final ComicItem   comic;

    BuyFreeClickListener(FragmentStoreSupport.StoreDetailFragment fragment, ComicItem item) {
        this.fragment = fragment;
        this.comic = item;
    }

    @Override
    public void onClick(View view) {
        // Credentials come from the default shared preferences; a missing key yields an empty
        // string, which the check below treats as not stored.
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
        fragment.pass1 = app_preferences.getString("password", "");
        fragment.email = app_preferences.getString("email", "");

        ShopUser loginUser = new ShopUser();

        loginUser.EMail = fragment.email;
        loginUser.Password = fragment.pass1;

        // Both email and password must be non-empty; otherwise the final else shows the
        // purchasefailed dialog instead of trying to log in.
        if (!fragment.email.equals("") && !fragment.pass1.equals("")) {

            boolean isuservalid = false;
            // Login abfragen
            isuservalid = Connection.loginGet(fragment.application.getToken());

                    // A rejected token triggers one fresh token request with the stored
                    // credentials; a response containing "error" in any letter case leaves the
                    // token unchanged and isuservalid false.
                    if (!isuservalid) {
                        String result = Connection.getACSTokenPost(loginUser, fragment.getActivity());
                        if (!result.toLowerCase().contains("error")) {
                            fragment.application.setToken(result);
                            isuservalid = Connection.loginGet(fragment.application.getToken());
                        }
                    }
                    // Storage space is checked before login validity, so too little space shows
                    // the SD space error even when the login also failed.
                    if (ShopTools.sdspace()) {
                        if (isuservalid) {
                            // A trial copy of the same comic is removed first: its files on the SD
                            // card, its database row, its entry in installedTrialProducts
                            // (persisted again) and its entry in the books list.
                            if (fragment.application.installedTrialProducts.contains(comic.ID)) {
                                FileHandler.deleteBookfromSD(fragment.getActivity().getApplicationContext(), comic.ID);
                                try {
                                    // The database is opened and closed around the delete; any
                                    // exception is only printed, and the remaining cleanup still
                                    // runs.
                                    fragment.application.getDbHelper().open();
                                    fragment.application.getDbHelper().deleteBookfromDB(comic.ID);
                                    fragment.application.getDbHelper().close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                List<Book> lb = fragment.application.getBooks();
                                // pos becomes the index of the first book whose bookId matches,
                                // e.g. books with IDs [7, 12, 5] and comic.ID 12 stop the loop at
                                // pos 1.
                                int pos = 0;
                                for (Book book : lb) {
                                    if (book.bookId == comic.ID) {
                                        break;
                                    }
                                    pos++;
                                }
                                // Integer.valueOf selects remove(Object), so the ID value is
                                // removed rather than the element at index comic.ID.
                                fragment.application.installedTrialProducts.remove(Integer.valueOf(comic.ID));
                                ShopSerializer.serializeInstalledTrialProductList(fragment.application.installedTrialProducts, fragment.getActivity());

                                // Removes the book at the index found above; getBooks() is read
                                // again here and is expected to be the same list as lb.
                                fragment.application.getBooks().remove(pos);
                            }
                            // Marks this as a full download, not a trial one, and locks both
                            // buttons so a second tap cannot start another request while this one
                            // runs.
                            fragment.trialDownload = false;
                            fragment.buyButton.setClickable(false);
                            fragment.trialButton.setClickable(false);
                            fragment.application.setBuyProductID(comic.ID);

                            // The comic ID is added to loadingProducts here and removed again on
                            // each failure path below; on success it stays in the set when this
                            // method returns.
                            fragment.application.loadingProducts.add(comic.ID);

                            // The product is loaded only after the server accepts the free
                            // purchase; a refused purchase or a null product both unlock the
                            // buttons, reset the label and loading set and show the no-connection
                            // hint.
                            if (Connection.buyFreeProductsPost(comic.ID, fragment.application.getToken(), fragment.getActivity())) {
                                ProductItem pi = Connection.loadProductGet(comic.ID, fragment.application.getToken(), fragment.getActivity());
                                if (pi != null) {
                                    pi.comicItem = comic;
                                    // The product item is given the comic before the download task
                                    // for this comic ID is started with execute(pi).
                                    ImageDownloadTask idt = new ImageDownloadTask(fragment.getActivity(), comic.ID);
                                    idt.execute(pi);
                                } else {
                                    fragment.buyButton.setClickable(true);
                                    fragment.trialButton.setClickable(true);
                                    fragment.application.loadingProducts.remove(Integer.valueOf(comic.ID));
                                    fragment.buyButton.setText(R.string.sdownload);
                                    fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
                                    fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
                                    fragment.alertDialog.setMessage(fragment.getString(R.string.noconnection));
                                    fragment.alertDialog.setNegativeButton(R.string.cancel, null);
                                    fragment.alertDialog.show();
                                }
                            } else {
                                fragment.buyButton.setClickable(true);
                                fragment.trialButton.setClickable(true);
                                fragment.application.loadingProducts.remove(Integer.valueOf(comic.ID));
                                fragment.buyButton.setText(R.string.sdownload);
                                fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
                                fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
                                fragment.alertDialog.setMessage(fragment.getString(R.string.noconnection));
                                fragment.alertDialog.setNegativeButton(R.string.cancel, null);
                                fragment.alertDialog.show();
                            }
                        } else {
                            // The login still failed after the token retry: only the buy label is
                            // reset and the hint shown, since the buttons were never locked on
                            // this path.
                            fragment.buyButton.setText(R.string.sbuy);
                            fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
                            fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
                            fragment.alertDialog.setMessage(fragment.getString(R.string.noconnection));
                            fragment.alertDialog.setNegativeButton(R.string.cancel, null);
                            fragment.alertDialog.show();
                        }
                    } else {
                        fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
                        fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
                        fragment.alertDialog.setMessage(R.string.SDSpaceError);
                        fragment.alertDialog.setNegativeButton(R.string.cancel, null);
                        fragment.alertDialog.show();
                    }
                    // Kein Passwort oder keine E-Mail gespeichert
                }
       else {
            fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
            fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
            fragment.alertDialog.setMessage(fragment.getString(R.string.purchasefailed));
            // The positive button casts the host activity to ShopActivity and switches its tab
            // host to the tab at index 2.
            fragment.alertDialog.setPositiveButton(fragment.getString(R.string.toaccount), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ShopActivity ta = (ShopActivity) fragment.getActivity();

                    ta.getMyTabHost().setCurrentTab(2);
                }
            });
            fragment.alertDialog.setNegativeButton(R.string.cancel, null);
            fragment.alertDialog.show();
        }
    }


}
