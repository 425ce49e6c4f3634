/*
 * Shows one product in a dialog three quarters of the screen wide, lets the user change a quantity
 * between 0 and 99, and adds or removes the item as a favourite through a server request. setData
 * fills both the views and the fields that onClick reads later, so it must run before any button
 * is pressed, and setCallback must also come first because onClick and the handler call mCallback
 * without a null check. Favourite requests go through AsyncRunner. Their listeners pass a code and
 * text to sendToHandler, and the Handler then updates the icon, isAttention and the callback.
 * Codes 2 and 3 mean success; code 0, sent on failure, leaves the favourite state unchanged.
 */
package com.brinetro.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.brinetro.activity.my.LoginActivity;
import com.brinetro.application.MyApplication;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataUtil;
import com.brinetro.util.MD5Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

public class ProductDetailDialog extends BaseDialog implements
		View.OnClickListener {
	/**
	 * Receives quantity and favourite changes, keyed by pos; it is called without a null check.
	 */
	ProductDetailCallback mCallback = null;
	private ImageView logo;
	private ImageView cancel;
	TextView product_sales;
	TextView product_name;
	TextView product_desc;
	TextView product_price;
	TextView product_unit;
	TextView product_item_num;

	/**
	 * Quantity shown in product_item_num; onClick keeps its own changes within 0 to 99.
	 */
	int num;
	String id;
	String name;
	String price;
	String unit;
	String desc;
	String url;
	String sales;// 商品销量
	/**
	 * The caller's index for this item, passed back unchanged in every callback.
	 */
	int pos;
	Button add_btn;
	Button dec_btn;
	/**
	 * When false, the add button neither counts nor notifies; dec is not affected.
	 */
	boolean canDispatch = true;

	// 收藏
	private LinearLayout ll_collect; // 收藏区域
	private ImageView iv_collect; // 收藏按钮
	/**
	 * Chooses whether a favourite click cancels or adds; the handler changes it only after the
	 * server reports success.
	 */
	boolean isAttention = false; // 是否收藏。

	public void setDispatch(boolean yes) {
		canDispatch = yes;
	}

	public interface ProductDetailCallback {
		public void add(int pos);

		public void desc(int pos);

		public void attention(int pos, boolean isAttention); //取消收藏或者收藏
	}

	public ProductDetailDialog(Context context) {
		super(context);
		this.context = context;
		initUI();

	}

	/**
	 * Fills the views for one item. isCollect "1" marks it as already a favourite; any other value
	 * marks it as not one, so a reused dialog does not keep the previous item's state.
	 */
	public void setData(String id, int count, String name, String desc,
						String url, String price, String unit, String sales, int pos,
						String isCollect) {
		this.id = id;
		this.num = count;
		this.name = name;
		this.price = price;
		this.unit = unit;
		this.url = url;
		this.pos = pos;
		this.sales = sales;
		this.desc = desc;
		// The count is shown as given and not clamped, so a value above 99 stays until it is
		// decremented.
		product_item_num.setText(String.valueOf(count));
		product_name.setText(name);
		// Null or empty desc hides the view; the else branch makes it visible again when the
		// dialog is reused for another item.
		if (TextUtils.isEmpty(desc)) {
			product_desc.setVisibility(View.GONE);
		} else {
			product_desc.setVisibility(View.VISIBLE);
			product_desc.setText(desc);
		}
		product_price.setText("￥" + price);
		product_unit.setText(unit);
		product_sales.setText("销量：" + sales);
		ImageLoader.getInstance().displayImage(url, logo);

		// 收藏
		if ("1".equals(isCollect)) {
			iv_collect.setImageResource(R.drawable.nsdk_drawable_rg_ic_get_return_night);
			isAttention = true;
		} else {
			iv_collect.setImageResource(R.drawable.nsdk_drawable_rg_ic_get_return_horizontal_night);
			isAttention = false;
		}
	}

	public void setCallback(ProductDetailCallback callback) {
		mCallback = callback;
	}

	public void initUI() {
		View v = this.getLayoutInflater().inflate(
				com.dravanix.activity.R.layout.dialog_product_detail, null, false);
		// The width is an integer fraction of the screen, e.g. 1080 px gives 1080 * 3 / 4 = 810
		// px.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				DataUtil.getScreenWidth(context) * 3 / 4,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		product_item_num = (TextView) v
				.findViewById(R.string.nsdk_string_rp_toast_fail_wrong_coord);

		cancel = (ImageView) v.findViewById(com.dravanix.activity.R.id.iv_close);
		cancel.setOnClickListener(this);

		logo = (ImageView) v.findViewById(com.dravanix.activity.R.id.iv_product_image);
		product_name = (TextView) v.findViewById(com.dravanix.activity.R.id.tv_product_name);
		product_desc = (TextView) v.findViewById(com.dravanix.activity.R.id.tv_product_desc);
		product_price = (TextView) v.findViewById(com.dravanix.activity.R.id.tv_product_price);
		product_unit = (TextView) v.findViewById(com.dravanix.activity.R.id.tv_product_unit);


		// 收藏
		ll_collect = (LinearLayout) v.findViewById(com.dravanix.activity.R.id.ll_collect);
		iv_collect = (ImageView) v.findViewById(com.dravanix.activity.R.id.iv_collect);

		product_sales = (TextView) v.findViewById(com.dravanix.activity.R.id.tv_product_sales);

		dec_btn = (Button) v.findViewById(com.dravanix.activity.R.id.dec);
		dec_btn.setOnClickListener(this);

		add_btn = (Button) v.findViewById(com.dravanix.activity.R.id.add);
		add_btn.setOnClickListener(this);


		// Every clickable view routes to onClick, which tells them apart by id.
		ll_collect.setOnClickListener(this);

		this.addContentView(v, lp);
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case com.dravanix.activity.R.id.dec:
				// Decrements and notifies desc only above zero; at 0 it only redraws "0", so a
				// second tap from 1 sends no callback.
				if (num > 0) {
					num--;
					product_item_num.setText(String.valueOf(num));
					mCallback.desc(pos);
				} else {
					product_item_num.setText(String.valueOf(num));
				}

				break;
			case com.dravanix.activity.R.id.add:
				if (canDispatch) {
					// At 99 the count stays at 99, but add(pos) is still called below, so the
					// callback also hears taps past the cap.
					if (num < 99) {
						num++;
						product_item_num.setText(String.valueOf(num));
					} else {
						product_item_num.setText(String.valueOf(num));
					}
					mCallback.add(pos);
				}

				break;
			case com.dravanix.activity.R.id.iv_close:
				dismiss();
				break;

			case com.dravanix.activity.R.id.ll_collect: { // 添加到收藏
				// A null or empty loginSign opens LoginActivity instead of sending a request;
				// "".equals(null) is false, so the second test is what catches null.
				if ("".equals(MyApplication.getInstance()
						.getSharedPreferences().getString("loginSign"))
						|| MyApplication.getInstance().getSharedPreferences()
						.getString("loginSign") == null) {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				} else {
					if (isAttention) {
						quitAttention(); //取消收藏
					} else {
						attentionShop(); //收藏
					}

				}

				break;
			}

			default:
				break;
		}
	}

	// 在主线程中根据请求结果更新收藏状态
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Favourite added: shows the server text, switches the icon and state, then
				// notifies the callback.
				case 2:
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT)
							.show();
					// 商品收藏成功
					iv_collect
							.setImageResource(R.drawable.nsdk_drawable_rg_ic_get_return_night);
					isAttention = true;
					mCallback.attention(pos,true);
					break;
				// Favourite removed: resets the state and icon, shows a fixed toast, then notifies
				// the callback.
				case 3:
					isAttention = false;
					// 商品取消收藏成功
					iv_collect
							.setImageResource(R.drawable.nsdk_drawable_rg_ic_get_return_horizontal_night);
					Toast.makeText(context, "取消关注", Toast.LENGTH_SHORT)
							.show();
					mCallback.attention(pos,false);
					break;
			}
		}
	};

	Context context;

	/**
	 * Takes a pooled Message, sets the code and text, and queues it for handleMessage, so the
	 * request listeners can report from their own thread.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);

	}

	/**
	 * Description:商品取消收藏
	 *
	 */
	private void quitAttention() {
		// Body for the cancel request: userId, loginSign, type "2", the itemId saved by setData,
		// and a sign computed by MD5Util from loginSign and userId.
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences()
				.getString("userId"));
		mHashMap.put("loginSign",
				MyApplication.getInstance().getSharedPreferences()
						.getString("loginSign"));
		mHashMap.put("type", "2");
		mHashMap.put("itemId", id);
		mHashMap.put(
				"sign",
				MD5Util.createSign(
						MyApplication.getInstance().getSharedPreferences()
								.getString("loginSign"),
						MyApplication.getInstance().getSharedPreferences()
								.getString("userId")));

		AsyncRunner.getInstance().request(Contacts.CANCEL_COLLECT, "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exception) {
						// 显示错误信息
						sendToHandler(
								0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							// The raw response goes to MyApplication.logout before it is parsed.
							MyApplication.getInstance().logout(values);
							JSONObject jsonObject = new JSONObject(values);
							String code = jsonObject.getString("code");
							// Code "1" becomes handler code 3; any other code forwards the server
							// message with code 0, and a missing field or bad JSON goes to the
							// catch below.
							if (code.equals("1")) {
								// 更新UI
								sendToHandler(3,
										"取消关注成功！");

							} else {

								// 显示错误Code
								sendToHandler(0,
										jsonObject.getString("message"));
							}

						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
							return;
						}
					}
				});

	}

	/**
	 * 商品收藏
	 */
	private void attentionShop() {
		// Same parameters as quitAttention, but sent to Contacts.COLLECT; success becomes handler
		// code 2 with the text shown in the toast.
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign",
				MyApplication.getInstance().getSharedPreferences()
						.getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences()
				.getString("userId"));
		mHashMap.put("type", "2");
		mHashMap.put("itemId", id);
		mHashMap.put(
				"sign",
				MD5Util.createSign(
						MyApplication.getInstance().getSharedPreferences()
								.getString("loginSign"),
						MyApplication.getInstance().getSharedPreferences()
								.getString("userId")));

		AsyncRunner.getInstance().request(Contacts.COLLECT, "POST",
				mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exception) {

						// 显示错误信息
						sendToHandler(
								0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {

						try {
							MyApplication.getInstance().logout(values);
							JSONObject jsonObject = new JSONObject(values);
							String code = jsonObject.getString("code");
							if (code.equals("1")) {
								// 更新UI
								sendToHandler(2, "关注成功");

							} else {

								// 显示错误Code
								sendToHandler(0,
										jsonObject.getString("message"));
								return;
							}

						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
							return;
						}

					}
				});

	}
}
