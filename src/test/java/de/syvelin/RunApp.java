/*
 * Runs the app's launch path once and writes a PNG of the screen it reaches. The server on port
 * 8443 answers the app, TestSupport.splash yields the intent the launcher starts, that activity is
 * built and the main looper is run for a while, then the window is laid out at 480x800 and drawn
 * into a bitmap.
 */
package de.syvelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import de.syvelin.standin.StandInServer;

/**
 * Starts the app from its launcher in Robolectric against the stand-in server and saves the screen
 * it reaches as target/screen.png (README: mvn test -Dtest=RunApp). Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		StandInServer.start(8443);
		Intent next = TestSupport.splash();
		@SuppressWarnings("unchecked")
		Activity shop = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
		// Thirty rounds of 100 ms looper time plus 50 ms sleep give the app's threads about 1.5 s
		// of wall time and 3 s of looper time to post their results.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		View root = shop.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bm = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		File out = new File("target/screen.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("Screen of " + shop.getClass().getSimpleName() + " saved as " + out.getAbsolutePath());
	}
}
