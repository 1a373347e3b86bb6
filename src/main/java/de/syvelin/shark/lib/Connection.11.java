/*
 * Fetches a top-rated product list from a store web service over HTTP GET and turns the JSON reply
 * into a catalog object holding comic items. The single static method reads the whole response
 * body and shuts the client down. It then either copies an error code and message into the
 * catalog, or walks the product list field by field, building nested price, territory, video and
 * physical-extension objects. Afterwards it regroups the items by language code and returns the
 * catalog, or null when a checked exception from the request, URL building or JSON access occurs.
 */
package de.syvelin.shark.lib;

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
 * Holds the static method that downloads the top-rated product list from the
 * store service, parses the JSON response into catalog and comic item objects,
 * and groups the results so that the user's language comes first, then English,
 * then all other languages.
 */
public class Connection {



	/**
	 * Builds a new catalog on every call and keeps no state between calls. Checked exceptions are
	 * printed and turn into a null return, so callers must test for null before use. Unchecked
	 * ones, such as NumberFormatException from the text-to-number parsing below, are not caught
	 * and reach the caller.
	 */
	public static CatalogItem queryTopRatingProducts(){
		String url="https://shop.example/StoreService/QueryTopRatingProducts";
		try {
			// validates the URL syntax
			new URI(url);

			// A fresh client is made per call, and its connection manager is shut down in the
			// finally block below, so it cannot serve a second request.
			HttpClient connection=new DefaultHttpClient();
			HttpGet get=new HttpGet(url);
			get.setHeader("Content-type","text/json");

			HttpResponse response;
			String result;
			try{
				// The body must be read into a string before the finally block runs, because
				// shutting down the connection manager releases the connection the entity is
				// streamed from.
				response=connection.execute(get);
				result=EntityUtils.toString(response.getEntity());
			}finally{
				connection.getConnectionManager().shutdown();
			}

			// Throws JSONException if the body is not a JSON object, for example an HTML error
			// page, which ends in a null return.
			JSONObject jsonproductobject=new JSONObject(result);

			// Both stay null unless the reply carries them; when list stays null the item loop is
			// skipped and the catalog has no parsed items.
			JSONObject products=null;
			JSONArray list=null;

			CatalogItem catalog=new CatalogItem();

			// isNull is true for a missing key as well as a JSON null. A reply with ErrorCode 0 or
			// no ErrorCode counts as success; any other value fills only the error fields and
			// skips product parsing, while the language grouping below still runs on both
			// branches.
			if(!jsonproductobject.isNull("ErrorCode") && jsonproductobject.getInt("ErrorCode")!=0){
				catalog.setErrorCode(jsonproductobject.getInt("ErrorCode"));
				if(!jsonproductobject.isNull("Message"))
				catalog.setMessage(jsonproductobject.getString("Message"));
				}else{
					if(!jsonproductobject.isNull("Products"))
						products=jsonproductobject.getJSONObject("Products");
					if(products!=null && !products.isNull("LastUpdate")){
						String date=products.getString("LastUpdate");
						// LastUpdate is a count of seconds sent as text; multiplying by 1000 gives
						// the milliseconds Date expects, so "1400000000" becomes 1400000000000 ms.
						// The multiplication is done on a long, so it does not overflow as an int
						// would.
						Date d=new Date(Long.parseLong(date)*1000);
						catalog.setDate(d);

						}
					if(products!=null && !products.isNull("List"))
					list=products.getJSONArray("List");
						



			// A new item object is created for each list element, so no field values carry over
			// from one item to the next.
			ComicItem ci;

			if(list!=null){
				for(int i=0;i<list.length();i++){
					ci=new ComicItem();
					int j;
					// Every field below follows the same pattern: it is copied only when present
					// and not null, otherwise the item keeps whatever default ComicItem gives it.
					// Nested arrays are appended to the item's lists in the order they appear in
					// the JSON.
					if(!list.getJSONObject(i).isNull("Age"))
					ci.Age=list.getJSONObject(i).getString("Age");
					if(!list.getJSONObject(i).isNull("AssociatedComics")){
						// Each associated comic gets its own object even if all three of its keys
						// are missing, so the list length matches the JSON array length.
						for(j=0;j<list.getJSONObject(i).getJSONArray("AssociatedComics").length();j++){
							AssociatedComics associatedComics=new AssociatedComics();
							if(!list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(j).isNull("ID"))
							associatedComics.ID=list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(j).getInt("ID");
							if(!list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(j).isNull("Subtitle"))
							associatedComics.Subtitle=list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(j).getString("Subtitle");
							if(!list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(j).isNull("Title"))
							associatedComics.Title=list.getJSONObject(i).getJSONArray("AssociatedComics").getJSONObject(j).getString("Title");
							

							ci.associatedComics.add(associatedComics);
							}
						}
					if(!list.getJSONObject(i).isNull("AssociatedProducts")){
						for(j=0;j<list.getJSONObject(i).getJSONArray("AssociatedProducts").length();j++){
							
							ci.AssociatedProducts.add(list.getJSONObject(i).getJSONArray("AssociatedProducts").getInt(j));
							}
						}
					if(!list.getJSONObject(i).isNull("Author"))
					ci.Author=list.getJSONObject(i).getString("Author");
					if(!list.getJSONObject(i).isNull("Coloring"))
					ci.Coloring=list.getJSONObject(i).getString("Coloring");
					if(!list.getJSONObject(i).isNull("CoverArtist"))
					ci.CoverArtist=list.getJSONObject(i).getString("CoverArtist");
					if(!list.getJSONObject(i).isNull("CoverThumbURL")){
						ci.CoverThumbURL=new IndexURL();
						// new URL throws MalformedURLException on an unparseable address, which
						// aborts the whole query with null rather than skipping just this item.
						ci.CoverThumbURL.url=new URL(list.getJSONObject(i).getString("CoverThumbURL"));
						}
					if(!list.getJSONObject(i).isNull("CoverURL")){
						ci.CoverURL=new IndexURL();
						ci.CoverURL.url=new URL(list.getJSONObject(i).getString("CoverURL"));
					}
					if(!list.getJSONObject(i).isNull("Description"))
					ci.Description=list.getJSONObject(i).getString("Description");
					// These flags are read as text; Boolean.parseBoolean yields true only for
					// "true" in any letter case and false for anything else.
					if(!list.getJSONObject(i).isNull("Direction"))
					ci.Direction=Boolean.parseBoolean(list.getJSONObject(i).getString("Direction"));
					if(!list.getJSONObject(i).isNull("Download"))
					ci.Download=list.getJSONObject(i).getInt("Download");
					if(!list.getJSONObject(i).isNull("Drawings"))
					ci.Drawings=list.getJSONObject(i).getString("Drawings");
					// Unlike the text-parsed flags, FlatAllowed and NeedsAgeVerification are read
					// with getBoolean.
					if(!list.getJSONObject(i).isNull("FlatAllowed"))
					ci.FlatAllowed=list.getJSONObject(i).getBoolean("FlatAllowed");
					if(!list.getJSONObject(i).isNull("Genres")){
						for(j=0;j<list.getJSONObject(i).getJSONArray("Genres").length();j++){
							ci.Genres.add(list.getJSONObject(i).getJSONArray("Genres").getInt(j));
							}
						}
					if(!list.getJSONObject(i).isNull("HasFear"))
					ci.HasFear=Boolean.parseBoolean(list.getJSONObject(i).getString("HasFear"));
					if(!list.getJSONObject(i).isNull("HasSex"))
					ci.HasSex=Boolean.parseBoolean(list.getJSONObject(i).getString("HasSex"));
					if(!list.getJSONObject(i).isNull("HasSounds"))
					ci.HasSounds=Boolean.parseBoolean(list.getJSONObject(i).getString("HasSounds"));
					if(!list.getJSONObject(i).isNull("HasViolence"))
					ci.HasViolence=Boolean.parseBoolean(list.getJSONObject(i).getString("HasViolence"));
					if(!list.getJSONObject(i).isNull("ID"))
					ci.ID=list.getJSONObject(i).getInt("ID");
					if(!list.getJSONObject(i).isNull("Inking"))
					ci.Inking=list.getJSONObject(i).getString("Inking");
					if(!list.getJSONObject(i).isNull("IsColored"))
					ci.IsColored=Boolean.parseBoolean(list.getJSONObject(i).getString("IsColored"));
					if(!list.getJSONObject(i).isNull("IsLocked"))
					ci.IsLocked=Boolean.parseBoolean(list.getJSONObject(i).getString("IsLocked"));
					if(!list.getJSONObject(i).isNull("IsPhysical"))
					ci.IsPhysical=Boolean.parseBoolean(list.getJSONObject(i).getString("IsPhysical"));
					if(!list.getJSONObject(i).isNull("IsTrail"))
					ci.IsTrail=Boolean.parseBoolean(list.getJSONObject(i).getString("IsTrail"));
					if(!list.getJSONObject(i).isNull("Language"))
					ci.Language=list.getJSONObject(i).getString("Language");
					if(!list.getJSONObject(i).isNull("LastReadPage"))
					ci.LastReadPage=list.getJSONObject(i).getInt("LastReadPage");
					if(!list.getJSONObject(i).isNull("LastReadPanel"))
					ci.LastReadPanel=list.getJSONObject(i).getInt("LastReadPanel");
					if(!list.getJSONObject(i).isNull("LastTimeRead"))
					ci.LastTimeRead=list.getJSONObject(i).getInt("LastTimeRead");
					// The per-item LastUpdate is kept as a raw int, unlike the catalog-level
					// LastUpdate, which is converted to a Date.
					if(!list.getJSONObject(i).isNull("LastUpdate"))
					ci.LastUpdate=list.getJSONObject(i).getInt("LastUpdate");
					if(!list.getJSONObject(i).isNull("Likes"))
					ci.Likes=list.getJSONObject(i).getInt("Likes");
					if(!list.getJSONObject(i).isNull("MarketID"))
					ci.MarketID=list.getJSONObject(i).getString("MarketID");
					if(!list.getJSONObject(i).isNull("NeedsAgeVerification"))
					ci.NeedsAgeVerification=list.getJSONObject(i).getBoolean("NeedsAgeVerification");
					if(!list.getJSONObject(i).isNull("NrSoldDuringPeriod"))
					ci.NrSoldDuringPeriod=list.getJSONObject(i).getInt("NrSoldDuringPeriod");
					if(!list.getJSONObject(i).isNull("OriginalTitle"))
					ci.OriginalTitle=list.getJSONObject(i).getString("OriginalTitle");
					if(!list.getJSONObject(i).isNull("Pages"))
					ci.Pages=list.getJSONObject(i).getInt("Pages");
					if(!list.getJSONObject(i).isNull("PartsOfMultipartComic")){
						for(j=0;j<list.getJSONObject(i).getJSONArray("PartsOfMultipartComic").length();j++){
							ci.PartsOfMultipartComic.add(list.getJSONObject(i).getJSONArray("PartsOfMultipartComic").getInt(j));
							}
						}
					if(!list.getJSONObject(i).isNull("PhysicalExtensionSet")){
						for(j=0;j<list.getJSONObject(i).getJSONArray("PhysicalExtensionSet").length();j++){
							// Each element of this array becomes one PhysicalExtensionSet carrying
							// its own option list and regional price list, filled by the inner k
							// loops.
							JSONArray PhysicalExtensionSet1=list.getJSONObject(i).getJSONArray("PhysicalExtensionSet");
							PhysicalExtensionSet phs=new PhysicalExtensionSet();
							if(!PhysicalExtensionSet1.getJSONObject(j).isNull("ID"))
							phs.ID=PhysicalExtensionSet1.getJSONObject(j).getInt("ID");
							if(!PhysicalExtensionSet1.getJSONObject(j).isNull("IsbnGtinPN"))
							phs.IsbnGtinPN=PhysicalExtensionSet1.getJSONObject(j).getString("IsbnGtinPN");
							if(!PhysicalExtensionSet1.getJSONObject(j).isNull("OnStock"))
							phs.OnStock=PhysicalExtensionSet1.getJSONObject(j).getInt("OnStock");
							
							int k;
							if(!PhysicalExtensionSet1.getJSONObject(j).isNull("OptionSet")){
								for(k=0;k<PhysicalExtensionSet1.getJSONObject(j).getJSONArray("OptionSet").length();k++){
									JSONArray OptionSet1=PhysicalExtensionSet1.getJSONObject(j).getJSONArray("OptionSet");
									OptionSet os=new OptionSet();
									if(!OptionSet1.getJSONObject(k).isNull("OptionName"))
									os.OptionName=OptionSet1.getJSONObject(k).getString("OptionName");
									if(!OptionSet1.getJSONObject(k).isNull("OptionType"))
									os.OptionType=OptionSet1.getJSONObject(k).getString("OptionType");
									phs.OptionSet.add(os);
									}
								}
							if(!PhysicalExtensionSet1.getJSONObject(j).isNull("PeriodOfSupply"))
							phs.PeriodOfSupply=PhysicalExtensionSet1.getJSONObject(j).getInt("PeriodOfSupply");
							if(!PhysicalExtensionSet1.getJSONObject(j).isNull("RegionalPrices")){
								for(k=0;k<PhysicalExtensionSet1.getJSONObject(j).getJSONArray("RegionalPrices").length();k++){
									JSONArray RegionalPrices1=PhysicalExtensionSet1.getJSONObject(j).getJSONArray("RegionalPrices");
									RegionalPrices rp=new RegionalPrices();
									if(!RegionalPrices1.getJSONObject(k).isNull("Currency"))
									rp.Currency=RegionalPrices1.getJSONObject(k).getString("Currency");
									// Price and Tax arrive as text and are parsed with
									// Float.parseFloat; a non-numeric value throws
									// NumberFormatException, which is not one of the caught
									// exceptions.
									if(!RegionalPrices1.getJSONObject(k).isNull("Price"))
									rp.Price=Float.parseFloat(RegionalPrices1.getJSONObject(k).getString("Price"));
									if(!RegionalPrices1.getJSONObject(k).isNull("Territory"))
									rp.Territory=RegionalPrices1.getJSONObject(k).getString("Territory");
									if(!RegionalPrices1.getJSONObject(k).isNull("Tax"))
									rp.Tax=Float.parseFloat(RegionalPrices1.getJSONObject(k).getString("Tax"));
									phs.RegionalPrices.add(rp);
									}
								}
							ci.PhysicalExtensionSet.add(phs);
							}
						}
					if(!list.getJSONObject(i).isNull("PriceList")){
						for(j=0;j<list.getJSONObject(i).getJSONArray("PriceList").length();j++){

							JSONArray PriceList=list.getJSONObject(i).getJSONArray("PriceList");
							ShopPrice sp=new ShopPrice();

							if(!PriceList.getJSONObject(j).isNull("Currency"))
							sp.Currency=PriceList.getJSONObject(j).getString("Currency");

							// Value is read as a JSON number with getDouble and narrowed to float,
							// so a value such as 4.99 is stored as the nearest float.
							if(!PriceList.getJSONObject(j).isNull("Value"))
							sp.Value=(float) PriceList.getJSONObject(j).getDouble("Value");

							ci.PriceList.add(sp);
							}
						}
					if(!list.getJSONObject(i).isNull("Publisher"))
					ci.Publisher=list.getJSONObject(i).getString("Publisher");
					if(!list.getJSONObject(i).isNull("PublisherId"))
					ci.PublisherId=list.getJSONObject(i).getInt("PublisherId");
					if(!list.getJSONObject(i).isNull("RateCount"))
					ci.RateCount=list.getJSONObject(i).getInt("RateCount");
					if(!list.getJSONObject(i).isNull("Rated"))
					ci.Rated=Boolean.parseBoolean(list.getJSONObject(i).getString("Rated"));
					if(!list.getJSONObject(i).isNull("ReleaseDate")){
						String date=list.getJSONObject(i).getString("ReleaseDate");
						// ReleaseDate is stored twice: as a Date built from seconds times 1000,
						// and as the raw number via getInt.
						Date d=new Date(Long.parseLong(date)*1000);
						ci.ReleaseDate=d;
						ci.ReleaseDateInt=list.getJSONObject(i).getInt("ReleaseDate");
						}
					if(!list.getJSONObject(i).isNull("Serie"))
					ci.Serie=list.getJSONObject(i).getString("Serie");
					if(!list.getJSONObject(i).isNull("SerieId"))
					ci.SerieId=list.getJSONObject(i).getInt("SerieId");
					if(!list.getJSONObject(i).isNull("SeriesCurrentParts"))
					ci.SeriesCurrentParts=list.getJSONObject(i).getInt("SeriesCurrentParts");
					if(!list.getJSONObject(i).isNull("SeriesTotalParts"))
					ci.SeriesTotalParts=list.getJSONObject(i).getInt("SeriesTotalParts");
					if(!list.getJSONObject(i).isNull("Subtitle"))
					ci.Subtitle=list.getJSONObject(i).getString("Subtitle");
					if(!list.getJSONObject(i).isNull("Teaser"))
					ci.Teaser=list.getJSONObject(i).getString("Teaser");
					if(!list.getJSONObject(i).isNull("TerritoryExceptions")){
						for(j=0;j<list.getJSONObject(i).getJSONArray("TerritoryExceptions").length();j++){
							
							JSONArray TerritoryList=list.getJSONObject(i).getJSONArray("TerritoryExceptions");
							TerritoryException territoryException=new TerritoryException();

							if(!TerritoryList.getJSONObject(j).isNull("AltPriceTier"))
							territoryException.AltPriceTier=TerritoryList.getJSONObject(j).getInt("AltPriceTier");

							if(!TerritoryList.getJSONObject(j).isNull("Locked"))
							territoryException.Locked=TerritoryList.getJSONObject(j).getBoolean("Locked");

							if(!TerritoryList.getJSONObject(j).isNull("TerritoryID"))
							territoryException.TerritoryID=TerritoryList.getJSONObject(j).getInt("TerritoryID");

							ci.TerritoryExceptions.add(territoryException);

							}
						}
					if(!list.getJSONObject(i).isNull("Textadaption"))
					ci.Textadaption=list.getJSONObject(i).getString("Textadaption");
					if(!list.getJSONObject(i).isNull("Title"))
					ci.Title=list.getJSONObject(i).getString("Title");
					if(!list.getJSONObject(i).isNull("Translator"))
					ci.Translator=list.getJSONObject(i).getString("Translator");
					if(!list.getJSONObject(i).isNull("Version"))
					ci.Version=list.getJSONObject(i).getInt("Version");
					if(!list.getJSONObject(i).isNull("VideoUrls")){
						for(j=0;j<list.getJSONObject(i).getJSONArray("VideoUrls").length();j++){
							
							JSONArray VideoList=list.getJSONObject(i).getJSONArray("VideoUrls");
							IndexVideo iv=new IndexVideo();

							// The JSON key Typ fills the index field of the video entry.
							if(!VideoList.getJSONObject(j).isNull("Typ"))
							iv.index=VideoList.getJSONObject(j).getInt("Typ");

							if(!VideoList.getJSONObject(j).isNull("URL"))
							iv.url=VideoList.getJSONObject(j).getString("URL");

							ci.VideoList.add(iv);

							}
						}
					
					// Items are collected in server order; the grouping below reorders them.
					catalog.getProductList().add(ci);
					}
				}
			}
			// group by language: device language first, then English, then the rest
			ArrayList<ComicItem> lc=catalog.getProductList();
			// Maps each language code to its items; items sharing a code keep their relative
			// server order within the group.
			HashMap<String,ArrayList<ComicItem>> kmlci=new HashMap<String,ArrayList<ComicItem>>();
			for(ComicItem comi:lc){
				if(kmlci.get(comi.Language)!=null){
					ArrayList<ComicItem> tmplc=kmlci.get(comi.Language);
					tmplc.add(comi);
					kmlci.put(comi.Language, tmplc);
				}else{
					ArrayList<ComicItem> tmplc=new ArrayList<ComicItem>();
					tmplc.add(comi);
					kmlci.put(comi.Language, tmplc);
				}
			}
			ArrayList<ComicItem> lc1=new ArrayList<ComicItem>();
			// Locale language codes are lowercase, for example "de", so the code is upper-cased to
			// "DE" to match the keys. Example: on a German device, items in server order DE, EN,
			// FR, DE come out as DE, DE, EN, FR. The group is removed from the map so the final
			// loop does not add it again.
			if(kmlci.get(Locale.getDefault().getLanguage().toUpperCase())!=null){
				// The group's own list becomes the result list, so English and other items are
				// appended onto it.
				lc1=kmlci.get(Locale.getDefault().getLanguage().toUpperCase());
				kmlci.remove(Locale.getDefault().getLanguage().toUpperCase());
			}
			// On an English device that group was already taken and removed above, so this branch
			// finds nothing and English items are not added twice.
			if(kmlci.get("EN")!=null){
				lc1.addAll(kmlci.get("EN"));
				kmlci.remove("EN");
			}
			// The remaining languages follow in HashMap iteration order, which is not defined, so
			// their relative order can differ between runs.
			for(String key:kmlci.keySet()){
				lc1.addAll(kmlci.get(key));
			}
			// Replaces the server-ordered list; the item count is unchanged because each item sits
			// in exactly one group.
			catalog.setProductList(lc1);
			return catalog;
		} catch (URISyntaxException e) {
			// Each handler only prints the stack trace; control then falls through to the null
			// return below.
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after one of the caught checked exceptions; a successful parse returns from
		// inside the try block.
		return null;
		
	}

}
