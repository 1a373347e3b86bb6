/*
 * Binds ComicItem records to list, gallery or shelf rows, chosen by the layout resource passed to
 * the constructor, and lets callers narrow or reorder the shown set through a keyword filter. The
 * constructor initialises the process-wide image loader once and builds the cover display options.
 * getView inflates or reuses a row, fills the cover through setComicImage, shows install progress
 * and trial state from SessionSingleton, formats a price, and styles title, series and subtitle by
 * the MarketIDSuffix string resource. getFilter picks one selection method from the constraint
 * text, most of which also store their result in the session as the filtered catalog item.
 * publishResults then swaps comicItems, which getCount and getItem read, and redraws.
 */
package de.syvelin.shark.lib;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import de.syvelin.inapppurchase.R;
import de.syvelin.lib.ShopTools;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ComicArrayAdapter extends ArrayAdapter<ComicItem> {
	private Context context;
	/**
	 * Backing list for getCount and getItem: starts as the caller's list and is replaced by each
	 * published filter result, so later free, new, top and inter filters work on whatever the
	 * previous filter left, while getAllComics rebuilds from the session's unfiltered list.
	 */
	private ArrayList<ComicItem> comicItems = new ArrayList<ComicItem>();
	/**
	 * Static, so every adapter instance shares it; it holds whichever row getView bound last.
	 */
	static View row;
	/**
	 * These view fields point into the row most recently bound by getView; setComicImage reads
	 * comicIcon and trialoverlay, so getView must assign them before calling it.
	 */
	private TextView comicName;
	private TextView comicSeries;
	private TextView comicSubtitle;
	private TextView comicPrice;
	private TextView comicLikes;
	private ProgressBar pb_inst;
	private ImageView comicIcon;
	private FrameLayout trialoverlay;
	private int width;
	private int height;
	/**
	 * Row layout used for inflation and compared against comic_galleryitem, comic_listitem and
	 * comic_shelfitem to decide which views a row has and how they are filled.
	 */
	private int ResourceId;
	SessionSingleton application;
	ImageLoader loader;
	DisplayImageOptions options;

	public ComicArrayAdapter(Context context, int ResourceId,
			ArrayList<ComicItem> objects) {
		super(context, ResourceId, objects);
		this.context = context;
		this.comicItems = objects;
		this.ResourceId = ResourceId;
		application = SessionSingleton.getApplication(context);
		height = context.getResources().getDisplayMetrics().heightPixels;
		width = context.getResources().getDisplayMetrics().widthPixels;

		// ImageLoader is a singleton, so only the first adapter to run init applies this
		// configuration; later adapters skip init and share that setup.
		loader = ImageLoader.getInstance();

		File cacheDir = StorageUtils.getCacheDirectory(context);

		// Five loader threads below normal priority, 13 percent of memory for decoded images, and
		// a size-unbounded disk cache in the app cache directory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(5)
				.memoryCacheSizePercentage(13)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();

		if (!loader.isInited()) {
			loader.init(config);
		}

		// The app icon stands in while loading, for an empty URI and on failure; results are
		// cached in memory and on disk and downsampled by powers of two.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon)
				.showImageForEmptyUri(R.drawable.icon)
				.showImageOnFail(R.drawable.icon).cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	}

	@Override
	public int getCount() {
		// A null backing list reports zero rows instead of throwing.
		return comicItems != null ? comicItems.size() : 0;
	}

	@Override
	public ComicItem getItem(int index) throws IndexOutOfBoundsException {
		return comicItems.get(index);
	}

	@Override
	public Filter getFilter() {
		// Per the Android Filter contract, performFiltering runs on a worker thread and
		// publishResults on the UI thread, so only publishResults touches what the view reads.
		return new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// getCount and getItem read this field, so replacing it and notifying is enough
				// for the list to redraw with the new set.
				comicItems = (ArrayList<ComicItem>) results.values;
				ComicArrayAdapter.this.notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				// The constraint must be non-null, since toString is called on it directly.
				String filterby = constraint.toString().toLowerCase();
				FilterResults results = new FilterResults();
				ArrayList<ComicItem> filteredResults = new ArrayList<ComicItem>();

				// Matching uses contains, so order decides ties: "new20" and "top20" must be
				// tested before "new" and "top", or "top20" would land in getTopComics. "free"
				// wins over everything, so "free new" selects free comics.
				if (filterby.contains("free")) {
					filteredResults = getFreeComics(constraint);
				} else if (filterby.contains("new20")) {
					filteredResults = getNew20Comics(constraint);
				} else if (filterby.contains("top20")) {
					filteredResults = getTop20Comics(constraint);
				} else if (filterby.contains("new")) {
					filteredResults = getNewComics(constraint);
				} else if (filterby.contains("top")) {
					filteredResults = getTopComics(constraint);
				} else if (filterby.contains("inter")) {
					filteredResults = getInterComics(constraint);
				} else {
					// Any text matching no keyword, including an empty string, restores the full
					// unfiltered list.
					filteredResults = getAllComics(constraint);
				}

				results.values = filteredResults;
				return results;
			}
		};
	}

	/**
	 * Copies the session's unfiltered list into a new ArrayList so later changes to the adapter's
	 * list leave the session's list as it was; unlike the other selectors it does not update the
	 * session's filtered catalog item.
	 */
	private ArrayList<ComicItem> getAllComics(CharSequence constraint) {
		ArrayList<ComicItem> filteredItems = new ArrayList<ComicItem>(
				application.comicItemsUnfiltered);

		return filteredItems;
	}

	/**
	 * Keeps only items whose first price entry has Value 0; items with a null or empty PriceList
	 * are left out. The result is wrapped in a CatalogItem and stored in the session.
	 */
	private ArrayList<ComicItem> getFreeComics(CharSequence constraint) {
		ArrayList<ComicItem> comicItems = this.comicItems;
		ArrayList<ComicItem> filteredItems = new ArrayList<ComicItem>();

		for (int i = 0; i < comicItems.size(); i++) {
			if (comicItems.get(i).PriceList != null) {
				if (comicItems.get(i).PriceList.size() > 0) {
					if (comicItems.get(i).PriceList.get(0).Value == 0) {
						filteredItems.add(comicItems.get(i));
					}
				}
			}

		}
		CatalogItem ci = new CatalogItem();
		ci.setProductList(filteredItems);
		application.setFilteredProductCatalogItem(ci);

		return filteredItems;
	}

	/**
	 * Hands the current list to ComicFinder.sortbyFlag with NEW and returns whatever product list
	 * the returned catalog holds; the session receives that same catalog. The three methods below
	 * differ only in the flag.
	 */
	private ArrayList<ComicItem> getNewComics(CharSequence constraint) {
		ArrayList<ComicItem> filteredItems = comicItems;
		CatalogItem ci = new CatalogItem();
		ci.setProductList(filteredItems);
		ci = ComicFinder.sortbyFlag(ci, ComicFinder.sortBy.NEW);

		application.setFilteredProductCatalogItem(ci);

		return ci.getProductList();
	}

	/**
	 * Same as getNewComics with the NEW20 flag.
	 */
	private ArrayList<ComicItem> getNew20Comics(CharSequence constraint) {
		ArrayList<ComicItem> filteredItems = comicItems;
		CatalogItem ci = new CatalogItem();
		ci.setProductList(filteredItems);
		ci = ComicFinder.sortbyFlag(ci, ComicFinder.sortBy.NEW20);

		application.setFilteredProductCatalogItem(ci);

		return ci.getProductList();
	}

	/**
	 * Same as getNewComics with the TOP flag.
	 */
	private ArrayList<ComicItem> getTopComics(CharSequence constraint) {
		ArrayList<ComicItem> filteredItems = comicItems;
		CatalogItem ci = new CatalogItem();
		ci.setProductList(filteredItems);
		ci = ComicFinder.sortbyFlag(ci, ComicFinder.sortBy.TOP);

		application.setFilteredProductCatalogItem(ci);

		return ci.getProductList();
	}

	/**
	 * Same as getNewComics with the TOP20 flag.
	 */
	private ArrayList<ComicItem> getTop20Comics(CharSequence constraint) {
		ArrayList<ComicItem> filteredItems = comicItems;
		CatalogItem ci = new CatalogItem();
		ci.setProductList(filteredItems);
		ci = ComicFinder.sortbyFlag(ci, ComicFinder.sortBy.TOP20);

		application.setFilteredProductCatalogItem(ci);

		return ci.getProductList();
	}

	private ArrayList<ComicItem> getInterComics(CharSequence constraint) {
		// Nur Comics in nicht lokaler Sprache finden
		ArrayList<ComicItem> comicItems = this.comicItems;
		ArrayList<ComicItem> filteredItems = new ArrayList<ComicItem>();

		for (ComicItem comicItem : comicItems) {
			// The device language is upper-cased before comparison, so with a German locale "de"
			// becomes "DE" and items whose Language is "DE" are dropped; Language must be non-null
			// here.
			if (!comicItem.Language.equals(Locale.getDefault().getLanguage()
					.toUpperCase())) {
				filteredItems.add(comicItem);
			}
		}

		CatalogItem ci = new CatalogItem();
		ci.setProductList(filteredItems);
		application.setFilteredProductCatalogItem(ci);

		return filteredItems;
	}

	/**
	 * Each of the three layouts loads CoverThumbURL into comicIcon; only the shelf layout also
	 * toggles trialoverlay by whether the item's ID is in installedTrialProducts. Any exception,
	 * such as a missing URL, is printed and swallowed so binding continues.
	 */
	private void setComicImage(ComicItem comicItem, int pos) {
		try {
			if (ResourceId == R.layout.comic_galleryitem) {
				loader.displayImage(comicItem.CoverThumbURL.url.toString(),
						comicIcon, options);
			} else if (ResourceId == R.layout.comic_listitem) {
				loader.displayImage(comicItem.CoverThumbURL.url.toString(),
						comicIcon, options);
			} else if (ResourceId == R.layout.comic_shelfitem) {
				loader.displayImage(comicItem.CoverThumbURL.url.toString(),
						comicIcon, options);
				trialoverlay.setVisibility(View.GONE);
				comicIcon.setScaleType(ImageView.ScaleType.FIT_XY);
				
				if (application.installedTrialProducts
						.contains(comicItem.ID)) {
					trialoverlay.setVisibility(View.VISIBLE);
				} else {
					trialoverlay.setVisibility(View.GONE);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reuses the recycled row when given one; inflating with attachToRoot false leaves adding
		// the row to the parent view.
		row = convertView;
		SessionSingleton application = SessionSingleton
				.getApplication(getContext());

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(ResourceId, parent, false);
		}

		ComicItem comicItem = null;
		try {
			comicItem = getItem(position);
		} catch (IndexOutOfBoundsException e) {
			comicItem = new ComicItem();
		}

		// Looked up on every call because a recycled row may belong to a different item than
		// before.
		pb_inst = (ProgressBar) row.findViewById(R.id.pb_inst);

		if (ResourceId == R.layout.comic_shelfitem) {
			// installProgress is keyed by the item ID as a string; shelf rows with no entry hide
			// the bar.
			if (!application.installProgress.containsKey(comicItem.ID + "")) {
				pb_inst.setVisibility(View.GONE);
			}
		}

		if (pb_inst != null) {
			// The bar shows only for values strictly between 0 and 100, e.g. 45 shows it at 45
			// while 0 or 100 hides it; with no entry this block leaves the bar's visibility as it
			// was.
			if (application.installProgress.get(comicItem.ID + "") != null) {
				if (application.installProgress.get(comicItem.ID + "") > 0
						&& application.installProgress.get(comicItem.ID + "") < 100) {
					pb_inst.setProgressDrawable(getContext().getResources()
							.getDrawable(R.anim.progressbar_anim));
					pb_inst.setProgress(0);
					pb_inst.setVisibility(View.VISIBLE);

					pb_inst.setProgress(application.installProgress
							.get(comicItem.ID + ""));
				} else {
					pb_inst.setVisibility(View.GONE);
				}
			}
		}

		FrameLayout overlay = (FrameLayout) row.findViewById(R.id.overlay);

		FrameLayout layout = null;

		if (overlay != null) {

			// The overlay marks items that are not installed.
			if (comicItem.isNotInstalled) {
				overlay.setVisibility(View.VISIBLE);
			} else {
				overlay.setVisibility(View.GONE);
			}
		}

		// Only two MarketIDSuffix values look up coveroverlay.
		if (context.getString(R.string.MarketIDSuffix).equals("de.splitter")|context.getString(R.string.MarketIDSuffix).equals("de.ehapa")) {
			layout = (FrameLayout) row.findViewById(R.id.coveroverlay);
		}

		comicIcon = (ImageView) row.findViewById(R.id.comic_icon);
		trialoverlay = (FrameLayout) row.findViewById(R.id.trialoverlay);

		// Both views must be assigned before setComicImage, which reads them through the fields.
		comicIcon.setAdjustViewBounds(true);
		setComicImage(comicItem, position);
		comicIcon.setScaleType(ImageView.ScaleType.FIT_XY);

		// Starts as the localised free text; a null or empty PriceList, or the shelf layout, sets
		// it to null, which hides tv_comicprice.
		String price = context.getResources().getString(R.string.free);
		if (comicItem.PriceList != null && ResourceId != R.layout.comic_shelfitem) {
			if (comicItem.PriceList.size() > 0) {
				// The AppCountry preference, with its default, drives both the currency locale and
				// the numeric country ID from ShopTools.
				String country = PreferenceManager.getDefaultSharedPreferences(
						getContext())
						.getString("AppCountry", "Deutschland");

				Locale cLoc = ShopTools.getCountryCodefromCountry(country);

				// The currency branch needs a known locale, one specific MarketIDSuffix and a
				// country ID other than 1; the non-short-circuit & evaluates both sides.
				boolean isSplitter = cLoc != null;
				isSplitter = isSplitter
						& context.getString(R.string.MarketIDSuffix).equals("de.ehapa");

				if ((ShopTools.getCountryIDfromCountry(country) != 1)
						& isSplitter) {
					NumberFormat currFormat = NumberFormat
							.getCurrencyInstance(cLoc);
					// A paid comic's base price is formatted in the country's currency. The
					// alternative tier of a territory exception matching the country ID replaces
					// it, and the last match wins.
					if (comicItem.PriceList.get(0).Value > 0)
						price = currFormat.format(comicItem.PriceList.get(0).Value);
					// With an empty exception list the base price is formatted even when it is 0,
					// so a free item shows a zero amount in the currency rather than the free
					// text.
					if (comicItem.TerritoryExceptions != null) {
						if (comicItem.TerritoryExceptions.size() == 0) {
							price = currFormat.format(comicItem.PriceList
									.get(0).Value);
						} else {
							int countryID = ShopTools
									.getCountryIDfromCountry(country);

							if (countryID > 0) {
								for (TerritoryException te : comicItem.TerritoryExceptions) {
									if (te.TerritoryID == countryID) {
										price = currFormat
												.format(ShopTools
														.getPriceByCountyAndTier(
																countryID,
																te.AltPriceTier));
									}
								}
							} else {
								// A non-positive country ID falls back to German currency
								// formatting of the base price.
								Locale aLoc = new Locale("de", "DE");
								currFormat = NumberFormat
										.getCurrencyInstance(aLoc);
								price = currFormat.format(comicItem.PriceList
										.get(0).Value);
							}
						}
					}
				} else if (comicItem.PriceList.get(0).Value > 0) {
					// Both branches build the same string: the value with a euro sign and any
					// decimal point turned into a comma; a Value of 0 keeps the free text.
					if (Locale.getDefault().getDisplayLanguage()
							.equals(context.getResources().getString(R.string.german))) {
						price = (comicItem.PriceList.get(0).Value + " €")
								.replace(".", ",");
					} else {
						price = (comicItem.PriceList.get(0).Value + " €")
								.replace(".", ",");
					}
				}
			} else {
				price = null;
			}

		} else {
			price = null;
		}
		// tv_comicprice is hidden first and shown only when a price exists, so a recycled row
		// never keeps an old price.
		if (row.findViewById(R.id.tv_comicprice) != null) {
			comicPrice = (TextView) row.findViewById(R.id.tv_comicprice);
			comicPrice.setVisibility(View.INVISIBLE);
			if (price != null) {
				comicPrice.setVisibility(View.VISIBLE);
				comicPrice.setText(price);
			}
		}
		// comic_price gets the price text directly, without the visibility handling above.
		if (row.findViewById(R.id.comic_price) != null) {
			comicPrice = (TextView) row.findViewById(R.id.comic_price);
			comicPrice.setText(price);
		}

		if (row.findViewById(R.id.comiclikes) != null) {
			comicLikes = (TextView) row.findViewById(R.id.comiclikes);
			// The leading space separates the count from its icon, which switches between the
			// filled and empty rank drawable at zero likes.
			comicLikes.setText(" " + comicItem.Likes);

			if (comicItem.Likes == 0) {
				comicLikes.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.rank_big_false, 0, 0, 0);
			} else {
				comicLikes.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.rank_big_true, 0, 0, 0);
			}
		}
		// Every layout must contain comic_name, as it is not null-checked; MarketIDSuffix values
		// not listed leave its text and size untouched.
		comicName = (TextView) row.findViewById(R.id.comic_name);

		if (context.getString(R.string.MarketIDSuffix).equals("de.syvelin")
				|| context.getString(R.string.MarketIDSuffix).equals("de.thewalkingdead")
				|| context.getString(R.string.MarketIDSuffix).equals("de.starwars")) {
			comicName.setText(comicItem.Title.toUpperCase());
			comicName.setTextSize(13);
		} else if (context.getString(R.string.MarketIDSuffix).equals("de.mosaik")) {
			comicName.setText(comicItem.Title);
			comicName.setTextSize(14);
			comicName.setTypeface(application.face);

		} else if (context.getString(R.string.MarketIDSuffix).equals("de.splitter")) {
			comicName.setTypeface(application.face);
			comicName.setText(comicItem.Title);
			comicName.setTextSize(14);

		} else if (context.getString(R.string.MarketIDSuffix).equals("de.ehapa")) {
			comicName.setTypeface(application.face);
			comicName.setText(comicItem.Title);
			comicName.setTextSize(18);

		}

		comicSeries = (TextView) row.findViewById(R.id.comic_serie);
		// Series is optional per layout; a null Serie hides and clears the view so recycled rows
		// drop old text.
		if (comicSeries != null) {
			comicSeries.setTypeface(application.face);
			if (comicItem.Serie != null) {
				comicSeries.setVisibility(View.VISIBLE);

				if (context.getString(R.string.MarketIDSuffix).equals("de.syvelin")
						|| context.getString(R.string.MarketIDSuffix).equals(
								"de.thewalkingdead")
						|| context.getString(R.string.MarketIDSuffix).equals("de.starwars")) {
					comicSeries.setText(comicItem.Serie.toUpperCase());
					comicSeries.setTextSize(10);
				} else if (context.getString(R.string.MarketIDSuffix)
						.equals("de.mosaik")) {
					comicSeries.setText(comicItem.Serie);
					comicSeries.setTextSize(12);
				} else if (context.getString(R.string.MarketIDSuffix)
						.equals("de.splitter")) {
					comicSeries.setText(comicItem.Serie);
					comicSeries.setTextSize(14);
				} else if (context.getString(R.string.MarketIDSuffix)
						.equals("de.ehapa")) {
					comicSeries.setText(comicItem.Serie.toUpperCase());
					comicSeries.setTextSize(16);
				}
			} else {
				comicSeries.setText("");
				comicSeries.setVisibility(View.GONE);
			}
		}
		// List rows must contain comic_subtitle, as the lookup is not null-checked.
		if (ResourceId == R.layout.comic_listitem) {
			comicSubtitle = (TextView) row.findViewById(R.id.comic_subtitle);
			comicSubtitle.setTypeface(application.face);

			if (comicItem.Subtitle != null && comicItem.Subtitle.length() > 0) {
				comicSubtitle.setVisibility(View.VISIBLE);
				if (context.getString(R.string.MarketIDSuffix).equals("de.syvelin")
						|| context.getString(R.string.MarketIDSuffix).equals(
								"de.thewalkingdead")
						|| context.getString(R.string.MarketIDSuffix).equals("de.starwars")) {
					comicSubtitle.setText(comicItem.Subtitle.toUpperCase());
					comicSubtitle.setTextSize(10);
				} else if (context.getString(R.string.MarketIDSuffix).equals(
						"de.mosaik")) {
					comicSubtitle.setText(comicItem.Subtitle);
					comicSubtitle.setTextSize(12);
				} else if (context.getString(R.string.MarketIDSuffix).equals(
						"de.splitter")) {
					comicSubtitle.setText(comicItem.Subtitle);
					comicSubtitle.setTextSize(12);
				} else if (context.getString(R.string.MarketIDSuffix).equals(
						"de.ehapa")) {
					comicSubtitle.setText(comicItem.Subtitle);
					comicSubtitle.setTextSize(14);
				}
			} else {
				comicSubtitle.setVisibility(View.GONE);
				comicSubtitle.setText("");
			}
		}
		// Shelf rows upper-case the subtitle for more suffix values than list rows do, all at size
		// 10.
		if (ResourceId == R.layout.comic_shelfitem) {
			comicSubtitle = (TextView) row.findViewById(R.id.comic_subtitle);
			comicSubtitle.setTypeface(application.face);

			if (comicItem.Subtitle != null && comicItem.Subtitle.length() > 0) {
				comicSubtitle.setVisibility(View.VISIBLE);
				if (context.getString(R.string.MarketIDSuffix).equals("de.splitter")
						| context.getString(R.string.MarketIDSuffix).equals("de.ehapa")
						| context.getString(R.string.MarketIDSuffix).equals("de.syvelin")
						|| context.getString(R.string.MarketIDSuffix).equals(
								"de.thewalkingdead")
						|| context.getString(R.string.MarketIDSuffix).equals("de.starwars")) {
					comicSubtitle.setText(comicItem.Subtitle.toUpperCase());
					comicSubtitle.setTextSize(10);
				} else if (context.getString(R.string.MarketIDSuffix).equals(
						"de.mosaik")) {
					comicSubtitle.setText(comicItem.Subtitle);
					comicSubtitle.setTextSize(12);
				}

			} else {
				comicSubtitle.setVisibility(View.GONE);
				comicSubtitle.setText("");
			}
		}
		// Gallery rows show a subtitle for only two suffix values, upper-cased, at 18 for one and
		// 14 for the other.
		if (ResourceId == R.layout.comic_galleryitem) {
			if (context.getString(R.string.MarketIDSuffix).equals("de.splitter")|context.getString(R.string.MarketIDSuffix).equals("de.ehapa")) {
				comicSubtitle = (TextView) row.findViewById(R.id.comic_subtitle);
				comicSubtitle.setTypeface(application.face);
				if (comicItem.Subtitle != null && comicItem.Subtitle.length() > 0) {
					comicSubtitle.setVisibility(View.VISIBLE);
					comicSubtitle.setText(comicItem.Subtitle.toUpperCase());
					if (context.getString(R.string.MarketIDSuffix).equals("de.ehapa")){
						comicSubtitle.setTextSize(18);
					}else{
						comicSubtitle.setTextSize(14);
					}
				} else {
					comicSubtitle.setVisibility(View.GONE);
					comicSubtitle.setText("");
				}
			}
		}

		// The returned row is also left in the static row field.
		return row;

	}
}
