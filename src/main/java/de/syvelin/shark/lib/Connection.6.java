/*
 * Fetches one product record by numeric id from a remote catalogue service with an HTTP GET and
 * copies the JSON reply, field by field, onto a ComicItem and its nested value types
 * (AssociatedComics, PhysicalExtensionSet, OptionSet, RegionalPrices, ShopPrice,
 * TerritoryException, IndexVideo, IndexURL). After parsing, string resources read from the Context
 * decide which filter applies, and the item is returned only when it passes that filter's series,
 * publisher, id or country test. A service error, a missing product, a rejected item, or a caught
 * URL, I/O or JSON failure all end in null. The HTTP client is created for each call and shut down
 * in a finally block, so calls share no state.
 */
package de.syvelin.shark.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.syvelin.inapppurchase.R;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has no fields and one static method that does blocking network I/O. Android throws
 * NetworkOnMainThreadException for network access on the main thread, so callers need a background
 * thread.
 */
public class Connection {

	/*
	 * Queries the store service for a product's details, parses the JSON reply into
	 * a ComicItem, and returns that item only if it suits the market the app is built for.
	 */
	public static ComicItem queryProductItemDetailsGet(Context context, int id) {

		String response = null;
		// The id is appended as the last path segment, so id 42 requests
		// .../QueryProductDetails/42. A negative id is appended with its minus sign unchanged.
		String queryString = "https://catalog.example/ProductService/QueryProductDetails/" + id;
		// A new client is made for every call. Its connection manager is shut down in the finally
		// block on every exit, including the return statements inside the try.
		HttpClient connection = new DefaultHttpClient();

		try {

			HttpGet httpGet = new HttpGet(queryString);
			// The header is set on a GET that carries no body. The reply is read as text whatever
			// type the server declares.
			httpGet.setHeader("Content-type", "text/json");
			HttpResponse httpResponse = connection.execute(httpGet);
			// EntityUtils.toString reads the whole body into memory and decodes it with the
			// charset from the response headers, falling back to ISO-8859-1 when none is given.
			response = EntityUtils.toString(httpResponse.getEntity());

			// A body that is not a JSON object, such as an HTML error page, makes this constructor
			// throw JSONException, which is caught below and ends the call with null.
			JSONObject jsonproductobject = new JSONObject(response);
			JSONObject productobject = null;
			// catalogobject receives the service error details and, in one Star Wars case below, a
			// product. The method itself only ever returns a ComicItem or null.
			CatalogItem catalogobject 	 = new CatalogItem();
			
			// An error is taken only when ErrorCode is present and non-zero. An absent, null or
			// zero ErrorCode takes the success path. The error path returns nothing here, so
			// control reaches the final return of null.
			if(	(!jsonproductobject.isNull("ErrorCode")) &&
				(jsonproductobject.getInt("ErrorCode") != 0) ) {
				
				catalogobject.setErrorCode(jsonproductobject.getInt("ErrorCode"));
				
				if(!jsonproductobject.isNull("Message")) {
					catalogobject.setMessage(jsonproductobject.getString("Message"));
				}
				
			} else {
				
				// isNull is true both for a missing key and for an explicit JSON null. Either case
				// leaves productobject null, and the method returns null.
				if(!jsonproductobject.isNull("Product")) {
					productobject = jsonproductobject.getJSONObject("Product");
				}
				
				if(productobject != null) {

					// Every field below is copied only when its key is present and not null, so
					// absent keys leave ComicItem's own defaults. A present key of the wrong type
					// makes its getter throw JSONException, which abandons the whole parse and
					// yields null.
					ComicItem	product 		 = new ComicItem();

					if(!productobject.isNull("Age")) {
						product.Age = productobject.getString("Age");
					}

					if(!productobject.isNull("AssociatedComics")) {
						// Each element must be a JSON object. ID, Subtitle and Title are copied
						// independently, so an element with none of them still adds an empty
						// AssociatedComics entry, and the list stays as long as the JSON array.
						for (int i=0; i<productobject.getJSONArray("AssociatedComics").length(); i++) {
							AssociatedComics comics = new AssociatedComics();
							if(!productobject.getJSONArray("AssociatedComics").getJSONObject(i).isNull("ID")) {
								comics.ID = productobject.getJSONArray("AssociatedComics").getJSONObject(i).getInt("ID");
							}
							if(!productobject.getJSONArray("AssociatedComics").getJSONObject(i).isNull("Subtitle")) {
								comics.Subtitle = productobject.getJSONArray("AssociatedComics").getJSONObject(i).getString("Subtitle");
							}
							if(!productobject.getJSONArray("AssociatedComics").getJSONObject(i).isNull("Title")) {
								comics.Title = productobject.getJSONArray("AssociatedComics").getJSONObject(i).getString("Title");
							}
							product.associatedComics.add(comics);
						}
					}

					if(!productobject.isNull("AssociatedProducts")) {
						for (int i=0; i<productobject.getJSONArray("AssociatedProducts").length(); i++) {							
							// getInt also converts numeric text such as "12". An element that
							// cannot be read as a number throws JSONException.
							product.AssociatedProducts.add(productobject.getJSONArray("AssociatedProducts").getInt(i));
						}
					}

					if(!productobject.isNull("Author")) {
						product.Author = productobject.getString("Author");
					}

					if(!productobject.isNull("Coloring")) {
						product.Coloring = productobject.getString("Coloring");
					}

					if(!productobject.isNull("CoverArtist")) {
						product.CoverArtist = productobject.getString("CoverArtist");
					}

					if(!productobject.isNull("CoverThumbURL")) {
						product.CoverThumbURL = new IndexURL();
						// new URL throws MalformedURLException for text without a known protocol.
						// That exception is caught below, so one bad cover link discards the whole
						// product.
						product.CoverThumbURL.url = new URL(productobject.getString("CoverThumbURL"));
					}

					if(!productobject.isNull("CoverURL")) {
						product.CoverURL = new IndexURL();
						product.CoverURL.url = new URL(productobject.getString("CoverURL"));
					}

					if(!productobject.isNull("Description")) {
						product.Description = productobject.getString("Description");
					}

					if(!productobject.isNull("Direction")) {
						// Boolean.parseBoolean gives true only for the text "true" in any letter
						// case. getString turns a JSON true into "true", so both forms are
						// accepted, and every other value becomes false instead of raising an
						// error. The Has… and Is… flags below follow the same rule.
						product.Direction = Boolean.parseBoolean(productobject.getString("Direction"));
					}

					if(!productobject.isNull("Download")) {
						product.Download = productobject.getInt("Download");
					}

					if(!productobject.isNull("Drawings")) {
						product.Drawings = productobject.getString("Drawings");
					}

					if(!productobject.isNull("FlatAllowed")) {
						// Unlike the parseBoolean flags, getBoolean throws JSONException for a
						// value that is neither a boolean nor the text true or false, and that
						// ends the parse with null.
						product.FlatAllowed = productobject.getBoolean("FlatAllowed");
					}

					if(!productobject.isNull("Genres")) {
						for(int i=0;i<productobject.getJSONArray("Genres").length();i++) {
							product.Genres.add(productobject.getJSONArray("Genres").getInt(i));
						}
					}

					if(!productobject.isNull("HasFear")) {
						product.HasFear = Boolean.parseBoolean(productobject.getString("HasFear"));
					}

					if(!productobject.isNull("HasSex")) {
						product.HasSex = Boolean.parseBoolean(productobject.getString("HasSex"));
					}

					if(!productobject.isNull("HasSounds")) {
						product.HasSounds = Boolean.parseBoolean(productobject.getString("HasSounds"));
					}

					if(!productobject.isNull("HasViolence")) {
						product.HasViolence = Boolean.parseBoolean(productobject.getString("HasViolence"));
					}

					if(!productobject.isNull("ID")) {
						product.ID = productobject.getInt("ID");
					}

					if(!productobject.isNull("Inking")) {
						product.Inking = productobject.getString("Inking");
					}

					if(!productobject.isNull("IsColored")) {
						product.IsColored = Boolean.parseBoolean(productobject.getString("IsColored"));
					}

					if(!productobject.isNull("IsLocked")) {
						product.IsLocked = Boolean.parseBoolean(productobject.getString("IsLocked"));
					}

					if(!productobject.isNull("IsPhysical")) {
						product.IsPhysical = Boolean.parseBoolean(productobject.getString("IsPhysical"));
					}

					if(!productobject.isNull("IsTrail")) {
						product.IsTrail = Boolean.parseBoolean(productobject.getString("IsTrail"));
					}
					
					if(!productobject.isNull("Language")) {
						product.Language = productobject.getString("Language");
					}		

					if(!productobject.isNull("LastReadPage")) {
						product.LastReadPage = productobject.getInt("LastReadPage");
					}

					if(!productobject.isNull("LastReadPanel")) {
						product.LastReadPanel = productobject.getInt("LastReadPanel");
					}

					if(!productobject.isNull("LastTimeRead")) {
						product.LastTimeRead = productobject.getInt("LastTimeRead");
					}

					if(!productobject.isNull("LastUpdate")) {
						product.LastUpdate = productobject.getInt("LastUpdate");
					}

					if(!productobject.isNull("Likes")) {
						product.Likes = productobject.getInt("Likes");
					}

					if(!productobject.isNull("MarketID")) {
						product.MarketID = productobject.getString("MarketID");
					}

					if(!productobject.isNull("NeedsAgeVerification")) {
						product.NeedsAgeVerification = productobject.getBoolean("NeedsAgeVerification");
					}

					if(!productobject.isNull("NrSoldDuringPeriod")) {
						product.NrSoldDuringPeriod = productobject.getInt("NrSoldDuringPeriod");
					}

					if(!productobject.isNull("OriginalTitle")) {
						product.OriginalTitle = productobject.getString("OriginalTitle");
					}

					if(!productobject.isNull("Pages")) {
						product.Pages = productobject.getInt("Pages");
					}

					if(!productobject.isNull("PartsOfMultipartComic")) {
						for(int i=0; i<productobject.getJSONArray("PartsOfMultipartComic").length(); i++) {
							product.PartsOfMultipartComic.add(productobject.getJSONArray("PartsOfMultipartComic").getInt(i));
						}
					}

					if(!productobject.isNull("PhysicalExtensionSet")) {
						for (int i=0; i<productobject.getJSONArray("PhysicalExtensionSet").length(); i++) {
							JSONArray PhysicalExtensionSet = productobject.getJSONArray("PhysicalExtensionSet");
							// Each entry becomes one PhysicalExtensionSet. The nested loops over j
							// fill its own OptionSet and RegionalPrices lists from the entry's
							// sub-arrays.
							PhysicalExtensionSet physicalextensionset = new PhysicalExtensionSet();
							if(!PhysicalExtensionSet.getJSONObject(i).isNull("ID")) {								
								physicalextensionset.ID = PhysicalExtensionSet.getJSONObject(i).getInt("ID");
							}
							if(!PhysicalExtensionSet.getJSONObject(i).isNull("IsbnGtinPN")) {								
								physicalextensionset.IsbnGtinPN = PhysicalExtensionSet.getJSONObject(i).getString("IsbnGtinPN");
							}
							if(!PhysicalExtensionSet.getJSONObject(i).isNull("OnStock")) {								
								physicalextensionset.OnStock = PhysicalExtensionSet.getJSONObject(i).getInt("OnStock");
							}
							if(!PhysicalExtensionSet.getJSONObject(i).isNull("OptionSet")) {
								for (int j=0; j<PhysicalExtensionSet.getJSONObject(i).getJSONArray("OptionSet").length(); j++) {
									JSONArray OptionSet = PhysicalExtensionSet.getJSONObject(i).getJSONArray("OptionSet");
									OptionSet option = new OptionSet();
									if(!OptionSet.getJSONObject(j).isNull("OptionName")) {
										option.OptionName = OptionSet.getJSONObject(j).getString("OptionName");
									}
									if(!OptionSet.getJSONObject(j).isNull("OptionType")) {
										option.OptionType = OptionSet.getJSONObject(j).getString("OptionType");
									}									
									physicalextensionset.OptionSet.add(option);
								}
							}
							if(!PhysicalExtensionSet.getJSONObject(i).isNull("PeriodOfSupply")) {								
								physicalextensionset.PeriodOfSupply = PhysicalExtensionSet.getJSONObject(i).getInt("PeriodOfSupply");
							}
							if(!PhysicalExtensionSet.getJSONObject(i).isNull("RegionalPrices")) {
								for (int j=0; j<PhysicalExtensionSet.getJSONObject(i).getJSONArray("RegionalPrices").length(); j++) {
									JSONArray RegionalPrices = PhysicalExtensionSet.getJSONObject(i).getJSONArray("RegionalPrices");
									RegionalPrices prices = new RegionalPrices();
									if(!RegionalPrices.getJSONObject(j).isNull("Currency")) {
										prices.Currency = RegionalPrices.getJSONObject(j).getString("Currency");
									}
									if(!RegionalPrices.getJSONObject(j).isNull("Price")) {
										// Price and Tax are read as text and parsed with
										// Float.parseFloat, so a JSON number 4.99 becomes the
										// string "4.99" and then 4.99f. Text that is not a number
										// raises NumberFormatException, which is not among the
										// caught types and propagates to the caller.
										prices.Price = Float.parseFloat(RegionalPrices.getJSONObject(j).getString("Price"));
									}
									if(!RegionalPrices.getJSONObject(j).isNull("Territory")) {
										prices.Territory = RegionalPrices.getJSONObject(j).getString("Territory");
									}
									if(!RegionalPrices.getJSONObject(j).isNull("Tax")) {
										prices.Tax = Float.parseFloat(RegionalPrices.getJSONObject(j).getString("Tax"));
									}									
									physicalextensionset.RegionalPrices.add(prices);
								}
							}
							product.PhysicalExtensionSet.add(physicalextensionset);
						}
					}

					if(!productobject.isNull("PriceList")) {						
						for(int i=0; i<productobject.getJSONArray("PriceList").length(); i++) {
							JSONArray PriceList = productobject.getJSONArray("PriceList");
							ShopPrice pricelist = new ShopPrice();
							if(!PriceList.getJSONObject(i).isNull("Currency")) {								
								pricelist.Currency = PriceList.getJSONObject(i).getString("Currency");
						}
							if(!PriceList.getJSONObject(i).isNull("Value")) {								
								// Value is read with getDouble and narrowed to float, so 2.99 is
								// stored as the nearest float, about 2.9900000095.
								pricelist.Value = (float) PriceList.getJSONObject(i).getDouble("Value");
							}
							product.PriceList.add(pricelist);							
						}
					}

					if(!productobject.isNull("Publisher")) {
						product.Publisher = productobject.getString("Publisher");
					}

					if(!productobject.isNull("PublisherId")) {
						product.PublisherId = productobject.getInt("PublisherId");
					}

					if(!productobject.isNull("RateCount")) {
						product.RateCount = productobject.getInt("RateCount");
					}

					if(!productobject.isNull("Rated")) {
						product.Rated = Boolean.parseBoolean(productobject.getString("Rated"));
					}

					if(!productobject.isNull("ReleaseDate")) {	
						String time_date = productobject.getString("ReleaseDate");
						// ReleaseDate is taken as seconds since the epoch and scaled to the
						// milliseconds Date expects, so 1400000000 becomes 1400000000000 ms.
						// Long.parseLong needs plain integer text, so a value such as 1.4E9 throws
						// NumberFormatException, which is not caught here.
						Date d = new Date(Long.parseLong(time_date)*1000L);
						product.ReleaseDate = d;
						// The same key is also kept as the raw int count of seconds.
						product.ReleaseDateInt = productobject.getInt("ReleaseDate");
					}

					if(!productobject.isNull("Serie")) {
						product.Serie = productobject.getString("Serie");
					}

					if(!productobject.isNull("SerieId")) {
						product.SerieId = productobject.getInt("SerieId");
					}

					if(!productobject.isNull("SeriesCurrentParts")) {
						product.SeriesCurrentParts = productobject.getInt("SeriesCurrentParts");
					}

					if(!productobject.isNull("SeriesTotalParts")) {
						product.SeriesTotalParts = productobject.getInt("SeriesTotalParts");
					}

					if(!productobject.isNull("Subtitle")) {
						product.Subtitle = productobject.getString("Subtitle");
					}

					if(!productobject.isNull("Teaser")) {
						product.Teaser = productobject.getString("Teaser");
					}

					if(!productobject.isNull("TerritoryExceptions")) {
						// Each entry records an alternative price tier, a lock flag and a
						// territory id. Locked uses getBoolean, so a malformed value aborts the
						// parse in the same way as FlatAllowed.
						for (int i=0; i<productobject.getJSONArray("TerritoryExceptions").length(); i++) {
							JSONArray TerritoryList = productobject.getJSONArray("TerritoryExceptions");
							TerritoryException territoryexception = new TerritoryException();
							if(!TerritoryList.getJSONObject(i).isNull("AltPriceTier")) {								
								territoryexception.AltPriceTier = TerritoryList.getJSONObject(i).getInt("AltPriceTier");
							}
							if(!TerritoryList.getJSONObject(i).isNull("Locked")) {								
								territoryexception.Locked = TerritoryList.getJSONObject(i).getBoolean("Locked");
							}
							if(!TerritoryList.getJSONObject(i).isNull("TerritoryID")) {								
								territoryexception.TerritoryID = TerritoryList.getJSONObject(i).getInt("TerritoryID");
							}	
							product.TerritoryExceptions.add(territoryexception);								
						}
					}

					if(!productobject.isNull("Textadaption")) {
						product.Textadaption = productobject.getString("Textadaption");
					}

					if(!productobject.isNull("Title")) {
						product.Title = productobject.getString("Title");
					}

					if(!productobject.isNull("Translator")) {
						product.Translator = productobject.getString("Translator");
					}

					if(!productobject.isNull("Version")) {
						product.Version = productobject.getInt("Version");
					}

					if(!productobject.isNull("VideoUrls")) {
						for(int i=0; i<productobject.getJSONArray("VideoUrls").length(); i++) {
							JSONArray VideoList = productobject.getJSONArray("VideoUrls");
							IndexVideo videolist = new IndexVideo();
							if(!VideoList.getJSONObject(i).isNull("Typ")) {								
								// The JSON key Typ fills the index field of IndexVideo.
								videolist.index = VideoList.getJSONObject(i).getInt("Typ");
							}
							if(!VideoList.getJSONObject(i).isNull("URL")) {								
								videolist.url = VideoList.getJSONObject(i).getString("URL");
							}
							product.VideoList.add(videolist);
						}
					} 
			            
			        // The MarketIDSuffix string resource chooses the filter. In this filter, & and
			        // | are the non-short-circuit boolean operators: both operands are always
			        // evaluated, but the result equals that of && and ||. Series names are
			        // compared exactly, including letter case.
			        if (context.getString(R.string.MarketIDSuffix).equals("de.thewalkingdead")) {
	                //TWD app
                    if ((product.Serie.equals("The Walking Dead")) &  (product.NeedsAgeVerification == false)) {
                       
                      // In this branch, only an item whose Serie is exactly The Walking Dead and
                      // whose NeedsAgeVerification is false is returned. Anything else falls
                      // through to null.
                      return product;
                    }
                    
                  } else if (context.getString(R.string.MarketIDSuffix).equals("de.starwars")) {
                      //SW app
                      if ((product.Serie.equals("Star Wars") &  (product.NeedsAgeVerification == false)) ||
                          (product.Serie.equals("Star Wars Essentials") & (product.NeedsAgeVerification == false))) {
                        
                        // Star Wars and Star Wars Essentials items that need no age check are
                        // returned at once.
                        return product;
                        
                      } else if ((product.Serie.equals("Star Wars Sonderband") &  (product.NeedsAgeVerification == false))) {
                        
                        // A Sonderband item is added to catalogobject's product list instead of
                        // being returned. The next test needs a different series name, so such an
                        // item ends the call with null.
                        catalogobject.getProductList().add(product);
                        
                      }
                            
                      if ((product.Serie.equals("Star Wars Masters Series") &  (product.NeedsAgeVerification == false)) ||
                          (product.Serie.equals("Jedi") &  (product.NeedsAgeVerification == false)) ||
                          (product.Serie.equals("Star Wars Episode 1") &  (product.NeedsAgeVerification == false)) ||
                          (product.Serie.equals("Star Wars: The Clone Wars") &  (product.NeedsAgeVerification == false))) {
                        
                        // Four more series names are accepted here. An item that matches none of
                        // the Star Wars names yields null.
                        return product;
                      }
	                  
			        } else {
			        	// A PublisherID resource of "0" turns the publisher filter off. Any other
			        	// value must parse as an int, or NumberFormatException is thrown. With
			        	// PublisherID "12", an item with PublisherId 12 and NeedsAgeVerification
			        	// false is returned, and every other item gives null.
			        	if (!context.getString(R.string.PublisherID).equals("0")) {
			        		if ((product.PublisherId == Integer.parseInt(context.getString(R.string.PublisherID))) &  (product.NeedsAgeVerification == false)) {
						           	return product;
						       }
						} else {
							// The fixed id list applies only when innerapp is Amazon and the
							// suffix is de.syvelin. Each listed id also needs NeedsAgeVerification
							// to be false, so a listed item that needs age verification gives
							// null.
							if ((context.getString(R.string.innerapp).equals("Amazon")) & (context.getString(R.string.MarketIDSuffix).equals("de.syvelin"))) {
					        	if(((product.ID == 102) & (product.NeedsAgeVerification == false)) |
                        ((product.ID == 103) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 104) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 105) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 106) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 107) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 108) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 873) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 874) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 881) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 137) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 138) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 139) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 140) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 724) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 725) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 163) & (product.NeedsAgeVerification == false)) | 
					        	   ((product.ID == 164) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 165) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 905) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 907) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 908) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 894) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 920) & (product.NeedsAgeVerification == false)) |
					        	   ((product.ID == 1020) & (product.NeedsAgeVerification == false)) |
                     ((product.ID == 1021) & (product.NeedsAgeVerification == false)) |
                     ((product.ID == 1022) & (product.NeedsAgeVerification == false)) |
                     ((product.ID == 1023) & (product.NeedsAgeVerification == false)) |
                     ((product.ID == 1024) & (product.NeedsAgeVerification == false)) |
                     ((product.ID == 1025) & (product.NeedsAgeVerification == false)) 
                     ) {
					               	return product;
					        	}
				            } else {
				            	// Outside that combination, the AppCountry preference decides. Its
				            	// default when unset matches none of the three country names.
				            	SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
				            		String country = app_preferences.getString("AppCountry", "");
				            	
					        	// A publisher 7 item is returned for the three country names
					        	// whatever its NeedsAgeVerification flag, and gives null for any
					        	// other country. For example, a publisher 7 item with AppCountry
					        	// Schweiz is returned even if it needs age verification. An item
					        	// from any other publisher needs NeedsAgeVerification to be false.
					        	if ((product.PublisherId == 7) &
					        		(country.equals("Deutschland") | country.equals("Schweiz") | country.equals("Österreich"))) {
							       	return product;
							    } else if ((product.PublisherId != 7) & (product.NeedsAgeVerification == false)) {
						            return product;
						        }
				            }
	               		}
    				}
				} 
			}
		} catch (MalformedURLException e) {
			// Each caught failure is only printed to standard error. The method then continues
			// past the try and returns null.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// This runs on every exit from the try, including the returns, and releases the
			// connections of this call's client.
			connection.getConnectionManager().shutdown();
		}
		
		// This is reached after a service error, a missing Product, a product rejected by the
		// filter, or a caught exception.
		return null;
	}	

}
