package de.syvelin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code under Robolectric (robolectric.properties names it): the built-in
 * shadow keeps tabs in a list of its own and never adds their indicators to the TabWidget, which
 * ShopActivity styles one by one.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

	/** Its tab specs keep their own indicator and content too. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpecShadow {
	}
}
