/*
 * Base for the popup name lists, using a shared row layout. When marksOld is set, each row is
 * coloured blue if keyOf matches old's key and black otherwise. Without marksOld, only the text is
 * set.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravanix.activity.R;

import java.util.ArrayList;

/**
 * 弹出菜单的名称列表：marksOld 时与 old 的 key 相同的一项显示为蓝色，其余黑色；否则只显示名称。
 */
abstract class PopNameListAdapter<T> extends BaseListAdapter<T> {

	private final boolean marksOld;
	/**
	 * Set by subclasses through setOld; when it is null, no row is drawn blue.
	 */
	T old;

	PopNameListAdapter(Context con, boolean marksOld) {
		inflater = LayoutInflater.from(con);
		this.marksOld = marksOld;
	}

	public void setData(ArrayList<T> list) {
		this.data = list;
	}

	/** 行上显示的名称 */
	abstract String nameOf(T item);

	/** 比较选中项用的 key（marksOld 时） */
	String keyOf(T item) {
		// The default null key means no row ever matches, so a subclass that sets marksOld must
		// override this.
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.two_feature_item, null);
		}
		TextView textView = (TextView) convertView.findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_pick_point);
		T item = data.get(position);
		if (marksOld) {
			// A null key never matches. When marksOld is false, the colour is not touched, so the
			// layout's own colour stays.
			textView.setTextColor(old != null && keyOf(item) != null && keyOf(item).equals(keyOf(old)) ? 0xFF3DAEF6 : 0xFF000000);
		}
		textView.setText(nameOf(item));
		return convertView;
	}
}
