/*
 * Serializable currency and amount pair; the no-argument constructor leaves Currency null and
 * Value at 0.
 */
package de.syvelin.shark.lib;

import java.io.Serializable;

public class ShopPrice implements Serializable {
	private static final long serialVersionUID = -2717376777388012384L;

	public String Currency;
	public float Value;
	public ShopPrice(){
		
	}
	public ShopPrice(String Currency, float Value){
		this.Currency = Currency;
		this.Value = Value;
	}
}
