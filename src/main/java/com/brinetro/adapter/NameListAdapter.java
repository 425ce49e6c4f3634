/*
 * Base for the province, city, and area lists. It builds its inflater from the context, and
 * subclasses supply only nameOf for each row.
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
 * 名称列表（省、市、区县）：每行一个名称；数据可以为 null（此时列表为空）。setData 之后由调用者刷新。
 */
abstract class NameListAdapter<T> extends BaseListAdapter<T> {

	NameListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<T> data) {
		// Does not redraw; the caller must call notifyDataSetChanged after it.
		this.data = data;
	}

	/** 行上显示的名称 */
	abstract String nameOf(T item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The text view is looked up on every call because no holder is cached in the tag.
			convertView = inflater.inflate(R.layout.one_feature_item, null);
		}
		((TextView) convertView.findViewById(R.id.text_position)).setText(nameOf(data.get(position)));
		return convertView;
	}
}
