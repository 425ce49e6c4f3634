/*
 * Second-level category list in which the item whose Spe_Id equals old's is drawn blue.
 */
package com.brinetro.adapter;

import android.content.Context;

import com.brinetro.bean.PopTwo;

/**
 * 分类第二级列表；与 old 的 Spe_Id（分类 id）相同的一项显示为蓝色，其余黑色。
 */
public class PopTwoListAdapter extends PopNameListAdapter<PopTwo> {

	public PopTwoListAdapter(Context con) {
		super(con, true);
	}

	/**
	 * Does not redraw by itself; the new highlight shows after the next refresh.
	 */
	public void setOld(PopTwo old) {
		this.old = old;
	}

	@Override
	String nameOf(PopTwo item) {
		return item.getName();
	}

	@Override
	String keyOf(PopTwo item) {
		return item.getSpe_Id();
	}
}
