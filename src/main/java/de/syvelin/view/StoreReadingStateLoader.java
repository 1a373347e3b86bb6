package de.syvelin.view;

import android.app.Activity;

import de.syvelin.shark.lib.Connection;

import java.util.ArrayList;

class StoreReadingStateLoader extends Thread {

	/*
	this Thread reads the optional
	SharkShop Post mail reading states for the book from the server
	and stores them in the fragment.
	 */
	StoreReadingStateLoader(FragmentStoreSupport.StoreDetailFragment storeDetailFragment, int id, Activity activity) {
		fragment = storeDetailFragment;
		this.id = id;
		this.activity = activity;
	}
	private final FragmentStoreSupport.StoreDetailFragment fragment;
	private final int id;
	private final Activity activity;

	@Override
	public void run() {
		// Any exception leaves readingstates unchanged, and the UI-thread callback below is still
		// posted.
		try {
			// this asks the server for optional reading states of the included mail interface
			ArrayList<Integer> li = Connection.loadReadingStatePost(id, fragment.application.getToken(), fragment.getActivity());
			// An empty result is padded to two zeros, so readingstates holds at least two entries
			// after a successful load.
			if(li.size() == 0){
				li.add(0);
				li.add(0);
			}
			fragment.readingstates = li;
		} catch (Exception e) {
		}
		activity.runOnUiThread(new StoreReadingStateUiUpdate(this));
	}
}
