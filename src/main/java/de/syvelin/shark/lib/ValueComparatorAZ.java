package de.syvelin.shark.lib;

import java.util.ArrayList;
import java.util.Comparator;

public class ValueComparatorAZ implements Comparator<ComicItem> {

	ArrayList<ComicItem> base;

	public ValueComparatorAZ(ArrayList<ComicItem> base) {
		this.base = base;
	}

	// Note: this comparator imposes orderings that are inconsistent with equals.
	public int compare(ComicItem a, ComicItem b) {
		
		// Lexical order by Title, so uppercase sorts before lowercase; a null Title throws.
		return (a.Title.compareTo(b.Title));
		
	}

}
