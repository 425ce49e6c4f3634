/*
 * Shows an order confirmation grouped by shop, each row with the shop name, a block of product
 * rows and totals of count and price. The products come from the static confirmItems, one list not
 * tied to the row's shop, so every newly inflated row gets the same products and totals.
 * totals_price and totals_num are shared by all rows and change only while a new row is inflated,
 * and every bind shows their current values.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinetro.bean.ShoppingConfirm;
import com.brinetro.bean.ShoppingConfirmItem;
import com.dravanix.activity.R;

import java.util.List;

public class ShoppingConfirmAdapter extends BaseListAdapter<ShoppingConfirm> {

	TextView product_name;
	TextView product_item_price, product_item_num;
	Context context;
	/**
	 * Set from outside before the list is shown; while it is null, new rows get no products and
	 * the totals keep their last values, 0 at first.
	 */
	public static List<ShoppingConfirmItem> confirmItems;
	private RelativeLayout product_item_layout;

	/**
	 * The price total is a double, since a price may have decimals.
	 */
	private double totals_price = 0;
	private int totals_num = 0;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shopping_confirm_item, null);
			holder = new ViewHolder();
			holder.shop_name = (TextView) convertView
					.findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_route_node_bubble_format);
			holder.product_layout = (LinearLayout) convertView
					.findViewById(R.id.product_layout);
			holder.product_price = (TextView) convertView
					.findViewById(com.baidu.navisdk.R.string.nsdk_string_route_plan_lack_data_20);
			holder.product_num = (TextView) convertView
					.findViewById(com.baidu.navisdk.R.string.nsdk_string_route_plan_lack_data_19);

			// Products are added and totals increase only when a new row view is inflated;
			// recycled rows keep their first products, and the totals are recounted for each new row.
			if (confirmItems != null) {
				totals_price = 0;
				totals_num = 0;

				for (int i = 0; i < confirmItems.size(); i++) {
					product_item_layout = (RelativeLayout) inflater.inflate(
							R.layout.shopping_confirm_item_item, null, false);
					product_name = (TextView) product_item_layout
							.findViewById(R.id.product_name);
					product_item_price = (TextView) product_item_layout
							.findViewById(R.id.product_item_price);
					product_item_num = (TextView) product_item_layout
							.findViewById(R.id.product_item_num);
					product_name.setText(confirmItems.get(i).getProduct_Name());
					product_item_price.setText(confirmItems.get(i)
							.getProduct_Price());
					product_item_num
							.setText(confirmItems.get(i).getProduct_Num());
					// Each product row takes its index in confirmItems as its view id.
					product_item_layout.setId(i);

					totals_num = totals_num
							+ Integer.valueOf(confirmItems.get(i)
									.getProduct_Num());

					// For example, a count of 3 at price 1.5 adds 4.5; the price must parse as a
					// number and the count as an integer.
					totals_price += Integer.valueOf(confirmItems.get(i)
							.getProduct_Num())
							* Double.valueOf(confirmItems.get(i)
									.getProduct_Price());
					holder.product_layout.addView(product_item_layout);
				}

			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ShoppingConfirm cart = data.get(position);
		holder.shop_name.setText(cart.getShop_Name());

		// These are the totals from the most recent inflation, so every row, recycled or new,
		// shows the same values.
		holder.product_price.setText("￥" + totals_price);
		holder.product_num.setText(String.valueOf(totals_num));

		return convertView;
	}

	private class ViewHolder {
		TextView shop_name;

		LinearLayout product_layout;
		TextView product_num, product_price;
	}

}
