/*
 * Drives the older shop's screens one by one under Robolectric, against the server started once on
 * port 8443. Each step creates an activity from the intent the previous one started, fills
 * EditTexts, clicks a button and reads the next started intent, where null means the click was
 * refused. Item ids serve as intent actions from start screen to checkout, and ShopSingleton's
 * item list shows what checkout granted. The crlib test writes a book straight into the app's
 * database.
 */
package de.syvelin.inapppurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.syvelin.crlib.BookShelfActivity;
import de.syvelin.lib.ShopSingleton;
import de.syvelin.lib.ShopTools;
import de.syvelin.shark.lib.Book;
import de.syvelin.shark.lib.SessionSingleton;
import de.syvelin.standin.StandInServer;

/** The older in-app shop, started by an item id, and the crlib shelf and detail. */
@RunWith(RobolectricTestRunner.class)
public class OldShopTest {
	/**
	 * Intent actions naming two items: checkout grants FREE, while PAID's checkout click starts
	 * nothing.
	 */
	static final String FREE = "de.syvelin.shopitem.free", PAID = "de.syvelin.shopitem.paid";

	@BeforeClass
	public static void server() {
		StandInServer.start(8443);
	}

	/** Text of all TextViews the worker thread's answer put into the layout (waits for it). */
	static String texts(Activity a, int layout) {
		// Polls up to 200 rounds of 50 ms looper time and 20 ms sleep until the layout has any
		// child, then reads it as it stands.
		ViewGroup vg = (ViewGroup) a.findViewById(layout);
		for (int i = 0; i < 200 && vg.getChildCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
		StringBuilder sb = new StringBuilder();
		// Only direct TextView children are read, each followed by a newline; nested views are
		// skipped.
		for (int i = 0; i < vg.getChildCount(); i++)
			if (vg.getChildAt(i) instanceof TextView) sb.append(((TextView) vg.getChildAt(i)).getText()).append('\n');
		return sb.toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each click is read once; null shows
	 * it started nothing.
	 */
	static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	static String target(Intent i) {
		return i == null ? null : i.getComponent().getClassName();
	}

	/** Creates the activity the intent was started for, with that intent. */
	@SuppressWarnings("unchecked")
	static Activity open(Intent i) throws ClassNotFoundException {
		// Only create is driven, so onStart and onResume of these screens do not run here.
		return Robolectric.buildActivity((Class<Activity>) Class.forName(target(i)), i).create().get();
	}

	/** Started with the item's action, logged out: detail, buy, own payment; returns the login screen. */
	static Activity toLogin(String item) throws ClassNotFoundException {
		Activity start = Robolectric.buildActivity(InAppPurchaseActivity.class, new Intent(item)).create().get();
		// The start screen forwards to the detail of the item named by its action.
		Activity detail = open(shadowOf(start).getNextStartedActivity());
		assertTrue(texts(detail, R.id.linearDetailView).contains("Detail text of " + item));
		// Buy opens the payment choice, whose spaymentvelaButton opens the login screen.
		return open(click(open(click(detail, R.id.sDetailBuyButton)), R.id.spaymentvelaButton));
	}

	/** The checkout the intent opens buys the free item: the stand-in answers with it for this user. */
	static void checkoutFree(Intent i) throws ClassNotFoundException {
		// The checkout click must reach ShopPurchaseFinishActivity, and the free item must then be
		// in the session's item list.
		assertEquals(ShopPurchaseFinishActivity.class.getName(), target(click(open(i), R.id.scheckoutbutton)));
		assertTrue(ShopTools.isShopItemBuyed(ShopSingleton.getSession().Itemlist, FREE));
	}

	@Test
	public void newUserRegistersOnTheWayLogsInOnTheNextAndGetsTheFreeItem() throws Exception {
		// nanoTime makes the mail unique, so registration does not collide with an account left by
		// an earlier run.
		String mail = "old" + System.nanoTime() + "@shop.example";
		Activity reg = open(click(toLogin(FREE), R.id.sregButton));
		type(reg, R.id.sregEditEmail, mail);
		type(reg, R.id.sregEditPassword1, "secret");
		type(reg, R.id.sregEditPassword2, "secret");
		// The registration button leads straight to checkout, without a separate login.
		checkoutFree(click(reg, R.id.slogonButton));

		// a new start: loggedin is transient and the saved session is never read back
		ShopSingleton session = ShopSingleton.getSession();
		session.loggedin = false;
		// Clearing the list makes the next item-list check depend on this second login's checkout
		// alone.
		session.Itemlist.clear();
		Activity login = toLogin(FREE);
		type(login, R.id.sregEditEmail, mail);
		// A password differing only in case is refused and starts nothing.
		type(login, R.id.sregEditPassword1, "secreT");
		assertNull(click(login, R.id.sloginButton));
		type(login, R.id.sregEditPassword1, "secret");
		checkoutFree(click(login, R.id.sloginButton));
		assertEquals(mail, session.user.EMail);

		// Opened directly with the paid action, checkout is refused even for the logged-in user.
		Activity paid = Robolectric.buildActivity(ShopCheckoutActivity.class, new Intent(PAID)).create().get();
		assertNull(click(paid, R.id.scheckoutbutton));
	}

	@Test
	public void imprintAndTermsFromTheShopMenu() throws Exception {
		InAppPurchaseActivity start = Robolectric.buildActivity(InAppPurchaseActivity.class, new Intent(FREE)).create().get();
		// Consumes the forwarding to the detail, so the next started intent is the menu's.
		shadowOf(start).getNextStartedActivity();
		shadowOf(start).clickMenuItem(R.id.smimpressum);
		assertTrue(texts(open(shadowOf(start).getNextStartedActivity()), R.id.linearImpressumView2).contains("Imprint text"));
		shadowOf(start).clickMenuItem(R.id.smagb);
		assertTrue(texts(open(shadowOf(start).getNextStartedActivity()), R.id.linearAgbView).contains("Terms text"));
	}

	@Test
	public void unequalPasswordsAndWrongLoginStayOnTheirScreens() {
		Activity reg = Robolectric.buildActivity(ShopRegistrationActivity.class).create().get();
		type(reg, R.id.sregEditEmail, "other@shop.example");
		type(reg, R.id.sregEditPassword1, "secret");
		type(reg, R.id.sregEditPassword2, "secreT");
		// Unequal passwords stop registration with a toast and no new screen; an unknown login
		// behaves the same below.
		assertNull(click(reg, R.id.slogonButton));
		assertEquals(reg.getString(R.string.sregpasswordnotdouble), ShadowToast.getTextOfLatestToast());

		Activity login = Robolectric.buildActivity(ShopLoginActivity.class).create().get();
		type(login, R.id.sregEditEmail, "nobody@shop.example");
		type(login, R.id.sregEditPassword1, "wrong");
		assertNull(click(login, R.id.sloginButton));
		assertEquals(login.getString(R.string.snomailorpassword), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void crlibShelfCoverOpensItsDetailBothMenusOpenTheImprint() throws Exception {
		Activity any = Robolectric.buildActivity(Activity.class).get();
		SessionSingleton app = SessionSingleton.getApplication(any.getApplicationContext());
		app.setSplashProgressHandler(new Handler(Looper.getMainLooper())); // as BookReader sets it
		Book b = new Book();
		b.setBookId(77);
		b.setTitle("Old shelf book");
		// The book goes into the database and the session's list is reloaded from it, the list the
		// shelf's count is compared with.
		app.getDbHelper().open();
		app.getDbHelper().createBook(b);
		app.setBooks(app.getDbHelper().fetchBooks());
		app.getDbHelper().close();

		Activity shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
		Gallery g = (Gallery) ((ViewGroup) shelf.findViewById(R.id.linearlayoutbook)).getChildAt(0);
		assertEquals(app.getBooks().size(), g.getAdapter().getCount());
		// The new book is taken to be last; the title check below confirms the click opened it.
		int pos = app.getBooks().size() - 1;
		g.performItemClick(null, pos, pos);
		Activity detail = open(shadowOf(shelf).getNextStartedActivity());
		assertEquals("Old shelf book", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		assertImprintFromMenu(shelf);
		assertImprintFromMenu(detail);
		assertEquals(PageAnimationActivity.class.getName(), target(click(detail, R.id.buttonStarten)));
	}

	static void assertImprintFromMenu(Activity a) throws ClassNotFoundException {
		// Shelf and detail must both open the imprint from the same menu item id, headed by the
		// impressum string.
		shadowOf(a).clickMenuItem(R.id.menuImpressum);
		Activity imprint = open(shadowOf(a).getNextStartedActivity());
		assertEquals(a.getString(R.string.impressum), ((TextView) imprint.findViewById(R.id.heading)).getText().toString());
	}
}
