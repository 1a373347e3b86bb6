/*
 * Drives the account tab and the help tab of ShopActivity under Robolectric, with StandInServer
 * started on port 8443 once for the class. Static helpers tap a tab, search a view tree for
 * visible text, wait for a crouton message, type into fields, and log in or out. ShelfTabTest
 * reuses tapTab, login and logout. The account test is one ordered chain: register, log out,
 * failed and good logins, password change, newsletter, transaction log, then a second start that
 * is still logged in. Each step depends on the server and preference state the step before it
 * left.
 */
package de.syvelin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static de.syvelin.TestSupport.await;
import static de.syvelin.TestSupport.offline;
import static de.syvelin.TestSupport.start;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.syvelin.inapppurchase.ImpressumActivity;
import de.syvelin.inapppurchase.R;
import de.syvelin.inapppurchase.ShopActivity;
import de.syvelin.lib.ShopUser;
import de.syvelin.shark.lib.ComicItem;
import de.syvelin.shark.lib.Connection;
import de.syvelin.shark.lib.SessionSingleton;
import de.syvelin.standin.StandInServer;

/** The account tab and the help tab, from the start through the tabs as ShopActivity joins them. */
@RunWith(RobolectricTestRunner.class)
public class AccountHelpTest {

	/**
	 * Runs once before any test of the class, so all tests share one server and the accounts
	 * registered on it; unique emails keep the tests apart.
	 */
	@BeforeClass
	public static void server() {
		StandInServer.start(8443);
	}

	/**
	 * Clicks the tab at index (0 shelf, 2 account and 3 help, as the tests use them) and drains
	 * the main looper so the tab's views exist before the caller reads them.
	 */
	static void tapTab(ShopActivity shop, int index) {
		shop.getMyTabHost().getTabWidget().getChildTabViewAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search that returns true as soon as v or any descendant is a shown TextView
	 * whose text contains text as a substring; hidden views never match, so a crouton that is
	 * queued but not yet on screen does not count.
	 */
	static boolean shows(View v, String text) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/** Lets the croutons queued before it pass until the one with this text is on screen. */
	static void crouton(Activity a, int text) {
		String s = a.getString(text);
		// Polls at most 500 times; each round moves the main looper clock 250 ms on, so earlier
		// croutons time out, and parks the real thread 20 ms so network work on other threads can
		// post its result. Worst case is 500 × 250 ms = 125 s of looper time and about 10 s of
		// wall time.
		for (int i = 0; i < 500 && !shows(a.getWindow().getDecorView(), s); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			java.util.concurrent.locks.LockSupport.parkNanos(20_000_000L);
		}
		// Fails with the expected text as the message if it never appeared.
		assertTrue(s, shows(a.getWindow().getDecorView(), s));
	}

	static void type(Activity a, int id, String s) {
		// The cast to TextView also covers EditText fields.
		TextView t = (TextView) a.findViewById(id);
		t.requestFocus();
		t.setText(s);
	}

	/**
	 * message decides which outcome is expected: the wait only ends when that exact crouton text
	 * shows, so passing loginfailed for a good password would time out and fail.
	 */
	static void login(ShopActivity shop, String email, String pw, int message) {
		type(shop, R.id.sregEditEmail, email);
		type(shop, R.id.sregEditPassword1, pw);
		shop.findViewById(R.id.slogonButton).performClick();
		crouton(shop, message);
	}

	static void logout(ShopActivity shop) {
		// When logged in, the tv_login link logs out; idling lets the click's work finish before
		// the checks.
		shop.findViewById(R.id.tv_login).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The default of true makes a missing key fail as well as a true one.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(shop).getBoolean("loggedIn", true));
		assertEquals("", SessionSingleton.getApplication(shop).getToken());
		// The transaction filter bar is only shown for a logged-in profile.
		assertEquals(View.GONE, shop.findViewById(R.id.linLayfilterBar).getVisibility());
	}

