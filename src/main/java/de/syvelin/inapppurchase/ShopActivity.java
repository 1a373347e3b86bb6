/*
 * Hosts the shop's tabbed screen: onCreate styles or hides the action bar according to the
 * MarketIDSuffix string resource, builds the shelf, store, account and help tabs, and picks the
 * starting tab. The nested TabManager listens to the tab host and swaps the matching fragment into
 * the realtabcontent container, creating each fragment on first selection. The manager is
 * published as application.tman on the shared SessionSingleton, which also carries fromDetail,
 * searchstring and lastActiveFrag between the activity and the manager. onStop sets the "shopstop"
 * preference that later onCreate calls read, and onSaveInstanceState stores the current tab tag
 * that onCreate reselects.
 */
package de.syvelin.inapppurchase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import de.syvelin.lib.ShopSerializer;
import de.syvelin.shark.lib.ReclickableTabHost;
import de.syvelin.shark.lib.SessionSingleton;
import de.syvelin.shark.lib.TypefaceSpan;
import de.syvelin.view.FragmentAccountSupport;
import de.syvelin.view.FragmentHelpSupport;
import de.syvelin.view.FragmentShelfSupport;
import de.syvelin.view.FragmentStoreSupport;

import java.util.HashMap;

public class ShopActivity extends ActionBarActivity {
	
	TabManager mTabManager;
	SessionSingleton application;
	/**
	 * The tab host found in the layout; getMyTabHost exposes it, and onSaveInstanceState reads its
	 * current tag.
	 */
	ReclickableTabHost mTabHost;


	public ReclickableTabHost getMyTabHost() {
		return mTabHost;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Results are forwarded by hand only to a fragment tagged "detail", and only when it is a
	    // store or bookshelf detail fragment; any other fragment under that tag, or none at all,
	    // receives nothing.
	    final Fragment fragment = getSupportFragmentManager().findFragmentByTag("detail");
	    // only call on detail fragment
	    if (fragment != null) {
			if (fragment instanceof FragmentStoreSupport.StoreDetailFragment) {
		        ((FragmentStoreSupport.StoreDetailFragment) fragment).onActivityResult(requestCode, resultCode, data);
			}
			if (fragment instanceof FragmentShelfSupport.BookShelfDetailFragment) {
		        ((FragmentShelfSupport.BookShelfDetailFragment) fragment).onActivityResult(requestCode, resultCode, data);				
			}
		}
	}


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		application =  SessionSingleton.getApplication(getApplicationContext());
		
