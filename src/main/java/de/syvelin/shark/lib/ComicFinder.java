/*
 * Sorts, filters and searches lists of ComicItem held in CatalogItem wrappers, and assembles the
 * user's own books from the session catalog, bought products and installed books. Most orderings
 * come from the ValueComparator classes applied with Collections.sort. sortbyFlag then passes
 * every result through internationalizingSort, which groups items by language and can cut the list
 * to 20. Several methods change the objects they receive, such as blanking null text fields,
 * setting isNotInstalled or replacing a catalog's product list, so callers see those changes.
 * sortbySearchString also records a tracker event on a background thread.
 */
package de.syvelin.shark.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateFormat;

import de.syvelin.inapppurchase.R;
import de.syvelin.lib.ShopTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This is a finder class that aids the activity to order different 
 * infinitly lists.
 */
public final class ComicFinder {

	/**
	 * Application session.
	 */
	SessionSingleton application;

	/**
	 * This is the sorting list for the comic. This returns a filtered list of comics depending on the flag. 
	 * 
	 * @param comicitems - The comic list.
	 * @param flag the sorting type.
	 * @return comicItems  The filtered comic list, or null on error.
	 */
	public static CatalogItem sortbyFlag(CatalogItem comicitems, sortBy flag){
		try {
			// Each flag picks one pre-sort or filter. Only TOP20 and NEW20 ask
			// internationalizingSort for the 20-item short list, while TOP and NEW use the same
			// orderings at full length.
			if(sortBy.TOP20 == flag ){
				
				return internationalizingSort(sortbyFlagTop20(comicitems),true);
			} else if (sortBy.UNSORTED == flag){
		
				return internationalizingSort(comicitems,false);
			} else if (sortBy.NEW20  == flag ){
			
				return internationalizingSort(sortbyFlagNew20(comicitems),true);
			} else if (sortBy.TOP == flag){
				
				return internationalizingSort(sortbyFlagTop20(comicitems),false);
			}else if (sortBy.NEW == flag){
			
				return internationalizingSort(sortbyFlagNew20(comicitems),false);

			}  else if (sortBy.INTER == flag){
			
				return internationalizingSort(sortbyFlagInter(comicitems),false);

			} else if (sortBy.FREE == flag){
			
				return internationalizingSort(sortbyFlagFree(comicitems),false);

			} else if (sortBy.AZ == flag){
			
				return internationalizingSort(sortbyFlagAZ(comicitems),false);

			} else if (sortBy.AZSERIES == flag){
				
				return internationalizingSort(sortbyFlagAZSeries(comicitems),false);

			}else if (sortBy.SERIES == flag){
				
				return internationalizingSort(sortbyFlagSerie(comicitems),false);

			} else {
			
				// UNSORTED and any flag without its own branch, such as LASTADDED, only get the
				// language grouping.
				return internationalizingSort(comicitems,false);

			}
		} catch (Exception e){
			e.printStackTrace();
		}

		// Reached only when a pre-sort or filter throws; internationalizingSort catches its own
		// errors and returns null itself.
		return null;
	}

