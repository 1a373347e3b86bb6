/*
 * Fetches a publisher's product catalog with a blocking HTTP GET and turns the JSON reply into a
 * CatalogItem that holds ComicItem entries. The URL comes from the PublisherID string resource.
 * Each product object is copied field by field into a ComicItem, and its nested arrays become
 * AssociatedComics, PhysicalExtensionSet (with OptionSet and RegionalPrices), ShopPrice,
 * TerritoryException and IndexVideo objects. A filter then decides which items enter the catalog,
 * chosen by the MarketIDSuffix and innerapp string resources. Items flagged NeedsAgeVerification
 * are never added, and any exception anywhere makes the whole call return null instead of a
 * partial catalog.
 */
package de.syvelin.shark.lib;

import android.content.Context;

import de.syvelin.inapppurchase.R;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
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
 * Has no fields, so the static method below keeps no state between calls; each call builds a fresh
 * client and a fresh catalog.
 */
public class Connection {

/**
 * Returns one of three results: a catalog with its date and filtered product list; a catalog
 * carrying only an error code and an optional message; or null after any exception. For example, a
 * reply of {"ErrorCode":3,"Message":"m"} gives a catalog with error code 3, message "m" and no
 * products.
 */
public static CatalogItem queryProductsGet(Context context) {

		// Build request URL
		String publisherID = context.getString(R.string.PublisherID);
		// Base endpoint; the publisher ID is appended as one more path segment unless it is "0".
		String url = "https://shop.example/StoreService/QueryProducts";
		
		if (!publisherID.equals("0")) {
			// PublisherID "42" gives ".../QueryProducts/42", while "0" leaves the base URL
			// unchanged; the empty string concatenation adds nothing.
			url = url + ("/")+"" + publisherID;
		}
		
		// All network and parsing steps sit inside this try, so a failure in any single field of
		// any single product stops the whole parse and leads to the null return at the end.
		try {
			// Validates the URL
			new URI(url);

			// Create a new HttpClient and Get request
			HttpClient httpclient = new DefaultHttpClient();

			HttpGet httpget = new HttpGet(url);
			// This header is set on a GET that has no body, so it only labels the request; the
			// reply is read below no matter what content type it declares.
			httpget.setHeader("Content-type", "text/json");
			HttpResponse response;

			// Execute HTTP Get Request
			response = httpclient.execute(httpget);

			// Reads the whole response body into memory as one string; the top level must be a
			// JSON object, otherwise the constructor throws JSONException and the method returns
			// null.
			String result = EntityUtils.toString(response.getEntity());
			JSONObject jsonproductobject = new JSONObject(result);
			JSONObject products = null;
			JSONArray list = null;
			
			// Created before the error check, so both the success branch and the error branch
			// return this same object.
			CatalogItem catalog = new CatalogItem();
			// Get error code
			if (jsonproductobject.isNull("ErrorCode") || jsonproductobject.getInt("ErrorCode")==0) {
				// Reached when ErrorCode is missing, JSON null or exactly 0; isNull is true both
				// for an absent key and for a null value.
				if (!jsonproductobject.isNull("Products")) products = jsonproductobject.getJSONObject("Products");
				// LastUpdate is read as a string of seconds and scaled to milliseconds with a long
				// multiplier so large values do not overflow int; "1500" becomes a Date 1,500,000
				// ms after the epoch.
				if (products != null && !products.isNull("LastUpdate")) {
					String date = products.getString("LastUpdate");
					Date d = new Date(Long.parseLong(date)*1000L);
					catalog.setDate(d);
				}
				// Get product list
				if (products != null && !products.isNull("List")) list = products.getJSONArray("List");
				// A missing Products object or a missing List leaves the product list empty, while
				// the error code stays unset, so callers see an empty success.
				if (list != null) {
					// Each field is copied only when present and not null, so absent keys leave
					// the ComicItem's own initial values in place; list.getJSONObject(i) is looked
					// up again for every field but always yields the same object.
					for (int i = 0; i < list.length(); i++) {
						// Get product
						ComicItem ci = new ComicItem();

						if (!list.getJSONObject(i).isNull("Age"))
							ci.Age = list.getJSONObject(i).getString("Age");
						// Each entry becomes one AssociatedComics object; the order of the JSON
						// array is kept, and any of ID, Subtitle or Title may stay unset.
						if (!list.getJSONObject(i).isNull("AssociatedComics")) {
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("AssociatedComics").length(); h++) {
								AssociatedComics associatedComics = new AssociatedComics();

								if (!list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(h).isNull("ID"))
									associatedComics.ID = list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(h).getInt("ID");
								if (!list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(h).isNull("Subtitle"))
									associatedComics.Subtitle = list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(h).getString("Subtitle");
								if (!list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(h).isNull("Title"))
									associatedComics.Title = list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(h).getString("Title");

								ci.associatedComics.add(associatedComics);
							}
						}
						// getInt accepts numbers and numeric strings; any other element throws
						// JSONException, which discards the whole catalog.
						if (!list.getJSONObject(i).isNull("AssociatedProducts")) {
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("AssociatedProducts").length(); h++) {
								ci.AssociatedProducts.add(list.getJSONObject(i).getJSONArray("AssociatedProducts").getInt(h));
							}
						}
						if (!list.getJSONObject(i).isNull("Author"))
							ci.Author = list.getJSONObject(i).getString("Author");
						if (!list.getJSONObject(i).isNull("Coloring"))
							ci.Coloring = list.getJSONObject(i).getString("Coloring");
						if (!list.getJSONObject(i).isNull("CoverArtist"))
							ci.CoverArtist = list.getJSONObject(i).getString("CoverArtist");
						// The thumbnail string is wrapped in an IndexURL; a string that
						// java.net.URL rejects throws MalformedURLException and ends the whole
						// call with null.
						if (!list.getJSONObject(i).isNull("CoverThumbURL")) {
							ci.CoverThumbURL = new IndexURL();
							ci.CoverThumbURL.url = new URL(list.getJSONObject(i).getString("CoverThumbURL"));
						}
						if (!list.getJSONObject(i).isNull("CoverURL")) {
							ci.CoverURL = new IndexURL();
							ci.CoverURL.url = new URL(list.getJSONObject(i).getString("CoverURL"));
						}
						if (!list.getJSONObject(i).isNull("Description"))
							ci.Description = list.getJSONObject(i).getString("Description");
						// The value is fetched as a string and passed to Boolean.parseBoolean,
						// which yields true only for "true" in any letter case; any other text,
						// such as "1", gives false rather than an error.
						if (!list.getJSONObject(i).isNull("Direction")) {
							ci.Direction = Boolean.parseBoolean(list.getJSONObject(i).getString("Direction"));
						}
						if (!list.getJSONObject(i).isNull("Download"))
							ci.Download = list.getJSONObject(i).getInt("Download");
						if (!list.getJSONObject(i).isNull("Drawings"))
							ci.Drawings = list.getJSONObject(i).getString("Drawings");

						// Read with getBoolean, unlike the parseBoolean flags around it, so a
						// value org.json cannot read as a boolean throws instead of becoming
						// false.
						if (!list.getJSONObject(i).isNull("FlatAllowed"))
							ci.FlatAllowed = list.getJSONObject(i).getBoolean("FlatAllowed");

						if (!list.getJSONObject(i).isNull("Genres")) {
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("Genres").length(); h++) {
								ci.Genres.add(list.getJSONObject(i).getJSONArray("Genres").getInt(h));
							}
						}

						// These content flags follow the same string-then-parseBoolean rule as
						// Direction.
						if (!list.getJSONObject(i).isNull("HasFear"))
							ci.HasFear = Boolean.parseBoolean(list.getJSONObject(i).getString("HasFear"));
						if (!list.getJSONObject(i).isNull("HasSex"))
							ci.HasSex = Boolean.parseBoolean(list.getJSONObject(i).getString("HasSex"));
						if (!list.getJSONObject(i).isNull("HasSounds"))
							ci.HasSounds = Boolean.parseBoolean(list.getJSONObject(i).getString("HasSounds"));
						if (!list.getJSONObject(i).isNull("HasViolence"))
							ci.HasViolence = Boolean.parseBoolean(list.getJSONObject(i).getString("HasViolence"));
						if (!list.getJSONObject(i).isNull("ID"))
							ci.ID = list.getJSONObject(i).getInt("ID");
						if (!list.getJSONObject(i).isNull("Inking"))
							ci.Inking = list.getJSONObject(i).getString("Inking");
						if (!list.getJSONObject(i).isNull("IsColored"))
							ci.IsColored = Boolean.parseBoolean(list.getJSONObject(i).getString("IsColored"));
						if (!list.getJSONObject(i).isNull("IsLocked"))
							ci.IsLocked = Boolean.parseBoolean(list.getJSONObject(i).getString("IsLocked"));
						if (!list.getJSONObject(i).isNull("IsPhysical"))
							ci.IsPhysical = Boolean.parseBoolean(list.getJSONObject(i).getString("IsPhysical"));
						if (!list.getJSONObject(i).isNull("IsTrail"))
							ci.IsTrail = Boolean.parseBoolean(list.getJSONObject(i).getString("IsTrail"));
						
						if (!list.getJSONObject(i).isNull("Language"))
							ci.Language = list.getJSONObject(i).getString("Language");

						if (!list.getJSONObject(i).isNull("LastReadPage"))
							ci.LastReadPage = list.getJSONObject(i).getInt("LastReadPage");
						if (!list.getJSONObject(i).isNull("LastReadPanel"))
							ci.LastReadPanel = list.getJSONObject(i).getInt("LastReadPanel");
						if (!list.getJSONObject(i).isNull("LastTimeRead"))
							ci.LastTimeRead = list.getJSONObject(i).getInt("LastTimeRead");
						// The item's own LastUpdate is kept as a raw int, whereas the
						// catalog-level LastUpdate above is turned into a Date.
						if (!list.getJSONObject(i).isNull("LastUpdate"))
							ci.LastUpdate = list.getJSONObject(i).getInt("LastUpdate");
						if (!list.getJSONObject(i).isNull("Likes"))
							ci.Likes = list.getJSONObject(i).getInt("Likes");
						if (!list.getJSONObject(i).isNull("MarketID"))
							ci.MarketID = list.getJSONObject(i).getString("MarketID");
						// This flag decides the final filter below: an item with it set to true is
						// never added to the catalog in any branch.
						if (!list.getJSONObject(i).isNull("NeedsAgeVerification"))
							ci.NeedsAgeVerification = list.getJSONObject(i).getBoolean("NeedsAgeVerification");
						
						if (!list.getJSONObject(i).isNull("NrSoldDuringPeriod"))
							ci.NrSoldDuringPeriod = list.getJSONObject(i).getInt("NrSoldDuringPeriod");
						if (!list.getJSONObject(i).isNull("OriginalTitle"))
							ci.OriginalTitle = list.getJSONObject(i).getString("OriginalTitle");
						if (!list.getJSONObject(i).isNull("Pages"))
							ci.Pages = list.getJSONObject(i).getInt("Pages");
						
						// Stored as a list of ints in JSON order; an empty array adds nothing.
						if (!list.getJSONObject(i).isNull("PartsOfMultipartComic")) {
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("PartsOfMultipartComic").length(); h++) {
								ci.PartsOfMultipartComic.add(list.getJSONObject(i).getJSONArray("PartsOfMultipartComic").getInt(h));
							}
						}

						// Each element becomes one PhysicalExtensionSet with its own option and
						// price lists; the array is looked up again on every pass but is the same
						// array each time.
						if (!list.getJSONObject(i).isNull("PhysicalExtensionSet")) {
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("PhysicalExtensionSet").length(); h++) {
								JSONArray PhysicalExtensionSet = list.getJSONObject(i).getJSONArray("PhysicalExtensionSet");
								PhysicalExtensionSet phs = new PhysicalExtensionSet();
								if (!PhysicalExtensionSet.getJSONObject(h).isNull("ID")) phs.ID = PhysicalExtensionSet.getJSONObject(h).getInt("ID");
								if (!PhysicalExtensionSet.getJSONObject(h).isNull("IsbnGtinPN")) phs.IsbnGtinPN = PhysicalExtensionSet.getJSONObject(h).getString("IsbnGtinPN");
								if (!PhysicalExtensionSet.getJSONObject(h).isNull("OnStock")) phs.OnStock = PhysicalExtensionSet.getJSONObject(h).getInt("OnStock");
								// Each option keeps only its name and type strings, and is
								// appended in array order.
								if (!PhysicalExtensionSet.getJSONObject(h).isNull("OptionSet")) {
									for (int g = 0; g < PhysicalExtensionSet.getJSONObject(h).getJSONArray("OptionSet").length(); g++) {
										JSONArray OptionSet = PhysicalExtensionSet.getJSONObject(h).getJSONArray("OptionSet");
										OptionSet os = new OptionSet();
										
										if (!OptionSet.getJSONObject(g).isNull("OptionName")) os.OptionName = OptionSet.getJSONObject(g).getString("OptionName");
										if (!OptionSet.getJSONObject(g).isNull("OptionType")) os.OptionType = OptionSet.getJSONObject(g).getString("OptionType");
										phs.OptionSet.add(os);
									}									
								}
								if (!PhysicalExtensionSet.getJSONObject(h).isNull("PeriodOfSupply")) phs.PeriodOfSupply = PhysicalExtensionSet.getJSONObject(h).getInt("PeriodOfSupply");
								// Price and Tax are read as strings and parsed with
								// Float.parseFloat, so "2.99" becomes 2.99f; a non-numeric string
								// throws NumberFormatException, which the generic catch turns into
								// a null result.
								if (!PhysicalExtensionSet.getJSONObject(h).isNull("RegionalPrices")) {
									for (int g = 0; g < PhysicalExtensionSet.getJSONObject(h).getJSONArray("RegionalPrices").length(); g++) {
										JSONArray RegionalPrices = PhysicalExtensionSet.getJSONObject(h).getJSONArray("RegionalPrices");
										RegionalPrices rp = new RegionalPrices();
										
										if (!RegionalPrices.getJSONObject(g).isNull("Currency")) rp.Currency = RegionalPrices.getJSONObject(g).getString("Currency");
										if (!RegionalPrices.getJSONObject(g).isNull("Price")) rp.Price = Float.parseFloat(RegionalPrices.getJSONObject(g).getString("Price"));
										if (!RegionalPrices.getJSONObject(g).isNull("Territory")) rp.Territory = RegionalPrices.getJSONObject(g).getString("Territory");
										if (!RegionalPrices.getJSONObject(g).isNull("Tax")) rp.Tax = Float.parseFloat(RegionalPrices.getJSONObject(g).getString("Tax"));
										phs.RegionalPrices.add(rp);
									}									
								}																
								ci.PhysicalExtensionSet.add(phs);
							}									
						}													
							
