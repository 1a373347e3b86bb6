package de.syvelin.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import de.syvelin.billing.version3.IabHelper;
import de.syvelin.billing.version3.Purchase;
import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.ComicArrayAdapter;
import de.syvelin.shark.lib.ComicFinder;
import de.syvelin.shark.lib.ComicItem;
import de.syvelin.shark.lib.FileHandler;
import de.syvelin.shark.lib.ProductItem;
import de.syvelin.shark.lib.SessionSingleton;
import de.syvelin.shark.lib.Singleton;
import de.syvelin.shark.lib.StoreImageDownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf tab: the owned and bought books (BookShelfFragment) and the detail of one of them
 * (BookShelfDetailFragment). The work is done by the listeners and handlers in this package.
 */
public class FragmentShelfSupport extends FragmentActivity {

	/**
	 * Billing helper of the shelf detail, read by the buy listeners and the billing callbacks.
	 */
	static IabHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The list of books with its four sort buttons (series, last added, top, A-Z).
	 */
	public static class BookShelfFragment extends Fragment {
		SessionSingleton application;
		/**
		 * The item click listener reads the tapped book by position from this adapter.
		 */
		static ComicArrayAdapter adapter;
		ArrayList<ComicItem> listItem;
		ListView lv;
		boolean filterFree = false;
		boolean filterNew = false;
		boolean filterTop = false;
		boolean filterInter = false;
		List<Integer> installingProducts = new ArrayList<Integer>();
		BookShelfDetailFragment detailFragment;
		AlertDialog.Builder alertDialog;
		ProductItem pi;