	/**
	 * Orders the comics by language: the device language first, then English, then the rest.
	 * With shortlist only the first 20 comics are kept.
	 */
	public static CatalogItem internationalizingSort(CatalogItem comicitems, boolean shortlist) {
		try {
			List<ComicItem> lc = comicitems.getProductList();
			// Groups are keyed by Language exactly as stored, so the device-language lookup below
			// only matches upper-case codes.
			HashMap<String,ArrayList<ComicItem>> kmlci = new HashMap<String, ArrayList<ComicItem>>();
			// Each group keeps items in arrival order, so the ordering from the earlier sort
			// survives within a language.
			for(ComicItem comi:lc){
				if(kmlci.get(comi.Language)!=null){
					ArrayList<ComicItem> tmplc = kmlci.get(comi.Language);
					tmplc.add(comi);
					kmlci.put(comi.Language, tmplc);
				} else {
					ArrayList<ComicItem> tmplc = new ArrayList<ComicItem>();
					tmplc.add(comi);
					kmlci.put(comi.Language, tmplc);
				}
			}
			// The result is built as device language first, then "EN", then the remaining groups
			// in HashMap iteration order, which is unspecified. Example with device language de
			// and items [EN a, FR b, DE c, EN d]: lc1 becomes [c, a, d] and then b.
			ArrayList<ComicItem> lc1 = new ArrayList<ComicItem>();
			if(kmlci.get(Locale.getDefault().getLanguage().toUpperCase())!=null){
				lc1 = kmlci.get(Locale.getDefault().getLanguage().toUpperCase());
				// The group is removed so the loop over the remaining keys does not append it
				// twice. The same applies to "EN" below; when the device language is English, the
				// EN block finds nothing left.
				kmlci.remove(Locale.getDefault().getLanguage().toUpperCase());
			}
			if(kmlci.get("EN")!=null){
				lc1.addAll(kmlci.get("EN"));
				kmlci.remove("EN");
			}
			Set<String> keyset = kmlci.keySet();
			for (String key:keyset){
				lc1.addAll(kmlci.get(key));
			}
			
			if(shortlist){
				ArrayList<ComicItem> c = new ArrayList<ComicItem>();
				// max uses the input size, which equals lc1's size because every item lands in
				// exactly one group. For example, 35 items give 20 and 7 items give 7.
				int max = comicitems.getProductList().size();
				if (max>20){
					max = 20;
				}
				for (int i=0; i< max; i++){
					c.add(lc1.get(i));
				}
				// The passed CatalogItem itself is updated and returned, so the caller's object
				// now holds the reordered list.
				comicitems.setProductList(c);
				
			} else {
				comicitems.setProductList(lc1);
			}		
			
		} catch (Exception e) {
			// Any failure, such as a null product list, turns the whole result into null.
			comicitems = null;
		}
		return comicitems;
	}

	
	/**
	 * Sorts the comics by series.
	 * 
	 * @param comicitems - The comic list.
	 * @return comicItems  The sorted comic list.
	 */
	public static CatalogItem sortbyFlagSerie (CatalogItem comicitems){
		// Sorts the list obtained from getProductList with Collections.sort and wraps it in a new
		// CatalogItem; ValueComparatorSerie alone decides the order.
		ArrayList<ComicItem> comicList = comicitems.getProductList();

		ValueComparatorSerie vcn =  new ValueComparatorSerie(comicList);
		Collections.sort(comicList, vcn);


		CatalogItem sorted = new CatalogItem();
		sorted.setProductList(comicList);
		return sorted;
		
	}
	/**
	 * Sorts the comics from A to Z.
	 * 
	 * @param comicitems - The comic list.
	 * @return comicItems  The sorted comic list.
	 */
	public static CatalogItem sortbyFlagAZ (CatalogItem comicitems){
		ArrayList<ComicItem> comicList = comicitems.getProductList();

		// Same pattern as sortbyFlagSerie, with ValueComparatorAZ deciding the order.
		ValueComparatorAZ vcn =  new ValueComparatorAZ(comicList);
		Collections.sort(comicList, vcn);

		CatalogItem sorted = new CatalogItem();
		sorted.setProductList(comicList);
		return sorted;
		
	}
	
	/**
	 * Sorts the comics by subtitle, then by series.
	 * 
	 * @param comicitems - The comic list.
	 * @return comicItems  The sorted comic list.
	 */
	public static CatalogItem sortbyFlagAZSeries (CatalogItem comicitems){
		ArrayList<ComicItem> comicList = comicitems.getProductList();

		ValueComparatorAZSubtitle vcn =  new ValueComparatorAZSubtitle(comicList);
		Collections.sort(comicList, vcn);

		
		// Collections.sort is stable, so this second sort by series keeps the subtitle order from
		// the first sort among items the series comparator ranks equal. Swapping the two sorts
		// would make subtitle the main key.
		ValueComparatorAZSerie vcns =  new ValueComparatorAZSerie(comicList);
		Collections.sort(comicList, vcns);
		
		
		CatalogItem sorted = new CatalogItem();
		sorted.setProductList(comicList);
		return sorted;
		
	}

