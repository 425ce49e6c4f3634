/*
 * Binds one order per list row: the shop name, a price label chosen from the order's status and
 * business id, the delivery time, the status text, and one inflated sub-row per product. getView
 * reuses each row's ViewHolder through the view tag. The per-row fee is kept in instance fields,
 * and getView resets them when it starts. Tapping the shop name opens that order's shop through
 * DataUtil.goByShop.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinetro.application.MyApplication;
import com.brinetro.bean.MyOrder;
import com.brinetro.bean.Product;
import com.brinetro.util.DataUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.List;

public class MyOrderAdapter extends BaseListAdapter<MyOrder>{
	ViewHolder holder=null;
	List<String> imgStr=new ArrayList<String>();
	int Order_Price=0;
	int fee=0;
	Context context;
	public MyOrderAdapter(Context context) {
		this.context=context;
	}
	public void setGridView(int screenWidth){
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The fee lives in a field shared by all rows, so it is zeroed first. Otherwise a row
		// without a dispatch fee would add the previous row's fee to its total.
		Order_Price=0;
		fee=0;
		// A row is inflated only when the list has no view to recycle. Its child views are looked
		// up once and cached in a ViewHolder stored as the view's tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.myorder_item, null);
			holder = new ViewHolder();
			holder.shop_name=(TextView)convertView.findViewById(R.id.shop_name);
			holder.order_price=(TextView)convertView.findViewById(R.id.order_price);
			holder.order_time=(TextView)convertView.findViewById(R.id.delivery_time);
			holder.order_type=(TextView)convertView.findViewById(R.id.order_type);
			holder.dispatchFee = (TextView) convertView.findViewById(R.id.order_delivery);
			holder.ll_product = (LinearLayout) convertView.findViewById(R.id.ll_product);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final MyOrder order=data.get(position);
		holder.shop_name.setText(order.getShop_Name());
		// A positive fee is shown in brackets and remembered for the total. Zero or a negative
		// value clears the text, so a recycled row does not keep an old fee.
		if(order.getDispatchFee()>0){
			holder.dispatchFee.setText("(含配送费:" + DataUtil.formatFloat(order.getDispatchFee())+")");
			fee=order.getDispatchFee();
		}else{
			holder.dispatchFee.setText("");
		}
		if("5".equals(order.getOrder_status_id())){
			holder.order_price.setText("应付:￥"+(Float.parseFloat(order.getOrder_Price())+fee));
		}else if("1".equals(order.getOrder_status_id())||"2".equals(order.getOrder_status_id())||"3".equals(order.getOrder_status_id())){
			holder.order_price.setText("实付:￥"+(Float.parseFloat(order.getOrder_Price())+fee));
		}
		// Status "3" gets the 实付 prefix and every other status gets 应付. Both add the fee to the
		// parsed price, so price "12.5" with fee 3 shows ￥15.5. Float.parseFloat throws if the
		// price string is null or not numeric.
		if("3".equals(order.getOrder_status_id())){
			holder.order_price.setText("实付:￥"+(Float.parseFloat(order.getOrder_Price())+fee));
		}else{
			holder.order_price.setText("应付:￥"+(Float.parseFloat(order.getOrder_Price())+fee));
		}
		// Business id "17" replaces the label with 定金 and the raw price string, without the fee.
		// Business id "16" blanks the label.
		if("17".equals(order.getBusinessId())){
			holder.order_price.setText("定金:￥"+order.getOrder_Price());
		}
		if("16".equals(order.getBusinessId())){
			holder.order_price.setText("");
		}
		// The delivery time is written only when a send type exists.
		if(!TextUtils.isEmpty(order.getSend_type())){
			holder.order_time.setText("配送时间："+order.getSend_type());
		}
		holder.order_type.setText(order.getOrder_Status());
		if(order.getOrder_Status().equals("交易关闭")){
			holder.order_type.setTextColor(Color.parseColor("#FF1014"));
		}else{
			holder.order_type.setTextColor(Color.parseColor("#FF1014"));
		}
		
		if(order.getProducts() != null){
			List<Product> products = order.getProducts();
			// Recycled rows still hold the previous order's product views, so those are removed
			// before this order's products are added.
			holder.ll_product.removeAllViews();
			ImageView image;
			TextView name;
			TextView price;
			TextView count;
			
			for(int i = 0; i < products.size(); i ++){
				// Each product gets a freshly inflated sub-row on every bind. Its image loads
				// through the Universal Image Loader singleton.
				View view = LayoutInflater.from(context).inflate(R.layout.view_order_product, null);
				image = (ImageView) view.findViewById(R.id.iv_product);
				name = (TextView) view.findViewById(R.id.tv_product_name);
				price = (TextView) view.findViewById(R.id.tv_price);
				count = (TextView) view.findViewById(R.id.tv_count);
				
				ImageLoader.getInstance().displayImage(products.get(i).getProduct_Img(), image);
				name.setText(products.get(i).getProduct_Name());
				price.setText("￥" + products.get(i).getProduct_Price());
				count.setText("X" + products.get(i).getProduct_Num());
				holder.ll_product.addView(view);
			}
		}
		// A new listener is set on each bind, so a click uses the order captured for this position
		// rather than the one the recycled row showed before.
		holder.shop_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.getInstance().logout("order-type--"+order.getSend_type());
				DataUtil.goByShop(context, order.getShopTemplateId(), order.getShop_id());
			}
		});
		return convertView;
	}
	private class ViewHolder {
		TextView shop_name,order_price,order_time,order_type,dispatchFee;
		LinearLayout ll_product;
	}
	
	
}
