package de.syvelin.view;

/**
 * Posted after every load attempt, successful or not; its body does nothing.
 */
class StoreReadingStateUiUpdate implements Runnable {

	StoreReadingStateUiUpdate(StoreReadingStateLoader thread) {
		this.thread = thread;
	}
	final StoreReadingStateLoader thread;

	public void run() {
		// nothing is updated on the UI thread after the reading states were loaded
	}
}
