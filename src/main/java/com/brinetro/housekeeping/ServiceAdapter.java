/*
 * Backs a list or grid of service entries, where each row shows an entry's name and an image
 * loaded from Contacts.FILE_ADDRESS joined with the entry's picture path. Rows are recycled
 * through a holder kept in the view's tag. update() swaps the whole list and asks the view to
 * redraw. The padding flag chosen at construction fixes the image height and margins for every row
 * of this adapter.
 */
package com.brinetro.housekeeping;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinetro.bean.Advertusement;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravanix.activity.R;

import java.util.List;

/**
 * 
 * 服务适配器
 */
public class ServiceAdapter extends BaseAdapter {
	private List<Advertusement> items;
	private Context context;
	/**
	 * Defaults to false, so the two-argument constructor gives the taller image with no margins.
	 */
	private boolean hasPadding=false;

	public ServiceAdapter(Context context, List<Advertusement> items) {
		this.context = context;
		this.items = items;
	}

	public ServiceAdapter(Context context, List<Advertusement> items,boolean hasPadding) {
		this.context = context;
		this.hasPadding=hasPadding;
		this.items = items;
	}

	/**
	 * 
	 * 更新数据
	 */
	public void update(List<Advertusement> items) {
		// Only the reference is stored, so later changes to the caller's list show up on the next
		// redraw.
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
		// The position doubles as the id, so ids do not stay with an entry when update() replaces
		// the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// A row is inflated only when no recycled view is offered; otherwise the holder saved in
		// the tag avoids repeated findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_service, null);
			viewHolder = new ViewHolder();
			viewHolder.item = (TextView) convertView.findViewById(R.id.classify_item);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_service);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if (getCount() > position) {
			viewHolder.item.setText(items.get(position).getName());
		}

		// The relative path is appended with nothing in between, so it must already fit onto the
		// base address.
		ImageLoader.getInstance().displayImage(Contacts.FILE_ADDRESS+items.get(position).getPicUrl(), viewHolder.image);
		
		if(hasPadding){
			// With padding, the image is 100dp tall with 10dp top, left and right margins; without
			// it, the image is 130dp tall with no margins.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DataUtil.dip2px(context, 100));
			int padding=DataUtil.dip2px(context, 10);
			params.topMargin=padding;
			params.leftMargin=padding;
			params.rightMargin=padding;
			viewHolder.image.setLayoutParams(params);
		}else{
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DataUtil.dip2px(context, 130));
			viewHolder.image.setLayoutParams(params);
		}

		return convertView;
	}
	private class ViewHolder {
        TextView item;
        private ImageView image;
    }
}
