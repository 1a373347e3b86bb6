/*
 * Starts a paid in-app purchase for a comic from the store detail screen. It runs the same
 * credential, login and storage checks as the free-download listener and likewise removes an
 * installed trial copy. It then builds the store SKU from the comic's MarketID according to the
 * MarketIDSuffix resource. Finally it launches the purchase flow through the fragment's mHelper,
 * with mPurchaseFinishedListener as the result callback. Without stored credentials a dialog
 * offers ToAccountClickListener.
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

class BuyMarketClickListener implements View.OnClickListener {
    /**
     * Not private, unlike the field in the other listeners, because ToAccountClickListener reads
     * it through outer.fragment.
     */
    final FragmentStoreSupport.StoreDetailFragment fragment;
    private final ComicItem   comic;

    BuyMarketClickListener(FragmentStoreSupport.StoreDetailFragment fragment, ComicItem item) {
        this.fragment = fragment;
        this.comic = item;
    }

    @Override
    public void onClick(View view) {
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
        fragment.pass1 = app_preferences.getString("password", "");
        fragment.email = app_preferences.getString("email", "");

        ShopUser loginUser = new ShopUser();

        loginUser.EMail = fragment.email;
        loginUser.Password = fragment.pass1;

        // Both stored values must be non-empty; an empty string is also what getString returns
        // above when a key is missing.
        if (!fragment.email.equals("") && !fragment.pass1.equals("")) {

            boolean isuservalid = false;

            // Login abfragen
            isuservalid = Connection.loginGet(fragment.application.getToken());

            // A rejected token triggers one fresh token request; a response containing "error" in
            // any letter case leaves the token and isuservalid unchanged.
            if (!isuservalid) {
                String result = Connection.getACSTokenPost(loginUser, fragment.getActivity());
                if (!result.toLowerCase().contains("error")) {
                    fragment.application.setToken(result);
                    isuservalid = Connection.loginGet(fragment.application.getToken());
                }
            }
            if (ShopTools.sdspace()) {
                if (isuservalid) {
                    // Trial cleanup before buying: SD files, the database row, the persisted trial
                    // list and the in-memory books list all drop this comic.
                    if (fragment.application.installedTrialProducts.contains(comic.ID)) {
                        FileHandler.deleteBookfromSD(fragment.getActivity().getApplicationContext(), comic.ID);
                        try {
                            fragment.application.getDbHelper().open();
                            fragment.application.getDbHelper().deleteBookfromDB(comic.ID);
                            fragment.application.getDbHelper().close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        List<Book> lb = fragment.application.getBooks();
                        // Finds the index used by remove(pos) below, e.g. books with IDs [3, 9]
                        // and comic.ID 9 give pos 1.
                        int pos = 0;
                        for (Book book : lb) {
                            if (book.bookId == comic.ID) {
                                break;
                            }
                            pos++;
                        }
                        // Integer.valueOf selects remove(Object), so the ID value is removed, not
                        // the element at index comic.ID.
                        fragment.application.installedTrialProducts.remove(Integer.valueOf(comic.ID));
                        ShopSerializer.serializeInstalledTrialProductList(fragment.application.installedTrialProducts, fragment.getActivity());

                        fragment.application.getBooks().remove(pos);
                    }
                    // Requests a token with the stored credentials once more and stores the
                    // response as the application token before the purchase starts.
                    fragment.application.setToken(Connection.getACSTokenPost(loginUser, fragment.getActivity()));
                    fragment.application.setBuyProductID(comic.ID);
                    fragment.buyButton.setClickable(false);
                    fragment.trialButton.setClickable(false);
                    // SKU mapping: the suffix "de.syvelin" keeps MarketID as it is, and each other
                    // listed suffix replaces the text "de.syvelin" inside MarketID with its own
                    // prefix. For example, "de.syvelin.x" becomes "<prefix>.x". A suffix not
                    // listed leaves mSku at whatever value it held before.
                    String marketSuffix = fragment.getString(R.string.MarketIDSuffix);
                    if (marketSuffix.equals("de.syvelin")) {
                        fragment.mSku = comic.MarketID;
                    } else if (marketSuffix.equals("de.mosaik")) {
                        String marketid = comic.MarketID.replace("de.syvelin", marketSuffix);
                        fragment.mSku = marketid;
                    }  else if (marketSuffix.equals("de.thewalkingdead")) {
                        String marketid = comic.MarketID.replace("de.syvelin", "de.crosscultwalkingdead");
                        fragment.mSku = marketid;
                    } else if (marketSuffix.equals("de.starwars")) {
                        String marketid = comic.MarketID.replace("de.syvelin", "de.paninistarwars");
                        fragment.mSku = marketid;
                    } else if (marketSuffix.equals("de.splitter")) {
                        String marketid = comic.MarketID.replace("de.syvelin", "de.splitter");
                        fragment.mSku = marketid;
                    } else if (marketSuffix.equals("de.ehapa")) {
                        String marketid = comic.MarketID.replace("de.syvelin", "de.ehapa");
                        fragment.mSku = marketid;
                    }

                    // Kundendaten Testaccount Google
                    if (!fragment.getString(R.string.innerapp).equals("Amazon")) {
                        boolean equals = fragment.email.equals(fragment.getString(R.string.testaccount));

                        if (fragment.getString(R.string.testaccount).length() != 0 & equals) {
                            fragment.mSku = "android.test.purchased";
                        }
                    }

                    // The purchase flow is launched only when innerapp differs from that literal;
                    // otherwise the method ends here with both buttons still locked.
                    if (!fragment.getString(R.string.innerapp).equals("Amazon")) {
                        if (fragment.mHelper != null) {
                            fragment.mHelper.flagEndAsync();
                        }
                        // Launches the purchase with the mapped SKU, request code 10001 and the
                        // fragment's mPurchaseFinishedListener as the result callback.
                        fragment.mHelper.launchPurchaseFlow(fragment.getActivity(), fragment.mSku, 10001,
                                fragment.mPurchaseFinishedListener, "Empty");
                    }
                } else {
                    // The login failed after the retry: only the buy label is reset and the hint
                    // shown, since the buttons were not locked on this path.
                    fragment.buyButton.setText(R.string.sbuy);
                    fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
                    fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
                    fragment.alertDialog.setMessage(fragment.getString(R.string.noconnection));
                    fragment.alertDialog.setNegativeButton(R.string.cancel, null);
                    fragment.alertDialog.show();
                }
            } else {
                // ShopTools.sdspace() reported too little space, so the SD space error is shown
                // and neither cleanup nor purchase happens.
                fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
                fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
                fragment.alertDialog.setMessage(R.string.SDSpaceError);
                fragment.alertDialog.setNegativeButton(R.string.cancel, null);
                fragment.alertDialog.show();
            }
        }
        // Kein Passwort oder keine E-Mail gespeichert
        else {
            fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
            fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
            fragment.alertDialog.setMessage(fragment.getString(R.string.purchasefailed));
            // ToAccountClickListener receives this listener so it can reach the fragment's
            // activity and switch tabs.
            fragment.alertDialog.setPositiveButton(fragment.getString(R.string.toaccount), new ToAccountClickListener(this));
            fragment.alertDialog.setNegativeButton(R.string.cancel, null);
            fragment.alertDialog.show();
        }
    }

}
