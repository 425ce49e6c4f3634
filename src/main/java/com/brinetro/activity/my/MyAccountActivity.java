/*
 * Shows the signed-in user's account page: it binds the profile header, the order-status shortcuts
 * and the menu rows, and sends each tap to another screen, or to the login screen when no login
 * sign is stored. On each start with a login sign, it requests the profile. That callback fills
 * the name, mobile, sex and icon fields, then sends message 1001 to the handler. The handler draws
 * the header and requests order counts, whose callback fills three counters and sends
 * GET_ORDER_COUNT to draw the badges. A broadcast receiver registered in onResume and removed in
 * onDestroy sends unread-message counts to the same handler, so the network and broadcast
 * callbacks in this class update views only through it.
 */
package com.brinetro.activity.my;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welretor.app.view.RoundCornerImageView;
import com.welretor.util.image.UploadUtil;
import com.brinetro.activity.BaseActivity;
import com.brinetro.application.MyApplication;
import com.brinetro.fragment.BaseFragment;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.brinetro.zxing.EncodingHandler;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravanix.activity.R;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Fragment acting as the account tab; it implements the click listener itself, so every row and
 * shortcut registered in onCreateView is dispatched by id in onClick.
 */
@SuppressLint("NewApi")
public class MyAccountActivity extends BaseFragment implements View.OnClickListener {

	String msgNum;

	RoundCornerImageView user_logo;

	TextView user_shortname;

	RelativeLayout my_userinfo;

	RelativeLayout my_order;

	LinearLayout my_integral;
	RelativeLayout my_address;
	RelativeLayout my_msg;
	RelativeLayout my_more;
	RelativeLayout my_circle;
	RelativeLayout btn_homemake;

	private File img;
	private File doc;

	Loading loading;
	/**
	 * Relative path of the user's icon, appended to Contacts.FILE_ADDRESS for loading. When it is
	 * empty, the handler picks a built-in drawable from user_sex instead; it is set by the profile
	 * response and by the user-info screen's result.
	 */
	String fileUrl = "";
	/**
	 * Upload settings built in onCreateView: the target folder is derived from the stored userId,
	 * and rename and overwrite are both "true".
	 */
	private HashMap<String, String> params;
	private UploadUtil uploadUtil;
	String upPath;
	private SharedPreferences sp;
	Button cart_num;

	/**
	 * Handler code for unread-count updates. It has the same value, 100, as the user-info request
	 * code, but handler codes and request codes are never compared with each other.
	 */
	private static final int MSG = 100;

	LinearLayout btn_quickmark;

	private static final int GET_ORDER_COUNT = 21;
	private static final int GET_ORDER_COUNT_FAILED = 22;

	RelativeLayout btn_obligation, btn_shipments, btn_receiving,
			btn_trade_success, btn_aftermarket;

	/**
	 * Filled by the order-count callback before it sends GET_ORDER_COUNT, so the handler reads the
	 * counts from that response. They start at 0, which keeps all three badges hidden.
	 */
	private int orderToPay = 0, orderToSend = 0, orderToGet = 0;

