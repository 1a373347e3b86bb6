/*
 * Tests the store tab's fragments: the home gallery with its top and new orders and featured
 * image, browse filters, search by text and by author, the detail with its series gallery, and the
 * buy, download, trial and continue buttons. The catalog holds five products, and the id lists
 * assert its orders. Helpers find fragments by tag after draining the main looper, read product
 * ids from an adapter, open a detail from the home gallery, set up a registered user, and get a
 * free product through its detail. The selected product is read from the static
 * FragmentStoreSupport.comicItem.
 */
package de.syvelin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static de.syvelin.TestSupport.assertJpeg;
import static de.syvelin.TestSupport.await;
import static de.syvelin.TestSupport.back;
import static de.syvelin.TestSupport.offline;
import static de.syvelin.TestSupport.start;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import de.syvelin.inapppurchase.PageAnimationActivity;
import de.syvelin.inapppurchase.R;
import de.syvelin.inapppurchase.ShopActivity;
import de.syvelin.lib.ShopTools;
import de.syvelin.lib.ShopUser;
import de.syvelin.shark.lib.ComicItem;
import de.syvelin.shark.lib.Connection;
import de.syvelin.shark.lib.SessionSingleton;
import de.syvelin.standin.StandInServer;

/** The store tab, from the start through the fragments as ShopActivity joins them. */
@RunWith(RobolectricTestRunner.class)
public class StoreTabTest {

