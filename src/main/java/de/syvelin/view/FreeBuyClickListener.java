/*
 * Handles a tap on the download button for a comic that costs nothing. After the same credential
 * and token check as the paid path, it removes any installed trial copy, registers the free
 * purchase with the server and starts downloading the full product. Connection.buyFreeProductsPost
 * must return true before Connection.loadProductGet is called, and the product it returns is
 * downloaded by an ImageDownloadTask created for the comic's ID. State is shared through fields of
 * the BookShelfDetailFragment and the application object, including the token, the book list, the
 * trial list and loadingProducts. Each failure checked here ends in an alert dialog.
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

class FreeBuyClickListener implements View.OnClickListener
{
	private final ComicItem m_ci;
	
	final FragmentShelfSupport.BookShelfDetailFragment fragment;
	
	FreeBuyClickListener(FragmentShelfSupport.BookShelfDetailFragment placeholderFragment, ComicItem ci)
	{
		fragment 	= placeholderFragment;
		m_ci 	= ci;
	}
	
	public void onClick(View v)
	{

		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
		fragment.pass1 = app_preferences.getString("password", "");
		fragment.email = app_preferences.getString("email", "");
		
		ShopUser loginUser = new ShopUser();
		loginUser.EMail	= fragment.email;
		loginUser.Password = fragment.pass1;
		
		if ((!fragment.email.equals("")) && (!fragment.pass1.equals("")))
		{
			boolean isuservalid = Connection.loginGet(fragment.application.getToken());
			
			// Check token
			if(!isuservalid)
			{
				String result = Connection.getACSTokenPost(loginUser, fragment.getActivity());
							
				// Only a reply without the word error in any letter case replaces the stored
				// token, which is then validated once more.
				if(!result.toLowerCase().contains("error"))
				{
					fragment.application.setToken(result);
					// check if token is valid
					isuservalid = Connection.loginGet(fragment.application.getToken());
				}
			}
			
			
			if(ShopTools.sdspace())
			{
				// delete file from sd if exists and install the full product if possible
				if(isuservalid)
				{
					// delete trialversion from sd
					if(fragment.application.installedTrialProducts.contains(m_ci.ID))
					{
						// Storage files and the database row of the trial copy are removed before
						// the full download; a database failure is only printed.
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
						
						// pos counts entries before the matching bookId; with book IDs 3, 8 and a
						// match on 8 it ends at 1, the index removed below.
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
							
						// Integer.valueOf selects remove(Object), so the ID is removed by value,
						// not used as an index.
						fragment.application.installedTrialProducts.remove(Integer.valueOf(m_ci.ID));
						ShopSerializer.serializeInstalledTrialProductList(fragment.application.installedTrialProducts, fragment.getActivity());
						fragment.application.getBooks().remove(pos);
					}
					
					// false marks this as a full download; TrialDownloadClickListener sets the
					// same flag to true.
					fragment.trialDownload = false;
					fragment.start.setClickable(false);
					fragment.continueButton.setClickable(false);
					fragment.application.setBuyProductID(m_ci.ID);
					
					// The ID joins loadingProducts before either server call below is made.
					fragment.application.loadingProducts.add(Integer.valueOf(m_ci.ID));
					
					// The server must accept the free purchase before product data is fetched; if
					// either call fails, the start button shows the download label again and a
					// no-connection hint appears.
					if(Connection.buyFreeProductsPost(m_ci.ID, fragment.application.getToken(), fragment.getActivity()))
					{
						ProductItem pi = Connection.loadProductGet(m_ci.ID, fragment.application.getToken(), fragment.getActivity());
						
						if(pi != null)
						{
							// save comicitem for this content
							pi.comicItem = m_ci;
							// download product
							ImageDownloadTask idt = new ImageDownloadTask(fragment.getActivity(),m_ci.ID);
							idt.execute(pi);
						}
						else
						{
							fragment.start.setText(R.string.sdownload);
							fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
							fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
							fragment.alertDialog.setMessage(fragment.getString(R.string.noconnection));
							fragment.alertDialog.setNegativeButton(R.string.cancel,null);
							fragment.alertDialog.show();
						}
					}
					else
					{
						fragment.start.setText(R.string.sdownload);
						fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
						fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
						fragment.alertDialog.setMessage(fragment.getString(R.string.noconnection));
						fragment.alertDialog.setNegativeButton(R.string.cancel,null);
						fragment.alertDialog.show();
					}
				}
				else
				{
					// Login still invalid after the refresh attempt, so the start button falls
					// back to the buy label.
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
			
			// The positive button casts the hosting activity to ShopActivity and switches its tab
			// host to tab index 2.
			fragment.alertDialog.setPositiveButton(fragment.getString(R.string.toaccount), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							ShopActivity ta = ((ShopActivity)(fragment.getActivity()));
							ta.getMyTabHost().setCurrentTab(2);
						}

					});
			
			fragment.alertDialog.setNegativeButton(R.string.cancel,null);
			fragment.alertDialog.show();
		}
	}
}
