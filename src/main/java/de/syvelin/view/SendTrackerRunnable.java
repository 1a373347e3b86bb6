/*
 * Records a tracking event for the shown comic and sends it. The event carries code 200, the comic
 * ID as its hint, app, device, OS, locale and market details, and a timestamp. It is pushed onto
 * the session's trackerStack, the singleton is saved, and then Connection.sendTracker is called.
 */
package de.syvelin.view;

import android.os.Build;
import android.text.format.DateFormat;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.ComicItem;
import de.syvelin.shark.lib.Connection;
import de.syvelin.shark.lib.Singleton;
import de.syvelin.shark.lib.TrackerObject;

import java.util.Date;
import java.util.Locale;

class SendTrackerRunnable implements Runnable {
		
		private final FragmentShelfSupport.BookShelfDetailFragment fragment;
		private final ComicItem comicItem;
		
		SendTrackerRunnable (FragmentShelfSupport.BookShelfDetailFragment fragment, ComicItem comicItem){
			this.fragment = fragment;
			this.comicItem = comicItem;
		}
		
				
		public void run() {
			try{
				String deviceId = "android_id";
				
				if (deviceId.toLowerCase().equals("android_id")) {
					deviceId = Build.SERIAL;
				}
					
				TrackerObject t = new TrackerObject();
				t.appID = fragment.getActivity().getString(R.string.tracker_app_id);
				// getPackageInfo can throw NameNotFoundException. This and any other failure reach
				// the catch below, and an event not yet added is dropped.
				t.appVersion = fragment.getActivity().getPackageManager().getPackageInfo(fragment.getActivity().getPackageName(), 0).versionName;
				t.device = Build.MANUFACTURER + " " + Build.PRODUCT + " " + Build.MODEL;
				t.device_os = Build.VERSION.SDK_INT+"";
				// Uses the device's local time zone and a 24-hour clock.
				t.eventCreated = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()) + "";
				t.eventHint = this.comicItem.ID+"";
				t.event = "200";
				t.languageCode = Locale.getDefault().getLanguage();
				t.marketID = fragment.getActivity().getString(R.string.market_id);
				t.osID = fragment.getActivity().getString(R.string.os_id);
				t.trackerID = deviceId;
				
				// The event is queued and the singleton serialized before sending, so the stored
				// queue already holds it when sendTracker runs.
				fragment.session.trackerStack.add(t);
				Singleton.serializeSingleton(fragment.getActivity());
				Connection.sendTracker(fragment.getActivity());
			}
			 catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
	}
