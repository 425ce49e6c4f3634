/*
 * Supplies each Province's getProvinceName as the row text for the shared name-list layout.
 */
package com.brinetro.adapter;

import android.content.Context;

import com.brinetro.bean.Province;

/**
 * 省份名称列表。
 */
public class DialogProvinceAdapter extends NameListAdapter<Province> {

	public DialogProvinceAdapter(Context context) {
		super(context);
	}

	@Override
	String nameOf(Province item) {
		return item.getProvinceName();
	}
}
