/*
 * A settings screen that shows the app's version name and handles taps for back, about, feedback,
 * cache clearing and logout through one click listener. Logout either goes straight to the success
 * path when no login sign is stored, or posts a signed request to the server first. Server replies
 * and local shortcuts are both turned into messages for the handler, which shows toasts, clears
 * the stored user keys and leaves the screen.
 */
package com.brinetro.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinetro.application.MyApplication;
import com.brinetro.bean.Version;
import com.brinetro.dialog.VersionDialog;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.service.MyPushService;
import com.brinetro.service.UpdateVersionService;
import com.brinetro.util.CommonUtil;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataCleanManager;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravanix.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

public class MoreActivity extends Activity implements View.OnClickListener {
	Button back_btn;
	RelativeLayout about_layout;
	RelativeLayout version_layout;
	private CommonUtil commonUtil;
	TextView versionNum;
	SharedPreferences sp;
	Button login_out;
	RelativeLayout btn_feedback;
	RelativeLayout message_layout;
	VersionDialog versionDialog;
	RelativeLayout record_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_more);
		initUI();
	}

	private void initUI() {
		commonUtil = new CommonUtil(this);
		versionDialog = new VersionDialog(this);
		// The back button is looked up with a constant from the navigation SDK's R class rather
		// than R.id; onClick matches the same constant, so the two must stay in step.
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		message_layout = (RelativeLayout) findViewById(R.id.message_layout);
		btn_feedback = (RelativeLayout) findViewById(R.id.btn_feedback);
		versionNum = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_space_search_ing);
		login_out = (Button) findViewById(R.id.login_out);
		record_layout = (RelativeLayout)findViewById(R.id.btn_clear_cache);
		back_btn.setOnClickListener(this);
		message_layout.setOnClickListener(this);
		login_out.setOnClickListener(this);
		btn_feedback.setOnClickListener(this);
		record_layout.setOnClickListener(this);
		try {
			// Reads the version name of this app's own package; if the lookup throws, the text
			// view keeps its layout text.
			versionNum.setText(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same SDK constant used for back_btn in initUI.
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		case R.id.message_layout: {
			// The message row opens AboutActivity; version_layout and about_layout are never bound
			// here.
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.btn_clear_cache:
			try{
				 // All three clears share one try block: a failure in any of them shows the
				 // failure toast, and clears that already ran are not undone.
				 DataCleanManager.cleanApplicationData(this);
		       ImageLoader.getInstance().clearMemoryCache();
	           ImageLoader.getInstance().clearDiskCache();
		        Toast.makeText(this ,"缓存已清除", Toast.LENGTH_SHORT).show();
		         
		     }catch(Exception e){
		    	Toast.makeText(this ,"缓存清除失败", Toast.LENGTH_SHORT).show();
		     }
			 break;
		case R.id.btn_feedback:
			Intent intent = new Intent(this, FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.login_out:// 退出
			// A null or empty login sign means there is no session, so the network call is skipped
			// and the local logout path runs directly.
			if (TextUtils.isEmpty(MyApplication.getInstance().getSharedPreferences().getString("loginSign"))) {
				sendToHandler(HANDLER_LOGOUT_SUCCESS, "退出登录");
			} else {
				loginOut();
				// Blocks repeated taps while the request is pending; only the handler's success
				// branch makes the button clickable again, so after an error toast it stays
				// disabled.
				login_out.setClickable(false);
			}
			break;
		default:
			break;
		}
	}

	private boolean isUpdate = false;

	public static final int DOWN_UPDATE = 2;
	public static final int DOWN_OVER = 3;
	public static final int DOWN_INTERNET_ERROR = 4;
	public static final int TO_DOWN_VERSION = 1;
	/**
	 * Shares the value 1 with TO_DOWN_VERSION; the handler only distinguishes 0 (toast with
	 * msg.obj) from this value.
	 */
	private static final int HANDLER_LOGOUT_SUCCESS = 1;
	private int progress;
	private boolean interceptFlag = false;
	private boolean isShowDialog = false;
	Version version;
	private Thread downLoadThread;
	private boolean flag;
	UpdateVersionService updateVersionService;
	String saveFileName = "/fanke/BrineTro_Phone.apk";

	/**
	 * Built while the activity is constructed, so it runs messages on the main thread, where
	 * touching views and calling onBackPressed is allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastUtil.showToast(MoreActivity.this, (String) msg.obj);
				break;
			case HANDLER_LOGOUT_SUCCESS:
				login_out.setClickable(true);
				// Shows a fixed text; the obj passed with the success message is ignored here.
				Toast.makeText(getApplicationContext(), "退出成功", Toast.LENGTH_SHORT).show();
				MyPushService.actionStop(MoreActivity.this);
				// 清空用户信息
				if (!"".equals(MyApplication.getInstance().getSharedPreferences().getString("shopId")) && MyApplication.getInstance().getSharedPreferences().getString("shopId") != null) {
					MyApplication.getInstance().getSharedPreferences().setString("shopId", "");
				}
				if (!"".equals(MyApplication.getInstance().getSharedPreferences().getString("loginSign")) && MyApplication.getInstance().getSharedPreferences().getString("loginSign") != null) {
					MyApplication.getInstance().getSharedPreferences().setString("loginSign", "");
				}
				if (!"".equals(MyApplication.getInstance().getSharedPreferences().getString("userId")) && MyApplication.getInstance().getSharedPreferences().getString("userId") != null) {
					MyApplication.getInstance().getSharedPreferences().setString("userId", "");
				}
				if (!"".equals(MyApplication.getInstance().getSharedPreferences().getString("mobile")) && MyApplication.getInstance().getSharedPreferences().getString("mobile") != null) {
					MyApplication.getInstance().getSharedPreferences().setString("mobile", "");
				}
				if (!"".equals(MyApplication.getInstance().getSharedPreferences().getString("cartNums")) && MyApplication.getInstance().getSharedPreferences().getString("cartNums") != null) {
					MyApplication.getInstance().getSharedPreferences().setString("cartNums", "");
				}
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Gives the network callbacks and onClick one route to the handler, so all UI updates happen
	 * in handleMessage.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	// 退出登录
	private void loginOut() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("channelId", Contacts.channelId);
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		// The sign is MD5Util.createSign over the userId string followed by the channel id; a null
		// userId is concatenated as the text "null".
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("userId") + Contacts.channelId));
		AsyncRunner.getInstance().request(Contacts.LOGOUT, "POST", mHashMap.entrySet(), new AsyncListener() {

			@Override
			public void onException(Object exceptionInfo) {
				// Reported through case 0, which only shows this text as a toast.
				sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}

			@Override
			public void onComplete(String values) {
				try {
					MyApplication.getInstance().logout("exit--" + values);
					JSONObject jsonObject = new JSONObject(values);
					// A reply without a code or message field makes getString throw, which lands
					// in the catch below as a parse error toast.
					if (jsonObject.getString("code").equals("1")) {
						sendToHandler(HANDLER_LOGOUT_SUCCESS, "退出成功");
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
}
