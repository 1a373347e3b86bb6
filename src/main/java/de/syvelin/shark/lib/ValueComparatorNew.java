package de.syvelin.shark.lib;

import java.util.ArrayList;
import java.util.Comparator;

public class ValueComparatorNew implements Comparator<ComicItem> {

	ArrayList<ComicItem> base;

	public ValueComparatorNew(ArrayList<ComicItem> base) {
		this.base = base;
	}

	// Note: this comparator imposes orderings that are inconsistent with equals.
	public int compare(ComicItem a, ComicItem b) {

		// Largest ReleaseDateInt first. Equal values return 0.
		return (a.ReleaseDateInt > b.ReleaseDateInt) ? -1 : (a.ReleaseDateInt < b.ReleaseDateInt) ? 1 : 0;
	}

}
