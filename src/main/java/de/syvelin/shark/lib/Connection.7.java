/*
 * Downloads the featured product list as JSON with one HTTP GET, turns each product into a
 * ComicItem, keeps only the items this app build should show, and returns them in a CatalogItem
 * ordered by language. The query path depends on the PublisherID string resource. Which products
 * pass the filter depends on the MarketIDSuffix and innerapp resources. Products are added to the
 * catalog's own list first, then grouped by Language and written back as a new list: device
 * language first, then EN, then all other languages. Every checked exception in the chain is
 * caught, so callers get either a catalog or null.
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only one static method and no fields, so calls share no state beyond the Context they pass
 * in.
 */
public class Connection {

    /**
     * Lädt die Featured-Produkte vom Server, filtert sie für die aktuelle App
     * und sortiert sie nach Sprache.
     *
     * GET
     *
     * @param context
     * @return der Katalog oder null bei einem Fehler
     */
    public static CatalogItem queryFeatureProductsGet(Context context) {
        // Starts as null so the finally block can tell whether a client was ever created; if the
        // URI check throws first, there is nothing to shut down.
        HttpClient connection = null;
        HttpGet request;
        String response;
        // This base path is used unchanged when the publisher resource is "0"; any other value is
        // added as an extra path segment.
        String query = "https://store.comic-shop.example/StoreService/QueryFeatureProducts";
        String PublisherID = context.getString(R.string.PublisherID);
        // "0" is the marker for no publisher. For example, a PublisherID of "12" turns the query
        // into the base path followed by "/12", while "0" leaves it untouched.
        if (!PublisherID.equals("0")) {
            query = query.concat(new StringBuilder("/").append(PublisherID)
                    .toString());
        }

        try {
            // prüft nur, ob die Adresse gültig ist
            new URI(query);
            // A new client is built for every call and released again in the finally block, so no
            // connection outlives the method.
            connection = new DefaultHttpClient();
            request = new HttpGet(query);
            // The header is only a request header on this GET. The response is parsed as JSON
            // whatever content type the server sends back.
            request.setHeader("Content-type", "text/json");
            // execute blocks until the server answers, and EntityUtils reads the whole body into
            // one string. The status code is not looked at, so any body is handed to the JSON
            // parser. A body that is not a JSON object ends in a JSONException and a null result.
            response = EntityUtils.toString(connection.execute(request)
                    .getEntity());

            // The top level of the response must be a JSON object holding either an ErrorCode with
            // an optional Message, or a Products array.
            JSONObject jsonproductobject = new JSONObject(response);
            // Stays null unless the response has a Products array and no non-zero ErrorCode. While
            // it is null the product loop is skipped entirely.
            JSONArray ja = null;
            // Declared outside the product loop and reassigned for every product below.
            JSONArray Images = null;

            // Created before the error check so that an error response can also be returned as a
            // catalog rather than as null.
            CatalogItem catalog = new CatalogItem();

            // prüfen ob Fehlermeldung oder nicht. 0 ist kein Fehler.
            if (!jsonproductobject.isNull("ErrorCode") && jsonproductobject.getInt("ErrorCode") != 0) {
                // Any non-zero code takes this branch, and the Products array is then ignored even
                // if it is present. For example, ErrorCode 5 with a Message gives a catalog with
                // code 5, that message, and no parsed products.
                catalog.setErrorCode(jsonproductobject.getInt("ErrorCode"));
                if (!jsonproductobject.isNull("Message")) {
                    catalog.setMessage(jsonproductobject
                            .getString("Message"));
                }
            } else if (!jsonproductobject.isNull("Products")) {
                // Reached only when ErrorCode is missing, JSON null or 0.
                ja = jsonproductobject.getJSONArray("Products");
            }

            if (ja != null) {
                // Ergebnisse in einen Comicarray laden
                for (int i = 0; i < ja.length(); i++) {
                    // Each JSON element becomes one ComicItem. A key that is missing or null
                    // leaves that field at whatever ComicItem sets by default.
                    ComicItem ci = new ComicItem();

                    // isNull is true both for a missing key and for an explicit JSON null, so
                    // every key read this way is optional.
                    if (!ja.getJSONObject(i).isNull("Age")) {
                        ci.Age = ja.getJSONObject(i).getString("Age");
                    }

                    if (!ja.getJSONObject(i).isNull("AssociatedComics")) {
                        for (int itmp = 0; itmp < ja.getJSONObject(i).getJSONArray("AssociatedComics").length(); itmp++) {
                            // Each element of AssociatedComics must be a JSON object. It gets its
                            // own AssociatedComics entry, added in array order even when all three
                            // of its keys are absent.
                            AssociatedComics associatedComics = new AssociatedComics();
                            if (!ja.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(itmp).isNull("ID")) {
                                associatedComics.ID = ja.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(itmp).getInt("ID");
                            }
                            if (!ja.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(itmp).isNull("Subtitle")) {
                                associatedComics.Subtitle = ja.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(itmp).getString("Subtitle");
                            }
                            if (!ja.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(itmp).isNull("Title")) {
                                associatedComics.Title = ja.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(itmp).getString("Title");
                            }
                            ci.associatedComics.add(associatedComics);
                        }
                    }


                    if (!ja.getJSONObject(i).isNull("AssociatedProducts")) {
                        for (int itmp = 0; itmp < ja.getJSONObject(i).getJSONArray("AssociatedProducts").length(); itmp++) {
                            // Each element is read with getInt, so a non-numeric element throws a
                            // JSONException and the whole query returns null.
                            ci.AssociatedProducts.add(ja.getJSONObject(i).getJSONArray("AssociatedProducts").getInt(itmp));
                        }
                    }

                    if (!ja.getJSONObject(i).isNull("Author")) {
                        ci.Author = ja.getJSONObject(i).getString("Author");
                    }

                    if (!ja.getJSONObject(i).isNull("Coloring")) {
                        ci.Coloring = ja.getJSONObject(i).getString("Coloring");
                    }

                    if (!ja.getJSONObject(i).isNull("CoverArtist")) {
                        ci.CoverArtist = ja.getJSONObject(i)
                                .getString("CoverArtist");
                    }

                    if (!ja.getJSONObject(i).isNull("CoverThumbURL")) {
                        ci.CoverThumbURL = new IndexURL();
                        // new URL throws MalformedURLException for text it cannot parse. That
                        // exception is caught at the end, so one bad cover address discards the
                        // whole catalog.
                        ci.CoverThumbURL.url = new URL(ja.getJSONObject(i)
                                .getString("CoverThumbURL"));
                    }

                    if (!ja.getJSONObject(i).isNull("CoverURL")) {
                        ci.CoverURL = new IndexURL();
                        ci.CoverURL.url = new URL(ja.getJSONObject(i).getString(
                                "CoverURL"));
                    }

                    if (!ja.getJSONObject(i).isNull("Description")) {
                        ci.Description = ja.getJSONObject(i).getString(
                                "Description");
                    }

                    if (!ja.getJSONObject(i).isNull("Direction")) {
                        // The value is read as text and then parsed, so only the text "true" in
                        // any letter case sets the flag. For example, "TRUE" gives true, while "1"
                        // or "yes" give false.
                        ci.Direction = Boolean.parseBoolean(ja.getJSONObject(i)
                                .getString("Direction"));
                    }
                    if (!ja.getJSONObject(i).isNull("Download")) {
                        ci.Download = ja.getJSONObject(i).getInt("Download");
                    }
                    if (!ja.getJSONObject(i).isNull("Drawings")) {
                        ci.Drawings = ja.getJSONObject(i).getString("Drawings");
                    }

                    if (!ja.getJSONObject(i).isNull("FlatAllowed")) {
                        // Unlike the flags read through parseBoolean, getBoolean accepts a JSON
                        // boolean or the strings "true" and "false". Any other value throws a
                        // JSONException and ends the query with null.
                        ci.FlatAllowed = ja.getJSONObject(i).getBoolean("FlatAllowed");
                    }

                    if (!ja.getJSONObject(i).isNull("Genres")) {
                        for (int itmp = 0; itmp < ja.getJSONObject(i).getJSONArray("Genres").length(); itmp++) {
                            // Genre ids are appended in the order the server lists them.
                            ci.Genres
                                    .add(ja.getJSONObject(i).getJSONArray("Genres").getInt(itmp));
                        }
                    }
                    if (!ja.getJSONObject(i).isNull("HasFear")) {
                        ci.HasFear = Boolean.parseBoolean(ja.getJSONObject(i)
                                .getString("HasFear"));
                    }

                    if (!ja.getJSONObject(i).isNull("HasSex")) {
                        ci.HasSex = Boolean.parseBoolean(ja.getJSONObject(i)
                                .getString("HasSex"));
                    }

                    if (!ja.getJSONObject(i).isNull("HasSounds")) {
                        ci.HasSounds = Boolean.parseBoolean(ja
                                .getJSONObject(i).getString("HasSounds"));
                    }

                    if (!ja.getJSONObject(i).isNull("HasViolence")) {
                        ci.HasViolence = Boolean.parseBoolean(ja.getJSONObject(i)
                                .getString("HasViolence"));
                    }

                    if (!ja.getJSONObject(i).isNull("ID")) {
                        // The ID is compared against the fixed list in the third filter branch
                        // below.
                        ci.ID = ja.getJSONObject(i).getInt("ID");
                    }

                    if (!ja.getJSONObject(i).isNull("Inking")) {
                        ci.Inking = ja.getJSONObject(i).getString("Inking");
                    }

                    if (!ja.getJSONObject(i).isNull("IsColored")) {
                        ci.IsColored = Boolean.parseBoolean(ja.getJSONObject(i)
                                .getString("IsColored"));
                    }

                    if (!ja.getJSONObject(i).isNull("IsLocked")) {
                        ci.IsLocked = Boolean.parseBoolean(ja.getJSONObject(i)
                                .getString("IsLocked"));
                    }

                    if (!ja.getJSONObject(i).isNull("IsPhysical")) {
                        ci.IsPhysical = Boolean.parseBoolean(ja
                                .getJSONObject(i).getString("IsPhysical"));
                    }

                    if (!ja.getJSONObject(i).isNull("IsTrail")) {
                        ci.IsTrail = Boolean.parseBoolean(ja.getJSONObject(i)
                                .getString("IsTrail"));
                    }

                    if (!ja.getJSONObject(i).isNull("Language")) {
                        // Language later becomes the grouping key. It only lands in the
                        // device-language group if it is written as the upper-case language code,
                        // such as "DE".
                        ci.Language = ja.getJSONObject(i).getString("Language");
                    }

                    if (!ja.getJSONObject(i).isNull("LastReadPage")) {
                        ci.LastReadPage = ja.getJSONObject(i).getInt(
                                "LastReadPage");
                    }

                    if (!ja.getJSONObject(i).isNull("LastReadPanel")) {
                        ci.LastReadPanel = ja.getJSONObject(i).getInt(
                                "LastReadPanel");
                    }

                    if (!ja.getJSONObject(i).isNull("LastTimeRead")) {
                        // Read as an int, like the other counters here.
                        ci.LastTimeRead = ja.getJSONObject(i)
                                .getInt("LastTimeRead");
                    }

                    if (!ja.getJSONObject(i).isNull("LastUpdate")) {
                        ci.LastUpdate = ja.getJSONObject(i).getInt("LastUpdate");
                    }

                    if (!ja.getJSONObject(i).isNull("Likes")) {
                        ci.Likes = ja.getJSONObject(i).getInt("Likes");
                    }

                    if (!ja.getJSONObject(i).isNull("MarketID")) {
                        ci.MarketID = ja.getJSONObject(i).getString("MarketID");
                    }

                    if (!ja.getJSONObject(i).isNull("NeedsAgeVerification")) {
                        // When this key is absent the field keeps its default. Every filter branch
                        // below drops an item whose value is true.
                        ci.NeedsAgeVerification = ja.getJSONObject(i).getBoolean("NeedsAgeVerification");
                    }

                    if (!ja.getJSONObject(i).isNull("NrSoldDuringPeriod")) {
                        ci.NrSoldDuringPeriod = ja.getJSONObject(i).getInt(
                                "NrSoldDuringPeriod");
                    }

                    if (!ja.getJSONObject(i).isNull("OriginalTitle")) {
                        ci.OriginalTitle = ja.getJSONObject(i).getString(
                                "OriginalTitle");
                    }

                    if (!ja.getJSONObject(i).isNull("Pages")) {
                        ci.Pages = ja.getJSONObject(i).getInt("Pages");
                    }

                    if (!ja.getJSONObject(i).isNull("PartsOfMultipartComic")) {
                        // Each part id is appended in array order, as plain ints.
                        for (int itmp = 0; itmp < ja.getJSONObject(i).getJSONArray("PartsOfMultipartComic").length(); itmp++) {
                            ci.PartsOfMultipartComic.add(ja.getJSONObject(i).getJSONArray("PartsOfMultipartComic").getInt(itmp));
                        }
                    }

                    if (!ja.getJSONObject(i).isNull("PhysicalExtensionSet")) {
                        // Nun für alle Elemente PhysicalExtensionSet durchgehen
                        for (int itmp = 0; itmp < ja.getJSONObject(i).getJSONArray("PhysicalExtensionSet").length(); itmp++) {
                            // The nested array is looked up again on every pass. All passes read
                            // the same array, and element itmp gives one PhysicalExtensionSet
                            // entry.
                            JSONArray PhysicalExtensionSet = ja.getJSONObject(i).getJSONArray("PhysicalExtensionSet");
                            PhysicalExtensionSet phs = new PhysicalExtensionSet();

                            if (!PhysicalExtensionSet.getJSONObject(itmp).isNull("ID")) {
                                // Each of the set's scalar fields is optional, just like the
                                // top-level product keys.
                                phs.ID = PhysicalExtensionSet.getJSONObject(itmp).getInt("ID");
                            }

                            if (!PhysicalExtensionSet.getJSONObject(itmp).isNull("IsbnGtinPN")) {
                                phs.IsbnGtinPN = PhysicalExtensionSet.getJSONObject(itmp).getString("IsbnGtinPN");
                            }

                            if (!PhysicalExtensionSet.getJSONObject(itmp).isNull("OnStock")) {
                                phs.OnStock = PhysicalExtensionSet.getJSONObject(itmp).getInt("OnStock");
                            }


                            if (!PhysicalExtensionSet.getJSONObject(itmp).isNull("OptionSet")) {
                                // Every OptionSet element becomes an OptionSet entry holding only
                                // a name and a type, added in array order.
                                for (int igtmp = 0; igtmp < PhysicalExtensionSet.getJSONObject(itmp).getJSONArray("OptionSet").length(); igtmp++) {
                                    JSONArray OptionSet = PhysicalExtensionSet.getJSONObject(itmp).getJSONArray("OptionSet");
                                    OptionSet os = new OptionSet();

                                    if (!OptionSet.getJSONObject(igtmp).isNull("OptionName")) {
                                        os.OptionName = OptionSet.getJSONObject(igtmp).getString("OptionName");
                                    }

                                    if (!OptionSet.getJSONObject(igtmp).isNull("OptionType")) {
                                        os.OptionType = OptionSet.getJSONObject(igtmp).getString("OptionType");
                                    }
                                    phs.OptionSet.add(os);
                                }
                            }

                            if (!PhysicalExtensionSet.getJSONObject(itmp).isNull("PeriodOfSupply")) {
                                phs.PeriodOfSupply = PhysicalExtensionSet.getJSONObject(itmp).getInt("PeriodOfSupply");
                            }

                            if (!PhysicalExtensionSet.getJSONObject(itmp).isNull("RegionalPrices")) {
                                for (int igtmp = 0; igtmp < PhysicalExtensionSet.getJSONObject(itmp).getJSONArray("RegionalPrices").length(); igtmp++) {
                                    // Each regional price element gives one RegionalPrices entry
                                    // with currency, price, territory and tax.
                                    JSONArray RegionalPrices = PhysicalExtensionSet.getJSONObject(itmp).getJSONArray("RegionalPrices");
                                    RegionalPrices rp = new RegionalPrices();

                                    if (!RegionalPrices.getJSONObject(igtmp).isNull("Currency")) {
                                        rp.Currency = RegionalPrices.getJSONObject(igtmp).getString("Currency");
                                    }

                                    if (!RegionalPrices.getJSONObject(igtmp).isNull("Price")) {
                                        // The price is taken as text and parsed with
                                        // Float.parseFloat. For example, "2.99" gives 2.99f, and a
                                        // JSON number is turned into its text first.
                                        rp.Price = Float.parseFloat(RegionalPrices.getJSONObject(igtmp).getString("Price"));
                                    }

                                    if (!RegionalPrices.getJSONObject(igtmp).isNull("Territory")) {
                                        rp.Territory = RegionalPrices.getJSONObject(igtmp).getString("Territory");
                                    }

                                    if (!RegionalPrices.getJSONObject(igtmp).isNull("Tax")) {
                                        // Tax is parsed the same way as Price, from text into a
                                        // float.
                                        rp.Tax = Float.parseFloat(RegionalPrices.getJSONObject(igtmp).getString("Tax"));
                                    }
                                    phs.RegionalPrices.add(rp);
                                }
                            }
                            // The set is added even when none of its keys were present, so the
                            // list length always matches the JSON array.
                            ci.PhysicalExtensionSet.add(phs);
                        }
                    }

                    if (!ja.getJSONObject(i).isNull("PriceList")) {
                        for (int itmp = 0; itmp < ja.getJSONObject(i).getJSONArray("PriceList").length(); itmp++) {
                            JSONArray PriceList = ja.getJSONObject(i).getJSONArray("PriceList");
                            ShopPrice sp = new ShopPrice();
                            if (!PriceList.getJSONObject(itmp).isNull("Currency")) {
                                sp.Currency = PriceList.getJSONObject(itmp).getString("Currency");
                            }
                            if (!PriceList.getJSONObject(itmp).isNull("Value")) {
                                // Here the value is read as a double and narrowed to float. This
                                // differs from RegionalPrices, which parse their text.
                                sp.Value = (float) PriceList.getJSONObject(itmp).getDouble("Value");
                            }
                            ci.PriceList.add(sp);
                        }
                    }

                    if (!ja.getJSONObject(i).isNull("Publisher")) {
                        ci.Publisher = ja.getJSONObject(i).getString("Publisher");
                    }

                    if (!ja.getJSONObject(i).isNull("PublisherId")) {
                        ci.PublisherId = ja.getJSONObject(i)
                                .getInt("PublisherId");
                    }

                    if (!ja.getJSONObject(i).isNull("RateCount")) {
                        ci.RateCount = ja.getJSONObject(i).getInt("RateCount");
                    }

                    if (!ja.getJSONObject(i).isNull("Rated")) {
                        ci.Rated = Boolean.parseBoolean(ja.getJSONObject(i).getString("Rated"));
                    }

                    if (!ja.getJSONObject(i).isNull("ReleaseDate")) {
                        // The value is treated as a count of seconds.
                        String date = ja.getJSONObject(i).getString("ReleaseDate");
                        // Multiplying by 1000 gives the milliseconds that Date expects. For
                        // example, "1000" becomes a Date at 1,000,000 ms.
                        Date d = new Date(Long.parseLong(date) * 1000);
                        ci.ReleaseDate = d;
                        // The same value is also kept as an int, so callers can use the raw
                        // seconds without going back through Date.
                        ci.ReleaseDateInt = ja.getJSONObject(i).getInt(
                                "ReleaseDate");
                    }
                    if (!ja.getJSONObject(i).isNull("Serie")) {
                        ci.Serie = ja.getJSONObject(i).getString("Serie");
                    }
                    if (!ja.getJSONObject(i).isNull("SerieId")) {
                        ci.SerieId = ja.getJSONObject(i).getInt("SerieId");
                    }
                    if (!ja.getJSONObject(i).isNull("SeriesCurrentParts")) {
                        ci.SeriesCurrentParts = ja.getJSONObject(i).getInt(
                                "SeriesCurrentParts");
                    }
                    if (!ja.getJSONObject(i).isNull("SeriesTotalParts")) {
                        ci.SeriesTotalParts = ja.getJSONObject(i).getInt(
                                "SeriesTotalParts");
                    }

                    if (!ja.getJSONObject(i).isNull("Subtitle")) {
                        ci.Subtitle = ja.getJSONObject(i).getString("Subtitle");
                    }

                    if (!ja.getJSONObject(i).isNull("Teaser")) {
                        ci.Teaser = ja.getJSONObject(i).getString("Teaser");
                    }

                    if (!ja.getJSONObject(i).isNull("TerritoryExceptions")) {
                        for (int itmp = 0; itmp < ja.getJSONObject(i).getJSONArray("TerritoryExceptions").length(); itmp++) {
                            JSONArray TerritoryList = ja.getJSONObject(i).getJSONArray("TerritoryExceptions");
                            // Each element becomes one TerritoryException. Locked is read with
                            // getBoolean, and the other two fields with getInt.
                            TerritoryException territoryException = new TerritoryException();
                            if (!TerritoryList.getJSONObject(itmp).isNull("AltPriceTier")) {
                                territoryException.AltPriceTier = TerritoryList.getJSONObject(itmp).getInt("AltPriceTier");
                            }
                            if (!TerritoryList.getJSONObject(itmp).isNull("Locked")) {
                                territoryException.Locked = TerritoryList.getJSONObject(itmp).getBoolean("Locked");
                            }
                            if (!TerritoryList.getJSONObject(itmp).isNull("TerritoryID")) {
                                territoryException.TerritoryID = TerritoryList.getJSONObject(itmp).getInt("TerritoryID");
                            }

                            ci.TerritoryExceptions.add(territoryException);
                        }
                    }

                    if (!ja.getJSONObject(i).isNull("Textadaption")) {
                        ci.Textadaption = ja.getJSONObject(i).getString("Textadaption");
                    }

                    if (!ja.getJSONObject(i).isNull("Title")) {
                        ci.Title = ja.getJSONObject(i).getString("Title");
                    }

                    if (!ja.getJSONObject(i).isNull("Translator")) {
                        ci.Translator = ja.getJSONObject(i)
                                .getString("Translator");
                    }

                    if (!ja.getJSONObject(i).isNull("Version")) {
                        ci.Version = ja.getJSONObject(i).getInt("Version");
                    }

                    if (!ja.getJSONObject(i).isNull("VideoUrls")) {
                        for (int itmp = 0; itmp < ja.getJSONObject(i).getJSONArray("VideoUrls").length(); itmp++) {
                            JSONArray VideoList = ja.getJSONObject(i).getJSONArray("VideoUrls");
                            IndexVideo iv = new IndexVideo();
                            if (!VideoList.getJSONObject(itmp).isNull("Typ")) {
                                // The JSON key "Typ" is stored in the index field of IndexVideo.
                                iv.index = VideoList.getJSONObject(itmp).getInt("Typ");
                            }
                            if (!VideoList.getJSONObject(itmp).isNull("URL")) {
                                iv.url = VideoList.getJSONObject(itmp).getString("URL");
                            }
                            ci.VideoList.add(iv);
                        }
                    }

                    if (!ja.getJSONObject(i).isNull("Images")) {
                        // Only the array is kept here; its entries are checked below.
                        Images = ja.getJSONObject(i).getJSONArray("Images");
                    } else {
                        // Resetting to null matters because the variable lives outside the product
                        // loop. Without it, a product with no Images would reuse the previous
                        // product's array.
                        Images = null;
                    }

                    if (Images != null) {
                        // Nun für alle Elemente Images durchgehen
                        for (int itmp = 0; itmp < Images.length(); itmp++) {
                            // Image entries without a Type are skipped.
                            if (!Images.getJSONObject(itmp).isNull("Type")) {

                                // The Type is compared against three exact, case-sensitive
                                // strings, and each match fills its own URL field. If two entries
                                // share a Type, the later one wins. A matching entry must have a
                                // URL key, or getString throws and the query returns null.
                                if (Images.getJSONObject(itmp).getString("Type").equals (
                                        "FeatureDE720x270")) {
                                    ci.FeatureURL = new IndexURL();
                                    ci.FeatureURL.url = new URL(Images
                                            .getJSONObject(itmp).getString("URL"));

                                } else if (Images.getJSONObject(itmp).getString("Type").equals (
                                        "FeatureDE594x368")) {
                                    ci.FeatureTabletBigURL = new IndexURL();
                                    ci.FeatureTabletBigURL.url = new URL(Images
                                            .getJSONObject(itmp).getString("URL"));
                                } else if (Images.getJSONObject(itmp).getString("Type").equals (
                                        "FeatureDE219x125")) {
                                    ci.FeatureTabletSmallURL = new IndexURL();
                                    ci.FeatureTabletSmallURL.url = new URL(Images
                                            .getJSONObject(itmp).getString("URL"));
                                }
                            }
                        }
                    }


                    // Produkte je nach App filtern; Produkte mit Altersprüfung werden nicht aufgenommen.
                    if (context.getString(R.string.MarketIDSuffix).equals("de.thewalkingdead")) {
                        // The MarketIDSuffix resource picks the filter. In this branch only items
                        // whose Serie equals one exact title pass, and items needing age
                        // verification are still left out.
                        if (ci.Serie.equals("The Walking Dead")) {
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }
                    } else if (context.getString(R.string.MarketIDSuffix).equals("de.starwars")) {
                        // This branch accepts seven exact Serie titles. The checks are separate
                        // ifs, but a Serie equals at most one of them, so an item is added no more
                        // than once.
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


                    } else if ((context.getString(R.string.innerapp).equals("Amazon")) & (context.getString(R.string.MarketIDSuffix).equals("de.syvelin"))) {
                        // This branch needs both the innerapp and MarketIDSuffix resources to
                        // match; the single & evaluates both calls and gives the same result as a
                        // logical and. Only items whose ID is in the fixed list below pass. The
                        // IDs are distinct, so each item is added at most once, and the catalog
                        // follows the server's order, not this list's.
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
                    } else {
                        // Without a matching app resource, every product passes except those that
                        // need age verification.
                        if (!ci.NeedsAgeVerification) {
                            catalog.getProductList().add(ci);
                        }
                    }
                }
            }

            // Comic List neu sortieren: zuerst die Gerätesprache, dann EN,
            // anderssprachige Einträge werden nachgestellt.
            ArrayList<ComicItem> lc = catalog.getProductList();

            // Comics nach Sprache gruppieren
            HashMap<String, ArrayList<ComicItem>> kmlci = new HashMap<String, ArrayList<ComicItem>>();
            // Items are grouped by Language, and each group keeps the server order. A null
            // Language is also a valid HashMap key, so those items form their own group.
            for (ComicItem comi : lc) {
                if (kmlci.get(comi.Language) != null) {
                    // The group list is changed in place, so putting it back stores the same
                    // reference again.
                    ArrayList<ComicItem> tmplc = kmlci.get(comi.Language);
                    tmplc.add(comi);
                    kmlci.put(comi.Language, tmplc);
                } else {
                    ArrayList<ComicItem> tmplc = new ArrayList<ComicItem>();
                    tmplc.add(comi);
                    kmlci.put(comi.Language, tmplc);
                }
            }


            // ListComicItem für Rückgabe generieren
            ArrayList<ComicItem> lc1 = new ArrayList<ComicItem>();
            // Wir wollen jetzt alle auf der Local Language hier haben
            if (kmlci.get(Locale.getDefault().getLanguage().toUpperCase()) != null) {
                // The device language code, such as "de", is upper-cased to "DE" to match the
                // Language values. lc1 then becomes that group's own list, so the EN and other
                // groups are appended to it.
                lc1 = kmlci.get(Locale.getDefault().getLanguage().toUpperCase());
                // Removing the group keeps it from being added a second time by the loop over the
                // remaining languages.
                kmlci.remove(Locale.getDefault().getLanguage().toUpperCase());
            }

            // Nun müssen wir noch alle mit der Sprache EN nehmen..
            if (kmlci.get("EN") != null) {
                // EN comes second. If the device language is English, its group was already taken
                // above and removed, so this step adds nothing.
                lc1.addAll(kmlci.get("EN"));
                kmlci.remove("EN");
            }

            //jetzt alle anderen Übersetzungen hinzu ...
            for (String key : kmlci.keySet()) {
                // The remaining groups follow HashMap iteration order, which is not defined.
                // Groups after EN can therefore come in any order, although each group keeps its
                // own items in order.
                lc1.addAll(kmlci.get(key));
            }

            // The grouped list replaces the unsorted one, and it holds exactly the same items as
            // before.
            catalog.setProductList(lc1);


            // Error catalogs also come back through here, after the grouping has run over their
            // product list.
            return catalog;
        } catch (URISyntaxException e) {
            // Raised only by the URI check, before any client or request exists.
            e.printStackTrace();
        } catch (MalformedURLException e) {
            // Comes from a cover, thumbnail or feature image address that cannot be parsed.
            e.printStackTrace();
        } catch (IOException e) {
            // Covers network failures during execute and while reading the response body.
            e.printStackTrace();
        } catch (JSONException e) {
            // Covers a body that is not JSON, a missing required key, or a value of the wrong type
            // anywhere in the product data.
            e.printStackTrace();
        } finally {
            if (connection != null) {
                // Runs both after a normal return and after a caught exception, releasing the
                // client's connections in either case.
                connection.getConnectionManager().shutdown();
            }
        }
        // Reached only through one of the caught exceptions. Callers must treat null as a failed
        // load, which is separate from an error catalog.
        return null;

    }


}
