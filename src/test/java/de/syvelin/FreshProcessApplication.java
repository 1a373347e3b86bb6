package de.syvelin;

import android.app.Application;

import java.lang.reflect.Field;

import de.syvelin.shark.lib.SessionSingleton;

/**
 * The application of every test (robolectric.properties names it): as in a new process, the app's
 * session singleton is made anew from this test's context instead of an earlier test's.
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
	}
}
