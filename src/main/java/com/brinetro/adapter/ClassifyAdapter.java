/*
 * Shows a fixed array of strings in a grid, with one recycled text cell per entry.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravanix.activity.R;

/**
 * 分类页网格：每格显示一个名称，空字符串显示为空白格。
 */
public class ClassifyAdapter extends BaseAdapter {

	private Context context;
	private String[] items;

	public ClassifyAdapter(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// The array must be non-null. Each entry, including an empty string, takes one cell, so {
		// "A", "" } gives two cells.
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflates through the stored context because this adapter has no shared inflater.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_classify, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_classify);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every call because a reused cell still holds the text of its earlier position.
		holder.name.setText(items[position]);
		return convertView;
	}

	private class ViewHolder {
		TextView name;
	}
}