	/**
	 * Sorts the comics with the newest first.
	 * 
	 * @param comicitems - The comic list.
	 * @return comicItems  The sorted comic list.
	 */
	public static CatalogItem sortbyFlagNew20 (CatalogItem comicitems){
		
		ArrayList<ComicItem> comicList = comicitems.getProductList();


		// Used for both NEW and NEW20; the cut to 20 happens later in internationalizingSort, not
		// here.
		ValueComparatorNew vcn =  new ValueComparatorNew(comicList);
		Collections.sort(comicList, vcn);


		CatalogItem sorted = new CatalogItem();
		sorted.setProductList(comicList);
		return sorted;
	}
	
	
	/**
	 * Sorts a copy of the comics with the top ones first.
	 * 
	 * @param comicitems - The comic list.
	 * @return comicItems  The sorted comic list.
	 */
	public static CatalogItem sortbyFlagTop20 (CatalogItem comicitems){
		
		// Copies the elements into a fresh list, so the sort below does not reorder the caller's
		// product list.
		ArrayList<ComicItem> comicList = new ArrayList<ComicItem>();
		for (int i = 0; i < comicitems.getProductList().size(); i++){
			comicList.add(comicitems.getProductList().get(i));
		}
		
		
		
		ValueComparatorTop vct =  new ValueComparatorTop(comicList);
		Collections.sort(comicList, vct);

		ArrayList<ComicItem> comicListreverse = new ArrayList<ComicItem>();
		
		// Inserting each item at index 0 reverses the comparator's order, so the item
		// ValueComparatorTop ranks last comes first. For n items this costs about n squared
		// element shifts. No cut to 20 happens here.
		for (ComicItem c: comicList){
			comicListreverse.add(0, c);
		}
		CatalogItem sorted = new CatalogItem();
		sorted.setProductList(comicListreverse);

		return sorted;	
	}
	
	/**
	 * Filters the comics that are not in the device language.
	 * 
	 * @param comicitems - The comic list.
	 * @return comicItems  The filtered comic list.
	 */
	public static CatalogItem sortbyFlagInter (CatalogItem comicitems){
		
			ArrayList<ComicItem> comicList = new ArrayList<ComicItem>();
			for (ComicItem comicItem : comicitems.getProductList()){
				// Keeps items whose Language differs from the upper-cased device language. With a
				// German device, "DE" items are dropped while "EN" and "FR" items stay; Language
				// is compared with equals, so it must not be null.
				if (!(comicItem.Language.equals(Locale.getDefault().getLanguage().toUpperCase()))){
					comicList.add(comicItem);
				} 

			}
			CatalogItem sorted = new CatalogItem();
			sorted.setProductList(comicList);
			return sorted;
	}
	
	
	/**
	 * Filters the comics whose first price is zero.
	 * 
	 * @param comicitems - The comic list.
	 * @return comicItems  The filtered comic list.
	 */
	public static CatalogItem sortbyFlagFree (CatalogItem comicitems){
		ArrayList<ComicItem> comicList = new ArrayList<ComicItem>();
		for(int i = 0; i< comicitems.getProductList().size(); i++){
			// An item counts as free only if PriceList is non-null and non-empty and its first
			// entry's Value is exactly 0.0; prices at later indexes are not checked.
			if(comicitems.getProductList().get(i).PriceList != null && comicitems.getProductList().get(i).PriceList.size() >0  && comicitems.getProductList().get(i).PriceList.get(0).Value == (double)0){
				comicList.add(comicitems.getProductList().get(i));
			}
		}

		CatalogItem sorted = new CatalogItem();
		sorted.setProductList(comicList);
		return sorted;
	}
	

