/*
 * Downloads the store's top-download list as JSON over HTTP and turns each list entry into a
 * ComicItem, with its nested associated comics, physical extension sets, price lists, territory
 * exceptions and video links. Each parsed item passes a market filter picked from the app's string
 * resources before it goes into the CatalogItem. The kept items are then regrouped so that the
 * device language comes first, then English, then all others. A non-zero ErrorCode in the reply
 * produces a catalog that carries the code and message instead of items. A URI, URL, I/O or JSON
 * failure makes the method return null, and the HTTP client is shut down on every path.
 */
package de.syvelin.shark.lib;

import android.content.Context;

import de.syvelin.inapppurchase.R;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Connection {
  // Fetches the top download product list from the store service, parses the JSON reply into a
  // catalog of comic items, filters them for the current market and orders them by language.
  public static CatalogItem queryTopDownloadProductsGet(Context Kontext){
		// Base request address; the local name URI shadows the java.net.URI type only as a
		// variable, so the later new URI(URI) still builds a java.net.URI from this string.
		String URI = "https://store.comicshop.example/VelaStoreService/QueryTopDownloadProducts";
		String PublisherID = Kontext.getString(R.string.PublisherID);
		// A PublisherID resource of "0" leaves the address unchanged; any other value is added as
		// one more path segment, so "42" gives ".../QueryTopDownloadProducts/42".
		if (!PublisherID.equals("0")) URI = URI.concat("/"+ PublisherID);
		
      // A fresh client is made for each call and released in the finally block, so no connection
      // state carries over between calls.
      HttpClient httpclient = new DefaultHttpClient();
      try {

          // Validates the address before the request is sent
          new URI(URI);
          // The request is a plain GET, and the JSON content-type header is sent even though no
          // body goes with it.
          HttpGet httpget = new HttpGet(URI);
          httpget.setHeader("Content-type", "text/json");

          // The call blocks until the reply arrives, so the method must not run on a thread that
          // cannot wait on network I/O; an IOException from here ends in a null return.
          HttpResponse response = httpclient.execute(httpget);
          HttpEntity entity = response.getEntity();

              // The whole body is read into one string before parsing; a body that is not a JSON
              // object makes the JSONObject constructor throw JSONException, which also leads to
              // null.
              String contents = EntityUtils.toString(entity);
              JSONObject jsonproductobject = new JSONObject(contents);

              JSONObject productlist = null;
              JSONArray complist =null;
              
              
              // The catalog is created before the error check so that both the success path and
              // the error path return the same object type.
              CatalogItem Catalog = new CatalogItem();
              // A missing or null ErrorCode is treated like 0, so replies without the field are
              // parsed as successful.
              if (jsonproductobject.isNull("ErrorCode") || (jsonproductobject.getInt("ErrorCode") == 0) ) {
               
              	if (!jsonproductobject.isNull("Products")){
          	    	productlist = jsonproductobject.getJSONObject("Products");
          	    }
              	if (productlist != null && !productlist.isNull("LastUpdate")){
          	    	String lastupdate = productlist.getString("LastUpdate");
          	    	// LastUpdate arrives as whole seconds in text form and is scaled to the
          	    	// milliseconds Date expects, e.g. "1400000000" becomes 1400000000000 ms.
          	    	Date lastupdatedate = new Date(Long.parseLong(lastupdate) * 1000);
          	    	Catalog.setDate(lastupdatedate);
          	    } 
          	    // Without a List array complist stays null and the loop below is skipped, so the
          	    // catalog ends up with no products but no error code either.
          	    if (productlist != null && !productlist.isNull("List")){
          	    	complist = productlist.getJSONArray("List");
          	    }
              	
          	    // Iterate over the returned Comics
               if (complist != null){
              // Each list entry becomes one ComicItem; a field that is absent or JSON null is
              // simply not assigned, so the item keeps whatever default its constructor gives.
              for (int i =0; i < complist.length(); i++){
              	 

                 ComicItem ci = new ComicItem();


                 if (!complist.getJSONObject(i).isNull("Age")) {
                      ci.Age = complist.getJSONObject(i).getString("Age");
                 }

                 //ci.AssociatedComics
                  if (!complist.getJSONObject(i).isNull("AssociatedComics")) {
                     // Every associated comic becomes its own object, and each of its three fields
                     // is copied only if it is present.
                     for (int j=0; j < complist.getJSONObject(i).getJSONArray("AssociatedComics").length(); j++) {
                    	 AssociatedComics ac = new AssociatedComics();
                         if (!complist.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(j).isNull("ID")) {
                           ac.ID= complist.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(j).getInt("ID");
                         }
                         if (!complist.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(j).isNull("Subtitle")) {
                        	 ac.Subtitle = complist.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(j).getString("Subtitle");
                         }
                         if (!complist.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(j).isNull("Title")) {
                             ac.Title = complist.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(j).getString("Title");
                         }
                         ci.associatedComics.add(ac);
                      }
                 }

                  //ci.AssociatedProducts
                  if (!complist.getJSONObject(i).isNull("AssociatedProducts")) {
                     // Product IDs are read as ints; an entry that cannot be read as an int throws
                     // JSONException and the whole call returns null.
                     for (int j=0; j < complist.getJSONObject(i).getJSONArray("AssociatedProducts").length(); j++) {
                         ci.AssociatedProducts.add(complist.getJSONObject(i).getJSONArray("AssociatedProducts").getInt(j));
                      }
                 }

                 if (!complist.getJSONObject(i).isNull("Author")) {
                         ci.Author = complist.getJSONObject(i).getString("Author");
                 }
                 if (!complist.getJSONObject(i).isNull("Coloring")) {
                         ci.Coloring = complist.getJSONObject(i).getString("Coloring");
                 }
                 if (!complist.getJSONObject(i).isNull("CoverArtist")) {
                      ci.CoverArtist = complist.getJSONObject(i).getString("CoverArtist");
                 }
                 if (!complist.getJSONObject(i).isNull("CoverThumbURL")) {
                   // The wrapper is created first because only its url field is set here; a
                   // malformed address throws MalformedURLException, and that discards the entire
                   // catalog, not just this item.
                   ci.CoverThumbURL = new IndexURL();
                   ci.CoverThumbURL.url = new URL(complist.getJSONObject(i).getString("CoverThumbURL"));
                  }
                  if (!complist.getJSONObject(i).isNull("CoverURL")) {
                   ci.CoverURL = new IndexURL();
                   ci.CoverURL.url = new URL(complist.getJSONObject(i).getString("CoverURL"));
                 }
                 if (!complist.getJSONObject(i).isNull("Description")) {
                     ci.Description = complist.getJSONObject(i).getString("Description");
                 }
                 if (!complist.getJSONObject(i).isNull("Direction")) {
                     // These flags are read as text and go through Boolean.parseBoolean, so only
                     // "true" in any letter case gives true; "1" or "yes" give false without an
                     // error.
                     ci.Direction = Boolean.parseBoolean(complist.getJSONObject(i).getString("Direction"));
                 }

                 if (!complist.getJSONObject(i).isNull("Download")) {
                   ci.Download = complist.getJSONObject(i).getInt("Download");
                 }
                 if (!complist.getJSONObject(i).isNull("Drawings")) {
                 ci.Drawings = complist.getJSONObject(i).getString("Drawings");
                 }
                 if (!complist.getJSONObject(i).isNull("FlatAllowed")) {
                 // FlatAllowed is read with getBoolean instead, which accepts a JSON boolean or
                 // the strings "true"/"false" and throws JSONException for anything else.
                 ci.FlatAllowed = complist.getJSONObject(i).getBoolean("FlatAllowed");
                 }
                  //ci.Genres
                  if (!complist.getJSONObject(i).isNull("Genres")) {
                     for (int j=0; j < complist.getJSONObject(i).getJSONArray("Genres").length(); j++) {
                         ci.Genres.add(complist.getJSONObject(i).getJSONArray("Genres").getInt(j));
                      }
                  }
                  if (!complist.getJSONObject(i).isNull("HasFear")) {
                 ci.HasFear = Boolean.parseBoolean(complist.getJSONObject(i).getString("HasFear"));
                  }

                  if (!complist.getJSONObject(i).isNull("HasSex")) {
                 ci.HasSex = Boolean.parseBoolean(complist.getJSONObject(i).getString("HasSex"));
                 }
                 if (!complist.getJSONObject(i).isNull("HasSounds")) {
                 ci.HasSounds = Boolean.parseBoolean(complist.getJSONObject(i).getString("HasSounds"));
                 }

                 if (!complist.getJSONObject(i).isNull("HasViolence")) {
                 ci.HasViolence = Boolean.parseBoolean(complist.getJSONObject(i).getString("HasViolence"));
                 }
                  if (!complist.getJSONObject(i).isNull("ID")) {
                 ci.ID = complist.getJSONObject(i).getInt("ID");
                 }
                 if (!complist.getJSONObject(i).isNull("Inking")) {
                 ci.Inking = complist.getJSONObject(i).getString("Inking");
                 }
                 if (!complist.getJSONObject(i).isNull("IsColored")) {
                 ci.IsColored = Boolean.parseBoolean(complist.getJSONObject(i).getString("IsColored"));
                 }
                 if (!complist.getJSONObject(i).isNull("IsLocked")) {
                 ci.IsLocked = Boolean.parseBoolean(complist.getJSONObject(i).getString("IsLocked"));
                 }
                 if (!complist.getJSONObject(i).isNull("IsPhysical")) {
                 ci.IsPhysical = Boolean.parseBoolean(complist.getJSONObject(i).getString("IsPhysical"));
                 }
                 if (!complist.getJSONObject(i).isNull("IsTrail")) {
                 ci.IsTrail = Boolean.parseBoolean(complist.getJSONObject(i).getString("IsTrail"));
                 }
                 if (!complist.getJSONObject(i).isNull("Language")) {
                 ci.Language = complist.getJSONObject(i).getString("Language");
                 }
                 if (!complist.getJSONObject(i).isNull("LastReadPage")) {
                ci.LastReadPage = complist.getJSONObject(i).getInt("LastReadPage");
                 }
                   if (!complist.getJSONObject(i).isNull("LastReadPanel")) {
                ci.LastReadPanel = complist.getJSONObject(i).getInt("LastReadPanel");
                 }
                   if (!complist.getJSONObject(i).isNull("LastTimeRead")) {
                ci.LastTimeRead = complist.getJSONObject(i).getInt("LastTimeRead");
                 }
                 if (!complist.getJSONObject(i).isNull("LastUpdate")) {
                ci.LastUpdate = complist.getJSONObject(i).getInt("LastUpdate");
                 }
                 if (!complist.getJSONObject(i).isNull("Likes")) {
                 ci.Likes = complist.getJSONObject(i).getInt("Likes");
                 }
                 if (!complist.getJSONObject(i).isNull("MarketID")) {
                 ci.MarketID = complist.getJSONObject(i).getString("MarketID");
                 }
                  if (!complist.getJSONObject(i).isNull("NeedsAgeVerification")) {
                 ci.NeedsAgeVerification = complist.getJSONObject(i).getBoolean("NeedsAgeVerification");
                  }
                   if (!complist.getJSONObject(i).isNull("NrSoldDuringPeriod")) {
                 ci.NrSoldDuringPeriod = complist.getJSONObject(i).getInt("NrSoldDuringPeriod");
                  }
                  if (!complist.getJSONObject(i).isNull("OriginalTitle")) {
                 ci.OriginalTitle = complist.getJSONObject(i).getString("OriginalTitle");
                  }
                  if (!complist.getJSONObject(i).isNull("Pages")) {
                 ci.Pages = complist.getJSONObject(i).getInt("Pages");
                  }
                  //ci.PartsOfMultipartComic
                  if (!complist.getJSONObject(i).isNull("PartsOfMultipartComic")) {
                      for (int j=0; j < complist.getJSONObject(i).getJSONArray("PartsOfMultipartComic").length(); j++) {
                          ci.PartsOfMultipartComic.add(complist.getJSONObject(i).getJSONArray("PartsOfMultipartComic").getInt(j));
                       }
                  }
                  // Physical extension sets are parsed and stored in the comic item
                   if (!complist.getJSONObject(i).isNull("PhysicalExtensionSet")) {
                      // Each physical extension set becomes one object with its nested option and
                      // regional price lists filled in before the set is added to the item.
                      for (int j=0; j < complist.getJSONObject(i).getJSONArray("PhysicalExtensionSet").length(); j++) {
                    	  JSONArray tmparray = complist.getJSONObject(i).getJSONArray("PhysicalExtensionSet");
                          PhysicalExtensionSet phs = new PhysicalExtensionSet();
                          if (!tmparray.getJSONObject(j).isNull("ID")) {
                         phs.ID= tmparray.getJSONObject(j).getInt("ID");
                         }
                       if (!tmparray.getJSONObject(j).isNull("IsbnGtinPN")) {
                    	   phs.IsbnGtinPN = tmparray.getJSONObject(j).getString("IsbnGtinPN");
                         }
                       if (!tmparray.getJSONObject(j).isNull("OnStock")) {
                    	   phs.OnStock = tmparray.getJSONObject(j).getInt("OnStock");
                         }
                       

                       if (!tmparray.getJSONObject(j).isNull("OptionSet")) {
                          // The option list is rebuilt for every set, and each entry is added even
                          // when both of its names are missing.
                          for (int k=0; k < tmparray.getJSONObject(j).getJSONArray("OptionSet").length(); k++) {
                        	  JSONArray tmparray2 = tmparray.getJSONObject(j).getJSONArray("OptionSet");
                        	  OptionSet os = new OptionSet();
                              if (!tmparray2.getJSONObject(k).isNull("OptionName")) {
                            	  os.OptionName= tmparray2.getJSONObject(k).getString("OptionName");
                             }
                              if (!tmparray2.getJSONObject(k).isNull("OptionType")) {
                            	  os.OptionType = tmparray2.getJSONObject(k).getString("OptionType");
                             }
                              phs.OptionSet.add(os);

                           }
                       }
                       if (!tmparray.getJSONObject(j).isNull("PeriodOfSupply")) {
                    	   phs.PeriodOfSupply = tmparray.getJSONObject(j).getInt("PeriodOfSupply");
                         }
                       if (!tmparray.getJSONObject(j).isNull("RegionalPrices")) {
                          for (int k=0; k < tmparray.getJSONObject(j).getJSONArray("RegionalPrices").length(); k++) {
                        	  JSONArray tmparray2 = tmparray.getJSONObject(j).getJSONArray("RegionalPrices");
                        	  RegionalPrices rp = new RegionalPrices();
                              if (!tmparray2.getJSONObject(k).isNull("Currency")) {
                            	  rp.Currency= tmparray2.getJSONObject(k).getString("Currency");
                             }
                              if (!tmparray2.getJSONObject(k).isNull("Price")) {
                            	    // Price and Tax are read as text and parsed as floats, so a
                            	    // number sent as "9.99" and one sent as 9.99 both give the
                            	    // same value.
                            	    rp.Price = Float.parseFloat(tmparray2.getJSONObject(k).getString("Price"));
                           }
                              if (!tmparray2.getJSONObject(k).isNull("Territory")) {
                            	  rp.Territory = tmparray2.getJSONObject(k).getString("Territory");
                             }
                              if (!tmparray2.getJSONObject(k).isNull("Tax")) {
                            	  rp.Tax = Float.parseFloat(tmparray2.getJSONObject(k).getString("Tax"));
                             }
                              phs.RegionalPrices.add(rp);


                           }
                       }
                       ci.PhysicalExtensionSet.add(phs);

                       }
                 }
                  //ci.PriceList
                  if (!complist.getJSONObject(i).isNull("PriceList")) {
                      // Shop prices differ from regional prices: Value is read with getDouble and
                      // narrowed to float, which can lose precision on values with many digits.
                      for (int j=0; j < complist.getJSONObject(i).getJSONArray("PriceList").length(); j++) {
                    	  JSONArray tmparray = complist.getJSONObject(i).getJSONArray("PriceList");
                    	  ShopPrice pricelist = new ShopPrice();
                    	  if (!tmparray.getJSONObject(j).isNull("Currency")){
                    		  pricelist.Currency = tmparray.getJSONObject(j).getString("Currency");
                    	  }
                          if (!tmparray.getJSONObject(j).isNull("Value")){
                        	  // The narrowing keeps about seven significant digits, so 12345.678
                        	  // is stored as roughly 12345.678 while 1234567.891 loses its last
                        	  // digits.
                        	  pricelist.Value = (float) tmparray.getJSONObject(j).getDouble("Value");
                     	  }
                          ci.PriceList.add(pricelist);

                      }
                  }
                 if (!complist.getJSONObject(i).isNull("Publisher")) {
                 ci.Publisher = complist.getJSONObject(i).getString("Publisher");
                 }
                 if (!complist.getJSONObject(i).isNull("PublisherId")) {
                ci.PublisherId = complist.getJSONObject(i).getInt("PublisherId");
                 }
                 if (!complist.getJSONObject(i).isNull("RateCount")) {
                ci.RateCount = complist.getJSONObject(i).getInt("RateCount");
                 }
                 if (!complist.getJSONObject(i).isNull("Rated")) {
                 ci.Rated = Boolean.parseBoolean(complist.getJSONObject(i).getString("Rated"));
                }
                  // The release date is sent in seconds; it is kept both as a date and as the raw value
                  if (!complist.getJSONObject(i).isNull("ReleaseDate")){
                    	 // ReleaseDate is read twice: once as text turned into a Date (seconds
                    	 // times 1000) and once as the raw int seconds value, so both forms stay
                    	 // on the item.
                    	 String releaseint = complist.getJSONObject(i).getString("ReleaseDate");
                     	 Date releasedate = new Date(Long.parseLong(releaseint) * 1000);
                   	    
                  		
                  			ci.ReleaseDate = releasedate;
                  			// getInt also accepts a numeric string, so this works whether the
                  			// server sends the value quoted or as a number.
                  			ci.ReleaseDateInt = complist.getJSONObject(i).getInt("ReleaseDate");
                    	 
                  }
                  if (!complist.getJSONObject(i).isNull("Serie")) {
                     ci.Serie = complist.getJSONObject(i).getString("Serie");
                  }
                   if (!complist.getJSONObject(i).isNull("SerieId")) {
                     ci.SerieId = complist.getJSONObject(i).getInt("SerieId");
                  }
                    if (!complist.getJSONObject(i).isNull("SeriesCurrentParts")) {
                  ci.SeriesCurrentParts = complist.getJSONObject(i).getInt("SeriesCurrentParts");
                  }
                     if (!complist.getJSONObject(i).isNull("SeriesTotalParts")) {
                  ci.SeriesTotalParts = complist.getJSONObject(i).getInt("SeriesTotalParts");
                  }
                     if (!complist.getJSONObject(i).isNull("Subtitle")) {
                  ci.Subtitle = complist.getJSONObject(i).getString("Subtitle");
                   }
                     if (!complist.getJSONObject(i).isNull("Teaser")) {
                  ci.Teaser = complist.getJSONObject(i).getString("Teaser");
                   }
                     if (!complist.getJSONObject(i).isNull("TerritoryExceptions")) {
                         for (int j=0; j < complist.getJSONObject(i).getJSONArray("TerritoryExceptions").length(); j++) {
                             JSONArray tmparray = complist.getJSONObject(i).getJSONArray("TerritoryExceptions");
                             TerritoryException territoryException = new TerritoryException();
                             // Each territory exception keeps only the fields present; missing
                             // ones stay at their defaults, and the object is still added to the
                             // list.
                             if (!tmparray.getJSONObject(j).isNull("AltPriceTier")) {
                                  territoryException.AltPriceTier= tmparray.getJSONObject(j).getInt("AltPriceTier");
                               }
                             if (!tmparray.getJSONObject(j).isNull("Locked")) {
                                  territoryException.Locked= tmparray.getJSONObject(j).getBoolean("Locked");
                               }
                             if (!tmparray.getJSONObject(j).isNull("TerritoryID")) {
                                  territoryException.TerritoryID= tmparray.getJSONObject(j).getInt("TerritoryID");
                               }
                             ci.TerritoryExceptions.add(territoryException);
                          }
                     }

                     if (!complist.getJSONObject(i).isNull("Textadaption")) {
                 ci.Textadaption = complist.getJSONObject(i).getString("Textadaption");
                  }
                     if (!complist.getJSONObject(i).isNull("Title")) {
                 ci.Title = complist.getJSONObject(i).getString("Title");
                 }
                 if (!complist.getJSONObject(i).isNull("Translator")) {
                 ci.Translator = complist.getJSONObject(i).getString("Translator");
                 }
                 if (!complist.getJSONObject(i).isNull("Version")) {
                 ci.Version = complist.getJSONObject(i).getInt("Version");
                 }


                  if (!complist.getJSONObject(i).isNull("VideoUrls")) {
                 // Every video entry is added even if Typ or URL is missing, so VideoList can hold
                 // entries with an unset index or url.
                 for (int j =0; j < complist.getJSONObject(i).getJSONArray("VideoUrls").length(); j++){
                		 JSONArray tmparray = complist.getJSONObject(i).getJSONArray("VideoUrls");
                	  	IndexVideo iv = new IndexVideo();
                       
                        if (!tmparray.getJSONObject(j).isNull("Typ")){
                        	iv.index = tmparray.getJSONObject(j).getInt("Typ");
                      	  }
                        if (!tmparray.getJSONObject(j).isNull("URL")){
                      	  iv.url = tmparray.getJSONObject(j).getString("URL");
                    	  }
                        ci.VideoList.add(iv);

                  	}
                }
                  // Keep only the comics that belong to the current market
                  if (Kontext.getString(R.string.MarketIDSuffix).equals("de.thewalkingdead" )){
                   	  // Under this market suffix an item is kept only when its series name matches
                   	  // exactly and it needs no age check; every branch of this filter drops items
                   	  // that need age verification.
                   	  if (ci.Serie.equals("The Walking Dead") && (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
                  } else if (Kontext.getString(R.string.MarketIDSuffix).equals("de.starwars" )){
                    	  // The series names are distinct, so one item can match at most one of
                    	  // these lines and is added at most once.
                    	  if (ci.Serie.equals("Star Wars") && (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
                    	  if (ci.Serie.equals("Star Wars Essentials") && (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
                    	  if (ci.Serie.equals("Star Wars Sonderband") && (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
                    	  if (ci.Serie.equals("Star Wars Masters Series") && (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
                    	  if (ci.Serie.equals("Jedi") && (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
                    	  if (ci.Serie.equals("Star Wars Episode 1") && (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
                    	  if (ci.Serie.equals("Star Wars: The Clone Wars") && (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
                   } else if (Kontext.getString(R.string.innerapp).equals("Amazon") &
                		   Kontext.getString(R.string.MarketIDSuffix).equals( "de.syvelin" )){
                	   // This branch runs only when both the innerapp resource and the market
                	   // suffix match; it keeps a fixed set of item IDs, and since the IDs differ
                	   // an item is added at most once.
                	   if (ci.ID== 102 & (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 103 & (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 104& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 105& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 106& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 107& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 108& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 873& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 874& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 881& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 137& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 138& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 139& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID== 140& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 724& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 725& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 163& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 164& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 165& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID== 905& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 907& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 908& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 894& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 920& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID== 1020& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 1021& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 1022& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 1023& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID == 1024& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);
	                   	if (ci.ID== 1025& (!ci.NeedsAgeVerification)) Catalog.getProductList().add(ci);

                   } else {
                	   // Any other market keeps every item that needs no age verification,
                	   // whatever its series or ID.
                	   if (!ci.NeedsAgeVerification ) Catalog.getProductList().add(ci);
                   }
             }
              
             }
            
              }
              else
              {
            	  
            	  // On the error path no items are parsed; the code and the optional message are
            	  // stored, and the grouping below still runs on whatever list the catalog holds.
            	  Catalog.setErrorCode(jsonproductobject.getInt("ErrorCode"));
            	  if (!jsonproductobject.isNull("Message"))
            	  {
            		  Catalog.setMessage(jsonproductobject.getString("Message"));
            	  }
              }
              // Group by language: device language first, then English, then the rest
              ArrayList<ComicItem> lc = Catalog.getProductList();
              // Items are bucketed by their Language string, with one list per language value; an
              // item with no language ends up under the null key, which HashMap allows.
              HashMap<String, ArrayList<ComicItem>> kmlci = new HashMap<String, ArrayList<ComicItem>>();
              for (ComicItem comi: lc){
            	  if (kmlci.get(comi.Language)!=null){
            		  ArrayList<ComicItem> tmplc = kmlci.get(comi.Language);
            		  tmplc.add(comi);
            		  kmlci.put(comi.Language, tmplc);
            	  }
            	  else {
            		  ArrayList<ComicItem> tmplc = new ArrayList<ComicItem>();
            		  tmplc.add(comi);
            		  kmlci.put(comi.Language, tmplc);
            	  }
              }
              ArrayList<ComicItem> lc1 = new ArrayList<ComicItem>();
              // The device language code, e.g. "de", is upper-cased to "DE" to match the Language
              // values; its bucket becomes the start of the result and is removed so it is not
              // added twice.
              if (kmlci.get(Locale.getDefault().getLanguage().toUpperCase())!=null){
            	  lc1 = kmlci.get(Locale.getDefault().getLanguage().toUpperCase());
            	  kmlci.remove(Locale.getDefault().getLanguage().toUpperCase());
              }
             
              // English comes next; if the device language is already English its bucket was
              // removed above, so this step adds nothing more.
              if (kmlci.get("EN")!=null){
            	  lc1.addAll(kmlci.get("EN"));
            	  kmlci.remove("EN");

              }
              // The remaining languages follow in HashMap iteration order, which is not defined,
              // so their relative order can vary; for items in DE, EN and FR on a German device
              // the result is DE, then EN, then FR.
              Set<String> kset = kmlci.keySet();
              for (String key: kset){
            	  lc1.addAll(kmlci.get(key));
              }
              // The regrouped list replaces the catalog's list, so callers see the language order
              // and not the server's order.
              Catalog.setProductList(lc1);
              return Catalog;
      } catch (URISyntaxException e){
           e.printStackTrace();
      } catch (MalformedURLException g) {
          g.printStackTrace();
      } catch (IOException l) {
          l.printStackTrace();
      } catch (JSONException s){
        s.printStackTrace();
      } finally {
        // Runs on success and on failure, after the return value is computed, so the client's
        // connections are always released.
        httpclient.getConnectionManager().shutdown();
      }

      // Reached only after one of the caught exceptions, so null means the request or parsing
      // failed, while a server-reported error still returns a catalog carrying its error code.
      return null;
  }

}
