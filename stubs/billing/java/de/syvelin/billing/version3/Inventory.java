/*
 * Plain stand-in for Google Play in-app billing: the inventory a query returns (see IabHelper).
 * It holds no purchases and no SKU details.
 */
package de.syvelin.billing.version3;

public class Inventory {

	public SkuDetails getSkuDetails(String sku) {
		return null;
	}
}
