package de.syvelin.view;

import de.syvelin.inapppurchase.R;

/**
 * Turns the detail's buttons of an installed book into read (from the start) and continue
 * reading (at the reading state the fragment loaded).
 */
class ReadButtonsListener implements Runnable {

	final FragmentStoreSupport.StoreDetailFragment fragment;

	ReadButtonsListener(FragmentStoreSupport.StoreDetailFragment fragment) {
		this.fragment = fragment;
	}

	public void run() {
		fragment.buyButton.setText(R.string.read);
		fragment.buyButton.setOnClickListener(new OpenBookClickListener(this));
		fragment.trialButton.setText(R.string.continueread);
		fragment.trialButton.setOnClickListener(new ResumeBookClickListener(this));
	}
}
