/*
 * Process-wide holder of app session state, created lazily by getApplication and then shared by
 * every caller. The constructor reads setup values from resources: the book id as an integer, the
 * ReadOnly flag that picks the starting view, and the package's version name. It also opens shared
 * preferences named "pref" and creates the DbAdapter. The remaining fields hold reading-position
 * counters, catalog lists for the store sections, UI Handlers that background tasks post to, and
 * lists of product ids grouped by download and install state. Getters return the stored objects
 * themselves, so callers change the shared state directly.
 */
package de.syvelin.shark.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.app.Fragment;

import de.syvelin.inapppurchase.R;
import de.syvelin.inapppurchase.ShopActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SessionSingleton implements Serializable {

	private static final long serialVersionUID = -150658902943905277L;
	public static final String APP_NAME = "ComicReader";
	/**
	 * The one shared instance, kept in a static field for as long as the process lives, together
	 * with the handlers, fragments and database helper it references.
	 */
	private static SessionSingleton application;

	private DbAdapter dbHelper;

	/**
	 * These reading-position counters all start at zero and are read and written only through
	 * their getters and setters.
	 */
	private int book = 0;
	private int page = 0;
	private int panel = 0;
	private int cpage = 0;
	private int cpanel = 0;

	/**
	 * Filled from the bookId string resource, separate from the book counter above.
	 */
	private int bookId;

	private AssetManager assets;
	private String versionName = "";
	private SharedPreferences prefs;
	private ArrayList<Book> Books;
	private List<Favorite> Fav = new ArrayList<Favorite>();

	private DownloadStat dls = new DownloadStat();

	/**
	 * Handlers stay null until screens register them, and StoreImageDownloadTask checks the image
	 * handlers for null before posting.
	 */
	private Handler DownloadViewHandler;
	private Handler DialogHandler;

	private Handler ImageHandler;
	private Handler ListImageHandler;

	private Handler ErrorHandler;
	private Handler UpdateViewHandler;
	private Handler SplashProgressHandler;

	private String token = "";

	/**
	 * Each catalog starts as a new CatalogItem. StoreImageDownloadTask replaces productCatalogItem
	 * and featuredProductCatalogItem when a download fails.
	 */
	private CatalogItem productCatalogItem = new CatalogItem();
	private CatalogItem newProductCatalogItem = new CatalogItem();
	private CatalogItem topDownloadProductCatalogItem = new CatalogItem();
	private CatalogItem new20ProductCatalogItem = new CatalogItem();
	private CatalogItem top20DownloadProductCatalogItem = new CatalogItem();
	private CatalogItem interProductCatalogItem = new CatalogItem();
	private CatalogItem freeProductCatalogItem = new CatalogItem();
	private CatalogItem featuredProductCatalogItem = new CatalogItem();
	private CatalogItem filteredProductCatalogItem = new CatalogItem();
	private CatalogItem AZProductCatalogItem = new CatalogItem();
	/**
	 * Public and without accessors, unlike the other catalogs.
	 */
	public CatalogItem boughtProducts = new CatalogItem();
	
	private ArrayList<de.syvelin.shark.lib.Genre> genres = new ArrayList<de.syvelin.shark.lib.Genre>();
	private Territories territories = new Territories();
	public boolean fromDetail = false;
	public boolean loggedIn = false;
	/**
	 * Stays null until a search sets it.
	 */
	public String searchstring = null;

	private int buyProductID;

	/**
	 * Public shared lists of product ids; code anywhere in the app adds to and removes from the
	 * same instances.
	 */
	public List<Integer> downloadedProducts = new ArrayList<Integer>();
	public List<Integer> installedProducts = new ArrayList<Integer>();
	public List<Integer> installedTrialProducts = new ArrayList<Integer>();
	public List<Integer> loadingProducts = new ArrayList<Integer>();

	public int progress = 0;
	public int genreArrowPos = 0;
	public int productArrowPos = 0;
	/**
	 * Maps a string key to a progress value, both supplied by the code that fills it.
	 */
	public HashMap<String, Integer> installProgress = new HashMap<String, Integer>();
	/**
	 * Read by StoreImageDownloadTask to decide whether full cover images are downloaded.
	 */
	public boolean isTablet = false;

	public ImageDownloaderTask idrt;
	public ImageDownloadTask idt;
	
	public enum ViewState {
		HOME, BROWSE, SHELF
	}

	public ComicItem lastComic;
	public Fragment lastActiveFrag;
	public Fragment savedActiveFrag;
	public Fragment savedsavedActiveFrag;
	public ShopActivity.TabManager tman;
	public List<ComicItem> topcomicItemsUnfiltered;
	public List<ComicItem> newcomicItemsUnfiltered;
	public List<ComicItem> comicItemsUnfiltered;
	/**
	 * The constructor replaces this default according to the ReadOnly resource.
	 */
	public ViewState viewstate = ViewState.HOME;

	public Typeface face;

	/**
	 * The context from the first call builds the instance, and later calls ignore their argument
	 * and return that same instance.
	 */
	public static SessionSingleton getApplication(Context context) {
		if (application == null)
			application = new SessionSingleton(context);
		return application;

	}

	/**
	 * The constructor is public, so an instance built directly is separate from the one
	 * getApplication returns.
	 */
	public SessionSingleton(Context context) {
		this.Books = new ArrayList<Book>();
		Connection.serviceAdress(context);

		dbHelper = new DbAdapter(context);
		this.assets = context.getAssets();
		this.prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		// Integer.parseInt throws NumberFormatException if the resource is not integer text.
		bookId = Integer.parseInt(context.getResources().getString(R.string.bookId));
		// Only the exact string "false" gives HOME; any other value, "False" included, gives
		// SHELF.
		if (context.getString(R.string.ReadOnly).equals("false")) {
			viewstate = ViewState.HOME;
		} else {
			viewstate = ViewState.SHELF;
		}
		try {
			// If the package lookup fails, the version name is left as the empty string.
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "";
			e.printStackTrace();
		}

	}

	public SharedPreferences getPrefs() {
		return prefs;
	}

	public void setPrefs(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public DbAdapter getDbHelper() {
		return dbHelper;
	}

	public void setDbHelper(DbAdapter dbHelper) {
		this.dbHelper = dbHelper;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getBook() {
		return book;
	}

	public void setBook(int book) {
		this.book = book;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPanel() {
		return panel;
	}

	public void setPanel(int panel) {
		this.panel = panel;
	}

	public int getCpage() {
		return cpage;
	}

	public void setCpage(int cpage) {
		this.cpage = cpage;
	}

	public int getCpanel() {
		return cpanel;
	}

	public void setCpanel(int cpanel) {
		this.cpanel = cpanel;
	}

	/**
	 * Returns the live list, so changes made by a caller are seen everywhere.
	 */
	public ArrayList<Book> getBooks() {
		return Books;
	}

	public void setBooks(ArrayList<Book> books) {
		Books = books;
	}

	public List<Favorite> getFav() {
		return Fav;
	}

	public void setFav(List<Favorite> fav) {
		Fav = fav;
	}

	public AssetManager getAssets() {
		return assets;
	}

	public void setAssets(AssetManager assets) {
		this.assets = assets;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public DownloadStat getDls() {
		return dls;
	}

	public void setDls(DownloadStat dls) {
		this.dls = dls;
	}

	public Handler getDownloadViewHandler() {
		return DownloadViewHandler;
	}

	public void setDownloadViewHandler(Handler downloadViewHandler) {
		DownloadViewHandler = downloadViewHandler;
	}

	public Handler getUpdateViewHandler() {
		return UpdateViewHandler;
	}

	public void setUpdateViewHandler(Handler updateViewHandler) {
		UpdateViewHandler = updateViewHandler;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Handler getSplashProgressHandler() {
		return SplashProgressHandler;
	}

	public void setSplashProgressHandler(Handler splashProgressHandler) {
		SplashProgressHandler = splashProgressHandler;
	}

	public Handler getErrorHandler() {
		return ErrorHandler;
	}

	public void setErrorHandler(Handler errorHandler) {
		ErrorHandler = errorHandler;
	}

	public Handler getImageHandler() {
		return ImageHandler;
	}

	public void setImageHandler(Handler imageHandler) {
		ImageHandler = imageHandler;
	}

	public Handler getListImageHandler() {
		return ListImageHandler;
	}

	public void setListImageHandler(Handler ListimageHandler) {
		ListImageHandler = ListimageHandler;
	}

	public CatalogItem getProductCatalogItem() {
		return productCatalogItem;
	}

	public void setProductCatalogItem(CatalogItem productCatalogItem) {
		this.productCatalogItem = productCatalogItem;
	}

	public CatalogItem getNewProductCatalogItem() {
		return newProductCatalogItem;
	}

	public void setNewProductCatalogItem(CatalogItem newProductCatalogItem) {
		this.newProductCatalogItem = newProductCatalogItem;
	}

	public CatalogItem getTopDownloadProductCatalogItem() {
		return topDownloadProductCatalogItem;
	}

	public void setTopDownloadProductCatalogItem(CatalogItem topDownloadProductCatalogItem) {
		this.topDownloadProductCatalogItem = topDownloadProductCatalogItem;
	}

	public CatalogItem getFeaturedProductCatalogItem() {
		return featuredProductCatalogItem;
	}

	public CatalogItem getFilteredProductCatalogItem() {
		return filteredProductCatalogItem;
	}

	public void setFilteredProductCatalogItem(CatalogItem filteredProductCatalogItem) {
		this.filteredProductCatalogItem = filteredProductCatalogItem;
	}

	public void setFeaturedProductCatalogItem(CatalogItem featuredProductCatalogItem) {
		this.featuredProductCatalogItem = featuredProductCatalogItem;
	}

	public int getBuyProductID() {
		return buyProductID;
	}

	public void setBuyProductID(int buyProductID) {
		this.buyProductID = buyProductID;
	}

	/**
	 * Returns the List type while the setter takes an ArrayList; both refer to the same stored
	 * object.
	 */
	public List<Genre> getGenres() {
		return genres;
	}

	public void setGenres(ArrayList<Genre> genres) {
		this.genres = genres;
	}

	public CatalogItem getNew20ProductCatalogItem() {
		return new20ProductCatalogItem;
	}

	public void setNew20ProductCatalogItem(CatalogItem new20ProductCatalogItem) {
		this.new20ProductCatalogItem = new20ProductCatalogItem;
	}

	public CatalogItem getTop20DownloadProductCatalogItem() {
		return top20DownloadProductCatalogItem;
	}

	public void setTop20DownloadProductCatalogItem(CatalogItem top20DownloadProductCatalogItem) {
		this.top20DownloadProductCatalogItem = top20DownloadProductCatalogItem;
	}

	public CatalogItem getInterProductCatalogItem() {
		return interProductCatalogItem;
	}

	public void setInterProductCatalogItem(CatalogItem interProductCatalogItem) {
		this.interProductCatalogItem = interProductCatalogItem;
	}

	public CatalogItem getFreeProductCatalogItem() {
		return freeProductCatalogItem;
	}

	public void setFreeProductCatalogItem(CatalogItem freeProductCatalogItem) {
		this.freeProductCatalogItem = freeProductCatalogItem;
	}

	public Handler getDialogHandler() {
		return DialogHandler;
	}

	public void setDialogHandler(Handler dialogHandler) {
		DialogHandler = dialogHandler;
	}

	public CatalogItem getAZProductCatalogItem() {
		return AZProductCatalogItem;
	}

	public void setAZProductCatalogItem(CatalogItem aZProductCatalogItem) {
		AZProductCatalogItem = aZProductCatalogItem;
	}

	public Territories getTerritories() {
		return territories;
	}

	public void setTerritories(Territories territories) {
		this.territories = territories;
	}

}
