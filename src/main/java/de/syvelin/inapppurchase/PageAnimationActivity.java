/*
 * Shows the currently selected book as a full-screen PageAnimationView and keeps the reading
 * position in sync. onCreate takes the page list from the shared SessionSingleton, loading it from
 * the database when it is empty, builds the view and logs an open event on a background thread.
 * Key handlers move between panels or, on back, save the position locally and to the server before
 * finishing. The options menu opens settings, the imprint or a page-picker dialog. The view is
 * kept in the static pav field so the nested dialog fragment can reach it.
 */
package de.syvelin.inapppurchase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.Toast;

import de.syvelin.shark.lib.Book;
import de.syvelin.shark.lib.Connection;
import de.syvelin.shark.lib.Page;
import de.syvelin.shark.lib.PageAdapter;
import de.syvelin.shark.lib.SessionSingleton;
import de.syvelin.shark.lib.Singleton;
import de.syvelin.shark.lib.TrackerObject;
import de.syvelin.view.FirstReadDialog;
import de.syvelin.view.PageAnimationView;

import java.util.Date;
import java.util.Locale;

public class PageAnimationActivity extends ActionBarActivity {
	private Singleton session = Singleton.getSession();
	private SessionSingleton application;
	/**
	 * Static so the static nested MyDialogFragment can drive the view; reset to null in each
	 * onCreate and left null when no pages can be loaded.
	 */
	static PageAnimationView pav;

