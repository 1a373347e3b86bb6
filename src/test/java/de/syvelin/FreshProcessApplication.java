package de.syvelin;

import android.app.Application;

import java.lang.reflect.Field;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.syvelin.shark.lib.SessionSingleton;

/**
 * The application of every test (robolectric.properties names it): as in a new process, the app's
 * session singleton is made anew from this test's context instead of an earlier test's, and no
 * crouton of an earlier test stays queued (its display messages went with that test's looper).
 */
public class FreshProcessApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			Field f = SessionSingleton.class.getDeclaredField("application");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		Crouton.cancelAllCroutons();
	}
}
