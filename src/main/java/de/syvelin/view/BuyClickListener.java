/*
 * Handles a tap on the buy button of a shelf detail view for one comic. It reads the stored email
 * and password, makes sure the application holds a token that Connection.loginGet accepts, and
 * then starts a store purchase for the comic's SKU. Before buying, any installed trial copy of the
 * same comic is removed from storage, the database, the in-memory book list and the serialized
 * trial list. The chosen SKU and the dialogs go into fields of the shared BookShelfDetailFragment,
 * and its mPurchaseFinishedListener receives the purchase outcome. Missing credentials, too little
 * storage or a failed login each end in an alert dialog instead.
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

class BuyClickListener implements View.OnClickListener{
    private final ComicItem m_ci;

    final FragmentShelfSupport.BookShelfDetailFragment fragment;

    BuyClickListener(FragmentShelfSupport.BookShelfDetailFragment placeholderFragment, ComicItem ci)
    {
        fragment 	= placeholderFragment;
        m_ci 	= ci;
    }

    public void onClick(View v)
    {

        // Credentials are read fresh from the default shared preferences on every tap and copied
        // into the fragment, so a change made on the account tab applies without rebuilding this
        // listener; a missing key yields an empty string.
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
        fragment.pass1 = app_preferences.getString("password", "");
        fragment.email = app_preferences.getString("email", "");

        ShopUser loginUser = new ShopUser();
        loginUser.EMail	= fragment.email;
        loginUser.Password = fragment.pass1;

        // Both values must be non-empty; otherwise no network call is made and the dialog at the
        // end offers the account tab.
        if ((!fragment.email.equals("")) && (!fragment.pass1.equals("")))
        {
            // The cached token is tried first; only if the server rejects it is a new one
            // requested with the stored credentials.
            boolean isuservalid = Connection.loginGet(fragment.application.getToken());

            // Check token
            if(!isuservalid)
            {
                String result = Connection.getACSTokenPost(loginUser, fragment.getActivity());

                // A reply containing error in any letter case, e.g. "ERROR", leaves the old token
                // in place and isuservalid false; any other reply is stored and checked once more.
                if(!result.toLowerCase().contains("error"))
                {
                    fragment.application.setToken(result);
                    // check if token is valid
                    isuservalid = Connection.loginGet(fragment.application.getToken());
                }
            }


            // Storage is checked before login validity, so the storage alert wins even when the
            // login also failed.
            if(ShopTools.sdspace())
            {
                if(isuservalid)
                {
                    // delete trialversion from sd
                    if(fragment.application.installedTrialProducts.contains(m_ci.ID))
                    {
                        // The trial copy's files and database row go before the full version is
                        // bought; a database failure is only printed and the list clean-up below
                        // still runs.
                        FileHandler.deleteBookfromSD(fragment.getActivity().getApplicationContext(), m_ci.ID);

                        try
                        {
                            fragment.application.getDbHelper().open();
                            fragment.application.getDbHelper().deleteBookfromDB(m_ci.ID);
                            fragment.application.getDbHelper().close();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }


                        // pos counts the entries before the one whose bookId matches; with book
                        // IDs 4, 7, 9 and m_ci.ID 7 the loop stops with pos 1, the index removed
                        // below.
                        List<Book> lb = fragment.application.getBooks();
                        int pos = 0;

                        for (Book book : lb)
                        {
                            if(book.bookId == m_ci.ID)
                            {
                                break;
                            }
                            pos = pos + 1;
                        }

                        // Integer.valueOf selects remove(Object), so the ID is dropped by value
                        // instead of being used as an index; the list is then serialized so the
                        // change persists.
                        fragment.application.installedTrialProducts.remove(Integer.valueOf(m_ci.ID));
                        ShopSerializer.serializeInstalledTrialProductList(fragment.application.installedTrialProducts, fragment.getActivity());
                        fragment.application.getBooks().remove(pos);
                    }

                    // Unlike the check above, this token reply is stored without looking for an
                    // error string.
                    fragment.application.setToken(Connection.getACSTokenPost(loginUser, fragment.getActivity()));
                    fragment.application.setBuyProductID(m_ci.ID);

                    // disable start and continue buttons
                    fragment.start.setClickable(false);
                    fragment.continueButton.setClickable(false);

                    // market launch full product
                    // map the market ID to the app's suffix


                    String marketSuffix = fragment.getString(R.string.MarketIDSuffix);

                    // MarketID is written with a de.syvelin prefix that each known build suffix
                    // swaps for its own prefix, e.g. de.thewalkingdead turns de.syvelin.x into
                    // de.crosscultwalkingdead.x. String.replace swaps every occurrence, and an
                    // unmatched suffix leaves mSku with its previous value.
                    if (marketSuffix.equals("de.syvelin"))
                    {
                        fragment.mSku = m_ci.MarketID;
                    }
                    else if (marketSuffix.equals("de.mosaik"))
                    {
                        String marketid = m_ci.MarketID.replace("de.syvelin", marketSuffix);
                        fragment.mSku = marketid;

                    }
                    else if (marketSuffix.equals("de.thewalkingdead"))
                    {
                        String marketid = m_ci.MarketID.replace("de.syvelin", "de.crosscultwalkingdead");
                        fragment.mSku = marketid;

                    }
                    else if (marketSuffix.equals("de.starwars"))
                    {
                        String marketid = m_ci.MarketID.replace("de.syvelin", "de.paninistarwars");
                        fragment.mSku = marketid;

                    }
                    else if (marketSuffix.equals("de.splitter"))
                    {
                        String marketid = m_ci.MarketID.replace("de.syvelin", "de.splitter");
                        fragment.mSku = marketid;
                    }
                    else if (marketSuffix.equals("de.ehapa"))
                    {
                        String marketid = m_ci.MarketID.replace("de.syvelin", "de.ehapa");
                        fragment.mSku = marketid;
                    }

                    // testaccount
                    if(!fragment.getString(R.string.innerapp).equals("Amazon"))
                    {
                        // When the email equals a non-empty testaccount resource, the SKU becomes
                        // the reserved Google Play test product android.test.purchased.
                        boolean equals = fragment.email.equals(fragment.getString(R.string.testaccount));
                        if(fragment.getString(R.string.testaccount).length() != 0 & equals)
                        {
                            fragment.mSku = "android.test.purchased";
                        }
                    }

                    // Amazon builds launch no purchase flow here; only the SKU and product ID are
                    // set for them.
                    if(!fragment.getString(R.string.innerapp).equals("Amazon"))
                    {
                        if (FragmentShelfSupport.mHelper != null) FragmentShelfSupport.mHelper.flagEndAsync();
                        // The outcome is reported to the fragment's mPurchaseFinishedListener.
                        FragmentShelfSupport.mHelper.launchPurchaseFlow(fragment.getActivity(), fragment.mSku, 10001,
                                fragment.mPurchaseFinishedListener, "Empty");

                    }
                }
                else
                {
                    // Login failed even after a token refresh, so the start button shows the buy
                    // label again.
                    fragment.start.setText(R.string.sbuy);
                    fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
                    fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
                    fragment.alertDialog.setMessage(fragment.getString(R.string.noconnection));

                    fragment.alertDialog.setNegativeButton(R.string.cancel,null);
                    fragment.alertDialog.show();
                }
            }
            else
            {
                fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
                fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
                fragment.alertDialog.setMessage(R.string.SDSpaceError);

                fragment.alertDialog.setNegativeButton(R.string.cancel,null);
                fragment.alertDialog.show();

            }
        }
        else
        {
            fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
            fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
            fragment.alertDialog.setMessage(fragment.getString(R.string.purchasefailed));

            // The positive button switches to the account tab through GoToAccountListener so
            // credentials can be entered.
            fragment.alertDialog.setPositiveButton(fragment.getString(R.string.toaccount), new GoToAccountListener(this));


            fragment.alertDialog.setNegativeButton(R.string.cancel,null);
            fragment.alertDialog.show();
        }

    }
}
