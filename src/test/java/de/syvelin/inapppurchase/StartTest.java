/*
 * Runs the app's launcher path in Robolectric against a StandInServer and checks what the shop
 * screen is handed. TestSupport.splash must lead to ShopActivity, and after it the shared
 * SessionSingleton holds the catalog, a token and the bought products. ShopActivity then offers
 * four tab fragments and keeps them when recreated. Without the server the catalog still loads and
 * no token is set. Tapping the current tab reattaches its fragment, and Back finishes the screen
 * only after the dialog's positive button.
 */
package de.syvelin.inapppurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import de.syvelin.TestSupport;
import de.syvelin.lib.ShopUser;
import de.syvelin.shark.lib.ComicItem;
import de.syvelin.shark.lib.Connection;
import de.syvelin.shark.lib.ReclickableTabHost;
import de.syvelin.shark.lib.SessionSingleton;
import de.syvelin.standin.StandInServer;

/** The start from the launcher, the four tabs, leaving by the dialog and resetting a tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void server() {
		// Runs before every test; the offline test stops it again for itself.
		StandInServer.start(8443);
	}

	/**
	 * Any splash that goes somewhere other than ShopActivity fails here, and the returned intent
	 * is the one callers build ShopActivity from.
	 */
	static Intent splash() {
		Intent next = TestSupport.splash();
		assertEquals(ShopActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * IDs come in the session catalog's own order, so callers sort them before comparing.
	 */
	static List<Integer> catalogIds() {
		List<Integer> ids = new ArrayList<Integer>();
		for (ComicItem ci : SessionSingleton.getApplication(RuntimeEnvironment.getApplication()).getProductCatalogItem().getProductList())
			ids.add(ci.ID);
		return ids;
	}

	@Test
	public void startLoadsCatalogAndBoughtProductsThenShowsFourTabs() {
		ShopUser u = new ShopUser();
		// The nanoTime suffix gives each run a new address, so registration never meets an account
		// left by an earlier run.
		u.EMail = "start" + System.nanoTime() + "@example.com";
		u.Password = "secret1";
		Connection.registerPost(u, RuntimeEnvironment.getApplication());
		String token = Connection.getACSTokenPost(u, RuntimeEnvironment.getApplication());
		// Buying 201 before the splash is what makes it the first bought product checked after the
		// splash.
		assertTrue(Connection.buyFreeProductsPost(201, token, RuntimeEnvironment.getApplication()));
		// commit() writes at once, so the credentials are in place before the splash starts.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("email", u.EMail).putString("password", u.Password).commit();

		Intent shopIntent = splash();
		SessionSingleton app = SessionSingleton.getApplication(RuntimeEnvironment.getApplication());
		// Sorted because only the set of IDs matters, not the server's order.
		assertEquals(List.of(201, 202, 203, 204, 419), catalogIds().stream().sorted().toList());
		assertTrue(app.getToken().length() > 0);
		assertEquals(201, app.boughtProducts.getProductList().get(0).ID);

		ActivityController<ShopActivity> screen = Robolectric.buildActivity(ShopActivity.class, shopIntent).setup();
		ShopActivity shop = screen.get();
		ReclickableTabHost tabs = shop.getMyTabHost();
		assertEquals(4, tabs.getTabWidget().getTabCount());
		String[] tags = { "shelf", "store", "account", "help" };
		// Tab index i must match tags[i]; idling the main looper lets the tab switch's fragment
		// transaction run before the lookup.
		for (int i = 0; i < tags.length; i++) {
			tabs.setCurrentTab(i);
			shadowOf(Looper.getMainLooper()).idle();
			Fragment f = shop.getSupportFragmentManager().findFragmentByTag(tags[i]);
			assertNotNull(tags[i], f);
			assertTrue(tags[i], f.isAdded() && !f.isDetached());
		}
		// turned after it was stopped once: the screen is made anew with its four tabs
		shop = screen.recreate().get();
		assertFalse(shop.isFinishing());
		assertEquals(4, shop.getMyTabHost().getTabWidget().getTabCount());
	}

	@Test
	public void startWithoutServerTakesTheCatalogFromTheRawFallback() {
		// The server is stopped for this test only; the other tests start it again through their
		// @Before method.
		StandInServer.start(8443).stop();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("email", "nobody@example.com").putString("password", "x").commit();
		// Clears any token left in the shared session by an earlier test, so the check below shows
		// that the offline splash set none.
		SessionSingleton.getApplication(RuntimeEnvironment.getApplication()).setToken("");
		splash();
		assertEquals(List.of(201, 202, 203, 204, 419), catalogIds().stream().sorted().toList());
		assertEquals("", SessionSingleton.getApplication(RuntimeEnvironment.getApplication()).getToken());
	}

	@Test
	public void tappingTheCurrentTabResetsItAndBackAsksBeforeLeaving() {
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, splash()).setup().get();
		ReclickableTabHost tabs = shop.getMyTabHost();
		assertEquals("store", tabs.getCurrentTabTag());
		Fragment store = shop.getSupportFragmentManager().findFragmentByTag("store");
		// commitNow detaches store at once, so the reattach below can only come from the tab tap.
		shop.getSupportFragmentManager().beginTransaction().detach(store).commitNow();

		// Index 1 is the store tab, which is already current, so this is a second tap on the same
		// tab.
		tabs.setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("store", tabs.getCurrentTabTag());
		assertTrue(store.isAdded() && !store.isDetached());

		shop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog alone must not close the screen; only its positive button does.
		assertTrue(!shop.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shop.isFinishing());
	}
}
