package de.syvelin.shark.lib;

import java.util.ArrayList;
import java.util.Comparator;

public class ValueComparatorAZSerie implements Comparator<ComicItem> {

	ArrayList<ComicItem> base;

	public ValueComparatorAZSerie(ArrayList<ComicItem> base) {
		this.base = base;
	}

	// Note: this comparator imposes orderings that are inconsistent with equals.
	public int compare(ComicItem a, ComicItem b) {
		
		// Lexical String.compareTo on Serie; uppercase sorts before lowercase; a null Serie
		// throws.
		return (a.Serie.compareTo(b.Serie));
	}

}
