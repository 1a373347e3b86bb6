/*
 * Splash screen that shows an animated image and a progress bar while it sets up the shop. It
 * records a start event for the tracker on a separate thread, decides whether the tablet layout is
 * used, and, when billing is enabled, stores a country derived from a product price. It then loads
 * all shop data into the shared SessionSingleton on a background LoadingAsync task. That task
 * reports progress by writing a percentage into application.installProgress and sending an empty
 * message to messageHandler, which copies the value into the bar on the UI thread. When the task
 * returns "done", onPostExecute starts ShopActivity or ShopActivityTab and finishes this activity.
 */
package de.syvelin.inapppurchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import de.syvelin.billing.version3.IabHelper;
import de.syvelin.billing.version3.IabResult;
import de.syvelin.billing.version3.Inventory;
import de.syvelin.lib.ShopSerializer;
import de.syvelin.lib.ShopTools;
import de.syvelin.lib.ShopUser;
import de.syvelin.shark.lib.CatalogItem;
import de.syvelin.shark.lib.ComicFinder;
import de.syvelin.shark.lib.ComicItem;
import de.syvelin.shark.lib.Connection;
import de.syvelin.shark.lib.FileHandler;
import de.syvelin.shark.lib.Loader;
import de.syvelin.shark.lib.SessionSingleton;
import de.syvelin.shark.lib.Singleton;
import de.syvelin.shark.lib.StoreImageDownloadTask;
import de.syvelin.shark.lib.TrackerObject;
import de.syvelin.shark.lib.UpdateGenreTask;
import de.syvelin.shark.lib.UpdateProductTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/********************************************************************************************
 * Klasse BookReader
 * 
 * Splashscreen: lädt die Shopdaten und startet danach die ShopActivity
 * 
 ********************************************************************************************/
public class BookReader extends Activity
{
	// Activity Flag
	private boolean isRunning = true;
	
	/**
	 * Built and shown by showDialog with a single exit button.
	 */
	private AlertDialog.Builder alertDialog;
	// Context
	private Context context;
	
	// Svaverwaltung sowohl SD als auch Arbeitsspeicher
	Singleton session = Singleton.getSession();
	// Filehandler
	FileHandler fh = new FileHandler();
	
	Connection con = new Connection();
	
	// Activity
	private Activity activity;
	
    private ImageView iV;
    private Bitmap bm;
    
    private AnimationDrawable frameAnimation;
	private ProgressBar pb_splash;
	
	/**
	 * Holds the LoadingAsync task started at the end of onCreate.
	 */
	private AsyncTask<String, Void, String> asyncLoader;
	/**
	 * Filled from the default preferences inside doInBackground and used to build the login user
	 * for the token request.
	 */
	private String email,pass1;
	
	private Loader l;
	
	private SessionSingleton application;
	
	private PowerManager.WakeLock mWakeLock;
	
	String androidid;
	
	Toast toast;

	
	// IABKey
	String key;
	// IABHelper 
	IabHelper mHelper;
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * even though the loader sends from a worker thread. It reads the "progress" entry, so the
	 * loader always puts the value before sending the message.
	 */
	private Handler messageHandler = new Handler ()
	{
		public void handleMessage (Message msg)
		{
			 pb_splash.setProgress(application.installProgress.get("progress"));
		}
	};
	
