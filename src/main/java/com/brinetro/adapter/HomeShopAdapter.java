/*
 * Shows merchant entries in a grid, each with its name and a picture loaded from getPicUrl. The
 * adapter keeps the caller's list reference; update swaps in a new list and redraws.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinetro.bean.Advertusement;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravanix.activity.R;

import java.util.List;

/**
 * 首页底部商家网格：图片（picUrl 已是完整地址）和名称。
 */
public class HomeShopAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Must be non-null, since getCount calls size on it directly.
	 */
	private List<Advertusement> items;

	public HomeShopAdapter(Context context, List<Advertusement> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * 更新数据
	 */
	public void update(List<Advertusement> items) {
		// Only the reference is replaced, so later changes the caller makes to this list appear on
		// the next redraw.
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
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflates through the stored context with a null parent.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_service, null);
			viewHolder = new ViewHolder();
			viewHolder.item = (TextView) convertView.findViewById(R.id.classify_item);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_service);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.item.setText(items.get(position).getName());
		// Loaded asynchronously into the recycled image view, so a reused cell switches to the new
		// picture when the load ends.
		ImageLoader.getInstance().displayImage(items.get(position).getPicUrl(), viewHolder.image);
		return convertView;
	}

	private class ViewHolder {
		TextView item;
		ImageView image;
	}
}
