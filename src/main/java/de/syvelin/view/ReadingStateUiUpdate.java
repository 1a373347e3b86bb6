/*
 * Enables the continue button after the reading state load ends, whether or not it succeeded.
 */
package de.syvelin.view;

class ReadingStateUiUpdate implements Runnable {
	
	final ReadingStateLoader loader;
	
	ReadingStateUiUpdate(ReadingStateLoader loader) {
		this.loader = loader;
	}
	
	public void run() {
		loader.fragment.continueButton.setClickable(true);
	}
}
