/*
 * Supplies text views for a wheel widget from a private copy of a string list. getItem and
 * getEmptyItem both go through getTextView, which reuses any TextView passed in or else builds a
 * centred, single-line, 18sp view with 8dp padding at top and bottom.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinetro.util.DataUtil;
import com.brinetro.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮的文字项。构造时复制一份列表，调用者之后再改原列表不会影响已设置的滚轮。
 */
public class HouseWheelAdapter implements WheelViewAdapter {

	private Context context;
	private List<String> items;

	public HouseWheelAdapter(Context context, List<String> items) {
		this.context = context;
		// The copy decouples the wheel from later edits to the caller's list.
		this.items = new ArrayList<String>(items);
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView textView = getTextView(convertView);
		textView.setText(items.get(index));
		return textView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView textView = getTextView(convertView);
		// The empty slot uses the same styling with blank text, so padding rows match real rows in
		// height.
		textView.setText("");
		return textView;
	}

	private TextView getTextView(View convertView) {
		// A null convertView fails instanceof, so a new view is built for it.
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// Converts 8dp to pixels for the current screen density.
		int padding = DataUtil.dip2px(context, 8);
		textView.setPadding(0, padding, 0, padding);
		textView.setLines(1);
		return textView;
	}

	/**
	 * 数据在构造后不再变化，没有需要通知的观察者。
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
