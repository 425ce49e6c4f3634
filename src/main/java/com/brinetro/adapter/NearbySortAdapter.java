/*
 * Sort options list in which the option whose id equals old's id is drawn blue.
 */
package com.brinetro.adapter;

import android.content.Context;

import com.brinetro.bean.NearbySort;

/**
 * 排序列表；与 old 的 id 相同的一项显示为蓝色，其余黑色。
 */
public class NearbySortAdapter extends PopNameListAdapter<NearbySort> {

	public NearbySortAdapter(Context con) {
		super(con, true);
	}

	public void setOld(NearbySort old) {
		// Does not redraw; the new highlight appears on the next refresh.
		this.old = old;
	}

	@Override
	String nameOf(NearbySort item) {
		return item.getName();
	}

	@Override
	String keyOf(NearbySort item) {
		return item.getId();
	}
}
