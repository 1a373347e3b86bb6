/*
 * Plain stand-in for Google Play in-app billing: the store details of a SKU (see IabHelper).
 * The stand-in's Inventory has none, so no instance is ever handed out.
 */
package de.syvelin.billing.version3;

public class SkuDetails {

	private String mPrice;

	public String getPrice() {
		return mPrice;
	}
}
