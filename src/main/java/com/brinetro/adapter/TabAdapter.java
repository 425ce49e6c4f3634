/*
 * Feeds tab labels to a list view and marks one row as selected. The adapter keeps the selected
 * index in pos, and each getView call compares the row position to it. The matching row gets red
 * text and a visible underline; every other row gets black text and an underline that is hidden
 * but still takes space.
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
 * 标签栏：每项一个名称，选中项（默认第一项）红字并显示下划线。
 * 持有调用者的列表；setItems 之后由调用者刷新，update 移动选中项并刷新。
 */
public class TabAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> items;
	/**
	 * Index of the highlighted row. It is not range-checked, so a value outside 0..count-1 leaves
	 * no row highlighted.
	 */
	private int pos = 0;

	public TabAdapter(Context context, List<String> items) {
		mContext = context;
		this.items = items;
	}

	public void setItems(List<String> items) {
		this.items = items;
	}

	public void update(int p) {
		pos = p;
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
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated only when there is no recycled view. The holder is stored in the tag so
			// that recycled rows skip the findViewById lookups.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_product_type, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_type_name);
			viewHolder.line = convertView.findViewById(R.id.item_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(items.get(position));
		if (pos == position) {
			viewHolder.line.setVisibility(View.VISIBLE);
			viewHolder.name.setTextColor(mContext.getResources().getColor(R.color.red));
		} else {
			viewHolder.line.setVisibility(View.INVISIBLE);
			viewHolder.name.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		return convertView;
	}

	private final class ViewHolder {
		public TextView name;
		public View line;
	}
}
