/*
 * List fragment that loads the user's transaction log on a background thread and shows it with
 * CListAdapter. While a progress dialog is up, the worker queries the log with the session token
 * and narrows it to one publisher when the build's MarketIDSuffix or PublisherID resource calls
 * for it. On any failure it logs in again with stored credentials and retries once. The result is
 * kept in the tlog field and handed to the UI thread, which sets the adapter only for a non-empty
 * log.
 */
package de.syvelin.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.syvelin.inapppurchase.R;
import de.syvelin.lib.ShopUser;
import de.syvelin.shark.lib.CListAdapter;
import de.syvelin.shark.lib.Connection;
import de.syvelin.shark.lib.CustomerTransactions;
import de.syvelin.shark.lib.SessionSingleton;
import de.syvelin.shark.lib.TransactionLog;

import java.util.ArrayList;
import java.util.List;

public class TransactionFragment extends ListFragment {
	
	SessionSingleton application;
	LinearLayout ll_trans;
	TransactionLog tlog;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Fetched in onCreate so that onCreateView and the worker can read the session and its
		// token.
		application=SessionSingleton.getApplication(getActivity().getApplicationContext());
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.stransactions, container, false);
		
		this.ll_trans = (LinearLayout)v.findViewById(R.id.ll_transactions);
		
		boolean b = this.application.isTablet;
				
		// Loading starts at view creation, so each recreated view triggers a new query.
		this.transactionAsync(getActivity(), v);
		
		
		
		return v;
	}
	
	private void transactionAsync(final Activity activity, View v){
		final ProgressDialog dlg = new ProgressDialog(getActivity());
		dlg.setMessage(getResources().getString(R.string.transactions));
		dlg.show();
		Thread worker = new Thread() 
		   { 
		         public void run() 
		         {
		         		try 
			         	{
		         			// Any exception here, including one from the filtering, sends control
		         			// to the re-login retry below.
		         			tlog = Connection.queryTransactionLogPost(application.getToken(), activity);
		         			// Branches are tried in order and only the first match filters; the
		         			// first three test MarketIDSuffix and the last two the PublisherID
		         			// resource. For example, with the first suffix, transactions with
		         			// PublisherIDs [12, 7, 12] shrink to the two with 12. If no branch
		         			// matches, the full log is kept.
		         			if(getString(R.string.MarketIDSuffix).equals("de.mosaik"))
		         			{
		         				List<CustomerTransactions> ctl = tlog.customerTransactions;
		         				List<CustomerTransactions> pctl = new ArrayList<CustomerTransactions>();
		         				
		         				for(CustomerTransactions l:ctl)
		         				{
		         					if(l.PublisherID == 12) pctl.add(l);
		         				}
		         				tlog.customerTransactions = pctl;
		         			}
		         			else if(getString(R.string.MarketIDSuffix).equals("de.starwars"))
		         			{
		         				List<CustomerTransactions> ctl = tlog.customerTransactions;
		         				List<CustomerTransactions> pctl = new ArrayList<CustomerTransactions>();
		         				
		         				for(CustomerTransactions l:ctl)
		         				{
		         					if(l.PublisherID == 22) pctl.add(l);
		         				}
		         				tlog.customerTransactions = pctl;
		         			}
		         			else if(getString(R.string.MarketIDSuffix).equals("de.thewalkingdead"))
		         			{
		         				List<CustomerTransactions> ctl = tlog.customerTransactions;
		         				List<CustomerTransactions> pctl = new ArrayList<CustomerTransactions>();
		         				
		         				for(CustomerTransactions l:ctl)
		         				{
		         					if(l.PublisherID == 21) pctl.add(l);
		         				}
		         				tlog.customerTransactions = pctl;
		         			}
		         			else if(getString(R.string.PublisherID).equals("13"))
		         			{
		         				List<CustomerTransactions> ctl = tlog.customerTransactions;
		         				List<CustomerTransactions> pctl = new ArrayList<CustomerTransactions>();
		         				
		         				for(CustomerTransactions l:ctl)
		         				{
		         					if(l.PublisherID == 13) pctl.add(l);
		         				}
		         				tlog.customerTransactions = pctl;
		         			}
		         			else if(getString(R.string.PublisherID).equals("7"))
		         			{
		         				List<CustomerTransactions> ctl = tlog.customerTransactions;
		         				List<CustomerTransactions> pctl = new ArrayList<CustomerTransactions>();
		         				
		         				for(CustomerTransactions l:ctl)
		         				{
		         					if(l.PublisherID == 7) pctl.add(l);
		         				}
		         				tlog.customerTransactions = pctl;
		         			}
			        	}
			         	catch (Exception e)
			         	{	
			         		// token probably expired: log in again with the stored credentials and retry once
			         		try
			         		{
			         			// Credentials come from the default shared preferences under
			         			// "email" and "password", and are empty when missing.
			         			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			         			String pass1 = app_preferences.getString("password", ""); 
			         			String email = app_preferences.getString("email", "");

			         			ShopUser loginUser = new ShopUser();
			         			loginUser.EMail = email;
			         			loginUser.Password = pass1;

			         			// A new token replaces the session's token before the single
			         			// retry; the retried log is kept as returned, without the
			         			// publisher filtering above.
			         			application.setToken(Connection.getACSTokenPost(loginUser, getActivity()));
			         			tlog = Connection.queryTransactionLogPost(application.getToken(), activity);
			         		}
			         		catch(Exception ex)
			         		{
			         		}
			         	}
		         		
		         		
		         		
		         		
		         		// Reached on success and after the retry whether or not it worked; if both
		         		// queries threw, tlog is not reassigned.
		         		dlg.dismiss();
		         		// The adapter must be set on the UI thread; a null or empty log leaves the
		         		// list without an adapter.
		         		activity.runOnUiThread(new Runnable() {
			    		    public void run() 
			    		    {
			    		    	if((tlog!=null) && (tlog.customerTransactions.size() > 0))
			    		    	{
			    					CListAdapter transadapter = new CListAdapter(getActivity(), tlog.customerTransactions);
			    					setListAdapter(transadapter);
			    					getListView().setFastScrollEnabled(true);
			    		    	}
			    		    }
			    		});
		         }
		   };
		   worker.start();
	}
}
