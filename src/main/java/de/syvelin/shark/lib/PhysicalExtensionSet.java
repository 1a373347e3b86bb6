/*
 * Serializable record of a physical item's id, product code, stock count, option sets, supply
 * period and regional prices. The constructor sets every field to zero, an empty string or an
 * empty list, so none starts null.
 */
package de.syvelin.shark.lib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhysicalExtensionSet implements Serializable {

	private static final long serialVersionUID = 2119207601217083706L;

	public int ID;
	public String IsbnGtinPN;
	public int OnStock;
	public List<OptionSet> OptionSet;
	public int PeriodOfSupply;
	public List<RegionalPrices> RegionalPrices;

	// constructor
	public PhysicalExtensionSet() {
		super();
		this.ID = 0;
		this.IsbnGtinPN = "";
		this.OnStock = 0;
		this.OptionSet = new ArrayList<OptionSet>();
		this.PeriodOfSupply = 0;
		this.RegionalPrices = new ArrayList<RegionalPrices>();
	}
}
