/*
 * Runs the tablet shop screen, which shows a genre or series list, a product list and a detail
 * frame side by side. onCreate reads the session's viewstate and builds one of three layouts:
 * setBrowseView, setHomeView or setShelfView. The layout builders and every click handler replace
 * the static listItem, adapter and productlistView together, so position-based code (onStart, the
 * context menu, ListImageHandler, refreshComicLst) indexes the list that is on screen. Installing
 * a comic starts a worker thread that fetches product data and passes it to an image download
 * task; deleting one clears its files, its database row, its installed-list entry and its book.
 * The navigation buttons change viewstate, relaunch this activity with its own intent and finish
 * the current instance.
 */
package de.syvelin.inapppurchase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import de.syvelin.lib.ShopSerializer;
import de.syvelin.lib.ShopUser;
import de.syvelin.shark.lib.Book;
import de.syvelin.shark.lib.CatalogItem;
import de.syvelin.shark.lib.ComicArrayAdapterTab;
import de.syvelin.shark.lib.ComicFinder;
import de.syvelin.shark.lib.ComicFinder.sortBy;
import de.syvelin.shark.lib.ComicItem;
import de.syvelin.shark.lib.Connection;
import de.syvelin.shark.lib.FileHandler;
import de.syvelin.shark.lib.Genre;
import de.syvelin.shark.lib.GenreArrayAdapter;
import de.syvelin.shark.lib.ImageDownloadTask;
import de.syvelin.shark.lib.ProductItem;
import de.syvelin.shark.lib.SessionSingleton;
import de.syvelin.shark.lib.SessionSingleton.ViewState;
import de.syvelin.shark.lib.StoreImageDownloadTask.storeDownload;
import de.syvelin.view.DetailTabFragment;
import de.syvelin.view.FeaturedTabFragment;
import de.syvelin.view.FragmentAccountSupport.AccountToogleFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnItemClickListener itself, so clicks from both the genre list and the product list
 * reach onItemClick, which tells them apart by comparing the AdapterView with the genrelistView
 * and productlistView fields.
 */
