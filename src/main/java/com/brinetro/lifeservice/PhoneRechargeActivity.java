/*
 * Runs a mobile top-up screen where the user enters or picks an 11-digit number and a face value.
 * The server then returns the carrier, region and real price, and the recharge button creates an
 * order whose payment is chosen in SelectPayDialog. Each network callback and background payment
 * thread reports to the single handler, through sendToHandler or a Message, and the what code
 * drives the next step. Code 1 shows the quote, 2 opens the pay dialog, 5 starts the payWx flow, 7
 * and 6 advance the Alipay flow, 8 reports its outcome, and 0 cancels the spinner and toasts an
 * error. Fields such as orderId and priceReal are shared state that successive steps overwrite, so
 * the order of calls matters.
 */
package com.brinetro.lifeservice;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dravanix.activity.R;
import com.brinetro.alipay.AlipayUtils;
import com.brinetro.alipay.PayResult;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.PayWxEntity;
import com.brinetro.dialog.SelectPayDialog;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.brinetro.wxpay.PayUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as the click listener for every button on the screen and as the SelectPayDialog callback,
 * so the dialog can hand the chosen payment method back with an order id and amount.
 */
public class PhoneRechargeActivity extends Activity implements
		View.OnClickListener ,SelectPayDialog.Callback{

	Button back_btn;
	ImageView contact_btn;
	EditText phone_ed;
	Button recharge_btn;
	RelativeLayout info_layout;
	TextView info;
	TextView price;

	Button card10_btn, card20_btn, card30_btn, card50_btn, card100_btn,
			card200_btn, card300_btn, card500_btn;

	Loading loading;
	String phonenumber = null;
	int lenght = 0;
	/**
	 * Request code given to startActivityForResult for the contact picker; onActivityResult reads
	 * only results carrying this code.
	 */
	private static final int PICK_CONTACT_SUBACTIVITY = 2;
	/**
	 * Becomes true only when the latest getPhoneInfo response has code "1", and every failure path
	 * sets it back to false; onClick calls makeOrder only while it is true.
	 */
	Boolean ok = false;

	private String province;
	private String city;
	private String corp;
	/**
	 * Face value from the card buttons, sent as price in the quote request; initUI sets it to
	 * "50".
	 */
	private String price_choose;
	private String merchandiseId;
	/**
	 * Overwritten at each stage: the quoted price from getPhoneInfo, totalMoney from makeOrder,
	 * the amount passed to payZhifu, then total_fee from the alipay response, which pay() uses.
	 */
	private String priceReal;
	private SelectPayDialog dialog;
	private String orderId;
	private String subject;
	private String body;
	/**
	 * Filled from the PAY_WX response just before message 5, whose branch passes it to PayUtil.
	 */
	private PayWxEntity payWxEntity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_phone_recharge);
		initUI();
	}

	private void initUI() {
		// Keeps the soft keyboard hidden when the screen opens, even though phone_ed takes input.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		loading = new Loading(this);
		loading.setCancelable(true);
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		contact_btn = (ImageView) findViewById(R.id.contact_btn);
		contact_btn.setOnClickListener(this);
		phone_ed = (EditText) findViewById(R.id.phone_ed);

		recharge_btn = (Button) findViewById(R.id.recharge_btn);
		recharge_btn.setOnClickListener(this);
		// Recharge stays unclickable with the outline background until the watcher sees a valid
		// 11-digit number.
		recharge_btn.setClickable(false);
		recharge_btn.setBackgroundResource(R.drawable.round_btn_line);
		info_layout = (RelativeLayout) findViewById(R.id.info_layout);
		info_layout.setVisibility(View.INVISIBLE);
		info = (TextView) findViewById(R.id.info);
		price = (TextView) findViewById(R.id.price);
		card10_btn = (Button) findViewById(R.id.btn_10);
		card20_btn = (Button) findViewById(R.id.btn_20);
		card30_btn = (Button) findViewById(R.id.btn_30);
		card50_btn = (Button) findViewById(R.id.btn_50);
		card100_btn = (Button) findViewById(R.id.btn_100);
		card200_btn = (Button) findViewById(R.id.btn_200);
		card300_btn = (Button) findViewById(R.id.btn_300);
		card500_btn = (Button) findViewById(R.id.btn_500);

		card10_btn.setOnClickListener(this);
		card20_btn.setOnClickListener(this);
		card30_btn.setOnClickListener(this);
		card50_btn.setOnClickListener(this);
		card100_btn.setOnClickListener(this);
		card200_btn.setOnClickListener(this);
		card300_btn.setOnClickListener(this);
		card500_btn.setOnClickListener(this);
		price_choose = "50";
		// The 50 card starts highlighted to match that default; a card click later resets all
		// eight before highlighting one.
		card50_btn.setBackgroundResource(R.drawable.round_btn_bg_toumingte);

		phone_ed.addTextChangedListener(new TextWatcher() {
			int beforeLen = 0, afterLen = 0;// 第一个记录字符串长度变化之前的Lenght,第二个记录变化之后的Lenght

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Spaces inserted by afterTextChanged are removed first, so "138 1234 5678" counts
				// as 11 digits.
				if (s.toString().replaceAll(" ", "").length() == 11) {
					if (isMobileNO(s.toString().replaceAll(" ", ""))) {
						recharge_btn.setClickable(true);
						recharge_btn
								.setBackgroundResource(R.drawable.round_btn_bg);
						// Every time the text reaches a valid number the quote is requested again
						// and the stripped number is stored under "hasphone" in the app's shared
						// preferences.
						getPhoneInfo();
						MyApplication.getInstance().getSharedPreferences().setString("hasphone", s.toString()
								.replaceAll(" ", ""));
					} else {
						ToastUtil.showToast(PhoneRechargeActivity.this,
								"请输入正确的手机号码");
						info_layout.setVisibility(View.GONE);
						recharge_btn.setClickable(false);
						recharge_btn
								.setBackgroundResource(R.drawable.round_btn_line);
					}
				} else {
					info_layout.setVisibility(View.GONE);
					recharge_btn.setClickable(false);
					recharge_btn
							.setBackgroundResource(R.drawable.round_btn_line);

				}
			}

			public void afterTextChanged(Editable s) {

				// When the text grows to 4 or 9 characters a space goes before the last typed
				// character: "1381" becomes "138 1" and later "138 12345" becomes "138 1234 5".
				// setText re-enters this watcher, but the new lengths 5 and 10 add no further
				// space.
				String txt = phone_ed.getText().toString();
				afterLen = txt.length();
				if (afterLen > beforeLen) {
					if (txt.length() == 4 || txt.length() == 9) {
						// 如果输入的是4位或9位,添加一个空格
						phone_ed.setText(new StringBuffer(txt).insert(
								txt.length() - 1, " ").toString());

						phone_ed.setSelection(phone_ed.getText().length());// 将光标移到最后
					}
				} else if (txt.startsWith(" ")) {// 如果开头是空格,删除最后一位

					// This setText re-enters the watcher with a shorter text; while it still
					// starts with a space the last character is dropped again, until the leading
					// space is gone or the field is empty.
					phone_ed.setText(new StringBuffer(txt).delete(afterLen - 1,
							afterLen).toString());

					phone_ed.setSelection(phone_ed.getText().length());
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// The length before each edit lets afterTextChanged tell typing from deleting.
				beforeLen = s.length();

			}
		});
		// One dialog is built and reused for every order; with setCancelable(false) the back key
		// does not dismiss it.
		dialog = new SelectPayDialog(this);
		dialog.setAlipayGone();
		dialog.setCallback(this);
		dialog.setCancelable(false);
	}

	/**
	 * Requests carrier, region, real price and merchandiseId for the current number and
	 * price_choose. The sign is MD5Util.createSign over loginSign, userId, the stripped mobile and
	 * price_choose concatenated in that order, so it is built from the same values that are sent.
	 */
	protected void getPhoneInfo() {
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("mobile", phone_ed.getText().toString().replaceAll(" ", ""));
		mHashMap.put("price", price_choose);

		mHashMap.put("sign",
				MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign")
						+ MyApplication.getInstance().getSharedPreferences().getString("userId") + phone_ed.getText().toString().replaceAll(" ", "")+price_choose));
		AsyncRunner.getInstance().request(Contacts.PHONE_CHARGE_INFO, "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						// Clearing ok here keeps the recharge button from ordering after a failed
						// lookup.
						ok = false;
						sendToHandler(0, "请求失败,可能有以下的原因:\n "
								+ "1.请求的服务器异常. \n " + "2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout("phone order=="+values);
							JSONObject jsonObject = new JSONObject(values);

							// Only code "1" is a success; any other code's message becomes the
							// toast. A missing field throws, lands in the catch and also clears
							// ok.
							if (jsonObject.getString("code").equals("1")) {
								province = jsonObject.getString("Province");
								city = jsonObject.getString("City");
								corp = jsonObject.getString("Corp");
								priceReal = jsonObject
										.getString("price");
								merchandiseId = jsonObject
										.getString("merchandiseId");
								ok = true;
								sendToHandler(1, "成功");
							} else {
								ok = false;
								sendToHandler(0,jsonObject.getString("message"));
							}

						} catch (Exception e) {
							ok = false;
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}
					}
				});

	}
	/**
	 * Creates the order from the quoted merchandiseId and priceReal; unlike getPhoneInfo the
	 * signed string ends with merchandiseId instead of the price. On code "1" it stores orderId
	 * and replaces priceReal with totalMoney before message 2 opens the pay dialog.
	 */
	protected void makeOrder() {
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("mobile", phone_ed.getText().toString().replaceAll(" ", ""));
		mHashMap.put("merchandiseId", merchandiseId);
		mHashMap.put("price", priceReal);
		mHashMap.put("sign",
				MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign")
						+ MyApplication.getInstance().getSharedPreferences().getString("userId") + phone_ed.getText().toString().replaceAll(" ", "")+merchandiseId));
		AsyncRunner.getInstance().request(Contacts.PHONE_CHARGE, "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "请求失败,可能有以下的原因:\n "
												+ "1.请求的服务器异常. \n " + "2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout("phone order=="+values);
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {

								orderId = jsonObject.getString("orderId");
								priceReal = jsonObject.getString("totalMoney");
								sendToHandler(2, "成功");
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
	 * Runs for message 1; info shows province and city joined directly, two spaces, then corp, and
	 * price wraps priceReal in the 售价/元 text.
	 */
	private void showPrice() {
		loading.cancel();
		recharge_btn.setVisibility(View.VISIBLE);
		recharge_btn.setClickable(true);
		info_layout.setVisibility(View.VISIBLE);
		info.setText(province + city + "  " + corp);
		price.setText("售价:" + priceReal + "元");
	}

	/**
	 * Created on the activity's main thread, so whatever thread the request callbacks and payment
	 * runnables use, the view changes below run on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loading.cancel();
				// Every message 0 comes from sendToHandler, so obj is the error text.
				ToastUtil.showToast(PhoneRechargeActivity.this,msg.obj.toString());
				break;
			case 1:
				recharge_btn.setClickable(true);
				recharge_btn.setBackgroundResource(R.drawable.round_btn_bg);
				showPrice();
				break;
			case 2:
				// Locale.US keeps the dot as decimal separator on any device locale; totalMoney
				// "49.8" is shown as "49.80". priceReal must parse as a float here or parseFloat
				// throws.
				DecimalFormat dt = (DecimalFormat) NumberFormat.getInstance(Locale.US);
				dt.applyPattern("0.00");
				dialog.setOrderId(orderId, dt.format(Float.parseFloat(priceReal)).toString(), "",1);
				dialog.show();
				loading.cancel();
				break;
			case 5:
				PayUtil payUtil = new PayUtil(PhoneRechargeActivity.this, payWxEntity);
				payUtil.genPayReq();
			break;
			case 6://开始支付
				// The spinner goes away before pay() hands control to the SDK on its own thread.
				loading.cancel();
				pay();
				break;
			case 7:
				// obj is the Boolean that check() put in directly. True moves on to the alipay
				// order request with the spinner still shown, and message 6 or 0 cancels it later.
				boolean isExit = (Boolean) msg.obj;
				if (isExit) {
					alipay(orderId, priceReal, "",0);
				}else {
					loading.cancel();
					Toast.makeText(PhoneRechargeActivity.this, "请先安装支付宝", Toast.LENGTH_SHORT).show();
				}
				break;
			case 8:
				// obj is the raw result string returned by PayTask.pay inside pay().
				PayResult payResult = new PayResult((String) msg.obj);
				// 获取交易成功信息
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PhoneRechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PhoneRechargeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else {
						// 其他值判断为支付失败
						Toast.makeText(PhoneRechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				loading.cancel();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Posts its String argument as obj; message 7 and 8 carry other payloads, so their senders
	 * build the Message themselves.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = msg;
		handler.sendMessage(message);
	}

	/**
	 * Accepts exactly 11 digits: a 1, then 3 to 9, then nine more, and matches() must cover the
	 * whole trimmed string. "13812345678" passes, "12812345678" fails on its second digit, and
	 * "+8613812345678" fails on the plus.
	 */
	public boolean isMobileNO(String mobiles) {
		String telRegex = "[1][3-9]\\d{9}";// "[1]"代表第1位为数字1,"[3-9]"代表第二位可以为3～9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.trim().matches(telRegex);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.recharge_btn:
			// Only empty text is stopped here; a non-empty number still needs ok from a successful
			// quote, otherwise the click does nothing.
			if (TextUtils.isEmpty(phone_ed.getText().toString())) {
				Toast.makeText(this, "请输入您要充值的手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			if(ok){
				makeOrder();
			}
			break;
		case R.id.contact_btn:
			// 调用系统联系人
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			// Limits the picker to phone-number rows, so the returned URI points at a single phone
			// data row.
			intent.setType("vnd.android.cursor.dir/phone_v2");
			startActivityForResult(intent, PICK_CONTACT_SUBACTIVITY);
			break;
		// Each card sets price_choose, resets all card backgrounds, highlights itself, and
		// re-requests the quote when the stripped field holds 11 characters. The response then
		// updates ok and the shown price.
		case R.id.btn_10:
			price_choose = "10";
			initAllCardBtn();
			card10_btn.setBackgroundResource(R.drawable.round_btn_bg_toumingte);
			if(phone_ed.getText().toString().replaceAll(" ","").length()==11){
				getPhoneInfo();
			}
			break;
		case R.id.btn_20:
		    price_choose = "20";
			initAllCardBtn();
			card20_btn.setBackgroundResource(R.drawable.round_btn_bg_toumingte);
			if(phone_ed.getText().toString().replaceAll(" ","").length()==11){
				getPhoneInfo();
			}
			break;
		case R.id.btn_30:
		    price_choose = "30";
			initAllCardBtn();
			card30_btn.setBackgroundResource(R.drawable.round_btn_bg_toumingte);
			if(phone_ed.getText().toString().replaceAll(" ","").length()==11){
				getPhoneInfo();
			}
			break;
		case R.id.btn_50:
		    price_choose = "50";
			initAllCardBtn();
			card50_btn.setBackgroundResource(R.drawable.round_btn_bg_toumingte);
			if(phone_ed.getText().toString().replaceAll(" ","").length()==11){
				getPhoneInfo();
			}
			break;
		case R.id.btn_100:
		    price_choose = "100";
			initAllCardBtn();
			card100_btn.setBackgroundResource(R.drawable.round_btn_bg_toumingte);
			if(phone_ed.getText().toString().replaceAll(" ","").length()==11){
				getPhoneInfo();
			}
			break;
		case R.id.btn_200:
		    price_choose = "200";
			initAllCardBtn();
			card200_btn.setBackgroundResource(R.drawable.round_btn_bg_toumingte);
			if(phone_ed.getText().toString().replaceAll(" ","").length()==11){
				getPhoneInfo();
			}
			break;
		case R.id.btn_300:
		    price_choose = "300";
			initAllCardBtn();
			card300_btn.setBackgroundResource(R.drawable.round_btn_bg_toumingte);
			if(phone_ed.getText().toString().replaceAll(" ","").length()==11){
				getPhoneInfo();
			}
			break;
		case R.id.btn_500:
		    price_choose = "500";
			initAllCardBtn();
			card500_btn.setBackgroundResource(R.drawable.round_btn_bg_toumingte);
			if(phone_ed.getText().toString().replaceAll(" ","").length()==11){
				getPhoneInfo();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Only a RESULT_OK pick with the contact request code is read, and only the first row of the
	 * returned cursor.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PICK_CONTACT_SUBACTIVITY:
			// 如果返回成功
			if (resultCode == RESULT_OK) {
				// 从data中取出uri
				Uri uri = data.getData();
				// managedQuery leaves the cursor to the activity to manage.
				Cursor cursor = managedQuery(uri, null, null, null, null);
				if (cursor.moveToFirst()) {
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						MyApplication.getInstance().logout("cursor" + i + ":"
								+ cursor.getString(i));
						MyApplication.getInstance().logout("cursor" + i + ":"
								+ cursor.getColumnName(i));
					}
					MyApplication.getInstance().logout("index" + cursor.getColumnIndex("data1"));
					// "data1" holds the number on phone rows; spaces are removed so "138 1234
					// 5678" becomes "13812345678" before validation.
					String number = cursor.getString(cursor.getColumnIndex("data1")).replace(" ","");
					// 设置到editText里面显示。
					if (isMobileNO(number.trim())) {
						// Setting the text fires the TextWatcher, which validates and requests the
						// quote as if the number were typed.
						phone_ed.setText(number.trim());
					} else {
						Toast.makeText(this, "请选择正确的手机号码", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the contact id from the cursor's current row, queries that contact's phone rows and
	 * returns the last number of type 2 (ContactsContract's TYPE_MOBILE). It returns "" when the
	 * cursor is empty or no such row exists, and strips spaces only when the number has at least
	 * 11 characters.
	 */
	private String getContactPhone(Cursor cursor) {
		int phoneNum = 0;
		String phone = "";
		int phoneColumn = cursor
				.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
		/**
		 * 得到手机号码 移动电话:Mobile Number 固定工作电话:Work Phone Number
		 **/
		if (cursor.getCount() > 0) {
			phoneNum = cursor.getInt(phoneColumn);
			if (phoneNum > 0) {
				// 获得联系人的ID号
				int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
				String contactId = cursor.getString(idColumn);
				// 获得联系人电话的cursor
				Cursor phones = getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ "=" + contactId, null, null);
				if (phones.moveToFirst()) {
					while (!phones.isAfterLast()) {
						int index = phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
						int typeindex = phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
						String phoneNumber = phones.getString(index);
						int phone_type = phones.getInt(typeindex);

						MyApplication.getInstance().logout("phone:"+phoneNum+"--type"+phone_type+index);
						// A later mobile row overwrites an earlier one, so a contact with two
						// mobile numbers yields the last in cursor order.
						switch (phone_type) {
						case 2:
							phone = phoneNumber;
							break;
						default:
							break;
						}
						phones.moveToNext();
					}

					if (!phones.isClosed()) {
						phones.close();
					}

				}

			}
			if (phone != null && phone.length() >= 11) {
				phone = phone.replaceAll(" ","");
			}

		} else {
			phone = "";
		}
		return phone;
	}

	/**
	 * Puts all eight cards on the unselected background so the caller can highlight exactly one.
	 */
	void initAllCardBtn() {
		card10_btn.setBackgroundResource(R.drawable.round_btn_bg_quan);
		card20_btn.setBackgroundResource(R.drawable.round_btn_bg_quan);
		card30_btn.setBackgroundResource(R.drawable.round_btn_bg_quan);
		card50_btn.setBackgroundResource(R.drawable.round_btn_bg_quan);
		card100_btn.setBackgroundResource(R.drawable.round_btn_bg_quan);
		card200_btn.setBackgroundResource(R.drawable.round_btn_bg_quan);
		card300_btn.setBackgroundResource(R.drawable.round_btn_bg_quan);
		card500_btn.setBackgroundResource(R.drawable.round_btn_bg_quan);
	}
	/**
	 * Runs only when MyApplication reports support, otherwise it toasts an error. orderAmount and
	 * the sign use the priceReal field, not pay_amount, and the sign covers loginSign, order_id
	 * and priceReal. On code "1" a new PayWxEntity is filled and message 5 starts the client
	 * request.
	 */
	@Override
	public void payWx(String order_id, String pay_amount, String time, int pos) {
		if(MyApplication.getInstance().isSurportWxPay()){
			loading.show();
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			mHashMap.put("orderId", order_id);
			mHashMap.put("paymentId", "02");
			mHashMap.put("channelCode", "02");
			mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
			mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
			mHashMap.put("spbillCreateIp", "127.0.0.1");
			mHashMap.put("orderAmount", priceReal);
			mHashMap.put("item", "智慧商城商品");
			mHashMap.put("detail", "智慧商城商品");
			mHashMap.put("attach", "attach");
			mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance()
					.getSharedPreferences().getString("loginSign"), order_id, priceReal));
			AsyncRunner.getInstance().request(Contacts.PAY_WX, "POST",
					mHashMap.entrySet(), new AsyncListener() {

						@Override
						public void onException(Object exceptionInfo) {
							sendToHandler(0, "请求失败,可能有以下的原因:\n "
													+ "1.请求的服务器异常. \n " + "2.你的网络异常,请检查你的网络.");
						}

						@Override
						public void onComplete(String values) {
							try {
								JSONObject jsonObject = new JSONObject(values);
								if (jsonObject.getString("code").equals("1")) {
									payWxEntity = new PayWxEntity();
									payWxEntity.setOrderId(jsonObject.getString("orderId"));
									payWxEntity.setPrepayId(jsonObject.getString("prepayid"));
									payWxEntity.setTotalFee(jsonObject.getString("total_fee"));
									payWxEntity.setAppid(jsonObject.getString("appid"));
									payWxEntity.setAppkey(jsonObject.getString("appkey"));
									payWxEntity.setNoncestr(jsonObject.getString("nonce_str"));
									payWxEntity.setPartnerid(jsonObject.getString("mchId"));
									payWxEntity.setTimestamp(jsonObject.getString("timestamp"));
									sendToHandler(5, "获取成功");
								} else {
									sendToHandler(0, jsonObject.getString("message"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								sendToHandler(0, "数据解析异常!");
							}
						}
					});
		}else{
			sendToHandler(0, "您的手机未安装微信或微信版本过低");
		}
	}

	/**
	 * Fetches the Alipay order parameters and hands the "core" object to AlipayUtils.setParams
	 * before message 6, so pay() runs after they are set. body is read only when present and
	 * otherwise keeps its earlier value, and priceReal becomes total_fee.
	 */
	private void alipay(String order_id, String order_amount, String order_time, int position) {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("orderId", order_id);
		mHashMap.put("orderAmount", order_amount);
		mHashMap.put("paymentId", "01");
		mHashMap.put("channelCode", "02");
		mHashMap.put("subject", "智慧社区商品");
		mHashMap.put("body", "智慧社区商品");
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"), order_id, order_amount));
		AsyncRunner.getInstance().request(Contacts.PAY_ALIPAY, "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "请求失败,可能有以下的原因:\n "
												+ "1.请求的服务器异常. \n " + "2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout(values);
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								JSONObject json = jsonObject.getJSONObject("core");
								subject = json.getString("subject");
								if (json.has("body")) {
									body = json.getString("body");
								}
								priceReal = json.getString("total_fee");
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

	@Override
	public void pay(String order_id, String pay_amount, String time, int pos) {
	}

	/**
	 * Alipay choice from the dialog: stores its order id and amount, then check() confirms an
	 * Alipay account exists before any order request is sent.
	 */
	@Override
	public void payZhifu(String order_id, String order_amount, String time, int pos) {
		orderId=order_id;
		priceReal=order_amount;
		check();
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	private void pay() {
		// 订单
		String orderInfo = AlipayUtils.getOrderInfo(subject, body, priceReal);
		// 对订单做签名
		String sign = AlipayUtils.sign(orderInfo);
		// If encoding threw, the unencoded sign would be appended; the Java platform supports
		// UTF-8.
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + AlipayUtils.getSignType();
		// PayTask.pay blocks until the user finishes in the SDK, so it runs on a new thread and
		// its result goes to the handler as message 8.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PhoneRechargeActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = 8;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		// 异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	/**
	 * Shows the spinner, calls PayTask.checkAccountIfExist off the main thread and posts the
	 * Boolean as message 7. That message either continues to alipay or toasts that the app must be
	 * installed.
	 */
	private void check() {
		loading.show();
		Runnable checkRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(PhoneRechargeActivity.this);
				// 调用查询接口，获取查询结果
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
}
