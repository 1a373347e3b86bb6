/*
 * Tests each static and instance call of Connection against a StandInServer started once for the
 * class. Before every test, user() registers a new account and keeps its token. ctx, app, user and
 * token are the state each test reads. The tests cover the catalog and its nested sets, account
 * checks, buying and loading products, the ImageDownloadTask files, the reading state, token
 * renewal from the stored credentials, and the XML book, page and panel calls. The downloaded
 * files are checked by their leading format bytes after Base64 decoding where the file is stored
 * encoded.
 */
package de.syvelin.shark.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.syvelin.lib.ShopUser;
import de.syvelin.standin.StandInServer;

/** Connection's calls (catalog, account, product load and download, reading state, old XML service) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
	/**
	 * Set again before each test, so no test sees another's user or token.
	 */
	Context ctx;
	SessionSingleton app;
	ShopUser user;
	String token;

	@BeforeClass
	public static void server() {
		StandInServer.start(8443);
	}

	/** A fresh session and a newly registered user with a token. */
	@Before
	public void user() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		app = SessionSingleton.getApplication(ctx);
		// Both session handlers use one main-looper handler, whose messages run only when a test
		// idles that looper.
		Handler h = new Handler(Looper.getMainLooper());
		app.setSplashProgressHandler(h);
		app.setErrorHandler(h);
		user = new ShopUser();
		user.EMail = "conn" + System.nanoTime() + "@example.org";
		user.Password = "0c9669ec677a29edba9daea8a68227df";
		// A successful registration answers with text that holds the email; anything else fails
		// the setup.
		assertTrue(Connection.registerPost(user, ctx).contains(user.EMail));
		token = Connection.getACSTokenPost(user, ctx);
	}

	/**
	 * Image, thumb and export files are stored Base64-encoded; sound files are read raw without
	 * this.
	 */
	static byte[] unpack(File f) throws Exception {
		return Base64.decode(Files.readAllBytes(f.toPath()), Base64.DEFAULT);
	}

	@Test
	public void accountAndToken() {
		assertFalse(token.startsWith("error"));
		assertTrue(Connection.loginGet(token));
		assertFalse(Connection.loginGet("unknown"));
		ShopUser wrong = new ShopUser();
		wrong.EMail = user.EMail;
		wrong.Password = "wrong";
		// A wrong password for an existing email yields the string "error401" rather than a token.
		assertEquals("error401", Connection.getACSTokenPost(wrong, ctx));
	}

	/** The app's filter keeps the series' products 201-204 and 419; genres, territories, versions and details come along. */
	@Test
	public void catalog() {
		// A TreeSet sorts and removes duplicates, so toString gives the IDs in ascending order
		// however the server lists them.
		TreeSet<Integer> ids = new TreeSet<Integer>();
		ComicItem physical = null;
		for (ComicItem c : Connection.queryProductsGet(ctx).getProductList()) {
			ids.add(c.ID);
			// 202 is kept for the physical extension checks.
			if (c.ID == 202) physical = c;
		}
		assertEquals("[201, 202, 203, 204, 419]", ids.toString());
		// 202's physical extension set comes with its option and its regional price
		PhysicalExtensionSet set = physical.PhysicalExtensionSet.get(0);
		assertEquals(12, set.OnStock);
		assertEquals("Hardcover", set.OptionSet.get(0).OptionType);
		assertEquals(14.99, set.RegionalPrices.get(0).Price, 0.001);
		ArrayList<Genre> genres = Connection.queryGenresGet("DE");
		assertEquals(4, genres.size());
		assertEquals("Abenteuer", genres.get(0).Title);
		Territories t = Connection.queryTerritoriesGET();
		assertEquals(3, t.territorie.size());
		assertEquals("CHF", t.territorie.get(2).Currency);
		// Starting at 0 means a catalog without product 204 fails the check instead of passing
		// silently.
		int version = 0;
		for (ComicItem c : Connection.queryProductVersionsGET(ctx).getProductList())
			if (c.ID == 204) version = c.Version;
		assertEquals(2, version);
		ComicItem d = Connection.queryProductDetailsGet(ctx, 202).getProductList().get(0);
		assertEquals(2.99, d.PriceList.get(0).Value, 0.001);
		assertEquals("Harbour Lights", d.Title);
		assertEquals("DE", d.PhysicalExtensionSet.get(0).RegionalPrices.get(0).Territory);
	}

	/** A free product is bought and loaded, its files fetched as ImageDownloadTask does; a paid one is refused. */
	@Test
	public void buyLoadAndDownload() throws Exception {
		// A paid product with an unsigned receipt is refused, and loading it unbought returns
		// error code 5.
		assertFalse(Connection.buyProductsPost(204, token, "{}", "unsigned", ctx));
		assertEquals(5, Connection.loadProductGet(204, token, ctx).errorCode);
		assertTrue(Connection.buyFreeProductsPost(201, token, ctx));
		List<Integer> bought = new ArrayList<Integer>();
		for (ComicItem c : Connection.queryBoughtProductsGet(token, ctx).getProductList())
			bought.add(c.ID);
		assertEquals("[201]", bought.toString());
		ProductItem item = Connection.loadProductGet(201, token, ctx);
		assertEquals(201, item.productID);
		assertEquals(4, item.imageURLs.size());
		assertEquals(3, item.thumbURLs.get(3).index);
		// The task is given the item with its details attached before it runs.
		item.comicItem = Connection.queryProductDetailsGet(ctx, 201).getProductList().get(0);
		new ImageDownloadTask(ctx, 201).execute(item);
		// Polls up to 500 times with 20 ms sleeps, about 10 seconds, idling the main looper each
		// round so the task's main-thread work can finish.
		for (int i = 0; i < 500 && !(app.downloadedProducts.contains(201) && app.installedProducts.contains(201)); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(app.downloadedProducts.contains(201));
		byte[] png = unpack(new File(ctx.getExternalFilesDir("images/201"), "image_3"));
		// Bytes 1 to 3 of a PNG signature spell "PNG", so this checks the decoded file is a PNG
		// image.
		assertEquals("PNG", new String(png, 1, 3, "ISO-8859-1"));
		assertEquals("PNG", new String(unpack(new File(ctx.getExternalFilesDir("thumbs/201"), "thumb_0")), 1, 3, "ISO-8859-1"));
		// Sound files are checked raw: a WAV file begins with "RIFF".
		assertEquals("RIFF", new String(Files.readAllBytes(new File(ctx.getExternalFilesDir("sounds/201"), "sound_0").toPath()), 0, 4, "ISO-8859-1"));
		assertTrue(new String(unpack(new File(ctx.getExternalFilesDir("export/201"), "comicexport")), "UTF-8").contains("[file]sound_0.wav[/file]"));
	}

	@Test
	public void readingState() {
		// with no state on the server, the one this device saved last stands
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("lastPage203", "1").putString("lastPanel203", "2").commit();
		// The list is [page, panel]; with no server state the preferences saved under lastPage203
		// and lastPanel203 are returned.
		assertEquals("[1, 2]", Connection.loadReadingStatePost(203, token, ctx).toString());
		assertTrue(Connection.saveReadingStatePost(203, 2, 1, token, ctx).contains("\"ErrorCode\":0"));
		// After a save, the server's state (page 2, panel 1) wins over the preferences still
		// holding 1 and 2.
		assertEquals("[2, 1]", Connection.loadReadingStatePost(203, token, ctx).toString());
	}

	/** A rejected token is replaced by one fetched with the stored email and password, and the call is sent again. */
	@Test
	public void staleTokenIsRenewed() {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("email", user.EMail).putString("password", user.Password).commit();
		// The "stale" token is rejected, so the call succeeds only if a new token is fetched with
		// the stored credentials.
		assertTrue(Connection.buyFreeProductsPost(203, "stale", ctx));
		assertNotEquals("stale", app.getToken());
		assertTrue(Connection.loginGet(app.getToken()));
		// Passing "stale" again still works, because the call renews the token once more and
		// retries.
		assertEquals(203, Connection.queryBoughtProductsGet("stale", ctx).getProductList().get(0).ID);
	}

	/** Old XML page service: book info, pages, panels and a page image fetched through its blob URL. */
	@Test
	public void oldPageService() throws Exception {
		// The old page service uses instance methods, unlike the static calls above.
		Connection c = new Connection();
		Book b = c.getBook(ctx, 203);
		assertEquals(203, b.getBookId());
		assertEquals("Der Uhrmacherkater", b.getTitle());
		// The combined colours must equal the separate components with alpha 255.
		assertEquals(Color.argb(255, b.getMaincolorR(), b.getMaincolorG(), b.getMaincolorB()), b.getMaincolor());
		assertEquals(Color.argb(255, b.getSubcolorR(), b.getSubcolorG(), b.getSubcolorB()), b.getSubcolor());
		List<Page> pages = c.getPages(ctx, 203);
		assertEquals(3, pages.size());
		assertEquals(2, pages.get(1).getPageId());
		// Page ID 2 is the second page's ID checked just above.
		List<PanelRect> panels = c.getPanels(ctx, 2);
		assertEquals(2, panels.size());
		assertEquals(2, panels.get(1).getPageId());
		assertTrue(panels.get(1).getPanel().bottom > panels.get(0).getPanel().bottom);
		// the second panel lies under the first, across the whole page
		assertEquals(panels.get(0).getPanel().bottom, panels.get(1).getPanel().top);
		assertEquals(0, panels.get(1).getPanel().left);
		// This image file is read raw below, not Base64-decoded like the ImageDownloadTask files.
		assertTrue(Connection.putPageImageToSD(ctx, 1, 203));
		byte[] png = Files.readAllBytes(new File(ctx.getExternalFilesDir("images/203"), "image_1").toPath());
		assertEquals("PNG", new String(png, 1, 3, "ISO-8859-1"));
	}
}
