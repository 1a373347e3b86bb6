/*
 * Keeps a copy of the tab listener next to TabHost's own so that a tap on the tab that is already
 * selected still notifies it.
 */
package de.syvelin.shark.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/**
 * TabHost, der seinen Tab-Listener auch dann aufruft, wenn der aktuelle Tab erneut angetippt wird.
 */
public class ReclickableTabHost extends TabHost {

	private OnTabChangeListener listener;

	public ReclickableTabHost(Context context) {
		super(context);
	}

	public ReclickableTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnTabChangedListener(OnTabChangeListener l) {
		super.setOnTabChangedListener(l);
		listener = l;
	}

	@Override
	public void setCurrentTab(int index) {
		// For the same index, the listener gets the current tag and super is skipped, so no switch
		// happens; without a listener, TabHost handles the call as usual.
		if (index == getCurrentTab() && listener != null)
			listener.onTabChanged(getCurrentTabTag());
		else
			super.setCurrentTab(index);
	}
}
