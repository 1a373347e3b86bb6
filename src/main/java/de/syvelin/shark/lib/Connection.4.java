package de.syvelin.shark.lib;

import android.content.Context;

import de.syvelin.inapppurchase.R;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the catalog JSON into a CatalogItem. The class only has a static parser and holds no
 * state.
 */
public class Connection {

    /**
     * Expects an object with an optional ErrorCode and Message, and a Products object holding
     * LastUpdate and List. A nonzero ErrorCode returns a catalog that carries only the code and
     * message. Otherwise it returns a catalog with the filtered product list. Any exception
     * returns null. The context is read only for the resource strings that pick the filter at the
     * end.
     */
    public static CatalogItem queryProductsParse(final String Json, Context context) {
        try {
            JSONObject jsonproductobject = new JSONObject(Json);
            JSONObject products = null;
            JSONArray list = null;
            // The catalog is built before the error check so the error path can return it. Nothing
            // is added to its product list on that path.
            CatalogItem catalog = new CatalogItem();

            // ERROR IN CATALOG SCHEME
            if (jsonproductobject.isNull("ErrorCode") || jsonproductobject.getInt("ErrorCode") == 0) {
            } else {
                // Any nonzero ErrorCode ends parsing here, and Products is never read. An absent,
                // null or zero ErrorCode carries on. A non-numeric ErrorCode makes getInt throw,
                // and the method then returns null.
                catalog.setErrorCode(jsonproductobject.getInt("ErrorCode"));
                if (!jsonproductobject.isNull("Message")) {
                    catalog.setMessage(jsonproductobject.getString("Message"));
                }
                return catalog;
            }

            // PARSE CATALOG
            if (!jsonproductobject.isNull("Products")) {
                // A missing or null Products leaves products null. The next isNull call then
                // throws a NullPointerException, which the last catch turns into a null return.
                products = jsonproductobject.getJSONObject("Products");
            }

            // GET CATALOG VALUES
            if (!products.isNull("LastUpdate")) {
                String date = (products.getString("LastUpdate"));
                // LastUpdate is in seconds and Date takes milliseconds. For example, "1400000000"
                // becomes 1400000000000 ms. getString gives the text of a numeric value, so a
                // number or a string both parse. A fractional or non-numeric value throws
                // NumberFormatException, and the method returns null.
                Date d = new Date(Long.parseLong(date) * 1000L);
                catalog.setDate(d);
            }

            if (!products.isNull("List")) {
                list = products.getJSONArray("List");
            }

            // PARSE PRODUCTLIST
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {

                    // Every entry is parsed in full before the filter at the end decides whether
                    // to keep it. A bad field in an entry that would be filtered out still makes
                    // the whole method return null.
                    ComicItem ci = new ComicItem();
                    
                    if (!list.getJSONObject(i).isNull("Age")) {
                        ci.Age = list.getJSONObject(i).getString("Age");
                    }

                    // h is reused as the index of each array loop below, and every loop resets it
                    // to 0.
                    int h;

                    // Each element must be an object, or getJSONObject throws. Keys missing from
                    // an element leave that field unset. One AssociatedComics is added per
                    // element, in array order.
                    if (!list.getJSONObject(i).isNull("AssociatedComics")) {
                        for (h = 0; h < list.getJSONObject(i)
                                .getJSONArray("AssociatedComics").length(); h++) {

                            AssociatedComics associatedComics = new AssociatedComics();

                            if (!list.getJSONObject(i)
                                    .getJSONArray("AssociatedComics").getJSONObject(h)
                                    .isNull("ID")) {
                                associatedComics.ID = list.getJSONObject(i)
                                        .getJSONArray("AssociatedComics").getJSONObject(h)
                                        .getInt("ID");
                            }

                            if (!list.getJSONObject(i)
                                    .getJSONArray("AssociatedComics").getJSONObject(h).isNull
                                    ("Subtitle")) {
                                associatedComics.Subtitle = list.getJSONObject(i)
                                        .getJSONArray("AssociatedComics").getJSONObject(h)
                                        .getString("Subtitle");
                            }

                            if (!list.getJSONObject(i)
                                    .getJSONArray("AssociatedComics").getJSONObject(h).isNull
                                    ("Title")) {
                                associatedComics.Title = list.getJSONObject(i)
                                        .getJSONArray("AssociatedComics").getJSONObject(h)
                                        .getString("Title");
                            }

                            ci.associatedComics.add(associatedComics);
                        }
                    }
                    
                    if (!list.getJSONObject(i).isNull("AssociatedProducts")) {
                        for (h = 0; h < list.getJSONObject(i)
                                .getJSONArray("AssociatedProducts").length(); h++) {
                            // Each element is read with getInt, so a non-numeric element fails the
                            // whole parse.
                            ci.AssociatedProducts.add(list.getJSONObject(i)
                                    .getJSONArray("AssociatedProducts").getInt(h));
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
                    	ci.CoverThumbURL = new IndexURL();
                        // The URL constructor throws MalformedURLException on text it cannot
                        // parse, and that fails the whole catalog. An IndexURL is created only
                        // when the key is present and non-null.
                        ci.CoverThumbURL.url = new URL(list.getJSONObject(i)
                                .getString("CoverThumbURL"));
                    }

                    if (!list.getJSONObject(i).isNull("CoverURL")) {
                    	ci.CoverURL = new IndexURL();
                    	ci.CoverURL.url = new URL(list.getJSONObject(i).getString("CoverURL"));
                    }

                    if (!list.getJSONObject(i).isNull("Description")) {
                        ci.Description = list.getJSONObject(i).getString("Description");
                    }

                    if (!list.getJSONObject(i).isNull("Direction")) {
                        // Boolean.parseBoolean gives true only for "true", ignoring case. Any
                        // other text, such as "1" or "yes", becomes false. A JSON boolean reaches
                        // it as "true" or "false" through getString. The same rule holds for every
                        // flag read this way below.
                        ci.Direction = Boolean.parseBoolean(list.getJSONObject(i)
                                .getString("Direction"));
                    }

                    if (!list.getJSONObject(i).isNull("Download")) {
                        ci.Download = (list.getJSONObject(i).getInt("Download"));
                    }

                    if (!list.getJSONObject(i).isNull("Drawings")) {
                        ci.Drawings = list.getJSONObject(i).getString("Drawings");
                    }

                    if (!list.getJSONObject(i).isNull("FlatAllowed")) {
                        // getBoolean is stricter than parseBoolean. It accepts only a boolean or
                        // the text "true" or "false", and throws on anything else, which fails the
                        // whole parse.
                        ci.FlatAllowed = (list.getJSONObject(i)
                                .getBoolean("FlatAllowed"));
                    }

                    if (!list.getJSONObject(i).isNull("Genres")) {
                      for (h = 0; h < list.getJSONObject(i)
                                .getJSONArray("Genres").length(); h++) {
                            ci.Genres.add(list.getJSONObject(i)
                                    .getJSONArray("Genres").getInt(h));
                        }
                    }
                    
                    if (!list.getJSONObject(i).isNull("HasFear")) {
                        ci.HasFear = (Boolean.parseBoolean(list.getJSONObject(i)
                                .getString("HasFear")));
                    }

                    if (!list.getJSONObject(i).isNull("HasSex")) {
                        ci.HasSex = (Boolean.parseBoolean(list.getJSONObject(i)
                                .getString("HasSex")));
                    }

                    if (!list.getJSONObject(i).isNull("HasSounds")) {
                        ci.HasSounds = (Boolean.parseBoolean(list.getJSONObject(i)
                                .getString("HasSounds")));
                    }

                    if (!list.getJSONObject(i).isNull("HasViolence")) {
                        ci.HasViolence = Boolean.parseBoolean(list.getJSONObject(i)
                                .getString("HasViolence"));
                    }

                    if (!list.getJSONObject(i).isNull("ID")) {
                        ci.ID = list.getJSONObject(i).getInt("ID");
                    }

                    if (!list.getJSONObject(i).isNull("Inking")) {
                        ci.Inking = list.getJSONObject(i).getString("Inking");
                    }

                    if (!list.getJSONObject(i).isNull("IsColored")) {
                        ci.IsColored = Boolean.parseBoolean(list.getJSONObject(i)
                                .getString("IsColored"));
                    }

                    if (!list.getJSONObject(i).isNull("IsLocked")) {
                        ci.IsLocked = Boolean.parseBoolean(list.getJSONObject(i)
                                .getString("IsLocked"));
                    }

                    if (!list.getJSONObject(i).isNull("IsPhysical")) {
                        ci.IsPhysical = Boolean.parseBoolean(list.getJSONObject(i)
                                .getString("IsPhysical"));
                    }

                    if (!list.getJSONObject(i).isNull("IsTrail")) {
                        ci.IsTrail = Boolean.parseBoolean(list.getJSONObject(i)
                                .getString("IsTrail"));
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
                        // This flag gates every branch of the filter at the end. An entry with it
                        // set to true is never added to the product list.
                        ci.NeedsAgeVerification = list.getJSONObject(i)
                                .getBoolean("NeedsAgeVerification");
                    }

                    if (!list.getJSONObject(i).isNull("NrSoldDuringPeriod")) {
                        ci.NrSoldDuringPeriod = list.getJSONObject(i).getInt
                                ("NrSoldDuringPeriod");
                    }

                    if (!list.getJSONObject(i).isNull("OriginalTitle")) {
                        ci.OriginalTitle = list.getJSONObject(i).getString("OriginalTitle");
                    }

                    if (!list.getJSONObject(i).isNull("Pages")) {
                        ci.Pages = list.getJSONObject(i).getInt("Pages");
                    }

                    if (!list.getJSONObject(i).isNull("PartsOfMultipartComic")) {
                        for (h = 0; h < list.getJSONObject(i)
                                .getJSONArray("PartsOfMultipartComic").length(); h++) {
                            ci.PartsOfMultipartComic.add(list.getJSONObject(i)
                                    .getJSONArray("PartsOfMultipartComic").getInt(h));
                        }
                    }

                    if (!list.getJSONObject(i).isNull("PhysicalExtensionSet")) {
                        for (h = 0; h < list.getJSONObject(i)
                                .getJSONArray("PhysicalExtensionSet").length(); h++) {

                            JSONArray PhysicalExtensionSet1 = list.getJSONObject(i)
                                    .getJSONArray("PhysicalExtensionSet");
                            PhysicalExtensionSet phs = new PhysicalExtensionSet();

                            if (PhysicalExtensionSet1.getJSONObject(h)
                                    .isNull("ID")) {
                            } else {
                                phs.ID = PhysicalExtensionSet1.getJSONObject(h)
                                        .getInt("ID");
                            }

                            if (PhysicalExtensionSet1.getJSONObject(h)
                                    .isNull("IsbnGtinPN")) {
                            } else {
                                phs.IsbnGtinPN = PhysicalExtensionSet1.getJSONObject(h)
                                        .getString("IsbnGtinPN");
                            }

                            if (PhysicalExtensionSet1.getJSONObject(h)
                                    .isNull("OnStock")) {
                            } else {
                                phs.OnStock = PhysicalExtensionSet1.getJSONObject(h)
                                        .getInt("OnStock");
                            }

                            int g;

                            if (PhysicalExtensionSet1.getJSONObject(h)
                                    .isNull("OptionSet")) {
                            } else {
                                for (g = 0; g < PhysicalExtensionSet1.getJSONObject(h)
                                        .getJSONArray("OptionSet").length(); g++) {

                                    JSONArray OptionSet1 = PhysicalExtensionSet1.getJSONObject
                                            (h).getJSONArray("OptionSet");
                                    OptionSet os = new OptionSet();

                                    if (OptionSet1.getJSONObject(g)
                                            .isNull("OptionName")) {
                                    } else {
                                        os.OptionName = OptionSet1.getJSONObject(g)
                                                .getString("OptionName");
                                    }

                                    if (OptionSet1.getJSONObject(g)
                                            .isNull("OptionType")) {
                                    } else {
                                        os.OptionType = OptionSet1.getJSONObject(g)
                                                .getString("OptionType");
                                    }
                                }

                            }

                            if (PhysicalExtensionSet1.getJSONObject(h)
                                    .isNull("PeriodOfSupply")) {
                            } else {
                                phs.PeriodOfSupply = PhysicalExtensionSet1.getJSONObject(h)
                                        .getInt("PeriodOfSupply");
                            }

                            if (PhysicalExtensionSet1.getJSONObject(h)
                                    .isNull("RegionalPrices")) {
                            } else {
                                for (g = 0; g < PhysicalExtensionSet1.getJSONObject(h)
                                        .getJSONArray("RegionalPrices").length(); g++) {

                                    JSONArray RegionalPrices1 = PhysicalExtensionSet1
                                            .getJSONObject(h).getJSONArray("RegionalPrices");
                                    RegionalPrices rp = new RegionalPrices();

                                    if (RegionalPrices1.getJSONObject(g)
                                            .isNull("Currency")) {
                                    } else {
                                        rp.Currency = RegionalPrices1.getJSONObject(g)
                                                .getString("Currency");
                                    }

                                    if (RegionalPrices1.getJSONObject(g)
                                            .isNull("Price")) {
                                    } else {
                                        // Price and Tax are read as text and then parsed, so
                                        // numeric and string values both work. Non-numeric text
                                        // throws NumberFormatException, and the method returns
                                        // null.
                                        rp.Price = Float.parseFloat(RegionalPrices1
                                                .getJSONObject(g).getString("Price"));
                                    }

                                    if (RegionalPrices1.getJSONObject(g)
                                            .isNull("Territory")) {
                                    } else {
                                        rp.Territory = RegionalPrices1.getJSONObject(g)
                                                .getString("Territory");
                                    }

                                    if (RegionalPrices1.getJSONObject(g)
                                            .isNull("Tax")) {
                                    } else {
                                        rp.Tax = Float.parseFloat(RegionalPrices1
                                                .getJSONObject(g).getString("Tax"));
                                    }
                                }
                            }
                        }
                    }

                    if (!list.getJSONObject(i).isNull("PriceList")) {
                        for (h = 0; h < list.getJSONObject(i)
                                .getJSONArray("PriceList").length(); h++) {

                            JSONArray PriceList = list.getJSONObject(i)
                                    .getJSONArray("PriceList");
                            ShopPrice sp = new ShopPrice();

                            if (PriceList.getJSONObject(h)
                                    .isNull("Currency")) {
                            } else {
                                sp.Currency = PriceList.getJSONObject(h)
                                        .getString("Currency");
                            }

                            if (PriceList.getJSONObject(h)
                                    .isNull("Value")) {
                            } else {
                                // The double is narrowed to float. A value such as 2.99 keeps only
                                // float precision.
                                sp.Value = (float) PriceList.getJSONObject(h)
                                        .getDouble("Value");
                            }

                            ci.PriceList.add(sp);
                        }
                    }

                    if (!list.getJSONObject(i).isNull("Publisher")) {
                        ci.Publisher = (list.getJSONObject(i)
                                .getString("Publisher"));
                    }

                    if (!list.getJSONObject(i).isNull("PublisherId")) {
                        ci.PublisherId = (list.getJSONObject(i).getInt("PublisherId"));
                    }

                    if (!list.getJSONObject(i).isNull("RateCount")) {
                        ci.RateCount = (list.getJSONObject(i).getInt("RateCount"));
                    }

                    if (!list.getJSONObject(i).isNull("Rated")) {
                        ci.Rated = (Boolean.parseBoolean(list.getJSONObject(i)
                                .getString("Rated")));
                    }

                    if (!list.getJSONObject(i).isNull("ReleaseDate")) {
                        // The value is in seconds, so it is converted to milliseconds for the
                        // Date. For example, "1400000000" becomes 1400000000000 ms.
                        String date = (list.getJSONObject(i).getString("ReleaseDate"));
                        Date d = new Date(Long.parseLong(date) * 1000L);
                        ci.ReleaseDate = d;
                        // The same key is read again with getInt, so ReleaseDateInt keeps the raw
                        // seconds next to the Date.
                        ci.ReleaseDateInt = (list.getJSONObject(i).getInt("ReleaseDate"));
                    }

                    if (!list.getJSONObject(i).isNull("Serie")) {
                        ci.Serie = (list.getJSONObject(i).getString("Serie"));
                    }

                    if (!list.getJSONObject(i).isNull("SerieId")) {
                        ci.SerieId = (list.getJSONObject(i).getInt("SerieId"));
                    }

                    if (!list.getJSONObject(i).isNull("SeriesCurrentParts")) {
                        ci.SeriesCurrentParts = (list.getJSONObject(i)
                                .getInt("SeriesCurrentParts"));
                    }

                    if (!list.getJSONObject(i).isNull("SeriesTotalParts")) {
                        ci.SeriesTotalParts = (list.getJSONObject(i)
                                .getInt("SeriesTotalParts"));
                    }

                    if (!list.getJSONObject(i).isNull("Subtitle")) {
                        ci.Subtitle = (list.getJSONObject(i).getString("Subtitle"));
                    }

                    if (!list.getJSONObject(i).isNull("Teaser")) {
                        ci.Teaser = (list.getJSONObject(i).getString("Teaser"));
                    }

                    if (!list.getJSONObject(i).isNull("TerritoryExceptions")) {
                        for (h = 0; h < list.getJSONObject(i)
                                .getJSONArray("TerritoryExceptions").length(); h++) {

                            JSONArray TerritoryList = list.getJSONObject(i).getJSONArray
                                    ("TerritoryExceptions");
                            TerritoryException territoryException = new TerritoryException();

                            if (TerritoryList.getJSONObject(h)
                                    .isNull("AltPriceTier")) {
                            } else {
                                territoryException.AltPriceTier = TerritoryList
                                        .getJSONObject(h).getInt("AltPriceTier");
                            }

                            if (TerritoryList.getJSONObject(h)
                                    .isNull("Locked")) {
                            } else {
                                territoryException.Locked = (TerritoryList
                                        .getJSONObject(h).getBoolean("Locked"));
                            }

                            if (TerritoryList.getJSONObject(h)
                                    .isNull("TerritoryID")) {
                            } else {
                                territoryException.TerritoryID = TerritoryList
                                        .getJSONObject(h).getInt("TerritoryID");
                            }

                            ci.TerritoryExceptions.add(territoryException);
                        }
                    }

                    if (!list.getJSONObject(i).isNull("Textadaption")) {
                        ci.Textadaption = (list.getJSONObject(i).getString("Textadaption"));
                    }

                    if (!list.getJSONObject(i).isNull("Title")) {
                        ci.Title = (list.getJSONObject(i).getString("Title"));
                    }

                    if (!list.getJSONObject(i).isNull("Translator")) {
                        ci.Translator = (list.getJSONObject(i).getString("Translator"));
                    }

                    if (!list.getJSONObject(i).isNull("Version")) {
                        ci.Version = (list.getJSONObject(i).getInt("Version"));
                    }

                    if (!list.getJSONObject(i).isNull("VideoUrls")) {
                        for (h = 0; h < list.getJSONObject(i)
                                .getJSONArray("VideoUrls").length(); h++) {

                            JSONArray VideoList = list.getJSONObject(i)
                                    .getJSONArray("VideoUrls");
                            IndexVideo iv = new IndexVideo();

                            if (VideoList.getJSONObject(h)
                                    .isNull("Typ")) {
                            } else {
                                iv.index = (VideoList.getJSONObject(h).getInt("Typ"));
                            }

                            if (VideoList.getJSONObject(h)
                                    .isNull("URL")) {
                            } else {
                                iv.url = VideoList.getJSONObject(h).getString("URL");
                            }

                            ci.VideoList.add(iv);
                        }
                    }

                    // ADD TO PRODUCT LIST
                    if (context.getString(R.string.MarketIDSuffix).equals("de.thewalkingdead")) {
                        // Only an exact, case-sensitive match on the listed series name is kept.
                        if (ci.Serie.equals("The Walking Dead") && !ci.NeedsAgeVerification) {
                            catalog.getProductList().add(ci);
                        }

                    } else if (context.getString(R.string.MarketIDSuffix).equals("de.starwars")) {
                        // The series names in this branch are all different, so an entry matches
                        // at most one test and is added at most once.
                        if (ci.Serie.equals("Star Wars") && !ci.NeedsAgeVerification) {
                            catalog.getProductList().add(ci);
                        }

                        if (ci.Serie.equals("Star Wars Essentials") && !ci.NeedsAgeVerification) {
                            catalog.getProductList().add(ci);
                        }

                        if (ci.Serie.equals("Star Wars Sonderband") && !ci.NeedsAgeVerification) {
                            catalog.getProductList().add(ci);
                        }

                        if (ci.Serie.equals("Star Wars Masters Series") && !ci.NeedsAgeVerification) {
                            catalog.getProductList().add(ci);
                        }

                        if (ci.Serie.equals("Jedi") && !ci.NeedsAgeVerification) {
                            catalog.getProductList().add(ci);
                        }

                        if (ci.Serie.equals("Star Wars Episode 1") && !ci.NeedsAgeVerification) {
                            catalog.getProductList().add(ci);
                        }

                        if (ci.Serie.equals("Star Wars: The Clone Wars") && !ci.NeedsAgeVerification) {
                            catalog.getProductList().add(ci);
                        }

                    } else if (!context.getString(R.string.PublisherID).equals("0")) {
                        // The resource is parsed again for every entry, and only entries with an
                        // equal PublisherId are kept.
                        if (ci.PublisherId == Integer.parseInt(context.getString(R.string.PublisherID))
                                && !ci.NeedsAgeVerification) {
                            catalog.getProductList().add(ci);
                        }
                    } else {
                        // The non-short-circuit & reads both resource strings either way. The
                        // result is the same as with &&.
                        if (context.getString(R.string.innerapp).equals("Amazon")
                                & context.getString(R.string.MarketIDSuffix).equals("de.samplevendor")) {
                            // A fixed list of IDs is kept here. Each ID appears once, so an entry
                            // is added at most once. The product list follows the input order, not
                            // the order of these tests.
                            if (ci.ID == 102 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 103 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 104 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 105 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 106 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 107 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 108 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 873 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 874 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 881 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 137 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 138 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 139 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 140 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 724 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 725 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 163 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 164 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 165 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 905 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 907 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 908 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 894 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 920 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 1020 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 1021 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 1022 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 1023 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 1024 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                            if (ci.ID == 1025 && !ci.NeedsAgeVerification) catalog.getProductList().add(ci);
                        } else {
                            // With no other filter configured, every entry without age
                            // verification is kept.
                            if (!ci.NeedsAgeVerification) {
                                catalog.getProductList().add(ci);
                            }
                        }
                    }
                }
            }
            // The catalog is returned even if no entry passed the filter.
            return catalog;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
