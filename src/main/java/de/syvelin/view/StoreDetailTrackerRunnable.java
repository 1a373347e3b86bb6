package de.syvelin.view;

import android.text.format.DateFormat;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.ComicItem;
import de.syvelin.shark.lib.Connection;
import de.syvelin.shark.lib.Singleton;
import de.syvelin.shark.lib.TrackerObject;

import java.util.Locale;

class StoreDetailTrackerRunnable implements Runnable {

	/*
	This is a Runnable which tracks the current activity regarding ComicItems
	It creates a TrackerObject and adds it to the TrackerStack object in the Singleton.
	Then the Singleton is serialized and it tries to send all yet not sent tracker events to the server.
	 */
	StoreDetailTrackerRunnable(FragmentStoreSupport.StoreDetailFragment storeDetailFragment,ComicItem comicItem) {
		this.fragment = storeDetailFragment;
		this.comic = comicItem;
	}
	private final FragmentStoreSupport.StoreDetailFragment fragment;
	private final ComicItem comic;
	public void run() {
		// Any exception is printed and swallowed; an event not yet added to trackerStack is then
		// not tracked at all.
		try{


			//process android id
			//default id is android_id
			String CURRENT_USED_IDENTIFIER = "android_id";
			// This compares against the constant just assigned, so the branch always runs and
			// trackerID is always Build.SERIAL.
			if(CURRENT_USED_IDENTIFIER.toLowerCase().equals("android_id")){
				CURRENT_USED_IDENTIFIER = android.os.Build.SERIAL;
			}
			TrackerObject to = new TrackerObject();
			to.appID = fragment.getActivity().getString(R.string.tracker_app_id);
			to.appVersion = fragment.getActivity().getPackageManager().getPackageInfo(fragment.getActivity().getPackageName(), 0).versionName;
			to.device = android.os.Build.MANUFACTURER+" "+android.os.Build.PRODUCT+" "+android.os.Build.MODEL;
			// The numeric API level as a string, e.g. "19".
			to.device_os = ""+android.os.Build.VERSION.SDK_INT;
			to.eventCreated = ""+DateFormat.format("yyyy-MM-dd HH:mm:ss", new java.util.Date());	
			to.eventHint = ""+comic.ID;
			to.event = "200";
			to.languageCode = Locale.getDefault().getLanguage();
			//we do not know anything, about the tracker device info
			//we only know, that this is android
			to.marketID = fragment.getActivity().getString(R.string.market_id);
			to.osID = fragment.getActivity().getString(R.string.os_id);
			to.trackerID = CURRENT_USED_IDENTIFIER;

			// The event is queued and the singleton serialized before the send is tried, so a send
			// that throws happens after storing.
			fragment.session.trackerStack.add(to);
			//serialize 
			Singleton.serializeSingleton(fragment.getActivity());
			//send to server
			Connection.sendTracker(fragment.getActivity());
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
};
