/*
 * Lists nearby shops with their name, a rating bar and score, the distance and the address. Each
 * shop image loads through the app's own ImageLoader, which the constructor creates with the
 * "shop_list" argument. Rows reuse views through a ViewHolder kept in the view tag. The data list
 * and inflater come from BaseListAdapter.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welretor.app.view.RoundCornerImageView;
import com.brinetro.bean.Nearby;
import com.brinetro.imageloader.ImageLoader;
import com.dravanix.activity.R;

import java.text.DecimalFormat;

public class NearAdapter extends BaseListAdapter<Nearby> {
	Context context;
	ImageLoader imageLoader;

	public NearAdapter(Context context) {
		this.context = context;
		imageLoader = new ImageLoader(context, "shop_list");
	}

	android.widget.RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once per new row and cached in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_near, null);
			holder = new ViewHolder();
			holder.shop_name = (TextView) convertView.findViewById(R.id.shop_name);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.shop_address = (TextView) convertView.findViewById(R.id.shop_address);
			holder.shop_img = (RoundCornerImageView) convertView.findViewById(R.id.shop_img);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.shop_ratingbar);
			holder.ratingNum = (TextView) convertView.findViewById(R.id.tv_shop_ratingbar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Binding is skipped entirely when the list is empty, which leaves the row as inflated or
		// recycled.
		if (data.size() > 0) {
			Nearby nearby = data.get(position);
			holder.shop_name.setText(nearby.getShop_Name());
			holder.ratingBar.setRating(nearby.getRatingNums());
			// The same rating value feeds both the bar and the text, with 分 appended to the text.
			holder.ratingNum.setText(nearby.getRatingNums() + "分");
			
			// The distance is a string of meters. A null or empty value hides the view with GONE,
			// so it takes no space.
			if(nearby.getDistance() != null && !"".equals(nearby.getDistance())){
				// Values above 999 are divided by 1000 and formatted to one decimal, so "1530"
				// shows 1.5km. Smaller values show as meters, so "850" shows 850m.
				// Integer.parseInt throws NumberFormatException on non-numeric text.
				if(Integer.parseInt(nearby.getDistance()) > 999){
					holder.distance.setVisibility(View.VISIBLE);
					DecimalFormat df1 = new DecimalFormat("0.0");
					holder.distance.setText(df1.format(Integer.parseInt(nearby.getDistance())/1000.0)+"km");
				}else{
					holder.distance.setVisibility(View.VISIBLE);
					holder.distance.setText(nearby.getDistance() + "m");
				}
			}else{
				holder.distance.setVisibility(View.GONE);
			}	
			holder.shop_address.setText(nearby.getShop_Address());
			// An image is requested only when the shop has an image URL.
			if (nearby.getShop_Img() != null) {
				String msg = nearby.getShop_Img();
				imageLoader.DisplayImage(msg, "1", context, holder.shop_img);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		TextView shop_name, distance, shop_address, ratingNum;
		RoundCornerImageView shop_img;
		RatingBar ratingBar;
	}
}
