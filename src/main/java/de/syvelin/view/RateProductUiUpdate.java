/*
 * Writes the current item's Likes count, prefixed with a space, into the likes label of the detail
 * view.
 */
package de.syvelin.view;

import android.widget.TextView;

import de.syvelin.inapppurchase.R;

class RateProductUiUpdate implements Runnable {
	
	final RateProductThread task;
	
	RateProductUiUpdate(RateProductThread task) {
		this.task = task;
	}
	
	public void run() {
		((TextView) task.fragment.detailView.findViewById(R.id.comiclikes)).setText(" " + task.fragment.m_comicItem.Likes);
	}
}
