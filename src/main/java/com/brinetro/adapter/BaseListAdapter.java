/*
 * Holds a row list and an inflater for subclasses, which supply only getView. The inflater must be
 * set through setLayoutInflater or a subclass constructor before any row is drawn.
 */
package com.brinetro.adapter;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：子类只需实现 getView，用 inflater 加载行布局，从 data 取数据。
 * data 为空时 getCount 返回 0。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected LayoutInflater inflater;
	protected List<T> data;

	public void setLayoutInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	/**
	 * 更新数据并刷新列表
	 */
	public void update(List<T> list) {
		this.data = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before update supplies
		// data.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
