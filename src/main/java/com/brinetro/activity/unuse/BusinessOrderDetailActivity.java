/*
 * Shows one order's details to a seller and lets them act on it. getOrderDetail posts the order id
 * and login sign, parses the JSON reply into fields and the privateDetails list, then posts
 * message 1 to the handler, which fills the views and shows only the buttons whose allow flags are
 * "1". The action buttons set processCode and either call ChargeOrder directly or first open
 * GiveMeAReasonActivity, whose result fills the reason fields before ChargeOrder runs. Each
 * request callback writes only fields and messages the handler; a successful action reloads the
 * details, and back() returns the final status to the caller.
 */
package com.brinetro.activity.unuse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.brinetro.activity.my.LeaveMsgsActivity;
import com.brinetro.activity.my.MyOrderFollowActivity;
import com.brinetro.activity.other.GiveMeAReasonActivity;
import com.brinetro.adapter.MyOrderDetailAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.MyOrderDetail;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.InnerListView;
import com.brinetro.view.Loading;
import com.brinetro.view.MyXRTextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * Description :订单详情(商家)
 */
@SuppressLint("NewApi")
public class BusinessOrderDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Handler message codes: 0 is any failure, 1 is details loaded, and these two mark a finished
	 * print request and a finished order action.
	 */
	private static final int PRINT_FINISH = 4;
	private static final int OPRATE_FINISH = 2;

	/**
	 * Formats the first total with two decimals, so 12.5 shows as "12.50".
	 */
	DecimalFormat df1;
	Loading loading;
	// 下单时间、订单编号、订单状态、运送方式、支付方式、配送时间、完成时间、订单备注
	TextView order_time, order_code, order_status, send_type, pay_type,
			send_time, confirm_time, order_memo;
	// 收货人名称、手机、电话、地址
	TextView name, phone, mobile, address;
	// 按钮
	Button cancel_btn, concellation_btn, follow_btn, customer_service_btn,
			ok_btn, deliver_btn, remind_btn, back_btn, print_btn,
			msg_detail_btn;
	// 收货人信息
	RelativeLayout shouhuo_l;
	// 订单列表
	InnerListView list;
	MyOrderDetailAdapter adapter;
	// 订单详细信息
	List<MyOrderDetail> details;
	// 商品总数、商品总价
	TextView product_num, product_price;
	// 卖家留言内容
	MyXRTextView msg_detail;
	// 留言人名字、留言时间
	TextView create_name, msg_time;
	// 会员信息
	TextView member_number, member_name, member_phone;
	/**
	 * These start empty, so ChargeOrder sends empty reason, file and content values until a reason
	 * screen has returned. After that they keep the last returned values, which later direct calls
	 * also send.
	 */
	String businessId = "", reasonId = "", fileUrls = "", content = "",
			processCode = "";
	/**
	 * Each allow flag holds the server string; the handler shows the matching button only when the
	 * value is exactly "1", and hides it when the value is empty, null or anything else.
	 */
	String allowCancel; // 是否可以取消订单
	String allowSendGoods; // 是否可以送货
	String allowRemindToUser; // 是否可以温馨提醒
	String allowApplay; // 是否可以客服申请
	String allowAcceptGoods; // 是否可以确认收货
	/**
	 * Status id from the detail reply; it is passed to the reason screen and returned to the
	 * caller in back().
	 */
	String orderStatusId;
	/**
	 * Running totals summed from each item's nums and amount during parsing; both are reset before
	 * every parse.
	 */
	int product_numStr = 0;
	float product_priceStr = 0;
	String shopId = "";

	// 删选信息
	private String order_statusStr, order_timeStr, order_codeStr, pay_typeStr,
			send_typeStr, send_timeStr, confirm_timeStr, nameStr, phoneStr,
			mobileStr, addressStr;
	// 订单编号
	private String order_Id;
	/**
	 * Not read or written by any method here.
	 */
	private String tn;

	private String order_Time, order_Amount;
	private String order_status_idStr;

	// 会员信息
	private String member_numberStr, member_nameStr, member_phoneStr;
	
	TextView vShouhuoTitle;
	
	RelativeLayout vShuohuo_layer;	
	LinearLayout vLOne, vLTwo, vLThree, vLFour;
	TextView vCopyAdr;

	/**
	 * Result code that back() passes to setResult.
	 */
	public static int CODE = 1;

	/**
	 * Filled by the network callback and copied into details only inside the handler, so the list
	 * bound to the adapter changes only when the handler processes message 1.
	 */
	List<MyOrderDetail> privateDetails = new ArrayList<MyOrderDetail>();

	Intent intent;

	/**
	 * Totals recomputed in the handler as price times nums per item; these values end up on
	 * screen, replacing the parsed totals.
	 */
	double price;
	int num;

	/**
	 * Stay empty when the reply has no message object; an empty detail_str makes the handler show
	 * the no-message text and hide the reply button.
	 */
	String detail_str = "", time_str = "", creater_str = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with the application's activity list; back() finishes the activity through the
		// same object.
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.nsdk_layout_rg_route_desc_window);
		initUI();
	}

	private void initUI() {
		loading = new Loading(BusinessOrderDetailActivity.this);
		// The launching intent must carry an "order_id" extra, because getExtras() is dereferenced
		// directly. This value is the order id for every request made here.
		order_codeStr = getIntent().getExtras().getString("order_id");

		shouhuo_l = (RelativeLayout) findViewById(R.string.nsdk_string_route_plan_lack_data_21);
		msg_detail_btn = (Button) findViewById(R.string.nsdk_string_cruise_voice_speed_close);
		msg_detail = (MyXRTextView) findViewById(R.string.nsdk_string_cruise_voice_speed_open);
		msg_time = (TextView) findViewById(R.string.nsdk_string_cruise_voice_speed);
		create_name = (TextView) findViewById(R.string.nsdk_string_cruise_locate_failed);
		cancel_btn = (Button) findViewById(R.string.nsdk_string_route_plan_lack_data_12);
		concellation_btn = (Button) findViewById(R.string.nsdk_string_route_plan_lack_data_13);
		remind_btn = (Button) findViewById(R.string.nsdk_string_route_plan_lack_data_14);
		deliver_btn = (Button) findViewById(R.string.nsdk_string_route_plan_lack_data_15);
		customer_service_btn = (Button) findViewById(R.string.nsdk_string_route_plan_lack_data_16);
		ok_btn = (Button) findViewById(R.string.nsdk_string_route_plan_lack_data_18);
		print_btn = (Button) findViewById(R.string.nsdk_string_rp_avoid_trafficjam);
		pay_type = (TextView) findViewById(R.string.nsdk_string_search_network_tip);
		send_type = (TextView) findViewById(R.string.nsdk_string_negative);
		send_time = (TextView) findViewById(R.string.nsdk_string_route_plan_lack_data_5);
		confirm_time = (TextView) findViewById(R.string.nsdk_string_route_plan_lack_data_7);
		order_status = (TextView) findViewById(R.string.nsdk_string_search_online);
		order_code = (TextView) findViewById(R.string.nsdk_string_route_plan_lack_data_1);
		order_time = (TextView) findViewById(R.string.nsdk_string_route_plan_lack_data_3);
		product_num = (TextView) findViewById(R.string.nsdk_string_route_plan_lack_data_19);
		product_price = (TextView) findViewById(R.string.nsdk_string_route_plan_lack_data_20);
		address = (TextView) findViewById(R.string.nsdk_string_route_plan_mod_toll);
		name = (TextView) findViewById(R.string.nsdk_string_rg_pick_point);
		phone = (TextView) findViewById(R.string.nsdk_string_rg_pick_via_point);
		mobile = (TextView) findViewById(R.string.nsdk_string_rg_tts_stop_when_music);
		list = (InnerListView) findViewById(R.string.nsdk_string_rg_menu_its_switch);
		back_btn = (Button) findViewById(R.string.nsdk_string_rg_no_gps);
		follow_btn = (Button) findViewById(R.string.nsdk_string_rp_avoid_trafficjam_iknow);
		order_memo = (TextView) findViewById(R.string.nsdk_string_route_plan_lack_data_10);

		member_number = (TextView) findViewById(R.string.nsdk_string_route_plan_lack_data_31);
		member_name = (TextView) findViewById(R.string.nsdk_string_route_plan_lack_data_33);
		member_phone = (TextView) findViewById(R.string.nsdk_string_cruise_locate_network_error);
		
		vShouhuoTitle = (TextView) findViewById(R.string.nsdk_string_route_plan_lack_data_22);
		vShuohuo_layer =  (RelativeLayout) findViewById(R.string.nsdk_string_route_plan_lack_data_24);

		vLOne = (LinearLayout) findViewById(R.string.nsdk_string_route_plan_lack_data_25);
		vLTwo = (LinearLayout) findViewById(R.string.nsdk_string_route_plan_lack_data_27);
		vLThree = (LinearLayout) findViewById(R.string.nsdk_string_route_plan_lack_data_28);
		vLFour = (LinearLayout) findViewById(R.string.nsdk_string_route_plan_lack_data_29);
		vCopyAdr = (TextView) findViewById(R.string.nsdk_string_route_plan_lack_data_23);
		
		// Every clickable view shares onClick, which branches on the view id.
		phone.setOnClickListener(this);
		follow_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		vCopyAdr.setOnClickListener(this);
		cancel_btn.setOnClickListener(this);
		concellation_btn.setOnClickListener(this);
		print_btn.setOnClickListener(this);
		remind_btn.setOnClickListener(this);
		customer_service_btn.setOnClickListener(this);
		ok_btn.setOnClickListener(this);
		deliver_btn.setOnClickListener(this);
		msg_detail_btn.setOnClickListener(this);

		// The receiver sections start hidden; the handler decides later from the parsed address
		// whether to show them.
		shouhuo_l.setVisibility(View.GONE);
		vShouhuoTitle.setVisibility(View.GONE);
		vShuohuo_layer.setVisibility(View.GONE);
		adapter = new MyOrderDetailAdapter(BusinessOrderDetailActivity.this);
		adapter.setLayoutInflater(getLayoutInflater());
		// The adapter holds this same list instance, so refilling details and calling
		// notifyDataSetChanged updates the rows.
		details = new ArrayList<MyOrderDetail>();
		adapter.update(details);
		list.setAdapter(adapter);
		df1 = new DecimalFormat("0.00");
		// Starts the first load as soon as the views are ready.
		getOrderDetail();
	}

	/**
	 * 获取订单详情
	 */
	private void getOrderDetail() {
		// Clears the staging list first, so a reload after an action does not append the items a
		// second time.
		privateDetails.clear();
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("orderId", order_codeStr);
		mHashMap.put("loginSign", MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"));
		mHashMap.put(
				"userId",
				MyApplication.getInstance().getSharedPreferences()
						.getString("userId"));
		// The sign comes from MD5Util.createSign, built from the stored loginSign and the order
		// id; those same values are also sent as plain parameters.
		mHashMap.put("sign", MD5Util.createSign(
				MyApplication.getInstance().getSharedPreferences()
						.getString("loginSign"), order_codeStr));
		AsyncRunner.getInstance().request(Contacts.ORDER_DETAIL, "POST",
				mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						// Network failures become message 0, which hides the loading view and
						// shows this text as a toast.
						sendToHandler(
								0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							// A code of "1" means success; any other code shows the server's
							// message through message 0.
							if (jsonObject.getString("code").equals("1")) {
								shopId = jsonObject.getString("shopId");
								businessId = jsonObject.getString("businessId");
								send_timeStr = jsonObject
										.getString("deliverTime");
								confirm_timeStr = jsonObject
										.getString("finishTime");
								order_timeStr = jsonObject.getString("orderTime");
								order_statusStr = jsonObject
										.getString("statusName");
								pay_typeStr = jsonObject.getString("paymentName");
								send_typeStr = jsonObject.getString("shipTime");
								order_status_idStr = jsonObject
										.getString("statusId");
								// Kept in two fields: orderStatusId is sent to the reason screen
								// and returned by back(), while order_status_idStr is only
								// assigned.
								orderStatusId = jsonObject.getString("statusId");

								allowCancel = jsonObject.getString("allowCancel");
								allowSendGoods = jsonObject
										.getString("allowSendGoods");
								allowRemindToUser = jsonObject
										.getString("allowRemindToUser");
								allowApplay = jsonObject.getString("allowApplay");
								// Uses optString, so a reply without allowAcceptGoods gives an
								// empty string and the confirm button stays hidden. The other
								// flags use getString, which throws when the key is missing.
								allowAcceptGoods = jsonObject
										.optString("allowAcceptGoods");
								// Reading items with getString and parsing it again accepts an
								// embedded array as well as an array sent as JSON text.
								JSONArray jsonArray = new JSONArray(jsonObject
										.getString("items"));
								product_numStr = 0;
								product_priceStr = 0;
								for (int i = 0; i < jsonArray.length(); i++) {
									MyOrderDetail detail = new MyOrderDetail();
									detail.setProduct_Name(jsonArray
											.getJSONObject(i).getString(
													"merchandiseName"));
									detail.setProduct_Num(jsonArray
											.getJSONObject(i).getString("nums"));
									detail.setProduct_Price(jsonArray
											.getJSONObject(i).getString("price"));
									// Image path is FILE_ADDRESS, then "/200", then the item's
									// picDefault value.
									detail.setProduct_Img(new StringBuilder(
											Contacts.FILE_ADDRESS).append("/200")
											.append(jsonArray.getJSONObject(i)
													.getString("picDefault"))
											.toString());
									privateDetails.add(detail);
									// A nums or amount value that is not numeric throws here, and
									// the catch turns the whole load into the parse-error message.
									product_numStr += Integer.parseInt(jsonArray
											.getJSONObject(i).getString("nums"));
									product_priceStr += Float.parseFloat(jsonArray
											.getJSONObject(i).getString("amount"));
								}

								JSONObject jsonObject_member = new JSONObject(
										jsonObject.getString("userInfo"));
								member_numberStr = jsonObject_member
										.getString("userName");
								member_nameStr = jsonObject_member
										.getString("realName");
								member_phoneStr = jsonObject_member.getString(
										"phoneNumber");

								JSONObject jsonObject_address = new JSONObject(
										jsonObject.getString("address"));
								nameStr = jsonObject_address.getString("shipName");
								addressStr = jsonObject_address.getString("memo");
								phoneStr = jsonObject_address
										.getString("shipMobile");
								mobileStr = jsonObject_address
										.getString("shipTel");
								
								// The message block is read only when the key exists and is not an
								// empty string. getJSONObject then requires an object, otherwise
								// the catch reports a parse error.
								if(jsonObject.has("erpOrderMessage") 
										&& !TextUtils.isEmpty(jsonObject.getString("erpOrderMessage"))){
									// 留言信息
									JSONObject erpOrderMessObject = jsonObject.getJSONObject("erpOrderMessage");
									if (jsonObject_address == null
											|| "".equals(jsonObject_address.toString())) {
									} else {
										detail_str = erpOrderMessObject.getString("content");
										time_str = erpOrderMessObject.getString("createTime");
										creater_str = erpOrderMessObject
												.getString("createName");
									}
								}
								// Message 1 is sent only after every field and item has been
								// parsed, so the handler never sees a half-filled order.
								sendToHandler(1, "成功");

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
	 * Any thread can call this: obtainMessage reuses a pooled Message, and the handler runs
	 * handleMessage on the thread that created it.
	 */
	public void sendToHandler(int what, String string) {
		Message message = handler.obtainMessage();
		message.obj = string;
		message.what = what;
		handler.sendMessage(message);
	}

	/**
	 * Created with the no-argument constructor while the activity is constructed, so it is bound
	 * to the main looper and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loading.cancel();
				// Runs for every failure, including print and action failures, so the reply button
				// is hidden even if it was shown before.
				msg_detail_btn.setVisibility(View.GONE);
				ToastUtil.showToast(BusinessOrderDetailActivity.this, msg.obj.toString());
				break;
			case 1:
				// Copies the staged items into the adapter's list on the handler thread.
				details.clear();
				details.addAll(privateDetails);
				loading.cancel();

				if (!TextUtils.isEmpty(allowCancel)
						&& allowCancel.equals("1")) {
					cancel_btn.setVisibility(View.VISIBLE);
					cancel_btn.setClickable(true);
				} else {
					cancel_btn.setClickable(false);
					cancel_btn.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(allowRemindToUser)
						&& allowRemindToUser.equals("1")) {
					remind_btn.setClickable(true);
					remind_btn.setVisibility(View.VISIBLE);
				} else {
					remind_btn.setClickable(false);
					remind_btn.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(allowSendGoods)
						&& allowSendGoods.equals("1")) {
					deliver_btn.setVisibility(View.VISIBLE);
					deliver_btn.setClickable(true);
				} else {
					deliver_btn.setClickable(false);
					deliver_btn.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(allowApplay)
						&& allowApplay.equals("1")) {
					customer_service_btn.setClickable(true);
					customer_service_btn.setVisibility(View.VISIBLE);
				} else {
					customer_service_btn.setClickable(false);
					customer_service_btn.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(allowAcceptGoods)
						&& allowAcceptGoods.equals("1")) {
					ok_btn.setClickable(true);
					ok_btn.setVisibility(View.VISIBLE);
				} else {
					ok_btn.setClickable(false);
					ok_btn.setVisibility(View.GONE);
				}
				// 订单状态
				if (!order_statusStr.equals("") && order_statusStr != null) {
					order_status.setText(order_statusStr);
				}

				if (!order_codeStr.equals("") && order_codeStr != null) {
					order_code.setText(order_codeStr);
				}

				if (!order_timeStr.equals("") && order_timeStr != null) {
					order_time.setText(order_timeStr);
				}

				if (!pay_typeStr.equals("") && pay_typeStr != null) {
					pay_type.setText(pay_typeStr);
				}

				if (!send_typeStr.equals("") && send_typeStr != null) {
					send_type.setText(send_typeStr);
				}

				// Sets the count and the parsed amount total with a currency sign; both texts are
				// replaced further down by the recomputed totals.
				product_num.setText(product_numStr + "");
				product_price.setText("￥" + df1.format(product_priceStr));

				if (!send_timeStr.equals("") && send_timeStr != null) {
					send_time.setText(send_timeStr);
				}

				if (!confirm_timeStr.equals("") && confirm_timeStr != null) {
					confirm_time.setText(confirm_timeStr);
				}

				name.setText(nameStr);
				// With no address text, a businessId of "14" hides the whole receiver section, and
				// any other value shows its header. The address block stays hidden in both cases.
				if ("".equals(addressStr) || addressStr == null) {
					if(businessId.equals("14")){
						vShouhuoTitle.setVisibility(View.GONE);
						shouhuo_l.setVisibility(View.GONE);
					}else{
						shouhuo_l.setVisibility(View.VISIBLE);
						vShouhuoTitle.setVisibility(View.VISIBLE);
					}
					vShuohuo_layer.setVisibility(View.GONE);
				} else {
					shouhuo_l.setVisibility(View.VISIBLE);
					vShouhuoTitle.setVisibility(View.VISIBLE);
					vShuohuo_layer.setVisibility(View.VISIBLE);
					address.setText(addressStr);
				}
				
				// The message text always has a trailing space appended.
				msg_detail.setText(new StringBuilder().append(detail_str).append(" ").toString());
				msg_time.setText(time_str);
				if(TextUtils.isEmpty(detail_str)){
					create_name.setText("暂无留言信息");
					msg_detail_btn.setVisibility(View.GONE);
				}else{
					msg_detail_btn.setVisibility(View.VISIBLE);
					create_name.setText(creater_str);
				}
				
				phone.setText(phoneStr);
				mobile.setText(mobileStr);

				// These unconditional sets overwrite the guarded ones above, so an empty string
				// from the server clears the field.
				pay_type.setText(pay_typeStr);
				send_type.setText(send_typeStr);
				send_time.setText(send_timeStr);
				confirm_time.setText(confirm_timeStr);

				member_number.setText(member_numberStr);
				member_name.setText(member_nameStr);
				member_phone.setText(member_phoneStr);
				adapter.update(details);
				adapter.notifyDataSetChanged();
				num = 0;
				price = 0f;
				// Recomputes totals from the item strings. For items with nums "2", price "3.5"
				// and nums "1", price "10", num becomes 3 and price 2*3.5+1*10 = 17.0.
				for (int i = 0; i < details.size(); i++) {
					num = num
							+ Integer.valueOf(details.get(i).getProduct_Num())
									.intValue();
					price = price
							+ Double.valueOf(details.get(i).getProduct_Price())
							* Integer.valueOf(details.get(i).getProduct_Num())
									.intValue();
				}
				// The status text turns red only when the status name equals this closed-trade
				// label; every other status is shown in blue.
				if ("交易关闭".equals(order_statusStr)) {
					order_status.setTextColor(Color.parseColor("#FF1014"));
				} else {
					order_status.setTextColor(Color.parseColor("#3daef6"));
				}
				// Uses the default-locale number format with pattern "0.00", so 17.0 shows as
				// "17.00" with the locale's decimal separator and no currency sign.
				DecimalFormat dt = (DecimalFormat) NumberFormat.getInstance();
				dt.applyPattern("0.00");
				product_num.setText(String.valueOf(num));
				product_price.setText(dt.format(price) + "");
				break;
			case PRINT_FINISH:
				loading.cancel();
				ToastUtil.showToast(BusinessOrderDetailActivity.this, msg.obj.toString());
				break;
			// A successful order action resets the totals and reloads the order, so the buttons
			// and status reflect the new state.
			case OPRATE_FINISH:
				loading.cancel();
				num = 0;
				price = 0f;
				getOrderDetail();
				
				
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.string.nsdk_string_rg_no_gps:
			// 返回
			back();
			break;
		case R.string.nsdk_string_rg_pick_via_point:
			// 拨打收货人电话

			if ("".equals(phone.getText().toString())
					|| phone.getText().toString() == null) {
				ToastUtil.showToast(BusinessOrderDetailActivity.this, "暂无号码");
			} else {
				Uri telUri = Uri.parse("tel:" + phone.getText().toString());
				Intent intent = new Intent();
				// ACTION_DIAL only opens the dialer with the number filled in, so no call
				// permission is needed.
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(telUri);
				startActivity(intent);
			}
			break;
		case R.string.nsdk_string_rp_avoid_trafficjam:
			// 打印订单
			printOrder();
			break;
		case R.string.nsdk_string_rp_avoid_trafficjam_iknow: {
			// 跟踪
			Intent intent = new Intent(BusinessOrderDetailActivity.this,
					MyOrderFollowActivity.class);
			intent.putExtra("order_id", order_codeStr);
			intent.putExtra("pay_way", pay_typeStr);
			// The "order_time" extra carries the shipTime value, not the order time.
			intent.putExtra("order_time", send_typeStr);
			startActivity(intent);
			break;
		}
		case R.string.nsdk_string_route_plan_lack_data_12:
			// 卖家取消订单
			processCode = "1";
			intent = new Intent(BusinessOrderDetailActivity.this,
					GiveMeAReasonActivity.class);
			intent.putExtra("processCode", processCode);
			intent.putExtra("processer", "2");
			intent.putExtra("orderStatus", orderStatusId);
			intent.putExtra("orderId", order_codeStr);
			intent.putExtra("shopId", shopId);
			startActivityForResult(intent, 1);
			break;
		case R.string.nsdk_string_route_plan_lack_data_13:
			// 会员取消订单
			processCode = "5";
			// These actions skip the reason screen and send the current reason, file and content
			// fields as they are.
			ChargeOrder();
			break;
		case R.string.nsdk_string_route_plan_lack_data_14:
			// 温馨提醒
			processCode = "3";
			ChargeOrder();
			break;
		case R.string.nsdk_string_route_plan_lack_data_15:
			// 送货
			processCode = "2";
			ChargeOrder();
			break;
		case R.string.nsdk_string_route_plan_lack_data_16:
			// 客服申请
			processCode = "4";
			intent = new Intent(BusinessOrderDetailActivity.this,
					GiveMeAReasonActivity.class);
			intent.putExtra("processCode", processCode);
			intent.putExtra("processer", "2");
			intent.putExtra("orderStatus", orderStatusId);
			intent.putExtra("orderId", order_codeStr);
			intent.putExtra("shopId", shopId);
			startActivityForResult(intent, 1);
			break;
		case R.string.nsdk_string_route_plan_lack_data_18:
			// 确认收货
			processCode = "8";
			ChargeOrder();
			break;
		case R.string.nsdk_string_route_plan_lack_data_23:
			//复制地址
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies whatever the address view shows, which is empty text when no address was
			// loaded.
			cm.setText(address.getText().toString());
			Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
			break;
		case R.string.nsdk_string_cruise_voice_speed_close:
			//立即回复
			intent = new Intent(this,LeaveMsgsActivity.class);
			intent.putExtra("orderId", order_codeStr);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns the displayed status text, the original order_id extra and the status id under
	 * result CODE, then finishes through the application's activity list.
	 */
	private void back() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("order_status", order_status.getText().toString());
		bundle.putString("order_id", getIntent().getStringExtra("order_id"));
		bundle.putString("orderStatusId", orderStatusId);
		intent.putExtras(bundle);
		setResult(CODE, intent);
		MyApplication.getInstance().finishActivity(
				BusinessOrderDetailActivity.this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is consumed here, so the caller always receives the result bundle instead
		// of a plain finish.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 打印详情
	 */
	private void printOrder() {
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("orderId", order_codeStr);
		mHashMap.put(
				"userId",
				MyApplication.getInstance().getSharedPreferences()
						.getString("userId"));
		mHashMap.put("loginSign", MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"));
		// This sign uses loginSign, userId and the launching intent's order_id extra; createSign
		// must receive them in the order the server expects.
		mHashMap.put(
				"sign",
				MD5Util.createSign(
						MyApplication.getInstance().getSharedPreferences()
								.getString("loginSign"), MyApplication
								.getInstance().getSharedPreferences()
								.getString("userId"), getIntent()
								.getStringExtra("order_id")));
		AsyncRunner.getInstance().request(
				new StringBuilder(Contacts.IP_ADDRESS).append(
						"shopapp/ShopOrder/printOrder.do").toString(), "POST",
				mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(
								0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								// Success only reports that printing started; the toast comes from
								// the PRINT_FINISH case, and the order is not reloaded.
								sendToHandler(PRINT_FINISH, "打印中，请稍等");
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
	 * 订单状态
	 */
	private void ChargeOrder() {
		// Sends processCode with the reason fields; the handler reloads the order when the reply
		// code is "1".
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put(
				"userId",
				MyApplication.getInstance().getSharedPreferences()
						.getString("userId"));
		mHashMap.put("orderId", order_codeStr);
		mHashMap.put("processCode", processCode);
		mHashMap.put("reason", reasonId);
		mHashMap.put("fileUrl", fileUrls);
		mHashMap.put("content", content);
		mHashMap.put("processer", "2");
		// Channel "04" is sent as a parameter and also fed into the sign, so the two must stay
		// equal.
		mHashMap.put("channelId", "04");
		mHashMap.put("loginSign", MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"));
		// The sign covers loginSign, userId, the order id, processCode, the reason fields and the
		// channel, in that order; changing any sent value without the same change here breaks the
		// sign.
		mHashMap.put("sign", MD5Util.createSign(
				MyApplication.getInstance().getSharedPreferences()
						.getString("loginSign"),
				MyApplication.getInstance().getSharedPreferences()
						.getString("userId"), order_codeStr, processCode,
				reasonId, fileUrls, content, "04"));
		AsyncRunner.getInstance().request(
				new StringBuilder(Contacts.IP_ADDRESS).append(
						"shopapp/Order/processOrder.do").toString(), "POST",
				mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(
								0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								// The processCode passed along is not read by the OPRATE_FINISH
								// case, which only reloads.
								sendToHandler(OPRATE_FINISH, processCode);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code of 1 from the reason screen proceeds; any other result, such as
		// backing out, leaves the order unchanged.
		if (requestCode == 1 && resultCode == 1) {
			// Stores the reason screen's values in the fields ChargeOrder reads and signs, which
			// is why they must be set before the call below.
			fileUrls = data.getExtras().getString("fileUrls");
			content = data.getExtras().getString("content");
			reasonId = data.getExtras().getString("reasonId");
			ChargeOrder();
		}
	}

}
