/*
 * Serializable price entry for one territory, with currency, price and tax, starting as empty
 * strings and zeros.
 */
package de.syvelin.shark.lib;

import java.io.Serializable;

public class RegionalPrices implements Serializable {
	private static final long serialVersionUID = 2192711184036287015L;

	public String Currency;
	public float Price;
	public float Tax;
	public String Territory;

	// constructor
	public RegionalPrices() {
		super();
		this.Currency = "";
		this.Price = 0.0F;
		this.Tax = 0.0F;
		this.Territory = "";
	}
}
