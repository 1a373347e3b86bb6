/*
 * Groups four TextView references for one row: title, date, platform and price.
 */
package de.syvelin.shark.lib;

import android.widget.TextView;

class ViewHolder {

	public TextView title;
	public TextView date;
	public TextView platform;
	public TextView price;


}
