/*
 * Third-level category list that shows each item's name without any highlight.
 */
package com.brinetro.adapter;

import android.content.Context;

import com.brinetro.bean.PopThree;

/**
 * 分类第三级列表，只显示名称。
 */
public class PopThreeListAdapter extends PopNameListAdapter<PopThree> {

	public PopThreeListAdapter(Context con) {
		super(con, false);
	}

	@Override
	String nameOf(PopThree item) {
		return item.getName();
	}
}
