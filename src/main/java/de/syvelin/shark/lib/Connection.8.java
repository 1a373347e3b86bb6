/*
 * Fetches the newest products from the store service with one HTTP GET and turns the JSON reply
 * into a CatalogItem whose product list holds ComicItem objects, each with nested associated
 * comics, physical extensions, option sets, regional prices, shop prices, territory exceptions and
 * video links. Each parsed item passes a filter picked from string resources of the given Context
 * before it joins the list, and in every branch items that need age verification are dropped. The
 * kept items are then grouped by language and reordered: device language first, English next, the
 * rest after. An error code in the reply gives a catalog with that code and message and an empty
 * list, while the caught URI, URL, I/O and JSON failures are printed and give null.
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
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has one static method and no fields, so calls share no state beyond the Context passed in.
 */
public class Connection {

	/**
	 * Fetches the list of new products from the store service, parses the JSON
	 * response into catalog and comic items, and filters and orders them for the
	 * current locale.
	 */
	public static CatalogItem queryNewProductsGet(Context context) {
		// The base address gets one extra path segment only when the PublisherID resource is not
		// "0"; for example a resource value of "42" gives ".../QueryNewProducts/42".
		String url = "https://shop.example/StoreService/QueryNewProducts";
		String publisherID = context.getString(R.string.PublisherID);

		if (!publisherID.equals("0")) {
			url += ("/" + publisherID);
		}

		// A URISyntaxException, IOException, MalformedURLException or JSONException thrown
		// anywhere in this block ends the whole query, so a single bad cover URL or malformed
		// field discards every item, not just that one.
		try {
			// validates the URL syntax
			new URI(url);

			// A fresh client is built for every call, so nothing is pooled or reused between
			// queries.
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);

			get.setHeader("Content-type", "text/json");

			String newsTemp;
			// The body is read fully into a string inside this inner try, because the finally
			// block shuts the connection manager down and the response stream belongs to it.
			try {
				HttpResponse response = client.execute(get);
				newsTemp = EntityUtils.toString(response.getEntity());
			} finally {
				client.getConnectionManager().shutdown();
			}

			// JSONObject throws JSONException when the body is not a JSON object, and that is
			// caught below, so the method returns null.
			JSONObject jsonproductobject = new JSONObject(newsTemp);

			JSONObject products = null;
			JSONArray list = null;

			CatalogItem catalog = new CatalogItem();
			// isNull is true both for a missing key and for an explicit JSON null, so a reply with
			// no ErrorCode counts as success just like an ErrorCode of 0.
			if (jsonproductobject.isNull("ErrorCode")
					|| jsonproductobject.getInt("ErrorCode") == 0) {

				if (!jsonproductobject.isNull("Products")) {
					products = jsonproductobject.getJSONObject("Products");
				}

				// LastUpdate arrives as seconds and is read as a string, then parsed as a long;
				// multiplying by 1000 gives the milliseconds Date expects, e.g. "90" becomes 90000
				// ms after the epoch.
				if (products != null && !products.isNull("LastUpdate")) {
					String date = products.getString("LastUpdate");
					Date d = new Date(Long.parseLong(date) * 1000);
					catalog.setDate(d);
				}

				if (products != null && !products.isNull("List")) {
					list = products.getJSONArray("List");
				}
				// Every field below is copied only when its key is present and not null, so absent
				// fields keep whatever default a new ComicItem has.
				if (list != null) {
					for (int i = 0; i < list.length(); i++) {
						ComicItem ci = new ComicItem();
						if (!list.getJSONObject(i).isNull("Age")) {
							ci.Age = list.getJSONObject(i).getString("Age");
						}
						if (!list.getJSONObject(i).isNull("AssociatedComics")) {
							// Each associated comic gets its own object even when all three of its
							// keys are null, so the nested list always has one entry per array
							// element.
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("AssociatedComics").length(); h++) {
								AssociatedComics associatedComics = new AssociatedComics();
								if (!list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(h).isNull("ID")) {
									associatedComics.ID = list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(h).getInt("ID");
								}
								if (!list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(h).isNull("Subtitle")) {
									associatedComics.Subtitle = list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(h).getString("Subtitle");
								}
								if (!list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(h).isNull("Title")) {
									associatedComics.Title = list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(h).getString("Title");
								}
								ci.associatedComics.add(associatedComics);
							}
						}
						if (!list.getJSONObject(i).isNull("AssociatedProducts")) {
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("AssociatedProducts").length(); h++) {
								ci.AssociatedProducts.add(Integer.valueOf(list.getJSONObject(i).getJSONArray("AssociatedProducts").getInt(h)));
							}
						}
						if (!list.getJSONObject(i).isNull("Author")) {
							ci.Author = list.getJSONObject(i).getString("Author");
						}

						if (!list.getJSONObject(i).isNull("Coloring")) {
							ci.Coloring = list.getJSONObject(i).getString("Coloring");
						}
						if (!list.getJSONObject(i).isNull("CoverArtist")) {
							ci.CoverArtist = list.getJSONObject(i).getString("CoverArtist");
						}
						if (!list.getJSONObject(i).isNull("CoverThumbURL")) {
							// new URL throws MalformedURLException for text it cannot parse, which
							// aborts the entire query rather than skipping the item.
							ci.CoverThumbURL = new IndexURL();
							ci.CoverThumbURL.url = new URL(list.getJSONObject(i).getString("CoverThumbURL"));
						}
						if (!list.getJSONObject(i).isNull("CoverURL")) {
							ci.CoverURL = new IndexURL();
							ci.CoverURL.url = new URL(list.getJSONObject(i).getString("CoverURL"));
						}
						if (!list.getJSONObject(i).isNull("Description")) {
							ci.Description = list.getJSONObject(i).getString("Description");
						}
						if (!list.getJSONObject(i).isNull("Direction")) {
							// Boolean.parseBoolean yields true only for the text "true" in any
							// letter case; every other value, including "1" or "yes", becomes
							// false without an error.
							ci.Direction = Boolean.parseBoolean(list.getJSONObject(i).getString("Direction"));
						}
						if (!list.getJSONObject(i).isNull("Download")) {
							ci.Download = list.getJSONObject(i).getInt("Download");
						}
						if (!list.getJSONObject(i).isNull("Drawings")) {
							ci.Drawings = list.getJSONObject(i).getString("Drawings");
						}
						if (!list.getJSONObject(i).isNull("FlatAllowed")) {
							// Unlike the parseBoolean fields, getBoolean throws JSONException for
							// values other than a boolean or the strings "true" and "false", which
							// aborts the query.
							ci.FlatAllowed = list.getJSONObject(i).getBoolean("FlatAllowed");
						}
						if (!list.getJSONObject(i).isNull("Genres")) {
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("Genres").length(); h++) {
								ci.Genres.add(Integer.valueOf(list.getJSONObject(i).getJSONArray("Genres").getInt(h)));
							}
						}
						if (!list.getJSONObject(i).isNull("HasFear")) {
							ci.HasFear = Boolean.parseBoolean(list.getJSONObject(i).getString("HasFear"));
						}
						if (!list.getJSONObject(i).isNull("HasSex")) {
							ci.HasSex = Boolean.parseBoolean(list.getJSONObject(i).getString("HasSex"));
						}
						if (!list.getJSONObject(i).isNull("HasSounds")) {
							ci.HasSounds = Boolean.parseBoolean(list.getJSONObject(i).getString("HasSounds"));
						}
						if (!list.getJSONObject(i).isNull("HasViolence")) {
							ci.HasViolence = Boolean.parseBoolean(list.getJSONObject(i).getString("HasViolence"));
						}
						if (!list.getJSONObject(i).isNull("ID")) {
							ci.ID = list.getJSONObject(i).getInt("ID");
						}
						if (!list.getJSONObject(i).isNull("Inking")) {
							ci.Inking = list.getJSONObject(i).getString("Inking");
						}
						if (!list.getJSONObject(i).isNull("IsColored")) {
							ci.IsColored = Boolean.parseBoolean(list.getJSONObject(i).getString("IsColored"));
						}
						if (!list.getJSONObject(i).isNull("IsLocked")) {
							ci.IsLocked = Boolean.parseBoolean(list.getJSONObject(i).getString("IsLocked"));
						}
						if (!list.getJSONObject(i).isNull("IsPhysical")) {
							ci.IsPhysical = Boolean.parseBoolean(list.getJSONObject(i).getString("IsPhysical"));
						}
						if (!list.getJSONObject(i).isNull("IsTrail")) {
							ci.IsTrail = Boolean.parseBoolean(list.getJSONObject(i).getString("IsTrail"));
						}
						if (!list.getJSONObject(i).isNull("Language")) {
							ci.Language = list.getJSONObject(i).getString("Language");
						}
						if (!list.getJSONObject(i).isNull("LastReadPage")) {
							ci.LastReadPage = list.getJSONObject(i).getInt("LastReadPage");
						}
						if (!list.getJSONObject(i).isNull("LastReadPanel")) {
							ci.LastReadPanel = list.getJSONObject(i).getInt("LastReadPanel");
						}
						if (!list.getJSONObject(i).isNull("LastTimeRead")) {
							ci.LastTimeRead = list.getJSONObject(i).getInt("LastTimeRead");
						}
						if (!list.getJSONObject(i).isNull("LastUpdate")) {
							ci.LastUpdate = list.getJSONObject(i).getInt("LastUpdate");
						}
						if (!list.getJSONObject(i).isNull("Likes")) {
							ci.Likes = list.getJSONObject(i).getInt("Likes");
						}
						if (!list.getJSONObject(i).isNull("MarketID")) {
							ci.MarketID = list.getJSONObject(i).getString("MarketID");
						}
						if (!list.getJSONObject(i).isNull("NeedsAgeVerification")) {
							ci.NeedsAgeVerification = list.getJSONObject(i).getBoolean("NeedsAgeVerification");
						}
						if (!list.getJSONObject(i).isNull("NrSoldDuringPeriod")) {
							ci.NrSoldDuringPeriod = list.getJSONObject(i).getInt("NrSoldDuringPeriod");
						}
						if (!list.getJSONObject(i).isNull("OriginalTitle")) {
							ci.OriginalTitle = list.getJSONObject(i).getString("OriginalTitle");
						}
						if (!list.getJSONObject(i).isNull("Pages")) {
							ci.Pages = list.getJSONObject(i).getInt("Pages");
						}
						if (!list.getJSONObject(i).isNull("PartsOfMultipartComic")) {
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("PartsOfMultipartComic").length(); h++) {
								ci.PartsOfMultipartComic.add(Integer.valueOf(list.getJSONObject(i).getJSONArray("PartsOfMultipartComic").getInt(h)));
							}
						}
						if (!list.getJSONObject(i).isNull("PhysicalExtensionSet")) {
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("PhysicalExtensionSet").length(); h++) {
								// The same PhysicalExtensionSet array is looked up again on each
								// pass; one object per element is appended, each with its own
								// option and price lists.
								JSONArray PhysicalExtensionSet = list.getJSONObject(i).getJSONArray("PhysicalExtensionSet");
								PhysicalExtensionSet phs = new PhysicalExtensionSet();
								if (!PhysicalExtensionSet.getJSONObject(h).isNull("ID")) {
									phs.ID = PhysicalExtensionSet.getJSONObject(h).getInt("ID");
								}
								if (!PhysicalExtensionSet.getJSONObject(h).isNull("IsbnGtinPN")) {
									phs.IsbnGtinPN = PhysicalExtensionSet.getJSONObject(h).getString("IsbnGtinPN");
								}
								if (!PhysicalExtensionSet.getJSONObject(h).isNull("OnStock")) {
									phs.OnStock = PhysicalExtensionSet.getJSONObject(h).getInt("OnStock");
								}
								if (!PhysicalExtensionSet.getJSONObject(h).isNull("OptionSet")) {
									// Options are appended in array order, so phs.OptionSet
									// mirrors the reply's element order.
									for (int g = 0; g < PhysicalExtensionSet.getJSONObject(h).getJSONArray("OptionSet").length(); g++) {
										JSONArray OptionSet = PhysicalExtensionSet.getJSONObject(h).getJSONArray("OptionSet");
										OptionSet os = new OptionSet();
										if (!OptionSet.getJSONObject(g).isNull("OptionName")) {
											os.OptionName = OptionSet.getJSONObject(g).getString("OptionName");
										}
										if (!OptionSet.getJSONObject(g).isNull("OptionType")) {
											os.OptionType = OptionSet.getJSONObject(g).getString("OptionType");
										}
										phs.OptionSet.add(os);
									}
								}
								if (!PhysicalExtensionSet.getJSONObject(h).isNull("PeriodOfSupply")) {
									phs.PeriodOfSupply = PhysicalExtensionSet.getJSONObject(h).getInt("PeriodOfSupply");
								}
								if (!PhysicalExtensionSet.getJSONObject(h).isNull("RegionalPrices")) {
									for (int g = 0; g < PhysicalExtensionSet.getJSONObject(h).getJSONArray("RegionalPrices").length(); g++) {
										JSONArray RegionalPrices = PhysicalExtensionSet.getJSONObject(h).getJSONArray("RegionalPrices");
										RegionalPrices rp = new RegionalPrices();
										if (!RegionalPrices.getJSONObject(g).isNull("Currency")) {
											rp.Currency = RegionalPrices.getJSONObject(g).getString("Currency");
										}
										if (!RegionalPrices.getJSONObject(g).isNull("Price")) {
											// Price and Tax come through getString and
											// Float.parseFloat, so both a JSON number and a
											// numeric string are accepted, whereas PriceList
											// values below go through getDouble and a narrowing
											// cast to float.
											rp.Price = Float.parseFloat(RegionalPrices.getJSONObject(g).getString("Price"));
										}
										if (!RegionalPrices.getJSONObject(g).isNull("Territory")) {
											rp.Territory = RegionalPrices.getJSONObject(g).getString("Territory");
										}
										if (!RegionalPrices.getJSONObject(g).isNull("Tax")) {
											rp.Tax = Float.parseFloat(RegionalPrices.getJSONObject(g).getString("Tax"));
										}
										phs.RegionalPrices.add(rp);
									}
								}
								ci.PhysicalExtensionSet.add(phs);
							}
						}
						if (!list.getJSONObject(i).isNull("PriceList")) {
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("PriceList").length(); h++) {
								JSONArray PriceList = list.getJSONObject(i).getJSONArray("PriceList");
								ShopPrice sp = new ShopPrice();
								if (!PriceList.getJSONObject(h).isNull("Currency")) {
									sp.Currency = PriceList.getJSONObject(h).getString("Currency");
								}
								if (!PriceList.getJSONObject(h).isNull("Value")) {
									// The cast from double to float can lose precision for values
									// with many significant digits.
									sp.Value = (float) PriceList.getJSONObject(h).getDouble("Value");
								}
								ci.PriceList.add(sp);
							}
						}
						if (!list.getJSONObject(i).isNull("Publisher")) {
							ci.Publisher = list.getJSONObject(i).getString("Publisher");
						}
						if (!list.getJSONObject(i).isNull("PublisherId")) {
							ci.PublisherId = list.getJSONObject(i).getInt("PublisherId");
						}
						if (!list.getJSONObject(i).isNull("RateCount")) {
							ci.RateCount = list.getJSONObject(i).getInt("RateCount");
						}
						if (!list.getJSONObject(i).isNull("Rated")) {
							ci.Rated = Boolean.parseBoolean(list.getJSONObject(i).getString("Rated"));
						}
						if (!list.getJSONObject(i).isNull("ReleaseDate")) {
							String date = list.getJSONObject(i).getString("ReleaseDate");
							// ReleaseDate is stored twice: as a Date built from seconds times
							// 1000, and as the raw int of seconds in ReleaseDateInt.
							Date d = new Date(Long.parseLong(date) * 1000);
							ci.ReleaseDate = d;
							ci.ReleaseDateInt = list.getJSONObject(i).getInt("ReleaseDate");
						}
						if (!list.getJSONObject(i).isNull("Serie")) {
							ci.Serie = list.getJSONObject(i).getString("Serie");
						}
						if (!list.getJSONObject(i).isNull("SerieId")) {
							ci.SerieId = list.getJSONObject(i).getInt("SerieId");
						}
						if (!list.getJSONObject(i).isNull("SeriesCurrentParts")) {
							ci.SeriesCurrentParts = list.getJSONObject(i).getInt("SeriesCurrentParts");
						}
						if (!list.getJSONObject(i).isNull("SeriesTotalParts")) {
							ci.SeriesTotalParts = list.getJSONObject(i).getInt("SeriesTotalParts");
						}
						if (!list.getJSONObject(i).isNull("Subtitle")) {
							ci.Subtitle = list.getJSONObject(i).getString("Subtitle");
						}
						if (!list.getJSONObject(i).isNull("Teaser")) {
							ci.Teaser = list.getJSONObject(i).getString("Teaser");
						}
						if (!list.getJSONObject(i).isNull("TerritoryExceptions")) {
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("TerritoryExceptions").length(); h++) {
								JSONArray TerritoryList = list.getJSONObject(i).getJSONArray("TerritoryExceptions");
								TerritoryException territoryException = new TerritoryException();
								if (!TerritoryList.getJSONObject(h).isNull("AltPriceTier")) {
									territoryException.AltPriceTier = TerritoryList.getJSONObject(h).getInt("AltPriceTier");
								}
								if (!TerritoryList.getJSONObject(h).isNull("Locked")) {
									territoryException.Locked = TerritoryList.getJSONObject(h).getBoolean("Locked");
								}
								if (!TerritoryList.getJSONObject(h).isNull("TerritoryID")) {
									territoryException.TerritoryID = TerritoryList.getJSONObject(h).getInt("TerritoryID");
								}
								ci.TerritoryExceptions.add(territoryException);
							}
						}
						if (!list.getJSONObject(i).isNull("Textadaption")) {
							ci.Textadaption = list.getJSONObject(i).getString("Textadaption");
						}
						if (!list.getJSONObject(i).isNull("Title")) {
							ci.Title = list.getJSONObject(i).getString("Title");
						}
						if (!list.getJSONObject(i).isNull("Translator")) {
							ci.Translator = list.getJSONObject(i).getString("Translator");
						}
						if (!list.getJSONObject(i).isNull("Version")) {
							ci.Version = list.getJSONObject(i).getInt("Version");
						}
						if (!list.getJSONObject(i).isNull("VideoUrls")) {
							for (int h = 0; h < list.getJSONObject(i).getJSONArray("VideoUrls").length(); h++) {
								JSONArray VideoList = list.getJSONObject(i).getJSONArray("VideoUrls");
								IndexVideo iv = new IndexVideo();
								if (!VideoList.getJSONObject(h).isNull("Typ")) {
									// The JSON key "Typ" fills the index field of IndexVideo, and
									// "URL" is kept as a plain string, not a URL object.
									iv.index = VideoList.getJSONObject(h).getInt("Typ");
								}
								if (!VideoList.getJSONObject(h).isNull("URL")) {
									iv.url = VideoList.getJSONObject(h).getString("URL");
								}
								ci.VideoList.add(iv);
							}
						}
						// The filter branch depends on the MarketIDSuffix resource, and for the
						// third branch also on the innerapp resource; the resources are read again
						// for every item, but their values do not change during one call.
						if (context.getString(R.string.MarketIDSuffix).equals("de.thewalkingdead")) {
							// In this branch an item is kept only when its Serie matches the
							// single series name and it needs no age verification.
							if (ci.Serie.equals("The Walking Dead") && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
						} else if (context.getString(R.string.MarketIDSuffix).equals("de.starwars")) {
							// The seven series names in this branch are all different, so a given
							// item can match at most one condition and is added at most once.
							if (ci.Serie.equals("Star Wars") && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.Serie.equals("Star Wars Essentials") && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.Serie.equals("Star Wars Sonderband") && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.Serie.equals("Star Wars Masters Series") && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);

							if (ci.Serie.equals("Jedi") && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.Serie.equals("Star Wars Episode 1") && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.Serie.equals("Star Wars: The Clone Wars") && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
						} else if (context.getString(R.string.innerapp).equals("Amazon") & context.getString(R.string.MarketIDSuffix).equals("de.syvelin")) {
							// Here the filter is on numeric IDs instead of series names; because
							// the listed IDs are distinct, each item is added at most once, and
							// any ID not listed is dropped.
							if (ci.ID == 102 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 103 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 104 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 105 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 106 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 107 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 108 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 873 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 874 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 881 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 137 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 138 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 139 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 140 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 724 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 725 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 163 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 164 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 165 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 905 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 907 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 908 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 894 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 920 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 1020 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 1021 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 1022 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 1023 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 1024 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
							if (ci.ID == 1025 && !ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
						} else {
							// With no special resource match, every item that needs no age
							// verification is kept.
							if (!ci.NeedsAgeVerification)
								catalog.getProductList().add(ci);
						}
					}
				}
			} else {
				// On a non-zero ErrorCode no list is parsed, so the product list stays empty and
				// the regrouping below produces an empty list as well.
				catalog.setErrorCode(jsonproductobject.getInt("ErrorCode"));
				if (!jsonproductobject.isNull("Message")) {
					catalog.setMessage(jsonproductobject.getString("Message"));
				}
			}
			// The regrouping below runs on both the success and the error path.
			ArrayList<ComicItem> lc = catalog.getProductList();

			// group the products by language
			HashMap<String, ArrayList<ComicItem>> kmlci = new HashMap<String, ArrayList<ComicItem>>();
			// Items are bucketed by their Language string; within each bucket the original reply
			// order is kept, and items with a null Language share one bucket under the null key.
			for (ComicItem comi : lc) {
				if (kmlci.get(comi.Language) != null) {
					ArrayList<ComicItem> tmplc = kmlci.get(comi.Language);
					tmplc.add(comi);
					kmlci.put(comi.Language, tmplc);
				} else {
					ArrayList<ComicItem> tmplc = new ArrayList<ComicItem>();
					tmplc.add(comi);
					kmlci.put(comi.Language, tmplc);
				}
			}

			// device language first, then English, then all others
			ArrayList<ComicItem> lc1 = new ArrayList<ComicItem>();
			// The device language code is upper-cased to match the stored codes, e.g. "de" becomes
			// "DE"; lc1 then becomes that bucket's own list, and removing the key keeps it from
			// being appended again below.
			if (kmlci.get(Locale.getDefault().getLanguage().toUpperCase()) != null) {
				lc1 = kmlci.get(Locale.getDefault().getLanguage().toUpperCase());
				kmlci.remove(Locale.getDefault().getLanguage().toUpperCase());
			}
			// English follows the device language; if the device language is already English, the
			// "EN" bucket was removed above, so nothing is added twice.
			if (kmlci.get("EN") != null) {
				lc1.addAll(kmlci.get("EN"));
				kmlci.remove("EN");
			}

			// The remaining buckets follow in HashMap iteration order, which is not defined, so
			// the order between these other languages can vary, while each bucket's internal order
			// stays as parsed.
			for (String key:kmlci.keySet()){
				lc1.addAll(kmlci.get(key));
			}
			// The filtered list is replaced by the reordered one, which holds the same items.
			catalog.setProductList(lc1);


			// The return happens only on the normal path; any of the caught exceptions skips it
			// and falls through to the final return.
			return catalog;

		} catch (URISyntaxException e) {
			e.printStackTrace();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after one of the caught exceptions has been printed, so callers must handle
		// a null catalog separately from a catalog that carries an error code.
		return null;
	}
}
