/*
 * Fetches the signed-in user's bought products from the store service with an authenticated HTTP
 * GET, parses the JSON reply into a CatalogItem of ComicItem entries, and orders them by language.
 * On a 401 reply it logs in again with the email and password kept in shared preferences through
 * getACSTokenPost, stores the new token in the SessionSingleton and repeats the request once.
 * Locked products are deleted from the local database and from storage instead of being listed,
 * while unlocked ones pass a filter chosen by the build's string resources. JSON, URI, URL and IO
 * failures yield a fresh CatalogItem, and the client in use is shut down on every exit once it
 * exists.
 */
package de.syvelin.shark.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.syvelin.inapppurchase.R;
import de.syvelin.lib.ShopUser;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static network helpers and no instance state; the one shown here depends on
 * getACSTokenPost, on the SessionSingleton token store and on its database helper.
 */
public class Connection {

    /**
     * Returns a CatalogItem holding either the server's error code and message or the filtered,
     * language-ordered product list. AcsToken is sent only on the first attempt; the retry uses
     * whatever token application holds after the refresh. The context supplies preferences, string
     * resources, the SessionSingleton and storage access, and the whole request, parse and
     * database work runs synchronously on the calling thread.
     */
    public static CatalogItem queryBoughtProductsGet(String AcsToken , Context context) {
    	// application is needed twice: as the token store when a 401 forces a new login, and for
    	// its database helper when a locked product has to be removed.
    	SessionSingleton application = SessionSingleton.getApplication(context);
    	String url = "https://shop.example/StoreService/QueryBoughtProducts";
    	HttpClient httpclient=null;
    	HttpGet httpget=null;
    	HttpResponse response=null;
    	String result=null;
    	JSONObject jsonproductobject=null;
    	JSONArray jsonproducts=null;
    	
		// catalogItem is filled in place and returned at the end; the catch blocks ignore it and
		// return a new CatalogItem, so products parsed before an exception never reach the caller.
		CatalogItem catalogItem = new CatalogItem();
		
    	
    	try {
        	URI uri = new URI(url);
        	
            httpclient = new DefaultHttpClient();
            httpget = new HttpGet(uri.toString());
            
            httpget.setHeader("Content-type", "text/json");
            // The token is sent inside the Authorization header in WRAP form, wrapped in double
            // quotes, e.g. a token abc becomes WRAP access_token="abc".
            httpget.setHeader("Authorization", String.format("WRAP access_token=\"%s\"", AcsToken));
            response = httpclient.execute(httpget);
            
            // Test auf abgelaufenes Token - falls noetig neu holen
            if (response.getStatusLine().getStatusCode() == 401) {
            	// Credentials come from default shared preferences under the keys password and
            	// email; a missing key gives an empty string, which is sent as it is. Any
            	// exception from the login is swallowed, so the retry below runs anyway with
            	// whatever token application then holds.
            	try {
	    			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
	    	        String pass1 = app_preferences.getString("password", "");
	    	        String email = app_preferences.getString("email", "");
	    	        ShopUser loginUser = new ShopUser();
	    	        loginUser.EMail=email;
	    	        loginUser.Password=pass1;
	    		    application.setToken(Connection.getACSTokenPost(loginUser, context));
            	}
	            catch(Exception ex) {}
            	
	            // The first client is shut down, releasing its connection and the unread 401 body,
	            // and a new client and request are built for the single retry.
	            httpclient.getConnectionManager().shutdown();
	            httpclient = new DefaultHttpClient();
	            httpget = new HttpGet(uri.toString());
	            
	            httpget.setHeader("Content-type", "text/json");
	            // The retry reads the token back from application rather than using AcsToken, so
	            // it only differs from the first attempt when the refresh stored a new value.
	            httpget.setHeader("Authorization", String.format("WRAP access_token=\"%s\"", application.getToken()));
	            // Only one retry is made; if this reply is also a 401, its body is parsed like any
	            // other reply.
	            response = httpclient.execute(httpget);

            }
            
            HttpEntity entity = response.getEntity();
            // The whole body is read into one string and must be a JSON object; anything else
            // throws JSONException and ends the call with an empty CatalogItem.
            result = EntityUtils.toString(entity);
            jsonproductobject = new JSONObject(result);
            jsonproducts=null;
            
            // An error is reported only when ErrorCode is present, non-null and non-zero;
            // ErrorCode 0 or a missing field goes on to product parsing. For example
            // {"ErrorCode":5,"Message":"x"} sets error 5 and message x and leaves the product list
            // empty.
            if(!jsonproductobject.isNull("ErrorCode") && jsonproductobject.getInt("ErrorCode") != 0) {
            	catalogItem.setErrorCode(jsonproductobject.getInt("ErrorCode"));
    			if(!jsonproductobject.isNull("Message")) catalogItem.setMessage(jsonproductobject.getString("Message"));
            }
            else {
            	ComicItem ci = null;
            	
            	// A missing or null BoughtProducts field leaves jsonproducts null, so no items are
            	// parsed and only the language sort runs, on an empty list.
            	if(!jsonproductobject.isNull("BoughtProducts")) jsonproducts = jsonproductobject.getJSONArray("BoughtProducts");
            	
            		if (jsonproducts != null) {
            		   for (int i=0;i<jsonproducts.length();i++){ 
            			// Each array entry becomes one new ComicItem; every field below is copied
            			// only when present and non-null, so absent fields keep whatever defaults
            			// ComicItem gives them.
            			ci= new ComicItem();
            			
            			if(!jsonproducts.getJSONObject(i).isNull("Age")) ci.Age=jsonproducts.getJSONObject(i).getString("Age"); 

            			//AssociatedComics
            			if(!jsonproducts.getJSONObject(i).isNull("AssociatedComics")){
            				AssociatedComics as;
            				// Each AssociatedComics entry becomes its own AssociatedComics object
            				// with optional ID, Subtitle and Title, appended in array order.
            				for(int a=0; a<jsonproducts.getJSONObject(i).getJSONArray("AssociatedComics").length(); ++a){
            					as= new AssociatedComics();
            					if(!jsonproducts.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(a).isNull("ID")) as.ID=jsonproducts.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(a).getInt("ID");
            					if(!jsonproducts.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(a).isNull("Subtitle")) as.Subtitle=jsonproducts.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(a).getString("Subtitle");
            					if(!jsonproducts.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(a).isNull("Title")) as.Title=jsonproducts.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(a).getString("Title");
            					ci.associatedComics.add(as);
            				}
            			}

            			//AssociatedProducts
            			if(!jsonproducts.getJSONObject(i).isNull("AssociatedProducts")){
            				for(int a=0; a<jsonproducts.getJSONObject(i).getJSONArray("AssociatedProducts").length(); ++a){
            				// The AssociatedProducts, Genres and PartsOfMultipartComic arrays hold
            				// plain integers, read with getInt, which throws JSONException for a
            				// non-numeric entry and so aborts the whole call.
            				ci.AssociatedProducts.add(jsonproducts.getJSONObject(i).getJSONArray("AssociatedProducts").getInt(a));
            				}
            			}
            			
            			if(!jsonproducts.getJSONObject(i).isNull("Author")) ci.Author=jsonproducts.getJSONObject(i).getString("Author");
            			if(!jsonproducts.getJSONObject(i).isNull("Coloring")) ci.Coloring=jsonproducts.getJSONObject(i).getString("Coloring"); 
            			if(!jsonproducts.getJSONObject(i).isNull("CoverArtist")) ci.CoverArtist=jsonproducts.getJSONObject(i).getString("CoverArtist"); 
               		    
            			if(!jsonproducts.getJSONObject(i).isNull("CoverThumbURL")) {
                		    ci.CoverThumbURL = new IndexURL();
            			    // new URL throws MalformedURLException for an invalid address, which
            			    // ends the whole call with an empty CatalogItem rather than skipping
            			    // only this item.
            			    ci.CoverThumbURL.url = new URL((jsonproducts.getJSONObject(i).getString("CoverThumbURL")));
            			}
            			if(!jsonproducts.getJSONObject(i).isNull("CoverURL")) {
                		    ci.CoverURL = new IndexURL();
            			    ci.CoverURL.url = new URL((jsonproducts.getJSONObject(i).getString("CoverURL")));
            			}

            			if(!jsonproducts.getJSONObject(i).isNull("Description")) ci.Description=jsonproducts.getJSONObject(i).getString("Description");
            			// These flags are read as text and parsed with Boolean.parseBoolean, which
            			// gives true only for "true" in any letter case and false for any other
            			// text. FlatAllowed and NeedsAgeVerification use getBoolean instead, which
            			// throws JSONException for values other than true or false.
            			if(!jsonproducts.getJSONObject(i).isNull("Direction")) ci.Direction = Boolean.parseBoolean(jsonproducts.getJSONObject(i).getString("Direction")); 
            			if(!jsonproducts.getJSONObject(i).isNull("Download")) ci.Download= jsonproducts.getJSONObject(i).getInt("Download"); 
            			if(!jsonproducts.getJSONObject(i).isNull("Drawings")) ci.Drawings =jsonproducts.getJSONObject(i).getString("Drawings"); 
            			if(!jsonproducts.getJSONObject(i).isNull("FlatAllowed")) ci.FlatAllowed= jsonproducts.getJSONObject(i).getBoolean("FlatAllowed"); 
               		    
            			//Genres
            			if(!jsonproducts.getJSONObject(i).isNull("Genres")){
            				for(int a=0; a<jsonproducts.getJSONObject(i).getJSONArray("Genres").length(); ++a){
            				ci.Genres.add(jsonproducts.getJSONObject(i).getJSONArray("Genres").getInt(a));
            				}
            			}

            			if(!jsonproducts.getJSONObject(i).isNull("HasFear")) ci.HasFear= Boolean.parseBoolean(jsonproducts.getJSONObject(i).getString("HasFear")); 
            			if(!jsonproducts.getJSONObject(i).isNull("HasSex")) ci.HasSex= Boolean.parseBoolean(jsonproducts.getJSONObject(i).getString("HasSex"));
            			if(!jsonproducts.getJSONObject(i).isNull("HasSounds")) ci.HasSounds= Boolean.parseBoolean(jsonproducts.getJSONObject(i).getString("HasSounds"));
            			if(!jsonproducts.getJSONObject(i).isNull("HasViolence")) ci.HasViolence= Boolean.parseBoolean(jsonproducts.getJSONObject(i).getString("HasViolence"));
            			if(!jsonproducts.getJSONObject(i).isNull("ID")) ci.ID= jsonproducts.getJSONObject(i).getInt("ID");
            			if(!jsonproducts.getJSONObject(i).isNull("Inking")) ci.Inking= jsonproducts.getJSONObject(i).getString("Inking"); 
               			if(!jsonproducts.getJSONObject(i).isNull("IsColored")) ci.IsColored = Boolean.parseBoolean(jsonproducts.getJSONObject(i).getString("IsColored"));      			    
            			if(!jsonproducts.getJSONObject(i).isNull("IsLocked")) ci.IsLocked = Boolean.parseBoolean(jsonproducts.getJSONObject(i).getString("IsLocked")); 
               			if(!jsonproducts.getJSONObject(i).isNull("IsPhysical")) ci.IsPhysical=Boolean.parseBoolean( jsonproducts.getJSONObject(i).getString("IsPhysical")); 

               			if(!jsonproducts.getJSONObject(i).isNull("IsTrail")) ci.IsTrail= Boolean.parseBoolean(jsonproducts.getJSONObject(i).getString("IsTrail")); 
            			if(!jsonproducts.getJSONObject(i).isNull("Language")) ci.Language = jsonproducts.getJSONObject(i).getString("Language"); 
            			if(!jsonproducts.getJSONObject(i).isNull("LastReadPage")) ci.LastReadPage = jsonproducts.getJSONObject(i).getInt("LastReadPage"); 
            			if(!jsonproducts.getJSONObject(i).isNull("LastReadPanel")) ci.LastReadPanel = jsonproducts.getJSONObject(i).getInt("LastReadPanel");
               			// LastTimeRead and LastUpdate are read as int, so any value that getInt
               			// can't read as an int throws JSONException.
               			if(!jsonproducts.getJSONObject(i).isNull("LastTimeRead")) ci.LastTimeRead = jsonproducts.getJSONObject(i).getInt("LastTimeRead"); 
            			if(!jsonproducts.getJSONObject(i).isNull("LastUpdate")) ci.LastUpdate = jsonproducts.getJSONObject(i).getInt("LastUpdate"); 
            			if(!jsonproducts.getJSONObject(i).isNull("Likes")) ci.Likes = jsonproducts.getJSONObject(i).getInt("Likes"); 
            			if(!jsonproducts.getJSONObject(i).isNull("MarketID")) ci.MarketID = jsonproducts.getJSONObject(i).getString("MarketID"); 
            			if(!jsonproducts.getJSONObject(i).isNull("NeedsAgeVerification")) ci.NeedsAgeVerification = jsonproducts.getJSONObject(i).getBoolean("NeedsAgeVerification"); 
               			if(!jsonproducts.getJSONObject(i).isNull("NrSoldDuringPeriod")) ci.NrSoldDuringPeriod = jsonproducts.getJSONObject(i).getInt("NrSoldDuringPeriod"); 
               			if(!jsonproducts.getJSONObject(i).isNull("OriginalTitle")) ci.OriginalTitle = jsonproducts.getJSONObject(i).getString("OriginalTitle"); 
               			if(!jsonproducts.getJSONObject(i).isNull("Pages")) ci.Pages = jsonproducts.getJSONObject(i).getInt("Pages");
            			
             			//PartsOfMultipartComic
            			if(!jsonproducts.getJSONObject(i).isNull("PartsOfMultipartComic")){
            				for(int a=0; a<jsonproducts.getJSONObject(i).getJSONArray("PartsOfMultipartComic").length(); ++a){
            				ci.PartsOfMultipartComic.add(jsonproducts.getJSONObject(i).getJSONArray("PartsOfMultipartComic").getInt(a));
	            			}
            			}
 
            			//Physical extension set
            			if(!jsonproducts.getJSONObject(i).isNull("PhysicalExtensionSet")){
    					for (int a=0; a<jsonproducts.getJSONObject(i).getJSONArray("PhysicalExtensionSet").length(); ++a) {
    						// fi is looked up again on each pass but is the same
    						// PhysicalExtensionSet array every time; each entry becomes one
    						// PhysicalExtensionSet object.
    						JSONArray fi = jsonproducts.getJSONObject(i).getJSONArray("PhysicalExtensionSet");
    						PhysicalExtensionSet phs = new PhysicalExtensionSet();
		    				
		    				if (!fi.getJSONObject(a).isNull("ID")) {
		    				    phs.ID= fi.getJSONObject(a).getInt("ID");
		    				}

		    				if (!fi.getJSONObject(a).isNull("IsbnGtinPN")) {
		    				    phs.IsbnGtinPN = fi.getJSONObject(a).getString("IsbnGtinPN");
		    				}
		    				
		    				if (!fi.getJSONObject(a).isNull("OnStock")) {
		    					phs.OnStock = fi.getJSONObject(a).getInt("OnStock");
		    				}

		            		//OptionSet
	            			if(!fi.getJSONObject(a).isNull("OptionSet") ){
	            				for(int g=0; g<fi.getJSONObject(a).getJSONArray("OptionSet").length(); ++g){
    						// Each OptionSet entry becomes one OptionSet object with an optional
    						// OptionName and OptionType, added to the current
    						// PhysicalExtensionSet.
    						JSONArray os = fi.getJSONObject(a).getJSONArray("OptionSet");
    						OptionSet os1 = new OptionSet();
		    				if (!os.getJSONObject(g).isNull("OptionName")) {
		    					os1.OptionName = os.getJSONObject(g).getString("OptionName") ;
		    				}
		    				if (!os.getJSONObject(g).isNull("OptionType")) {
		    					os1.OptionType = os.getJSONObject(g).getString("OptionType");
		    				}
		    				phs.OptionSet.add(os1);
	            				}
	            			}

		    			
		    				if (!fi.getJSONObject(a).isNull("PeriodOfSupply")) {
		    				    phs.PeriodOfSupply = fi.getJSONObject(a).getInt("PeriodOfSupply");
		    				}

		            		//RegionalPrices
	            			if(!fi.getJSONObject(a).isNull("RegionalPrices")){
	            				for(int g=0; g<fi.getJSONObject(a).getJSONArray("RegionalPrices").length(); ++g){
    						// Each RegionalPrices entry becomes one RegionalPrices object with
    						// optional Currency, Price, Territory and Tax.
    						JSONArray rp = fi.getJSONObject(a).getJSONArray("RegionalPrices");
    						RegionalPrices rp1 = new RegionalPrices();
	    					if (!rp.getJSONObject(g).isNull("Currency")) {
	    					    rp1.Currency = rp.getJSONObject(g).getString("Currency");
	    					}
	    					if (!rp.getJSONObject(g).isNull("Price")) {
	    					    // Price and Tax are read as text and parsed with Float.parseFloat,
	    					    // e.g. "4.99" gives 4.99f; text that isn't a number throws
	    					    // NumberFormatException, which the catch blocks below don't list,
	    					    // so it leaves the method.
	    					    rp1.Price = Float.parseFloat(rp.getJSONObject(g).getString("Price"));
	    					}
	    					if (!rp.getJSONObject(g).isNull("Territory")) {
	    					    rp1.Territory = rp.getJSONObject(g).getString("Territory");
	    					}
	    					if (!rp.getJSONObject(g).isNull("Tax")) {
	    					    rp1.Tax = Float.parseFloat(rp.getJSONObject(g).getString("Tax"));
	    					}
	    					phs.RegionalPrices.add(rp1);
	            				}
	            			}
	            			// The PhysicalExtensionSet is added only after all its nested
	            			// OptionSet and RegionalPrices entries are attached.
	            			ci.PhysicalExtensionSet.add(phs);
	            			}
            			}
            			
 
            			//PriceList
            			if(!jsonproducts.getJSONObject(i).isNull("PriceList")){
            				for(int a=0; a<jsonproducts.getJSONObject(i).getJSONArray("PriceList").length(); ++a){
            					JSONArray PriceList = jsonproducts.getJSONObject(i).getJSONArray("PriceList");
            					ShopPrice sp=new ShopPrice();
    					if (!PriceList.getJSONObject(a).isNull("Currency")) {
    						sp.Currency = PriceList.getJSONObject(a).getString("Currency");
	    					}
	    					if (!PriceList.getJSONObject(a).isNull("Value")) {
	    					    // Here the price is read with getDouble and narrowed to float, so
	    					    // a numeric JSON value works directly, unlike the string parsing
	    					    // in RegionalPrices.
	    					    sp.Value = (float)PriceList.getJSONObject(a).getDouble("Value");
	    					}
		    				ci.PriceList.add(sp);
            				}
            			}
            			
            			if(!jsonproducts.getJSONObject(i).isNull("Publisher")) ci.Publisher = jsonproducts.getJSONObject(i).getString("Publisher");
            			if(!jsonproducts.getJSONObject(i).isNull("PublisherId")) ci.PublisherId = jsonproducts.getJSONObject(i).getInt("PublisherId");
               		    
            			if(!jsonproducts.getJSONObject(i).isNull("RateCount")) ci.RateCount = jsonproducts.getJSONObject(i).getInt("RateCount");
            			if(!jsonproducts.getJSONObject(i).isNull("Rated")) ci.Rated = Boolean.parseBoolean(jsonproducts.getJSONObject(i).getString("Rated")); 

            			if(!jsonproducts.getJSONObject(i).isNull("ReleaseDate")){
           			    String releasedate = jsonproducts.getJSONObject(i).getString("ReleaseDate");
           			    // ReleaseDate holds seconds since the epoch; multiplying the long by 1000
           			    // gives the milliseconds Date expects, e.g. "1400000000" becomes
           			    // 1400000000000 ms.
           			    Date d = new Date((long)Long.parseLong(releasedate)*1000);
               		    ci.ReleaseDate = d;
               		    // ReleaseDateInt keeps the raw seconds value, read a second time with
               		    // getInt.
               		    ci.ReleaseDateInt= jsonproducts.getJSONObject(i).getInt("ReleaseDate");
            			}

            			if(!jsonproducts.getJSONObject(i).isNull("Serie")) ci.Serie= jsonproducts.getJSONObject(i).getString("Serie"); 
            			if(!jsonproducts.getJSONObject(i).isNull("SerieId")) ci.SerieId= jsonproducts.getJSONObject(i).getInt("SerieId");
            			if(!jsonproducts.getJSONObject(i).isNull("SeriesCurrentParts")) ci.SeriesCurrentParts= jsonproducts.getJSONObject(i).getInt("SeriesCurrentParts");
            			if(!jsonproducts.getJSONObject(i).isNull("SeriesTotalParts")) ci.SeriesTotalParts = jsonproducts.getJSONObject(i).getInt("SeriesTotalParts");
            			if(!jsonproducts.getJSONObject(i).isNull("Subtitle")) ci.Subtitle= jsonproducts.getJSONObject(i).getString("Subtitle");
            			if(!jsonproducts.getJSONObject(i).isNull("Teaser")) ci.Teaser= jsonproducts.getJSONObject(i).getString("Teaser");
            			
            			//TerritoryExceptions
            			if(!jsonproducts.getJSONObject(i).isNull("TerritoryExceptions")){
            				for(int a=0; a<jsonproducts.getJSONObject(i).getJSONArray("TerritoryExceptions").length(); ++a){
            					JSONArray TerritoryList = jsonproducts.getJSONObject(i).getJSONArray("TerritoryExceptions");
            					TerritoryException territoryException = new TerritoryException();
    					if (!TerritoryList.getJSONObject(a).isNull("AltPriceTier")) {
    					    territoryException.AltPriceTier = TerritoryList.getJSONObject(a).getInt("AltPriceTier");
	    					}
	    					if (!TerritoryList.getJSONObject(a).isNull("Locked")) {
	    					    territoryException.Locked = TerritoryList.getJSONObject(a).getBoolean("Locked");
	    					}
	    					if (!TerritoryList.getJSONObject(a).isNull("TerritoryID")) {
	    					    territoryException.TerritoryID = TerritoryList.getJSONObject(a).getInt("TerritoryID");
	    					}
		    				ci.TerritoryExceptions.add(territoryException);
            				}
            			}
            			
            			if(!jsonproducts.getJSONObject(i).isNull("Textadaption")) ci.Textadaption =jsonproducts.getJSONObject(i).getString("Textadaption");
            			if(!jsonproducts.getJSONObject(i).isNull("Title")) ci.Title= jsonproducts.getJSONObject(i).getString("Title"); 
            			if(!jsonproducts.getJSONObject(i).isNull("Translator")) ci.Translator= jsonproducts.getJSONObject(i).getString("Translator");
            			if(!jsonproducts.getJSONObject(i).isNull("Version")) ci.Version = jsonproducts.getJSONObject(i).getInt("Version"); 

            			//VideoUrls
            			if(!jsonproducts.getJSONObject(i).isNull("VideoUrls")){
            				for(int a=0; a<jsonproducts.getJSONObject(i).getJSONArray("VideoUrls").length(); ++a){
            					JSONArray VideoList = jsonproducts.getJSONObject(i).getJSONArray("VideoUrls");
        					IndexVideo iv= new IndexVideo();
        					if (!VideoList.getJSONObject(a).isNull("Typ")) {
        					    // The JSON key Typ is stored in the index field of IndexVideo, and
        					    // URL is kept as a plain string, not parsed into a URL.
        					    iv.index= VideoList.getJSONObject(a).getInt("Typ");
	    					}
	    					if (!VideoList.getJSONObject(a).isNull("URL")) {
	    					    iv.url= VideoList.getJSONObject(a).getString("URL");
	    					}

    					ci.VideoList.add(iv);
        				}
        			}
           			
        			
					// Locked products are never listed; instead their database record and stored
					// files are removed. The helper is opened before the delete and closed after
					// it, and on failure the error is printed and another close is tried.
					if(ci.IsLocked){
						try{
		    				application.getDbHelper().open();	

		    				application.getDbHelper().deleteBookfromDB(ci.ID);
							
		    				application.getDbHelper().close();
		    				
		    			}catch(Exception ex){
		    				ex.printStackTrace();
		    				try{ application.getDbHelper().close(); }catch(Exception e2){}
		    			}
		    			
		    			// The stored files are deleted whether or not the database step succeeded.
		    			FileHandler.deleteBookfromSD(context,ci.ID);
		    			
					}
					else{
						// The filter is picked by comparing the MarketIDSuffix string resource
						// against fixed values in a fixed order, and the first match decides. In
						// the named branches an item is added only if NeedsAgeVerification is not
						// true.
						if(context.getString(R.string.MarketIDSuffix).equals("de.thewalkingdead")){
								// This branch compares ci.Serie with equals, so it relies on each
								// unlocked item carrying a Serie value.
								if(ci.Serie.equals("The Walking Dead"))
									if (ci.NeedsAgeVerification != true){
									catalogItem.getProductList().add(ci);
									}
								
							}else if(context.getString(R.string.MarketIDSuffix).equals("de.starwars")){
								// Seven series names are checked with separate ifs; since the
								// names are all different, at most one matches and an item is
								// added at most once.
								if(ci.Serie.equals("Star Wars"))
									if (ci.NeedsAgeVerification != true){
									catalogItem.getProductList().add(ci);
								}
								if(ci.Serie.equals("Star Wars Essentials"))
									if (ci.NeedsAgeVerification != true){
										catalogItem.getProductList().add(ci);
									}
								if(ci.Serie.equals("Star Wars Sonderband"))
									if (ci.NeedsAgeVerification != true){
										catalogItem.getProductList().add(ci);
									}
								if(ci.Serie.equals("Star Wars Masters Series"))
									if (ci.NeedsAgeVerification != true){
										catalogItem.getProductList().add(ci);
									}
								if(ci.Serie.equals("Jedi"))
									if (ci.NeedsAgeVerification != true){
										catalogItem.getProductList().add(ci);
									}
								if(ci.Serie.equals("Star Wars Episode 1"))
									if (ci.NeedsAgeVerification != true){
										catalogItem.getProductList().add(ci);
									}
								if(ci.Serie.equals("Star Wars: The Clone Wars"))
									if (ci.NeedsAgeVerification != true){
										catalogItem.getProductList().add(ci);
									}

							}else if(context.getString(R.string.MarketIDSuffix).equals("de.mosaik")){
								// These three branches keep items by PublisherId alone: 12, 13 and
								// 7 respectively, each together with the age check.
								if(ci.PublisherId == 12)
									if (ci.NeedsAgeVerification != true){
									catalogItem.getProductList().add(ci);
									}
							}else if(context.getString(R.string.MarketIDSuffix).equals("de.splitter")){
								if(ci.PublisherId == 13)
									if (ci.NeedsAgeVerification != true){
									catalogItem.getProductList().add(ci);
									}
							}else if(context.getString(R.string.MarketIDSuffix).equals("de.ehapa")){
								if(ci.PublisherId == 7){
									if (ci.NeedsAgeVerification != true){
									catalogItem.getProductList().add(ci);
									}
								}
								
							}else if(context.getString(R.string.innerapp).equals("Amazon")
									& context.getString(R.string.MarketIDSuffix).equals("de.syvelin")
									){
								// This branch runs when the innerapp resource equals a set store
								// name and the suffix equals de.syvelin; the single & evaluates
								// both comparisons. Only items whose ID is in the fixed list below
								// are kept, and as the IDs are distinct an item is added at most
								// once.
								if(ci.ID == 102)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								if(ci.ID == 103)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								if(ci.ID == 104)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								if(ci.ID == 105)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								if(ci.ID == 106)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								if(ci.ID == 107)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								if(ci.ID == 108)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								
								if(ci.ID == 873)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								if(ci.ID == 874)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								
								if(ci.ID == 881)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								if(ci.ID == 137)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);

								if(ci.ID == 138)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								if(ci.ID == 139)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								if(ci.ID == 140)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);

								if(ci.ID == 724)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								if(ci.ID == 725)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								
								// The ID checks go on in the same pattern: each test compares one
								// fixed ID and then applies the age check.
								if(ci.ID == 163)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								if(ci.ID == 164)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);

								if(ci.ID == 165)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								
								if(ci.ID == 905)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								if(ci.ID == 907)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								if(ci.ID == 908)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								if(ci.ID == 894)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								if(ci.ID == 920)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								// The list ends with six consecutive IDs, 1020 through 1025, each
								// handled the same way.
								if(ci.ID == 1020)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								if(ci.ID == 1021)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								if(ci.ID == 1022)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);

								if(ci.ID == 1023)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);
								
								if(ci.ID == 1024)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);

								if(ci.ID == 1025)
									if (ci.NeedsAgeVerification != true)
										catalogItem.getProductList().add(ci);

								
							}
							else{
								
								// Builds that match none of the named suffixes filter by the
								// AppCountry preference, which is empty when unset.
								SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		    			        String country = app_preferences.getString("AppCountry", "");
		    			        
								// PublisherId 7 items are added only when the country is one of
								// the three names listed, and without the age check; other
								// publishers are added when they don't need age verification. For
								// example PublisherId 7 with an empty country fails both
								// conditions and is dropped. The single & and | evaluate both
								// sides but give the same result as && and ||.
								if(ci.PublisherId == 7 & (country.equals("Deutschland") | country.equals("Schweiz") | country.equals("Österreich"))){
									catalogItem.getProductList().add(ci);
								}else if(ci.PublisherId != 7)
								if (ci.NeedsAgeVerification != true){
								    catalogItem.getProductList().add(ci);
								}
							}
					}
				}
            		}
            	}
            // The sort runs on every path that reaches here, including the error case, where the
            // list is empty.
            ArrayList<ComicItem> lc = catalogItem.getProductList();
            
            // Sort by language: device language first, then English, then the rest
            HashMap<String,ArrayList<ComicItem>> kmlci = new HashMap<String,ArrayList<ComicItem>>();
			// Items are grouped by their Language field as given, keeping their order within each
			// group; a null Language becomes its own HashMap key.
			for(ComicItem comi :lc ){
				if(kmlci.get(comi.Language) != null){
					ArrayList<ComicItem> tmplc =  kmlci.get(comi.Language) ;
					tmplc.add(comi);
					kmlci.put(comi.Language,tmplc);
				}
				else{
					ArrayList<ComicItem> tmplc = new ArrayList<ComicItem>();
					tmplc.add(comi);
					kmlci.put(comi.Language,tmplc);
				}
			}
			ArrayList<ComicItem> lc1 = new ArrayList<ComicItem>();
			// The device language is uppercased before the lookup, e.g. de becomes DE, so only
			// Language values in uppercase match. With groups DE, EN and FR on a German device the
			// result is the DE items, then the EN items, then FR.
			if(kmlci.get(Locale.getDefault().getLanguage().toUpperCase()) != null){
				// lc1 takes over the grouped list itself, so the English items are appended to
				// that same list.
				lc1 = kmlci.get(Locale.getDefault().getLanguage().toUpperCase());				
				kmlci.remove(Locale.getDefault().getLanguage().toUpperCase());
			}
			if(kmlci.get("EN") != null){
				lc1.addAll(kmlci.get("EN")) ;				
				kmlci.remove("EN");
			}
			// The remaining groups follow in HashMap iteration order, which is not specified, so
			// their relative order may differ between runs.
			for(String key :kmlci.keySet() ){
				lc1.addAll(kmlci.get(key));
			}
			// The ordered list replaces the product list, holding the same items as before in the
			// new order.
			catalogItem.setProductList(lc1);
            return catalogItem;
            
        } catch (JSONException | URISyntaxException | MalformedURLException e) {
			return new CatalogItem();
		} catch (IOException e) {
			return new CatalogItem();
		} finally {
			// httpclient points at the retry client when a retry happened, so that is the one shut
			// down here; it is still null only when building the URI failed.
			if (httpclient != null) httpclient.getConnectionManager().shutdown();
		}
        
    }
}