	@Test
	public void accountTab_registerLoginPasswordNewsletterTransactionsLogout() {
		ShopActivity shop = start();
		SessionSingleton app = SessionSingleton.getApplication(shop);
		tapTab(shop, 2);
		// nanoTime makes each run's address unique, so registration never meets an account already
		// on the shared server.
		String email = "reader" + System.nanoTime() + "@example.com";

		// register: the link switches the form to registration (second password field)
		shop.findViewById(R.id.tv_login).performClick();
		type(shop, R.id.sregEditEmail, email);
		type(shop, R.id.sregEditPassword1, "secret1");
		type(shop, R.id.sregEditPassword2, "secret1");
		shop.findViewById(R.id.slogonButton).performClick();
		crouton(shop, R.string.registred);
		// Registration also logs in: the profile shows the new address and the session holds a
		// non-empty token.
		await(() -> shows(shop.findViewById(R.id.tv_register), email) && app.getToken().length() > 0);
		logout(shop);

		// The wrong password is tried first; the good one after it must still succeed.
		login(shop, email, "wrong", R.string.loginfailed);
		login(shop, email, "secret1", R.string.loginsuccess);
		// profile: the logged-in mail, the newsletter row and the transaction bar
		assertTrue(shows(shop.findViewById(R.id.tv_register), email));
		assertEquals(View.VISIBLE, shop.findViewById(R.id.ll_newsletter).getVisibility());
		assertEquals(View.VISIBLE, shop.findViewById(R.id.linLayfilterBar).getVisibility());

		// password change through its dialog, then the new password logs in
		shop.findViewById(R.id.slogonButton).performClick();
		Dialog pcd = ShadowDialog.getLatestDialog();
		((TextView) pcd.findViewById(R.id.et_oldpw)).setText("secret1");
		((TextView) pcd.findViewById(R.id.et_newpw)).setText("secret2");
		((TextView) pcd.findViewById(R.id.et_newpw2)).setText("secret2");
		pcd.findViewById(R.id.et_newpw2).requestFocus();
		pcd.findViewById(R.id.btn_change).performClick();
		crouton(shop, R.string.passchanged);
		await(() -> !ShadowDialog.getLatestDialog().isShowing()); // its login with the new password
		logout(shop);
		// Only the new password works now; the old one must fail.
		login(shop, email, "secret1", R.string.loginfailed);
		login(shop, email, "secret2", R.string.loginsuccess);

		// newsletter: with no connection the button stays as it was; then it subscribes, the server keeps it in the profile
		offline(() -> shop.findViewById(R.id.btn_newsletter).performClick());
		assertEquals(shop.getString(R.string.subscribe), ((TextView) shop.findViewById(R.id.btn_newsletter)).getText().toString());
		shop.findViewById(R.id.btn_newsletter).performClick();
		assertTrue(shows(shop.findViewById(R.id.tv_newsletter), shop.getString(R.string.newsletter)));
		// Checks the server side directly: the profile fetched with the current token has
		// Newsletter set.
		assertTrue(Connection.queryUserProfile(app.getToken(), new ShopUser(), shop).Newsletter);

		// transaction log: a free product bought shows as a row with the free price
		ComicItem free = app.getFreeProductCatalogItem().getProductList().get(0);
		// The purchase goes straight through Connection, not the UI; with a new user it is the
		// only transaction, hence one row below.
		assertTrue(Connection.buyFreeProductsPost(free.ID, app.getToken(), shop));
		shop.findViewById(R.id.tbtn_trans).performClick();
		await(() -> shop.findViewById(android.R.id.list) != null
				&& ((ListView) shop.findViewById(android.R.id.list)).getAdapter() != null);
		ListView list = (ListView) shop.findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		// A null convertView makes the adapter build a fresh row to read.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(free.Title, ((TextView) row.findViewById(R.id.tv_listtext)).getText().toString());
		assertEquals(shop.getString(R.string.free), ((TextView) row.findViewById(R.id.tv_pricevalue)).getText().toString());

		shop.findViewById(R.id.tbtn_account).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// a new start, still logged in, shows the newsletter as the profile holds it
		ShopActivity again = start();
		tapTab(again, 2);
		assertEquals(again.getString(R.string.unsubscribe), ((TextView) again.findViewById(R.id.btn_newsletter)).getText().toString());
		logout(shop);
	}

	@Test
	public void helpTab_opensEachTextAndTheContactMail() {
		ShopActivity shop = start();
		tapTab(shop, 3);
		// The three arrays are index-aligned: clicking buttons[i] must open an ImpressumActivity
		// that contains pages[i]. Only the first four have headings, so headings is shorter and
		// the heading check runs only for i < 4.
		int[] buttons = { R.id.btnimressum, R.id.btnconditions, R.id.btnsecurity, R.id.btnabout, R.id.btnlike, R.id.btnhelp };
		int[] headings = { R.string.impressum, R.string.conditions, R.string.security, R.string.aboutus };
		int[] pages = { R.id.heading, R.id.heading, R.id.heading, R.id.heading, R.id.webView1, R.id.fr_linlay };
		for (int i = 0; i < buttons.length; i++) {
			shop.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent the click started, so each round sees only
			// its own button's intent.
			Intent intent = shadowOf(shop).getNextStartedActivity();
			assertEquals(ImpressumActivity.class.getName(), intent.getComponent().getClassName());
			// Builds and sets up the page from that intent to check what it shows.
			ImpressumActivity page = Robolectric.buildActivity(ImpressumActivity.class, intent).setup().get();
			assertTrue(page.findViewById(pages[i]) != null);
			if (i < headings.length)
				assertEquals(page.getString(headings[i]), ((TextView) page.findViewById(R.id.heading)).getText().toString());
		}

		shop.findViewById(R.id.btncontact).performClick();
		ImpressumActivity contact = Robolectric.buildActivity(ImpressumActivity.class,
				shadowOf(shop).getNextStartedActivity()).setup().get();
		((TextView) contact.findViewById(R.id.et_subject)).setText("Frage");
		((TextView) contact.findViewById(R.id.et_matter)).setText("Hallo");
		contact.findViewById(R.id.btn_send).performClick();
		// Send wraps the mail in a chooser; the ACTION_SEND intent sits in EXTRA_INTENT.
		Intent chooser = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@comics.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Frage", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Only the start of the body is checked, so text added after the typed message does not
		// fail it.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hallo"));
	}
}
