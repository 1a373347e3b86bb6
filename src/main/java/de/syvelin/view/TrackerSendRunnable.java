/*
 * Records a tracking event for the comic and tries to send it. It fills a TrackerObject with app,
 * device, locale and time data, pushes it onto the session's tracker stack, serializes the
 * singleton state, and then asks Connection to send.
 */
package de.syvelin.view;

import android.os.Build;
import android.text.format.DateFormat;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.ComicItem;
import de.syvelin.shark.lib.Connection;
import de.syvelin.shark.lib.Singleton;
import de.syvelin.shark.lib.TrackerObject;

class TrackerSendRunnable implements Runnable {
    final FragmentStoreSupport.StoreDetailFragment fragment;
    private final ComicItem comic;
    TrackerSendRunnable(FragmentStoreSupport.StoreDetailFragment fragment, ComicItem ci) {
    	this.fragment = fragment;
    	comic = ci;
    }

		@Override
		public void run() {
			try {
					String ID = android.provider.Settings.Secure.ANDROID_ID;
					if (ID.toLowerCase().equals("android_id")) {
							ID = android.os.Build.SERIAL;
					}
					TrackerObject to = new TrackerObject();
					//getting from strings.xml:
					to.appID = fragment.getActivity().getString(R.string.tracker_app_id);
					to.appVersion = fragment.getActivity().getPackageManager().getPackageInfo(fragment.getActivity().getPackageName(), 0).versionName;
					to.device = android.os.Build.MANUFACTURER + " " + android.os.Build.PRODUCT + " " + android.os.Build.MODEL;
					// The OS field is the numeric API level as text, for example "19".
					to.device_os = Build.VERSION.SDK_INT + "";
					// HH gives the timestamp a 24-hour clock.
					to.eventCreated = DateFormat.format("yyyy-MM-dd HH:mm:ss", new java.util.Date()) + "";
					to.eventHint = comic.ID + "";
					to.event = "200";
					to.languageCode = java.util.Locale.getDefault().getLanguage();
					to.marketID = fragment.getActivity().getString(R.string.market_id);
					to.osID = fragment.getActivity().getString(R.string.os_id);
					to.trackerID = ID;
					// Queuing and serializing come before sending, so the event is already queued
					// and serialized if the send throws.
					fragment.session.trackerStack.add(to);
					Singleton.serializeSingleton(fragment.getActivity());
					//try to send Stack:
					Connection.sendTracker(fragment.getActivity());
			} catch (Exception e) {
					// Any exception ends the run with a printed trace; if it happens before the
					// add, no event is queued.
					e.printStackTrace();
			}
		}


}
