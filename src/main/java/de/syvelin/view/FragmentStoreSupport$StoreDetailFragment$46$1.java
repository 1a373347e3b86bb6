package de.syvelin.view;

/**
 * Posted after every load attempt, successful or not; its body does nothing.
 */
class FragmentStoreSupport$StoreDetailFragment$46$1 implements Runnable {

	FragmentStoreSupport$StoreDetailFragment$46$1(FragmentStoreSupport$StoreDetailFragment$46 thread) {
		this.thread = thread;
	}
	final FragmentStoreSupport$StoreDetailFragment$46 thread;

	public void run() {
		// nothing is updated on the UI thread after the reading states were loaded
	}
}