public class ShopActivityTab extends FragmentActivity implements
		OnItemClickListener {

	private ListView genrelistView;
	/**
	 * Static so that the static refreshComicLst and refreshView can reach it without an instance;
	 * it holds whatever the most recent set*View call assigned, so those statics work only after
	 * onCreate has run.
	 */
	public static ListView productlistView;
	/**
	 * Replaced with a new adapter, never refilled, whenever the shown list changes; the context
	 * menu, deleteEntry and onStart read rows from it by position.
	 */
	public static ComicArrayAdapterTab adapter;
	private static ArrayAdapter genreadapter; 
	private SessionSingleton application;
	private static ImageButton btn_mycomics;
	private EditText et_search;
	private Button btn_filter1;
	private Button btn_filter2;
	private Button btn_filter3;
	private Button btn_filter4;
	private SearchTabDialog sd;
	
	/**
	 * The list the current adapter was built on. installEntry takes items from it by adapter
	 * position, and onStart and ListImageHandler scan it, so it must be reassigned together with
	 * adapter.
	 */
	public static ArrayList<ComicItem> listItem = null;
	private FeaturedTabFragment featuretabfragment;
	/**
	 * Set by setBrowseView, setShelfView and product clicks in home state; onStart and onItemClick
	 * call into it only after a null check.
	 */
	public static DetailTabFragment detailtabfragment;
	private static ListFragment productList;
	/**
	 * Mirrors the visibility of btn_mycomics, letting refreshView turn the button on only once.
	 */
	private static boolean myComicsButtonShown = false;
	private Activity activity;
	private ProductItem pi;
	private AlertDialog.Builder alertDialog;
	/**
	 * Holds adapter positions that installEntry has started loading, while
	 * application.loadingProducts holds comic IDs.
	 */
	private List<Integer> loadingProducts = new ArrayList<Integer>();
	/**
	 * Lets onStart fill the featured view only on the first start in home state.
	 */
	private boolean isStarting = true;
	
	public DetailTabFragment getDetailtabfragment() {
		return detailtabfragment;
	}
	@Override
	protected void onStart() {
		super.onStart();
		// In browse and shelf states this re-selects the last viewed comic. For example, if
		// lastComic has ID 42 and sits at index 3 of listItem, the loop stops with position 3. If
		// no entry matches, position ends at the list size. With no lastComic, the first adapter
		// row is shown and position stays 0.
		if (application.viewstate.equals(ViewState.BROWSE) || application.viewstate.equals(ViewState.SHELF)) {
			int position = 0;
			ComicItem ci = null;
			if (application.lastComic != null) {
				ci = application.lastComic;
				// listItem is assigned by the set*View call at the end of onCreate, which runs
				// before onStart.
				for (ComicItem lci : listItem) {
					if (lci.ID == ci.ID) {
						break;
					}
					position++;
				}
			} else if (adapter != null && adapter.getCount() > 0) {
				ci = adapter.getItem(0);
			}
			if (ci != null) {
				if (detailtabfragment != null) {
					detailtabfragment.setDetailView(ci);
					productlistView.setSelection(position);
				}
			}
		} else if (isStarting) {
			featuretabfragment.setFeaturedView(application.getFeaturedProductCatalogItem());
			isStarting = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens an exit confirmation unless the user came from the detail view.
		// Returning true consumes the key, and every other key falls through to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && !application.fromDetail) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					ShopActivityTab.this);
			alertDialog.setIcon(R.drawable.saddog);
			alertDialog.setTitle(R.string.exit);
			alertDialog.setMessage(R.string.reallyend);
			alertDialog.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Both installed lists are written out before finish, so installs and
							// deletions from this session persist.
							ShopSerializer
									.serializeInstalledProductList(
											application.installedProducts,
											ShopActivityTab.this);
							ShopSerializer
									.serializeInstalledTrialProductList(
											application.installedTrialProducts,
											ShopActivityTab.this);
							ShopActivityTab.this.finish();
						}
					});
			// A null listener simply dismisses the dialog and keeps the activity running.
			alertDialog.setNegativeButton(R.string.no, null);
			alertDialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast holds because the context menu is registered only on productlistView, in
		// setShelfView.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		ComicItem ci = adapter.getItem(info.position);
		menu.setHeaderTitle(ci.Title + " ...");
		boolean installed = false;
		// The |= keeps installed true once any book matches, so the loop always scans the whole
		// book list.
		for (Book book : application.getBooks()) {
			installed |= book.bookId == ci.ID;
		}
		// Every item shares group 0, the view's id and order 0, so onContextItemSelected can tell
		// them apart only by comparing title text.
		if (installed) {
			menu.add(0, v.getId(), 0, getString(R.string.read));
			menu.add(0, v.getId(), 0, getString(R.string.delete));
		} else {
			menu.add(0, v.getId(), 0, getString(R.string.install));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();
		if (item.getTitle().equals(getString(R.string.read))) {
			ComicItem ci = adapter.getItem(info.position);
			// bookpos is an index into application.getBooks(), which readEntry expects, and not an
			// adapter position. If no book matches, it ends equal to the number of books.
			int bookpos = 0;
			for (Book book : application.getBooks()) {
				if (book.bookId == ci.ID) {
					break;
				}
				bookpos++;
			}
			readEntry(bookpos);
		} else if (item.getTitle().equals(getString(R.string.install))) {
			installEntry(info.position);
		} else if (item.getTitle().equals(getString(R.string.delete))) {
			deleteEntry(info.position);
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Selects the book at the given index of the session's book list, records its ID and resets
	 * page, current page, panel and current panel to 0 so the reader opens at the start before
	 * PageAnimationActivity launches.
	 */
	public void readEntry(int position) {
		application.setBook(position);
		application.setBookId(application.getBooks().get(position).bookId);
		application.setPage(0);
		application.setCpage(0);
		application.setPanel(0);
		application.setCpanel(0);
		Intent intent = new Intent(this, PageAnimationActivity.class);
		this.startActivity(intent);
	}

	/**
	 * position indexes the adapter and bookpos indexes the session's book list. Only the files on
	 * the SD card are removed here; deleteEntry handles the database row and the lists.
	 */
	public void freeEntry(int position, int bookpos) {
		application.setBook(bookpos);
		ComicItem ci = adapter.getItem(position);
		FileHandler.deleteBookfromSD(getApplicationContext(), ci.ID);
	}

	public void installEntry(int position) {
		// Reads from listItem by adapter position, which matches because listItem and adapter are
		// always replaced together.
		final ComicItem comicItem = listItem.get(position);
		// an installed trial is removed before the full product is loaded
		if (application.installedTrialProducts.contains(comicItem.ID)) {
			FileHandler.deleteBookfromSD(getApplicationContext(),
					comicItem.ID);
			try {
				application.getDbHelper().open();
				application.getDbHelper().deleteBookfromDB(comicItem.ID);
				application.getDbHelper().close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			List<Book> lb = application.getBooks();
			// pos is found before anything is removed; if no book has this ID it ends at the list
			// size.
			int pos = 0;
			for (Book book : lb) {
				if (book.bookId == comicItem.ID) {
					break;
				}
				pos++;
			}
			// Integer.valueOf selects List.remove(Object), so the ID value is removed rather than
			// the element at index ID.
			application.installedTrialProducts
					.remove(Integer.valueOf(comicItem.ID));
			ShopSerializer.serializeInstalledTrialProductList(
					application.installedTrialProducts, this);
			application.getBooks().remove(pos);
		}
		// The load runs in the background, so the lines below run at once, before any product data
		// arrives.
		loadProductAsync(this, comicItem);
		// The book index is set to the current size, which is the index an appended book will
		// take; for example, with 5 books it becomes 5.
		application.setBook(application.getBooks().size());
		application.setBookId(comicItem.ID);
		loadingProducts.add(position);
	}

	/**
	 * bookpos is located by comic ID for the SD deletion and the book list. The book's trial flag
	 * is read before it is removed, and decides which installed list is updated and serialized.
	 */
	public void deleteEntry(int position) {
		ComicItem ci = adapter.getItem(position);
		int bookpos = 0;
		for (Book book : application.getBooks()) {
			if (book.bookId == ci.ID) {
				break;
			}
			bookpos++;
		}
		// freeEntry calls setBook again with bookpos, so bookpos is the value left set once the
		// deletion finishes.
		application.setBook(position);
		// Files go first, then the database row, so both are removed even if the list updates
		// below throw.
		freeEntry(position, bookpos);
		try {
			application.getDbHelper().open();
			application.getDbHelper().deleteBookfromDB(ci.ID);
			application.getDbHelper().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// get(bookpos) expects a book with this comic ID to be present in the session list.
		Book b = application.getBooks().get(bookpos);
		adapter.remove(ci);
		if (b.trial) {
			// Integer.valueOf makes these remove calls drop the ID value, not an index.
			application.installedTrialProducts.remove(Integer.valueOf(ci.ID));
			ShopSerializer.serializeInstalledTrialProductList(
					application.installedTrialProducts, this);
		} else {
			application.installedProducts.remove(Integer.valueOf(ci.ID));
			ShopSerializer.serializeInstalledProductList(
					application.installedProducts, this);
		}
		application.getBooks().remove(bookpos);
	}

	/**
	 * Shows a progress dialog, fetches the product on a plain Thread and returns to the UI thread
	 * with runOnUiThread. The pi field carries the result from the worker to the UI runnable.
	 */
	private void loadProductAsync(final FragmentActivity activity,
			final ComicItem comicItem) {
		final ProgressDialog dlg = new ProgressDialog(this);
		dlg.setMessage(this.getResources().getString(R.string.loadingData));
		dlg.show();
		Thread worker = new Thread() {
			public void run() {
				// pi is cleared first, so if both attempts fail the UI runnable sees null and
				// takes the alert branch.
				pi = null;
				try {
					// The comic ID is recorded in the session before each request, so it is added
					// twice when the retry path runs.
					application.loadingProducts.add(comicItem.ID);
					pi = Connection.loadProductGet(comicItem.ID,
							application.getToken(), activity);
				} catch (Exception e) {
					// token may be expired: log in again with the stored credentials and retry
					try {
						// Credentials come from the default shared preferences; a missing key
						// yields an empty string.
						SharedPreferences app_preferences = PreferenceManager
								.getDefaultSharedPreferences(activity);
						String pass1 = app_preferences.getString("password", "");
						String email = app_preferences.getString("email", "");
						ShopUser loginUser = new ShopUser();
						loginUser.EMail = email;
						loginUser.Password = pass1;
						// The new token is stored in the session before the retry, so the retry
						// and later calls use it.
						application.setToken(Connection.getACSTokenPost(
								loginUser, activity));
						application.loadingProducts.add(comicItem.ID);
						pi = Connection.loadProductGet(comicItem.ID,
								application.getToken(), activity);
					} catch (Exception ex) {
					}
				}
				// The dialogs and the download task are created on the UI thread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (pi != null) {
							dlg.dismiss();
							// The comic item is attached to the product data before
							// ImageDownloadTask runs with it.
							pi.comicItem = comicItem;
							ImageDownloadTask idt = new ImageDownloadTask(
									ShopActivityTab.this, comicItem.ID);
							idt.execute(pi);
						} else {
							// On failure the progress dialog is dismissed and a no-connection hint
							// is shown; the builder is kept in the alertDialog field.
							dlg.dismiss();
							alertDialog = new AlertDialog.Builder(
									ShopActivityTab.this);
							alertDialog.setTitle(getString(R.string.hint));
							alertDialog.setMessage(getString(R.string.noconnection));
							alertDialog.setNegativeButton(R.string.cancel,
									null);
							alertDialog.show();
						}
					}
				});
			}
		};
		worker.start();
	}

	// sets the thumbnail of the visible list row whose comic ID is msg.what
	private Handler ListImageHandler = new Handler() {

		public void handleMessage(Message msg) {

			// msg.what carries a comic ID, not a row position; each pass below counts rows until
			// the ID matches.
			int id = msg.what;
			int pos = 0;
			// The filtered catalog is searched first if present; the pass over listItem below runs
			// in every case, so either pass can set the row.
			if (application.getFilteredProductCatalogItem() != null) {
				CatalogItem ci = application.getFilteredProductCatalogItem();
				List<ComicItem> filteredList = ci.getProductList();
				for (ComicItem comicItem : filteredList) {
					if (comicItem.ID == id) {
						Bitmap bm = FileHandler.getStoreFromSD(
								getApplicationContext(), comicItem,
								storeDownload.THUMB);
						if (bm == null) {
							// If no stored thumbnail is found, the app icon is decoded instead;
							// inPurgeable lets the system reclaim that bitmap's pixel memory.
							BitmapFactory.Options opt = new Options();
							opt.inPurgeable = true;
							bm = BitmapFactory.decodeResource(
									getApplicationContext().getResources(),
									R.drawable.icon, opt);
						}
						// getChildAt takes an index relative to the first visible row. For
						// example, item 7 with first visible row 5 maps to child 2; rows that are
						// off screen give null and are skipped.
						View itemView = productlistView.getChildAt(pos
								- productlistView.getFirstVisiblePosition());
						if (itemView != null) {
							ImageView itemImageView = (ImageView) itemView
									.findViewById(R.id.comic_icon);
							itemImageView.setImageBitmap(bm);
							itemImageView
									.setScaleType(ScaleType.FIT_XY);
						}
						break;
					} else {
						pos++;
					}
				}
			}
			// The counter restarts because the second pass counts positions in listItem.
			pos = 0;
			for (ComicItem comicItem : listItem) {
				if (comicItem.ID == id) {
					Bitmap bm = FileHandler.getStoreFromSD(
							getApplicationContext(), comicItem,
							storeDownload.THUMB);
					if (bm == null) {
						BitmapFactory.Options opt = new Options();
						opt.inPurgeable = true;
						bm = BitmapFactory.decodeResource(
								getApplicationContext().getResources(),
								R.drawable.icon, opt);
					}
					View itemView = productlistView.getChildAt(pos
							- productlistView.getFirstVisiblePosition());
					if (itemView != null) {
						ImageView itemImageView = (ImageView) itemView
								.findViewById(R.id.comic_icon);
						itemImageView.setImageBitmap(bm);
						itemImageView
								.setScaleType(ScaleType.FIT_XY);
					}
					break;
				} else {
					pos++;
				}
			}
		}
	};

	/**
	 * Rebuilds the shelf list unsorted with the shelf row layout, installs a new adapter and
	 * scrolls to the comic with the given id. If no entry matches, i ends at the list size.
	 */
	public static void refreshComicLst(Activity act, int id) {
		productlistView.getFirstVisiblePosition();
		listItem = ComicFinder.getBooks(act, sortBy.UNSORTED);
		adapter = new ComicArrayAdapterTab(act,
				R.layout.comic_listitem_tab, listItem);
		productlistView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		productlistView.invalidate();
		int i = 0;
		for (ComicItem ci : listItem) {
			if (ci.ID == id) {
				break;
			}
			i++;
		}
		productlistView.setSelection(i);
	}

	/**
	 * Builds the browse layout. Genre titles come first and the "all" entry is appended last,
	 * unlike setHomeView, so its index equals the number of genres.
	 */
	private void setBrowseView() {
		List<String> genres = new ArrayList<String>();
		List<Genre> gen = application.getGenres();
		for (Genre genre : gen) {
			genres.add(genre.Title);
		}
		genres.add(getResources().getString(R.string.all));
		genreadapter = new GenreArrayAdapter(ShopActivityTab.this,
				R.layout.genre_listitem, genres);
		FragmentManager fm = getSupportFragmentManager();
		ListFragment genreList = (ListFragment) fm
				.findFragmentById(R.id.GenreList);
		genreList.setListAdapter(genreadapter);
		genrelistView = genreList.getListView();
        // Genre list styling: no divider or fading edges, a highlight selector drawn on top, and
        // rows that do not take focus.
        genrelistView.setDividerHeight(0);
        genrelistView.setFadingEdgeLength(0);
        genrelistView.setHorizontalFadingEdgeEnabled(false);
        genrelistView.setSelector(R.drawable.genre_bgnd_high);
        genrelistView.setItemsCanFocus(false);
        genrelistView.setSmoothScrollbarEnabled(true);
        genrelistView.setDrawSelectorOnTop(true);
		
		productList = (ListFragment) fm
				.findFragmentById(R.id.ProductList);
		// Browse shows the whole product catalog held by the session.
		listItem = application.getProductCatalogItem().getProductList();
		adapter = new ComicArrayAdapterTab(ShopActivityTab.this,
				R.layout.comichome_listitem_tab, listItem);
		productList.setListAdapter(adapter);
		productlistView = productList.getListView();

        // Product list styling: fast scroll, a drawable divider 20 pixels high and a highlight
        // selector drawn on top.
        productlistView.setFastScrollEnabled(true);
        productlistView.setScrollingCacheEnabled(true);
        productlistView.setDivider(getResources().getDrawable(R.drawable.prodbgnd));
        productlistView.setDividerHeight(20);	
        productlistView.setFadingEdgeLength(0);
        productlistView.setHorizontalFadingEdgeEnabled(false);
        productlistView.setSelector(R.drawable.prodbgndhigh);
        productlistView.setClickable(true);
        productlistView.setSmoothScrollbarEnabled(true);
        productlistView.setDrawSelectorOnTop(true);
		
		// The fragment reference is stored at once, so onStart can call it, while commit only
		// schedules the transaction. Unlike setShelfView, no tag is given here.
		FragmentTransaction ta = fm.beginTransaction();
		detailtabfragment = new DetailTabFragment();
		ta.add(R.id.detailFrame, detailtabfragment);
		ta.commit();
		genrelistView.setOnItemClickListener(this);
		productlistView.setOnItemClickListener(this);
		// The soft keyboard is closed through the search field's window token.
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
	}

	/**
	 * "all" is at index 0 here; onItemClick recognises it by its label.
	 */
	private void setHomeView() {
		List<String> genres = new ArrayList<String>();
		List<Genre> gen = application.getGenres();
		genres.add(getResources().getString(R.string.all));
		for (Genre genre : gen) {
			genres.add(genre.Title);
		}
		genreadapter = new GenreArrayAdapter(ShopActivityTab.this,
				R.layout.genre_listitem, genres);
		FragmentManager fm = getSupportFragmentManager();
		ListFragment genreList = (ListFragment) fm
				.findFragmentById(R.id.GenreList);
		genreList.setListAdapter(genreadapter);
		genrelistView = genreList.getListView();
        genrelistView.setDividerHeight(0);
        genrelistView.setFadingEdgeLength(0);
        genrelistView.setHorizontalFadingEdgeEnabled(false);
        genrelistView.setSelector(R.drawable.genre_bgnd_high);
        genrelistView.setItemsCanFocus(false);
        genrelistView.setSmoothScrollbarEnabled(true);
        genrelistView.setDrawSelectorOnTop(true);        
        
		productList = (ListFragment) fm.findFragmentById(R.id.ProductList);
		// Home fills the product list from ComicFinder.getAllBooks rather than from the session
		// catalog.
		listItem = ComicFinder.getAllBooks(this);
		adapter = new ComicArrayAdapterTab(ShopActivityTab.this,
				R.layout.comichome_listitem_tab, listItem);
		productList.setListAdapter(adapter);
		productlistView = productList.getListView();
        productlistView.setFastScrollEnabled(true);
        productlistView.setScrollingCacheEnabled(true);
        productlistView.setDivider(getResources().getDrawable(R.drawable.prodbgnd));
        productlistView.setDividerHeight(20);	
        productlistView.setFadingEdgeLength(0);
        productlistView.setHorizontalFadingEdgeEnabled(false);
        productlistView.setSelector(R.drawable.prodbgndhigh);
        productlistView.setClickable(true);
        productlistView.setSmoothScrollbarEnabled(true);
        productlistView.setDrawSelectorOnTop(true);
		
		// Home puts the featured fragment in the detail frame; onStart fills it on the first
		// start.
		FragmentTransaction ta = fm.beginTransaction();
		featuretabfragment = new FeaturedTabFragment();
		ta.add(R.id.detailFrame, featuretabfragment);
		ta.commit();
		genrelistView.setOnItemClickListener(this);
		productlistView.setOnItemClickListener(this);
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
	}

	/**
	 * Builds the shelf layout. The first loop stops at the first comic with an empty series and
	 * adds the odd-volumes label once. The second loop then adds each distinct non-empty series in
	 * list order. Example: series "", "A", "B", "A" give all, odd volumes, A, B.
	 */
	private void setShelfView() {
		listItem = ComicFinder.getBooks(ShopActivityTab.this,
				sortBy.UNSORTED);
		List<String> series = new ArrayList<String>();
		series.add(getResources().getString(R.string.all));
		for (ComicItem ibci : listItem) {
			if (!series.contains(ibci.Serie)) {
				if (ibci.Serie.equals("")) {
					series.add(getResources().getString(R.string.oddvolumes));
					break;
				}
			}
		}
		for (ComicItem ibci : listItem) {
			if (!series.contains(ibci.Serie)) {
				if (!ibci.Serie.equals("")) {
					series.add(ibci.Serie);
				}
			}
		}
		genreadapter = new GenreArrayAdapter(ShopActivityTab.this,
				R.layout.genre_listitem, series);
		FragmentManager fm = getSupportFragmentManager();
		ListFragment genreList = (ListFragment) fm
				.findFragmentById(R.id.GenreList);
		genreList.setListAdapter(genreadapter);
		genrelistView = genreList.getListView();
        genrelistView.setDividerHeight(0);
        genrelistView.setFadingEdgeLength(0);
        genrelistView.setHorizontalFadingEdgeEnabled(false);
        genrelistView.setSelector(R.drawable.genre_bgnd_high);
        genrelistView.setItemsCanFocus(false);
        genrelistView.setSmoothScrollbarEnabled(true);
        genrelistView.setDrawSelectorOnTop(true);
		
		// This local variable hides the static productList, so the static field is not updated in
		// shelf state.
		ListFragment productList = (ListFragment) fm
				.findFragmentById(R.id.ProductList);
		adapter = new ComicArrayAdapterTab(ShopActivityTab.this,
				R.layout.comic_listitem_tab, listItem);
		productList.setListAdapter(adapter);
		productlistView = productList.getListView();
        productlistView.setFastScrollEnabled(true);
        productlistView.setScrollingCacheEnabled(true);
        productlistView.setDivider(getResources().getDrawable(R.drawable.prodbgnd));
        productlistView.setDividerHeight(20);	
        productlistView.setFadingEdgeLength(0);
        productlistView.setHorizontalFadingEdgeEnabled(false);
        productlistView.setSelector(R.drawable.prodbgndhigh);
        productlistView.setClickable(true);
        productlistView.setSmoothScrollbarEnabled(true);
        productlistView.setDrawSelectorOnTop(true);
		

		FragmentTransaction ta = fm.beginTransaction();
		detailtabfragment = new DetailTabFragment();
		// The "detail" tag lets onActivityResult find this fragment.
		ta.add(R.id.detailFrame, detailtabfragment, "detail");
		ta.commit();
		genrelistView.setOnItemClickListener(this);
		// The context menu is registered only here, so read, install and delete are offered only
		// on the shelf.
		this.registerForContextMenu(productlistView);
		productlistView.setOnItemClickListener(this);
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
	}

	/**
	 * Clears the highlight on all four filter tabs and shows the full catalog again with the home
	 * row layout.
	 */
	private void resetFilterBrowse() {
		btn_filter1.setBackgroundResource(R.drawable.filtertab_inactive2);
		btn_filter2.setBackgroundResource(R.drawable.filtertab_inactive2);
		btn_filter3.setBackgroundResource(R.drawable.filtertab_inactive2);
		btn_filter4.setBackgroundResource(R.drawable.filtertab_inactive2);
		listItem = application.getProductCatalogItem()
				.getProductList();
		adapter = new ComicArrayAdapterTab(ShopActivityTab.this,
				R.layout.comichome_listitem_tab, listItem);
		productlistView.setAdapter(adapter);
	}

	/**
	 * Clears the tab highlights and reloads the unsorted shelf list. onItemClick calls it and then
	 * replaces the list at once.
	 */
	private void resetFilterShelf() {
		btn_filter1.setBackgroundResource(R.drawable.filtertab_inactive2);
		btn_filter2.setBackgroundResource(R.drawable.filtertab_inactive2);
		btn_filter3.setBackgroundResource(R.drawable.filtertab_inactive2);
		btn_filter4.setBackgroundResource(R.drawable.filtertab_inactive2);
		listItem = ComicFinder.getBooks(ShopActivityTab.this,
				sortBy.UNSORTED);
		adapter = new ComicArrayAdapterTab(ShopActivityTab.this,
				R.layout.comic_listitem_tab, listItem);
		productlistView.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only to a fragment tagged "detail", which setShelfView and
		// home-state product clicks create.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("detail");
		if (fragment != null) {
			((DetailTabFragment) fragment).onActivityResult(requestCode,resultCode, data);
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the framework throws once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.shoptab_rel);
		// Build.VERSION.SDK is a string, so it is parsed first. StrictMode exists only from API 9,
		// and permitAll stops it from flagging disk or network access on the main thread.
		if (Integer.valueOf(Build.VERSION.SDK) > 8) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		activity = this;
		application = SessionSingleton.getApplication(this);
		// The handler is created with the activity on the main thread, so messages posted through
		// the session are handled on that thread.
		application.setListImageHandler(ShopActivityTab.this.ListImageHandler);
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter triggers a search, so one press runs it once.
				// onKey returns false, so the key still reaches the field's default handling.
				if (((keyCode == KeyEvent.KEYCODE_ENTER) & (event.getAction() == KeyEvent.ACTION_DOWN))) {
					String txt = et_search.getText().toString();
					if (txt.length() == 0) {
						Toast.makeText(
								ShopActivityTab.this,
								ShopActivityTab.this.getResources()
										.getString(R.string.nosearchtxt),
								Toast.LENGTH_SHORT).show();
					} else {
						String searchstring = et_search.getText().toString();
						// Enter always searches the full session catalog with the home row layout,
						// whatever the view state.
						ShopActivityTab.listItem = ComicFinder
								.sortbySearchString(application.getProductCatalogItem(), 
										ShopActivityTab.this, searchstring)
								.getProductList();
						ShopActivityTab.adapter = new ComicArrayAdapterTab(
								ShopActivityTab.this,
								R.layout.comichome_listitem_tab,
								ShopActivityTab.listItem);
						ShopActivityTab.productlistView
								.setAdapter(ShopActivityTab.adapter);
						InputMethodManager imm = (InputMethodManager) ShopActivityTab.this
								.getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et_search.getWindowToken(),
								0);
					}
				}
				return false;
			}
		});
		// Final so the search toggle listener below can show and hide this search bar.
		final RelativeLayout rls = (RelativeLayout) findViewById(R.id.rl_search);

		ImageButton btn_reg = (ImageButton) findViewById(R.id.btn_register);
		btn_reg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ta = fm.beginTransaction();
				AccountToogleFragment atf = new AccountToogleFragment();
				// The account fragment replaces whatever the detail frame holds.
				ta.replace(R.id.detailFrame, atf);
				ta.commit();
			}

		});

		ImageButton btn_help = (ImageButton) findViewById(R.id.btn_help);
		btn_help.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpTabDialog ht = new HelpTabDialog(ShopActivityTab.this,
						ShopActivityTab.this);
				ht.setCanceledOnTouchOutside(true);
				ht.show();
			}

		});

		ImageButton btn_home = (ImageButton) findViewById(R.id.btn_home);
		btn_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the ReadOnly string resource reads "false", home is opened; otherwise the
				// shelf. Either way both arrow positions reset to 0, and the activity relaunches
				// with its own intent so that onCreate builds the new layout.
				if (getString(R.string.ReadOnly).equals("false")) {
					application.viewstate = ViewState.HOME;
					application.genreArrowPos = 0;
					application.productArrowPos = 0;
					startActivity(ShopActivityTab.this.getIntent());
					ShopActivityTab.this.finish();
					
				} else {
					application.viewstate = ViewState.SHELF;
					application.genreArrowPos = 0;
					application.productArrowPos = 0;
					startActivity(ShopActivityTab.this.getIntent());
					ShopActivityTab.this.finish();
				}
			}
		});

		btn_mycomics = (ImageButton) findViewById(R.id.ib_mycomics);
		btn_mycomics.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				application.viewstate = ViewState.SHELF;
				application.genreArrowPos = 0;
				application.productArrowPos = 0;
				startActivity(ShopActivityTab.this.getIntent());
				ShopActivityTab.this.finish();
			}
		});

		// The My Comics button is shown when any installed, trial or bought product exists and the
		// shelf is not already open.
		if ((application.installedProducts.size() > 0)
				|| (application.installedTrialProducts.size() > 0)
				|| (application.boughtProducts.getProductList().size() > 0)) {
			if (!application.viewstate.equals(ViewState.SHELF)) {
				btn_mycomics.setVisibility(View.VISIBLE);
				myComicsButtonShown = true;
			} else {
				btn_mycomics.setVisibility(View.GONE);
				myComicsButtonShown = false;
			}
		} else {
			btn_mycomics.setVisibility(View.GONE);
			myComicsButtonShown = false;
		}

		ImageButton btn_search = (ImageButton) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search bar toggles between shown and hidden, and the keyboard is closed when
				// the bar hides.
				if (rls.getVisibility() == View.GONE) {
					rls.setVisibility(View.VISIBLE);
				} else {
					rls.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) ShopActivityTab.this
							.getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
				}

			}
		});
		Button btn_startsearch = (Button) findViewById(R.id.btn_startsearch);
		btn_startsearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Browse and the remaining states search the session catalog with the home row
				// layout. The shelf searches a CatalogItem built from its own books and uses the
				// shelf row layout.
				if (application.viewstate.equals(ViewState.BROWSE)) {
					String searchstring = et_search.getText().toString();
					ShopActivityTab.listItem = ComicFinder
							.sortbySearchString(application.getProductCatalogItem(), 
									ShopActivityTab.this, searchstring)
							.getProductList();
					ShopActivityTab.adapter = new ComicArrayAdapterTab(
							ShopActivityTab.this,
							R.layout.comichome_listitem_tab,
							ShopActivityTab.listItem);
					ShopActivityTab.productlistView
							.setAdapter(ShopActivityTab.adapter);
					InputMethodManager imm = (InputMethodManager) ShopActivityTab.this
							.getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
				} else if (application.viewstate.equals(ViewState.SHELF)) {
					String searchstring = et_search.getText().toString();
					CatalogItem cat = new CatalogItem();
					cat.setProductList(ComicFinder.getBooks(ShopActivityTab.this,
							sortBy.UNSORTED));
					ShopActivityTab.listItem = ComicFinder.sortbySearchString(cat,ShopActivityTab.this, searchstring).getProductList();
					ShopActivityTab.adapter = new ComicArrayAdapterTab(
							ShopActivityTab.this,
							R.layout.comic_listitem_tab,
							ShopActivityTab.listItem);
					ShopActivityTab.productlistView
							.setAdapter(ShopActivityTab.adapter);
					InputMethodManager imm = (InputMethodManager) ShopActivityTab.this
							.getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
				} else {
					String searchstring = et_search.getText().toString();
					ShopActivityTab.listItem = ComicFinder.sortbySearchString(application.getProductCatalogItem(),
									ShopActivityTab.this, searchstring)
							.getProductList();
					ShopActivityTab.adapter = new ComicArrayAdapterTab(
							ShopActivityTab.this,
							R.layout.comichome_listitem_tab,
							ShopActivityTab.listItem);
					ShopActivityTab.productlistView
							.setAdapter(ShopActivityTab.adapter);
					InputMethodManager imm = (InputMethodManager) ShopActivityTab.this
							.getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
				}
			}
		});

		btn_filter1 = (Button) findViewById(R.id.btn_filter1);
		btn_filter2 = (Button) findViewById(R.id.btn_filter2);
		btn_filter3 = (Button) findViewById(R.id.btn_filter3);
		btn_filter4 = (Button) findViewById(R.id.btn_filter4);

		// On the shelf, the filter tabs are labelled and wired only while genreArrowPos is 0, the
		// "all" row; otherwise they are hidden.
		if (application.viewstate.equals(ViewState.SHELF)) {
			if (application.genreArrowPos == 0) {
				btn_filter1.setText(getString(R.string.series));
				btn_filter2.setText(getString(R.string.atlast));
				btn_filter3.setText(getString(R.string.top));
				btn_filter4.setText(getString(R.string.az));
				btn_filter1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						btn_filter1.setBackgroundResource(R.drawable.filtertab_active);
						btn_filter2.setBackgroundResource(R.drawable.filtertab_inactive2);
						btn_filter3.setBackgroundResource(R.drawable.filtertab_inactive2);
						btn_filter4.setBackgroundResource(R.drawable.filtertab_inactive2);
						// Each shelf tab reloads the books in its sort order (series, last added,
						// top, A to Z) and marks itself as the only active tab.
						ShopActivityTab.listItem = ComicFinder
								.getBooks(ShopActivityTab.this,
										sortBy.SERIES);
						ShopActivityTab.adapter = new ComicArrayAdapterTab(
								ShopActivityTab.this,
								R.layout.comichome_listitem_tab,
								ShopActivityTab.listItem);
						ShopActivityTab.productlistView
								.setAdapter(ShopActivityTab.adapter);
					}
				});
				btn_filter2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						btn_filter2.setBackgroundResource(R.drawable.filtertab_active);
						btn_filter1.setBackgroundResource(R.drawable.filtertab_inactive2);
						btn_filter3.setBackgroundResource(R.drawable.filtertab_inactive2);
						btn_filter4.setBackgroundResource(R.drawable.filtertab_inactive2);
						ShopActivityTab.listItem = ComicFinder
								.getBooks(ShopActivityTab.this,
										sortBy.LASTADDED);
						ShopActivityTab.adapter = new ComicArrayAdapterTab(
								ShopActivityTab.this,
								R.layout.comichome_listitem_tab,
								ShopActivityTab.listItem);
						ShopActivityTab.productlistView
								.setAdapter(ShopActivityTab.adapter);
					}
				});
				btn_filter3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						btn_filter3.setBackgroundResource(R.drawable.filtertab_active);
						btn_filter1.setBackgroundResource(R.drawable.filtertab_inactive2);
						btn_filter2.setBackgroundResource(R.drawable.filtertab_inactive2);
						btn_filter4.setBackgroundResource(R.drawable.filtertab_inactive2);
						ShopActivityTab.listItem = ComicFinder
								.getBooks(ShopActivityTab.this,
										sortBy.TOP);
						ShopActivityTab.adapter = new ComicArrayAdapterTab(
								ShopActivityTab.this,
								R.layout.comichome_listitem_tab,
								ShopActivityTab.listItem);
						ShopActivityTab.productlistView
								.setAdapter(ShopActivityTab.adapter);
					}
				});
				btn_filter4.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						btn_filter4.setBackgroundResource(R.drawable.filtertab_active);
						btn_filter1.setBackgroundResource(R.drawable.filtertab_inactive2);
						btn_filter2.setBackgroundResource(R.drawable.filtertab_inactive2);
						btn_filter3.setBackgroundResource(R.drawable.filtertab_inactive2);
						ShopActivityTab.listItem = ComicFinder
								.getBooks(ShopActivityTab.this,
										sortBy.AZ);
						ShopActivityTab.adapter = new ComicArrayAdapterTab(
								ShopActivityTab.this,
								R.layout.comichome_listitem_tab,
								ShopActivityTab.listItem);
						ShopActivityTab.productlistView
								.setAdapter(ShopActivityTab.adapter);
					}
				});
			} else {
				btn_filter1.setVisibility(View.GONE);
				btn_filter2.setVisibility(View.GONE);
				btn_filter3.setVisibility(View.GONE);
				btn_filter4.setVisibility(View.GONE);
			}

		} else {
			// In browse and home states, the four tabs switch among the new, free, top download
			// and inter catalogs held by the session.
			btn_filter1.setVisibility(View.VISIBLE);
			btn_filter2.setVisibility(View.VISIBLE);
			btn_filter3.setVisibility(View.VISIBLE);
			btn_filter4.setVisibility(View.VISIBLE);
			// These tabs replace listItem and the adapter together, so onStart and
			// ListImageHandler walk the list that is shown.
			btn_filter1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					btn_filter1.setBackgroundResource(R.drawable.filtertab_active);
					btn_filter2.setBackgroundResource(R.drawable.filtertab_inactive2);
					btn_filter3.setBackgroundResource(R.drawable.filtertab_inactive2);
					btn_filter4.setBackgroundResource(R.drawable.filtertab_inactive2);
					listItem = application.getNewProductCatalogItem().getProductList();
					adapter = new ComicArrayAdapterTab(getApplicationContext(),
							R.layout.comichome_listitem_tab, listItem);
					productlistView.setAdapter(adapter);
				}
			});
			btn_filter2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					btn_filter2.setBackgroundResource(R.drawable.filtertab_active);
					btn_filter1.setBackgroundResource(R.drawable.filtertab_inactive2);
					btn_filter3.setBackgroundResource(R.drawable.filtertab_inactive2);
					btn_filter4.setBackgroundResource(R.drawable.filtertab_inactive2);
					listItem = application.getFreeProductCatalogItem()
							.getProductList();
					adapter = new ComicArrayAdapterTab(getApplicationContext(),
							R.layout.comichome_listitem_tab, listItem);
					productlistView.setAdapter(adapter);
				}
			});
			btn_filter3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					btn_filter3.setBackgroundResource(R.drawable.filtertab_active);
					btn_filter1.setBackgroundResource(R.drawable.filtertab_inactive2);
					btn_filter2.setBackgroundResource(R.drawable.filtertab_inactive2);
					btn_filter4.setBackgroundResource(R.drawable.filtertab_inactive2);
					listItem = application.getTopDownloadProductCatalogItem()
							.getProductList();
					adapter = new ComicArrayAdapterTab(getApplicationContext(),
							R.layout.comichome_listitem_tab, listItem);
					productlistView.setAdapter(adapter);
				}
			});
			btn_filter4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					btn_filter4.setBackgroundResource(R.drawable.filtertab_active);
					btn_filter1.setBackgroundResource(R.drawable.filtertab_inactive2);
					btn_filter2.setBackgroundResource(R.drawable.filtertab_inactive2);
					btn_filter3.setBackgroundResource(R.drawable.filtertab_inactive2);
					listItem = application.getInterProductCatalogItem()
							.getProductList();
					adapter = new ComicArrayAdapterTab(getApplicationContext(),
							R.layout.comichome_listitem_tab, listItem);
					productlistView.setAdapter(adapter);
				}
			});
		}

		// Any state other than browse or shelf, including HOME, gets the home layout.
		if (application.viewstate.equals(ViewState.BROWSE)) {
			setBrowseView();
		} else if (application.viewstate.equals(ViewState.SHELF)) {
			setShelfView();
		} else {
			setHomeView();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// When the system restores this activity from saved state, it opens BookReader and
		// finishes itself instead of rebuilding the shop.
		Intent intent = new Intent(ShopActivityTab.this, BookReader.class);
		this.startActivity(intent);
		ShopActivityTab.this.finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int itemPosition, long itemId) {
		// Clicks on the genre list filter the product list; clicks on the product list fill the
		// detail frame.
		if (adapterView == genrelistView) {
			if (application.viewstate.equals(ViewState.BROWSE)
					|| application.viewstate.equals(ViewState.HOME)) {
				// The genre ID is found by title; a later match overwrites an earlier one, and the
				// "all" row matches none, which leaves 0.
				int genreID = 0;
				for (Genre gen : application.getGenres()) {
					if (gen.Title.equals((adapterView
							.getItemAtPosition(itemPosition)).toString())) {
						genreID = gen.Id;
					}
				}

				// The clicked index is stored and the genre rows are redrawn after the change.
				application.genreArrowPos = itemPosition;
				genreadapter.notifyDataSetChanged();

				// Called for its tab reset; the list it installs is replaced just below.
				resetFilterBrowse();
				// The "all" entry, found by its label, shows the whole catalog.
				if (!adapterView.getItemAtPosition(itemPosition).toString()
						.equals(getResources().getString(R.string.all))) {
					listItem = ComicFinder.getBooksByGenre(genreID,
							ShopActivityTab.this);
				} else {
					listItem = application.getProductCatalogItem()
							.getProductList();
				}
				adapter = new ComicArrayAdapterTab(ShopActivityTab.this,
						R.layout.comichome_listitem_tab, listItem);
				productlistView.setAdapter(adapter);
				return;
			} else if (application.viewstate.equals(ViewState.SHELF)) {
				application.genreArrowPos = itemPosition;
				genreadapter.notifyDataSetChanged();

				// Index 0 is the "all" row in the shelf list, so the filter tabs appear only with
				// it.
				if (application.genreArrowPos == 0) {
					btn_filter1.setVisibility(View.VISIBLE);
					btn_filter2.setVisibility(View.VISIBLE);
					btn_filter3.setVisibility(View.VISIBLE);
					btn_filter4.setVisibility(View.VISIBLE);
				} else {
					btn_filter1.setVisibility(View.GONE);
					btn_filter2.setVisibility(View.GONE);
					btn_filter3.setVisibility(View.GONE);
					btn_filter4.setVisibility(View.GONE);
				}

				if ((adapterView.getItemAtPosition(itemPosition).toString())
						.equals(getResources().getString(R.string.all))) {
					resetFilterShelf();
					listItem = ComicFinder.getBooks(ShopActivityTab.this,
							sortBy.UNSORTED);
					adapter = new ComicArrayAdapterTab(ShopActivityTab.this,
							R.layout.comic_listitem_tab, listItem);
					productlistView.setAdapter(adapter);
				} else if ((adapterView.getItemAtPosition(itemPosition)
						.toString()).equals(getResources().getString(
						R.string.oddvolumes))) {
					resetFilterShelf();
					// The odd-volumes label maps to the empty series string.
					listItem = ComicFinder.getBooksBySerie("",
							ShopActivityTab.this);
					adapter = new ComicArrayAdapterTab(ShopActivityTab.this,
							R.layout.comic_listitem_tab, listItem);
					productlistView.setAdapter(adapter);
				} else {
					resetFilterShelf();
					listItem = ComicFinder.getBooksBySerie((adapterView
							.getItemAtPosition(itemPosition)).toString(),
							ShopActivityTab.this);
					adapter = new ComicArrayAdapterTab(ShopActivityTab.this,
							R.layout.comic_listitem_tab, listItem);
					productlistView.setAdapter(adapter);
				}
			}
		} else if (adapterView == productlistView) {
			// In home state a new detail fragment replaces the frame; it receives the comic ID in
			// its arguments and the "detail" tag.
			if (application.viewstate.equals(ViewState.HOME)) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ta = fm.beginTransaction();
				application.productArrowPos = itemPosition;
				adapter.notifyDataSetChanged();
				ComicItem ci = (ComicItem) adapterView
						.getItemAtPosition(itemPosition);
				detailtabfragment = new DetailTabFragment();
				Bundle fbundle = new Bundle();
				fbundle.putInt("ID", ci.ID);
				detailtabfragment.setArguments(fbundle);
				ta.replace(R.id.detailFrame, detailtabfragment, "detail");
				ta.commit();
			} else {
				// In other states the existing detail fragment is updated in place, and its scroll
				// position is reset before the new comic is shown.
				application.productArrowPos = itemPosition;
				adapter.notifyDataSetChanged();
				ComicItem ci = (ComicItem) adapterView
						.getItemAtPosition(itemPosition);
				if (detailtabfragment != null) {
					detailtabfragment.resetScrollView();
					detailtabfragment.setDetailView(ci);
				} else {
					detailtabfragment = new DetailTabFragment();
					detailtabfragment.setDetailView(ci);
					detailtabfragment.resetScrollView();
				}
			}
		}
	}

	/**
	 * Static, so other screens can reveal the My Comics button. The flag makes only the first call
	 * change the button. btn_mycomics must already have been set by onCreate.
	 */
	public static void refreshView(Activity act) {
		if (myComicsButtonShown == false) {
			btn_mycomics.setVisibility(View.VISIBLE);
			myComicsButtonShown = true;
		}
	}
}
