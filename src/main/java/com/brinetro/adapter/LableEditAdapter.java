/*
 * Shows one name per row from a list held by reference. Changes the caller makes to that list in
 * place show up after a redraw, and refresh swaps in a different list.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravanix.activity.R;

import java.util.List;

/**
 * 首页入口排序列表：每行一个名称。持有调用者的列表，调用者改动后刷新即可。
 */
public class LableEditAdapter extends BaseAdapter {

	private Context context;
	private List<String> items;

	public LableEditAdapter(Context context, List<String> items) {
		this.context = context;
		// Kept as a reference, not copied, and it must be non-null for getCount.
		this.items = items;
	}

	/**
	 * 更新数据并刷新
	 */
	public void refresh(List<String> items) {
		// Replaces the reference and redraws straight away.
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lable_edit, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_lable);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set each time because a reused row holds old text.
		holder.name.setText(items.get(position));
		return convertView;
	}

	private class ViewHolder {
		TextView name;
	}
}
