/*
 * Orders community items by sort letter, placing "↑" first, "#" last and all other letters between
 * them in string order.
 */
package com.brinetro.util;

import com.brinetro.bean.CommunityListItem;

import java.util.Comparator;

/**
 * 按拼音首字母排序: "↑" 在最前, "#" 在最后, 其余按字母.
 */
public class PinyinComparator implements Comparator<CommunityListItem> {

	public int compare(CommunityListItem o1, CommunityListItem o2) {
		int r1 = rank(o1.getSortLetters());
		int r2 = rank(o2.getSortLetters());
		if (r1 != r2) {
			// Ranks are 0 to 2, so this subtraction cannot overflow.
			return r1 - r2;
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}

	private int rank(String letter) {
		if ("↑".equals(letter)) {
			return 0;
		} else if ("#".equals(letter)) {
			return 2;
		}
		return 1;
	}
}
