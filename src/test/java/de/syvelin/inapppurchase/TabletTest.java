package de.syvelin.inapppurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu.ContextMenuInfo;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import de.syvelin.lib.ShopTools;
import de.syvelin.lib.ShopUser;
import de.syvelin.shark.lib.ComicItem;
import de.syvelin.shark.lib.Connection;
import de.syvelin.shark.lib.SessionSingleton;
import de.syvelin.shark.lib.SessionSingleton.ViewState;
import de.syvelin.standin.StandInServer;
import de.syvelin.view.DetailTabFragment;

/** The tablet screen, started directly (the manifest declares it) after BookReader's loading. */
@RunWith(RobolectricTestRunner.class)
public class TabletTest {

	@BeforeClass
	public static void server() {
		StandInServer.start(8443);
	}

	static void await(BooleanSupplier done) {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	static ListView list(ShopActivityTab tab, int id) {
		return ((ListFragment) tab.getSupportFragmentManager().findFragmentById(id)).getListView();
	}

	static void click(ListView lv, int pos) {
		lv.performItemClick(null, pos, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A context menu entry of the product list row at pos, as Android hands it to the screen. */
	static void contextItem(ShopActivityTab tab, final int pos, int title) {
		RoboMenuItem item = new RoboMenuItem() {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return new AdapterContextMenuInfo(null, pos, 0);
			}
		};
		item.setTitle(tab.getString(title));
		assertTrue(tab.onContextItemSelected(item));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen restarts itself with its own intent when the view state changes. */
	static ShopActivityTab restart(ShopActivityTab tab) {
		Intent next = shadowOf(tab).getNextStartedActivity();
		assertTrue(tab.isFinishing());
		return Robolectric.buildActivity(ShopActivityTab.class, next).setup().get();
	}

	@Test
	public void tabletScreen_homeBrowseDetailHelpShelfInstallDelete() {
		final BookReader splash = Robolectric.buildActivity(BookReader.class).setup().get();
		await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		final SessionSingleton app = SessionSingleton.getApplication(splash);
		final List<ComicItem> free = app.getFreeProductCatalogItem().getProductList();
		// an account that owns the two free products, so the shelf offers them for install
		ShopUser su = new ShopUser();
		su.EMail = "tablet" + System.nanoTime() + "@example.com";
		su.Password = ShopTools.createMd5("secret1");
		assertTrue(Connection.registerPost(su, splash).contains(su.EMail));
		app.setToken(Connection.getACSTokenPost(su, splash));
		for (ComicItem ci : free)
			assertTrue(Connection.buyFreeProductsPost(ci.ID, app.getToken(), splash));
		app.boughtProducts = Connection.queryBoughtProductsGet(app.getToken(), splash);

		// home: the catalog, a genre narrows it, a product opens its detail tab
		ShopActivityTab tab = Robolectric.buildActivity(ShopActivityTab.class).setup().get();
		int all = app.getProductCatalogItem().getProductList().size();
		assertEquals(all, ShopActivityTab.productlistView.getAdapter().getCount());
		String lead = app.getFeaturedProductCatalogItem().getProductList().get(0).Title;
		assertTrue(((TextView) tab.findViewById(R.id.tv_featured_title01)).getText().toString().startsWith(lead));
		// Back asks before leaving, and the screen stays until the answer
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(tab.isFinishing());
		ShadowDialog.getLatestDialog().dismiss();
		click(list(tab, R.id.GenreList), 1);
		int genre = app.getGenres().get(0).Id;
		assertTrue(ShopActivityTab.adapter.getCount() < all);
		for (int i = 0; i < ShopActivityTab.adapter.getCount(); i++)
			assertTrue(ShopActivityTab.adapter.getItem(i).Genres.contains(genre));
		ComicItem first = ShopActivityTab.adapter.getItem(0);
		click(ShopActivityTab.productlistView, 0);
		DetailTabFragment detail = (DetailTabFragment) tab.getSupportFragmentManager().findFragmentByTag("detail");
		assertEquals(first.Title, ((TextView) detail.getView().findViewById(R.id.tv_title)).getText().toString());

		tab.findViewById(R.id.btn_help).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof HelpTabDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		// browse: the whole catalog, the detail shows the first product
		app.viewstate = ViewState.BROWSE;
		tab = Robolectric.buildActivity(ShopActivityTab.class).setup().get();
		assertEquals(all, ShopActivityTab.adapter.getCount());
		assertEquals(ShopActivityTab.adapter.getItem(0).Title,
				((TextView) ShopActivityTab.detailtabfragment.getView().findViewById(R.id.tv_title)).getText().toString());
		// here the genres come first and "all" last
		click(list(tab, R.id.GenreList), 0);
		assertTrue(ShopActivityTab.adapter.getCount() < all);
		for (int i = 0; i < ShopActivityTab.adapter.getCount(); i++)
			assertTrue(ShopActivityTab.adapter.getItem(i).Genres.contains(genre));
		click(list(tab, R.id.GenreList), app.getGenres().size());
		assertEquals(all, ShopActivityTab.adapter.getCount());

		// shelf: the owned free products are installed from the context menu, read, and deleted
		// from the A-Z order, whose positions differ from the installed books' order
		tab.findViewById(R.id.ib_mycomics).performClick();
		tab = restart(tab);
		for (int i = 0; i < free.size(); i++) {
			// the last row is not installed yet: the bought products follow the installed books
			final int last = ShopActivityTab.adapter.getCount() - 1, id = ShopActivityTab.adapter.getItem(last).ID;
			contextItem(tab, last, R.string.install);
			await(() -> app.installedProducts.contains(id) && app.downloadedProducts.contains(id));
			click(list(tab, R.id.GenreList), 0);
		}
		assertEquals(2, app.getBooks().size());
		contextItem(tab, 0, R.string.read);
		assertEquals(PageAnimationActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		tab.findViewById(R.id.btn_filter4).performClick();
		ComicItem az0 = ShopActivityTab.adapter.getItem(0), az1 = ShopActivityTab.adapter.getItem(1);
		assertEquals(az0.ID, app.getBooks().get(1).bookId);
		contextItem(tab, 0, R.string.read);
		assertEquals(az0.ID, app.getBookId());
		contextItem(tab, 0, R.string.delete);
		assertFalse(app.installedProducts.contains(az0.ID));
		assertEquals(az1.ID, app.getBooks().get(0).bookId);
		contextItem(tab, 0, R.string.delete);
		assertEquals(0, app.getBooks().size());
		assertTrue(app.installedProducts.isEmpty());
	}
}
