package com.norvitix.android.cn.city;

import java.util.Comparator;

/**
 * Orders the city list by sort letter: the GPS row ("-") first, then the hot cities ("@"), then
 * the regions A-Z, and rows without a letter last. Rows with the same letter keep their order, as
 * Collections.sort is stable.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		String l1 = o1.getSortLetters();
		String l2 = o2.getSortLetters();
		if (l1 == null || l2 == null) {
			return (l1 == null ? 1 : 0) - (l2 == null ? 1 : 0);
		}
		// "-" < "@" < "A".."Z" in character order.
		return l1.compareTo(l2);
	}
}
