package de.syvelin.shark.lib;

import java.util.ArrayList;
import java.util.Comparator;

public class ValueComparatorTop implements Comparator<ComicItem> {

	ArrayList<ComicItem> base;

	public ValueComparatorTop(ArrayList<ComicItem> base) {
		this.base = base;
	}

	// Note: this comparator imposes orderings that are inconsistent with equals.
	public int compare(ComicItem a, ComicItem b) {
		// Lowest NrSoldDuringPeriod first. Double.compare places NaN after every number.
		int result=Double.compare(a.NrSoldDuringPeriod, b.NrSoldDuringPeriod);
		return  result;
	}
}
