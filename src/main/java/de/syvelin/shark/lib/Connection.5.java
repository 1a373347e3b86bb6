/*
 * Fetches one product's details from a store web service with an HTTP GET and parses the JSON
 * reply into a CatalogItem. Each product becomes a ComicItem, along with its nested associated
 * comics, physical extension sets, price lists, territory exceptions and video links. If the reply
 * carries a nonzero ErrorCode, the code and an optional message are recorded instead. The parsed
 * products are then regrouped by language: the device language comes first, English next, and the
 * remaining groups follow. When a network, URL or JSON exception is caught, it is printed and the
 * method returns null, and the HTTP client is shut down once it exists.
 */
package de.syvelin.shark.lib;

import android.content.Context;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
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
 * Has no fields, so calls share no state; all work happens inside the one static method.
 */
public class Connection {

	/**
	 * Returns a filled CatalogItem on any parsed reply, including error replies, and returns null
	 * only when a checked exception is caught. The product id is appended in decimal to the
	 * service path, so prodid 42 requests the path ending in QueryProductDetails/42.
	 */
	public static CatalogItem queryProductDetailsGet(Context context,
			int prodid) {

		String urlString = "https://store.comicshop.example/StoreService/QueryProductDetails/" + prodid; // URL to call

		HttpClient client = null;

		try {
			client = new DefaultHttpClient();
			HttpGet get = new HttpGet(urlString);
			get.setHeader("Content-type", "text/json");
			// execute blocks the calling thread until the server's response arrives.
			HttpResponse responseGet = client.execute(get);
			HttpEntity resEntityGet = responseGet.getEntity();
			// Reads the whole response body into one string before parsing, so the full reply is
			// held in memory.
			String lrc = EntityUtils.toString(resEntityGet);
			// A body that is not a JSON object throws JSONException here, which ends the method
			// with null.
			JSONObject jsonproductobject = new JSONObject(lrc);
			JSONObject products = null;
			JSONArray list = null;
			CatalogItem catalog = new CatalogItem();
			// d is reused, first for the catalog date and then for each product's release date.
			Date d = null;

			// An absent or JSON-null ErrorCode is treated the same as 0, as success; any other
			// value takes the else branch.
			if (jsonproductobject.isNull("ErrorCode")
					|| jsonproductobject.getInt("ErrorCode") == 0) {

				if (!jsonproductobject.isNull("Products")) {
					products = jsonproductobject.getJSONObject("Products");
				}
				
				// LastUpdate is a string of seconds since the epoch, multiplied by 1000L as a long
				// to get milliseconds, so "1500000000" becomes 1500000000000 ms. Non-numeric text
				// throws NumberFormatException, which is not caught here.
				if (products != null && !products.isNull("LastUpdate")) {
					String date = products.getString("LastUpdate");
					d = new Date(Long.parseLong(date) * 1000L);
					catalog.setDate(d);
				}

				if (products != null && !products.isNull("List")) {
					list = products.getJSONArray("List");
				}

				// A missing Products or List leaves the product list as CatalogItem created it,
				// while the catalog date may still be set.
				if (list != null) {
					// Each element of List becomes one ComicItem. A key that is absent or JSON
					// null leaves that field at the value ComicItem gives it by default.
					for (int i = 0; i < list.length(); i++) {
						ComicItem ci = new ComicItem();

						if (!list.getJSONObject(i).isNull("Age")) {
							ci.Age = list.getJSONObject(i).getString("Age");
						}

						// Each associated-comic object becomes an AssociatedComics, with ID,
						// Subtitle and Title copied only when present, and is appended in array
						// order.
						if (!list.getJSONObject(i).isNull(
								"AssociatedComics")) {
							for (int h = 0; h < list.getJSONObject(i)
									.getJSONArray("AssociatedComics")
									.length(); h++) {
								AssociatedComics associatedComics = new AssociatedComics();

								if (!list.getJSONObject(i)
										.getJSONArray("AssociatedComics")
										.getJSONObject(h).isNull("ID")) {
									associatedComics.ID = list
											.getJSONObject(i)
											.getJSONArray("AssociatedComics")
											.getJSONObject(h).getInt("ID");
								}

								if (!list.getJSONObject(i)
										.getJSONArray("AssociatedComics")
										.getJSONObject(h).isNull("Subtitle")) {
									associatedComics.Subtitle = list
											.getJSONObject(i)
											.getJSONArray(
													"AssociatedComics")
											.getJSONObject(h).getString(
													"Subtitle");
								}

								if (!list.getJSONObject(i)
										.getJSONArray("AssociatedComics")
										.getJSONObject(h).isNull("Title")) {
									associatedComics.Title = list
											.getJSONObject(i)
											.getJSONArray("AssociatedComics")
											.getJSONObject(h).getString(
													"Title");
								}

								ci.associatedComics
										.add(associatedComics);

							}
						}

						// Product ids are appended in array order; getInt throws JSONException for
						// an element that is not numeric.
						if (!list.getJSONObject(i).isNull(
								"AssociatedProducts")) {
							for (int h = 0; h < list.getJSONObject(i)
									.getJSONArray("AssociatedProducts")
									.length(); h++) {

								ci.AssociatedProducts.add(list
										.getJSONObject(i)
										.getJSONArray(
												"AssociatedProducts")
										.getInt(h));
							}
						}

						if (!list.getJSONObject(i).isNull("Author")) {
							ci.Author = list.getJSONObject(i).getString(
									"Author");
						}

						if (!list.getJSONObject(i).isNull("Coloring")) {
							ci.Coloring = list.getJSONObject(i).getString(
									"Coloring");
						}

						if (!list.getJSONObject(i).isNull("CoverArtist")) {
							ci.CoverArtist = list.getJSONObject(i)
									.getString("CoverArtist");
						}

						// The URL string is wrapped in an IndexURL; text that new URL cannot parse
						// throws MalformedURLException, and the whole call returns null.
						if (!list.getJSONObject(i).isNull("CoverThumbURL")) {
							ci.CoverThumbURL = new IndexURL();
							ci.CoverThumbURL.url = new URL(list
									.getJSONObject(i).getString(
											"CoverThumbURL"));
						}

						if (!list.getJSONObject(i).isNull("CoverURL")) {
							ci.CoverURL = new IndexURL();
							ci.CoverURL.url = new URL(list
									.getJSONObject(i)
									.getString("CoverURL"));
						}

						if (!list.getJSONObject(i).isNull("Description")) {
							ci.Description = list.getJSONObject(i)
									.getString("Description");
						}

						// Read as text and passed to Boolean.parseBoolean, so only "true" in any
						// letter case gives true; "yes", "1" or anything else gives false. A JSON
						// boolean true reads as "true" through getString.
						if (!list.getJSONObject(i).isNull("Direction")) {
							ci.Direction = Boolean.parseBoolean(list
									.getJSONObject(i).getString(
											"Direction"));
						}

						if (!list.getJSONObject(i).isNull("Download")) {
							ci.Download = list.getJSONObject(i).getInt(
									"Download");
						}

						if (!list.getJSONObject(i).isNull("Drawings")) {
							ci.Drawings = list.getJSONObject(i)
									.getString("Drawings");
						}

						// Unlike Direction, getBoolean accepts only a boolean or the strings
						// "true"/"false" and throws JSONException for other values.
						if (!list.getJSONObject(i).isNull("FlatAllowed")) {
							ci.FlatAllowed = list.getJSONObject(i)
									.getBoolean("FlatAllowed");
						}

						if (!list.getJSONObject(i).isNull("Genres")) {
							for (int h = 0; h < list.getJSONObject(i)
									.getJSONArray("Genres").length(); h++) {

								ci.Genres.add(list.getJSONObject(i)
										.getJSONArray("Genres").getInt(h));
							}
						}

						// HasFear and the flags below it use the same lenient text-to-boolean
						// reading as Direction.
						if (!list.getJSONObject(i).isNull("HasFear")) {
							ci.HasFear = Boolean.parseBoolean(list
									.getJSONObject(i).getString("HasFear"));
						}

						if (!list.getJSONObject(i).isNull("HasSex")) {
							ci.HasSex = Boolean.parseBoolean(list
									.getJSONObject(i).getString("HasSex"));
						}

						if (!list.getJSONObject(i).isNull("HasSounds")) {
							ci.HasSounds = Boolean.parseBoolean(list
									.getJSONObject(i).getString("HasSounds"));
						}

						if (!list.getJSONObject(i).isNull("HasViolence")) {
							ci.HasViolence = Boolean.parseBoolean(list
									.getJSONObject(i).getString(
											"HasViolence"));
						}

						if (!list.getJSONObject(i).isNull("ID")) {
							ci.ID = list.getJSONObject(i).getInt("ID");
						}

						if (!list.getJSONObject(i).isNull("Inking")) {
							ci.Inking = list.getJSONObject(i).getString(
									"Inking");
						}

						if (!list.getJSONObject(i).isNull("IsColored")) {
							ci.IsColored = Boolean.parseBoolean(list
									.getJSONObject(i).getString(
											"IsColored"));
						}

						if (!list.getJSONObject(i).isNull("IsLocked")) {
							ci.IsLocked = Boolean.parseBoolean(list
									.getJSONObject(i).getString("IsLocked"));
						}

						if (!list.getJSONObject(i).isNull("IsPhysical")) {
							ci.IsPhysical = Boolean.parseBoolean(list
									.getJSONObject(i).getString(
											"IsPhysical"));
						}

						if (!list.getJSONObject(i).isNull("IsTrail")) {
							ci.IsTrail = Boolean.parseBoolean(list
									.getJSONObject(i).getString("IsTrail"));
						}

						if (!list.getJSONObject(i).isNull("Language")) {
							ci.Language = list.getJSONObject(i).getString(
									"Language");
						}

						// getInt accepts a number or numeric string; other text throws
						// JSONException and the method returns null.
						if (!list.getJSONObject(i).isNull("LastReadPage")) {
							ci.LastReadPage = list.getJSONObject(i)
									.getInt("LastReadPage");
						}

						if (!list.getJSONObject(i)
								.isNull("LastReadPanel")) {
							ci.LastReadPanel = list.getJSONObject(i)
									.getInt("LastReadPanel");
						}

						if (!list.getJSONObject(i)
								.isNull("LastTimeRead")) {
							ci.LastTimeRead = list.getJSONObject(i)
									.getInt("LastTimeRead");
						}

						// The per-item LastUpdate is kept as a raw int, unlike the catalog-level
						// LastUpdate, which is converted to a Date.
						if (!list.getJSONObject(i).isNull("LastUpdate")) {
							ci.LastUpdate = list.getJSONObject(i).getInt(
									"LastUpdate");
						}

						if (!list.getJSONObject(i).isNull("Likes")) {
							ci.Likes = list.getJSONObject(i).getInt("Likes");
						}

						if (!list.getJSONObject(i).isNull("MarketID")) {
							ci.MarketID = list.getJSONObject(i).getString(
									"MarketID");
						}

						if (!list.getJSONObject(i).isNull(
								"NeedsAgeVerification")) {
							ci.NeedsAgeVerification = list.getJSONObject(
									i).getBoolean("NeedsAgeVerification");
						}

						if (!list.getJSONObject(i).isNull(
								"NrSoldDuringPeriod")) {
							ci.NrSoldDuringPeriod = list.getJSONObject(i)
									.getInt("NrSoldDuringPeriod");
						}

						if (!list.getJSONObject(i).isNull("OriginalTitle")) {
							ci.OriginalTitle = list.getJSONObject(i)
									.getString("OriginalTitle");
						}

						if (!list.getJSONObject(i).isNull("Pages")) {
							ci.Pages = list.getJSONObject(i).getInt("Pages");
						}

						// Part ids are appended in the order the server lists them.
						if (!list.getJSONObject(i).isNull(
								"PartsOfMultipartComic")) {
							for (int h = 0; h < list.getJSONObject(i)
									.getJSONArray(
											"PartsOfMultipartComic")
									.length(); h++) {

								ci.PartsOfMultipartComic.add(list
										.getJSONObject(i)
										.getJSONArray(
												"PartsOfMultipartComic")
										.getInt(h));
							}
						}

						// Each entry becomes a PhysicalExtensionSet holding its own OptionSet and
						// RegionalPrices lists, filled by the nested loops below.
						if (!list.getJSONObject(i).isNull(
								"PhysicalExtensionSet")) {
							for (int h = 0; h < list.getJSONObject(i)
									.getJSONArray(
											"PhysicalExtensionSet")
									.length(); h++) {

								// The local array shares its name with the PhysicalExtensionSet
								// type; in the declaration and the new expression below, the name
								// is still resolved as the type.
								JSONArray PhysicalExtensionSet = list
										.getJSONObject(i)
										.getJSONArray(
												"PhysicalExtensionSet");

								PhysicalExtensionSet phs = new PhysicalExtensionSet();

								if (!PhysicalExtensionSet.getJSONObject(h)
										.isNull("ID")) {
									phs.ID = PhysicalExtensionSet
											.getJSONObject(h).getInt(
													"ID");
								}

								if (!PhysicalExtensionSet.getJSONObject(h)
										.isNull("IsbnGtinPN")) {
									phs.IsbnGtinPN = PhysicalExtensionSet
											.getJSONObject(h).getString(
													"IsbnGtinPN");
								}

								if (!PhysicalExtensionSet.getJSONObject(h)
										.isNull("OnStock")) {
									phs.OnStock = PhysicalExtensionSet
											.getJSONObject(h).getInt(
													"OnStock");
								}

								// Each option object becomes an OptionSet with name and type
								// copied when present, appended in array order.
								if (!PhysicalExtensionSet.getJSONObject(h)
										.isNull("OptionSet")) {
									for (int g = 0; g < PhysicalExtensionSet
											.getJSONObject(h)
											.getJSONArray("OptionSet")
											.length(); g++) {

										JSONArray OptionSet = PhysicalExtensionSet
												.getJSONObject(h)
												.getJSONArray(
														"OptionSet");

										OptionSet os = new OptionSet();

										if (!OptionSet
												.getJSONObject(g)
												.isNull("OptionName")) {
											os.OptionName = OptionSet
													.getJSONObject(g)
													.getString(
															"OptionName");
										}

										if (!OptionSet
												.getJSONObject(g)
												.isNull("OptionType")) {
											os.OptionType = OptionSet
													.getJSONObject(g)
													.getString(
															"OptionType");
										}

										phs.OptionSet.add(os);
									}
								}

								if (!PhysicalExtensionSet.getJSONObject(h)
										.isNull("PeriodOfSupply")) {
									phs.PeriodOfSupply = PhysicalExtensionSet
											.getJSONObject(h).getInt(
													"PeriodOfSupply");
								}

								// Each regional price object becomes a RegionalPrices entry;
								// currency, price, territory and tax are each optional.
								if (!PhysicalExtensionSet.getJSONObject(h)
										.isNull("RegionalPrices")) {
									for (int g = 0; g < PhysicalExtensionSet
											.getJSONObject(h)
											.getJSONArray("RegionalPrices")
											.length(); g++) {
										JSONArray RegionalPrices = PhysicalExtensionSet
												.getJSONObject(h)
												.getJSONArray(
														"RegionalPrices");
										RegionalPrices rp = new RegionalPrices();

										if (!RegionalPrices
												.getJSONObject(g)
												.isNull("Currency")) {
											rp.Currency = RegionalPrices
													.getJSONObject(g)
													.getString(
															"Currency");
										}

										if (!RegionalPrices
												.getJSONObject(g)
												.isNull("Price")) {
											// The price is read as text and parsed, so "2.99" or
											// the JSON number 2.99 both give 2.99f; unparsable
											// text throws NumberFormatException, which is not
											// caught.
											rp.Price = Float.parseFloat(RegionalPrices
													.getJSONObject(g)
													.getString("Price"));
										}

										if (!RegionalPrices
												.getJSONObject(g)
												.isNull("Territory")) {
											rp.Territory = RegionalPrices
													.getJSONObject(g)
													.getString(
															"Territory");
										}

										if (!RegionalPrices
												.getJSONObject(g)
												.isNull("Tax")) {
											rp.Tax = Float.parseFloat(RegionalPrices
													.getJSONObject(g)
													.getString("Tax"));
										}
										phs.RegionalPrices.add(rp);
									}
								}
								ci.PhysicalExtensionSet.add(phs);
							}
						}

						// Each price entry becomes a ShopPrice; unlike RegionalPrices, Value is
						// read with getDouble and narrowed to float.
						if (!list.getJSONObject(i).isNull("PriceList")) {

							for (int h = 0; h < list.getJSONObject(i)
									.getJSONArray("PriceList").length(); h++) {
								JSONArray PriceList = list.getJSONObject(i)
										.getJSONArray("PriceList");

								ShopPrice sp = new ShopPrice();
								if (!PriceList.getJSONObject(h).isNull(
										"Currency")) {
									sp.Currency = PriceList.getJSONObject(h)
											.getString("Currency");
								}

								if (!PriceList.getJSONObject(h).isNull(
										"Value")) {
									sp.Value = (float) PriceList.getJSONObject(
											h).getDouble("Value");
								}

								ci.PriceList.add(sp);
							}
						}

						if (!list.getJSONObject(i).isNull("Publisher")) {
							ci.Publisher = list.getJSONObject(i).getString(
									"Publisher");
						}

						if (!list.getJSONObject(i).isNull("PublisherId")) {
							ci.PublisherId = list.getJSONObject(i).getInt(
									"PublisherId");
						}

						if (!list.getJSONObject(i).isNull("RateCount")) {
							ci.RateCount = list.getJSONObject(i).getInt(
									"RateCount");
						}

						if (!list.getJSONObject(i).isNull("Rated")) {
							ci.Rated = Boolean.parseBoolean(list
									.getJSONObject(i).getString("Rated"));
						}

						// ReleaseDate is stored twice: as a Date built from seconds × 1000 and as
						// the raw int. For example, 1400000000 gives a Date at 1400000000000 ms
						// and ReleaseDateInt 1400000000.
						if (!list.getJSONObject(i).isNull("ReleaseDate")) {
							String date = list.getJSONObject(i).getString(
									"ReleaseDate");
							d = new Date(Long.parseLong(date) * 1000L);

							ci.ReleaseDate = d;
							ci.ReleaseDateInt = list.getJSONObject(i)
									.getInt("ReleaseDate");
						}

						if (!list.getJSONObject(i).isNull("Serie")) {
							ci.Serie = list.getJSONObject(i).getString(
									"Serie");
						}

						if (!list.getJSONObject(i).isNull("SerieId")) {
							ci.SerieId = list.getJSONObject(i).getInt(
									"SerieId");
						}

						if (!list.getJSONObject(i).isNull(
								"SeriesCurrentParts")) {
							ci.SeriesCurrentParts = list.getJSONObject(i)
									.getInt("SeriesCurrentParts");
						}

						if (!list.getJSONObject(i).isNull(
								"SeriesTotalParts")) {
							ci.SeriesTotalParts = list.getJSONObject(i)
									.getInt("SeriesTotalParts");
						}

						if (!list.getJSONObject(i).isNull("Subtitle")) {
							ci.Subtitle = list.getJSONObject(i).getString(
									"Subtitle");
						}

						if (!list.getJSONObject(i).isNull("Teaser")) {
							ci.Teaser = list.getJSONObject(i).getString(
									"Teaser");
						}

						// Each exception object becomes a TerritoryException with tier, lock flag
						// and territory id copied when present.
						if (!list.getJSONObject(i).isNull(
								"TerritoryExceptions")) {

							for (int h = 0; h < list.getJSONObject(i)
									.getJSONArray("TerritoryExceptions")
									.length(); h++) {
								JSONArray TerritoryList = list.getJSONObject(
										i).getJSONArray("TerritoryExceptions");

								TerritoryException territoryException = new TerritoryException();
								if (!TerritoryList.getJSONObject(h).isNull(
										"AltPriceTier")) {
									territoryException.AltPriceTier = TerritoryList
											.getJSONObject(h).getInt(
													"AltPriceTier");
								}

								if (!TerritoryList.getJSONObject(h).isNull(
										"Locked")) {
									territoryException.Locked = TerritoryList
											.getJSONObject(h).getBoolean(
													"Locked");
								}

								if (!TerritoryList.getJSONObject(h).isNull(
										"TerritoryID")) {
									territoryException.TerritoryID = TerritoryList
											.getJSONObject(h).getInt(
													"TerritoryID");
								}

								ci.TerritoryExceptions
										.add(territoryException);
							}
						}

						if (!list.getJSONObject(i).isNull("Textadaption")) {
							ci.Textadaption = list.getJSONObject(i)
									.getString("Textadaption");
						}

						if (!list.getJSONObject(i).isNull("Title")) {
							ci.Title = list.getJSONObject(i)
									.getString("Title");
						}

						if (!list.getJSONObject(i).isNull("Translator")) {
							ci.Translator = list.getJSONObject(i)
									.getString("Translator");
						}

						if (!list.getJSONObject(i).isNull("Version")) {
							ci.Version = list.getJSONObject(i)
									.getInt("Version");
						}

						// Each video object becomes an IndexVideo; the Typ value is stored in its
						// index field and URL is kept as a plain string.
						if (!list.getJSONObject(i).isNull("VideoUrls")) {
							for (int h = 0; h < list.getJSONObject(i)
									.getJSONArray("VideoUrls").length(); h++) {
								JSONArray VideoList = list.getJSONObject(i)
										.getJSONArray("VideoUrls");

								IndexVideo iv = new IndexVideo();
								if (!VideoList.getJSONObject(h).isNull(
										"Typ")) {
									iv.index = VideoList.getJSONObject(h)
											.getInt("Typ");
								}
								if (!VideoList.getJSONObject(h).isNull(
										"URL")) {
									iv.url = VideoList.getJSONObject(h)
											.getString("URL");
								}

								ci.VideoList.add(iv);

							}
						}

						// Products are appended in server order; only the regrouping below changes
						// that order.
						catalog.getProductList().add(ci);

					}
				}
			} else {
				// Error replies re-read ErrorCode as an int and leave the product list empty, so
				// the regrouping below works on no items.
				catalog.setErrorCode(jsonproductobject
						.getInt("ErrorCode"));
				if (!jsonproductobject.isNull("Message")) {
					catalog.setMessage(jsonproductobject
							.getString("Message"));}
			}
			
			// Group products by language, then order them: device language first, English next, the rest after
			ArrayList<ComicItem> lc = catalog.getProductList();
			// Groups share the list objects stored in the map. A null Language is a valid HashMap
			// key, so products without a language form their own group.
			HashMap<String, ArrayList<ComicItem>> kmlci = new HashMap<String, ArrayList<ComicItem>>();
			for (ComicItem comi : lc) {
				// Putting the list back stores the same reference again; the add above already
				// changed the mapped list.
				if (kmlci.get(comi.Language) != null ) {
					ArrayList<ComicItem> tmplc = kmlci.get(comi.Language);
					tmplc.add(comi);
					kmlci.put(comi.Language, tmplc);
				}else{
					ArrayList<ComicItem> tmplc = new ArrayList<ComicItem>();
					tmplc.add(comi);
					kmlci.put(comi.Language, tmplc);
				}
			}	
			
			ArrayList<ComicItem> lc1 = new ArrayList<ComicItem>(); 
				
	
			// The key is the device language code in upper case, so locale "de" looks up "DE";
			// only products whose Language is exactly that string are moved to the front.
			if (kmlci.get(Locale.getDefault().getLanguage().toUpperCase()) != null) {
				// lc1 takes over the group's own list, and the group is then removed so it is not
				// appended a second time below.
				lc1 = kmlci.get(Locale.getDefault().getLanguage().toUpperCase());
				kmlci.remove(Locale.getDefault().getLanguage().toUpperCase());
			}  
			
			// If the device language is English, the EN group was already taken and removed above,
			// so this step adds nothing.
			if (kmlci.get("EN") != null) {
				lc1.addAll(kmlci.get("EN"));
				kmlci.remove("EN");
			} 
			// The remaining groups, including any null-language group, follow in HashMap iteration
			// order, which is unspecified. Only the order within each group keeps the server's
			// order.
			Iterator<String> it = kmlci.keySet().iterator();
			
			
			 while (it.hasNext()){
			        String key = (String) it.next();
			        lc1.addAll(kmlci.get(key));
			}
				
			// Every product falls in exactly one group and each group is appended once, so the new
			// list holds the same items, only reordered.
			catalog.setProductList(lc1);
			return catalog;

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Shutting down the connection manager releases the client's connections on both the
			// success and failure paths.
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}

		// Reached only after one of the caught exceptions; every successful parse returns from
		// inside the try block.
		return null;
	}

}
