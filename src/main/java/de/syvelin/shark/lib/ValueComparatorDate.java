package de.syvelin.shark.lib;

import java.util.Comparator;
import java.util.Date;
import java.util.Map;

public class ValueComparatorDate implements Comparator<String> {

	Map<String, Date> base;

	public ValueComparatorDate(Map<String, Date> base) {
		this.base = base;
	}

	// Note: this comparator imposes orderings that are inconsistent with equals.
	public int compare(String a, String b) {

		// Latest install date first. Equal dates return -1, never 0, so no key is dropped.
		return (base.get(a).compareTo(base.get(b)) >= 0) ? -1 : 1;
	}

}
