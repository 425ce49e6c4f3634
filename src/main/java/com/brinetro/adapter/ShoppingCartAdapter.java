/*
 * Shows a shopping cart grouped by shop: each list row is a shop holding one row per product from
 * the static cartItems, whose outer index must match the shop's index in data. setData must run
 * after data and cartItems are set and before getView. It builds every product row up front, with
 * its checkbox, price and count texts, and a count dialog. getView only attaches a shop's prebuilt
 * rows and computes its totals. Clicking a count opens a dialog that reports through setNum, which
 * posts the new count to the server; handler then applies the result on the adapter's thread to
 * the item, its count text and the totals. Shop and product checkboxes are kept in step through
 * isCheckList and checkList.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinetro.application.MyApplication;
import com.brinetro.bean.ShoppingCart;
import com.brinetro.bean.ShoppingCartItem;
import com.brinetro.dialog.ShoppingCartNumDialog;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ShoppingCartAdapter extends BaseListAdapter<ShoppingCart> implements View.OnClickListener, ShoppingCartNumDialog.Callback {

	TextView product_name;
	CheckBox select_item_product;
	TextView product_item_price, product_item_num;
	double product_priceStr = 0;
	int product_numStr = 0;
	Context context;
	/**
	 * Set from outside and shared by all instances; cartItems.get(j) holds the products of the
	 * shop at data position j.
	 */
	public static List<List<ShoppingCartItem>> cartItems;
	private RelativeLayout product_item_layout;
	/**
	 * A single shared holder: getView overwrites it on each bind, and the success branch of
	 * handler writes totals through it.
	 */
	ViewHolder holder = null;
	Button add_btn, dec_btn;
	List<CheckBox> pcheckList;
	List<TextView> numList;
	List<List<CheckBox>> checkList;

	public ShoppingCartAdapter(Context context) {
		this.context = context;
	}

	/**
	 * One list of prebuilt product rows per shop, indexed like data.
	 */
	List<List<RelativeLayout>> vParentContentList = new ArrayList<List<RelativeLayout>>();
	/**
	 * Checked state of each shop's checkbox, indexed like data; setData starts every entry at
	 * false.
	 */
	List<Boolean> isCheckList = new ArrayList<Boolean>();
	int p;
	/**
	 * Shop index of the product whose count was last clicked, read by handler together with pos.
	 */
	int shop;

	/**
	 * Rebuilds all product rows and checkbox lists from data and cartItems; cartItems needs at
	 * least as many lists as data has shops. With null or empty data the row lists stay empty. For
	 * example, two shops with 2 and 3 products give five rows, and numList holds their counts at
	 * indexes 0 to 4.
	 */
	public void setData() {
		vParentContentList.clear();
		isCheckList.clear();
		if (data != null && data.size() > 0) {

			checkList = new ArrayList<List<CheckBox>>();
			product_priceStr = 0;
			product_numStr = 0;
			// Holds the number views of all shops in order; the success handler finds one by
			// shop and pos.
			numList = new ArrayList<TextView>();
			for (int j = 0; j < data.size(); j++) {
				final int tt = j;
				final List<CheckBox> cList = new ArrayList<CheckBox>();
				List<RelativeLayout> vContentList = new ArrayList<RelativeLayout>();
				isCheckList.add(false);
				for (int i = 0; i < cartItems.get(j).size(); i++) {
					// Each product makes a new dialog with this adapter as callback, but the field
					// keeps only the latest one, and the count listener reads the field at click
					// time.
					dialog = new ShoppingCartNumDialog(context);
					dialog.setCallback(ShoppingCartAdapter.this);
					pcheckList = new ArrayList<CheckBox>();

					product_item_layout = (RelativeLayout) inflater.inflate(R.layout.shoppingcart_item_item, null, false);
					product_name = (TextView) product_item_layout.findViewById(R.id.product_name);
					product_item_price = (TextView) product_item_layout.findViewById(R.id.product_item_price);
					product_item_num = (TextView) product_item_layout.findViewById(R.id.product_item_num);
					dec_btn = (Button) product_item_layout.findViewById(R.id.dec);
					add_btn = (Button) product_item_layout.findViewById(R.id.add);
					select_item_product = (CheckBox) product_item_layout.findViewById(R.id.select_item_product);
					cList.add(select_item_product);
					// After any product box of this shop changes, the shop flag is cleared and the
					// list redrawn if any product in the shop is still unchecked; this listener
					// never sets the flag back to true.
					select_item_product.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
							for (CheckBox c : cList) {
								if (!c.isChecked()) {
									isCheckList.set(tt, false);
									notifyDataSetChanged();
									break;
								}
							}
						}
					});
					product_name.setText(cartItems.get(j).get(i).getProduct_Name());
					product_item_price.setText("￥" + cartItems.get(j).get(i).getProduct_Price());
					product_item_num.setText(cartItems.get(j).get(i).getProduct_Num());
					numList.add(product_item_num);
					final int t = i;
					product_item_num.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Reads tt, the shop this row was built for, and records it for the
							// success handler.
							shop = tt;
							// The dialog starts from the stored count, which must parse as an
							// integer.
							dialog.initNum(Integer.valueOf(cartItems.get(tt).get(t).getProduct_Num()));
							dialog.setId(cartItems.get(tt).get(t).getCart_Id());
							dialog.setInt(t, 1);
							dialog.show();
						}
					});
					// The totals are reset at the start of setData and add up over all shops;
					// for example price 2.5 with count 4 adds 10.0.
					product_priceStr = product_priceStr + (Double.valueOf(cartItems.get(j).get(i).getProduct_Price()) * (Integer.valueOf(cartItems.get(j).get(i).getProduct_Num())));
					product_numStr = product_numStr + (Integer.valueOf(cartItems.get(j).get(i).getProduct_Num()));

					vContentList.add(product_item_layout);
				}
				vParentContentList.add(vContentList);
				checkList.add(cList);

			}
		}
	}

	/**
	 * 更新数据
	 */

	@Override
	public void update(List<ShoppingCart> list) {
		super.update(list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shoppingcart_item, null);
			holder = new ViewHolder();
			holder.shop_name = (TextView) convertView.findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_route_node_bubble_format);
			holder.product_layout = (LinearLayout) convertView.findViewById(R.id.product_layout);

			holder.product_num = (TextView) convertView.findViewById(com.baidu.navisdk.R.string.nsdk_string_route_plan_lack_data_19);
			holder.product_price = (TextView) convertView.findViewById(com.baidu.navisdk.R.string.nsdk_string_route_plan_lack_data_20);
			holder.select_product = (CheckBox) convertView.findViewById(R.id.select_product);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Records the last drawn position.
		p = position;
		final int dd = position;

		// A recycled row may still hold another shop's products, so its product block is emptied
		// before this shop's rows are added.
		holder.product_layout.removeAllViews();
		for (int i = 0; i < vParentContentList.get(position).size(); i++) {
			holder.product_layout.addView(vParentContentList.get(position).get(i));
		}

		final ShoppingCart cart = data.get(position);
		holder.shop_name.setText(cart.getShop_Name());
		// Every shop row shows its own totals.
		double shopPrice = 0;
		int shopNum = 0;
		// For example, prices 2.5 and 1 with counts 2 and 3 give a price of 8.0 and a count of 5.
		for (ShoppingCartItem item : cartItems.get(position)) {
			shopPrice = shopPrice + Double.valueOf(item.getProduct_Price()) * Integer.valueOf(item.getProduct_Num());
			shopNum = shopNum + Integer.valueOf(item.getProduct_Num());
		}
		holder.product_num.setText(String.valueOf(shopNum));
		holder.product_price.setText("￥" + String.valueOf(shopPrice));

		// The old listener is removed first, so restoring a recycled row's saved state does not
		// tick or untick the products of the shop it showed before.
		holder.select_product.setOnCheckedChangeListener(null);
		holder.select_product.setChecked(isCheckList.get(position));
		holder.select_product.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
				// Product listeners fire during this loop and may clear the shop flag while some
				// boxes are still unchecked, so the flag is set only after all of them are
				// changed.
				for (CheckBox c : checkList.get(dd)) {
					c.setChecked(isCheck);
				}
				isCheckList.set(dd, isCheck);
			}
		});

		return convertView;
	}

	@Override
	public void onClick(View v) {

	}

	ShoppingCartNumDialog dialog;
	int pos;

	@Override
	public void setNum(String num, int currnet, int p, String id) {
		ChangeShoppingCart(num, id);
		pos = currnet;
	}

	/**
	 * Posts the cart id and new count with the device and login values from MyApplication, plus a
	 * sign made by MD5Util.createSign from loginSign, the id and the count. A reply with code "1"
	 * sends message 1 carrying the count. Any other code sends message 0 with the server's
	 * message, and a network or parse failure sends message 0 with a fixed text.
	 */
	private void ChangeShoppingCart(final String num, String id) {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("cartId", id);
		mHashMap.put("nums", num);
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences()
				.getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences()
				.getString("userId"));
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences()
				.getString("loginSign"), id, num));
		AsyncRunner.getInstance().request(Contacts.CARTNUM_UPDATE,
				"POST", mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								sendToHandler(1, num);
							} else {
								sendToHandler(0, jsonObject.getString("message"));
							}

						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}
					}

				});

	}

	/**
	 * 向主线程发送消息
	 */
	public void sendToHandler(int code, String string) {
		// Routes the result through handler, so views are only touched in handleMessage on the
		// thread that created the adapter.
		Message message = handler.obtainMessage();
		message.obj = string;
		message.what = code;
		handler.sendMessage(message);
	}

	/**
	 * Message 0 shows its text as a toast; message 1 carries the accepted count and applies it to
	 * the product at shop and pos.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				Toast.makeText(context, msg.obj.toString(), 1000).show();
			}
				break;
			case 1: {
				// Updates the product at pos in the shop recorded when its number was clicked.
				cartItems.get(shop).get(pos).setProduct_Num(msg.obj.toString());
				// Converts shop and pos into an index in the flat numList; for example, with
				// earlier shops of 3 and 2 products, shop 2 and pos 1 give 1 + 3 + 2 = 6.
				int index = pos;
				for (int k = 0; k < shop; k++) {
					index += cartItems.get(k).size();
				}
				numList.get(index).setText(msg.obj.toString());
				product_priceStr = 0;
				product_numStr = 0;
				for (int i = 0; i < cartItems.get(shop).size(); i++) {
					// Here the totals cover only that shop, each price times its count; for
					// example prices 2 and 3 with counts 1 and 2 show 8.
					product_priceStr = product_priceStr + Double.valueOf(cartItems.get(shop).get(i).getProduct_Price()) * Integer.valueOf(cartItems.get(shop).get(i).getProduct_Num());
					product_numStr = product_numStr + Integer.valueOf(cartItems.get(shop).get(i).getProduct_Num());
				}
				// holder is the last holder bound in getView, which need not be that shop's row.
				holder.product_num.setText(String.valueOf(product_numStr));
				holder.product_price.setText("￥" + String.valueOf(product_priceStr));
				// The redraw runs getView again, which recomputes each visible shop's totals from
				// cartItems.
				notifyDataSetChanged();
			}

			}
		}
	};

	private class ViewHolder {
		TextView shop_name;

		LinearLayout product_layout;
		TextView product_num, product_price;

		CheckBox select_product;
	}

}
