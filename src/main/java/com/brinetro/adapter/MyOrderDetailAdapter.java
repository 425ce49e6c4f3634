/*
 * Shows the products of one order detail, one per row, with name, price, quantity and image. Rows
 * reuse views through a ViewHolder kept in the view tag. The data list and inflater come from
 * BaseListAdapter, since neither is declared here.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinetro.bean.MyOrderDetail;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravanix.activity.R;

public class MyOrderDetailAdapter extends BaseListAdapter<MyOrderDetail>{
	ImgClickCallBack callback;
	public interface ImgClickCallBack{
		void skipCall(int position);
	}
	boolean is_my_order=false;
	public MyOrderDetailAdapter(Context context) {
		this.context=context;
	}
	
	/**
	 * Setting a callback also sets is_my_order to true, and nothing here sets it back to false.
	 */
	public void setCallBack(ImgClickCallBack back){
		this.callback = back;
		is_my_order=true;
	}
	
	
	boolean isNormal=false;
	public void setIsNormal(boolean isNormal){
		this.isNormal = isNormal;
	}
	Context context;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once for each new row. The image view is tagged with the position it
		// was created for.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.myorder_detail_item, null);
			holder = new ViewHolder();
			holder.product_name=(TextView)convertView.findViewById(R.id.product_name);
			holder.product_item_price=(TextView)convertView.findViewById(R.id.product_item_price);
			holder.product_item_num=(TextView)convertView.findViewById(R.id.product_item_num);
			holder.product_img=(ImageView)convertView.findViewById(R.id.product_img);
			holder.price_l=(LinearLayout)convertView.findViewById(R.id.price_l);
			holder.product_img.setTag(Integer.valueOf(position));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyOrderDetail order=data.get(position);
		holder.product_name.setText(order.getProduct_Name());
		// The price is shown exactly as given, prefixed by ￥, with no number formatting.
		holder.product_item_price.setText("￥"+order.getProduct_Price());
	
		holder.product_item_num.setText(order.getProduct_Num());
		// The image is requested only when a URL is present. Universal Image Loader then loads it
		// into the view asynchronously.
		if(order.getProduct_Img()!=null){
			ImageLoader.getInstance().displayImage(order.getProduct_Img(), holder.product_img);
		}
		return convertView;
	}
	private class ViewHolder {
		TextView product_name,product_item_price,product_item_num;
		ImageView product_img;
		LinearLayout price_l;
	}
}
