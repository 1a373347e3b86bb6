package de.syvelin.shark.lib;

import java.util.ArrayList;
import java.util.Comparator;

public class ValueComparatorAZSubtitle implements Comparator<ComicItem> {

	ArrayList<ComicItem> base;

	public ValueComparatorAZSubtitle(ArrayList<ComicItem> base) {
		this.base = base;
	}

	// Note: this comparator imposes orderings that are inconsistent with equals.
	public int compare(ComicItem a, ComicItem b) {
		
		// Lexical order by Subtitle, uppercase before lowercase; a null Subtitle throws.
		return (a.Subtitle.compareTo(b.Subtitle));
		
	}

}