	@Override
	@SuppressLint("NewApi")
		public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	@SuppressLint("NewApi")
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_myaccount, container,
				false);

		((BaseActivity) getActivity()).checkMenuItem(4);
		// The block below only prepares the upload parameters and a camera file path under
		// MyApplication.PATH_IMG; it reads the current userId once, when the view is created.
		uploadUtil = new UploadUtil();
		{
			params = new HashMap<String, String>();
			params.clear();
			params.put(
					"path",
					"/app/"
							+ MyApplication.getInstance().getSharedPreferences()
									.getString("userId") + "/logo");
			params.put("rename", "true");
			params.put("overwrite", "true");
			doc = new File(MyApplication.PATH_IMG + "/test_camera");
		}
		
		loading = new Loading(getActivity());
		loading.setCancelable(true);
		user_logo = (RoundCornerImageView) view
				.findViewById(R.id.user_logo);
		user_shortname = (TextView) view.findViewById(R.id.text_user);
		my_msg = (RelativeLayout) view.findViewById(R.id.btn_my_msg);
		my_msg.setOnClickListener(this);
		// The unread badge is looked up inside the message row, not the whole layout; onStart, the
		// handler and the logged-out branch all toggle its visibility.
		cart_num = (Button) my_msg.findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_toast_fail_dest5_deviate);
		my_order = (RelativeLayout) view.findViewById(R.id.btn_my_order1);
		my_order.setOnClickListener(this);
		my_integral = (LinearLayout) view.findViewById(R.id.btn_my_integral);
		my_integral.setOnClickListener(this);

		my_circle = (RelativeLayout) view.findViewById(R.id.my_circle);
		my_circle.setOnClickListener(this);

		my_address = (RelativeLayout) view.findViewById(R.id.btn_my_address);
		my_address.setOnClickListener(this);
		my_userinfo = (RelativeLayout) view.findViewById(R.id.my_userinfo);
		my_userinfo.setOnClickListener(this);
		my_more = (RelativeLayout) view.findViewById(R.id.btn_my_more);
		my_more.setOnClickListener(this);
		btn_homemake = (RelativeLayout) view.findViewById(R.id.btn_my_homemake);
		btn_homemake.setOnClickListener(this);

		// These three count badges are shown only by the GET_ORDER_COUNT case and are hidden when
		// logged out or when a count is zero or below.
		btn_order_pay = (Button) view.findViewById(R.id.btn_order_pay);
		btn_order_send = (Button) view.findViewById(R.id.btn_order_send);
		btn_order_get = (Button) view.findViewById(R.id.btn_order_get);

		sp = getActivity().getSharedPreferences("user",
				 getActivity().MODE_PRIVATE);
		btn_quickmark = (LinearLayout) view
				.findViewById(R.id.btn_quickmark);
		btn_obligation = (RelativeLayout) view
				.findViewById(R.id.btn_obligation);
		btn_shipments = (RelativeLayout) view
				.findViewById(R.id.btn_shipments);
		btn_receiving = (RelativeLayout) view.findViewById(R.id.btn_receiving);
		btn_trade_success = (RelativeLayout) view
				.findViewById(R.id.btn_trade_success);
		btn_aftermarket = (RelativeLayout) view
				.findViewById(R.id.btn_aftermarket);
		
		btn_quickmark.setOnClickListener(this);
		btn_obligation.setOnClickListener(this);
		btn_shipments.setOnClickListener(this);
		btn_receiving.setOnClickListener(this);
		btn_trade_success.setOnClickListener(this);
		btn_aftermarket.setOnClickListener(this);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// A login sign counts as present only if it is non-null and non-empty. A null value passes
		// the first test, because "".equals(null) is false, and is then rejected by the second.
		if (!"".equals(MyApplication.getInstance().getSharedPreferences()
				.getString("loginSign"))
				&& MyApplication.getInstance().getSharedPreferences()
						.getString("loginSign") != null) {
			// Starts the chain that ends in the badge update. The profile callback triggers the
			// order-count request through the handler, so counts are refreshed on every start
			// while logged in.
			httpGetCountdetail();
			// The stored msgnum string is shown as-is unless it is empty or "0". For example, "5"
			// shows a visible badge reading 5, while "0" hides it.
			if (!TextUtils.isEmpty(MyApplication.getInstance()
					.getSharedPreferences().getString("msgnum"))) {
				if (!MyApplication.getInstance().getSharedPreferences()
						.getString("msgnum").equals("0")) {
					cart_num.setVisibility(View.VISIBLE);
					cart_num.setText(MyApplication.getInstance()
							.getSharedPreferences().getString("msgnum"));
				} else {
					setIsShow(false);
					cart_num.setVisibility(View.INVISIBLE);
				}
			} else {
				setIsShow(false);
				cart_num.setVisibility(View.INVISIBLE);
			}
		} else {

			// Logged-out state: the badges are hidden, the header shows the login/register prompt,
			// and a default icon is used. No request is sent.
			cart_num.setVisibility(View.INVISIBLE);
			user_shortname.setText("登录/注册");
			user_logo
					.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_scale_indicator);
			btn_order_pay.setVisibility(View.INVISIBLE);
			btn_order_get.setVisibility(View.INVISIBLE);
			btn_order_send.setVisibility(View.INVISIBLE);
		}

	}

	@Override
		public void onResume() {
		super.onResume();
		// Registers on every resume, while onDestroy unregisters only once.
		registerPushBroadcast();
	}

	@Override
		public void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered in onResume.
		getActivity().unregisterReceiver(receive);
	}

	/**
	 * Builds a QR bitmap for the link Contacts.IP_ADDRESS + "reg?u=" + Base64(userId). It returns
	 * null if the userId is empty or encoding throws WriterException, and the caller then leaves
	 * the image unchanged.
	 */
	private Bitmap getQRPhoto() {

		Bitmap qrBitmap = null;
		if (!"".equals(MyApplication.getInstance().getSharedPreferences()
				.getString("userId"))) {

			try {

				byte[] intPhone = MyApplication.getInstance()
						.getSharedPreferences().getString("userId").getBytes();
				// Base64.DEFAULT wraps long output and ends with a newline, so the raw string
				// carries line breaks that the next step strips out.
				String bString = Contacts.IP_ADDRESS + "reg?u="
						+ Base64.encodeToString(intPhone, Base64.DEFAULT);
				if (bString != null) {
					// The pattern matches runs of whitespace, including tabs, carriage returns and
					// newlines, and replaceAll("") deletes them. The later replaceAll(" ", "")
					// removes any remaining spaces before encoding.
					Pattern p = Pattern.compile("\\s*|\t|\r|\n");
					Matcher m = p.matcher(bString);
					bString = m.replaceAll("");// 去除分享地址里面的回车
				}
				qrBitmap = EncodingHandler.createQRCode(
						bString.replaceAll(" ", ""), 200, 0);

			} catch (WriterException e) {
				e.printStackTrace();
			}

		}
		return qrBitmap;

	}

	@Override
	@SuppressLint("NewApi")
		public void onClick(View v) {
		// The same login test as onStart. Without a login sign, every tap, whatever its id, opens
		// LoginActivity instead.
		if (!"".equals(MyApplication.getInstance().getSharedPreferences()
				.getString("loginSign"))
				&& MyApplication.getInstance().getSharedPreferences()
						.getString("loginSign") != null) {
			switch (v.getId()) {

			case R.id.btn_quickmark: {

				// The QR dialog needs a userId because the link encodes it; without one, a "not
				// logged in" toast is shown.
				if (!TextUtils.isEmpty(MyApplication.getInstance()
						.getSharedPreferences().getString("userId"))) {
					LayoutInflater mInflater = getActivity()
							.getLayoutInflater();
					View view = mInflater.inflate(R.layout.dialog_quickmark,
							null);
					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(view);
					ImageView imgBtn = (ImageView) view
							.findViewById(R.id.btn_close);
					ImageView qr = (ImageView) view.findViewById(R.id.qr);
					Bitmap bitmap = getQRPhoto();
					if (bitmap != null) {
						qr.setImageBitmap(bitmap);
					}
					imgBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});

					// The dialog closes by the close icon or by touching outside it.
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				} else {
					ToastUtil.showToast(getActivity(), "用户未登录");
				}
			}
				break;

			case R.id.btn_my_integral:
				intent = new Intent(getActivity(), MyIntegralActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.my_userinfo:
				// Request code 100 ties this launch to onActivityResult, which reads the new icon
				// path back from the result.
				intent = new Intent(getActivity(), MyUserInfoActivity.class);
				startActivityForResult(intent, 100);
				break;
			case R.id.btn_my_order1:
				intent = new Intent(getActivity(), MyOderActivity.class);
				intent.putExtra("statusName", "全部");
				getActivity().startActivity(intent);
				break;
			// Each order shortcut opens the same order list; only the statusName extra differs,
			// and the list screen receives that label as its filter.
			case R.id.btn_obligation:
				intent = new Intent(getActivity(), MyOderActivity.class);
				intent.putExtra("statusName", "待付款");

				getActivity().startActivity(intent);
				break;
			case R.id.btn_shipments:
				intent = new Intent(getActivity(), MyOderActivity.class);
				intent.putExtra("statusName", "待发货");

				getActivity().startActivity(intent);
				break;
			case R.id.btn_receiving:
				intent = new Intent(getActivity(), MyOderActivity.class);
				intent.putExtra("statusName", "待收货");

				getActivity().startActivity(intent);
				break;
			case R.id.btn_trade_success:
				intent = new Intent(getActivity(), MyOderActivity.class);
				intent.putExtra("statusName", "交易成功");

				getActivity().startActivity(intent);
				break;
			case R.id.btn_aftermarket:
				intent = new Intent(getActivity(), MyOderActivity.class);
				intent.putExtra("statusName", "客服调解");
				getActivity().startActivity(intent);
				break;
			case R.id.btn_my_address:
				intent = new Intent(getActivity(), MyAddressActivity.class);
				intent.putExtra("type", "read");
				getActivity().startActivity(intent);
				break;
			case R.id.btn_my_msg:

				intent = new Intent(getActivity(), MyMsgActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.my_circle:
				intent = new Intent(getActivity(), MyCircleActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.btn_my_homemake:
				intent = new Intent(getActivity(), HomeMakeActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_my_more:
				intent = new Intent(getActivity(), MoreActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		} else {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
	}

/**
 * Created with the no-argument constructor, so it runs messages on the looper of the thread that
 * builds the fragment. Every view update from the network and broadcast callbacks is routed here
 * through sendToHandler.
 */
private Handler handler = new Handler() {
@SuppressLint("NewApi")
@Override
public void handleMessage(Message msg) {
	super.handleMessage(msg);


	switch (msg.what) {
	// Code 0 carries an error or server message in obj; it dismisses the loading dialog and shows
	// the text as a toast.
	case 0:

		loading.cancel();
		ToastUtil.showToast(getActivity(), msg.obj.toString());
		break;

	// Profile loaded. The nickname is preferred, and the mobile number is used when the nickname
	// is empty.
	case 1001:
		loading.cancel();
		if (realName.length() != 0) {
			user_shortname.setText(realName);
		} else {
			user_shortname.setText(user_mobileStr);
		}
		// With no icon path, the sex field chooses the drawable: "", "0" and "1" each map to a
		// different image; any other value leaves the current image.
		if (TextUtils.isEmpty(fileUrl)) {
			if(user_sex.equals("")){
				user_logo
				.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal);
			}else if(user_sex.equals("0")){
				user_logo
				.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_scale_indicator_night);

			}else if(user_sex.equals("1")){
				user_logo
				.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_search_space);
			} 
		} else {
			ImageLoader.getInstance().displayImage(
					Contacts.FILE_ADDRESS + fileUrl, user_logo,
					MyApplication.Circle_IMAGEOPTIONS);
		}
		
		// The order-count request is sent only after the profile has been drawn, which fixes the
		// order of the two requests.
		httpGetOrderCount();
		break;

	case MSG:

		cart_num.setVisibility(View.VISIBLE);
		cart_num.setText(msg.obj.toString());
		break;
	
	// Each badge shows its count only when the count is above zero. For example, toPay = 3 shows
	// "3" on the pay badge, while 0 or a negative value hides it.
	case GET_ORDER_COUNT:
		
		if (orderToPay <= 0) {
			btn_order_pay.setVisibility(View.INVISIBLE);
		} else {
			btn_order_pay.setText(orderToPay + "");
			btn_order_pay.setVisibility(View.VISIBLE);
		}

		if (orderToGet <= 0) {
			btn_order_get.setVisibility(View.INVISIBLE);
		} else {
			btn_order_get.setText(orderToGet + "");
			btn_order_get.setVisibility(View.VISIBLE);
		}

		if (orderToSend <= 0) {
			btn_order_send.setVisibility(View.INVISIBLE);
		} else {
			btn_order_send.setText(orderToSend + "");
			btn_order_send.setVisibility(View.VISIBLE);
		}
		break;
	default:
		break;
	}
}
};

/**
 * Takes a pooled Message from the handler and posts it, so callers on any thread can hand a code
 * and a string to the handler.
 */
public void sendToHandler(int flag, String obj) {
		Message msg = handler.obtainMessage();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}

	private BroadcastReceiver receive = new BroadcastReceiver() {

@Override
	public void onReceive(Context context, Intent intent) {
		// Only broadcasts with action "1" are handled; their "num" extra becomes the unread badge
		// text through the MSG case.
		if (intent.getAction().equals("1")) {
			sendToHandler(MSG, intent.getStringExtra("num"));
		}
	}
};

private void registerPushBroadcast() {
IntentFilter filter = new IntentFilter();
filter.addAction("1");
getActivity().registerReceiver(receive, filter);
	}

@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs only for the user-info screen launched with code 100 and a RESULT_OK result. Its
		// "logo" extra replaces fileUrl and reloads the icon right away.
		if (requestCode == 100 && resultCode == getActivity().RESULT_OK) {
			fileUrl = data.getStringExtra("logo");
			ImageLoader.getInstance().displayImage(
					Contacts.FILE_ADDRESS + fileUrl, user_logo,
					MyApplication.Circle_IMAGEOPTIONS);
		}
		}

	String user_mobileStr, user_birthdayStr;
	String realName;
	String user_sex;

	private Intent intent;
	Button btn_order_pay, btn_order_send, btn_order_get;

	/**
	 * Posts userId plus an MD5 sign of the userId to Contacts.USER_INFO. On code "1" it copies the
	 * RsUser fields into this fragment and sends 1001; otherwise it sends the server message as
	 * code 0.
	 */
	private void httpGetCountdetail() {
	HashMap<String, Object> mHashMap = new HashMap<String, Object>();
	mHashMap.put(
			"userId",
			MyApplication.getInstance().getSharedPreferences()
					.getString("userId"));
	mHashMap.put(
			"sign",
			MD5Util.createSign(MyApplication.getInstance()
					.getSharedPreferences().getString("userId")));
	
		AsyncRunner.getInstance().request(Contacts.USER_INFO,
				"POST", mHashMap.entrySet(), new AsyncListener() {
					
					public void onException(Object exceptionInfo) {
						sendToHandler(
								0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						MyApplication.getInstance()
								.logout("httpGetCountdetail----" + values);
						try {
							JSONObject jsonObject = new JSONObject(values);
							// Only the string code "1" is success; any other code sends the
							// server's message to the handler as a toast.
							if (jsonObject.getString("code").equals("1")) {
								JSONObject jsonObject2 = new JSONObject(
										jsonObject.getString("RsUser"));
								user_mobileStr = jsonObject2
										.getString("mobile");
								user_birthdayStr = jsonObject2
										.getString("birthday");
								realName = jsonObject2.getString("nickName");
								// All of these fields are assigned before 1001 is sent, because
								// the handler reads realName, user_mobileStr, fileUrl and user_sex
								// as soon as it receives the message.
								fileUrl = jsonObject2.getString("iconUrl");
								user_sex = jsonObject2.getString("sex");
								sendToHandler(1001, "信息获取成功");
							} else {

								sendToHandler(0,
										jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}
					}
				});
	}

	/**
	 * Posts userId and loginSign to Contacts.ORDER_COUNT and maps toSh to orderToGet, toPay to
	 * orderToPay and toFh to orderToSend, then signals GET_ORDER_COUNT.
	 */
	private void httpGetOrderCount() {
	HashMap<String, Object> mHashMap = new HashMap<String, Object>();
	mHashMap.put(
			"userId",
			MyApplication.getInstance().getSharedPreferences()
					.getString("userId"));
	mHashMap.put(
			"loginSign",
			MyApplication.getInstance().getSharedPreferences()
					.getString("loginSign"));
	// The signed string is loginSign followed directly by userId, so swapping the order produces a
	// different sign.
	mHashMap.put(
			"sign",
			MD5Util.createSign(MyApplication.getInstance().getSharedPreferences()
					.getString("loginSign")
					+ MyApplication.getInstance().getSharedPreferences()
							.getString("userId")));
		AsyncRunner.getInstance().request(Contacts.ORDER_COUNT,
			"POST", mHashMap.entrySet(), new AsyncListener() {			
				public void onException(Object exceptionInfo) {
							sendToHandler(
									0,
									"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
						}

						@Override
						public void onComplete(String values) {
							MyApplication.getInstance().logout("httpGetOrderCount----" + values);
							try {
								JSONObject jsonObject = new JSONObject(values);
								// The counters are written only on code "1" and only if all three
								// integers parse. If a later key fails, the earlier counters keep
								// their new values, no badge update is sent, and the parse-error
								// toast is shown.
								if (jsonObject.getString("code").equals("1")) {
									orderToGet = jsonObject
											.getInt("toSh");

									orderToPay = jsonObject
											.getInt("toPay");

									orderToSend = jsonObject
											.getInt("toFh");

									
									sendToHandler(GET_ORDER_COUNT, "");
								} else {

									sendToHandler(0,
											jsonObject.getString("message"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								sendToHandler(0, "数据解析异常!");
							}
						}
					});
			
	}

	}
