package de.syvelin.view;

/**
 * Read button after a finished download: opens the book from its start.
 */
class FragmentStoreSupport$StoreDetailFragment$4$1 extends OpenBookClickListener {

	FragmentStoreSupport$StoreDetailFragment$4$1(FragmentStoreSupport$StoreDetailFragment$4 handler) {
		super(new ReadButtonsListener(handler.fragment));
	}
}
