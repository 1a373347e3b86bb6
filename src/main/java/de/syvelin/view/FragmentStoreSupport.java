/*
 * Holds the store tab's three fragments and the shared static comicItem, with the listeners,
 * handlers and threads doing the work while each fragment creates and registers them.
 * StoreViewFragment builds the home screen and starts a thread for the book list and one for the
 * featured images. It also schedules the featured animation to start one second later.
 * StoreBrowseFragment shows the whole catalog or the session's search hits behind four exclusive
 * filter toggles. StoreDetailFragment sets up billing in onCreate and registers its handlers with
 * the session in onCreateView. It then fills the view in onViewCreated from the "comicitem"
 * argument, storing that item in comicItem for listeners elsewhere in the package.
 */
package de.syvelin.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.syvelin.billing.version3.IabHelper;
import de.syvelin.billing.version3.Purchase;
import de.syvelin.inapppurchase.R;
import de.syvelin.lib.ShopTools;
import de.syvelin.shark.lib.ComicArrayAdapter;
import de.syvelin.shark.lib.ComicItem;
import de.syvelin.shark.lib.SessionSingleton;
import de.syvelin.shark.lib.Singleton;
import de.syvelin.shark.lib.StoreImageDownloadTask;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The store tab: home gallery with featured carousel (StoreViewFragment), the catalog list with
 * filters and search results (StoreBrowseFragment) and the product detail (StoreDetailFragment).
 * The listeners and handlers in this package do the work; the fragments create and register them.
 */
public class FragmentStoreSupport extends FragmentActivity {

	/** The comic the detail fragment shows last. */
	static ComicItem comicItem;

	/**
	 * Chooses which list LoadBooksThread fetches: ALL on the first view, then NEW or TOP as the
	 * switch button flips.
	 */
	enum loadbooks {ALL, NEW, TOP}