		public BookShelfFragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			application = SessionSingleton.getApplication(getActivity());
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.shelf_view, container, false);
			lv = (ListView) v.findViewById(R.id.shelflist);
			Button tbFree = (Button) v.findViewById(R.id.btn_filter1);
			Button tbNew = (Button) v.findViewById(R.id.btn_filter2);
			Button tbTop = (Button) v.findViewById(R.id.btn_filter3);
			Button tbInter = (Button) v.findViewById(R.id.btn_filter4);
			resetListData(getActivity());
			tbFree.setOnClickListener(new FilterClickListener(this, tbNew, tbTop, tbInter, tbFree));
			tbNew.setOnClickListener(new ShelfNewFilterClickListener(this, tbFree, tbTop, tbInter, tbNew));
			tbTop.setOnClickListener(new ShelfTopFilterClickListener(this, tbFree, tbNew, tbInter, tbTop));
			tbInter.setOnClickListener(new ShelfInterFilterClickListener(this, tbFree, tbNew, tbTop, tbInter));
			lv.setOnItemClickListener(new ShelfItemClickListener(this));
			return v;
		}

		@Override
		public void onResume() {
			super.onResume();
			// Progress and cover messages reach the list while it is shown.
			application.setSplashProgressHandler(new ShelfHandler(this));
			application.setListImageHandler(new ShelfImageHandler(this));
		}

		/**
		 * Shows the unsorted list again.
		 */
		public void resetListData(Context context) {
			listItem = ComicFinder.getBooks(context, ComicFinder.sortBy.UNSORTED);
			adapter = new ComicArrayAdapter(context, R.layout.comic_shelfitem, listItem);
			lv.setAdapter(adapter);
		}

		/**
		 * Loads the product of the book at this list position; ProductLoadThread then downloads
		 * it and opens its detail.
		 */
		public void installEntry(int position) {
			ProgressDialog dlg = new ProgressDialog(getActivity());
			dlg.setMessage(getString(R.string.loadingData));
			dlg.show();
			new ProductLoadThread(this, listItem.get(position), getActivity(), dlg).start();
		}
	}

	/**
	 * Detail of one shelf book: read, continue, download or buy, like, share and the other
	 * books of its series.
	 */
	public static class BookShelfDetailFragment extends Fragment {
		SessionSingleton application;
		Singleton session;
		Context context;
		SharedPreferences pref;
		ComicItem m_comicItem;
		View detailView;
		ScrollView sv_detail;
		ProgressBar pb_splash;
		LinearLayout DwnlndProgress;
		Button start;
		Button continueButton;
		ImageButton rateButton;
		ComicArrayAdapter myGalAdapter;
		AlertDialog.Builder alertDialog;
		List<Integer> readingstates;
		boolean trialDownload = false;
		boolean rated = false;
		String pass1;
		String email;
		String mSku;
		IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new PurchaseFinishedListener(this);
		IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new QueryInventoryListener(this);

		public BookShelfDetailFragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			context = getActivity();
			application = SessionSingleton.getApplication(context);
			session = Singleton.getSession();
			pref = application.getPrefs();
			// the shelf list shown under this detail: the next tap after Back detaches it
			application.lastActiveFrag = application.savedActiveFrag;
			m_comicItem = (ComicItem) getArguments().getSerializable("comicitem");
			if (!getString(R.string.innerapp).equals("Amazon")) {
				mHelper = new IabHelper(context, getString(R.string.pbkey) + getString(R.string.pbadd));
				mHelper.startSetup(new SetupFinishedListener(this));
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			detailView = inflater.inflate(R.layout.shelf_detail, container, false);
			sv_detail = (ScrollView) detailView.findViewById(R.id.sv_detail);
			pb_splash = (ProgressBar) detailView.findViewById(R.id.pbsplash);
			DwnlndProgress = (LinearLayout) detailView.findViewById(R.id.dwnlndprogress);
			start = (Button) detailView.findViewById(R.id.buttonStarten);
			continueButton = (Button) detailView.findViewById(R.id.buttonWeiterlesen);
			rateButton = (ImageButton) detailView.findViewById(R.id.ratebutton);
			pb_splash.post(new SplashAnimationRunnable(this));
			application.setSplashProgressHandler(new ProgressHandler(this));
			application.setErrorHandler(new DownloadErrorHandler(this));
			application.fromDetail = true;
			setDetailView(m_comicItem);
			return detailView;
		}

		@Override
		public void onResume() {
			super.onResume();
			// Shown again, e.g. after Back from the reader: continue waits for the saved state.
			if (application.installedProducts.contains(m_comicItem.ID)) {
				continueButton.setClickable(false);
				new ReadingStateLoader(this, getActivity()).start();
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			application.fromDetail = false;
			if (mHelper != null) mHelper.dispose();
			mHelper = null;
		}

		/**
		 * Fills the detail with this book and gives the buttons the listener that fits its state:
		 * installed, installed as trial, or bought but not installed.
		 */
		public void setDetailView(ComicItem ci) {
			m_comicItem = ci;
			new Thread(new TrackerRunnable(this, ci)).start();
			((TextView) detailView.findViewById(R.id.title)).setText(ci.Title);
			((TextView) detailView.findViewById(R.id.author)).setText(ci.Author);
			((TextView) detailView.findViewById(R.id.description)).setText(ci.Description);
			((TextView) detailView.findViewById(R.id.comiclikes)).setText(" " + ci.Likes);
			Bitmap bm = FileHandler.getStoreFromSD(getActivity(), ci, StoreImageDownloadTask.storeDownload.COVER);
			if (bm != null) {
				((ImageView) detailView.findViewById(R.id.imagecover)).setImageBitmap(bm);
			}

			String likeKey = "like" + ci.ID;
			rated = pref.getBoolean(likeKey, false);
			rateButton.setImageResource(rated ? R.drawable.rank_big_true : R.drawable.rank_big_false);
			rateButton.setOnClickListener(new LikeClickListener(this, likeKey, ci));
			detailView.findViewById(R.id.sharebutton).setOnClickListener(new ShareScreenshotListener(this, ci));

			DwnlndProgress.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
			trialDownload = false;
			start.setClickable(true);
			continueButton.setClickable(true);
			readingstates = null;
			if (application.installedProducts.contains(ci.ID)) {
				start.setText(R.string.read);
				start.setOnClickListener(new StartReadClickListener(this, ci));
				continueButton.setText(R.string.continueread);
				continueButton.setOnClickListener(new ContinueReadClickListener(this, ci));
				new ReadingStateLoader(this, getActivity()).start();
			} else if (application.installedTrialProducts.contains(ci.ID)) {
				continueButton.setText(R.string.trialread);
				continueButton.setOnClickListener(new OpenTrialReaderListener(this, ci));
				boolean bought = false;
				for (ComicItem b : application.boughtProducts.getProductList()) {
					if (b.ID == ci.ID) {
						bought = true;
						break;
					}
				}
				if (bought) {
					start.setText(R.string.sdownload);
					start.setOnClickListener(new RemoveTrialDownloadListener(this, ci));
				} else if (ci.PriceList != null && ci.PriceList.size() > 0 && ci.PriceList.get(0).Value == 0) {
					start.setText(R.string.sdownload);
					start.setOnClickListener(new FreeBuyClickListener(this, ci));
				} else {
					start.setText(R.string.sbuy);
					start.setOnClickListener(new BuyPaidListener(this, ci));
				}
			} else {
				start.setText(R.string.sdownload);
				start.setOnClickListener(new DownloadClickListener(this, ci));
				// ProgressHandler gives it its listener once the download is done.
				continueButton.setText(R.string.continueread);
				continueButton.setOnClickListener(null);
				continueButton.setClickable(false);
			}

			Gallery gallery = (Gallery) detailView.findViewById(R.id.seriegallery);
			myGalAdapter = new ComicArrayAdapter(getActivity(), R.layout.comic_galleryitem, ComicFinder.getBooksBySerie(ci.Serie, getActivity()));
			gallery.setAdapter(myGalAdapter);
			gallery.setOnItemClickListener(new GalleryItemClickListener(this));
		}

		public void rateProductAsync(Activity activity, boolean isliked, int id) {
			new RateProductThread(this, isliked, id, activity).start();
		}

		/**
		 * The purchase must be of the SKU the purchase flow was started with.
		 */
		boolean verifyDeveloperPayload(Purchase p) {
			return mSku != null && mSku.equals(p.getSku());
		}

		void complain(String message) {
			Log.e("Detail", "**** Error: " + message);
			alertDialog = new AlertDialog.Builder(getActivity());
			alertDialog.setMessage(message);
			alertDialog.setNeutralButton("OK", null);
			alertDialog.show();
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// The billing helper handles its own purchase results; every other result goes on.
			if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
