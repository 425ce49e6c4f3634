/*
 * Loads the user's profile, lets the user edit nickname, sex, birthday and avatar, and saves it
 * back. iconUrl, sex and birthday hold the values httpUpdateUserInfo sends. They are filled from
 * the profile response (message 1), then changed by the radio group, the date dialog and the
 * avatar upload (message 3). A new avatar is picked in SelectPictureActivity and uploaded by
 * UploadUtil, and onUploadDone posts the returned path. That path reaches the profile only when
 * the user also presses save. Every callback funnels through sendToHandler into one main-thread
 * handler that first dismisses the loading dialog.
 */
package com.brinetro.activity.my;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brinetro.activity.other.SelectPictureActivity;
import com.brinetro.application.MyApplication;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.dravanix.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretor.util.image.UploadUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人资料: 头像、昵称、性别、生日、手机号. 换头像先上传图片, 保存后以 RESULT_OK 返回 "logo" (头像相对路径)
 */
public class MyUserInfoActivity extends Activity implements View.OnClickListener,
		UploadUtil.OnUploadProcessListener {

	/**
	 * Request code for the picture picker, checked in onActivityResult.
	 */
	private static final int SELECT_LOGO = 1;
	private Button back_btn, save_btn;
	private ImageView iv_logo;
	private EditText et_nickname;
	private TextView tv_mobile, tv_birthday;
	private RadioGroup rg_sex;
	private Loading loading;
	private UploadUtil uploadUtil;
	private Map<String, String> params;
	/**
	 * These start empty. If the profile load fails, save sends empty strings for them.
	 */
	private String iconUrl = "", sex = "", birthday = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_my_userinfo);
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		save_btn = (Button) findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		iv_logo.setOnClickListener(this);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_birthday.setOnClickListener(this);
		rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
		rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// "0" is male and any other checked button is "1". rg_sex.check in the handler
				// also fires this listener, so loading the profile sets sex too.
				sex = checkedId == R.id.rb_male ? "0" : "1";
			}
		});

		// 头像上传到 /app/<userId>/logo
		uploadUtil = new UploadUtil();
		uploadUtil.setOnUploadProcessListener(this);
		params = new HashMap<String, String>();
		// The same params map is reused for every upload. Its path holds the userId as read at
		// creation.
		params.put("path", "/app/" + MyApplication.getInstance().getSharedPreferences().getString("userId") + "/logo");
		params.put("rename", "true");
		params.put("overwrite", "true");

		loading = new Loading(this);
		loading.setCancelable(true);
		loading.show();
		httpGetUserInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.iv_logo:
			Intent intent = new Intent(this, SelectPictureActivity.class);
			// The picker is limited to one picture, and onActivityResult uses only the first path
			// anyway.
			intent.putExtra("intent_max_num", 1);
			startActivityForResult(intent, SELECT_LOGO);
			break;
		case R.id.tv_birthday:
			Calendar calendar = Calendar.getInstance();
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// DatePicker months start at 0, hence the +1. Example: 1990, month 0, day 5
					// gives "1990-01-05".
					birthday = String.format("%04d-%02d-%02d", year, month + 1, day);
					tv_birthday.setText(birthday);
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.save_btn:
			// The handler dismisses the dialog on message 0 or 2.
			loading.show();
			httpUpdateUserInfo();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_LOGO && resultCode == RESULT_OK) {
			ArrayList<String> paths = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
			if (paths != null && paths.size() > 0) {
				loading.show();
				// The upload result arrives in onUploadDone, which posts it to the handler.
				uploadUtil.uploadFile(paths.get(0), paths.get(0), Contacts.UPFILL_ADDRESS, params);
			}
		}
	}

	private void httpGetUserInfo() {
		String userId = MyApplication.getInstance().getSharedPreferences().getString("userId");
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("userId", userId);
		// The profile fetch signs userId alone and sends no loginSign.
		mHashMap.put("sign", MD5Util.createSign(userId));
		AsyncRunner.getInstance().request(Contacts.USER_INFO, "POST", mHashMap.entrySet(), new AsyncListener() {
			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}

			@Override
			public void onComplete(String values) {
				MyApplication.getInstance().logout("httpGetUserInfo--" + values);
				try {
					JSONObject jsonObject = new JSONObject(values);
					if (jsonObject.getString("code").equals("1")) {
						// RsUser is passed on as text and parsed on the main thread in case 1.
						sendToHandler(1, jsonObject.getString("RsUser"));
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

	private void httpUpdateUserInfo() {
		String userId = MyApplication.getInstance().getSharedPreferences().getString("userId");
		String loginSign = MyApplication.getInstance().getSharedPreferences().getString("loginSign");
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("userId", userId);
		mHashMap.put("loginSign", loginSign);
		mHashMap.put("nickName", et_nickname.getText().toString());
		mHashMap.put("sex", sex);
		mHashMap.put("birthday", birthday);
		mHashMap.put("iconUrl", iconUrl);
		// The sign covers loginSign and userId only, not the edited fields.
		mHashMap.put("sign", MD5Util.createSign(loginSign, userId));
		AsyncRunner.getInstance().request(Contacts.IP_ADDRESS + "AppUser/updateUserInfo.do", "POST",
				mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								// Message 2 returns the avatar path and closes the screen.
								sendToHandler(2, "保存成功");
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

	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is cancelled for every message, including a finished upload.
			loading.cancel();
			switch (msg.what) {
			case 0:
				ToastUtil.showToast(MyUserInfoActivity.this, msg.obj.toString());
				break;
			case 1:// 资料
				try {
					JSONObject user = new JSONObject(msg.obj.toString());
					et_nickname.setText(user.getString("nickName"));
					tv_mobile.setText(user.getString("mobile"));
					// The loaded birthday is kept in the field, so saving without opening the date
					// dialog sends it back unchanged.
					birthday = user.getString("birthday");
					tv_birthday.setText(birthday);
					if ("0".equals(user.getString("sex"))) {
						rg_sex.check(R.id.rb_male);
					} else if ("1".equals(user.getString("sex"))) {
						rg_sex.check(R.id.rb_female);
					}
					// iconUrl is a path that showLogo prefixes with FILE_ADDRESS. The same path is
					// what save sends.
					iconUrl = user.getString("iconUrl");
					showLogo();
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(MyUserInfoActivity.this, "数据解析异常!");
				}
				break;
			case 2:// 保存成功, 把头像带回我的页面
				ToastUtil.showToast(MyUserInfoActivity.this, msg.obj.toString());
				Intent intent = new Intent();
				intent.putExtra("logo", iconUrl);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case 3:// 头像上传成功
				iconUrl = msg.obj.toString();
				showLogo();
				break;
			}
		}
	};

	private void showLogo() {
		// With an empty iconUrl the view keeps the layout's image.
		if (!TextUtils.isEmpty(iconUrl)) {
			ImageLoader.getInstance().displayImage(Contacts.FILE_ADDRESS + iconUrl, iv_logo,
					MyApplication.Circle_IMAGEOPTIONS);
		}
	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		// Only response code 1 is treated as a finished upload. Any other code toasts an upload
		// failure.
		if (responseCode == 1) {
			try {
				JSONObject jsonObject = new JSONObject(message);
				if (jsonObject.getString("code").equals("1")) {
					JSONArray array = jsonObject.getJSONArray("files");
					String path = "";
					// The loop keeps the last entry's path. With the single picture allowed here,
					// that is the only one.
					for (int i = 0; i < array.length(); i++) {
						path = array.getJSONObject(i).getString("path");
					}
					sendToHandler(3, path);
				} else {
					// Upload errors carry their text under "msg", unlike the "message" key of the
					// other endpoints.
					sendToHandler(0, jsonObject.getString("msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendToHandler(0, "数据解析异常!");
			}
		} else {
			sendToHandler(0, "上传失败");
		}
	}

	/**
	 * Progress callbacks are no-ops, so the loading dialog is the only feedback during upload.
	 */
	@Override
	public void onUploadProcess(String uploadSize) {
	}

	@Override
	public void initUpload(int fileSize) {
	}

	@Override
	public void onUploadFileEnd(String path) {
	}
}