	@BeforeClass
	public static void server() {
		StandInServer.start(8443);
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T frag(ShopActivity shop, String tag) {
		// Idling first lets pending fragment transactions commit before the lookup; the cast is
		// unchecked and the result is null for an absent tag.
		shadowOf(Looper.getMainLooper()).idle();
		return (T) shop.getSupportFragmentManager().findFragmentByTag(tag);
	}

	static List<Integer> ids(AdapterView<?> list) {
		List<Integer> ids = new ArrayList<Integer>();
		// Returns an empty list while the list has no adapter; each item must be a ComicItem.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			ids.add(((ComicItem) list.getAdapter().getItem(i)).ID);
		return ids;
	}

	static void click(ShopActivity shop, View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the detail of product id from the home gallery (all products). */
	static FragmentStoreSupport.StoreDetailFragment detail(ShopActivity shop, int id) {
		FragmentStoreSupport.StoreViewFragment home = frag(shop, "store");
		// Waits for all five products before looking up the position of id.
		await(() -> ids(home.storeGallery).size() == 5);
		int pos = ids(home.storeGallery).indexOf(id);
		home.storeGallery.performItemClick(null, pos, pos);
		FragmentStoreSupport.StoreDetailFragment d = frag(shop, "detail");
		// The click sets the static comicItem and detaches the home fragment.
		assertEquals(id, FragmentStoreSupport.comicItem.ID);
		assertTrue(home.isDetached());
		return d;
	}

	/** A registered user whose email and password the app keeps, as after a login. */
	static void loggedIn(ShopActivity shop) {
		ShopUser u = new ShopUser();
		u.EMail = "store" + System.nanoTime() + "@example.com";
		u.Password = "secret1";
		// Registers only; no token is fetched here, the app gets the stored email and password
		// below.
		Connection.registerPost(u, shop);
		// Reports 100000 blocks total, free and available on external storage.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		PreferenceManager.getDefaultSharedPreferences(shop).edit().putString("email", u.EMail).putString("password", u.Password).commit();
	}

	static Intent reader(ShopActivity shop, View button) {
		click(shop, button);
		Intent i = shadowOf(shop).getNextStartedActivity();
		assertEquals(PageAnimationActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Gets free product id from its detail and waits until it is installed and its buttons read. */
	static FragmentStoreSupport.StoreDetailFragment getFree(ShopActivity shop, int id) {
		loggedIn(shop);
		FragmentStoreSupport.StoreDetailFragment d = detail(shop, id);
		// For a free product the buy button gets it; the wait ends when it reads "read" and the id
		// is installed.
		click(shop, d.buyButton);
		SessionSingleton app = SessionSingleton.getApplication(shop);
		await(() -> d.buyButton.getText().toString().equals(shop.getString(R.string.read)) && app.installedProducts.contains(id));
		// The server's bought list must hold the id too.
		assertTrue(ShopTools.isIDinCatalog(Connection.queryBoughtProductsGet(app.getToken(), shop), id));
		return d;
	}

	@Test
	public void home_galleryNewTopAndFeaturedOpensDetail() {
		ShopActivity shop = start();
		FragmentStoreSupport.StoreViewFragment home = frag(shop, "store");
		await(() -> ids(home.storeGallery).size() == 5);
		click(shop, home.btntop);
		// Top order: 201, 202, 203, 419, 204.
		await(() -> ids(home.storeGallery).equals(List.of(201, 202, 203, 419, 204)));
		click(shop, home.btnnew);
		// New order: 202, 201, 204, 419, 203.
		await(() -> ids(home.storeGallery).equals(List.of(202, 201, 204, 419, 203)));
		await(() -> home.animFeatured != null && home.animFeatured.getNumberOfFrames() == 2);
		// Which frame is shown decides the click: frame 1 starts an intent with a data URI, frame
		// 0 opens the detail of 419.
		home.animFeatured.selectDrawable(1);
		click(shop, home.iv_featured);
		assertEquals("market://details?id=example.comics.reader", shadowOf(shop).getNextStartedActivity().getDataString());
		home.animFeatured.selectDrawable(0);
		click(shop, home.iv_featured);
		assertNotNull(frag(shop, "detail"));
		assertEquals(419, FragmentStoreSupport.comicItem.ID);
	}

	@Test
	public void browse_eachFilter() {
		ShopActivity shop = start();
		click(shop, shop.findViewById(R.id.btn_browse));
		FragmentStoreSupport.StoreBrowseFragment browse = frag(shop, "browse");
		assertEquals(5, ids(browse.lv).size());
		click(shop, shop.findViewById(R.id.tb_free));
		// tb_free keeps 201 and 203 only; tb_inter gives 204, 419, 203.
		assertEquals(List.of(201, 203), ids(browse.lv));
		click(shop, shop.findViewById(R.id.tb_top));
		assertEquals(List.of(201, 202, 203, 419, 204), ids(browse.lv));
		click(shop, shop.findViewById(R.id.tb_new));
		assertEquals(List.of(202, 201, 204, 419, 203), ids(browse.lv));
		click(shop, shop.findViewById(R.id.tb_inter));
		assertEquals(List.of(204, 419, 203), ids(browse.lv));
		// Position 1 of that list is 419.
		browse.lv.performItemClick(null, 1, 1);
		assertNotNull(frag(shop, "detail"));
		assertEquals(419, FragmentStoreSupport.comicItem.ID);
	}

	@Test
	public void search_textAuthorAndNoHit() {
		ShopActivity shop = start();
		FragmentStoreSupport.StoreDetailFragment d = detail(shop, 202);
		click(shop, d.getView().findViewById(R.id.tv_author));
		FragmentStoreSupport.StoreBrowseFragment author = frag(shop, "browse");
		// Tapping the author of 202 searches by the author's name as searchstring holds it.
		assertEquals("mara lindqvist", SessionSingleton.getApplication(shop).searchstring);
		await(() -> ids(author.lv).equals(List.of(202, 201)));
		assertTrue(frag(shop, "store").isDetached());

		// Pops the browse fragment back to the store before the next search.
		shop.getSupportFragmentManager().popBackStackImmediate();
		((EditText) shop.findViewById(R.id.et_search)).setText("nordwind");
		click(shop, shop.findViewById(R.id.btn_search));
		FragmentStoreSupport.StoreBrowseFragment hits = frag(shop, "browse");
		await(() -> ids(hits.lv).equals(List.of(204)));

		shop.getSupportFragmentManager().popBackStackImmediate();
		((EditText) shop.findViewById(R.id.et_search)).setText("zzzqqq");
		click(shop, shop.findViewById(R.id.btn_search));
		FragmentStoreSupport.StoreBrowseFragment none = frag(shop, "browse");
		// Waiting for the adapter as well as the alert keeps an empty result apart from a list not
		// yet loaded.
		await(() -> none.lv.getAdapter() != null && ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(shop.getString(R.string.noresult), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, ids(none.lv).size());
	}

	@Test
	public void detail_switchesIssueInSeriesGallery() {
		ShopActivity shop = start();
		FragmentStoreSupport.StoreDetailFragment d = detail(shop, 201);
		// The series gallery order; position 1 is 202, a paid product, so the button changes from
		// sdownload to sbuy.
		assertEquals(List.of(203, 202, 201, 204, 419), ids(d.myGallery));
		assertEquals(shop.getString(R.string.sdownload), d.buyButton.getText().toString());
		d.myGallery.performItemClick(null, 1, 1);
		assertEquals(202, FragmentStoreSupport.comicItem.ID);
		assertEquals(shop.getString(R.string.sbuy), d.buyButton.getText().toString());
		assertEquals("Harbour Lights", ((TextView) d.getView().findViewById(R.id.tv_title)).getText().toString());
		back(shop);
		// The first Back removes the detail; the second shows the leaving dialog and does not
		// finish.
		assertNull(frag(shop, "detail"));
		back(shop);
		assertFalse(shop.isFinishing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void freeProduct_getDownloadRead() {
		ShopActivity shop = start();
		FragmentStoreSupport.StoreDetailFragment d = getFree(shop, 203);
		reader(shop, d.buyButton);
		assertEquals(203, SessionSingleton.getApplication(shop).getBookId());
		assertEquals(0, SessionSingleton.getApplication(shop).getPage());
	}

	/** A bought book whose download finds no connection can be tried again from its detail. */
	@Test
	public void boughtProduct_aDownloadWithoutConnectionCanBeTriedAgain() {
		ShopActivity shop = start();
		loggedIn(shop);
		SessionSingleton app = SessionSingleton.getApplication(shop);
		ShopUser u = new ShopUser();
		u.EMail = PreferenceManager.getDefaultSharedPreferences(shop).getString("email", "");
		u.Password = "secret1";
		// Logs the stored user in by token and buys 203 directly, then refreshes boughtProducts so
		// the detail offers download.
		app.setToken(Connection.getACSTokenPost(u, shop));
		assertTrue(Connection.buyFreeProductsPost(203, app.getToken(), shop));
		app.boughtProducts = Connection.queryBoughtProductsGet(app.getToken(), shop);
		FragmentStoreSupport.StoreDetailFragment d = detail(shop, 203);
		assertEquals(shop.getString(R.string.sdownload), d.buyButton.getText().toString());
		// Without connection the click shows the noconnection alert, leaves the button clickable
		// and clears the loading mark.
		offline(() -> click(shop, d.buyButton));
		assertEquals(shop.getString(R.string.noconnection), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(d.buyButton.isClickable());
		assertFalse(app.loadingProducts.contains(203));
	}

	@Test
	public void paidProduct_billingFailsNothingUnlocked() {
		ShopActivity shop = start();
		loggedIn(shop);
		FragmentStoreSupport.StoreDetailFragment d = detail(shop, 204);
		assertEquals(shop.getString(R.string.sbuy), d.buyButton.getText().toString());
		click(shop, d.buyButton);
		SessionSingleton app = SessionSingleton.getApplication(shop);
		// The buy click records 204 as the product being bought, yet nothing is installed, no
		// progress is kept and the server's bought list lacks it.
		assertEquals(204, app.getBuyProductID());
		assertFalse(app.installProgress.containsKey("204"));
		assertFalse(app.installedProducts.contains(204));
		assertFalse(ShopTools.isIDinCatalog(Connection.queryBoughtProductsGet(app.getToken(), shop), 204));
		assertEquals(5, Connection.loadProductGet(204, app.getToken(), shop).errorCode);
	}

	@Test
	public void trial_downloadsAndReadsFromReopenedDetail() {
		ShopActivity shop = start();
		// Getting 203 first leaves a logged-in user; Back returns to the home gallery.
		getFree(shop, 203);
		back(shop);
		FragmentStoreSupport.StoreDetailFragment d = detail(shop, 202);
		// A trial click without connection leaves the button clickable for a second try.
		offline(() -> click(shop, d.trialButton));
		assertTrue(d.trialButton.isClickable());
		click(shop, d.trialButton);
		SessionSingleton app = SessionSingleton.getApplication(shop);
		await(() -> d.trialButton.getText().toString().equals(shop.getString(R.string.trialread)) && app.installedTrialProducts.contains(202));
		back(shop);
		// The detail opened again reads the installed trial, and the reader opens on book 202.
		reader(shop, detail(shop, 202).trialButton);
		assertEquals(202, app.getBookId());
		assertEquals(202, app.getBooks().get(app.getBook()).bookId);
	}

	@Test
	public void continueReading_resumesAtServerState() {
		ShopActivity shop = start();
		FragmentStoreSupport.StoreDetailFragment d = getFree(shop, 201);
		SessionSingleton app = SessionSingleton.getApplication(shop);
		// Stores page 3, panel 1 for book 201 on the server.
		Connection.saveReadingStatePost(201, 3, 1, app.getToken(), shop);
		int pos = ids(d.myGallery).indexOf(201);
		// Clicking 201 in its series gallery loads the detail again, which reloads readingstates;
		// the wait checks page 3 arrived.
		d.myGallery.performItemClick(null, pos, pos);
		await(() -> d.readingstates.get(0) == 3);
		assertEquals(shop.getString(R.string.continueread), d.trialButton.getText().toString());
		reader(shop, d.trialButton);
		assertEquals(3, app.getPage());
		assertEquals(1, app.getPanel());
	}

	@Test
	public void share_buildsSendIntent() {
		ShopActivity shop = start();
		FragmentStoreSupport.StoreDetailFragment d = detail(shop, 201);
		click(shop, d.getView().findViewById(R.id.btn_share));
		Intent chooser = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The chooser's text must end with this title.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("Harbour Lights"));
		assertJpeg(shop, send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
