package de.syvelin.inapppurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.SeekBar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import de.syvelin.lib.ShopUser;
import de.syvelin.shark.lib.Book;
import de.syvelin.shark.lib.Connection;
import de.syvelin.shark.lib.ImageDownloadTask;
import de.syvelin.shark.lib.Loader;
import de.syvelin.shark.lib.ProductItem;
import de.syvelin.shark.lib.SeekBarPreference;
import de.syvelin.shark.lib.SessionSingleton;
import de.syvelin.standin.StandInServer;
import de.syvelin.view.PageAnimationView;

/** Free books of the stand-in server installed by ImageDownloadTask, read in PageAnimationActivity. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	static final int BOOK = 203; // free, 3 pages of 2 panels each, Direction false
	int book = BOOK;
	SessionSingleton app;
	String token;
	ActivityController<PageAnimationActivity> reader;

	@BeforeClass
	public static void server() {
		StandInServer.start(8443);
	}

	static void await(BooleanSupplier done) {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
		assertTrue(done.getAsBoolean());
	}

	/** Logs in a new user, gets the free book and installs it as the store detail does. */
	@Before
	public void install() throws Exception {
		app = SessionSingleton.getApplication(RuntimeEnvironment.getApplication());
		Handler h = new Handler(Looper.getMainLooper());
		app.setSplashProgressHandler(h);
		app.setErrorHandler(h);
		ShopUser u = new ShopUser();
		u.EMail = "reader" + System.nanoTime() + "@example.org";
		u.Password = "secret";
		Connection.registerPost(u, RuntimeEnvironment.getApplication());
		token = Connection.getACSTokenPost(u, RuntimeEnvironment.getApplication());
		app.setToken(token);
		get(BOOK);
		// BookReader stores this on every start
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("animPref", "500").commit();
	}

	void get(int id) {
		assertTrue(Connection.buyFreeProductsPost(id, token, RuntimeEnvironment.getApplication()));
		ProductItem item = Connection.loadProductGet(id, token, RuntimeEnvironment.getApplication());
		item.comicItem = Connection.queryProductDetailsGet(RuntimeEnvironment.getApplication(), id).getProductList().get(0);
		new ImageDownloadTask(RuntimeEnvironment.getApplication(), id).execute(item);
		await(() -> app.downloadedProducts.contains(id) && app.installedProducts.contains(id));
	}

	/** Opens the reader as the detail's read buttons do: book index, id, page and panel in the session. */
	PageAnimationView open(int page, int panel) {
		int pos = 0;
		for (Book b : app.getBooks()) {
			if (b.bookId == book) break;
			pos++;
		}
		app.setBook(pos);
		app.setBookId(book);
		app.setPage(page);
		app.setCpage(page);
		app.setPanel(panel);
		app.setCpanel(panel);
		reader = Robolectric.buildActivity(PageAnimationActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return PageAnimationActivity.pav;
	}

	/** One frame as the screen draws it (onDraw places the page and ends a page load). */
	static void frame(PageAnimationView v) {
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	void at(PageAnimationView v, int page, int panel) {
		await(() -> !v.isAnim() && app.getPage() == page && app.getPanel() == panel);
		frame(v);
	}

	static MotionEvent ev(long down, long t, int action, float x, float y) {
		return MotionEvent.obtain(down, t, action, x, y, 0);
	}

	static void fling(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2;
		v.dispatchTouchEvent(ev(t, t, MotionEvent.ACTION_DOWN, fromX, y));
		v.dispatchTouchEvent(ev(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y));
		v.dispatchTouchEvent(ev(t, t + 40, MotionEvent.ACTION_UP, toX, y));
	}

	static void tap(View v, float x, float y, long t) {
		v.dispatchTouchEvent(ev(t, t, MotionEvent.ACTION_DOWN, x, y));
		v.dispatchTouchEvent(ev(t, t + 30, MotionEvent.ACTION_UP, x, y));
	}

	static void doubleTap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		tap(v, x, y, t);
		tap(v, x, y, t + 120);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	static MotionEvent two(long down, long t, int action, float spread, View v) {
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i].x = v.getWidth() / 2 + (i == 0 ? -spread : spread);
			pc[i].y = v.getHeight() / 2 + (i == 0 ? -spread : spread);
		}
		return MotionEvent.obtain(down, t, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Two fingers moving apart. */
	static void pinch(View v) {
		long t = SystemClock.uptimeMillis();
		MotionEvent d = ev(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2 - 50, v.getHeight() / 2 - 50);
		v.dispatchTouchEvent(d);
		v.dispatchTouchEvent(two(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, v));
		for (int i = 1; i <= 4; i++)
			v.dispatchTouchEvent(two(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 50 + 40 * i, v));
		v.dispatchTouchEvent(two(t, t + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 210, v));
		v.dispatchTouchEvent(ev(t, t + 130, MotionEvent.ACTION_UP, v.getWidth() / 2 - 210, v.getHeight() / 2 - 210));
	}

	static <T extends View> T find(View v, Class<T> c) {
		if (c.isInstance(v)) return c.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), c);
				if (t != null) return t;
			}
		return null;
	}

	/** The installed book opens at its first page with the first-read help; ticking it off stores firstRead. */
	@Test
	public void opensInstalledBook() {
		PageAnimationView v = open(0, 0);
		assertEquals(3, v.p.size());
		assertTrue(v.p.get(0).getBackground() != null);
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		help.findViewById(R.id.dialog_cb).performClick();
		help.findViewById(R.id.OkButton).performClick();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("firstRead", true));
	}

	/** Swipes (Direction false: to the right is forward), the D-pad keys go through panels and pages. */
	@Test
	public void navigatesPanelsAndPages() {
		PageAnimationView v = open(0, 0);
		frame(v);
		fling(v, 40, 280);
		at(v, 0, 1);
		fling(v, 40, 280);
		at(v, 1, 0);
		reader.get().onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		at(v, 1, 1);
		fling(v, 280, 40);
		at(v, 1, 0);
		reader.get().onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		at(v, 0, 1); // the previous page opens at its last panel
	}

	/** Double tap on a panel zooms to it, a pinch zooms in, double taps zoom out and back to the page. */
	@Test
	public void zoomsAndDoubleTaps() {
		PageAnimationView v = open(0, 0);
		frame(v);
		doubleTap(v, v.getWidth() / 2, v.getHeight() * 0.8f); // lower half = panel 1
		at(v, 0, 1);
		pinch(v);
		assertTrue(v.getZoomfaktor() > 1f);
		doubleTap(v, v.getWidth() / 2, v.getHeight() / 2);
		assertEquals(1f, v.getZoomfaktor(), 0f);
		doubleTap(v, v.getWidth() / 2, v.getHeight() / 2);
		at(v, 0, 0);
	}

	/** The page chooser lists the pages right to left (Direction false) and jumps to the chosen one. */
	@Test
	public void pageChooserJumps() {
		PageAnimationView v = open(0, 0);
		frame(v);
		reader.get().onOptionsItemSelected(new RoboMenuItem(R.id.menuPageselect));
		shadowOf(Looper.getMainLooper()).idle();
		Gallery g = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Gallery.class);
		assertEquals(3, g.getAdapter().getCount());
		g.performItemClick(null, 0, 0);
		at(v, 2, 0);
	}

	/** Back saves page and panel on the server and in the preferences; continue reading reopens there. */
	@Test
	public void backSavesStateAndContinueReopens() {
		PageAnimationView v = open(1, 0);
		frame(v);
		fling(v, 40, 280);
		at(v, 1, 1);
		reader.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(reader.get().isFinishing());
		reader.pause().stop().destroy();
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("lastPage" + BOOK, null));
		final List<Integer>[] state = new List[1];
		await(() -> (state[0] = Connection.loadReadingStatePost(BOOK, token, RuntimeEnvironment.getApplication())).size() == 2
				&& state[0].get(0) == 1 && state[0].get(1) == 1);
		v = open(state[0].get(0), state[0].get(1)); // as ResumeBookClickListener / ContinueReadClickListener set it
		frame(v);
		fling(v, 40, 280);
		at(v, 2, 0);
	}

	/** The settings switch the control to taps (right half forward, left half back); TestActivity builds the same screen. */
	@Test
	public void settingsSwitchControlToTaps() {
		PageAnimationView v = open(0, 0);
		frame(v);
		Intent test = shadowOf(reader.get()).getNextStartedActivity();
		Robolectric.buildActivity(TestActivity.class, test).create();
		reader.get().onOptionsItemSelected(new RoboMenuItem(R.id.menuSettings));
		Intent settings = shadowOf(reader.get()).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
		((ListPreference) s.findPreference("controlPref")).setValue("1");
		reader.pause().resume();
		assertEquals(1, v.getControl());
		tap(v, v.getWidth() * 0.8f, v.getHeight() / 2, SystemClock.uptimeMillis());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		at(v, 0, 1);
		tap(v, v.getWidth() * 0.2f, v.getHeight() / 2, SystemClock.uptimeMillis());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		at(v, 0, 0);
	}

	/** A tap on a sound spot plays its raw sound; with autonav on, the panel moves on when it ends. */
	@Test
	public void soundSpotPlaysAndAutonavMovesOnWhenItEnds() {
		book = 201; // its first panel has sound_0 at (10,10), 50x50, of a 320x480 page
		get(book);
		// the host's part: what Robolectric's player knows of the raw resource
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.sound_0), new ShadowMediaPlayer.MediaInfo(200, 0));
		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
		PageAnimationView v = open(1, 0);
		frame(v);
		fling(v, 280, 40);
		at(v, 0, 1);
		// reached backwards, the page gets no automatic first step
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("autonav", true).commit();
		fling(v, 280, 40);
		at(v, 0, 0);
		float s = Math.min(v.getWidth() / 320f, v.getHeight() / 480f); // panel 0 shows the whole page
		tap(v, v.getWidth() / 2f - 125 * s, v.getHeight() / 2f - 205 * s, SystemClock.uptimeMillis());
		assertTrue(players.get(0).isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertEquals(1, app.getCpanel());
	}

	/** With sounds the settings turn autonav on and set its time per panel in the seek bar dialog; the reader keeps to it. */
	@Test
	public void settingsSetAutonavAndItsTimePerPanel() {
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((CheckBoxPreference) s.findPreference("autonav")).setChecked(true);
		SeekBarPreference time = (SeekBarPreference) s.findPreference("controlltimeseconds");
		s.getListView().performItemClick(null, time.getOrder(), 0);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		find(d.getWindow().getDecorView(), SeekBar.class).setProgress(0);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1 s", time.getSummary());
		PageAnimationView v = open(0, 0);
		at(v, 0, 1); // autonav's first step, a second after the page opened
		long t = System.currentTimeMillis();
		at(v, 1, 0);
		assertTrue(System.currentTimeMillis() - t < 4000); // the default would wait five seconds
	}

	/** DbAdapter reads the stored Free flag back (page 1 of the page list is free, the others not). */
	@Test
	public void freeFlagSurvivesReload() throws Exception {
		open(0, 0);
		app.getDbHelper().open();
		for (Book b : new Loader(reader.get()).loadBooks())
			if (b.bookId == BOOK) {
				assertTrue(b.getPageList().get(0).isFree());
				assertFalse(b.getPageList().get(1).isFree());
				return;
			}
		throw new AssertionError("book not stored");
	}
}
