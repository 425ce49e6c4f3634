/*
 * Lets a user book a timed cleaning service and then pay for it. Input comes from text fields, an
 * address picker and a date-hour picker opened for result, and a row of three duration choices
 * that sets the price. checkData must pass before httpSubmitOrder posts the order. Network
 * callbacks and background threads report back through the handler with an integer code, and
 * handleMessage runs the next step: showing the pay dialog, starting a WeChat pay request, or
 * fetching Alipay parameters and running PayTask. The fields cost, order_Id and order_Amount carry
 * state from one step to the next.
 */
package com.brinetro.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.brinetro.activity.house.HouseSelectActivity;
import com.brinetro.activity.my.MyAddressActivity;
import com.brinetro.activity.my.MyOderActivity;
import com.brinetro.alipay.AlipayUtils;
import com.brinetro.alipay.PayResult;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.ExpandListEntity;
import com.brinetro.bean.PayWxEntity;
import com.brinetro.dialog.SelectPayDialog;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataUtil;
import com.brinetro.util.DateUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.FlowLayout;
import com.brinetro.view.Loading;
import com.brinetro.wxpay.PayUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.dravanix.activity.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Also acts as the SelectPayDialog callback, so the payment the user picks in the dialog calls
 * payWx or payZhifu on this instance.
 */