	/**
	 * Filters the comics that contain every word of the search term.
	 * 
	 * @param ccat - The comic list.
	 * @param context - Context
	 * @param StringBuilder - The search term
	 * @return comicItems  The filtered comic list, or null on error.
	 */
	public static CatalogItem sortbySearchString(CatalogItem ccat,Context context, String StringBuilder) {
		try{
				// The tracker thread is started before the search runs, so the event is recorded
				// even if the search later fails.
				tracker(context, StringBuilder, 205);
				SessionSingleton application= SessionSingleton.getApplication(context);
				ArrayList<ComicItem> comiclist = new ArrayList<ComicItem>();
				for(ComicItem comicItem:ccat.getProductList()){
				
					// Null text fields are replaced with "" on the catalog items themselves, so
					// the concatenation below never contains the word "null". The blanks remain on
					// the items after the search.
					if(comicItem.Author == null){
						comicItem.Author = "";
					}
					if(comicItem.Publisher == null){
						comicItem.Publisher = "";
					}
					if(comicItem.Title == null){
						comicItem.Title = "";
					}
					if(comicItem.Description == null){
						comicItem.Description = "";
					}
					if(comicItem.Subtitle == null){
						comicItem.Subtitle = "";
					}
					if(comicItem.Drawings == null){
						comicItem.Drawings = "";
					}
					if(comicItem.Inking == null){
						comicItem.Inking = "";
					}
					if(comicItem.Coloring == null){
						comicItem.Coloring = "";
					}
					if(comicItem.Translator == null){
						comicItem.Translator = "";
					}
					if(comicItem.Serie == null){
						comicItem.Serie = "";
					}
					StringBuilder genrestring = new StringBuilder();
					// Genre ids are turned into names through the session genre list, each
					// followed by a space, so genre names are searchable too.
					if(comicItem.Genres.size()!=0){
						for(int genre: comicItem.Genres)
					    {
					        String genrename = ShopTools.getGenreById(genre, application.getGenres());
					        genrestring.append(genrename);
					        genrestring.append(" ");

					    }
						
					} else {
					        genrestring.append("");
					}
					
					
					// The term is normalized like the index below: commas, periods, semicolons and
					// exclamation marks are removed, then the text is lower-cased, so punctuation
					// or case never blocks a match. It depends only on the term, so it yields the
					// same value for each item.
					String statementmsg = StringBuilder.replace(",", "");
					statementmsg = statementmsg.replace(".", "");
					statementmsg = statementmsg.replace(";", "");
					statementmsg = statementmsg.replace("!", "");
					statementmsg = statementmsg.toLowerCase();
					
					String searchindex = genrestring+ comicItem.Translator+ " "+comicItem.Coloring+" " + comicItem.Inking+" " + comicItem.Drawings+" " +comicItem.Title+ " " + comicItem.Description+ " " + comicItem.Subtitle+ " " + comicItem.Serie+ " " + comicItem.Publisher+ " " + comicItem.Author;
					searchindex = searchindex.replace(",", "");
					searchindex = searchindex.replace(".", "");
					searchindex = searchindex.replace(";", "");
					searchindex = searchindex.replace("!", "");
					searchindex = searchindex.toLowerCase();
					
			
					
					// Splits on single spaces. "Batman, Dark" becomes ["batman", "dark"], and an
					// item with Serie "Batman" and Title "The Dark Knight" matches because both
					// words occur as substrings. A double space yields an empty word, which every
					// index contains.
					List<String> items = Arrays.asList(statementmsg.split(" "));
		
					if(comicContainsWords(searchindex, items)){
						comiclist.add(comicItem);
					}
				}
				CatalogItem searchcat = new CatalogItem();
				searchcat.setProductList(comiclist);
				// Hits are grouped by language without the 20-item cut.
				return internationalizingSort(searchcat, false);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * Queues a tracker event and sends the stored events on a background thread.
	 *   
	 * @param context - Context
	 * @param StringBuilder - The search term
	 * @param id - The event id
	 * 
	 */
	
	public static void tracker(final Context context, final String StringBuilder, final int id){
		
		// All work runs on a new thread, so this method returns at once and failures are only
		// printed, never reported to the caller.
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					Singleton session = Singleton.getSession();
				 
					String uuid = Settings.Secure.ANDROID_ID;
					if(uuid.toLowerCase().equals(Settings.Secure.ANDROID_ID)){
						uuid = Build.SERIAL;
					}
		
				    TrackerObject tracker =  new TrackerObject();
				    tracker.appID = context.getString(R.string.tracker_app_id);
				    tracker.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				    tracker.device = Build.MANUFACTURER + " " + Build.PRODUCT + " "+ Build.MODEL;
				    tracker.device_os = "" +android.os.Build.VERSION.SDK_INT;
				    // The timestamp is in device local time, formatted with
				    // android.text.format.DateFormat.
				    tracker.eventCreated = ""+DateFormat.format("yyyy-MM-dd HH:mm:ss", new java.util.Date());
				    tracker.eventHint = "" + StringBuilder;
				    tracker.event = "" + id;
				    tracker.languageCode=  Locale.getDefault().getLanguage();
				    tracker.marketID = context.getString(R.string.market_id);
				    tracker.osID = context.getString(R.string.os_id);
				    tracker.trackerID = uuid;
				    
	                // The event is added to the shared stack and the session is serialized before
	                // sending, so the event is already persisted when the send is attempted.
	                session.trackerStack.add(tracker);
					Singleton.serializeSingleton(context);
					Connection.sendTracker(context);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		});
		
		thread.start();
	
	}
	
	/**
	 * Checks whether the input string contains every one of the given words.
	 *   
	 */
	
