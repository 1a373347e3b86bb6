/*
 * Static helpers for a comic shop app. The product, genre and territory lists are loaded from what
 * ShopSerializer has stored; if nothing is stored they come from bundled raw JSON or from
 * Connection queries, and fresh results are written back. The catalog getters share one pattern: a
 * stored CatalogItem is reused while its download timestamp lies after the current time; otherwise
 * it is refreshed, and a null or empty result becomes an empty object. The new and top lists are
 * built from getCatalogItem, so refreshing them can also refresh the main catalog cache. A Base64
 * "comicexport" text file is parsed into a Book of pages, panels and sounds, which the install
 * methods write into the session database. Price strings are mapped to country names, IDs, locales
 * and price tiers.
 */
package de.syvelin.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.DisplayMetrics;
import android.util.Log;

import de.syvelin.billing.version3.IabHelper;
import de.syvelin.billing.version3.IabResult;
import de.syvelin.billing.version3.Inventory;
import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.Book;
import de.syvelin.shark.lib.CatalogItem;
import de.syvelin.shark.lib.ComicFinder;
import de.syvelin.shark.lib.ComicFinder.sortBy;
import de.syvelin.shark.lib.ComicItem;
import de.syvelin.shark.lib.Connection;
import de.syvelin.shark.lib.Genre;
import de.syvelin.shark.lib.Page;
import de.syvelin.shark.lib.PanelRect;
import de.syvelin.shark.lib.PanelSound;
import de.syvelin.shark.lib.SessionSingleton;
import de.syvelin.shark.lib.ShopPrice;
import de.syvelin.shark.lib.Territories;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields; all shared state lives in what ShopSerializer stores and in the
 * SessionSingleton reached through a Context.
 */
