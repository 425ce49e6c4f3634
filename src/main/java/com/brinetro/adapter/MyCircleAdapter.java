/*
 * Binds MyCircle shop entries to mycircle_item rows: name, minimum amount, business hours, and an
 * image loaded through ImageLoader. Row views are reused through a ViewHolder stored in the view's
 * tag.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinetro.bean.MyCircle;
import com.brinetro.imageloader.ImageLoader;
import com.dravanix.activity.R;

public class MyCircleAdapter extends BaseListAdapter<MyCircle> {
	Context context;
	ImageLoader imageLoader;
	public MyCircleAdapter(Context cxt) {
		context = cxt;
		imageLoader = new ImageLoader(context,"shop_list");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mycircle_item,
					null);
			vh = new ViewHolder();
			vh.shop_name=(TextView) convertView.findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_route_node_bubble_format);
			vh.shop_img=(ImageView) convertView.findViewById(R.id.shop_img);
			vh.min_amount=(TextView) convertView.findViewById(R.id.min_amount);
			vh.hours=(TextView) convertView.findViewById(R.id.hours);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		MyCircle mycircle=data.get(position);
		vh.shop_name.setText(mycircle.getShop_Name());
		// Calling equals on the literal means a null amount does not throw. A null or empty amount
		// shows the fixed fallback text, and any other amount follows the label and currency sign.
		if (!"".equals(mycircle.getMin_Amount()) && mycircle.getMin_Amount()!=null) {
			vh.min_amount.setText("起送金额:￥"+mycircle.getMin_Amount());			
		}else {
			vh.min_amount.setText("无金额限制");
		}
		// The hours value is concatenated after a label, so a null value is shown as "null".
		vh.hours.setText("营业时间:"+mycircle.getBusiness_Hour());
		// The image is requested only when a URL is present. That URL is passed as-is, with no
		// FILE_ADDRESS prefix.
		if (mycircle.getShop_Img()!=null) {
			imageLoader.DisplayImage(mycircle.getShop_Img(),"1",context, vh.shop_img);
		}
		return convertView;
	}
	private class ViewHolder{
		TextView shop_name;
		TextView min_amount;
		TextView hours;
		ImageView shop_img;
	}
}