    	// Only these three suffixes get a styled action bar: a custom background, a bold typeface
    	// span over the whole title, and a title color. The three branches differ in title text,
    	// color and icon. For any other suffix the bar is hidden once the layout is set.
    	if (getString(R.string.MarketIDSuffix).equals("de.syvelin")	| getString(R.string.MarketIDSuffix).equals("de.starwars") | getString(R.string.MarketIDSuffix).equals("de.thewalkingdead")) {
	        if (getString(R.string.MarketIDSuffix).equals("de.syvelin")) {
		        ActionBar actionbar = getSupportActionBar();
		        actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_background));
		        SpannableString s = new SpannableString("MAD DOG COMICS");
		        s.setSpan(new TypefaceSpan(this, "fonts/myriadprobold"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.himbeere)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        actionbar.setTitle(s);
		        actionbar.setIcon(getResources().getDrawable(R.drawable.ab_maddog));        	
			} else if (getString(R.string.MarketIDSuffix).equals("de.starwars")) {
		        ActionBar actionbar = getSupportActionBar();
		        actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.detail_tabbuttons));
		        SpannableString s = new SpannableString("STAR WARS COMICS");
		        s.setSpan(new TypefaceSpan(this, "fonts/myriadprobold"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        actionbar.setTitle(s);				
			} else if (getString(R.string.MarketIDSuffix).equals("de.thewalkingdead")) {
		        ActionBar actionbar = getSupportActionBar();
		        actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.detail_tabbuttons));
		        SpannableString s = new SpannableString("THE WALKING DEAD");
		        s.setSpan(new TypefaceSpan(this, "fonts/myriadprobold"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        actionbar.setTitle(s);		        
			}    		
		}
    	
		// On API levels above 8 the thread policy permits everything, so StrictMode reports
		// nothing for work done on this thread, including disk or network access.
		if (android.os.Build.VERSION.SDK_INT > 8) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		setContentView(R.layout.fragment_tabs);
		
    	if (!(getString(R.string.MarketIDSuffix).equals("de.syvelin")	| getString(R.string.MarketIDSuffix).equals("de.starwars") | getString(R.string.MarketIDSuffix).equals("de.thewalkingdead"))) {
	        getSupportActionBar().hide();
		}
		
		mTabHost = (ReclickableTabHost)findViewById(android.R.id.tabhost);
		if (android.os.Build.VERSION.SDK_INT >= 12) {
			// addOnAttachStateChangeListener exists from API 12 on. Once the host is attached, it
			// is removed as a touch-mode listener of its view tree, so touch-mode changes no
			// longer reach the tab host.
			mTabHost.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewDetachedFromWindow(View v) {
				}
				@Override
				public void onViewAttachedToWindow(View v) {
					mTabHost.getViewTreeObserver().removeOnTouchModeChangeListener(mTabHost);
				} 
			});
		}
		
		// setup must run before any tab is added, because it looks up the tab widget and content
		// frame that addTab needs.
		mTabHost.setup();

		// The manager registers itself as the host's tab-change listener in its constructor, so it
		// must exist before tabs are added or selected.
		mTabManager = new TabManager(this, mTabHost, R.id.realtabcontent);
		
		application.tman = mTabManager;		
		
		// The tab set depends on the suffix. de.mosaik, de.splitter and de.ehapa add four tabs in
		// the order shelf, store, account, help. Every other suffix leaves out the store tab when
		// the ReadOnly string is not "false". TabManager.onTabChanged relies on these positions:
		// shelf 0, store 1, account 2, help 3, or shelf 0, account 1, help 2 without the store
		// tab.
		if (getString(R.string.MarketIDSuffix).equals("de.mosaik")) {
			mTabManager.addTab(mTabHost.newTabSpec("shelf").setIndicator("",getResources().getDrawable(R.drawable.empty_tab)), FragmentShelfSupport.BookShelfFragment.class, null);
			mTabManager.addTab(mTabHost.newTabSpec("store").setIndicator(""
					,getResources().getDrawable(R.drawable.empty_tab)), FragmentStoreSupport.StoreViewFragment.class, null);
			mTabManager.addTab(mTabHost.newTabSpec("account").setIndicator(""
					,getResources().getDrawable(R.drawable.empty_tab)), FragmentAccountSupport.AccountToogleFragment.class, null);
			mTabManager.addTab(mTabHost.newTabSpec("help").setIndicator("", getResources().getDrawable(R.drawable.empty_tab)), FragmentHelpSupport.CountingFragment.class, null);			
		} else if (getString(R.string.MarketIDSuffix).equals("de.splitter") | getString(R.string.MarketIDSuffix).equals("de.ehapa")) {
			mTabManager.addTab(mTabHost.newTabSpec("shelf").setIndicator("",getResources().getDrawable(R.drawable.shelftab)), FragmentShelfSupport.BookShelfFragment.class, null);
			mTabManager.addTab(mTabHost.newTabSpec("store").setIndicator(""
					,getResources().getDrawable(R.drawable.storetab)), FragmentStoreSupport.StoreViewFragment.class, null);
			mTabManager.addTab(mTabHost.newTabSpec("account").setIndicator(""
					,getResources().getDrawable(R.drawable.accounttab)), FragmentAccountSupport.AccountToogleFragment.class, null);
			mTabManager.addTab(mTabHost.newTabSpec("help").setIndicator("", getResources().getDrawable(R.drawable.helptab)), FragmentHelpSupport.CountingFragment.class, null);
		} else {
			
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// shopstop stays false until onStop first writes true. Both branches then add the same
			// tabs, except that a saved "Restore" serializable replaces the tab host and no tabs
			// are added.
			boolean shopstop = app_preferences.getBoolean("shopstop", false);
			
			if (shopstop==false) {
				
			mTabManager.addTab(mTabHost.newTabSpec("shelf").setIndicator("",getResources().getDrawable(R.drawable.shelftab)), FragmentShelfSupport.BookShelfFragment.class, null);
			if (getString(R.string.ReadOnly).equals("false")) {
				mTabManager.addTab(mTabHost.newTabSpec("store").setIndicator(""
						,getResources().getDrawable(R.drawable.storetab)), FragmentStoreSupport.StoreViewFragment.class, null);
			}
			mTabManager.addTab(mTabHost.newTabSpec("account").setIndicator(""
					,getResources().getDrawable(R.drawable.accounttab)), FragmentAccountSupport.AccountToogleFragment.class, null);
			mTabManager.addTab(mTabHost.newTabSpec("help").setIndicator("", getResources().getDrawable(R.drawable.helptab)), FragmentHelpSupport.CountingFragment.class, null);
			
			} else {			
				if (savedInstanceState!=null && savedInstanceState.getSerializable("Restore") != null) { 
					mTabHost = (ReclickableTabHost)savedInstanceState.getSerializable("Restore");
				} else {
					mTabManager.addTab(mTabHost.newTabSpec("shelf").setIndicator("",getResources().getDrawable(R.drawable.shelftab)), FragmentShelfSupport.BookShelfFragment.class, null);
					if (getString(R.string.ReadOnly).equals("false")) {
						mTabManager.addTab(mTabHost.newTabSpec("store").setIndicator(""
								,getResources().getDrawable(R.drawable.storetab)), FragmentStoreSupport.StoreViewFragment.class, null);
					}
					mTabManager.addTab(mTabHost.newTabSpec("account").setIndicator(""
							,getResources().getDrawable(R.drawable.accounttab)), FragmentAccountSupport.AccountToogleFragment.class, null);
					mTabManager.addTab(mTabHost.newTabSpec("help").setIndicator("", getResources().getDrawable(R.drawable.helptab)), FragmentHelpSupport.CountingFragment.class, null);										
				}	
			}
		}

		
		
		// The background indices assume the four-tab order added above for de.mosaik.
		if (getString(R.string.MarketIDSuffix).equals("de.mosaik")) {
			mTabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.mosshelftab);
			mTabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.mosstoretab);
			mTabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.mosaccounttab);
			mTabHost.getTabWidget().getChildAt(3).setBackgroundResource(R.drawable.moshelptab);
			
		} else if (getString(R.string.MarketIDSuffix).equals("de.splitter") | getString(R.string.MarketIDSuffix).equals("de.ehapa")  | getString(R.string.MarketIDSuffix).equals("de.syvelin")	| getString(R.string.MarketIDSuffix).equals("de.starwars")| getString(R.string.MarketIDSuffix).equals("de.thewalkingdead") && mTabHost!=null) {
			
			double tabsWidth = mTabHost.getTabWidget().getChildAt(0).getLayoutParams().height;

			// Every tab indicator gets the same background, and the strip and dividers are
			// removed.
			for (int i=0; i<mTabHost.getTabWidget().getChildCount();i++) {
				mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.detail_tabbuttons);
			}

			mTabHost.getTabWidget().setStripEnabled(false);
			mTabHost.getTabWidget().setDividerDrawable(null);
						
		}

		
		
		// If no tab host is available, an empty one is created so the calls below do not fail, and
		// the activity hands over to BookReader and finishes.
		if (mTabHost==null) {
			System.err.println("ERROR");
			mTabHost = new ReclickableTabHost(getBaseContext());
			
			Intent intent = new Intent(this, BookReader.class);
			startActivity(intent);
			finish();
			
		}		
						
		// The default tab is store when the ReadOnly string is "false", otherwise shelf. A tag
		// saved by onSaveInstanceState then overrides it. Switching to a different tab runs
		// TabManager.onTabChanged, which attaches that tab's fragment.
		if (getString(R.string.ReadOnly).equals("false")) {
			mTabHost.setCurrentTabByTag("store");
		} else {
			mTabHost.setCurrentTabByTag("shelf");
		}

		if (savedInstanceState != null) { 
			    mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab")); //set the current tab based on our saved tab id
		}
		
	}

	@Override
	protected void onStart() {
		
		super.onStart();
		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		super.onRestoreInstanceState(savedInstanceState);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		
	}	

	@Override
    public boolean onTouchEvent(final MotionEvent event) {
		// Touch events that no view consumed are reported as not handled.
		return false;  
    }

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// TabManager clears fromDetail on every tab change. While it is true, the back key
			// goes to the default handling instead of the exit dialog.
			if (!application.fromDetail) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(ShopActivity.this);
            	if (!getString(R.string.MarketIDSuffix).equals("de.splitter")) {
            		alertDialog.setIcon(R.drawable.saddog); 
            	}
            	alertDialog.setTitle(R.string.exit);				
            	alertDialog.setMessage(R.string.reallyend);
            	alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int which) {
            			
            		    // Before finishing, the installed and trial product lists held in the
            		    // SessionSingleton are written out through ShopSerializer.
            		    ShopSerializer.serializeInstalledProductList(application.installedProducts, ShopActivity.this);
            		    ShopSerializer.serializeInstalledTrialProductList(application.installedTrialProducts, ShopActivity.this);
            			ShopActivity.this.finish();
            		}
				});
            	alertDialog.setNegativeButton(R.string.no, null);
            	alertDialog.show();
            	// the dialog decides whether the activity is closed
            	return true;
            }
		}
		return super.onKeyDown(keyCode, event);	
	}	

	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // This tag is read back in the last step of onCreate to reselect the same tab after
        // recreation.
        outState.putString("tab", mTabHost.getCurrentTabTag()); //save the tab selected
    }

	@Override
	protected void onStop() {
		super.onStop();

		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());	
		SharedPreferences.Editor editor = app_preferences.edit();
		// Once the activity has stopped, this flag stays true in the default preferences, and
		// onCreate reads it to choose its tab-building branch.
		editor.putBoolean("shopstop", true);
		editor.commit();
		
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the manager this instance published is cleared, so a manager set by another
		// ShopActivity instance stays in place.
		if (application != null && application.tman == mTabManager) {
			application.tman = null;
		}
		
	}	
	
    /**
     * This is a helper class that associates fragments with the tabs in a
     * tab host. Each tab gets a dummy view as its content, and the TabManager
     * listens to tab changes and switches to the matching fragment shown in a
     * separate content area whenever the selected tab changes.
     */
	public static class TabManager implements TabHost.OnTabChangeListener {
		private final FragmentActivity mActivity;
		private final ReclickableTabHost mTabHost;
		private final int mContainerId;
		/**
		 * Keyed by tab tag. The same tag is the fragment's tag in the fragment manager, which is
		 * how addTab finds fragments restored from saved state.
		 */
		private final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
		/**
		 * The tab whose fragment is currently shown, or null before the first selection;
		 * onTabChanged compares it by reference to detect reselection.
		 */
		TabInfo mLastTab;
		private SessionSingleton application;
     
		
		/**
		 * Holds the necessary information of every tab.
		 */
		static final class TabInfo {
			private final String tag;
			private final Class<?> clss;
			private final Bundle args;
			/**
			 * Null until the tab is first selected or a restored fragment is found; after that the
			 * same instance is detached and reattached rather than recreated.
			 */
			private Fragment fragment;
			TabInfo(String _tag, Class<?> _class, Bundle _args) {
				tag = _tag;
				clss = _class;
				args = _args;
			}
		}

		/**
		 * A dummy TabFactory for the creation of a Tab.
		 */
		static class DummyTabFactory implements TabHost.TabContentFactory {
			private final Context mContext;

			public DummyTabFactory(Context context) {
				mContext = context;
			}

			@Override
			public View createTabContent(String tag) {
				// An empty zero-size view fills the tab host's own content slot, because the real
				// content lives in the container that the fragment transactions manage.
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}
     
		/**
		 * Gets the application and the mActivity, sets the TabHost and container id and listener for the tab
		 * @param activity
		 * @param tabHost the tab host whose tabs are managed
		 * @param containerId
		 */
		public TabManager(FragmentActivity activity, ReclickableTabHost tabHost, int containerId) {
			mActivity = activity;
			mTabHost = tabHost;
			mContainerId = containerId;
			// From here on, every tab change on this host, including the setCurrentTab calls in
			// onCreate and in onTabChanged itself, goes through onTabChanged.
			mTabHost.setOnTabChangedListener(this);
			application = SessionSingleton.getApplication(activity.getApplicationContext());
		}
     
		/**
		 * Defines all the informations for the tab and adds it to the tabHost
		 * @param tabSpec A specification to set a tab
		 * @param clss The fragment that should treated by this tab
		 * @param args Bundle, can be null (not required)
		 */
		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
			//set the factory for this tab
			tabSpec.setContent(new DummyTabFactory(mActivity));
			String tag = tabSpec.getTag();
     
			TabInfo info = new TabInfo(tag, clss, args);
     
			// Check to see if we already have a fragment for this tag, probably
			// from a previously saved state.  If so, deactivate it, because our
			// initial state is that a tab isn't shown.
			info.fragment = mActivity.getSupportFragmentManager().findFragmentByTag(tag);
			if (info.fragment != null && !info.fragment.isDetached()) {
				FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
				ft.detach(info.fragment);
				ft.commit();
			}
			
			//add tab to the collection
			mTabs.put(tag, info);
			//add tab to the tab indicator
			mTabHost.addTab(tabSpec);
		}
     
		@Override
		public void onTabChanged(String tabId) {
			// newTab is null when tabId is not one of the added tags. Every tab change clears
			// fromDetail, which re-enables the back-key exit dialog, and clears the shared search
			// string.
			TabInfo newTab = this.mTabs.get(tabId);
			application.fromDetail = false;
			application.searchstring = null;
			System.gc();	
			
			
			if (mActivity.getString(R.string.ReadOnly).equals("false")) {					
				// When onTabChanged runs for the tab already shown, the host is switched to
				// another tab and straight back. Example: reselecting store (index 1) selects
				// index 2, which shows account, then index 1, which detaches everything and
				// reattaches the store fragment. Its view is rebuilt and any browse or detail
				// fragment is gone, while the outer call sees mLastTab equal to newTab and commits
				// nothing more.
				if (this.mLastTab == newTab)
				{
					if (tabId.equals("shelf")){
						mTabHost.setCurrentTab(3);
						mTabHost.setCurrentTab(0);
						
					} else if (tabId.equals("store")){
						mTabHost.setCurrentTab(2);
						mTabHost.setCurrentTab(1);
						
					} else if (tabId.equals("account")){
						mTabHost.setCurrentTab(3);
						mTabHost.setCurrentTab(2);
						
					} else if (tabId.equals("help")){
						mTabHost.setCurrentTab(2);
						mTabHost.setCurrentTab(3);
					}
				}						
			} else {
				// Without a store tab the indices shift to shelf 0, account 1, help 2.
				if (this.mLastTab == newTab)
				{
					if (tabId.equals("shelf")){
						mTabHost.setCurrentTab(2);
						mTabHost.setCurrentTab(0);
						
					} else if (tabId.equals("account")){
						mTabHost.setCurrentTab(2);
						mTabHost.setCurrentTab(1);
						
					} else if (tabId.equals("help")){
						mTabHost.setCurrentTab(1);
						mTabHost.setCurrentTab(2);
					}
				}
					
			}
			
			if (this.mLastTab != newTab) {
				FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
				
				// Skipped on the very first selection. After that, every tab fragment plus any
				// fragment tagged browse or detail is detached, so only the new tab's fragment
				// remains in the container.
				if (mLastTab != null && application.lastActiveFrag != null) {

					FragmentManager fm = mActivity.getSupportFragmentManager();
				    Fragment browseFragment = fm.findFragmentByTag("browse");
				    Fragment detailFragment = fm.findFragmentByTag("detail");
				    Fragment shelfFragment = fm.findFragmentByTag("shelf");
				    Fragment storeFragment = fm.findFragmentByTag("store");
				    Fragment accountFragment = fm.findFragmentByTag("account");
				    Fragment helpFragment = fm.findFragmentByTag("help");		
				    
				    if (browseFragment!=null) {
				    	ft.detach(browseFragment);
				    }
				    if (detailFragment!=null) {
				    	ft.detach(detailFragment);
				    }
				    if (shelfFragment!=null) {
				    	ft.detach(shelfFragment);
				    }
				    if (storeFragment!=null) {
				    	ft.detach(storeFragment);
				    }
				    if (accountFragment!=null) {
				    	ft.detach(accountFragment);
				    }
				    if (helpFragment!=null) {
				    	ft.detach(helpFragment);
				    }				    
				    
				}						    
			     
				if (newTab != null) {
					// A tab's fragment is created once, on first selection, and added under the
					// tab tag; later selections reattach that same instance.
					if (newTab.fragment == null) {
						newTab.fragment = Fragment.instantiate(mActivity, newTab.clss.getName(), newTab.args);
						ft.add(mContainerId, newTab.fragment, newTab.tag);
					} else {
						ft.attach(newTab.fragment);
					}
				}
				application.lastActiveFrag = newTab.fragment;
				this.mLastTab = newTab;
				ft.commit();
				// Runs the transaction immediately, so the fragment is in place before
				// onTabChanged returns and before an outer reselection call continues.
				mActivity.getSupportFragmentManager().executePendingTransactions();
			}			
		} 
	}

	
}
