/*
 * Builds a tracking event for the given item from device, app, locale and resource values and
 * pushes it onto the session's tracker stack. It then serializes the singleton state and sends the
 * queued events. Any exception, such as a failed package lookup, is printed and stops the
 * remaining steps, so the event may be neither queued nor sent.
 */
package de.syvelin.view;

import android.os.Build;
import android.provider.Settings.Secure;
import android.text.format.DateFormat;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.ComicItem;
import de.syvelin.shark.lib.Connection;
import de.syvelin.shark.lib.Singleton;
import de.syvelin.shark.lib.TrackerObject;

import java.util.Date;
import java.util.Locale;

//Records a tracking event for the item and sends the queued events
class TrackerRunnable implements Runnable {
	
	final FragmentShelfSupport.BookShelfDetailFragment fragment;
	
	private final ComicItem comicItem;
	
	TrackerRunnable(FragmentShelfSupport.BookShelfDetailFragment fragment, ComicItem comicItem) {
		this.fragment = fragment;
		this.comicItem= comicItem;
	}
	
	public void run() {
		try {
			String android_id = Secure.ANDROID_ID;
			if (android_id.toLowerCase().equals("android_id"))
				android_id = Build.SERIAL;
			
			TrackerObject tracker = new TrackerObject();
			tracker.appID = fragment.getActivity().getString(R.string.tracker_app_id);
			tracker.appVersion = fragment.getActivity().getPackageManager().getPackageInfo(fragment.getActivity().getPackageName(), 0).versionName;
			tracker.device = Build.MANUFACTURER + " " + Build.PRODUCT + " " + Build.MODEL;
			tracker.device_os = Build.VERSION.SDK_INT+"";
			// The timestamp is in local time, in year-month-day hour:minute:second form, and
			// eventHint carries the item ID as text.
			tracker.eventCreated = DateFormat.format("yyyy-MM-dd HH:mm:ss",new Date()) + "";
			tracker.eventHint = comicItem.ID + "";
			tracker.event = "200";
			tracker.languageCode = Locale.getDefault().getLanguage();
			tracker.marketID = fragment.getActivity().getString(R.string.market_id);
			tracker.osID = fragment.getActivity().getString(R.string.os_id);
			tracker.trackerID = android_id;
			
			fragment.session.trackerStack.add(tracker);
			
			// Serialization runs before sending, so it is done even if sending throws.
			Singleton.serializeSingleton(fragment.getActivity());
			//Send the queued tracking events
			
			Connection.sendTracker(fragment.getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