	/**
	 * True when the package manager reports the Google TV system feature; onKeyDown uses it to
	 * swallow the menu key.
	 */
	public static boolean isGoogleTV(Context context) {
		return context.getPackageManager().hasSystemFeature(
				"com.google.android.tv");
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		Boolean firstRead = prefs.getBoolean("firstRead", true);

		// Window features must be requested before setContentView, which happens further down;
		// requesting one afterwards throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ActionBar actionbar = this.getSupportActionBar();

		actionbar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#33000000")));
		// store application variables
		application = SessionSingleton.getApplication(getApplicationContext());

		actionbar.hide();
		pav = null;
		// if the ebook was closed wrong or no pages exist
		try {
			if (application.getBooks().get(application.getBook()).getPageList()
					.size() == 0) {
				// fill page array from db
				try {
					// Database failures are swallowed here; the empty-list check below then
					// catches that case and closes the activity with an installation-error toast.
					application.getDbHelper().open();
					application
							.getBooks()
							.get(application.getBook())
							.setPageList(
									application.getDbHelper()
											.fetchPagesFromBook(
													application.getBookId(),
													PageAnimationActivity.this));
					application.getDbHelper().close();
				} catch (Exception e) {

				}
				if (application.getBooks().get(application.getBook())
						.getPageList().size() != 0) {
					pav = new PageAnimationView(PageAnimationActivity.this,
							application.getBooks().get(
									application.getBook()).getPageList());
				} else {
					Toast.makeText(this,
							getString(R.string.installationerror),
							Toast.LENGTH_SHORT).show();
					PageAnimationActivity.this.finish();
				}
			} else {
				pav = new PageAnimationView(PageAnimationActivity.this, application.getBooks()
						.get(application.getBook()).getPageList());
			}
			if (pav != null) {
				setContentView(pav);
				// Builds a tracker record for opening this book, queues it on the session stack,
				// serializes the session and sends pending trackers, all on a worker thread so
				// network work stays off the UI thread; any exception is only printed.
				Thread mythread = new Thread(new Runnable() {
					public void run() {

						try {

							String m_szDevIDShort = "android_id";
							if (m_szDevIDShort.toLowerCase().equals(
									"android_id")) {
								m_szDevIDShort = Build.SERIAL;
							}
							TrackerObject tro = new TrackerObject();
							tro.appID = getString(R.string.tracker_app_id);
							tro.appVersion = getPackageManager()
									.getPackageInfo(getPackageName(), 0).versionName;
							tro.device = Build.MANUFACTURER + " "
									+ Build.PRODUCT + " " + Build.MODEL;
							tro.device_os = Build.VERSION.SDK_INT + "";
							tro.eventCreated = DateFormat.format(
									"yyyy-MM-dd HH:mm:ss", new Date()) + "";
							tro.eventHint = application.getBookId() + "";
							// The event code depends on whether the current book id is among the
							// installed trial products: "202" for a trial, "201" otherwise.
							if (application.installedTrialProducts
									.contains(application.getBookId())) {
								tro.event = "202";
							} else {
								tro.event = "201";
							}
							tro.languageCode = Locale.getDefault().getLanguage();
							tro.marketID = getString(R.string.market_id);
							tro.osID = getString(R.string.os_id);
							tro.trackerID = m_szDevIDShort;
							session.trackerStack.add(tro);
							Singleton.serializeSingleton(PageAnimationActivity.this);
							Connection
									.sendTracker(PageAnimationActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
				mythread.start();
				// The first-read dialog appears while the "firstRead" preference is unset or true;
				// this class never writes that preference.
				if (firstRead) {
						FirstReadDialog fd = new FirstReadDialog(this);
						fd.show();				
				}
			}
		} catch (IndexOutOfBoundsException e) {
			this.finish();
		}
		
		
		final Intent myIntent2 = new Intent(this, TestActivity.class);
	
	    startActivity(myIntent2);
	}

	/**
	 * Returning true consumes the event, so the menu key does nothing on TV devices; every other
	 * key gets the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isGoogleTV(getApplicationContext()) && (keyCode == KeyEvent.KEYCODE_MENU)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Back saves the page to preferences, posts the reading state in the background, resets
		// the panel counters, the view offset and zoom to 1, stops sound and finishes; the remote
		// save uses getCpage while savePreferences uses getPage.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			pav.setNotClosedThread(false);
			 savePreferences();
			saveReadingstateAsync(
					PageAnimationActivity.this,
					application.getBooks().get(
							application.getBook()).bookId,
					application.getCpage(), application.getPanel(),
					application
							.getToken());
			application.setPanel(0);
			application.setCpanel(0);
			pav.setPosX(0);
			pav.setPosY(0);
			pav.setZoomfaktor(1);
			pav.stopSound();
			finish();
		}
		// The directional pad steps to the previous or next panel; the event still reaches the
		// superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			pav.getNextPanel(false);
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

			pav.getNextPanel(true);
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * The arguments are evaluated in onKeyUp before setPanel(0), so the thread uploads the values
	 * from the moment back was pressed while the activity finishes right away.
	 */
	private void saveReadingstateAsync(final Activity activity,
			final int bookId, final int page, final int panel, final String token ) {
		Thread th = new Thread() {
			@Override
			public void run() {
					Connection.saveReadingStatePost(bookId, page,panel, token, activity);
			}
		};
		th.start();
	}

	@Override
	protected void onStop() {
		// Saving in onStop as well keeps the position when the activity is left without the back
		// key.
		super.onStop();
		// store current page in shared prefs
		savePreferences();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Closes the database in case it is still open; failures are only printed.
			application.getDbHelper().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The three settings are stored as strings and parsed on each resume, so changes made in
		// SettingsActivity apply on return; a non-numeric value throws NumberFormatException.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		pav.setControl(Integer
				.parseInt(prefs.getString("controlPref", "0")));
		pav.setAnimspeed(Integer
				.parseInt(prefs.getString("animPref", "0")));
		pav.setOverrideColor(Integer.parseInt(prefs
				.getString("coloroverride", "0")));
		
	}

	public void savePreferences() {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = prefs.edit();
			// Keys carry the book id, so book 42 stores "lastPage42" and "lastPanel42", both as
			// strings; any exception, such as a missing book index, is swallowed and nothing is
			// saved.
			String pagekey = "lastPage"
					+ application.getBooks().get(application.getBook()).bookId;
			
			
			editor.putString(pagekey, application.getPage() + "");
			editor.putString("lastPanel"
					+ application.getBooks().get(application.getBook()).bookId, application.getPanel()+"");
			editor.putBoolean("onlyPages", pav.isOnlyPages());
			editor.commit();
		} catch (Exception e) {

		}
	}

	void showDialog() {
		// Any fragment tagged "dialog" is removed first so only one picker exists; addToBackStack
		// lets back pop the dialog transaction.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {

			ft.remove(prev);
		}
		ft.addToBackStack(null);

		// Create and show the dialog.
		DialogFragment newFragment = MyDialogFragment.newInstance();
		newFragment.setCancelable(true);
		newFragment.show(ft, "dialog");

	}

	/**
	 * Page-picker dialog: a horizontal Gallery of the current book's pages; picking one sets the
	 * session page, resets the panel and tells the static view to flip to it.
	 */
	public static class MyDialogFragment extends DialogFragment {
		SessionSingleton application;

		private Gallery gallery;
		private Dialog dialog;

		static MyDialogFragment newInstance() {
			MyDialogFragment f = new MyDialogFragment();

			Bundle args = new Bundle();
			f.setArguments(args);

			return f;
		}

		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			gallery = new Gallery(getActivity());
			application = SessionSingleton.getApplication(this.getActivity());
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			try {

				gallery.setAdapter(new PageAdapter(getActivity(),
						application.getBooks().get(
								application.getBook())));
				gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int pos, long id) {
						// When direction is true, gallery positions equal page indexes; otherwise
						// the order is mirrored, so with 10 pages position 2 selects page 10 - 1 -
						// 2 = 7.
						if (application.getBooks().get(application.getBook()).direction) {
							application.setPage(pos);
							application.setCpage(pos);
						} else {
							application
									.setPage(application.getBooks()
											.get(application.getBook())
											.getPageList().size()
											- 1 - pos);
							application
									.setCpage(application.getBooks()
											.get(application.getBook())
											.getPageList().size()
											- 1 - pos);
						}
						application.setPanel(0);
						application.setCpanel(0);
						pav.setOpenedDialog(false);
						pav.setAnim(true);
						pav.setPageFlip(true);

						getDialog().dismiss();

					}
				});
				gallery.setSpacing(scaled(5));
				// Preselects the current page with the same mirroring as the click handler, using
				// the stored page number of the entry at the current cpage.
				if (application.getBooks().get(application.getBook()).direction) {
					gallery.setSelection(application.getBooks()
							.get(application.getBook()).getPageList()
							.get(application.getCpage()).getPageNr());
				} else {
					gallery.setSelection(application.getBooks()
							.get(application.getBook()).getPageList().size()
							- 1
							- application.getBooks()
									.get(application.getBook()).getPageList()
									.get(application.getCpage()).getPageNr());
				}
				dialog = new Dialog(getActivity());
				dialog.setTitle(R.string.menuPageselect);

				dialog.setContentView(gallery,
						new Gallery.LayoutParams(640,
								Gallery.LayoutParams.WRAP_CONTENT));

				dialog.setCancelable(true);
				return dialog;
			} catch (IndexOutOfBoundsException e) {
				// An out-of-range book or page index yields a blank dialog rather than a crash.
				return new Dialog(getActivity());
			}

		}

		/**
		 * Scales a length from an 800-pixel reference height to the screen height; 5 on a
		 * 1600-pixel-high screen gives 10, and the result is truncated toward zero.
		 */
		public int scaled(int zahl) {
			float orig = 800;
			float x = getActivity().getResources().getDisplayMetrics().heightPixels;
			return (int) (zahl * x / orig);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu1) {
		getMenuInflater().inflate(R.menu.menu, menu1);
		return super.onCreateOptionsMenu(menu1);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items

		if (item.getItemId() == R.id.menuSettings) {
			Intent i = new Intent();
			i.setClass(this, SettingsActivity.class);
			startActivity(i);
			return true;
		} else if (item.getItemId() == R.id.menuPageselect) {
			// The view is marked as having an open dialog before it is shown; the gallery click
			// handler clears the flag again.
			pav.setOpenedDialog(true);
			showDialog();
			return true;
		} else if (item.getItemId() == R.id.menuEnablePageChange) {

			// Toggles page-only mode and flips the menu icon to match; savePreferences persists
			// the flag under "onlyPages".
			if (pav.isOnlyPages()) {

				pav.setOnlyPages(false);
				item.setIcon(android.R.drawable.button_onoff_indicator_off);
			} else {
				pav.setOnlyPages(true);
				item.setIcon(android.R.drawable.button_onoff_indicator_on);

			}
			return true;
		} else if (item.getItemId() == R.id.menuImpressum) {
			Intent i = new Intent();
			i.putExtra("type", "impressum");
			
			i.setClass(this, ImpressumActivity.class);
			startActivity(i);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
