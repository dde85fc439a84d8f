/*
 * Sorts SortModel entries by their sort-letters string and places entries whose key is exactly "#"
 * ahead of all others.
 */
package com.rentanex.cityselect;

import java.util.Comparator;

/**
 * Orders by group letter with "#" (the hot cities) first; the sort is stable, so a group keeps
 * its order.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		boolean hot1 = o1.getSortLetters().equals("#");
		boolean hot2 = o2.getSortLetters().equals("#");
		if (hot1 || hot2) {
			// Entries whose key is not exactly "#" fall through to plain String ordering, which is
			// case-sensitive.
			return hot1 == hot2 ? 0 : (hot1 ? -1 : 1);
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
