/*
 * Supplies each City's getCityName as the row text for the shared name-list layout.
 */
package com.brinetro.adapter;

import android.content.Context;

import com.brinetro.bean.City;

/**
 * 城市名称列表。
 */
public class DialogCityAdapter extends NameListAdapter<City> {

	public DialogCityAdapter(Context context) {
		super(context);
	}

	@Override
	String nameOf(City item) {
		return item.getCityName();
	}
}
