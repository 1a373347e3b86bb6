package de.syvelin.shark.lib;

import java.util.ArrayList;
import java.util.Comparator;

public class ValueComparatorSerie implements Comparator<ComicItem> {

	ArrayList<ComicItem> base;

	public ValueComparatorSerie(ArrayList<ComicItem> base) {
		this.base = base;
	}

	// Note: this comparator imposes orderings that are inconsistent with equals.
	public int compare(ComicItem a, ComicItem b) {
		// Same ordering as ValueComparatorAZSerie: String.compareTo on Serie.
		return a.Serie.compareTo(b.Serie);
	}

}
