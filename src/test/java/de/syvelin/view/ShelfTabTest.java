/*
 * Tests the shelf tab (tab 0) of ShopActivity: the list of bought books, its four sort buttons,
 * download with confirmation, the detail fragment, reading states, likes, sharing and trials.
 * Before each test a new ShopActivity starts. Most tests register a new user through Connection
 * and write the same preferences and token the account tab would, then buy the given free
 * products. shelf() taps the tab and finds the "shelf" fragment, tap() clicks a book by product
 * id, and download() chains these with the confirmation dialog and waits until the detail offers
 * reading.
 */
package de.syvelin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static de.syvelin.TestSupport.assertJpeg;
import static de.syvelin.TestSupport.await;
import static de.syvelin.TestSupport.back;
import static de.syvelin.TestSupport.offline;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowStatFs;

import de.syvelin.inapppurchase.PageAnimationActivity;
import de.syvelin.TestSupport;
import de.syvelin.inapppurchase.R;
import de.syvelin.inapppurchase.ShopActivity;
import de.syvelin.lib.ShopUser;
import de.syvelin.shark.lib.ComicItem;
import de.syvelin.shark.lib.Connection;
import de.syvelin.shark.lib.ImageDownloadTaskTrial;
import de.syvelin.shark.lib.ProductItem;
import de.syvelin.shark.lib.SessionSingleton;
import de.syvelin.standin.StandInServer;
import de.syvelin.view.FragmentShelfSupport.BookShelfDetailFragment;
import de.syvelin.view.FragmentShelfSupport.BookShelfFragment;

