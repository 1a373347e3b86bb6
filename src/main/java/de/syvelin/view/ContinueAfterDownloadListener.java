package de.syvelin.view;

/**
 * Continue button after a finished download: opens the book at the loaded reading state.
 */
class ContinueAfterDownloadListener extends ResumeBookClickListener {

	ContinueAfterDownloadListener(DetailProgressHandler handler) {
		super(new ReadButtonsListener(handler.fragment));
	}
}
