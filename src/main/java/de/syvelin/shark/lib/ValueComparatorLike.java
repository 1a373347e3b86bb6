package de.syvelin.shark.lib;

import java.util.Comparator;
import java.util.Map;

public class ValueComparatorLike implements Comparator<ComicItem> {

	Map<ComicItem, Integer> base;

	public ValueComparatorLike(Map<ComicItem, Integer> base) {
		this.base = base;
	}

	// Note: this comparator imposes orderings that are
	// inconsistent with equals.
	public int compare(ComicItem a, ComicItem b) {
		
		// Highest Likes first. Equal counts are ordered by identity, so only the same item returns 0.
		return (a.Likes > b.Likes) ? -1 : (a.Likes < b.Likes) ? 1
				: Integer.compare(System.identityHashCode(a), System.identityHashCode(b));
	}

}