						// Unlike RegionalPrices, Value is read with getDouble and narrowed to
						// float, so a JSON number such as 4.5 works directly.
						if (!list.getJSONObject(i).isNull("PriceList")) {
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("PriceList").length(); h++) {
								JSONArray PriceList = list.getJSONObject(i).getJSONArray("PriceList");
								ShopPrice sp = new ShopPrice();
								if (!PriceList.getJSONObject(h).isNull("Currency")) sp.Currency = PriceList.getJSONObject(h).getString("Currency");
								if (!PriceList.getJSONObject(h).isNull("Value")) sp.Value = (float)PriceList.getJSONObject(h).getDouble("Value");
								ci.PriceList.add(sp);
							}
						}

						if (!list.getJSONObject(i).isNull("Publisher"))
							ci.Publisher = list.getJSONObject(i).getString("Publisher");
						if (!list.getJSONObject(i).isNull("PublisherId"))
							ci.PublisherId = list.getJSONObject(i).getInt("PublisherId");
						if (!list.getJSONObject(i).isNull("RateCount"))
							ci.RateCount = list.getJSONObject(i).getInt("RateCount");
						if (!list.getJSONObject(i).isNull("Rated"))
							ci.Rated = Boolean.parseBoolean(list.getJSONObject(i).getString("Rated"));
						// ReleaseDate is kept twice: as a Date after scaling seconds to
						// milliseconds, and as the raw int; 86400 gives a Date 86,400,000 ms after
						// the epoch and ReleaseDateInt 86400.
						if (!list.getJSONObject(i).isNull("ReleaseDate")) {
							String date = list.getJSONObject(i).getString("ReleaseDate");
							Date d = new Date(Long.parseLong(date)*1000L);
							ci.ReleaseDate = d;
							ci.ReleaseDateInt = list.getJSONObject(i).getInt("ReleaseDate");
						}							
						if (!list.getJSONObject(i).isNull("Serie"))
							ci.Serie = list.getJSONObject(i).getString("Serie");
						if (!list.getJSONObject(i).isNull("SerieId"))
							ci.SerieId = list.getJSONObject(i).getInt("SerieId");
						if (!list.getJSONObject(i).isNull("SeriesCurrentParts"))
							ci.SeriesCurrentParts = list.getJSONObject(i).getInt("SeriesCurrentParts");
						if (!list.getJSONObject(i).isNull("SeriesTotalParts"))
							ci.SeriesTotalParts = list.getJSONObject(i).getInt("SeriesTotalParts");
						if (!list.getJSONObject(i).isNull("Subtitle"))
							ci.Subtitle = list.getJSONObject(i).getString("Subtitle");
						if (!list.getJSONObject(i).isNull("Teaser"))
							ci.Teaser = list.getJSONObject(i).getString("Teaser");
						// Each exception entry carries an alternate price tier, a lock flag and a
						// territory ID, and is appended in array order.
						if (!list.getJSONObject(i).isNull("TerritoryExceptions")) {
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("TerritoryExceptions").length(); h++) {
								JSONArray TerritoryList = list.getJSONObject(i).getJSONArray("TerritoryExceptions");
								TerritoryException territoryException = new TerritoryException();
								
								if (!TerritoryList.getJSONObject(h).isNull("AltPriceTier")) 
									territoryException.AltPriceTier = TerritoryList.getJSONObject(h).getInt("AltPriceTier");
								if (!TerritoryList.getJSONObject(h).isNull("Locked")) 
									territoryException.Locked = TerritoryList.getJSONObject(h).getBoolean("Locked");
								if (!TerritoryList.getJSONObject(h).isNull("TerritoryID")) 
									territoryException.TerritoryID = TerritoryList.getJSONObject(h).getInt("TerritoryID");
								ci.TerritoryExceptions.add(territoryException);
							}
						}

						if (!list.getJSONObject(i).isNull("Textadaption"))
							ci.Textadaption = list.getJSONObject(i).getString("Textadaption");
						if (!list.getJSONObject(i).isNull("Title"))
							ci.Title = list.getJSONObject(i).getString("Title");
						if (!list.getJSONObject(i).isNull("Translator"))
							ci.Translator = list.getJSONObject(i).getString("Translator");
						if (!list.getJSONObject(i).isNull("Version"))
							ci.Version = list.getJSONObject(i).getInt("Version");

						// Typ is stored as the int index and URL is kept as a plain string, so
						// video URLs are not checked the way the cover URLs are.
						if (!list.getJSONObject(i).isNull("VideoUrls")) {
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("VideoUrls").length(); h++) {
								JSONArray VideoList = list.getJSONObject(i).getJSONArray("VideoUrls");
								IndexVideo iv = new IndexVideo();
								if (!VideoList.getJSONObject(h).isNull("Typ")) 
									iv.index = VideoList.getJSONObject(h).getInt("Typ");
								if (!VideoList.getJSONObject(h).isNull("URL")) 
									iv.url = VideoList.getJSONObject(h).getString("URL");
								ci.VideoList.add(iv);
							}
						}



						// From here the item is fully parsed and only the filter remains; the
						// MarketIDSuffix resource selects one branch, and the first branch keeps
						// only items whose Serie matches a single fixed title.
						if (context.getString(R.string.MarketIDSuffix).equals("de.thewalkingdead")) {
							if (ci.Serie.equals("The Walking Dead")) {
								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}
							}
						} else if (context.getString(R.string.MarketIDSuffix).equals("de.starwars")) {
							if (ci.Serie.equals("Star Wars")) {
								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}
							}

							if (ci.Serie.equals("Star Wars Essentials")) {
								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}
							}

							if (ci.Serie.equals("Star Wars Sonderband")) {
								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}
							}

							if (ci.Serie.equals("Star Wars Masters Series")) {
								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}
							}

							if (ci.Serie.equals("Jedi")) {
								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}
							}

							if (ci.Serie.equals("Star Wars Episode 1")) {
								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}
							}

							if (ci.Serie.equals("Star Wars: The Clone Wars")) {
								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}
							}	
							
						} else if (context.getString(R.string.innerapp).equals("Amazon") & context.getString(R.string.MarketIDSuffix).equals("de.syvelin")) {
							// This branch runs only when the innerapp and MarketIDSuffix resources
							// both match fixed values, and it keeps items from a fixed set of IDs;
							// an item with ID 104 that needs no age check is added, while an ID
							// outside the set is dropped.
							if (ci.ID == 102) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 103) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 104) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 105) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 106) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 107) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 108) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 873) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 874) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 881) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}								

							if (ci.ID == 137) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 138) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 139) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 140) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 724) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 725) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 163) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 164) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 165) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	

							
							if (ci.ID == 905) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 907) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 908) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	

							
							if (ci.ID == 894) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 920) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}


							
							if (ci.ID == 1020) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 1021) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 1022) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 1023) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 1024) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}	
							
							if (ci.ID == 1025) {

								if (!ci.NeedsAgeVerification) {
									catalog.getProductList().add(ci);
								}					
							}						
							
							
						}  else {
							// With no matching suffix rule, every item that does not need age
							// verification is kept, in server order.
							if (!ci.NeedsAgeVerification) {
								catalog.getProductList().add(ci);
							}
						}
						

					}
				}
			} else {
				// A non-zero ErrorCode skips all product parsing; Message is optional, so the
				// message may stay unset while the code is always recorded.
				catalog.setErrorCode(jsonproductobject.getInt("ErrorCode"));
				if (!jsonproductobject.isNull("Message")) catalog.setMessage(jsonproductobject.getString("Message"));
			}

			// Reached only when no exception occurred, whichever branch ran.
			return catalog;
		} catch (URISyntaxException e) {
			// Each catch only prints the stack trace and then falls through to the null return;
			// the generic Exception catch also covers runtime errors such as NumberFormatException
			// from the float and long parsing.
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null therefore means the request or the parse failed, which callers must tell apart from
		// a returned catalog that carries a server error code.
		return null;
	
	}
}
