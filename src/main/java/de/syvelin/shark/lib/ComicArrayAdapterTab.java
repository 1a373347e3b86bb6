/*
 * Adapts a list of comic items into list or gallery rows, loading each cover image through the
 * shared image loader. The constructor sets up that loader once per process and fixes which row
 * layout is inflated. getView fills each row and stores the cover and trial-overlay views in
 * fields that setComicImage then reads, so that method must only run after getView has set them.
 * getFilter either narrows or re-sorts the list currently shown, or resets it from the session's
 * unfiltered list, and records the result on the session.
 */
package de.syvelin.shark.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import de.syvelin.inapppurchase.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ComicArrayAdapterTab extends ArrayAdapter<ComicItem> {

	/**
	 * Replaced by each published filter result, so later free, new, top or foreign-language
	 * filters start from whatever list is currently shown.
	 */
	private ArrayList<ComicItem> comicItems = new ArrayList<ComicItem>();
	/**
	 * Chosen layout; it also decides which views setComicImage and getView expect to find.
	 */
	private int ResourceId;
	private int height, width;
	private ImageView comicIcon;
	private TextView comicName;
	private TextView comicPrice;
	private TextView comicSeries;
	private TextView comicSubtitle;
	private ProgressBar pb_inst;
	private TextView comicLikes;	
	private Context context;
	SessionSingleton application;
	private FrameLayout trialoverlay;
	
	ImageLoader loader;
	DisplayImageOptions options;
	
	/**
	 * Static, so it is shared by every instance of this adapter.
	 */
	static View row;
	
	public ComicArrayAdapterTab(Context _context, int _resourceId, ArrayList<ComicItem> _comicItems) {
		super(_context, _resourceId, _comicItems);
		context = _context;
		this.comicItems = _comicItems;
		this.ResourceId = _resourceId;
        application = SessionSingleton.getApplication(context);
		
		height = context.getResources().getDisplayMetrics().heightPixels;
		width = context.getResources().getDisplayMetrics().widthPixels;
		
		// Only the first adapter's configuration takes effect; later instances build a config that
		// is dropped because the singleton is already initialised.
		loader = ImageLoader.getInstance();
		File cacheDir = StorageUtils.getCacheDirectory(context);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.threadPoolSize(5)
			.memoryCacheSizePercentage(13)
			.threadPriority(Thread.NORM_PRIORITY - 1)
			.discCache(new UnlimitedDiscCache(cacheDir))
			.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
			.build();
		
		if (!loader.isInited()){
			loader.init(config);
		}

		// The app icon stands in while a cover loads, when its URL is empty, and when it fails to
		// load.
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.icon)			// The image to show when initially displaying an image
	        .showImageForEmptyUri(R.drawable.icon)	// The image to show when requested image is not found (empty URL)
	        .showImageOnFail(R.drawable.icon)		// The image to show when an image fails to be displayed
	        .cacheInMemory(true)					// The image will be cached in memory
	        .cacheOnDisc(true)						// The image will be cached on disk
	        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	        .build();

	}

	@Override
	public int getCount() {
		// A null list counts as empty rather than failing.
		return comicItems != null ? comicItems.size() : 0;
	}

	@Override
	public ComicItem getItem(int index) throws IndexOutOfBoundsException{
		// Throws for out-of-range positions; getView catches this and shows an empty item instead.
		return comicItems.get(index);
	}


	@Override
	public Filter getFilter() {
		return new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Runs on the UI thread after performFiltering, swapping in the new list before
				// the view is refreshed.
				comicItems = (ArrayList<ComicItem>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Keywords are matched as substrings in this order, so "free new" picks the free
				// filter and any unmatched text resets to all comics.
				String filterby = constraint.toString().toLowerCase();
				FilterResults results = new FilterResults();

				List<ComicItem> filteredResults = new ArrayList<ComicItem>();

				if(filterby.contains("free")){
					filteredResults = getFreeComics(constraint); 
				}else if(filterby.contains("new")){
					filteredResults = getNewComics(constraint);
				}else if(filterby.contains("top")){
					filteredResults = getTopComics(constraint);
				}else if(filterby.contains("inter")){
					filteredResults = getInterComics(constraint);
				}else{
					filteredResults = getAllComics(constraint);
				}
				results.values = filteredResults;

				return results;
			}
		};
	}

	private List<ComicItem> getAllComics(CharSequence constraint) {
		// Copies the session's full list, so later filtering of the copy leaves the session list
		// unchanged.
		List<ComicItem> filteredItems = new ArrayList<ComicItem>(application.comicItemsUnfiltered);
		return filteredItems;
	}

	private ArrayList<ComicItem> getFreeComics(CharSequence constraint) {
		ArrayList<ComicItem> comicItems =  this.comicItems ;
		ArrayList<ComicItem> filteredItems = new ArrayList<ComicItem>();

		// An item counts as free only when its first price is zero; a null or empty price list
		// excludes it.
		for (int i = 0; i < comicItems.size(); i++) {
			if(comicItems.get(i).PriceList != null && comicItems.get(i).PriceList.size() > 0 
					&& comicItems.get(i).PriceList.get(0).Value == 0){
				filteredItems.add(comicItems.get(i));
			}
		}
		// Wraps the result in a catalog item and stores it on the session.
		CatalogItem ci = new CatalogItem();
		ci.setProductList(filteredItems);
		application.setFilteredProductCatalogItem(ci);

		return filteredItems;
	}

	private ArrayList<ComicItem> getNewComics(CharSequence constraint) {
		// Passes the shown list itself rather than a copy; the returned list comes from the
		// sorter.
		ArrayList<ComicItem> filteredItems = this.comicItems;

		CatalogItem ci = new CatalogItem();
		ci.setProductList(filteredItems);
		ci = ComicFinder.sortbyFlag(ci, ComicFinder.sortBy.NEW);

		application.setFilteredProductCatalogItem(ci);

		return ci.getProductList() ;
	}

	private List<ComicItem> getTopComics(CharSequence constraint) {
		// Same flow as getNewComics, but with the TOP sort flag.
		ArrayList<ComicItem> filteredItems = this.comicItems;

		CatalogItem ci = new CatalogItem();
		ci.setProductList(filteredItems);
		ci = ComicFinder.sortbyFlag(ci, ComicFinder.sortBy.TOP);

		application.setFilteredProductCatalogItem(ci);

		return ci.getProductList();
	}

	private List<ComicItem> getInterComics(CharSequence constraint) {
		ArrayList<ComicItem> comicItems =  this.comicItems ;
		ArrayList<ComicItem> filteredItems = new ArrayList<ComicItem>();

		for (Iterator<ComicItem> comic = comicItems.iterator(); comic.hasNext();) {
			ComicItem comicItem = comic.next();
			// Keeps items whose language differs from the device language in upper case; on a
			// German device the code is "DE", so items marked "EN" are kept.
			if(!comicItem.Language.equals(Locale.getDefault().getLanguage().toUpperCase())){	

				filteredItems.add(comicItem);

			}
		}

		CatalogItem ci = new CatalogItem();
		ci.setProductList(filteredItems);
		application.setFilteredProductCatalogItem(ci);

		return filteredItems;
	}

	/**
	 * Uses the comicIcon and trialoverlay fields set by the latest getView call, so it must not
	 * run before those are assigned.
	 */
	private void setComicImage(ComicItem comicItem, int pos){

		try{
			if(ResourceId == R.layout.comic_galleryitem){

				loader.displayImage(comicItem.CoverThumbURL.url.toString(), comicIcon, options);
				comicIcon.setScaleType(ScaleType.FIT_XY);
			}else if(ResourceId == R.layout.comic_listitem_tab || ResourceId ==  R.layout.comichome_listitem_tab){

				loader.displayImage(comicItem.CoverThumbURL.url.toString(), comicIcon, options);
				trialoverlay.setVisibility(View.GONE);
				comicIcon.setScaleType(ScaleType.FIT_XY);

				// The trial overlay shows only for products the session lists as installed trials.
				if(application.installedTrialProducts.contains(comicItem.ID) ){
					trialoverlay.setVisibility(View.VISIBLE);
				}else{
					trialoverlay.setVisibility(View.GONE);
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given and only inflates a new row otherwise.
		row = convertView;

		final SessionSingleton application = SessionSingleton.getApplication(getContext());

		if(row == null){
			final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(ResourceId, parent, false);
		}

		FrameLayout productArrowOverlay = (FrameLayout) row.findViewById(R.id.productArrowOverlay);
		// Marks only the row at the session's stored arrow position; every other row hides the
		// arrow, which also clears it on recycled rows.
		if(position == application.productArrowPos){
			productArrowOverlay.setVisibility(View.VISIBLE);
		}else{
			productArrowOverlay.setVisibility(View.GONE);
		}

		ComicItem comicItem;
		try{
			// Falls back to an empty item so the row still draws when the list shrank under the
			// view.
			comicItem = getItem(position);
		}catch(IndexOutOfBoundsException e){
			comicItem = new ComicItem();
		}

		FrameLayout overlay = (FrameLayout) row.findViewById(R.id.overlay);
		// Only some layouts contain this overlay, hence the null check.
		if(overlay != null){ 
			if(comicItem.isNotInstalled){
				overlay.setVisibility(View.VISIBLE);
			}else{
				overlay.setVisibility(View.GONE);
			}
		}

		comicIcon = (ImageView)row.findViewById(R.id.comic_icon);
		trialoverlay = (FrameLayout) row.findViewById(R.id.trialoverlay);
		// Start-aligned scaling is the default; setComicImage switches the matching layouts to
		// fit-xy.
		comicIcon.setScaleType(ScaleType.FIT_START);
		comicIcon.setAdjustViewBounds(true);
		setComicImage(comicItem, position);
		
		// Starts as the localised "free" text, becomes null when there is no price list or it is
		// empty, and becomes a formatted amount when the first price is above zero.
		String price = context.getResources().getString(R.string.free);
		if(comicItem.PriceList == null){
			price = null;
		}else{
			if(comicItem.PriceList.size() > 0){
				if(comicItem.PriceList.get(0).Value > 0){
					if(Locale.getDefault().getDisplayLanguage().equals(context.getResources().getString(R.string.german))){
						// The value is followed by a euro sign and a closing parenthesis, and dots
						// become commas, so 1.99 reads "1,99 €)".
						price = (comicItem.PriceList.get(0).Value + " \u20AC)").replace(".", ",");
					}else{
						price = (comicItem.PriceList.get(0).Value + " \u20AC)").replace(".", ",");
					}
				}
			}else{
				price = null;
			}
		}
		
		if(row.findViewById(R.id.tv_comicprice) != null){
			comicPrice = (TextView) row.findViewById(R.id.tv_comicprice);
			// Hidden by default so a recycled row never keeps an earlier price when this one has
			// none.
			comicPrice.setVisibility(View.INVISIBLE);
			if(price != null){
				comicPrice.setVisibility(View.VISIBLE);
				comicPrice.setText(price);
			}
		}  
		
		if(row.findViewById(R.id.comic_price) != null){
			comicPrice = (TextView) row.findViewById(R.id.comic_price);
			// Unlike tv_comicprice, this view is set even when the price is null.
			comicPrice.setText(price);
		} 
		
		if(row.findViewById(R.id.comiclikes) != null){
			comicLikes = (TextView) row.findViewById(R.id.comiclikes);
			comicLikes.setText(" " + comicItem.Likes);
		}

		comicName = (TextView) row.findViewById(R.id.comic_name);
		comicName.setText(comicItem.Title);

		comicSeries = (TextView) row.findViewById(R.id.comic_serie);
		comicSeries.setTypeface(application.face);
		// An empty or missing series hides the view so it takes no space in the row.
		if(comicItem.Serie==null||comicItem.Serie.equals("")){
			comicSeries.setVisibility(View.GONE);
		}else{
			comicSeries.setVisibility(View.VISIBLE);
			comicSeries.setText(comicItem.Serie);
		}

		// Only the two tab list layouts are expected to contain a subtitle view.
		if(ResourceId == R.layout.comic_listitem_tab || ResourceId == R.layout.comichome_listitem_tab){
			comicSubtitle = (TextView) row.findViewById(R.id.comic_subtitle);	
			comicSubtitle.setTypeface(application.face);
			if(comicItem.Subtitle==null||comicItem.Subtitle.equals("")){
				comicSubtitle.setVisibility(View.GONE);
			}else{
				comicSubtitle.setVisibility(View.VISIBLE);
				comicSubtitle.setText(comicItem.Subtitle);
			}
		}

		return row;
	}
}