	public static boolean comicContainsWords(String inputString, List<String> items)
	{
	    // Starts true, so an empty word list matches every input; the loop stops at the first word
	    // not found. Matching is a case-sensitive substring search, which is why the caller
	    // lower-cases both sides first.
	    boolean found = true;
	    for (String item : items)
	    {
	        if (!inputString.contains(item))
	        {
	            found = false;
	            break;
	        }
	    }
	    return found;
	}
	
	
	
	/**
	 * Builds the user's library: one entry per book from application.getBooks(), then each bought
	 * product not already matched, then orders the result by sb.
	 */
	public static ArrayList<ComicItem> getBooks (Context con, sortBy sb){
		ArrayList<ComicItem> comiclst = new ArrayList<ComicItem>();
		SessionSingleton application= SessionSingleton.getApplication(con);
		ArrayList<Book>BL = application.getBooks();
		ArrayList<ComicItem> clst = new ArrayList<ComicItem>();
		try{
			// If the catalog cannot be read, clst stays empty and lookups fall through to the
			// bought products.
			clst = application.getProductCatalogItem().getProductList();
		}catch (Exception e){
			
		}
		
		
		ArrayList<Integer>instBooks = new ArrayList<Integer>();
		CatalogItem bPsCat = application.boughtProducts;
		List<ComicItem> bPs = bPsCat.getProductList();
		if(BL!=null){
			for(Book book:BL){
				
				ComicItem tmpci = null;
				try{
	
					// Each book is looked up by ID, first in the catalog and then in the bought
					// products; the first match wins.
					for (ComicItem cItem: clst){
						if(book.bookId == cItem.ID){
							tmpci = cItem;
							break;
						}
						
					}
					if(tmpci == null){
						for (ComicItem cItem: bPs){
							if(book.bookId == cItem.ID){
								tmpci = cItem;
								break;
							}
							
						}
					}
					
				} catch (Exception e){
					
				}
				if(tmpci == null){
					// A book found in neither list is represented by an empty ComicItem, whose ID
					// is 0.
					tmpci = new ComicItem();
				}
				instBooks.add(tmpci.ID);
				comiclst.add(tmpci);
			}
		}
	
		// Bought products whose ID matched no book are added and flagged isNotInstalled. The flag
		// is set on the shared bought-product objects and is not cleared here. instBooks.contains
		// autoboxes the int ID, so IDs compare by value.
		for (ComicItem book: bPs){
			if(!instBooks.contains(book.ID)){
				book.isNotInstalled = true;
				comiclst.add(book);
			}
		}
		
		
		// AZ, AZSERIES, SERIES and TOP go through sortbyFlag, which also applies the language
		// grouping. UNSORTED and flags without a branch (NEW, NEW20, TOP20, INTER, FREE) keep the
		// built order, and LASTADDED orders by install dates.
		if (sb == ComicFinder.sortBy.AZ){
			CatalogItem myBooks = new CatalogItem();
			myBooks.setProductList(comiclst);
			comiclst = sortbyFlag(myBooks, ComicFinder.sortBy.AZ).getProductList();
		}else if (sb == ComicFinder.sortBy.AZSERIES){
			CatalogItem myBooks = new CatalogItem();
			myBooks.setProductList(comiclst);
			comiclst = sortbyFlag(myBooks, ComicFinder.sortBy.AZSERIES).getProductList();
		}else if (sb == ComicFinder.sortBy.UNSORTED){
			
		}else if (sb == ComicFinder.sortBy.SERIES){
			CatalogItem myBooks = new CatalogItem();
			myBooks.setProductList(comiclst);
			comiclst = sortbyFlag(myBooks, ComicFinder.sortBy.SERIES).getProductList();
		}
		else if (sb == ComicFinder.sortBy.TOP){
			CatalogItem myBooks = new CatalogItem();
			myBooks.setProductList(comiclst);
			comiclst = sortbyFlag(myBooks, ComicFinder.sortBy.TOP).getProductList();
		}else if (sb == ComicFinder.sortBy.LASTADDED){
			comiclst = sortMyComicsLASTADDED(con,comiclst);
		}
	
		return comiclst;
	}
	
