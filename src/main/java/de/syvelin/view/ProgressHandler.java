/*
 * Receives download progress messages for the shelf detail fragment and updates its progress bar
 * and buttons. A message counts only when its what equals the shown comic's ID, and progress is
 * read from the application's installProgress map, keyed by that ID as a string. At 100 the
 * progress row is collapsed, both installed-product lists are saved, and the buttons are rewired.
 * A full copy gets read-from-start and continue actions, while a trial gets a trial-read action,
 * as chosen by the trialDownload flag set in DownloadClickListener.
 */
package de.syvelin.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import de.syvelin.inapppurchase.PageAnimationActivity;
import de.syvelin.inapppurchase.R;
import de.syvelin.lib.ShopSerializer;
import de.syvelin.shark.lib.Book;

class ProgressHandler extends Handler {
	private final FragmentShelfSupport.BookShelfDetailFragment fragment;

	ProgressHandler(FragmentShelfSupport.BookShelfDetailFragment fragment) {
		this.fragment = fragment;
	}

	public void handleMessage(Message msg) {
		// Messages for other comics are ignored here, though the progress bar is still invalidated
		// below.
		if (msg.what == fragment.m_comicItem.ID) {
			fragment.pb_splash.setProgress(fragment.application.installProgress.get(fragment.m_comicItem.ID + ""));
		
			// Any value from 0 up shows the progress row at full width and switches the active
			// button's label to loading; negative values leave the layout unchanged.
			if (fragment.application.installProgress.get(fragment.m_comicItem.ID + "") >= 0) {
				fragment.DwnlndProgress.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

				if (!fragment.trialDownload) {
					fragment.start.setText(R.string.loading);
				} else {
					fragment.continueButton.setText(R.string.loading);
				}

				// Exactly 100 means finished, and a 0 by 0 layout hides the progress row.
				if (fragment.application.installProgress.get(fragment.m_comicItem.ID + "") == 100) {
					fragment.DwnlndProgress.setLayoutParams(new LinearLayout.LayoutParams(
								0, 0));

					ShopSerializer.serializeInstalledProductList(
							fragment.application.installedProducts, fragment.getActivity());
					ShopSerializer.serializeInstalledTrialProductList(
								fragment.application.installedTrialProducts,
								fragment.getActivity());

						if (!fragment.trialDownload) {
							fragment.start.setText(R.string.read);
							fragment.start
								.setOnClickListener(new View.OnClickListener() {

									public void onClick(View v) {
										// Same lookup as StartReadClickListener: the first
										// matching index, or the list size.
										int i = 0;
										for (Book b : fragment.application.getBooks()) {
											if (b.bookId == fragment.m_comicItem.ID) {
												break;
											}
											i++;
										}
										fragment.application.setBook(i);
										fragment.application.setBookId(fragment.m_comicItem.ID);
										fragment.application.setPage(0);
										fragment.application.setCpage(0);
										fragment.application.setPanel(0);
										fragment.application.setCpanel(0);

									Intent intent = new Intent(fragment.getActivity(), PageAnimationActivity.class);
									fragment.startActivity(intent);
								}
						});
						fragment.start.setClickable(true);
						
						fragment.continueButton.setText(R.string.continueread);
						fragment.continueButton.setOnClickListener(new View.OnClickListener() {

									public void onClick(View v) {
										int i = 0;
										for (Book b : fragment.application.getBooks()) {
											if (b.bookId == fragment.m_comicItem.ID) {
												break;
									 		}
											i++;
									 	}
										// Any exception, such as from a null readingstates, is
										// swallowed. Setters already called keep their new values,
										// and the reader opens anyway.
										try {
											fragment.application.setBook(i);
											fragment.application.setBookId(fragment.m_comicItem.ID);
											fragment.application.setPage((Integer) fragment.readingstates.get(0));
											fragment.application.setCpage((Integer) fragment.readingstates.get(0));
											fragment.application.setPanel((Integer) fragment.readingstates.get(1));
											fragment.application.setCpanel((Integer) fragment.readingstates.get(1));
										} catch (Exception e) {
												}
									 		
										Intent intent = new Intent(fragment.getActivity(), PageAnimationActivity.class);
										fragment.startActivity(intent);
									}
								});
						fragment.continueButton.setClickable(true);

						} else {
							// A trial download only wires the continue button, labelled as trial
							// read, to open the reader at page 0, panel 0. The start button is not
							// re-enabled on this path.
							fragment.continueButton.setText(R.string.trialread);
							fragment.continueButton
									.setOnClickListener(new View.OnClickListener() {

										public void onClick(View v) {
											int i = 0;
											for (Book b : fragment.application.getBooks()) {
												if (b.bookId == fragment.m_comicItem.ID) {
													break;
											 	}
												i++;
											}
											fragment.application.setBook(i);
											fragment.application.setBookId(fragment.m_comicItem.ID);
											fragment.application.setPage(0);
											fragment.application.setCpage(0);
											fragment.application.setPanel(0);
											fragment.application.setCpanel(0);

											Intent intent = new Intent(fragment.getActivity(), PageAnimationActivity.class);
											fragment.startActivity(intent);
										}
									});
							fragment.continueButton.setClickable(true);
						}
					}
		  		}
		  	}
			
			// Runs for every message, whether or not it matched the comic.
			fragment.pb_splash.invalidate();
		}
		
	}
