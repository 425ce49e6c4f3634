/*
 * Supplies each Area's getName as the row text for the shared name-list layout.
 */
package com.brinetro.adapter;

import android.content.Context;

import com.brinetro.bean.Area;

/**
 * 区县名称列表。
 */
public class DialogAreaAdapter extends NameListAdapter<Area> {

	public DialogAreaAdapter(Context context) {
		super(context);
	}

	@Override
	String nameOf(Area item) {
		return item.getName();
	}
}