	/**
	 * Orders comics by the install date stored in the "pref" preferences under "installdate" plus
	 * the ID, using the fixed default when no date was saved.
	 */
	public static ArrayList<ComicItem> sortMyComicsLASTADDED(Context con, List<ComicItem> listItem) {
		ArrayList<ComicItem> sortedComics = new ArrayList<ComicItem>();
		Map<String, Date> map = new HashMap<String, Date>();
		// ValueComparatorDate holds map, so map must be filled before putAll runs; the TreeMap
		// then orders the ID keys through that comparator.
		ValueComparatorDate bvc =  new ValueComparatorDate(map);
        TreeMap<String,Date> sorted_map = new TreeMap<String,Date>(bvc);
        SharedPreferences prefs =  con.getSharedPreferences("pref", Context.MODE_PRIVATE); 
        for (ComicItem ci : listItem){
	    	long installdate = prefs.getLong("installdate"+ci.ID, 1354619346368L);
	    	Calendar cal = Calendar.getInstance();
	    	cal.setTimeInMillis(installdate);
	    	Date date = cal.getTime();
	    	map.put(new StringBuilder(String.valueOf(ci.ID)).toString(),date);
        }
			
		sorted_map.putAll(map);
        // Walks the keys in TreeMap order and, for each key, appends every item with that ID;
        // comics sharing an ID share one map key.
        Iterator<Map.Entry<String,Date>> i = sorted_map.entrySet().iterator();
        while (i.hasNext()) {
           String value = i.next().getKey();
           for (ComicItem ci : listItem){
	    	  if (ci.ID == Integer.parseInt(value)){
	    		  sortedComics.add(ci);
	    	  }
           }
        }
			
		return sortedComics;
	}

	/**
	 * On the first call, the catalog list is copied into application.comicItemsUnfiltered; later
	 * calls return a fresh copy of that cache, so callers may change the returned list without
	 * touching the cache. The cache is set even when the catalog is null, as an empty list, and is
	 * not reread from the catalog afterwards.
	 */
	public static ArrayList<ComicItem> getAllBooks (Context con){
		SessionSingleton application = SessionSingleton.getApplication(con);
		CatalogItem CatItem = application.getProductCatalogItem();
		ArrayList<ComicItem> comiclst = new ArrayList<ComicItem>();
		if(application.comicItemsUnfiltered== null ){
			if(CatItem!=null){
				comiclst = new ArrayList<ComicItem>(CatItem.getProductList());
			}
				application.comicItemsUnfiltered= new ArrayList<ComicItem>(comiclst);
		}else {
			comiclst =new ArrayList<ComicItem>(application.comicItemsUnfiltered);
		}
		return comiclst;
	}
	
public static ArrayList<ComicItem> getBooksByGenre (int genreID, Context con){
		SessionSingleton application = SessionSingleton.getApplication(con);
		ArrayList<ComicItem> comiclst = new ArrayList<ComicItem>();
		if(application.getProductCatalogItem()!= null ){
			List<ComicItem> catlist = application.getProductCatalogItem().getProductList();
			for (ComicItem comicItem: catlist){
				// Genres.contains autoboxes genreID, so genres match by value. The method returns
				// an empty list when there is no catalog.
				if(comicItem.Genres.contains(genreID)){
					comiclst.add(comicItem);
				}
				
			}
		}

		return comiclst;
	}

public static ArrayList<ComicItem> getBooksBySerie (String serie, Context con){
SessionSingleton application = SessionSingleton.getApplication(con);
ArrayList<ComicItem> comiclst = new ArrayList<ComicItem>();
if(application.getProductCatalogItem()!= null ){
	List<ComicItem> catlist = application.getProductCatalogItem().getProductList();
	for (ComicItem comicItem: catlist){
		// The first loop takes catalog items of the series that are installed, as trial or full.
		// The second loop takes bought products of the series that are not installed. The install
		// conditions are opposite, so no comic qualifies in both loops. Serie must match exactly.
		if(comicItem.Serie.equals(serie) && (application.installedTrialProducts.contains(comicItem.ID) || application.installedProducts.contains(comicItem.ID))){
			comiclst.add(comicItem);
		}
		
	}
	for (ComicItem comicItem: application.boughtProducts.getProductList()){
		if(comicItem.Serie.equals(serie) && !(application.installedTrialProducts.contains(comicItem.ID) || application.installedProducts.contains(comicItem.ID))){
			comiclst.add(comicItem);
		}
		
	}
}

return comiclst;
}
	
	/**
	 * LASTADDED is handled only in getBooks; sortbyFlag treats it like UNSORTED.
	 */
	public enum sortBy {
		AZ, AZSERIES, SERIES, UNSORTED, TOP, NEW, LASTADDED, NEW20,  TOP20, INTER, FREE
	}

}
