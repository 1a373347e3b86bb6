package de.syvelin.view;

/**
 * Continue button after a finished download: opens the book at the loaded reading state.
 */
class FragmentStoreSupport$StoreDetailFragment$4$2 extends ResumeBookClickListener {

	FragmentStoreSupport$StoreDetailFragment$4$2(FragmentStoreSupport$StoreDetailFragment$4 handler) {
		super(new ReadButtonsListener(handler.fragment));
	}
}