public class ShopTools 
{
	/**
	 * Reads the ANDROID_ID value from the secure settings table through the context's content
	 * resolver.
	 */
	public static String getAndroid_ID(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Returns a new empty list on every call; neither the context nor App_Id is read.
	 */
	public static ArrayList<ShopItem> getShopItems( Context context, String App_Id )
	{
		ArrayList<ShopItem> ShopItems = new ArrayList<ShopItem>();
		
		return ShopItems;
	}
	
	/**
	 * Linear search by id in which the first match decides the result, so later duplicates are
	 * ignored. An empty list, or an id that is not present, gives false. The item's id is compared
	 * with equals, so a null item id would throw.
	 */
	public static boolean isShopItemDownloaded(ArrayList<ShopItem> ShopItems, String Id)
	{
		for( ShopItem temp : ShopItems )
		{
			if( temp.getId().equals(Id))
				return temp.isDownloaded();
		}
		
		return false;
	}
	
	/**
	 * Returns true as soon as any item has the given id. The item's download state is not
	 * consulted, so being in the list is enough.
	 */
	public static boolean isShopItemBuyed(ArrayList<ShopItem> ShopItems, String Id)
	{
		for( ShopItem temp : ShopItems )
		{
			if( temp.getId().equals(Id))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Decodes Base64 text with the DEFAULT flags into raw bytes; malformed input makes
	 * Base64.decode throw IllegalArgumentException.
	 */
	public static byte[] getImagefromString(String Image)
	{
		return Base64.decode(Image, Base64.DEFAULT);
	}
	
	/**
	 * Scales a size laid out for an 800-pixel-high screen to the current display height. Example:
	 * on a 1280-pixel-high display, in_int 40 gives 1280*40/800 = 64. The int cast truncates any
	 * fraction toward zero.
	 */
	public static int scaled(Activity act, int in_int)
	{
		DisplayMetrics dm=act.getResources().getDisplayMetrics();       
		return  (int)( (float)dm.heightPixels*in_int/800.0f );		
	}
	
	/**
	 * Returns the stored catalog if there is one. Otherwise it reads the bundled raw resource
	 * productget as UTF-8, parses it with Connection.queryProductsParse, and stamps, sorts and
	 * stores the result when it has products. Unlike getCatalogItem, the stored timestamp is never
	 * checked here. A failed parse, an empty text or an empty product list each yield a fresh
	 * empty CatalogItem.
	 */
	public static CatalogItem getMainCatalogItem( Activity act )
	{
		CatalogItem resp = ShopSerializer.deSerializeProductList( act );
			if( resp == null )
			{
		    	// The whole resource is accumulated into a StringWriter before parsing, because
		    	// the parser takes one String.
		    	InputStream inputStream = act.getResources().openRawResource(R.raw.productget);
		    	Writer writer = new StringWriter();

			    // The resource is copied in 8096-character chunks; read returns -1 at end of
			    // stream, and n is the count actually read.
			    char[] buffer = new char[8096];
			    try
			    {
			    	Reader reader;
					try 
					{
						// The BufferedReader is given an explicit buffer of 8 characters; the
						// 8096-character array above does the real batching.
						reader = new BufferedReader(
					    		new InputStreamReader(inputStream, "UTF-8"), 8);
				    	int n;
				    	
					    while ((n = reader.read(buffer)) != -1)
					    	writer.write(buffer, 0, n);  	
					} 
					catch (UnsupportedEncodingException e1) {
						// Every Java platform must support UTF-8, so this branch is not expected.
						// If it ran, the writer would stay empty and the empty-result branch below
						// would apply.
						e1.printStackTrace();
					}				    
			    } catch (IOException e)
			    {
					e.printStackTrace();
				} finally
				{
				    // Closing in finally releases the resource stream whether reading succeeded or
				    // threw.
				    try
				    {
						inputStream.close();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				
				// If reading failed partway, the text read so far is still what gets parsed.
				String Result = writer.toString();
				if( Result.length() > 0 )
				{
					resp = Connection.queryProductsParse(Result, act);
					if( resp == null )
						resp = new CatalogItem();
					else
					{
				    	if( resp.getProductList().size() > 0)
				    	{
				    		// The stamp is set before serializing, so the stored copy carries it
				    		// and later calls can judge its age.
				    		resp.setDownloadTimestamp();
							// The list is put through sortbyFlag with UNSORTED before it is
							// stored, so the cached copy already has that order.
							ComicFinder.sortbyFlag(resp, sortBy.UNSORTED);
				    		ShopSerializer.serializeProductList(resp, act );
				    	}		    	
						else
						{
							resp = new CatalogItem();
				    	}	    				
					}
				}
				else
					resp = new CatalogItem();
			}else{
				// A stored catalog with no products is replaced by an empty one. The bundled
				// resource is not read in this case, and the stored copy is left as it is.
				if( resp.getProductList().size() <= 0)
				{
					resp = new CatalogItem();
		    	}
			}
			
			return resp;
	}

	/**
	 * Follows the same flow as getMainCatalogItem, using raw resource genreget and
	 * Connection.queryGenresParse. Only a non-empty genre list is stored; on any failure or
	 * emptiness the caller gets a new empty list.
	 */
	public static ArrayList<Genre> getGenre( Activity act )
	{
		ArrayList<Genre> resp = ShopSerializer.deSerializeGenresList( act );
			if( resp == null )
			{
		    	InputStream inputStream = act.getResources().openRawResource(R.raw.genreget);
		    	Writer writer = new StringWriter();
	
				char[] buffer = new char[8096];
			    try
				{
			    	Reader reader;
					try 
					{
						// No buffer size is given here, so BufferedReader uses its default.
						reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				    	int n;
				    	while ((n = reader.read(buffer)) != -1)
				    		writer.write(buffer, 0, n);	
					} 
					catch (UnsupportedEncodingException e1)
					{
						e1.printStackTrace();
					}					    	
			    } catch (IOException e)
			    {
					e.printStackTrace();
				} finally
				{
				    try
				    {
						inputStream.close();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				
				String Result = writer.toString();
				if( Result.length() > 0 )
				{
					// Unlike the product parser, the genre parser takes only the text and no
					// context.
					resp = Connection.queryGenresParse(Result);
					
		    		if( resp == null )
						resp = new ArrayList<Genre>();
					else
					{
				   		if( resp.size() > 0)
				    		ShopSerializer.serializeGenresList(resp, act);
						else
							resp = new ArrayList<Genre>();
					}
				}
				else
					resp = new ArrayList<Genre>();
			}
			else
			{
	   			// A stored but empty genre list is replaced by a new empty list, and nothing is
	   			// stored.
	   			if( resp.size() <= 0)
				{
					resp = new ArrayList<Genre>();
				}		    			
			}
			
			return resp;
	}
	
	/**
	 * Follows the same flow as getGenre, using raw resource territoriesget and
	 * Connection.queryTerritoriesParse. Emptiness is judged by the size of the territorie list
	 * inside the Territories object.
	 */
	public static Territories getTerritories( Activity act )
	{
		Territories resp = ShopSerializer.deSerializeTerritoriesList( act );
			if( resp == null )
			{
		    	InputStream inputStream = act.getResources().openRawResource(R.raw.territoriesget);
		    	Writer writer = new StringWriter();
	
				char[] buffer = new char[8096];
			    try
				{
			    	Reader reader;
				    try 
				    {
				    	// UTF-8 decoding with the default BufferedReader buffer size, as in
				    	// getGenre.
				    	reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				    	int n;
				    	while ((n = reader.read(buffer)) != -1)
				    		writer.write(buffer, 0, n);		      				      	
				    } catch (UnsupportedEncodingException e1) {
				    	e1.printStackTrace();
				    }				    
			    } catch (IOException e) {
					e.printStackTrace();
				} finally {
				    try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				String Result = writer.toString();
				if( Result.length() > 0 )
				{
					resp = Connection.queryTerritoriesParse(Result);
					
		    		if( resp == null )
						resp = new Territories();
					else
					{
				   		// Only a Territories object with at least one entry is stored; otherwise a
				   		// new empty one is returned.
				   		if( resp.territorie.size() > 0)
				    		ShopSerializer.serializeTerritoriesList(resp, act);
						else		    	
							resp = new Territories();
					}
				}
				else
					resp = new Territories();
				
			}else{
	   			// A stored Territories object with no entries is swapped for a new one; the stored
	   			// copy is not rewritten.
	   			if( resp.territorie.size() <= 0)
					resp = new Territories();
			}

			return resp;
	}
	
	/**
	 * Handles three cases. If a stored catalog has a nonzero timestamp still in the future, it is
	 * returned without any network call. If the timestamp has passed, Connection.queryProductsGet
	 * is tried; a non-null answer is stamped, sorted and stored, and a null answer keeps the old
	 * copy. With no stored copy or a zero timestamp, the query result is used only when it has
	 * products; otherwise an empty CatalogItem is returned and nothing is stored.
	 */
	public static CatalogItem getCatalogItem( Activity act )
	{
		CatalogItem ci = null;
		
		ci = ShopSerializer.deSerializeProductList( act );
		if( ci != null )
		{
			// A timestamp of 0 means the list was never stamped, so it is treated as unusable and
			// fetched again.
			if( ci.getDownloadTimestamp() != 0 )
			{
				// The stored value works as an expiry time. Example: a value 10 seconds after now
				// returns the cached copy; one second ago triggers a refresh.
				if( ci.getDownloadTimestamp() > System.currentTimeMillis() )
				{
					return ci;
				}else{
					// The stale copy is kept so that a failed query (null) still leaves the caller
					// with data.
					CatalogItem cached = ci;
					ci = Connection.queryProductsGet(act);
			    	if( ci != null )
			    	{
			    		// On this refresh path a non-null answer is stored even if it has no
			    		// products, unlike the two paths below, which require at least one.
			    		ci.setDownloadTimestamp();
						ComicFinder.sortbyFlag(ci, sortBy.UNSORTED);
			    		ShopSerializer.serializeProductList(ci, act );			    		
			    	}
					else
						ci = cached;
				}
				
			}else{
			    // With no valid timestamp there is nothing to fall back on, so a failed or empty
			    // query ends in an empty catalog.
			    ci = Connection.queryProductsGet(act);
			    if( ci != null )
			    {
			    	if( ci.getProductList().size() > 0 )
			    	{
			    		ci.setDownloadTimestamp();
						ComicFinder.sortbyFlag(ci, sortBy.UNSORTED);
			    		ShopSerializer.serializeProductList(ci, act );
			    	}	    	
					else
						ci = new CatalogItem();
			    }
				else
					ci = new CatalogItem();
			}		
		}else{
		    // This is the same handling as the zero-timestamp branch, used when nothing was stored
		    // at all.
		    ci = Connection.queryProductsGet(act);
		    if( ci != null )
		    {
		    	if( ci.getProductList().size() > 0 )
		    	{
		    		ci.setDownloadTimestamp();
					ComicFinder.sortbyFlag(ci, sortBy.UNSORTED);
		    		ShopSerializer.serializeProductList(ci, act );
		    	}	    	
				else
					ci = new CatalogItem();
		    }
			else
				ci = new CatalogItem();
		}
		
		return ci;
	}
	
	/**
	 * Uses the same expiry logic as getCatalogItem, but with its own stored NEW list. Fresh data
	 * is getCatalogItem's result put through sortbyFlag with sortBy.NEW, so a refresh here may
	 * itself query the network and rewrite the main catalog cache first.
	 */
	public static CatalogItem getNewCatalogItem( Activity act )
	{
		CatalogItem ci;
		
		// The NEW list is stored apart from the main catalog, so it has its own timestamp and can
		// expire at a different time.
		ci = ShopSerializer.deSerializeNewProductList( act );
		if( ci != null )
		{
			if( ci.getDownloadTimestamp() != 0 )
			{
				if( ci.getDownloadTimestamp() > System.currentTimeMillis() )
				{
					return ci;
				}else{
					CatalogItem cached = ci;
					// On a stale NEW list, it is rebuilt from the main catalog; if sortbyFlag
					// yields null, the stale copy is kept.
					ci = ComicFinder.sortbyFlag(getCatalogItem( act ), sortBy.NEW);
			    	if( ci != null )
			    	{			    		
			    		ci.setDownloadTimestamp();
			    		ShopSerializer.serializeNewProductList(ci, act );			    		
			    	}
					else
						ci = cached;
				}
				
			}else{
			    // With no usable timestamp, the rebuilt list is kept and stored only when it has
			    // products.
			    ci = ComicFinder.sortbyFlag(getCatalogItem( act ), sortBy.NEW);
			    if( ci != null )
			    {			    					
			    	if( ci.getProductList().size() > 0 )
			    	{
			    		ci.setDownloadTimestamp();
			    		ShopSerializer.serializeNewProductList(ci, act );
			    	}	    	
					else
						ci = new CatalogItem();
			    }
				else
					ci = new CatalogItem();
			}		
		}else{
		    // Nothing is stored yet, so the rebuilt list must have products to be stored;
		    // otherwise an empty catalog is returned.
		    ci = ComicFinder.sortbyFlag(getCatalogItem( act ), sortBy.NEW);
		    if( ci != null )
		    {
		    	if( ci.getProductList().size() > 0 )
		    	{
		    		ci.setDownloadTimestamp();
		    		ShopSerializer.serializeNewProductList(ci, act );
		    	}	    	
				else
					ci = new CatalogItem();
		    }
			else
				ci = new CatalogItem();
		}
		
		return ci;
	}
	
	/**
	 * Fetches the products bought under the session token, using the same expiry logic as
	 * getCatalogItem. When safeMode is true the stored copy is never read, so the call always
	 * queries the server and has no stale copy to fall back on.
	 */
	public static CatalogItem getBoughtProductsCatalogItem( Activity act, boolean safeMode )
	{		
		// The session supplies the token that identifies the buyer to
		// Connection.queryBoughtProductsGet.
		SessionSingleton session = SessionSingleton.getApplication(act);
		CatalogItem ci;

		// When safeMode is set, ci stays null, so control goes to the final branch, which queries
		// directly.
		if( !safeMode )
		{
			ci = ShopSerializer.deSerializeBoughtProductList( act );
		}else
			ci = null;

		if( ci != null )
		{
			if( ci.getDownloadTimestamp() != 0 )
			{
				if( ci.getDownloadTimestamp() > System.currentTimeMillis() )
				{
					return ci;
				}else{
					CatalogItem cached = ci;
					// The application context is passed rather than the Activity, so the query
					// holds no reference to this screen.
					ci = Connection.queryBoughtProductsGet( session.getToken(),act.getApplicationContext() );
			    	if( ci != null )
			    	{			    		
			    		ci.setDownloadTimestamp();
			    		ShopSerializer.serializeBoughtProductList(ci, act );			    		
			    	}
					else
						ci = cached;
				}
				
			}else{
			    // An unstamped stored list is replaced by a fresh query, which is stored only when
			    // it has products.
			    ci = Connection.queryBoughtProductsGet( session.getToken(),act.getApplicationContext() );
			    if( ci != null )
			    {
			    	if( ci.getProductList().size() > 0 )
			    	{
			    		ci.setDownloadTimestamp();
			    		ShopSerializer.serializeBoughtProductList(ci, act );
			    	}	    	
					else
						ci = new CatalogItem();
			    }
				else
					ci = new CatalogItem();
			}		
		}else{
			// On this path only a non-empty answer is stored; an empty or failed answer returns an
			// empty catalog and leaves any earlier stored copy untouched.
			ci = Connection.queryBoughtProductsGet( session.getToken(),act.getApplicationContext() );
		    if( ci != null )
		    {
		    	if( ci.getProductList().size() > 0 )
		    	{
		    		ci.setDownloadTimestamp();
		    		ShopSerializer.serializeBoughtProductList(ci, act );
		    	}	    	
				else
					ci = new CatalogItem();
		    }
			else
				ci = new CatalogItem();
		}
		
		return ci;
	}
	
	/**
	 * Mirrors getNewCatalogItem, but sorts getCatalogItem's result with sortBy.TOP20 and keeps its
	 * own stored top list and timestamp.
	 */
	public static CatalogItem getTopCatalogItem( Activity act )
	{
		CatalogItem ci;
		
		ci = ShopSerializer.deSerializeTopProductList( act );
		if( ci != null )
		{
			if( ci.getDownloadTimestamp() != 0 )
			{
				if( ci.getDownloadTimestamp() > System.currentTimeMillis() )
				{
					return ci;
				}else{
					CatalogItem cached = ci;
					// A stale top list is rebuilt from the main catalog, which may itself be
					// refreshed from the network by getCatalogItem.
					ci = ComicFinder.sortbyFlag(getCatalogItem( act ), sortBy.TOP20);
			    	if( ci != null )
			    	{			    		
			    		ci.setDownloadTimestamp();
			    		ShopSerializer.serializeTopProductList(ci, act );			    		
			    	}
					else
						ci = cached;
				}
				
			}else{
			    // With no usable timestamp, the rebuilt list is kept and stored only when it has
			    // products.
			    ci = ComicFinder.sortbyFlag(getCatalogItem( act ), sortBy.TOP20);
			    if( ci != null )
			    {			    					
			    	if( ci.getProductList().size() > 0 )
			    	{
			    		ci.setDownloadTimestamp();
			    		ShopSerializer.serializeTopProductList(ci, act );
			    	}	    	
					else
						ci = new CatalogItem();
			    }
				else
					ci = new CatalogItem();
			}		
		}else{
		    // Nothing is stored yet; an empty or null result returns an empty catalog and stores
		    // nothing.
		    ci = ComicFinder.sortbyFlag(getCatalogItem( act ),  sortBy.TOP20);
		    if( ci != null )
		    {
		    	if( ci.getProductList().size() > 0 )
		    	{
		    		ci.setDownloadTimestamp();
		    		ShopSerializer.serializeTopProductList(ci, act );
		    	}	    	
				else
					ci = new CatalogItem();
		    }
			else
				ci = new CatalogItem();
		}
		
		return ci;
	}

	/**
	 * Mirrors getCatalogItem for the featured list, fetched with
	 * Connection.queryFeatureProductsGet and stored separately with its own timestamp.
	 */
	public static CatalogItem getFeaturedCatalogItem( Activity act )
	{
		CatalogItem ci;
		
		ci = ShopSerializer.deSerializeFeatProductList( act );
		if( ci != null )
		{
			if( ci.getDownloadTimestamp() != 0 )
			{
				if( ci.getDownloadTimestamp() > System.currentTimeMillis() )
				{
					return ci;
				}else{
					CatalogItem cached = ci;
					// A stale featured list is replaced by a non-null query result, even one
					// without products, and kept if the query returns null.
					ci = Connection.queryFeatureProductsGet(act);
			    	if( ci != null )
			    	{			    		
			    		ci.setDownloadTimestamp();
			    		ShopSerializer.serializeFeatProductList(ci, act );			    		
			    	}
					else
						ci = cached;
				}
				
			}else{
			    // Without a timestamp, only a non-empty featured list is stamped and stored.
			    ci = Connection.queryFeatureProductsGet(act);
			    if( ci != null )
			    {			    					
			    	if( ci.getProductList().size() > 0 )
			    	{
			    		ci.setDownloadTimestamp();
			    		ShopSerializer.serializeFeatProductList(ci, act );
			    	}	    	
					else
						ci = new CatalogItem();
			    }
				else
					ci = new CatalogItem();
			}		
		}else{
		    // Nothing is stored yet, so a failed or empty query yields an empty catalog.
		    ci = Connection.queryFeatureProductsGet( act );
		    if( ci != null )
		    {
		    	if( ci.getProductList().size() > 0 )
		    	{
		    		ci.setDownloadTimestamp();
		    		ShopSerializer.serializeFeatProductList(ci, act );
		    	}	    	
				else
					ci = new CatalogItem();
		    }
			else
				ci = new CatalogItem();
		}
		
		return ci;
	}
	
	/**
	 * Has no expiry: a stored genre list is used as long as it has at least one entry. Otherwise
	 * genres are queried for the device language. A null answer becomes an empty list, and any
	 * non-null answer, even an empty one, is stored.
	 */
	public static ArrayList<Genre> getGenresList( Activity act )
	{
		ArrayList<Genre> gl = null;
		
		gl = ShopSerializer.deSerializeGenresList( act );
		if( gl == null )
		{
			// Locale.getDefault().getLanguage() gives a lower-case ISO language code such as "de",
			// so the genre titles come back in the device language.
			gl = Connection.queryGenresGet( Locale.getDefault().getLanguage());
			if( gl == null )
				gl = new ArrayList<Genre>();
			else
				ShopSerializer.serializeGenresList(gl, act);

		}else{
			// An empty stored list counts as missing and triggers a new query.
			if( gl.size() < 1 )
			{
			    gl = Connection.queryGenresGet( Locale.getDefault().getLanguage() );
			    if( gl != null )
			     	ShopSerializer.serializeGenresList(gl, act);
				else
			      	gl = new ArrayList<Genre>();
			}
		}
		
		return gl;
	}
	
	/**
	 * Linear search that returns the Title of the first genre whose Id matches. Example: id 3
	 * against genres with Ids 1 and 3 returns the second one's title. An empty list or an unknown
	 * id returns "".
	 */
	public static String getGenreById( int id, List<Genre> list )
	{
		for(int i = 0; i<list.size(); i++)
		{
		  if( list.get(i).Id == id )
			  return list.get(i).Title;
		}
		
		return "";
	}
	
	/**
	 * Looks for the file "storefile" in the app's external files directory. If it exists,
	 * recreateSecretKey builds a decrypt-mode cipher from it. Otherwise a new DES key is
	 * generated, its key bytes and the cipher's IV are written to the file, and an encrypt-mode
	 * cipher is returned. So the cipher's mode depends on whether the file already existed. Any
	 * exception yields null.
	 */
	public static Cipher createSecretKey(Context context)
	{
	    try
	    {
	        File f = new File( context.getExternalFilesDir(""),
	        		           "storefile" );
	        if( f.exists() )
	            return recreateSecretKey( context, f );
	
	        else
	        {
	            KeyGenerator kg = KeyGenerator.getInstance("DES");
	            // The key generator is seeded from a fresh SecureRandom, so each new file holds a
	            // different key.
	            kg.init(new SecureRandom());
	            SecretKey key = kg.generateKey();
	            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
	            // The spec class is looked up by name; this is the same class as DESKeySpec.class,
	            // which getKeySpec needs to return the raw key.
	            Class spec = Class.forName("javax.crypto.spec.DESKeySpec");
	            DESKeySpec ks = (DESKeySpec) skf.getKeySpec(key, spec);
	            ObjectOutputStream oos = new ObjectOutputStream( new FileOutputStream(f) );
	            // DES in CFB8 mode works on single bytes, so NoPadding is enough and ciphertext
	            // length equals plaintext length.
	            Cipher cipher = Cipher.getInstance("DES/CFB8/NoPadding");
	            // No IV is supplied, so the provider picks a random one; getIV below reads it back
	            // so it can be written to the file.
	            cipher.init(Cipher.ENCRYPT_MODE, key);
	            // Key bytes are written first and the IV second; recreateSecretKey reads them back
	            // in exactly this order.
	            oos.writeObject(ks.getKey());
	            oos.writeObject(cipher.getIV());
	            oos.close();
	            return cipher;
	        }   
	    }catch(Exception e)
	    {
	        e.printStackTrace();
	    }
	    
	    return null;
	}
	
	/**
	 * Reads the two serialized byte arrays in the order createSecretKey wrote them: the DES key
	 * bytes, then the IV. It rebuilds the key through SecretKeyFactory and returns a cipher in
	 * DECRYPT_MODE with that IV. A missing or truncated file, or fewer than 8 key bytes
	 * (DESKeySpec rejects them), lead to null.
	 */
	public static Cipher recreateSecretKey(Context context,File f)
	{
	    try
	    {
	        ObjectInputStream ois = new ObjectInputStream( new FileInputStream(f) );
	        DESKeySpec ks = new DESKeySpec((byte[]) ois.readObject());
	        SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
	        SecretKey key = skf.generateSecret(ks);
	        Cipher cipher = Cipher.getInstance("DES/CFB8/NoPadding");
	        // Decryption must use the same IV the encrypting cipher used, which is why it is read
	        // from the file rather than generated.
	        cipher.init( Cipher.DECRYPT_MODE, key,
	                     new IvParameterSpec((byte[]) ois.readObject()) );
	        return cipher;
	        
	    }catch(Exception e)
	    {
	        e.printStackTrace();
	    }
	    
	    return null;
	}
	
	/**
	 * Returns the MD5 digest of the string's bytes as lower-case hex, 32 characters for the
	 * 16-byte digest. getBytes uses the platform default charset, so non-ASCII input hashes
	 * differently across charsets. Returns "" if MD5 is unavailable.
	 */
	public static String createMd5(final String s)
	{
	    try 
	    {
	            // Create MD5 Hash
	            MessageDigest digest = MessageDigest.getInstance("MD5");
	            digest.update(s.getBytes());
	            byte messageDigest[] = digest.digest();
	 
	            // Create Hex String
	            StringBuffer hexString = new StringBuffer();
	            for (int i = 0; i < messageDigest.length; i++)
	                    hexString.append(String.format("%02x", messageDigest[i]));
	                return hexString.toString();
	 
	    } catch (NoSuchAlgorithmException e) 
	    {
	            e.printStackTrace();
	    }
	    return "";
	}

	/**
	 * Reads a Base64-encoded comic export line by line into a Book. The line order is fixed:
	 * "Pages N", an optional VersionEditor line plus two more lines, eleven prefixed text fields,
	 * two colour lines and a direction flag. Then, for each page, come a header, an image path, a
	 * title, a colour, a free flag and one line per panel. On number or index errors the partly
	 * filled Book is returned.
	 */
	public static Book parseText(Context context, int bookid)
	{
		Book b = new Book();
		FileInputStream in = null;
		int SoundIndex = 0;
		try
		{
			BufferedInputStream bin;
			// The resource string is compared as text, so only exactly "true" reads the bundled
			// asset.
			if( context.getString(R.string.picinternal).equals("true"))
			{
				// The asset name has no book id in it, so in this mode every bookid reads the same
				// bundled export.
				InputStream iS = context.getResources().getAssets().open( "comicexport" );
				bin = new BufferedInputStream( iS );
			}else{
				// Otherwise each book has its own export/<bookid>/ folder in the app's external
				// files directory.
				File dir = context.getExternalFilesDir("export/" + bookid + "/");			
				File input = new File(dir, "comicexport");
				in = new FileInputStream(input);
				bin = new BufferedInputStream( in );
			}
			
			// The export on disk is Base64 text; Base64InputStream decodes it while reading, so
			// the reader sees plain lines.
			Base64InputStream b64in = new Base64InputStream(bin, Base64.DEFAULT);			
			// No charset is given, so the decoded bytes are read with the platform default
			// charset.
			InputStreamReader ir = new InputStreamReader(b64in);
			BufferedReader buf = new BufferedReader(ir);
			
			List<de.syvelin.shark.lib.Page> pageList = new ArrayList<de.syvelin.shark.lib.Page>();
			b.setBookId(bookid);
			// The first line looks like "Pages 12"; removing the prefix leaves "12".
			int pages = Integer.parseInt(buf.readLine().replace("Pages ", ""));
			String temp_line = buf.readLine(); //Kann sein, dass eine Zeile übersprungen wird!
			// Newer exports add a VersionEditor line followed by two more header lines, all of
			// which come before the Author line.
			if( temp_line.contains("VersionEditor ") )
			{				
				//skip the two following header lines
				buf.readLine();
				buf.readLine();
				b.setAuthor( buf.readLine().replace("Author ", "") );			
			}
			
			else
				b.setAuthor( temp_line.replace("Author ", "") );
			
			// Each field line has its prefix removed with replace, which strips every occurrence
			// of it in the line, not only at the start.
			b.setColoring( buf.readLine().replace("Coloring ", "") );
			b.setDescription( buf.readLine().replace("Description ", "") );
			b.setDrawings( buf.readLine().replace("Drawings ", "") );
			b.setInking( buf.readLine().replace("Inking ", "") );
			b.setPublisher( buf.readLine().replace("Publisher ", "") );
			b.setSeries( buf.readLine().replace("Series ", "") );
			b.setTextadaption( buf.readLine().replace("Textadaption ", "") );
			b.setTitle( buf.readLine().replace("Title ", "") );
			b.setTranslator( buf.readLine().replace("Translator ", "") );
			b.setGenre( buf.readLine().replace("Genre ", "") );
	
			// Colour lines carry a java.awt.Color text form such as "Maincolor
			// java.awt.Color[r=12,g=34,b=56]". After the prefix is removed, r is read from after
			// "r=" up to the comma before "g=" ("12"), g the same way ("34"), and b up to "]"
			// ("56").
			String temp = buf.readLine().replace("Maincolor java.awt.Color", "");
			b.setMaincolorR( Integer.parseInt(temp.substring(temp.indexOf("r=")+2, temp.indexOf("g=")-1)) );
			b.setMaincolorG( Integer.parseInt(temp.substring(temp.indexOf("g=")+2, temp.indexOf("b=")-1)) );
			b.setMaincolorB( Integer.parseInt(temp.substring(temp.indexOf("b=")+2, temp.indexOf("]"))) );
			
			temp = buf.readLine().replace("Subcolor java.awt.Color", "");
			b.setSubcolorR( Integer.parseInt(temp.substring(temp.indexOf("r=")+2, temp.indexOf("g=")-1)) );
			b.setSubcolorG( Integer.parseInt(temp.substring(temp.indexOf("g=")+2, temp.indexOf("b=")-1)) );
			b.setSubcolorB( Integer.parseInt(temp.substring(temp.indexOf("b=")+2, temp.indexOf("]"))) );
			
			// parseBoolean yields true only for "true" in any letter case; any other text gives
			// false.
			b.setDirection( Boolean.parseBoolean(buf.readLine().replace("Direction ", "")) );
			
			for(int i = 0; i < pages; i++)
			{
				Page tempPage = new Page(context);
				// The page number is the zero-based position in the file, while the stored page id
				// is the file's id plus one.
				tempPage.setPageNr(i);
				
				List<PanelRect> vPanelList = new ArrayList<PanelRect>();
			    String tempString = buf.readLine();
			    // Example "Page 3 Panels 5": the first space is at index 4 and the next space from
			    // index 6 is at 6, giving "3". For "Page 12 Panels 5" the search from 6 finds the
			    // space at 7, giving "12".
			    int pageId = Integer.parseInt(tempString.substring( tempString.indexOf(" ", 0)+1, tempString.indexOf(" ", 6) ));
			    // Removing "Page 3 Panels " from "Page 3 Panels 5" leaves "5", the number of panel
			    // lines that follow.
			    int panels = Integer.parseInt(tempString.replace("Page " + pageId + " Panels ", ""));
	
				tempPage.setBookId( bookid );
				tempPage.setPageId( pageId+1 );
				String path = buf.readLine();
				// The path is reduced to a lower-case resource-style name. Example:
				// "dir\Page-01.PNG" becomes "Page-01.PNG", then "Page-01", then "page_01".
				path = path.substring(path.lastIndexOf("\\")+1);
				path = path.substring(0, path.lastIndexOf("."));
				path = path.replace("-", "_").toLowerCase();
				tempPage.setPath( path );
				
				String temp_page = buf.readLine();
				temp_page = temp_page.replace("Title ", "");								
				tempPage.setTitle( temp_page );
				
				String temp_colors = buf.readLine().replace("Color java.awt.Color", "");
				tempPage.setColorR( Integer.parseInt(temp_colors.substring(temp_colors.indexOf("r=")+2, temp_colors.indexOf("g=")-1)) );
				tempPage.setColorG( Integer.parseInt(temp_colors.substring(temp_colors.indexOf("g=")+2, temp_colors.indexOf("b=")-1)) );
				tempPage.setColorB( Integer.parseInt(temp_colors.substring(temp_colors.indexOf("b=")+2, temp_colors.indexOf("]"))) );								
				
				String temp_Free = buf.readLine();
				// The Free line decides whether the page is marked free; parseTrial uses this flag
				// to keep extra pages.
				tempPage.setFree( Boolean.parseBoolean( temp_Free.replace("Free ", "") ) );
				
				for(int j = 0; j < panels; j++)
			    {
			    	PanelRect rec = new PanelRect();
			    	//Panel[Id, PageId, ColorR, ColorG, ColorB, Left, Top, Right, Bottom, Points];
			    	
			    	temp_line = buf.readLine();
			    	rec.setPageId(pageId);
			    	//Panel Id!
			    	int space = temp_line.indexOf(" ", 1);
			    	int panelId = Integer.parseInt( temp_line.substring(space+1, temp_line.indexOf(" ", space+1) ));			    	
			    	rec.setPanelId(panelId+1);
			    	//Panel Color!
			    	int temppos = temp_line.indexOf(" ", temp_line.indexOf(" ", space+1) + 1);
			    	// The Color token has no spaces, so everything up to the next space is
			    	// "java.awt.Color[r=..,g=..,b=..]".
			    	temp_colors = temp_line.substring(temppos+1, temp_line.indexOf(" ", temppos+1));
			    	rec.setColorR( Integer.parseInt(temp_colors.substring(temp_colors.indexOf("r=")+2, temp_colors.indexOf("g=")-1)) );
			    	rec.setColorG( Integer.parseInt(temp_colors.substring(temp_colors.indexOf("g=")+2, temp_colors.indexOf("b=")-1)) );
			    	rec.setColorB( Integer.parseInt(temp_colors.substring(temp_colors.indexOf("b=")+2, temp_colors.indexOf("]"))) );			    	
			    	//Panel Points!
			    	
			    	//Landscape Mode!!
			    	temppos = temp_line.indexOf(" ", temppos+1);
			    	int left = Integer.parseInt( temp_line.substring( temppos+1, temp_line.indexOf(" ", temppos+1 ) ));
			    	
			    	temppos = temp_line.indexOf(" ", temppos+1);
			    	int top = Integer.parseInt( temp_line.substring( temppos+1, temp_line.indexOf(" ", temppos+1 ) ));
			    	
			    	temppos = temp_line.indexOf(" ", temppos+1);
			    	int right = Integer.parseInt( temp_line.substring( temppos+1, temp_line.indexOf(" ", temppos+1 ) ));
			    						    	
			    	temppos = temp_line.indexOf(" ", temppos+1);
			    	int bottom = Integer.parseInt( temp_line.substring( temppos+1, temp_line.indexOf(" ", temppos+1 ) ));
			    	
			    	temppos = temp_line.indexOf(" ", temppos+1);			    	
			    	
			    	// setPanel is called once for each of the two rectangles; what PanelRect keeps
			    	// from each call is decided in that class.
			    	rec.setPanel(left, top, right, bottom);
			    	
			    	left = Integer.parseInt( temp_line.substring( temppos+1, temp_line.indexOf(" ", temppos+1 ) ));
			    	temppos = temp_line.indexOf(" ", temppos+1);
			    	top = Integer.parseInt( temp_line.substring( temppos+1, temp_line.indexOf(" ", temppos+1 ) ));
			    	temppos = temp_line.indexOf(" ", temppos+1);
			    	right = Integer.parseInt( temp_line.substring( temppos+1, temp_line.indexOf(" ", temppos+1 ) ));
			    	
			    	temppos = temp_line.indexOf(" ", temppos+1);
			    	
			    	// The eighth number may be the last token on the line; then there is no
			    	// following space, so it is taken from the last space to the end.
			    	if( temp_line.indexOf(" ", temppos+1) != -1)
			    		bottom = Integer.parseInt( temp_line.substring( temppos+1, temp_line.indexOf(" ", temppos+1 ) ));
			    	else
			    	{
			    		bottom = Integer.parseInt( temp_line.substring( temp_line.lastIndexOf(" ")+1 ));
			    	}
			    	
			    	// This skips the eighth number and the token after it. On a polygon line
			    	// temppos then sits on the space before the point count.
			    	temppos = temp_line.indexOf(" ", temp_line.indexOf(" ", temppos+1) + 1);
			    	   			    	
			    	rec.setPanel(left, top, right, bottom);			    						    	
			    	rec.setBookId(bookid);
			    	
			    	//Polygon?
			    	if( temp_line.contains("Polygon") )
			    	{
			    		// The count says how many points to read from the bracketed lists, e.g.
			    		// "Polygon 3 [1, 5, 9] [2, 6, 10]".
			    		int polycount = Integer.parseInt(temp_line.substring( temppos+1, temp_line.indexOf(" ", temppos+1 ) ));			    	
			    		temppos = temp_line.indexOf("[", temppos+1);
			    				    	
			    		String PolygonX = temp_line.substring( temppos+1, temp_line.indexOf("]", temppos+1) );
			    		// The Y list ends at the last "] Sound", so a polygon line is expected to
			    		// carry a Sound part after its points.
			    		String PolygonY = temp_line.substring( temp_line.indexOf("] [", temppos+1)+3, temp_line.lastIndexOf("] Sound") ); 
			    		ArrayList<Point> pointlist = new ArrayList<Point>();
			    		//X und Y-Point Listen parsen!
			    		for(int l=0; l<polycount; l++)
			    		{
			    			int x,y;
			    			// Each pass takes the number before the first comma, or the whole rest
			    			// when no comma is left. Example: "1, 5, 9" gives 1, then "5, 9" gives
			    			// 5, then "9" gives 9.
			    			if( PolygonX.contains(",") )
			    				x = Integer.parseInt( PolygonX.substring(0, PolygonX.indexOf(",")) );
			    			else
			    				x = Integer.parseInt(PolygonX);
			    			
			    			if( PolygonY.contains(",") )
			    				y = Integer.parseInt( PolygonY.substring(0, PolygonY.indexOf(",")) );
			    			else
			    				y = Integer.parseInt(PolygonY);
			    			if( PolygonX.contains(",") )
			    			{
			    				// Each list is cut after the comma plus its following space (+2).
			    				// The Y list is cut only when the X list had a comma, so both
			    				// lists must have the same length.
			    				PolygonX = PolygonX.substring( PolygonX.indexOf(",")+2, PolygonX.length() );
			    				PolygonY = PolygonY.substring( PolygonY.indexOf(",")+2, PolygonY.length() );
			    			}			    				
			    			
			    			Point tempPoint = new Point(x, y);
			    			pointlist.add(tempPoint);
			    		}
			    		
			    		rec.setPolygon(pointlist);
			    	}else
			    	{
			    		// A panel without a polygon gets the second rectangle's corners clockwise
			    		// from top-left: (left,top), (right,top), (right,bottom), (left,bottom).
			    		ArrayList<Point> pointlist = new ArrayList<Point>();
			    		for( int k=0; k<4; k++)
			    		{
			    			Point tempPoint = new Point();
			    		    switch(k)
			    		    {
			    		    case 0:
			    		    	tempPoint.x = left;
			    		    	tempPoint.y = top;
			    		    	break;
			    		    case 1:
			    		    	tempPoint.x = right;
			    		    	tempPoint.y = top;
			    		    	break;
			    		    case 2:
			    		    	tempPoint.x = right;
			    		    	tempPoint.y = bottom;
			    		    	break;
			    		    case 3:
			    		    	tempPoint.x = left;
			    		    	tempPoint.y = bottom;
			    		    	break;
			    		    default:
			    		    	tempPoint.x = 0;
			    		    	tempPoint.y = 0;			    		    	
			    		    
			    		    }
			    		    pointlist.add(tempPoint);
			    		}
			    		rec.setPolygon(pointlist);
			    	}
			    	
			    	if( temp_line.contains("] Sound") )
			    	{
			    		// Adding 8 skips "] Sound" and the space after it, so temppos points at
			    		// the sound count.
			    		temppos = temp_line.indexOf("] Sound", temppos+1)+8;
			    		int soundCount = Integer.parseInt( temp_line.substring( temppos, temp_line.indexOf(" ", temppos) ));
			    		String SoundContent = temp_line.substring( temp_line.indexOf(" ", temppos)+1, temp_line.length() );
			    		
			    		ArrayList<PanelSound> soundlst = new ArrayList<PanelSound>();
			    		
			    		//Parse Sound Content!
			    		if( soundCount > 0 )
			    		{			    		
			    			for( int k=0; k < soundCount; k++)
			    			{
			    				PanelSound tempSound = new PanelSound();
			    				
			    				//IsBackground
			    				if( SoundContent.substring( 0, SoundContent.indexOf(" ") ).matches("true") )
			    					tempSound.setBackgroundSound(true);
			    				else
			    					tempSound.setBackgroundSound(false);
			    				
			    				// After each field, the text is cut just past the next space, so
			    				// the next field always starts at index 0.
			    				SoundContent = SoundContent.substring( SoundContent.indexOf(" ")+1 );
			    				
			    				//st
			    				tempSound.setStarttime( Long.parseLong(SoundContent.substring( 0, SoundContent.indexOf(" ") ) ) );
			    				
			    				SoundContent = SoundContent.substring( SoundContent.indexOf(" ")+1 );
			    				
			    				//duration
			    				tempSound.setDuration( Long.parseLong(SoundContent.substring( 0, SoundContent.indexOf(" ") ) ) );
			    				
			    				SoundContent = SoundContent.substring( SoundContent.indexOf(" ")+1 );
			    				
			    				//bol loop 
			    				if( SoundContent.substring( 0, SoundContent.indexOf(" ") ).matches("true") )
			    					tempSound.setDoLoop(true);
			    				else
			    					tempSound.setDoLoop(false);
			    				
			    				SoundContent = SoundContent.substring( SoundContent.indexOf(" ")+1 );
			    				
			    				//position (Point!)
			    				Point p = new Point();
			    				p.x = Integer.parseInt(SoundContent.substring( 0, SoundContent.indexOf(" ") ));
			    				
			    				SoundContent = SoundContent.substring( SoundContent.indexOf(" ")+1 );
			    				
			    				p.y = Integer.parseInt(SoundContent.substring( 0, SoundContent.indexOf(" ") ));
			    				
			    				tempSound.setPosition( p );
			    				
			    				SoundContent = SoundContent.substring( SoundContent.indexOf(" ")+1 );
			    				
			    				//width
			    				tempSound.setWidth( Integer.parseInt(SoundContent.substring( 0, SoundContent.indexOf(" ") )));
			    				
			    				SoundContent = SoundContent.substring( SoundContent.indexOf(" ")+1 );
			    				
			    				//height
			    				tempSound.setHeigth( Integer.parseInt(SoundContent.substring( 0, SoundContent.indexOf(" ") )));
			    				
			    				SoundContent = SoundContent.substring( SoundContent.indexOf(" ")+1 );
			    				
			    				//Filename
			    				SoundContent.substring( 6, SoundContent.indexOf("[/file]") );
			    				// The filename comes from SoundIndex, which counts across the
			    				// whole book: the first sound in the book is sound_0, the next
			    				// sound_1, whatever page or panel it is on.
			    				tempSound.setFilename("sound_" + SoundIndex);
			    				
			    				SoundIndex++;
			    				
			    				// If "true" or "false" still appears after "[/file]", another
			    				// sound follows, so the text is cut 8 characters past "[/file]" to
			    				// skip the tag and the space after it.
			    				if( SoundContent.substring( SoundContent.indexOf("[/file]")).contains("true") || SoundContent.substring( SoundContent.indexOf("[/file]")).contains("false"))
			    					SoundContent = SoundContent.substring( SoundContent.indexOf("[/file]")+8 );
			    				
			    				soundlst.add(tempSound);
			    			}
			    		}else
			    		{
			    			// With a count of zero, the panel still gets one default PanelSound,
			    			// so every panel's sound list has at least one entry.
			    			PanelSound tempSound = new PanelSound();
			    			soundlst.add(tempSound);
			    			
			    			rec.setSoundlst(soundlst);
			    		}
			    		
			    		rec.setSoundlst(soundlst);
			    		
			    	}else{
			    		
			    		// A panel line with no Sound part also gets a list holding one default
			    		// PanelSound.
			    		ArrayList<PanelSound> soundlst = new ArrayList<PanelSound>();
			    		PanelSound tempSound = new PanelSound();
			    		soundlst.add(tempSound);
			    		rec.setSoundlst(soundlst);
			    	}
			    	
			    	vPanelList.add(rec);
			    }

				tempPage.setvPanelList( vPanelList );
				pageList.add( tempPage );				
			}
			// The page list is set only after every page has parsed; if an exception stops the
			// loop, the returned Book has its header fields but no page list from this call.
			b.setPageList(pageList);
			
			// Closing the reader closes the whole chain down to the file stream; the finally block
			// still closes the file stream when an exception skipped this line.
			buf.close();
			
		}  catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException  e) {
			e.printStackTrace();
		} catch (IOException   e) {
			e.printStackTrace();
		} catch (NumberFormatException  e) {
			// Number and index errors are only printed, and whatever had been set on the Book is
			// returned.
			System.out.println( e.toString() );
		} catch ( StringIndexOutOfBoundsException  e) {
			System.out.println( e.toString() );
		}	finally {
			if (in != null) {
			    try {
			        in.close();
			    } catch (IOException e) {
			        // ignore
			    }
			}
		}
		
		return b;
	}
	
	/**
	 * Parses the same export format as parseText but always reads export/<bookid>/comicexport from
	 * external storage, never the bundled asset. Pages are kept only if their index is below 5 or
	 * they are marked free. NumberFormatException and StringIndexOutOfBoundsException are not
	 * caught here and pass to the caller.
	 */
	public static Book parseTextTrial(Context context, int bookid)
	{
		Book b = new Book();
		FileInputStream in = null;
		int SoundIndex = 0;
		try
		{
			File dir = context.getExternalFilesDir("export/" + bookid + "/");			
			File input = new File(dir, "comicexport");
			in = new FileInputStream(input);
			
			BufferedInputStream bin = new BufferedInputStream( in );
			Base64InputStream b64in = new Base64InputStream(bin, Base64.DEFAULT);			
			InputStreamReader ir = new InputStreamReader(b64in);
			BufferedReader buf = new BufferedReader(ir);
			
			List<de.syvelin.shark.lib.Page> pageList = new ArrayList<de.syvelin.shark.lib.Page>();
			b.setBookId(bookid);
			int pages = Integer.parseInt(buf.readLine().replace("Pages ", ""));
			// As in parseText, a VersionEditor line means two more header lines come before
			// Author.
			String temp_line = buf.readLine(); //Kann sein, dass eine Zeile übersprungen wird!
			if( temp_line.contains("VersionEditor ") )
			{				
				//skip the two following header lines
				buf.readLine();
				buf.readLine();
				b.setAuthor( buf.readLine().replace("Author ", "") );			
			}else
				b.setAuthor( temp_line.replace("Author ", "") );
			
			b.setColoring( buf.readLine().replace("Coloring ", "") );
			b.setDescription( buf.readLine().replace("Description ", "") );
			b.setDrawings( buf.readLine().replace("Drawings ", "") );
			b.setInking( buf.readLine().replace("Inking ", "") );
			b.setPublisher( buf.readLine().replace("Publisher ", "") );
			b.setSeries( buf.readLine().replace("Series ", "") );
			b.setTextadaption( buf.readLine().replace("Textadaption ", "") );
			b.setTitle( buf.readLine().replace("Title ", "") );
			b.setTranslator( buf.readLine().replace("Translator ", "") );
			b.setGenre( buf.readLine().replace("Genre ", "") );
	
			// The colour is parsed from the java.awt.Color text form between "r=", "g=", "b=" and
			// "]", exactly as in parseText.
			String temp = buf.readLine().replace("Maincolor java.awt.Color", "");
			b.setMaincolorR( Integer.parseInt(temp.substring(temp.indexOf("r=")+2, temp.indexOf("g=")-1)) );
			b.setMaincolorG( Integer.parseInt(temp.substring(temp.indexOf("g=")+2, temp.indexOf("b=")-1)) );
			b.setMaincolorB( Integer.parseInt(temp.substring(temp.indexOf("b=")+2, temp.indexOf("]"))) );
			
			temp = buf.readLine().replace("Subcolor java.awt.Color", "");
			b.setSubcolorR( Integer.parseInt(temp.substring(temp.indexOf("r=")+2, temp.indexOf("g=")-1)) );
			b.setSubcolorG( Integer.parseInt(temp.substring(temp.indexOf("g=")+2, temp.indexOf("b=")-1)) );
			b.setSubcolorB( Integer.parseInt(temp.substring(temp.indexOf("b=")+2, temp.indexOf("]"))) );
			
			b.setDirection( Boolean.parseBoolean(buf.readLine().replace("Direction ", "")) );
			
			for(int i = 0; i < pages; i++)
			{
				Page tempPage = new Page(context);
				tempPage.setPageNr(i);
				
				List<PanelRect> vPanelList = new ArrayList<PanelRect>();
			    String tempString = buf.readLine();
			    // The page id is read between the first space and the next space from index 6, the
			    // same as in parseText.
			    int pageId = Integer.parseInt(tempString.substring( tempString.indexOf(" ", 0)+1, tempString.indexOf(" ", 6) ));
			    int panels = Integer.parseInt(tempString.replace("Page " + pageId + " Panels ", ""));
	
				tempPage.setBookId( bookid );
				tempPage.setPageId( pageId+1 );
				String path = buf.readLine();
				path = path.substring(path.lastIndexOf("\\")+1);
				path = path.substring(0, path.lastIndexOf("."));
				path = path.replace("-", "_").toLowerCase();
				tempPage.setPath( path );
				
				String temp_page = buf.readLine();
				temp_page = temp_page.replace("Title ", "");								
				tempPage.setTitle( temp_page );
				
				String temp_colors = buf.readLine().replace("Color java.awt.Color", "");
				tempPage.setColorR( Integer.parseInt(temp_colors.substring(temp_colors.indexOf("r=")+2, temp_colors.indexOf("g=")-1)) );
				tempPage.setColorG( Integer.parseInt(temp_colors.substring(temp_colors.indexOf("g=")+2, temp_colors.indexOf("b=")-1)) );
				tempPage.setColorB( Integer.parseInt(temp_colors.substring(temp_colors.indexOf("b=")+2, temp_colors.indexOf("]"))) );								
				
				String temp_Free = buf.readLine();
				tempPage.setFree( Boolean.parseBoolean( temp_Free.replace("Free ", "") ) );
				
				for(int j = 0; j < panels; j++)
			    {
			    	PanelRect rec = new PanelRect();
			    	//Panel[Id, PageId, ColorR, ColorG, ColorB, Left, Top, Right, Bottom, Points];
			    	
			    	temp_line = buf.readLine();
			    	rec.setPageId(pageId);
			    	//Panel Id!
			    	int space = temp_line.indexOf(" ", 1);
			    	int panelId = Integer.parseInt( temp_line.substring(space+1, temp_line.indexOf(" ", space+1) ));			    	
			    	rec.setPanelId(panelId+1);
			    	//Panel Color!
			    	int temppos = temp_line.indexOf(" ", temp_line.indexOf(" ", space+1) + 1);
			    	temp_colors = temp_line.substring(temppos+1, temp_line.indexOf(" ", temppos+1));
			    	rec.setColorR( Integer.parseInt(temp_colors.substring(temp_colors.indexOf("r=")+2, temp_colors.indexOf("g=")-1)) );
			    	rec.setColorG( Integer.parseInt(temp_colors.substring(temp_colors.indexOf("g=")+2, temp_colors.indexOf("b=")-1)) );
			    	rec.setColorB( Integer.parseInt(temp_colors.substring(temp_colors.indexOf("b=")+2, temp_colors.indexOf("]"))) );			    	
			    	//Panel Points!
			    	
			    	//Landscape Mode!!
			    	temppos = temp_line.indexOf(" ", temppos+1);
			    	int left = Integer.parseInt( temp_line.substring( temppos+1, temp_line.indexOf(" ", temppos+1 ) ));
			    	
			    	temppos = temp_line.indexOf(" ", temppos+1);
			    	int top = Integer.parseInt( temp_line.substring( temppos+1, temp_line.indexOf(" ", temppos+1 ) ));
			    	
			    	temppos = temp_line.indexOf(" ", temppos+1);
			    	int right = Integer.parseInt( temp_line.substring( temppos+1, temp_line.indexOf(" ", temppos+1 ) ));
			    						    	
			    	temppos = temp_line.indexOf(" ", temppos+1);
			    	int bottom = Integer.parseInt( temp_line.substring( temppos+1, temp_line.indexOf(" ", temppos+1 ) ));
			    	
			    	temppos = temp_line.indexOf(" ", temppos+1);			    	
			    	
			    	rec.setPanel(left, top, right, bottom);
			    	
			    	left = Integer.parseInt( temp_line.substring( temppos+1, temp_line.indexOf(" ", temppos+1 ) ));
			    	temppos = temp_line.indexOf(" ", temppos+1);
			    	top = Integer.parseInt( temp_line.substring( temppos+1, temp_line.indexOf(" ", temppos+1 ) ));
			    	temppos = temp_line.indexOf(" ", temppos+1);
			    	right = Integer.parseInt( temp_line.substring( temppos+1, temp_line.indexOf(" ", temppos+1 ) ));
			    	
			    	temppos = temp_line.indexOf(" ", temppos+1);
			    	
			    	if( temp_line.indexOf(" ", temppos+1) != -1)
			    		bottom = Integer.parseInt( temp_line.substring( temppos+1, temp_line.indexOf(" ", temppos+1 ) ));
			    	else
			    	{
			    		bottom = Integer.parseInt( temp_line.substring( temp_line.lastIndexOf(" ")+1 ));
			    	}
			    	
			    	// This skips the eighth number and the next token, so temppos sits before the
			    	// polygon point count.
			    	temppos = temp_line.indexOf(" ", temp_line.indexOf(" ", temppos+1) + 1);

			    	rec.setPanel(left, top, right, bottom);			    						    	
			    	rec.setBookId(bookid);
			    	
			    	//Polygon?
			    	if( temp_line.contains("Polygon") )
			    	{
			    		int polycount = Integer.parseInt(temp_line.substring( temppos+1, temp_line.indexOf(" ", temppos+1 ) ));			    	
			    		temppos = temp_line.indexOf("[", temppos+1);
			    				    	
			    		String PolygonX = temp_line.substring( temppos+1, temp_line.indexOf("]", temppos+1) );
			    		String PolygonY = temp_line.substring( temp_line.indexOf("] [", temppos+1)+3, temp_line.lastIndexOf("] Sound") ); 
			    		ArrayList<Point> pointlist = new ArrayList<Point>();
			    		//X und Y-Point Listen parsen!
			    		for(int l=0; l<polycount; l++)
			    		{
			    			int x,y;
			    			if( PolygonX.contains(",") )
			    				x = Integer.parseInt( PolygonX.substring(0, PolygonX.indexOf(",")) );
			    			else
			    				x = Integer.parseInt(PolygonX);
			    			
			    			if( PolygonY.contains(",") )
			    				y = Integer.parseInt( PolygonY.substring(0, PolygonY.indexOf(",")) );
			    			else
			    				y = Integer.parseInt(PolygonY);
			    			if( PolygonX.contains(",") )
			    			{
			    				PolygonX = PolygonX.substring( PolygonX.indexOf(",")+2, PolygonX.length() );
			    				PolygonY = PolygonY.substring( PolygonY.indexOf(",")+2, PolygonY.length() );
			    			}			    				
			    			
			    			Point tempPoint = new Point(x, y);
			    			pointlist.add(tempPoint);
			    		}
			    		
			    		rec.setPolygon(pointlist);
			    	}else
			    	{
			    		ArrayList<Point> pointlist = new ArrayList<Point>();
			    		for( int k=0; k<4; k++)
			    		{
			    			Point tempPoint = new Point();
			    		    switch(k)
			    		    {
			    		    case 0:
			    		    	tempPoint.x = left;
			    		    	tempPoint.y = top;
			    		    	break;
			    		    case 1:
			    		    	tempPoint.x = right;
			    		    	tempPoint.y = top;
			    		    	break;
			    		    case 2:
			    		    	tempPoint.x = right;
			    		    	tempPoint.y = bottom;
			    		    	break;
			    		    case 3:
			    		    	tempPoint.x = left;
			    		    	tempPoint.y = bottom;
			    		    	break;
			    		    default:
			    		    	tempPoint.x = 0;
			    		    	tempPoint.y = 0;			    		    	
			    		    
			    		    }
			    		    pointlist.add(tempPoint);
			    		}
			    		rec.setPolygon(pointlist);
			    	}
			    	
			    	if( temp_line.contains("] Sound") )
			    	{
			    		// This skips "] Sound " to reach the sound count; sound filenames again
			    		// come from the running book-wide SoundIndex.
			    		temppos = temp_line.indexOf("] Sound", temppos+1)+8;
			    		int soundCount = Integer.parseInt( temp_line.substring( temppos, temp_line.indexOf(" ", temppos) ));
			    		String SoundContent = temp_line.substring( temp_line.indexOf(" ", temppos)+1, temp_line.length() );
			    		
			    		ArrayList<PanelSound> soundlst = new ArrayList<PanelSound>();
			    		
			    		if( soundCount > 0 )
			    		{			    		
			    			//Parse Sound Content!
			    			for( int k=0; k < soundCount; k++)
			    			{
			    				PanelSound tempSound = new PanelSound();
			    				
			    				//IsBackground
			    				if( SoundContent.substring( 0, SoundContent.indexOf(" ") ).matches("true") )
			    					tempSound.setBackgroundSound(true);
			    				else
			    					tempSound.setBackgroundSound(false);
			    				
			    				SoundContent = SoundContent.substring( SoundContent.indexOf(" ")+1 );
			    				
			    				//st
			    				tempSound.setStarttime( Long.parseLong(SoundContent.substring( 0, SoundContent.indexOf(" ") ) ) );
			    				
			    				SoundContent = SoundContent.substring( SoundContent.indexOf(" ")+1 );
			    				
			    				//duration
			    				tempSound.setDuration( Long.parseLong(SoundContent.substring( 0, SoundContent.indexOf(" ") ) ) );
			    				
			    				SoundContent = SoundContent.substring( SoundContent.indexOf(" ")+1 );
			    				
			    				//bol loop 
			    				if( SoundContent.substring( 0, SoundContent.indexOf(" ") ).matches("true") )
			    					tempSound.setDoLoop(true);
			    				else
			    					tempSound.setDoLoop(false);
			    				
			    				SoundContent = SoundContent.substring( SoundContent.indexOf(" ")+1 );
			    				
			    				//position (Point!)
			    				Point p = new Point();
			    				p.x = Integer.parseInt(SoundContent.substring( 0, SoundContent.indexOf(" ") ));
			    				
			    				SoundContent = SoundContent.substring( SoundContent.indexOf(" ")+1 );
			    				
			    				p.y = Integer.parseInt(SoundContent.substring( 0, SoundContent.indexOf(" ") ));
			    				
			    				tempSound.setPosition( p );
			    				
			    				SoundContent = SoundContent.substring( SoundContent.indexOf(" ")+1 );
			    				
			    				//width
			    				tempSound.setWidth( Integer.parseInt(SoundContent.substring( 0, SoundContent.indexOf(" ") )));
			    				
			    				SoundContent = SoundContent.substring( SoundContent.indexOf(" ")+1 );
			    				
			    				//height
			    				tempSound.setHeigth( Integer.parseInt(SoundContent.substring( 0, SoundContent.indexOf(" ") )));
			    				
			    				SoundContent = SoundContent.substring( SoundContent.indexOf(" ")+1 );
			    				
			    				//Filename
			    				SoundContent.substring( 6, SoundContent.indexOf("[/file]") );
 			    				tempSound.setFilename("sound_" + SoundIndex);
			    				
 			    				SoundIndex++;
			    				
			    				if( SoundContent.substring( SoundContent.indexOf("[/file]")).contains("true") || SoundContent.substring( SoundContent.indexOf("[/file]")).contains("false"))
			    					SoundContent = SoundContent.substring( SoundContent.indexOf("[/file]")+8 );
			    				
			    				soundlst.add(tempSound);
			    			}
			    		}else
			    		{
			    			PanelSound tempSound = new PanelSound();
			    			soundlst.add(tempSound);
			    			
			    			rec.setSoundlst(soundlst);
			    		}
			    		
			    		rec.setSoundlst(soundlst);
			    		
			    	}else{
			    		ArrayList<PanelSound> soundlst = new ArrayList<PanelSound>();
			    		PanelSound tempSound = new PanelSound();
			    		soundlst.add(tempSound);
			    		rec.setSoundlst(soundlst);
			    	}
			    	
			    	vPanelList.add(rec);
			    }

				// Panels are parsed for every page, even pages that the trial filter below then
				// drops.
				tempPage.setvPanelList( vPanelList );
				
				// Page numbers keep their original index, so kept pages can have gaps. Example
				// with 10 pages where only page 7 is free: pages 0 to 4 and 7 are kept. With |
				// both sides are always evaluated.
				if( i < 5 | tempPage.isFree() ) //Trial: first 5 pages plus free pages
					pageList.add( tempPage );
			}
			b.setPageList(pageList);
			
			buf.close();
			
		}  catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException  e) {
			e.printStackTrace();
		} catch (IOException   e) {
			e.printStackTrace();
		}	finally {
			if (in != null) {
			    try {
			        in.close();
			    } catch (IOException e) {
			        // ignore
			    }
			}
		}
		
		return b;
	}	

	/**
	 * Opens the session database and proceeds only if it is not locked by the current thread. If
	 * the book id is not yet stored, the export is parsed, metadata from the ComicItem is copied
	 * over, and the book, its pages and panels are written. The book is then added to the
	 * session's books and installedProducts, and the method returns true. A book already stored is
	 * only recorded in installedProducts. Any exception ends the method with the current value of
	 * installed.
	 */
	public static boolean installBook( Context c, int bookId, ComicItem ci )
	{				
		SessionSingleton session = SessionSingleton.getApplication(c);
		boolean installed = false;
		
		try
		{
			// open() is called again on the next line, and that call's return value supplies the
			// mDb handle for the lock check.
			session.getDbHelper().open();	
				
			if( !session.getDbHelper().open().mDb.isDbLockedByCurrentThread() )
			{
				if( !session.getDbHelper().isBook(bookId) )
				{		
					Book b = parseText( c, bookId );
					if( ci != null )
					{
						// Metadata from the ComicItem replaces the header values the parser read
						// from the export file.
						b.age = ci.Age;
						b.author = ci.Author;
						b.coloring = ci.Coloring;
						b.description = ci.Description;
						b.drawings = ci.Drawings;
						b.inking = ci.Inking;
						b.originaltitle = ci.OriginalTitle;
						b.publisher = ci.Publisher;
						b.series = ci.Serie;
						b.subtitle = ci.Subtitle;
						b.textadaption = ci.Textadaption;
						b.title = ci.Title;
						b.translator = ci.Translator;
						// setTrial(false) marks a full install, as opposed to installBookTrial.
						b.setTrial(false);
						if( ci.Genres != null && session.getGenres() != null )
						{
							// Genre ids are turned into titles joined by ", ". Example: ids 2 and
							// 5 with titles "Action" and "Horror" give "Action, Horror"; an
							// unknown id adds "" after its separator.
							StringBuilder sb = new StringBuilder();
							for(int i=0; i<ci.Genres.size(); i++)
							{
								if( i != 0 )
									sb.append(", ");
								sb.append( getGenreById(ci.Genres.get(i).intValue(), session.getGenres()) );
							}
							b.genre = sb.toString();
						}
					}
					session.getDbHelper().createBook(b);
				
					// The count returned by createPages sets how many pages get their panels
					// written; each index is looked up in the parsed page list.
					long counter = session.getDbHelper().createPages(b.getPageList());
					for(int i=0;i<counter;i++)
						session.getDbHelper().createVPanels(b.getPageList().get(i).getvPanelList());				
				
					if( b != null )
					{
						session.getBooks().add(b);	
						// The contains check keeps installedProducts free of duplicate ids when a
						// book is installed again.
						if( !session.installedProducts.contains(bookId) )
							session.installedProducts.add(bookId);
					}
					
					session.getDbHelper().close();
					return true;
				}else{
					// A book already in the database is only recorded as installed; nothing is
					// parsed or written.
					if( !session.installedProducts.contains(bookId) )
						session.installedProducts.add(bookId);
					installed = true;
				}
				
			}else
				installed = false;
		}catch(Exception ex)
		{
			
		}
				
		return installed;
	}
	
	/**
	 * Works like installBook, but uses parseTextTrial, marks the book as trial and adds the id to
	 * installedTrialProducts. The database is closed and true is returned whether or not the book
	 * was new; a book already stored is not added to installedTrialProducts again.
	 */
	public static boolean installBookTrial( Context c, int bookId, ComicItem ci )
	{				
		SessionSingleton session = SessionSingleton.getApplication(c);
		boolean installed = false;
		
		try
		{
			session.getDbHelper().open();	
				
			if( !session.getDbHelper().open().mDb.isDbLockedByCurrentThread() )
			{
				if( !session.getDbHelper().isBook(bookId) )
				{
					// parseTextTrial does not catch number or index errors itself, so they end up
					// in this method's catch block and the result stays false.
					Book b = parseTextTrial( c, bookId );
					if( ci != null )
					{
						b.age = ci.Age;
						b.author = ci.Author;
						b.coloring = ci.Coloring;
						b.description = ci.Description;
						b.drawings = ci.Drawings;
						b.inking = ci.Inking;
						b.originaltitle = ci.OriginalTitle;
						b.publisher = ci.Publisher;
						b.series = ci.Serie;
						b.subtitle = ci.Subtitle;
						b.textadaption = ci.Textadaption;
						b.title = ci.Title;
						b.translator = ci.Translator;
						b.setTrial(true);
						if( ci.Genres != null && session.getGenres() != null )
						{
							StringBuilder sb = new StringBuilder();
							for(int i=0; i<ci.Genres.size(); i++)
							{
								if( i != 0 )
									sb.append(", ");
								sb.append( getGenreById(ci.Genres.get(i).intValue(), session.getGenres()) );
							}
							b.genre = sb.toString();
						}
					}
					session.getDbHelper().createBook(b);
						
					long counter = session.getDbHelper().createPages(b.getPageList());
					for(int i=0;i<counter;i++)
						session.getDbHelper().createVPanels(b.getPageList().get(i).getvPanelList());				
						
					if( b != null )
					{
						session.getBooks().add(b);	
						// The id is added here without a duplicate check; this line runs only when
						// the book was not yet in the database.
						session.installedTrialProducts.add(bookId);
					}
				}
				
				session.getDbHelper().close();
				installed = true;
			}else
				installed = false;
		}catch(Exception ex)
		{
			
		}
		
		return installed;
	}
	
	/**
	 * Returns true on the first product whose ID equals the given id; an empty product list gives
	 * false.
	 */
	public static boolean isIDinCatalog( CatalogItem Catalog, int ID)
	{			
		for( ComicItem ci : Catalog.getProductList() )
		{
			if( ci.ID == ID )
				return true;
		}
		
		return false;
	}
	
	/**
	 * Free bytes are available blocks times block size, compared with 0.1 GiB (1073741824 bytes =
	 * 2^30). Example: 25,000 blocks of 4096 bytes = 102,400,000 bytes, about 0.095 GiB, so the
	 * result is false.
	 */
	public static boolean sdspace()
	{
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath()); 
		double sdAvailSize = (double)stat.getAvailableBlocks() * (double)stat.getBlockSize(); 
		double GB_Available = (sdAvailSize / 1073741824);
		
		if( GB_Available < 0.1 )
			return false;
		else
			return true;
	}
	
	public static String getCountryfromPrice( String price )
	{
		if( price.equals("") )
			return "";
		if( price.equals("$9.85") )
			return "Australien";
		if( price.equals("57,99\u00a0€") )
			return "Belgien";
		if( price.equals("R$21,89") )
			return "Brasilien";
		if( price.equals("59,40\u00a0kr") )
			return "Dänemark";
		if( price.equals("13,37\u00a0€") )
			return "Deutschland";
		if( price.equals("47,99\u00a0€") )
			return "Estland";
		if( price.equals("37,99\u00a0€") )
			return "Finnland";
		if( price.equals("27,99\u00a0€") )
			return "Frankreich";
		if( price.equals("17,50\u00a0€") )
			return "Griechenland";
		if( price.equals("HK$81.48") )
			return "Hongkong";
		if( price.equals("Rs.\u00a0555.03") )
			return "Indien";
		if( price.equals("7.99\u00a0€") )
			return "Irland";
		if( price.equals("39.59\u00a0₪") )
			return "Israel";
		if( price.equals("12,99\u00a0€") )
			return "Italien";
		if( price.equals("￥815") )
			return "Japan";
		if( price.equals("$10.52") )
			return "Kanada";
		if( price.equals("14,99\u00a0€") )
			return "Luxemburg";
		if( price.equals("MX$138.82") )
			return "Mexiko";
		if( price.equals("$12.79") )
			return "Neuseeland";
		if( price.equals("15,99\u00a0€") )
			return "Niederlande";
		if( price.equals("kr\u00a061,09") )
			return "Norwegen";
		if( price.equals("€\u00a016,99") )
			return "Österreich";
		if( price.equals("33,42\u00a0zł") )
			return "Polen";
		if( price.equals("8,54\u00a0€") )
			return "Portugal";
		if( price.equals("₩11,778") )
			return "Republik Korea";
		if( price.equals("324,35\u00a0руб.") )
			return "Russische Föderation";
		if( price.equals("70:92\u00a0kr") )
			return "Schweden";
		if( price.equals("CHF\u00a09.65") )
			return "Schweiz";
		if( price.equals("$13.19") )
			return "Singapur";
		if( price.equals("17,99\u00a0€") )
			return "Slowakei";
		if( price.equals("18,99\u00a0€") )
			return "Slowenien";
		if( price.equals("12,35\u00a0€") )
			return "Spanien";
		if( price.equals("198,21\u00a0Kč") )
			return "Tschechische Republik";
		if( price.equals("$10.50") )
			return "Vereinigte Staaten";
		if( price.equals("\u00a36.70") )
			return "Vereinigtes Königreich";
		// The "US$" test comes last, so exact matches such as "$10.50" are resolved before it.
		if( price.contains("US$") )
			return "Worldwide";
		
		return "";
	}
	
	/**
	 * Maps the German country names from getCountryfromPrice to numeric IDs: -1 for "", -2 for the
	 * names listed with that value, and -3 for any unknown name. "Worldwide" contains no "US$", so
	 * it falls through to -3.
	 */
	public static int getCountryIDfromCountry( String country )
	{
		if( country.equals("") )
			return -1;
		if( country.equals("Australien") )
			return -2;
		if( country.equals("Belgien") )
			return 4;
		if( country.equals("Brasilien") )
			return -2;
		if( country.equals("Dänemark") )
			return 10;
		if( country.equals("Deutschland") )
			return 1;
		if( country.equals("Estland") )
			return 15;
		if( country.equals("Finnland") )
			return 18;
		if( country.equals("Frankreich") )
			return 21;
		if( country.equals("Griechenland") )
			return 23;
		if( country.equals("Hongkong") )
			return -2;
		if( country.equals("Indien") )
			return -2;
		if( country.equals("Irland") )
			return 25;
		if( country.equals("Israel") )
			return -2;
		if( country.equals("Italien") )
			return 5;
		if( country.equals("Japan") )
			return -2;
		if( country.equals("Kanada") )
			return -2;
		if( country.equals("Luxemburg") )
			return 13;
		if( country.equals("Mexiko") )
			return 42;
		if( country.equals("Neuseeland") )
			return -2;
		if( country.equals("Niederlande") )
			return 19;
		if( country.equals("Norwegen") )
			return -2;
		if( country.equals("Österreich") )
			return 2;
		if( country.equals("Polen") )
			return 24;
		if( country.equals("Portugal") )
			return 26;
		if( country.equals("Republik Korea") )
			return -2;
		if( country.equals("Russische Föderation") )
			return -2;
		if( country.equals("Schweden") )
			return 9;
		if( country.equals("Schweiz") )
			return 50;
		if( country.equals("Singapur") )
			return -2;
		if( country.equals("Slowakei") )
			return 12;
		if( country.equals("Slowenien") )
			return 14;
		if( country.equals("Spanien") )
			return 17;
		if( country.equals("Tschechische Republik") )
			return 20;
		if( country.equals("Vereinigte Staaten") )
			return 28;
		if( country.equals("Vereinigtes Königreich") )
			return -2;
		if( country.contains("US$") )
			return -2; //worldwide
		
		return -3;
	}
	
	/**
	 * Builds a Locale from the language and country codes given for each German country name.
	 * Locale lower-cases the language and upper-cases the country part. Empty input, "Australien"
	 * and any unlisted name, "Worldwide" included, return null.
	 */
	public static Locale getCountryCodefromCountry( String country )
	{
		if( country.equals("") )
			return null;
		if( country.equals("Australien") )
			return null;
		if( country.equals("Belgien") )
			return new Locale("be", "BE");
		if( country.equals("Brasilien") )
			return new Locale("br", "BR");
		if( country.equals("Dänemark") )
			return new Locale("dk", "DK");
		if( country.equals("Deutschland") )
			return new Locale("de", "DE");
		if( country.equals("Estland") )
			return new Locale("ee", "EE");
		if( country.equals("Finnland") )
			return new Locale("fi", "FI");
		if( country.equals("Frankreich") )
			return new Locale("fr", "FR");
		if( country.equals("Griechenland") )
			return new Locale("gr", "GR");
		if( country.equals("Hongkong") )
			return new Locale("hk", "HK");
		if( country.equals("Indien") )
			return new Locale("in", "IN");
		if( country.equals("Irland") )
			return new Locale("ie", "IE");
		if( country.equals("Israel") )
			return new Locale("il", "IL");
		if( country.equals("Italien") )
			return new Locale("it", "IT");
		if( country.equals("Japan") )
			return new Locale("ja", "JP");
		if( country.equals("Kanada") )
			return new Locale("ca", "CA");
		if( country.equals("Luxemburg") )
			return new Locale("lu", "LU");
		if( country.equals("Mexiko") )
			return new Locale("mx", "MX");
		if( country.equals("Neuseeland") )
			return new Locale("nz", "NZ");
		if( country.equals("Niederlande") )
			return new Locale("nl", "NL");
		if( country.equals("Norwegen") )
			return new Locale("no", "NO");
		if( country.equals("Österreich") )
			return new Locale("de", "AT");
		if( country.equals("Polen") )
			return new Locale("pl", "PL");
		if( country.equals("Portugal") )
			return new Locale("pt", "PT");
		if( country.equals("Republik Korea") )
			return new Locale("kr", "KR");
		if( country.equals("Russische Föderation") )
			return new Locale("ru", "RU");
		if( country.equals("Schweden") )
			return new Locale("se", "SE");
		if( country.equals("Schweiz") )
			return new Locale("de", "CH");
		if( country.equals("Singapur") )
			return new Locale("sg", "SG");
		if( country.equals("Slowakei") )
			return new Locale("sk", "SK");
		if( country.equals("Slowenien") )
			return new Locale("si", "SI");
		if( country.equals("Spanien") )
			return new Locale("es", "ES");
		if( country.equals("Tschechische Republik") )
			return new Locale("cz", "CZ");
		if( country.equals("Vereinigte Staaten") )
			return new Locale("us", "US");
		if( country.equals("Vereinigtes Königreich") )
			return new Locale("uk", "UK");
		
		return null; //Default:worldwide
	}
	
	/**
	 * Looks up a price for a tier index. Country IDs 1 and 2 use the first table and ID 50 uses
	 * the second; each has 88 entries, so valid tiers run from 1 to 87. Example: country 1, tier 3
	 * gives 2.69 and tier 87 gives 899.99. Tier 0, an out-of-range tier or any other country gives
	 * -1.
	 */
	public static float getPriceByCountyAndTier(int countryid, int Tier)
	{		
		// The non-short-circuit | evaluates both comparisons; the result is the same as ||.
		if( countryid == 2 | countryid == 1)
		{
			float[] AmazonTiers = { 0f, 0.89f, 1.79f, 2.69f, 3.59f, 4.49f, 5.49f, 5.99f, 6.99f, 7.99f,
	                8.99f, 9.99f, 10.99f, 11.99f, 12.99f, 13.99f, 14.49f, 14.99f, 15.99f, 16.99f, 
	                17.99f, 18.99f, 19.99f, 20.99f, 21.49f, 21.99f, 22.99f, 23.99f, 24.99f, 25.99f, 
	                26.99f, 27.99f, 28.99f, 29.49f, 29.99f, 30.99f, 31.99f, 32.99f, 33.99f, 34.99f, 
	                35.99f, 36.99f, 37.49f, 37.99f, 38.99f, 39.99f, 40.99f, 41.99f, 42.99f, 43.99f, 
	                44.99f, 49.99f, 54.99f, 59.99f, 62.99f, 64.99f, 69.99f, 74.99f, 79.99f, 84.99f, 
	                89.99f, 94.99f, 99.99f, 104.99f, 109.99f, 119.99f, 129.99f, 139.99f, 149.99f, 
	                154.99f, 159.99f, 169.99f, 179.99f, 189.99f, 199.99f, 209.99f, 219.99f, 229.99f, 
	                269.99f, 319.99f, 359.99f, 399.99f, 449.99f, 549.99f, 639.99f,
	                719.99f, 799.99f, 899.99f};
	                
			// Tier must be positive and below the table length; & evaluates both tests, so a
			// negative Tier fails on the first.
			if(Tier > 0 & AmazonTiers.length > Tier)
				return AmazonTiers[Tier];
		}else{
			if( countryid == 50 ) //Schweiz
			{
				float[] AmazonTiers = {  
						0,  //Tier 0
		                1,  //Tier 1
		                2,
		                3,
		                4,
		                5,
		                6,
		                7,
		                8,
		                9,
		                10, //Tier 10
		                11,
		                12,
		                13,
		                14,
		                15,
		                16,
		                17,
		                18,
		                19,
		                20, //Tier 20
		                21,
		                22,
		                23,
		                24,
		                25,
		                26,
		                27,
		                28, 
		                28.5f,
		                29, //Tier 30
		                30,
		                31,
		                32,
		                33,
		                34,
		                35,
		                36,
		                37,
		                38,
		                39, //Tier 40
		                40,
		                41,
		                42,
		                43,
		                44,
		                45,
		                46,
		                47, 
		                47.5f,
		                48, //Tier 50
		                55,
		                60,
		                65,
		                70,
		                75,
		                80,
		                85,
		                90,
		                95,
		                100, //Tier 60
		                110,
		                120,
		                125,
		                130,
		                140,
		                150,
		                160,
		                170,
		                175,
		                180, //Tier 70
		                190,
		                200,
		                210,
		                220,
		                230,
		                240, 
		                250,
		                300,
		                350,
		                400, //Tier 80
		                450, 
		                500,
		                600,
		                700,
		                800,
		                900,
		                1000 //Tier 87
		          };
				// The same bounds apply to this second table; tier 29 here, for example, returns
				// 28.5.
				if(Tier > 0 & AmazonTiers.length > Tier)
					return AmazonTiers[Tier];
			}			
		}		
		
		
		return -1f;
	}
	
	/**
	 * Returns a ShopPrice at once; it is filled in later on the billing callback, after setup and
	 * the async inventory query finish, so its fields are not yet set when the method returns. The
	 * billing key is made by joining two string resources.
	 */
	public static ShopPrice getPriceSKU( Context c, final String SKU )
	{		
		String pbtoken = c.getString(R.string.pbkey) + c.getString(R.string.pbadd); 
		final ShopPrice sp = new ShopPrice();
		final IabHelper mHelper = new IabHelper(c, pbtoken);		
		
		final IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener()
		{
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
			{
		        // Is it a failure?
		        if (result.isFailure())
		            return;
	            		            
	            //Parsing number for float:
	            if( inventory.getSkuDetails(SKU) != null )
	            {
	            	String cost = inventory.getSkuDetails(SKU).getPrice();
	            	if( cost.contains("CHF\u00a0") )
	            	{
	            		cost = cost.replace("CHF\u00a0", "");
	            		sp.Value = Float.parseFloat(cost);
	            		sp.Currency = "CHF";
	            	}else{
	            		if( cost.contains("\u00a0€") )
	            		{
	            			cost = cost.replace("\u00a0€", "").replace(",", ".");
	            			sp.Value = Float.parseFloat(cost);
	            			sp.Currency = "€";
	            		}	
	            	}
	            }		            	            	
			}					
		};
		
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result) 
			{
				if (!result.isSuccess()) 
				{
		        	// Setup failure is only logged; the inventory query below is still started.
		        	Log.d("What Am I - IAB", "Problem setting up In-app Billing: " + result);
		        }
					
				List<String> additionalSkuList = new ArrayList<String>();
				additionalSkuList.add( SKU );
				mHelper.queryInventoryAsync(true, additionalSkuList, mQueryFinishedListener);					
			}
		});	
		
		return sp;
	}
	
	/**
	 * Builds one JSON object keyed by each product's MarketID, with a child object giving item
	 * type, price, title, description and icon URL. A later product with the same MarketID
	 * overwrites an earlier one. Returns null on JSONException.
	 */
	public static JSONObject amazonTestServerJSON( CatalogItem ci )
	{
		try
		{
			JSONObject jo = new JSONObject();
			for( ComicItem tempItem : ci.getProductList() )
			{
				JSONObject joChild = new JSONObject();
				joChild.put("itemType", "ENTITLED");

				// The pattern ",##0.00" uses the default locale's symbols with groups of three.
				// Example: 1234.5 formats as "1,234.50" in an English locale and "1.234,50" in a
				// German one.
				DecimalFormat formatter = new DecimalFormat(",##0.00");
				// Only the first entry of PriceList is used; an empty PriceList throws
				// IndexOutOfBoundsException, which is not caught here.
				joChild.put("price", formatter.format(tempItem.PriceList.get(0).Value));
				joChild.put("title", tempItem.Title);
				joChild.put("description", tempItem.Description);
				joChild.put("smallIconUrl", tempItem.CoverThumbURL.url.toString());
				jo.put(tempItem.MarketID, joChild);
			}
			
			return jo;			
		} catch (JSONException e) {
			e.printStackTrace();
		}				
		
		return null;
	}
}
