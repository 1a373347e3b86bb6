package de.syvelin.view;

/**
 * Read button after a finished download: opens the book from its start.
 */
class ReadAfterDownloadListener extends OpenBookClickListener {

	ReadAfterDownloadListener(DetailProgressHandler handler) {
		super(new ReadButtonsListener(handler.fragment));
	}
}
