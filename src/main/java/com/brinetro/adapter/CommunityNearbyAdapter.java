/*
 * Binds CommunityNearbyItem entries from the inherited data list into rows of the
 * community_nearby_item layout, using the inherited inflater. Row views are recycled through a
 * ViewHolder stored as the view tag, and each logo is loaded from its URL with the Universal Image
 * Loader singleton.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinetro.bean.CommunityNearbyItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravanix.activity.R;

public class CommunityNearbyAdapter extends BaseListAdapter<CommunityNearbyItem> {
	CommunityNearbyItem item;
	Context context;
	public CommunityNearbyAdapter(Context context){
		this.context = context;
	}
	CommunityNearbyAdapterCallback callback;
	public void setCallBack(CommunityNearbyAdapterCallback callback)
	{
		this.callback = callback;
	}
	/**
	 * Row index passed to update(), which stores it and asks the list to redraw; it is -1 until
	 * update() is called.
	 */
	private int pos = -1;
	public void update(int pos)
	{
		this.pos = pos;
		notifyDataSetChanged();
	}
	
    private ViewHolder holder;
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// The holder field is reset and reassigned on every call, so it only refers to the row
		// currently being bound.
		holder = null;
		if (v == null) {
			v = inflater.inflate(R.layout.community_nearby_item, null);
			holder = new ViewHolder();
			holder.address = (TextView)v.findViewById(com.baidu.navisdk.R.string.nsdk_string_route_plan_mod_toll);
			holder. name = (TextView)v.findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_pick_point);
			holder.distance = (TextView)v.findViewById(R.id.distance);
			holder.logo = (ImageView)v.findViewById(R.id.logo);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		item = data.get(position);
		holder.address.setText(item.getAddress());
		holder.name.setText(item.getName());
		// The distance string must parse as a number. For example, "850" shows as "850m", while
		// "2750.5" becomes 2750 after the int cast and 2 after integer division, shown as "2km".
		if(Double.parseDouble(item.getDistance()) < 1000)
		{
			holder.distance.setText(item.getDistance()+"m");
		}else
		{
			// whole kilometres, truncated
			holder.distance.setText((int) Double.parseDouble(item.getDistance())/1000+"km");
		}

		ImageLoader.getInstance().displayImage(item.getImg_logo(), holder.logo);
		
		return v;
	}
	public class ViewHolder {
		TextView address;
		TextView name;
		TextView distance;
		ImageView logo;
	}
	public interface CommunityNearbyAdapterCallback
	{
		
	}
}
