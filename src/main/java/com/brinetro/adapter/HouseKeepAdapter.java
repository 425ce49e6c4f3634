/*
 * Binds Nearby shop entries from the inherited data list into adapter_housekeep rows. Each row
 * shows name, address and an image loaded via the Universal Image Loader. It also shows a rating
 * on a RatingBar and as text with a fixed suffix, plus a distance in metres or whole kilometres.
 * Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.brinetro.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brinetro.bean.Nearby;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravanix.activity.R;

public class HouseKeepAdapter extends BaseListAdapter<Nearby> { 
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			v = inflater.inflate(R.layout.adapter_housekeep, null);
			holder = new ViewHolder();
			holder.shop_name = (TextView)v.findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_route_node_bubble_format);
			holder.shop_distance = (TextView)v.findViewById(R.id.shop_distance);
			holder.shop_rating = (TextView)v.findViewById(R.id.tv_shop_ratingbar);
			holder.shop_address = (TextView)v.findViewById(R.id.shop_address);
			holder.shop_img = (ImageView)v.findViewById(R.id.shop_img);
			holder.rating = (RatingBar)v.findViewById(R.id.shop_ratingbar);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// Nothing is bound while data is empty, so the returned row keeps whatever it last showed.
		if(data.size() > 0){
			Nearby item = data.get(position);
			holder.shop_name.setText(item.getShop_Name());
			holder.shop_address.setText(item.getShop_Address());
			ImageLoader.getInstance().displayImage(item.getShop_Img(), holder.shop_img);
			holder.rating.setRating(item.getRatingNums());
			holder.shop_rating.setText(""+item.getRatingNums()+"分");
			try{
			// A non-numeric distance is caught and printed, leaving the distance text unchanged.
			// For example, "1500" is 1.5 after dividing by 1000.0 and 1 after the int cast, shown
			// as "1km".
			if(Double.parseDouble(item.getDistance()) < 1000){
				holder.shop_distance.setText(""+item.getDistance()+"m");
			}else{
				holder.shop_distance.setText(""+(int)(Double.parseDouble(item.getDistance())/1000.0)+"km");
			}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return v;
	}
	private class ViewHolder{
		TextView shop_name;
		TextView shop_address;
		TextView shop_distance;
		RatingBar rating;
		TextView shop_rating;
		ImageView shop_img;
	}
}