public class CommunityServiceYudingActivity extends Activity implements
		View.OnClickListener, SelectPayDialog.Callback {
	/**
	 * Reused for every screen this activity starts, so it only holds the most recently built
	 * Intent.
	 */
	private Intent intent;
	private Button btn_submit;
	private Button back_btn;
	private TextView tv_title;
	private TextView tv_address;
	private TextView tv_service_time;
	private TextView tv_cost;
	private FlowLayout fl_service_duration;
	private Context context;
	private Loading loading;
	private EditText et_phoneNum;
	private EditText et_name;
	private LinearLayout ll_cost;
	/**
	 * Duration options shown in the flow layout; each item's id is an index into cost_array, so
	 * the two lists must stay in the same order.
	 */
	private List<ExpandListEntity> items_durations;
	private static final int REQ_CHOOSE_ADDRESS = 0;
	/**
	 * Handler code for a price update; it must differ from the other handler codes 0, 1 and 5 to
	 * 8.
	 */
	private static final int MSG_COST_CHANGED = 21;
	private static final int CHOOSE_YEAR_MONTH_DAY_HOUR = 2;
	private String service_duration = "";
	private IWXAPI api;
	private String order_Id = "";
	/**
	 * Price as a string, where "0" means no duration has been chosen yet. checkData rejects that
	 * value and the cost row stays hidden. The Alipay response later overwrites it with total_fee.
	 */
	private String cost = "0";
	/**
	 * Amount that code 7 passes to alipay(); payZhifu sets it from the dialog.
	 */
	private String order_Amount = "0";
	private String[] cost_array = { "50", "75", "100" };
	private String shopId = "";

	/**
	 * Parts of the chosen service time, all 0 until the picker returns. month is 1-based as
	 * received, and a year above 0 makes onClick preselect the picker.
	 */
	private int year = 0;
	private int month = 0;
	private int day = 0;
	private int hour = 0;

	/**
	 * Filled from the Alipay parameter response and read by pay(); body keeps its old value when
	 * the response has no body.
	 */
	private String subject;
	private String body;

	/**
	 * payWx's success callback fills this before message 5 hands it to PayUtil.
	 */
	PayWxEntity payWxEntity;
	// 支付选择
	SelectPayDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_community_service_yuding);
		// setContentView runs before initUI because findViewById needs the inflated layout.
		initUI();
	}

	private void initUI() {
		context = this;
		loading = new Loading(this);
		back_btn = (Button) this.findViewById(R.id.id_btn_left);
		back_btn.setOnClickListener(this);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);

		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_address = (TextView) this.findViewById(R.id.tv_address);
		tv_address.setOnClickListener(this);
		tv_service_time = (TextView) this.findViewById(R.id.tv_service_time);
		tv_service_time.setOnClickListener(this);
		tv_cost = (TextView) this.findViewById(R.id.tv_cost);
		et_phoneNum = (EditText) this.findViewById(R.id.et_phoneNum);
		et_name = (EditText) this.findViewById(R.id.et_name);
		ll_cost = (LinearLayout) this.findViewById(R.id.ll_cost);
		fl_service_duration = (FlowLayout) this
				.findViewById(R.id.lv_service_duration);

		// One pay dialog is created and reused for every order. setCancelable(false) keeps the
		// back key from dismissing it.
		dialog = new SelectPayDialog(this);
		dialog.setCallback(this);
		dialog.setCancelable(false);
		initUIdata();
	}

	private void initUIdata() {
		// shopId from the launching Intent goes into the order request and into its sign; it is
		// null if the caller set no such extra.
		shopId = this.getIntent().getStringExtra("shopId");
		items_durations = new ArrayList<ExpandListEntity>();
		// Each item name is both the shown label and the serviceDuration value sent to the server.
		// Ids "0" to "2" pick 50, 75 and 100 from cost_array.
		items_durations.add(new ExpandListEntity("2小时(50元)", "0"));
		items_durations.add(new ExpandListEntity("3小时(75元)", "1"));
		items_durations.add(new ExpandListEntity("4小时(100元)", "2"));
		updateViews(fl_service_duration, items_durations);
		fl_service_duration.setOnFlowItemCheck(new FlowLayout.FlowItemCheck() {

			@Override
			public void onItemCheck(int position) {

				// Single selection: every flag is cleared first and then the tapped item is
				// marked, so exactly one stays checked.
				int size = items_durations.size();
				for (int i = 0; i < size; i++) {
					items_durations.get(i).setIsChecked(false);
				}
				items_durations.get(position).setIsChecked(true);
				service_duration = items_durations.get(position).getItemName();
				// Example: tapping the second option gives id "1", Integer.valueOf yields 1, and
				// cost becomes "75".
				cost = cost_array[Integer.valueOf(items_durations
						.get(position).getItemId())];
				// The whole flow is rebuilt to redraw the check marks, and the price label is
				// refreshed through the handler.
				updateViews(fl_service_duration, items_durations);
				sendToHandler(MSG_COST_CHANGED, "");
			}
		});
	}

	@Override
	protected void onResume() {
		// The static MyApplication.WXPAY flag is read on every resume. Value 1 opens the full
		// order list and closes this screen, and 2 shows a failure toast. The flag is reset to 0
		// first so the same result is not handled again at the next resume.
		switch (MyApplication.WXPAY) {
		case 1:
			MyApplication.WXPAY = 0;
			intent = new Intent(this, MyOderActivity.class);
			intent.putExtra("statusName", "全部");
			startActivity(intent);
			finish();
			break;
		case 2:
			MyApplication.WXPAY = 0;
			Toast.makeText(this, "支付失败", 1000).show();
			break;

		default:
			break;
		}

		super.onResume();
	}

	private void httpSubmitOrder() {
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign", MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		mHashMap.put("typeName", "临时保洁 ");

		mHashMap.put("serviceTime", tv_service_time.getText());
		mHashMap.put("serviceDuration", service_duration);
		mHashMap.put("shopId", shopId);
		mHashMap.put("mobile", et_phoneNum.getText());
		mHashMap.put("contactName", et_name.getText());
		mHashMap.put("memo", "");
		mHashMap.put("adress", tv_address.getText());
		mHashMap.put("price", cost);
		// The sign is MD5Util.createSign over loginSign, userId, shopId and the phone text, joined
		// in that order with no separators.
		mHashMap.put(
				"sign",
				MD5Util.createSign(MyApplication
						.getInstance().getSharedPreferences()
						.getString("loginSign")
						+ MyApplication.getInstance()
								.getSharedPreferences().getString("userId")
						+ shopId + et_phoneNum.getText()));
		// Both callbacks only post messages. A failure posts code 0. A response with code "1"
		// stores orderId and posts code 1, which opens the pay dialog.
		AsyncRunner.getInstance().request(Contacts.COMMUNITY_SERVICE_YU_DING,
				"POST", mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "");
					}

					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout(values);
							JSONObject jsonObject = new JSONObject(values);
							MyApplication.getInstance().logout(
									jsonObject.toString());
							if (jsonObject.getString("code").equals("1")) {
								order_Id = jsonObject.getString("orderId");
								sendToHandler(1, "");

							} else {
								// The server's message becomes the code 0 toast; a parse failure
								// posts an empty string instead.
								sendToHandler(0, jsonObject.getString("message"));
							}

						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "");
						}
					}

				});
	}

	/**
	 * Rebuilds the flow layout from scratch with one inflated radio view per item. A checked item
	 * gets red text, a red background and a visible check mark; the others get grey and a hidden
	 * mark. A null list leaves the layout untouched.
	 */
	private void updateViews(FlowLayout flow_spe,
			List<ExpandListEntity> items) {
		if (items != null) {
			flow_spe.removeAllViews();
			float percent = 1;
			float leftMargin = 0;
			float rightMargin = 10;
			float topMargin = 10;
			for (int i = 0; i < items.size(); i++) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.adapter_house_radio, null);
				TextView item = (TextView) view
						.findViewById(R.id.tv_radio_item);
				LinearLayout root = (LinearLayout) view
						.findViewById(R.id.ll_root);
				ImageView check = (ImageView) view.findViewById(R.id.iv_check);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Fixed widths apply only to names of one to four characters. A duration name such
				// as "2小时(50元)" has eight characters, so it keeps WRAP_CONTENT.
				if (items.get(i).getItemName().length() == 1) {
					params.width = DataUtil.dip2px(context, 50 * percent);
				} else if (items.get(i).getItemName().length() == 2) {
					params.width = DataUtil.dip2px(context, 65 * percent);
				} else if (items.get(i).getItemName().length() == 3) {
					params.width = DataUtil.dip2px(context, 80 * percent);
				}
				if (items.get(i).getItemName().length() == 4) {
					params.width = DataUtil.dip2px(context, 95 * percent);
				}
				// Margins in dp go through DataUtil.dip2px: 0 left, 10 right and 10 top.
				params.leftMargin = DataUtil.dip2px(context, leftMargin);
				params.rightMargin = DataUtil.dip2px(context, rightMargin);
				params.topMargin = DataUtil.dip2px(context, topMargin);
				root.setLayoutParams(params);
				item.setText(items.get(i).getItemName());
				if (items.get(i).getIsChecked()) {
					item.setTextColor(context.getResources().getColor(R.color.red));
					root.setBackgroundResource(R.drawable.round_red);
					check.setVisibility(View.VISIBLE);
				} else {
					item.setTextColor(context.getResources().getColor(R.color.black));
					root.setBackgroundResource(R.drawable.round_gray);
					check.setVisibility(View.GONE);
				}
				flow_spe.addView(view);
			}
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure is shown. The phone format is tested
	 * last, so an empty phone field is reported as missing rather than invalid. Returns true only
	 * when every check passes.
	 */
	private boolean checkData() {
		boolean result = false;
		if (TextUtils.isEmpty(et_phoneNum.getText())) {
			ToastUtil.showToast(this, "手机号码不能为空");
		} else if (TextUtils.isEmpty(et_name.getText())) {
			ToastUtil.showToast(this, "联系人不能为空");
		} else if (TextUtils.isEmpty(tv_address.getText().toString())
				|| "选择地区".equals(tv_address.getText().toString())) {
			ToastUtil.showToast(this, "请选择地区");
		} else if (cost.equals("0")) {
			ToastUtil.showToast(this, "请选择服务时长");
		} else if (TextUtils.isEmpty(tv_service_time.getText())) {
			ToastUtil.showToast(this, "请选择服务时间");
		} else if (!DataUtil.isCellPhone(et_phoneNum.getText().toString().trim())) {
			ToastUtil.showToast(this, "无效手机号码");
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_btn_left:
			finish();
			break;
		case R.id.tv_address:
			intent = new Intent(this, MyAddressActivity.class);
			intent.putExtra("type", "choose");
			startActivityForResult(intent, REQ_CHOOSE_ADDRESS);
			break;
		case R.id.btn_submit:
			if (checkData()) {
				httpSubmitOrder();
			}
			break;
		case R.id.tv_service_time:
			intent = new Intent(context, HouseSelectActivity.class);
			intent.putExtra("type", 6);
			intent.putExtra("title", "服务时间");
			// The picker is preselected only after an earlier pick. pos1 is the offset from the
			// current year, pos2 and pos3 turn the 1-based month and day into 0-based positions,
			// and pos4 is the hour. Example: current year, month 3, day 15, hour 9 give 0, 2, 14,
			// 9.
			if (year > 0) {
				intent.putExtra("pos1",
						year - Calendar.getInstance().get(Calendar.YEAR));
				intent.putExtra("pos2", month - 1);
				intent.putExtra("pos3", day - 1);
				intent.putExtra("pos4", hour);

			}
			startActivityForResult(intent, CHOOSE_YEAR_MONTH_DAY_HOUR);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQ_CHOOSE_ADDRESS:
			// An address result is applied only when both the address and phone extras are
			// non-empty. In that case it also overwrites the phone and name the user typed.
			if (resultCode == MyAddressActivity.RESULT_CODE) {
				String nameStr = data.getStringExtra("name");
				String phoneStr = data.getStringExtra("phone");
				String addressStr = data.getStringExtra("addressStr");
				String addressId = data.getStringExtra("addressId");
				if (TextUtils.isEmpty(addressStr)
						|| TextUtils.isEmpty(phoneStr)
						|| addressStr.length() == 0) {

				} else {
					tv_address.setText(addressStr);
					et_phoneNum.setText(phoneStr);
					et_name.setText(nameStr);
				}
			}
			break;
		case CHOOSE_YEAR_MONTH_DAY_HOUR:
			// Nothing changes unless the picker returns RESULT_OK, so a cancelled pick keeps the
			// previous time.
			if (resultCode == RESULT_OK) {
				year = data.getIntExtra("year", 0);
				month = data.getIntExtra("month", 0);
				day = data.getIntExtra("day", 0);
				hour = data.getIntExtra("hour", 0);
				Calendar temp = Calendar.getInstance();
				temp.set(Calendar.YEAR, year);
				// The picker's month is 1-based and Calendar.MONTH is 0-based, hence month - 1.
				// The pattern shows the time only down to the hour.
				temp.set(Calendar.MONTH, month - 1);
				temp.set(Calendar.DATE, day);
				temp.set(Calendar.HOUR_OF_DAY, hour);
				String tempData = DateUtil.Date2String(temp, "yyyy-MM-dd HH");
				tv_service_time.setText(tempData + "点");
			}
			break;
		}
	}

	/**
	 * Built as a field on the UI thread, so messages from network callbacks and payment threads
	 * are handled on that thread. Codes: 0 error toast, 1 order created, 5 WeChat params ready, 21
	 * price changed, 6 Alipay params ready, 7 account check, 8 Alipay result.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loading.cancel();
				ToastUtil.showToast(CommunityServiceYudingActivity.this, msg.obj
						.toString());
				break;
			case 1:
				loading.cancel();
				// A US-locale DecimalFormat with pattern "0.00" always uses a dot as the decimal
				// point. For example, cost "75" reaches the dialog as "75.00".
				DecimalFormat dt = (DecimalFormat) NumberFormat.getInstance(Locale.US);
				dt.applyPattern("0.00");
				dialog.setOrderId(order_Id, dt.format(Float.parseFloat(cost))
						.toString(), "", 1);
				dialog.show();
				break;
			case 5:
				loading.cancel();
				ToastUtil.showToast(CommunityServiceYudingActivity.this,
						"信息获取成功");
				// PayUtil builds and sends the WeChat pay request from the payWxEntity that payWx
				// just filled.
				PayUtil util = new PayUtil(CommunityServiceYudingActivity.this,
						payWxEntity);
				util.genPayReq();
				break;
			case MSG_COST_CHANGED:
				// The row is hidden with INVISIBLE rather than GONE, so it keeps its place in the
				// layout.
				if (!cost.equals("0")) {
					tv_cost.setText("￥" + cost);
					ll_cost.setVisibility(View.VISIBLE);
				} else {
					ll_cost.setVisibility(View.INVISIBLE);
				}
				break;
			case 6:
				loading.cancel();
				pay();
				break;
			case 7:
				// Here msg.obj is the Boolean that check() posts directly. Sending code 7 through
				// sendToHandler would put a String there and make this cast fail.
				boolean isExit =(Boolean) msg.obj;
				if (isExit) {
					// Server parameters are requested only when an Alipay account exists. The
					// loading indicator shown by check() stays up until code 6 or code 0 cancels
					// it.
					alipay(order_Id, order_Amount,
							"", 0);
				} else {
					
					loading.cancel();

					Toast.makeText(CommunityServiceYudingActivity.this, "请先安装支付宝",
							Toast.LENGTH_SHORT).show();
					
				}
				break;
			case 8:
				// Only status "9000" opens the order list. "8000" just reports that confirmation
				// is pending, and any other status is shown as a failure.
				PayResult payResult = new PayResult((String)msg.obj);
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                String resultInfo = payResult.getResult();

                String resultStatus = payResult.getResultStatus();

                // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(CommunityServiceYudingActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    finish();

                    // finish() only schedules the close, so the startActivity below still runs.
                    intent = new Intent(CommunityServiceYudingActivity.this, MyOderActivity.class);
                    intent.putExtra("statusName", "全部");
					startActivity(intent);
                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                    if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(CommunityServiceYudingActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        Toast.makeText(CommunityServiceYudingActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                    }
                }
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posts a String payload to the handler. Codes 7 and 8 are posted directly instead, because
	 * their payloads are a Boolean and the PayTask result.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = msg;
		handler.sendMessage(message);
	}

	/**
	 * 调用支付请求
	 */
	@Override
	public void payWx(final String order_id, final String order_amount,
			String order_time, int position) {
		// Without isSurportWxPay the user only sees a code 0 toast, and the loading indicator is
		// never shown.
		if (MyApplication.getInstance().isSurportWxPay()) {
			loading.show();
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			mHashMap.put("orderId", order_id);
			mHashMap.put("paymentId", "02");
			mHashMap.put("channelCode", "02");
			mHashMap.put("userId", MyApplication.getInstance()
					.getSharedPreferences().getString("userId"));
			mHashMap.put("loginSign", MyApplication.getInstance()
					.getSharedPreferences().getString("loginSign"));
			mHashMap.put("spbillCreateIp", "127.0.0.1");
			mHashMap.put("orderAmount", order_amount);
			mHashMap.put("item", "智慧商城商品");
			mHashMap.put("detail", "智慧商城商品");
			mHashMap.put("attach", "attach");
			// Built with MD5Util.createSign from loginSign, order id and amount, the same inputs
			// alipay() uses.
			mHashMap.put(
					"sign",
					MD5Util.createSign(MyApplication.getInstance()
							.getSharedPreferences().getString("loginSign"),
							order_id, order_amount));
			// loginSign and sign are left out of the log
			MyApplication.getInstance().logout(
					"wxpay param---orderId=" + order_id + ", orderAmount=" + order_amount);
			AsyncRunner.getInstance().request(Contacts.PAY_WX, "POST",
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
								// the response carries the app key, so only the code is logged
								MyApplication.getInstance().logout(
										"wxpay---" + jsonObject.optString("code"));
								if (jsonObject.getString("code").equals("1")) {
									payWxEntity = new PayWxEntity();
									payWxEntity.setOrderId(jsonObject
											.getString("orderId"));
									payWxEntity.setPrepayId(jsonObject
											.getString("prepayid"));
									payWxEntity.setTotalFee(jsonObject
											.getString("total_fee"));
									payWxEntity.setAppid(jsonObject
											.getString("appid"));
									payWxEntity.setAppkey(jsonObject
											.getString("appkey"));
									payWxEntity.setNoncestr(jsonObject
											.getString("nonce_str"));
									payWxEntity.setPartnerid(jsonObject
											.getString("mchId"));
									payWxEntity.setTimestamp(jsonObject
											.getString("timestamp"));
									order_Id = order_id;
									// Keeps the whole part of the amount and multiplies it by 100.
									// For example, "50.00" parses to 50.0, casts to 50 and gives
									// "5000".
									order_Amount = String
											.valueOf(((int) Double
													.parseDouble(order_amount)) * 100);
									sendToHandler(5, "获取成功");
								} else {
									sendToHandler(0, jsonObject
											.getString("message"));
								}

							} catch (Exception e) {
								e.printStackTrace();
								sendToHandler(0, "数据解析异常!");
							}
						}
					});
		} else {
			sendToHandler(0, "您的手机未安装微信或微信版本过低");
		}
	}

	/**
	 * Fetches Alipay parameters for an order. On code "1" it keeps subject, an optional body and
	 * total_fee from the "core" object, passes that object to AlipayUtils.setParams, and posts
	 * code 6 so pay() runs on the UI thread.
	 */
	private void alipay(String order_id,String order_amount,String order_time,int position
			) {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign", MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		mHashMap.put("orderId", order_id);
		mHashMap.put("orderAmount", order_amount);
		mHashMap.put("paymentId", "01");
		mHashMap.put("channelCode", "02");
		mHashMap.put("subject", "智慧社区商品");
		mHashMap.put("body", "智慧社区商品");
		mHashMap.put(
				"sign",
				MD5Util.createSign(MyApplication.getInstance()
						.getSharedPreferences().getString("loginSign"),
						order_id, order_amount));
		AsyncRunner.getInstance().request(Contacts.PAY_ALIPAY, "POST",
				mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout(values);
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								JSONObject json = jsonObject
										.getJSONObject("core");
								subject = json.getString("subject");
								if (json.has("body")) {
									body = json.getString("body");
								}
								// Replaces cost with the server's total_fee, so pay() charges the
								// amount the server returned.
								cost = json.getString("total_fee");
								
								AlipayUtils.setParams(json);
								sendToHandler(6, "获取成功");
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
	 * Builds the order string from subject, body and cost, signs it with AlipayUtils.sign,
	 * URL-encodes only the sign, and appends it with the sign type.
	 */
	private void pay() {
		String orderInfo = AlipayUtils.getOrderInfo(subject,  body, String.valueOf(cost));

        /**
         * 特别注意，这里的签名逻辑需要放在服务端，切勿将私钥泄露在代码中！
         */
        String sign = AlipayUtils.sign(orderInfo);
        try {
            /**
             * 仅需对sign 做URL编码
             */
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        /**
         * 完整的符合支付宝参数规范的订单信息
         */
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ AlipayUtils.getSignType();

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(CommunityServiceYudingActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);

                // PayTask.pay blocks this worker thread. Its result string goes to the UI thread
                // as code 8.
                Message msg = new Message();
                msg.what=8;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
	}

	@Override
	public void payZhifu(final String order_id, final String order_amount,
			String time, int pos) {
		// The dialog's Alipay choice stores the id and amount so that code 7 can pass them on to
		// alipay().
		order_Id = order_id;
		order_Amount = order_amount;
		check();
	}
	/**
	 * Shows loading, then asks PayTask on a new thread whether an Alipay account exists and posts
	 * the Boolean answer as code 7.
	 */
	private void check () {
		loading.show();
		Runnable checkRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask payTask = new PayTask(CommunityServiceYudingActivity.this);
                boolean isExist = payTask.checkAccountIfExist();

                Message msg = new Message();
                msg.what = 7;
                msg.obj = isExist;
                handler.sendMessage(msg);
            }
        };

        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();
	}

	@Override
	public void pay(String order_id, String pay_amount, String time, int pos) {
		
	}
}
