package de.syvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import de.syvelin.inapppurchase.BookReader;
import de.syvelin.inapppurchase.ShopActivity;
import de.syvelin.shark.lib.Connection;

/** What the tests that run the app from its start share. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Runs the main looper while the app's threads work, until done holds (about a minute at most). */
	public static void await(BooleanSupplier done) {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	/** The intent with which the launcher, once it has loaded the shop data, starts the next screen. */
	public static Intent splash() {
		final BookReader splash = Robolectric.buildActivity(BookReader.class).setup().get();
		await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return shadowOf(splash).getNextStartedActivity();
	}

	/** The start as the launcher runs it: BookReader loads the shop data and opens ShopActivity. */
	public static ShopActivity start() {
		return Robolectric.buildActivity(ShopActivity.class, splash()).setup().get();
	}

	/** Presses and releases Back as a user does. */
	public static void back(ShopActivity shop) {
		shop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the step while the shop's web service can't be reached: the app's address points at a port where nothing answers. */
	public static void offline(Runnable step) {
		try {
			Field address = Connection.class.getDeclaredField("serviceAdress");
			address.setAccessible(true);
			Object kept = address.get(null);
			address.set(null, "127.0.0.1:1/");
			try {
				step.run();
			} finally {
				address.set(null, kept);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The shared stream exists and holds a JPEG (it starts with the JPEG marker FF D8). */
	public static void assertJpeg(Context context, Uri stream) {
		try (InputStream in = context.getContentResolver().openInputStream(stream)) {
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
