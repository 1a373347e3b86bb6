/*
 * Plain stand-in for Google Play in-app billing: a purchase (see IabHelper). The stand-in never
 * hands one out; only a test's own call makes one.
 */
package de.syvelin.billing.version3;

public class Purchase {

	private final String mSku;

	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}

	public String toString() {
		return "Purchase: " + mSku;
	}
}