/** The shelf tab as ShopActivity joins it. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTabTest {

	/**
	 * Both are set anew by start before each test.
	 */
	ShopActivity shop;
	SessionSingleton app;

	@BeforeClass
	public static void server() {
		StandInServer.start(8443);
	}

	/** Each test starts the app anew. */
	@Before
	public void start() throws Exception {
		// Qualified because this method is itself named start.
		shop = TestSupport.start();
		app = SessionSingleton.getApplication(shop);
	}

	/** A new user, logged in as the account tab does it, gets these free products. */
	void login(int... free) {
		ShopUser su = new ShopUser();
		su.EMail = "shelf" + System.nanoTime() + "@example.com";
		su.Password = "secret1";
		// registerPost's answer must contain the new address for the registration to count.
		assertTrue(Connection.registerPost(su, shop).contains(su.EMail));
		// Writes email, password and loggedIn as a login does, so the app sees a logged-in user
		// without going through the account form.
		PreferenceManager.getDefaultSharedPreferences(shop).edit().putString("email", su.EMail)
				.putString("password", su.Password).putBoolean("loggedIn", true).commit();
		app.setToken(Connection.getACSTokenPost(su, shop));
		// Each id given is bought as a free product; with no ids the user owns nothing.
		for (int id : free)
			assertTrue(Connection.buyFreeProductsPost(id, app.getToken(), shop));
		// Refreshes boughtProducts from the server so the shelf reads the purchases just made.
		app.boughtProducts = Connection.queryBoughtProductsGet(app.getToken(), shop);
	}

	/** Taps the shelf tab (again: that resets it) and returns its fragment. */
	BookShelfFragment shelf() {
		shop.getMyTabHost().getTabWidget().getChildTabViewAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Looked up by the tag "shelf"; null if no fragment has it.
		return (BookShelfFragment) shop.getSupportFragmentManager().findFragmentByTag("shelf");
	}

	BookShelfDetailFragment detail() {
		return (BookShelfDetailFragment) shop.getSupportFragmentManager().findFragmentByTag("detail");
	}

	static List<Integer> ids(List<ComicItem> l) {
		List<Integer> ids = new ArrayList<>();
		for (ComicItem ci : l)
			ids.add(ci.ID);
		return ids;
	}

	void tap(BookShelfFragment shelf, int id) {
		// The position is the index of id in listItem, and it is passed as both position and row
		// id.
		int pos = ids(shelf.listItem).indexOf(id);
		shelf.lv.performItemClick(null, pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a book that is not installed, agrees to download it and waits for its detail to read it. */
	BookShelfDetailFragment download(int id) {
		tap(shelf(), id);
		// Tapping a book that is not installed asks with askdownload; the positive button agrees.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(shop.getString(R.string.askdownload), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The start button reading "read" for this id is the sign that the download finished and
		// the detail is shown.
		await(() -> detail() != null && detail().m_comicItem.ID == id
				&& shop.getString(R.string.read).equals(detail().start.getText().toString()));
		assertTrue(app.installedProducts.contains(id));
		return detail();
	}

	/** Within each language group the list keeps the comparator's order. */
	static void assertOrdered(List<ComicItem> l, Comparator<ComicItem> c) {
		// Only neighbours with the same Language are compared, so groups may come in any order.
		// Example: [en A, en C, de B] checks only A ≤ C.
		for (int i = 1; i < l.size(); i++)
			if (l.get(i - 1).Language.equals(l.get(i).Language))
				assertTrue(l.get(i - 1).ID + " before " + l.get(i).ID, c.compare(l.get(i - 1), l.get(i)) <= 0);
	}

	@Test
	public void shelf_listsBoughtBooksAndSortsEachWayUntilTappedAgain() {
		login(201, 203);
		// install dates as the download writes them: 201 oldest, 203 newest
		shop.getSharedPreferences("pref", 0).edit().putLong("installdate201", 1000).putLong("installdate203", 3000).commit();
		BookShelfFragment shelf = shelf();
		List<Integer> unsorted = ids(shelf.listItem);
		assertEquals(List.of(201, 203), unsorted);
		for (ComicItem ci : shelf.listItem)
			assertTrue(ci.isNotInstalled);

		int[] buttons = { R.id.btn_filter1, R.id.btn_filter2, R.id.btn_filter3, R.id.btn_filter4 };
		for (int b : buttons) {
			shelf.getView().findViewById(b).performClick();
			// Every sort still shows through the static BookShelfFragment.adapter.
			assertTrue(shelf.lv.getAdapter() == BookShelfFragment.adapter);
			// filter1 sorts by Serie, filter2 by install date newest first, filter3 by
			// NrSoldDuringPeriod highest first, filter4 by Title A-Z.
			if (b == R.id.btn_filter1)
				assertOrdered(shelf.listItem, (x, y) -> x.Serie.compareTo(y.Serie));
			else if (b == R.id.btn_filter2)
				assertEquals(List.of(203, 201), ids(shelf.listItem));
			else if (b == R.id.btn_filter3)
				assertOrdered(shelf.listItem, (x, y) -> Double.compare(y.NrSoldDuringPeriod, x.NrSoldDuringPeriod));
			else
				assertOrdered(shelf.listItem, (x, y) -> x.Title.compareTo(y.Title));
			// A second click on the same button brings back the unsorted order.
			shelf.getView().findViewById(b).performClick();
			assertEquals(unsorted, ids(shelf.listItem));
		}
	}

	@Test
	public void shelf_downloadsABookNotInstalledWithProgressAndOpensItsDetail() {
		login(201, 203);
		download(201);
		BookShelfDetailFragment d = download(203);
		// installProgress is keyed by the id as a string and ends at 100.
		assertEquals(100, (int) app.installProgress.get("203"));
		assertEquals(shop.getString(R.string.continueread), d.continueButton.getText().toString());
		// tapping it now opens the detail at once, over the detached list
		BookShelfFragment list = shelf();
		tap(list, 203);
		assertEquals(203, detail().m_comicItem.ID);
		// While the detail shows, the list fragment is detached, not removed.
		assertTrue(list.isDetached());
		// Back shows the list; the other book tapped in it opens alone too
		back(shop);
		assertFalse(list.isDetached());
		tap(list, 201);
		BookShelfDetailFragment other = detail();
		assertEquals(201, other.m_comicItem.ID);
		assertTrue(list.isDetached());
		// Back shows the list alone, Back again asks before leaving
		back(shop);
		assertFalse(other.isAdded());
		assertFalse(list.isDetached());
		// The third Back, with the list alone, shows the leaving dialog instead of finishing.
		back(shop);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** After a logout a failed login leaves the installed book on the shelf, though a reading state load renewed the token meanwhile. */
	@Test
	public void shelf_keepsItsBookThroughAFailedLogin() {
		login(201);
		download(201);
		AccountHelpTest.tapTab(shop, 2);
		AccountHelpTest.logout(shop);
		// Tapping the installed book while logged out loads its reading state, which leaves a
		// fresh token; the wait makes the failed login below happen after that.
		tap(shelf(), 201);
		await(() -> app.getToken().length() > 0);
		AccountHelpTest.tapTab(shop, 2);
		AccountHelpTest.login(shop, "nobody@example.com", "wrong", R.string.loginfailed);
		assertTrue(app.installedProducts.contains(201));
	}

	/** With no connection the load ends in the hint alone: no progress stays over it, nothing stays loading. */
	@Test
	public void shelf_aLoadWithoutConnectionEndsInTheHint() {
		login(201);
		BookShelfFragment list = shelf();
		// The tap, the agreement and the wait for the noconnection message all run without
		// connection.
		offline(() -> {
			tap(list, 201);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			await(() -> shop.getString(R.string.noconnection).equals(
					String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		});
		for (Dialog shown : ShadowDialog.getShownDialogs())
			assertFalse(shown instanceof ProgressDialog && shown.isShowing());
		// The book must no longer be marked as loading, so it can be tapped again.
		assertFalse(app.loadingProducts.contains(201));
	}

	@Test
	public void detail_readsFromTheStartAndContinuesAtTheSavedState() {
		login(201, 203);
		download(203);
		download(201);
		// Stores page 2, panel 1 of book 201 on the server for continueButton to use.
		Connection.saveReadingStatePost(201, 2, 1, app.getToken(), shop);
		BookShelfFragment shelf = shelf();
		shelf.getView().findViewById(R.id.btn_filter4).performClick();
		// A-Z (English group first) puts 201 first, while getBooks() holds it second
		assertEquals(201, (int) ids(shelf.listItem).get(0));
		tap(shelf, 201);
		BookShelfDetailFragment d = detail();
		// start reads from the beginning: the reader opens with book 201 at page 0.
		d.start.performClick();
		assertEquals(PageAnimationActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
		assertEquals(201, app.getBooks().get(app.getBook()).bookId);
		assertEquals(0, app.getPage());
		// continueButton uses readingstates, so the test waits for them to load first.
		await(() -> d.readingstates != null);
		d.continueButton.performClick();
		Intent reading = shadowOf(shop).getNextStartedActivity();
		assertNotNull(reading);
		assertEquals(201, app.getBooks().get(app.getBook()).bookId);
		assertEquals(2, app.getPage());
		assertEquals(1, app.getPanel());

		// one panel on, Back saves the state; the detail shown again continues there
		ActivityController<PageAnimationActivity> r = Robolectric.buildActivity(PageAnimationActivity.class, reading).setup();
		// One DPAD_RIGHT moves one panel on; the wait expects page 3, panel 0 after it.
		r.get().onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		await(() -> app.getPage() == 3 && app.getPanel() == 0);
		// Back in the reader saves the state; the wait below checks the server holds [3, 0].
		r.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		r.pause().stop().destroy();
		await(() -> Connection.loadReadingStatePost(201, app.getToken(), shop).equals(List.of(3, 0)));
		// the shop, covered by the reader, comes back with the detail
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(shop);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(shop);
		shadowOf(Looper.getMainLooper()).idle();
		// continueButton becomes clickable again once that reload is done.
		await(() -> d.continueButton.isClickable());
		d.continueButton.performClick();
		assertEquals(3, app.getPage());
		assertEquals(0, app.getPanel());
	}

	int serverLikes(int id) {
		// The like count as the server holds it, from the product's details.
		return Connection.queryProductDetailsGet(shop, id).getProductList().get(0).Likes;
	}

	String likesShown() {
		// The detail shows the count after a leading space, hence the " " + likes comparisons.
		return ((TextView) detail().getView().findViewById(R.id.comiclikes)).getText().toString();
	}

	@Test
	public void detail_likeAndUnlikeReachTheServerAndTheDetailShowsTheCount() {
		login(203);
		download(203);
		tap(shelf(), 203);
		int likes = serverLikes(203);
		assertEquals(" " + likes, likesShown());
		// The first press adds a like; the wait needs both the server and the detail to show likes
		// + 1.
		detail().rateButton.performClick();
		await(() -> serverLikes(203) == likes + 1 && likesShown().equals(" " + (likes + 1)));
		tap(shelf(), 203);
		assertEquals(" " + (likes + 1), likesShown());
		assertTrue(detail().rated);
		// Pressing again after rating asks first; agreeing removes the like.
		detail().rateButton.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> serverLikes(203) == likes && likesShown().equals(" " + likes));
		// The default of true makes a missing key fail as well as a true one.
		assertFalse(app.getPrefs().getBoolean("like203", true));
	}

	@Test
	public void detail_shareBuildsItsSendIntent() {
		login(203);
		BookShelfDetailFragment d = download(203);
		d.getView().findViewById(R.id.sharebutton).performClick();
		Intent chooser = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(d.m_comicItem.Title));
		// assertJpeg checks the stream extra holds a JPEG.
		assertJpeg(shop, send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** Downloads the trial as the store's trial button does, then opens it from the shelf. */
	BookShelfDetailFragment trial(int id) {
		// Fails with the id named if the server has no trial for it.
		ProductItem pi = Connection.loadProductTrialGet(id);
		assertNotNull("no trial of " + id, pi);
		pi.comicItem = Connection.queryProductDetailsGet(shop, id).getProductList().get(0);
		shelf();
		// Runs the trial download the way the store's trial button does, with pi carrying the
		// product details loaded above.
		new ImageDownloadTaskTrial(shop, id).execute(pi);
		// Both sets must hold the id: the trial is installed and counted as downloaded.
		await(() -> app.installedTrialProducts.contains(id) && app.downloadedProducts.contains(id));
		tap(shelf(), id);
		BookShelfDetailFragment d = detail();
		assertEquals(shop.getString(R.string.trialread), d.continueButton.getText().toString());
		return d;
	}

	@Test
	public void trial_readsAPaidOneAndReplacesABoughtOneByTheFullBook() {
		login(203);
		// paid: the trial reads; buying fails, as the billing stand-in answers unpaid
		BookShelfDetailFragment d = trial(202);
		d.continueButton.performClick();
		assertEquals(PageAnimationActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
		assertEquals(202, app.getBooks().get(app.getBook()).bookId);
		assertEquals(shop.getString(R.string.sbuy), d.start.getText().toString());
		// Reports 1 << 20 = 1,048,576 blocks total, free and available on external storage before
		// the buy click.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
		d.start.performClick();
		// After the failed purchase the start button stays unclickable and 202 is not installed.
		assertFalse(d.start.isClickable());
		assertFalse(app.installedProducts.contains(202));

		// bought: the full book replaces the trial, also when a first try finds no connection
		int id = 203;
		BookShelfDetailFragment bought = trial(id);
		assertEquals(shop.getString(R.string.sdownload), bought.start.getText().toString());
		offline(() -> bought.start.performClick());
		// After the offline try the button is clickable again and 203 is not stuck as loading.
		assertTrue(bought.start.isClickable());
		assertFalse(app.loadingProducts.contains(id));
		bought.start.performClick();
		// The full install must replace the trial: installed, no longer a trial, and the detail
		// offers reading.
		await(() -> app.installedProducts.contains(id) && !app.installedTrialProducts.contains(id)
				&& shop.getString(R.string.read).equals(detail().start.getText().toString()));
		// Exactly one Book with id 203 may remain and it is not a trial, so the trial entry was
		// replaced, not added to.
		int books = 0;
		for (de.syvelin.shark.lib.Book b : app.getBooks())
			if (b.bookId == id) {
				books++;
				assertFalse(b.trial);
			}
		assertEquals(1, books);
	}
}
