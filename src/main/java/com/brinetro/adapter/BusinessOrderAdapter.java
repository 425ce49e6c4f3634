/*
 * Renders MyOrder entries as order rows: id, time, price, count, payment and delivery labels, and
 * a status that turns red when it is "待发货" and blue otherwise. Row views are cached in a
 * ViewHolder set as the view's tag. A host can register a Callback through setCallBack to receive
 * payTn calls.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinetro.bean.MyOrder;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.List;

public class BusinessOrderAdapter extends BaseListAdapter<MyOrder> {
	public static List<List<MyOrder>> orders;
	Callback callback;
	GridView gridViews[];
	MyOrderItemPhotoAdapter orderItemPhotoAdapters[];

	public BusinessOrderAdapter(Context context) {
		this.context = context;
	}

	public void setGridView(int size) {
	}

	public void setCallBack(Callback callback) {
		this.callback = callback;
	}

	/**
	 * payTn takes an order code, order id, price and an int p; getView here does not invoke it.
	 */
	public interface Callback {
		void payTn(String code, String orderId, String price, int p);
	}

	/**
	 * A field rather than a local, but getView reassigns it on every call before any use, so each
	 * row works with its own holder.
	 */
	ViewHolder holder = null;
	List<String> imgStr = new ArrayList<String>();
	Context context;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bussiness_order_item, null);
			holder = new ViewHolder();

			holder.order_code = (TextView) convertView
					.findViewById(com.baidu.navisdk.R.string.nsdk_string_route_plan_lack_data_1);
			holder.order_time = (TextView) convertView
					.findViewById(com.baidu.navisdk.R.string.nsdk_string_route_plan_lack_data_3);
			holder.order_price = (TextView) convertView
					.findViewById(R.id.order_price);
			holder.order_count = (TextView) convertView
					.findViewById(R.id.order_count);
			holder.pay_type = (TextView) convertView
					.findViewById(com.baidu.navisdk.R.string.nsdk_string_search_network_tip);
			holder.send_type = (TextView) convertView
					.findViewById(com.baidu.navisdk.R.string.nsdk_string_negative);
			holder.order_type = (TextView) convertView
					.findViewById(R.id.order_type);

			// RelativeLayout
			holder.r1 = (RelativeLayout) convertView
					.findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_toast_fail_no_stop);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The int cast is redundant, since position is already an int.
		MyOrder easyOrder = data.get((int) position);

		// The prefixes are fixed Chinese labels and the values come straight from the MyOrder
		// getters, so a null field shows as "null".
		holder.order_code.setText("订单号：    " + easyOrder.getOrder_Id());
		holder.order_time.setText("下单时间：" + easyOrder.getOrder_Time());
		holder.order_price.setText("￥" + easyOrder.getOrder_Price());
		holder.order_count.setText(" " + easyOrder.getOrder_count());
		holder.pay_type.setText("支付方式：" + easyOrder.getPay_type());
		holder.send_type.setText("配送时间：" + easyOrder.getSend_type());
		holder.order_type.setText(easyOrder.getOrder_Status());

		// 设置状态颜色
		if (easyOrder.getOrder_Status().equals("待发货")) {
			holder.order_type.setTextColor(Color.parseColor("#FF1014"));
		} else {
			holder.order_type.setTextColor(Color.parseColor("#3daef6"));
		}

		return convertView;
	}

	/**
	 * Caches the row's views once per inflated layout; only the TextViews and r1 are looked up in
	 * getView.
	 */
	private class ViewHolder {
		TextView order_code, order_time, order_price, order_count, pay_type;
		TextView send_type, order_type;
		RelativeLayout r1;
		GridView gridView;
	}
}
