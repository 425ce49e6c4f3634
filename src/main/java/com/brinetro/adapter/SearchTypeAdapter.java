/*
 * Search type list in which the row at currentPosition is drawn blue and the rest black. Both
 * setters only store values, so the caller must call notifyDataSetChanged afterwards. setData must
 * run before the list draws, since getCount reads mData directly.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinetro.bean.SearchType;
import com.dravanix.activity.R;

import java.util.ArrayList;

/**
 * 搜索类型列表；当前选中的一项（默认第一项）显示为蓝色，其余黑色。
 */
public class SearchTypeAdapter extends BaseAdapter {
	private ArrayList<SearchType> mData;
	private Context mContext;
	/**
	 * A row index; it starts at 0 so the first type is highlighted.
	 */
	private int currentPosition = 0;

	public SearchTypeAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setData(ArrayList<SearchType> list) {
		// Stores the list without redrawing it.
		this.mData = list;
	}

	public void setCurrentPosition(int currentPosition) {
		// Stores the index without redrawing it; a value outside the data highlights no row.
		this.currentPosition = currentPosition;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.one_feature_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_label);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both colours are set because a recycled row keeps its earlier colour.
		if (position == currentPosition) {
			viewHolder.textView.setTextColor(0xff3daef6);
		} else {
			viewHolder.textView.setTextColor(Color.BLACK);
		}
		viewHolder.textView.setText(mData.get(position).getName());
		return convertView;
	}

	private final class ViewHolder {
		public TextView textView;
	}
}