	/**
	 * Fragt ab obs das Gerät ein Tablet ist
	 * 
	 * @return true, wenn das Gerät als Tablet gilt
	 */
	public boolean isTablet()
	{
		// The result comes from the "Tablet" entry in the "pref" preferences if one is stored;
		// otherwise it is computed from the display. If both sides are under 1200 px the device is
		// a phone; otherwise the diagonal in inches decides. For example, 1920x1200 px at 224 dpi
		// gives 8.57 by 5.36 inches, which is about 10.1 inches, so it is a tablet. The method
		// uses the context field, so a call before onCreate sets it fails, and any Throwable
		// yields false.
		try
		{
			boolean tablet;
			
			// Schaue ob schon abgefragt wurde, wenn ja nutze den gespeicherten Tabletstatus, sonst führe Abfrage durch
			
			SharedPreferences settings = getSharedPreferences ("pref", 0);
			
			String tStatus = settings.getString ("Tablet", "");
			
			// An empty string means no stored value. A stored value goes through parseBoolean, so
			// anything except "true" (ignoring case) counts as not a tablet.
			if (tStatus.equals (""))
			{
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				
				if (dm.widthPixels < 1200 && dm.heightPixels < 1200 )
					tablet = false;
				else
				{
					// Schaue ob Schirm größer als 6" ist
					float screenWidth = dm.widthPixels / dm.xdpi;
					float screenHeight = dm.heightPixels / dm.ydpi;
					double screenInches = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
					
					if (screenInches>6)
						tablet = true;
					else
						tablet = false;

				}
			}
			else
				tablet = Boolean.parseBoolean(tStatus);
				
			return tablet;
			
		}
		catch (Throwable e)
		{
			return false;
		}
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		
		// Hide Title Bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Hide Status Bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The application context is used by the tracker thread, the billing listener and the
		// loader, so it does not hold this activity.
		context = getApplicationContext();
		
		application = SessionSingleton.getApplication(context);
		// The session is replaced by the deserialized copy before the tracker thread reads its
		// firststart flag.
		session = Singleton.deserializeSingleton(this);
		
		Thread mythread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try {
					String androidid = Settings.Secure.ANDROID_ID;
					if (androidid.toLowerCase().equals(Settings.Secure.ANDROID_ID)) {
						androidid = android.os.Build.SERIAL;
					}

					TrackerObject tobj = new TrackerObject();

					tobj.appID = context.getString(R.string.tracker_app_id);
					tobj.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
					tobj.device = android.os.Build.MANUFACTURER + " " + android.os.Build.PRODUCT + " " + android.os.Build.MODEL;
					tobj.device_os = android.os.Build.VERSION.SDK_INT + "";
					tobj.eventCreated = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()) + "";
					// The first-start flag is consumed here and persisted by serializeSingleton
					// below. After that, later launches report the "Start" event "2" instead of
					// "FirstStart" "1".
					if (session.firststart) {
						tobj.eventHint = "FirstStart";
						tobj.event = "1";
						session.firststart = false;
					} else {
						tobj.eventHint = "Start";
						tobj.event = "2";
					}
					tobj.languageCode = Locale.getDefault().getLanguage();
					tobj.marketID = context.getString(R.string.market_id);
					tobj.osID = context.getString(R.string.os_id);
					tobj.trackerID = androidid;

					// The event is queued on trackerStack and the session is saved before
					// sendTracker runs, so the queued event is already stored when sending starts.
					session.trackerStack.add(tobj);
					Singleton.serializeSingleton(context);

					Connection.sendTracker(context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
		mythread.start();
		// Bestimmen ob Tablet oder Smartphone
		if (!(isTablet ()) || (getString (R.string.ReadOnly).equals ("true")))
		{
			// The phone layout is used when isTablet is false or the ReadOnly resource is "true".
			// Otherwise the tablet layout is used unless MarketIDSuffix matches one of the three
			// values listed below.
			application.isTablet = false;
		}
		else
		{
			application.isTablet = true;
			
			if (getString (R.string.MarketIDSuffix).equals ("de.mosaik"))
				application.isTablet = false;
			if (getString (R.string.MarketIDSuffix).equals ("de.thewalkingdead"))
				application.isTablet = false;
			if (getString (R.string.MarketIDSuffix).equals ("de.starwars"))
				application.isTablet = false;
		}
		
		// In-App Key
				if (!getString (R.string.innerapp).equals ("Amazon"))
				{
					// Reached only when the innerapp resource differs from the excluded value; in
					// that case mHelper stays null.
					key = getString (R.string.pbkey)+getString (R.string.pbadd);
					
					mHelper = new IabHelper(this,key);
					mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
						{ // onIabSetupFinished

							@Override
							public void onIabSetupFinished(IabResult result)
							{
				
								// A failed setup is only logged, and the inventory query is still
								// attempted. An IllegalStateException from the query is caught
								// below.
								if (!result.isSuccess())
								{
									Log.d("What Am I - IAB", "Problem setting up In-app Billing: " + result);
								}
								
								// Only one SKU is queried, chosen by MarketIDSuffix.
								// mQueryFinishedListener turns its localized price into a country.
								List<String> additionalSkuList = new ArrayList<String>();
								
								if (!(getString (R.string.MarketIDSuffix).equals ("de.ehapa")))
									additionalSkuList.add("de.syvelin.splitter.annasparadiesband1");
								else
									additionalSkuList.add("de.ehapa.country.code.id");
								
								try{
								mHelper.queryInventoryAsync(true, additionalSkuList,mQueryFinishedListener);
								}
								catch (IllegalStateException e)
								{
									System.out.println ("IllegalStateException");
								}
								
							} // onIabSetuPFinished
						}); // Startsetup
				}
		
		// The layout must be set before the findViewById calls that follow.
		setContentView(R.layout.splashscreen);
		
		iV = (ImageView) findViewById(R.id.splashimage);
		
		pb_splash = (ProgressBar) findViewById(R.id.pbsplash);
        // A range of 0 to 100 matches the percentages the loader writes into installProgress.
        pb_splash.setMax (100);
        pb_splash.setProgressDrawable(getResources().getDrawable(R.anim.progressbar_anim));
        pb_splash.setProgress(0);
        // Starting the animation is posted so it runs once the view is attached to the window. An
        // AnimationDrawable started directly in onCreate does not animate.
        pb_splash.post(new Runnable(){
            
			@Override
			public void run() {
				AnimationDrawable frameAnimation = (AnimationDrawable) pb_splash.getProgressDrawable();
		        frameAnimation.start();				
			}
        });

        // Zeige SplashScreen
		pb_splash.setProgress(0);

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		
		// Anim Splashscreen für Veles
		if ((getString (R.string.MarketIDSuffix).equals ("de.syvelin")))
		{
			// If the animation runs out of memory, a single image is tried, then the icon, with a
			// garbage collection before each retry.
			try
	        {
				iV.setBackgroundResource(R.anim.splashscreen_anim);
	        }
	        catch (OutOfMemoryError e)
	        {
	        	try
	        	{
	        		System.gc();
	        		iV.setBackgroundResource(R.drawable.maddog_bild1);
	        	}
	        	catch (OutOfMemoryError f)
	        	{
	        		System.gc();
	        		iV.setBackgroundResource(R.drawable.maddogicon);
	        	}
	        }
		}
		else
		{
			try
			{
				iV.setBackgroundResource(R.anim.splashscreen_anim);
			}
			catch (OutOfMemoryError e)
			{
				try
	        	{
	        		System.gc();
					iV.setBackgroundResource(R.drawable.maddog_bild1);
	        	}
	        	catch (OutOfMemoryError f)
	        	{
	        		System.gc();
	        		iV.setBackgroundResource(R.drawable.maddogicon);
	        	}
			}
			
		}
		
		iV.post(new Runnable(){
            
			@Override
			public void run() {
				// Checks the type because the out-of-memory fallbacks set plain images, which
				// cannot be cast to AnimationDrawable.
				if (iV.getBackground() instanceof AnimationDrawable) {
					frameAnimation = (AnimationDrawable) iV.getBackground();
				    frameAnimation.start();
				}
			}
        });

		// The background task passes this activity to the ShopTools, ComicFinder and update-task
		// calls.
		activity = this;
		
		//Setze globale Schriftart
		if (getString (R.string.MarketIDSuffix).equals ("de.syvelin"))
			application.face = Typeface.createFromAsset(getAssets(), "fonts/myriadpro.otf");
		else if (getString (R.string.MarketIDSuffix).equals ("de.ehapa"))
			application.face = Typeface.createFromAsset(getAssets(),"fonts/RoctuTRegCon.ttf");
		else if (getString (R.string.MarketIDSuffix).equals ("de.mosaik"))
			application.face = Typeface.createFromAsset(getAssets(), "fonts/YanoneKaffeesatz-Regular.otf");
		
		// The database is opened only while the Loader is constructed. Failures are printed and do
		// not stop the splash screen.
		try
		{
			// Initalisiere Datenbank
			application.getDbHelper().open();
			l = new Loader(context);
			application.getDbHelper().close();
		}


		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Starte ASYNC
		asyncLoader = new LoadingAsync ().execute (new String[] {""});
		
	}
    
    
    /**
     * Does nothing if the query failed. Otherwise the price of the first SKU that has details is
     * turned into a country by ShopTools.getCountryfromPrice and stored as "AppCountry" in the
     * default preferences. commit writes it synchronously.
     */
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener()
	{ // OnGetInventoryFinishedListener
		
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory)
		{
			
			if (result.isFailure())
			{
				return;
			}

			if (inventory.getSkuDetails("de.syvelin.splitter.annasparadiesband1")!=null)
			{
			
				String cost = inventory.getSkuDetails("de.syvelin.splitter.annasparadiesband1").getPrice();
				
				
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(BookReader.this.getApplicationContext());
			    SharedPreferences.Editor editor = sharedPref.edit();
			       
			    editor.putString("AppCountry",ShopTools.getCountryfromPrice (cost));
			    editor.commit();
			}
			else if (inventory.getSkuDetails("de.ehapa.country.code.id")!=null)
			{
				String cost = inventory.getSkuDetails("de.ehapa.country.code.id").getPrice();
				
				
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(BookReader.this.getApplicationContext());
			    SharedPreferences.Editor editor = sharedPref.edit();
			        
			    editor.putString("AppCountry",ShopTools.getCountryfromPrice (cost));
			    editor.commit();
			    
			    System.out.println ("Kost: "+cost+" Country: "+ShopTools.getCountryfromPrice (cost));
			}
							
		} // OnIabQueryInventoryFinishedListener
		
	};
	
    /**
	 * Async Loader für alle Daten und Objekte für die ShopActivity
	 */
    
    
	public class LoadingAsync extends AsyncTask<String,Void,String> {


      protected void onPreExecute()
      {

      }

	   /**
	    * Runs on a worker thread and fills SessionSingleton in a fixed order: featured items,
	    * login token, main catalog, derived lists, installed products, genres, bought products,
	    * and then the books from the database. Its only return value is "done", because failures
	    * in the main block are caught.
	    */
	   @Override
       protected String doInBackground(String... params)
       {
		   
		   // Hole Featured Books
		   
		   application.setFeaturedProductCatalogItem(ShopTools.getFeaturedCatalogItem(activity));
		   
		   // Hole Coverbilder der Featured Books
				CatalogItem featuredCat = application.getFeaturedProductCatalogItem();
				// Each featured item gets its own StoreImageDownloadTask, so the covers download
				// in parallel with the rest of this method.
				List<ComicItem> featured_cis = featuredCat.getProductList();
					
				for (ComicItem ci : featured_cis)
				{
					StoreImageDownloadTask sidt = new StoreImageDownloadTask(getApplicationContext ());
					sidt.execute(new ComicItem[] {ci});
				}
		   
		   try
		   {
			   // A fixed two-second pause before progress reporting starts.
			   Thread.sleep (2000);
		   }
		   
		   catch (InterruptedException e)
		   {
			   e.printStackTrace();
		   }
		   
		  
		   // Registers the handler with the application before the first progress value of 0 is
		   // sent.
		   application.setSplashProgressHandler(messageHandler);
		   application.installProgress.put ("progress", 0);
		   messageHandler.sendEmptyMessage (0);
		   
		   int countBook=0;
		   
		   try
		   {

			   application.getDbHelper().open();
		  
			   // A non-zero count makes the end of this method load the books into the
			   // application; zero skips that step.
			   countBook = application.getDbHelper().countBooks();
			   
			   application.getDbHelper().close();

		   }

		   catch (Exception e)
		   {
				e.printStackTrace();
		   }
		   
		   		
		  // Pull the preference xml
		   
		   SharedPreferences app_preferences=PreferenceManager.getDefaultSharedPreferences( BookReader.this.context);
			   
		   // An empty default means no saved login. With an empty email, the token request below
		   // is skipped.
		   pass1 = app_preferences.getString("password", "");
		   email = app_preferences.getString("email", "");
		   	   
		   // Pull
		   application.loggedIn = app_preferences.getBoolean("loggedIn",false);

			// Baue Loginobject
			ShopUser loginUser = new ShopUser();
			loginUser.EMail = email;
			loginUser.Password = pass1;
			
			// programmiere ProgressObjekt
			  
			application.installProgress.put("progress",10);
			messageHandler.sendEmptyMessage (0);

			  
			  try
			  {

					// Hole AC Token falls User Angemeldet war
				  if (loginUser.EMail.length () > 0)
				  {
					  
					  String result = Connection.getACSTokenPost(loginUser,context);
					  
					  // A reply that contains "error" in any letter case is not stored as the
					  // token.
					  if (!(result.toLowerCase().contains("error")))
						  application.setToken(result);					
					
				  }
				  
				  application.installProgress.put("progress",30);
				  messageHandler.sendEmptyMessage (0);
				  
				  // Hole Produktkatalog-Hauptseite

				  application.setProductCatalogItem (ShopTools.getMainCatalogItem(activity));	
				  
				  
				  
				  // Started only after the main catalog is set, so it works with the catalog just
				  // loaded.
				  UpdateProductTask upt = new UpdateProductTask(activity);
				  upt.execute("");
				  
				  // The new, top, new-20, top-20, inter, free and A-Z lists are all derived by
				  // ComicFinder.sortbyFlag from the main catalog set above, so it must be loaded
				  // first. Progress rises from 40 to 75 as they are built.
				  application.installProgress.put("progress",40);
				  messageHandler.sendEmptyMessage (0);
				  
				  // Erzeuge NeuesteAuflage aus All
				  
				  application.setNewProductCatalogItem (ComicFinder.sortbyFlag (application.getProductCatalogItem (), ComicFinder.sortBy.NEW));
				  
				  application.installProgress.put("progress",45);
				  messageHandler.sendEmptyMessage (0);

				  // Erzeuge TopDownloadListe
				  application.setTopDownloadProductCatalogItem (ComicFinder.sortbyFlag ( application.getProductCatalogItem (), ComicFinder.sortBy.TOP));
				  
				  application.installProgress.put("progress",50);
				  messageHandler.sendEmptyMessage (0);
				 
				  
				  // Erzeuge NeuesteAuflage (20) aus All
				  
				  application.setNew20ProductCatalogItem (ComicFinder.sortbyFlag ( application.getProductCatalogItem (), ComicFinder.sortBy.NEW20));

				  
				  application.installProgress.put("progress",55);
				  messageHandler.sendEmptyMessage (0);
				  
					  // Erzeuge TopDownloadListe (20)
				  application.setTop20DownloadProductCatalogItem (ComicFinder.sortbyFlag ( application.getProductCatalogItem (), ComicFinder.sortBy.TOP20));
				  
				  application.installProgress.put("progress",60);
				  messageHandler.sendEmptyMessage (0);

				  // Erzeuge Inter-Produkte
				  application.setInterProductCatalogItem (ComicFinder.sortbyFlag ( application.getProductCatalogItem (), ComicFinder.sortBy.INTER));
				  
				  application.installProgress.put("progress",65);
				  messageHandler.sendEmptyMessage (0);

				  application.setFreeProductCatalogItem (ComicFinder.sortbyFlag ( application.getProductCatalogItem (), ComicFinder.sortBy.FREE));
				  
				  application.installProgress.put("progress",70);
				  messageHandler.sendEmptyMessage (0);
				  
				  // Splitter: A-Z nach Serien
				  
				  if (getString (R.string.MarketIDSuffix).equals ("de.splitter"))
				  {
					  // One suffix value gets the A-Z list grouped by series; all others get a
					  // plain A-Z sort. Both paths report 75.
					  application.setAZProductCatalogItem (ComicFinder.sortbyFlag ( application.getProductCatalogItem (), ComicFinder.sortBy.AZSERIES));
					  application.installProgress.put("progress",75);
				  }
				  else
				  {
					  application.setAZProductCatalogItem (ComicFinder.sortbyFlag ( application.getProductCatalogItem (), ComicFinder.sortBy.AZ));
					  application.installProgress.put("progress",75);
				  }
				  
				  
				  messageHandler.sendEmptyMessage (0);
					
				  // Deseriailisiere Installierte Produkte
					  
				  application.installedProducts = ShopSerializer.deSerializeInstalledProducts(activity);
				  application.installedTrialProducts = ShopSerializer.deSerializeInstalledTrialProducts (activity);
				  
				  // A null result from deserialization becomes an empty list, so later code can
				  // use these lists without a null check.
				  if (application.installedProducts== null)
					  application.installedProducts = new ArrayList <Integer>();
				  if (application.installedTrialProducts== null)
					  application.installedTrialProducts = new ArrayList <Integer>();
				  
				  application.installProgress.put("progress",80);
				  messageHandler.sendEmptyMessage (0);
				  
				  application.setGenres (ShopTools.getGenre(activity));
				  
				  // Started after setGenres stores the genres loaded just before.
				  UpdateGenreTask ugt = new UpdateGenreTask(activity);
				  ugt.execute("");
				  
				  application.installProgress.put("progress",90);
				  messageHandler.sendEmptyMessage (0);
				  
				  // Hole Alle ComicItems, die der Benutzer gekauft hat
				  
				  if (application.getToken ().length () > 0)
					  application.boughtProducts = ShopTools.getBoughtProductsCatalogItem (activity,false);
				  
				  // Bought products were fetched only when a token was stored earlier, that is,
				  // after a successful login request.
				  application.installProgress.put("progress",95);
				  messageHandler.sendEmptyMessage (0);
				  
			  }
			  
			  catch (Exception e)
			  {
				  
			  }
			  

			  
	
		 // Reached even if the block above failed partway, because its catch is empty. When books
		 // exist, the bar resets to 0 and jumps to 100 once fetchBooks has returned.
		 if (countBook!=0)
		 {
			 
			 application.installProgress.put("progress",0);
			 messageHandler.sendEmptyMessage (0);
		
			 try

			 {
				
				 application.getDbHelper().open();
		  
				 application.setBooks(application.getDbHelper().fetchBooks());
			  
			  application.installProgress.put("progress",100);
			  messageHandler.sendEmptyMessage (0);
				
			  application.getDbHelper().close();

			 }

			 catch (Exception e)
			 {
				e.printStackTrace();
			 }
		 }
		 return ("done");
		   
       }
	   
       @Override
       protected void onProgressUpdate(Void... unused)
       {
    	   

       }
	   
	   @Override
       protected void onPostExecute(String unused)
       {

		   // A null result opens DownloadErrorActivity. "done" saves animPref as "500" and opens
		   // the shop. Any other value only shows a toast and leaves the splash screen open.
		   if (unused==null)
		   {
			   Intent intent = new Intent();
			   intent.setClass(BookReader.this, DownloadErrorActivity.class);
			   startActivity(intent);
			   finish();
		   }
		   else if (unused.equals("done"))
		   {
			   
			   SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(BookReader.this.getApplicationContext());
			   SharedPreferences.Editor editor = sharedPref.edit();
		       editor.putString("animPref","500");
		       editor.commit();
			   
			   Intent intent = new Intent();
			   
			   // isTablet is evaluated again here. The phone activity is chosen when it returns
			   // false or ReadOnly is "true". Otherwise the tablet activity is chosen, but five
			   // MarketIDSuffix values switch back to the phone activity.
			   if (!(isTablet ()) || (getString (R.string.ReadOnly).equals ("true")))
				   intent.setClass(BookReader.this, ShopActivity.class);
			   else
			   {
				   intent.setClass(BookReader.this, ShopActivityTab.class);

				   if (getString (R.string.MarketIDSuffix).equals ("de.mosaik"))
					   intent.setClass(BookReader.this, ShopActivity.class);
				   if (getString (R.string.MarketIDSuffix).equals ("de.splitter"))
					   intent.setClass(BookReader.this, ShopActivity.class);
				   if (getString (R.string.MarketIDSuffix).equals ("de.ehapa"))
					   intent.setClass(BookReader.this, ShopActivity.class);
				   if (getString (R.string.MarketIDSuffix).equals ("de.thewalkingdead"))
					   intent.setClass(BookReader.this, ShopActivity.class);
				   if (getString (R.string.MarketIDSuffix).equals ("de.starwars"))
					   intent.setClass(BookReader.this, ShopActivity.class);

			   }

			   startActivity(intent);
			   finish();
		   }
		   else
		   {
				Toast.makeText(BookReader.this, R.string.loadingunsuccessful,2000).show();
		   }
	    	
		  
       }       
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
		Log.i ("","onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // IabHelper gets the first chance to handle the result; only results it does not handle go
        // to the default implementation.
        if (mHelper.handleActivityResult(requestCode, resultCode, data))
        {
            Log.i( "","onActivityResult handled by IABUtil.");
        }
        else
        {
        	super.onActivityResult(requestCode, resultCode, data);
        }

	}
    
	
	@Override
	public boolean onTouchEvent(MotionEvent evt)
	{
		// Any touch-down clears isRunning. The method returns true, so every touch event counts as
		// handled.
		if(evt.getAction() == MotionEvent.ACTION_DOWN)
			isRunning = false;
		
		return true;
	}

	private void showDialog(Activity act) {

		// Builds a dialog showing the SD space error; its exit button finishes the activity.
		alertDialog = new AlertDialog.Builder(act);
		alertDialog.setTitle(R.string.hint);
		alertDialog.setMessage(R.string.SDSpaceError);

		alertDialog.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				finish();
			}

		});
		
		alertDialog.show();

	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			// Closes the database in case the loader left it open. Errors are only printed.
			application.getDbHelper().close(); // Calling close to ensure we close the DB on destroy of activity
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		System.gc();
		BookReader.this.finish ();
	}
	
}
