package de.syvelin.view;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import android.widget.TabHost;
import de.syvelin.inapppurchase.*;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = { AccountProbe2Test.RealTabHost.class, AccountProbe2Test.RealTabSpec.class })
public class AccountProbe2Test {
	@org.robolectric.annotation.Implements(TabHost.class)
	public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup { }
	@org.robolectric.annotation.Implements(TabHost.TabSpec.class)
	public static class RealTabSpec { }

	@Test
	public void probe() throws Exception {
		org.robolectric.android.controller.ActivityController<ShopActivity> c = Robolectric.buildActivity(ShopActivity.class);
		try { c.create(); } catch (Throwable t) { t.printStackTrace(); }
		TabHost th = (TabHost) c.get().findViewById(android.R.id.tabhost);
		java.lang.reflect.Field f = TabHost.class.getDeclaredField("mTabSpecs"); f.setAccessible(true);
		java.lang.reflect.Field w = TabHost.class.getDeclaredField("mTabWidget"); w.setAccessible(true);
		Object tm = de.syvelin.shark.lib.SessionSingleton.getApplication(c.get()).tman;
		java.lang.reflect.Field tabs = tm.getClass().getDeclaredField("mTabs"); tabs.setAccessible(true);
		java.lang.reflect.Field host = tm.getClass().getDeclaredField("mTabHost"); host.setAccessible(true);
		System.err.println("PROBE specs=" + f.get(th) + " w=" + w.get(th) + " gw=" + th.getTabWidget() + " tman.tabs=" + tabs.get(tm) + " tmhost=" + host.get(tm) + " th=" + th);
	}
}