	public static class StoreViewFragment extends Fragment {
		SessionSingleton application;
		Fragment nextFragment;
		/**
		 * Gallery scroll position; the new/top switch resets it to 0 whenever it changes list.
		 */
		int gv_curpos = 0;
		ArrayList<ComicItem> listItem;
		ComicArrayAdapter adapter;
		Gallery storeGallery;
		Button btnnew;
		Button btntop;
		/**
		 * False means the new list is shown, which is also the state NewTopSwitchClickListener
		 * assumes first, so the first click loads TOP.
		 */
		boolean topTwentyisSelected = false;
		ImageView iv_featured;
		AnimationDrawable animFeatured;
		ArrayList<ComicItem> featured_cis;
		ArrayList<Drawable> bim = new ArrayList<Drawable>();
		int Attempts = 10;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			application = SessionSingleton.getApplication(getActivity());
			// Without this flag the fragment's onCreateOptionsMenu is never called and the search
			// action would not appear.
			setHasOptionsMenu(true);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.store_view, container, false);
			EditText etsearch = (EditText) v.findViewById(R.id.et_search);
			etsearch.setOnKeyListener(new SearchKeyListener(this, etsearch));
			v.findViewById(R.id.btn_search).setOnClickListener(new SearchButtonListener(this, etsearch));
			v.findViewById(R.id.btn_browse).setOnClickListener(new BrowseButtonListener(this, etsearch));
			storeGallery = (Gallery) v.findViewById(R.id.gal_store);
			storeGallery.setOnItemClickListener(new GalleryItemClickListener(this, etsearch));
			btnnew = (Button) v.findViewById(R.id.btn_new);
			btntop = (Button) v.findViewById(R.id.btn_top);
			btnnew.setOnClickListener(new NewTopSwitchClickListener(this));
			btntop.setOnClickListener(new NewTopSwitchClickListener(this));
			iv_featured = (ImageView) v.findViewById(R.id.iv_featured);
			iv_featured.setOnClickListener(new FeaturedClickListener(this));
			// These three calls come last because the threads and the delayed runnable reach into
			// the fields assigned above.
			loadListData(loadbooks.ALL, getActivity());
			new FeaturedImageThread(this, getActivity()).start();
			setAnimPostDelayed(getActivity());
			return v;
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			// The search view is built in code and set as the action view of a menu item that is
			// always shown, so no menu resource is needed.
			SearchView searchView = new SearchView(getActivity());
			searchView.setOnQueryTextListener(new SearchQueryListener(this, searchView));
			MenuItem item = menu.add(R.string.search);
			MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
			MenuItemCompat.setActionView(item, searchView);
		}

		void loadListData(loadbooks lbook, Activity activity) {
			new LoadBooksThread(this, lbook, activity).start();
		}

		void setAnimPostDelayed(Activity activity) {
			// A Handler created without a looper posts to the calling thread, here the UI thread;
			// the runnable runs after 1000 ms.
			new Handler().postDelayed(new FeaturedAnimStartRunnable(this, activity), 1000);
		}

		/**
		 * Each frame lasts 5000 ms and the loop repeats, so four frames make a 20-second cycle; an
		 * empty list yields an animation with no frames.
		 */
		AnimationDrawable createAnimationDrawable(ArrayList<Drawable> frames) {
			AnimationDrawable anim = new AnimationDrawable();
			for (Drawable d : frames)
				anim.addFrame(d, 5000);
			anim.setOneShot(false);
			return anim;
		}
	}

	public static class StoreBrowseFragment extends Fragment {
		SessionSingleton application;
		AlertDialog.Builder alertDialog;
		ArrayList<ComicItem> listItem;
		ComicArrayAdapter adapter;
		ListView lv;
		int lv_curpos = 0;
		Fragment detailFragment;
		boolean filterFree, filterTop, filterNew, filterInter;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			application = SessionSingleton.getApplication(getActivity());
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.store_browse, container, false);
			// Replaces whatever dialog handler the session held, so dialog messages now reach this
			// fragment until another fragment registers its own.
			application.setDialogHandler(new StoreBrowseMessageHandler(this));
			Button tbNew = (Button) v.findViewById(R.id.tb_new), tbTop = (Button) v.findViewById(R.id.tb_top);
			Button tbFree = (Button) v.findViewById(R.id.tb_free), tbInter = (Button) v.findViewById(R.id.tb_inter);
			// Each filter listener receives the other three buttons and its own button last, but
			// the order of the other three differs per listener and must match its constructor.
			tbNew.setOnClickListener(new NewFilterClickListener(this, tbFree, tbTop, tbInter, tbNew));
			tbTop.setOnClickListener(new TopFilterClickListener(this, tbFree, tbNew, tbInter, tbTop));
			tbFree.setOnClickListener(new FreeFilterClickListener(this, tbNew, tbTop, tbInter, tbFree));
			tbInter.setOnClickListener(new InterFilterClickListener(this, tbFree, tbNew, tbTop, tbInter));
			lv = (ListView) v.findViewById(R.id.lv_browse);
			lv.setOnItemClickListener(new ComicItemClickListener(this));
			// Cleared on every view creation so the list always starts unfiltered, matching
			// resetListData below.
			filterFree = filterTop = filterNew = filterInter = false;
			// On the catalog path the adapter is assigned here before setAdapter uses it; on the
			// search path this method leaves adapter at its previous value and LoadSearchThread
			// supplies the list later.
			resetListData(getActivity());
			lv.setAdapter(adapter);
			// Restores the stored scroll position, which is 0 on the first creation.
			lv.setSelection(lv_curpos);
			return v;
		}

		/**
		 * Back to the unfiltered list: the whole catalog, or the hits for the session's search string
		 * (found by LoadSearchThread, which sets the list itself when done).
		 */
		void resetListData(Activity activity) {
			// A null search string selects the whole catalog; any non-null string, including an
			// empty one, starts a search.
			if (application.searchstring == null) {
				listItem = application.getProductCatalogItem().getProductList();
				adapter = new ComicArrayAdapter(activity, R.layout.comic_listitem, listItem);
			} else
				new LoadSearchThread(this, application.searchstring, activity).start();
		}
	}

	public static class StoreDetailFragment extends Fragment {
		SessionSingleton application;
		Singleton session;
		Context context;
		AlertDialog.Builder alertDialog;
		Fragment nextFragment;
		String pass1;
		String email;
		String mSku;
		IabHelper mHelper;
		IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
		IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
		IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
		Button buyButton;
		Button trialButton;
		ProgressBar pb_splash;
		LinearLayout DwnlndProgress;
		ScrollView sv_detail;
		Gallery myGallery;
		ComicArrayAdapter myGalAdapter;
		ArrayList<ComicItem> SerieComics;
		ArrayList<Integer> readingstates = new ArrayList<Integer>(Arrays.asList(0, 0));
		boolean trialDownload = false;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			application = SessionSingleton.getApplication(getActivity());
			session = Singleton.getSession();
			context = getActivity();
			// Stays true while a detail fragment exists; onDestroy sets it back to false.
			application.fromDetail = true;
			// the fragment shown under this detail: the search listeners detach it after popping the detail
			application.lastActiveFrag = application.savedActiveFrag;
			// Billing is set up only when the innerapp string differs from that one value;
			// otherwise mHelper stays null, which onActivityResult and onDestroy both check.
			if (!getString(R.string.innerapp).equals("Amazon")) {
				mGotInventoryListener = new StoreQueryInventoryListener(this);
				mConsumeFinishedListener = new StoreConsumeFinishedListener(this);
				mPurchaseFinishedListener = new StorePurchaseFinishedListener(this);
				// The helper's key is the two string resources joined in this order.
				mHelper = new IabHelper(getActivity(), getString(R.string.pbkey) + getString(R.string.pbadd));
				// Setup runs asynchronously, and StoreSetupFinishedListener receives its result,
				// so the other three billing listeners are created before it starts.
				mHelper.startSetup(new StoreSetupFinishedListener(this));
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.store_detail, container, false);
			// These four session handlers let background work post back to this fragment;
			// registering replaces the handlers of whichever fragment registered before.
			application.setSplashProgressHandler(new DetailProgressHandler(this));
			application.setErrorHandler(new ComicErrorHandler(this));
			application.setImageHandler(new DetailImageHandler(this));
			application.setDialogHandler(new AlertMessageHandler(this));
			sv_detail = (ScrollView) v.findViewById(R.id.sv_detail);
			buyButton = (Button) v.findViewById(R.id.btn_buy);
			trialButton = (Button) v.findViewById(R.id.btn_trial);
			pb_splash = (ProgressBar) v.findViewById(R.id.pb_splash);
			// Posting defers the runnable until the progress bar's message queue runs it, after
			// the view is attached.
			pb_splash.post(new SplashAnimationRunnable(this));
			DwnlndProgress = (LinearLayout) v.findViewById(R.id.ll_progress);
			myGallery = (Gallery) v.findViewById(R.id.gal_serie);
			myGallery.setOnItemClickListener(new StoreDetailItemClickListener(this));
			return v;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// The detail is filled here rather than in onCreateView because setDetailView calls
			// getView(), which is null until onCreateView has returned.
			setDetailView((ComicItem) getArguments().getSerializable("comicitem"));
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// Only the image handler is cleared here; the other three registrations remain until
			// another fragment replaces them.
			application.setImageHandler(null);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			application.fromDetail = false;
			// Disposing ends the billing helper's connection; the null check covers builds where
			// it was never created.
			if (mHelper != null) mHelper.dispose();
			mHelper = null;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// the billing helper takes the results of its purchase flow
			if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data))
				super.onActivityResult(requestCode, resultCode, data);
		}

		void complain(String message) {
			Log.e("Detail", message);
			// Sends what=1 with the text as obj to the dialog handler, which this fragment
			// registers as an AlertMessageHandler.
			application.getDialogHandler().obtainMessage(1, message).sendToTarget();
		}

		boolean verifyDeveloperPayload(Purchase p) {
			return true;
		}

		/**
		 * Shows ci with its series gallery and the buttons for its state: installed, loading,
		 * bought, locked, free, paid; trial installed or offered.
		 */
		void setDetailView(ComicItem ci) {
			// Stored statically so listeners such as ReadInstalledBookListener can read the shown
			// item's ID through FragmentStoreSupport.comicItem.
			comicItem = ci;
			View v = getView();
			((TextView) v.findViewById(R.id.tv_title)).setText(ci.Title);
			((TextView) v.findViewById(R.id.tv_serie)).setText(ci.Serie);
			((TextView) v.findViewById(R.id.tv_description)).setText(Html.fromHtml(ci.Description));
			setSearchText(v, R.id.tv_author, ci.Author, new AuthorClickListener(this, ci));
			setSearchText(v, R.id.tv_coloring, ci.Coloring, new FragmentStoreSupport$StoreDetailFragment$40(this, ci));
			setSearchText(v, R.id.tv_drawings, ci.Drawings, new FragmentStoreSupport$StoreDetailFragment$41(this, ci));
			setSearchText(v, R.id.tv_inking, ci.Inking, new FragmentStoreSupport$StoreDetailFragment$42(this, ci));
			setSearchText(v, R.id.tv_publisher, ci.Publisher, new FragmentStoreSupport$StoreDetailFragment$43(this, ci));
			setSearchText(v, R.id.tv_translator, ci.Translator, new FragmentStoreSupport$StoreDetailFragment$44(this, ci));
			SpannableStringBuilder genres = new SpannableStringBuilder();
			// Each genre ID becomes its name as a clickable span followed by a space; for IDs 3
			// and 7 the text reads "name3 name7 ".
			for (Integer id : ci.Genres) {
				String name = ShopTools.getGenreById(id, application.getGenres());
				genres.append(name, new GenreClickableSpan(this, name), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE).append(" ");
			}
			TextView tvGenre = (TextView) v.findViewById(R.id.tv_genre);
			tvGenre.setText(genres);
			// Spans receive taps only with LinkMovementMethod set on the TextView.
			tvGenre.setMovementMethod(LinkMovementMethod.getInstance());
			ParentalControl pc = (ParentalControl) v.findViewById(R.id.parentalcontrol);
			pc.setAge(ci.Age);
			pc.setFear(ci.HasFear);
			pc.setSex(ci.HasSex);
			pc.setViolence(ci.HasViolence);
			v.findViewById(R.id.btn_share).setOnClickListener(new ShareScreenshotListener(this, ci));

			// Zero-size layout params hide the download progress row.
			DwnlndProgress.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
			// Both buttons are made clickable again because the loading branch disables the buy
			// button and this method can run for another item on the same view.
			buyButton.setClickable(true);
			trialButton.setClickable(true);
			// Every match calls setBook, so the last matching index wins; with no match setBook is
			// not called and the previous book stays selected.
			for (int i = 0; i < application.getBooks().size(); i++)
				if (application.getBooks().get(i).bookId == ci.ID) application.setBook(i);
			// The branches are checked in order: installed, loading, bought, locked, no price,
			// free, paid. An item that is not installed, loading, bought or locked and whose first
			// price is 0 gets the free download button.
			if (application.installedProducts.contains(ci.ID)) {
				new ReadButtonsListener(this).run();
				new StoreReadingStateLoader(this, ci.ID, getActivity()).start();
			} else {
				if (application.loadingProducts.contains(ci.ID)) {
					buyButton.setText(R.string.loading);
					buyButton.setClickable(false);
				} else if (ShopTools.isIDinCatalog(application.boughtProducts, ci.ID)) {
					buyButton.setText(R.string.sdownload);
					buyButton.setOnClickListener(new BuyButtonClickListener(this, ci));
				} else if (ci.IsLocked) {
					buyButton.setText(R.string.sbuy);
					buyButton.setOnClickListener(new StoreDetailShopListener(this));
				} else if (ci.PriceList.size() == 0) {
					buyButton.setText(R.string.sbuy);
					buyButton.setOnClickListener(new NoConnectionClickListener(this));
				} else if (ci.PriceList.get(0).Value == 0) {
					buyButton.setText(R.string.sdownload);
					buyButton.setOnClickListener(new BuyFreeClickListener(this, ci));
				} else {
					buyButton.setText(R.string.sbuy);
					buyButton.setOnClickListener(new BuyPurchaseListener(this, ci));
				}
				// The trial button is set only for items not installed; for installed ones
				// ReadButtonsListener has already turned it into continue reading.
				if (application.installedTrialProducts.contains(ci.ID)) {
					trialButton.setText(R.string.trialread);
					trialButton.setOnClickListener(new ReadFromStartTrialListener(this, ci));
				} else {
					trialButton.setText(R.string.trial);
					trialButton.setOnClickListener(new TrialDownloadListener(this, ci));
				}
			}

			SerieComics = new ArrayList<ComicItem>();
			// The series list includes ci itself, since it shares its own SerieId, and each member
			// gets an image download task.
			for (ComicItem c : application.getProductCatalogItem().getProductList())
				if (c.SerieId == ci.SerieId) {
					SerieComics.add(c);
					new StoreImageDownloadTask(getActivity()).execute(c);
				}
			myGalAdapter = new ComicArrayAdapter(getActivity(), R.layout.comic_galleryitem, SerieComics);
			myGallery.setAdapter(myGalAdapter);
			// String.valueOf turns a null url into the text "null" rather than throwing.
			ImageLoader.getInstance().displayImage(String.valueOf(ci.CoverThumbURL.url), (ImageView) v.findViewById(R.id.iv_cover));
			// The tracker runs on its own thread, so the UI thread does not wait for it.
			new Thread(new StoreDetailTrackerRunnable(this, ci)).start();
		}

		/**
		 * Sets the credit text and the listener that searches for it, as each credit field needs
		 * both.
		 */
		private void setSearchText(View v, int id, String text, View.OnClickListener listener) {
			TextView tv = (TextView) v.findViewById(id);
			tv.setText(text);
			tv.setOnClickListener(listener);
		}
	}
}
