/*
 * Form screen for binding a settlement bank account. The user fills four text fields, picks the
 * account type, bank and ID type through SelectCountBankActivity, and may turn on a
 * default-account switch; the form is then validated and posted as a signed request. Picker
 * results come back through onActivityResult and overwrite accountType, bankId and identifyTypeId.
 * addCount reads those ids together with the text snapshots taken in onClick. Turning the switch
 * on opens SetDefaultCountDialog, and its isSet callback either marks the account as default or
 * turns the switch back off. Network replies reach the UI only through sendToHandler and the
 * handler, which closes the loading view and then either shows an error or finishes the screen.
 */
package com.brinetro.activity.unuse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welretor.app.view.SwitchButton;
import com.baidu.navisdk.R;
import com.brinetro.application.MyApplication;
import com.brinetro.dialog.SetDefaultCountDialog;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBankCountActivity extends Activity implements
		View.OnClickListener, SwitchButton.OnChangedListener, SetDefaultCountDialog.Callback {
	SwitchButton swith_btn;
	RelativeLayout count_type, count_name, paper_type;
	Button back_btn, add_btn;
	private Intent intent;
	TextView paper_type_text, count_type_text, bank_name_text;
	Loading loading;

	EditText accountName, identity, mobile, bankNumber;
	/**
	 * accountType and identifyTypeId start with preset ids, so their checks in onClick pass before
	 * any pick. bankId starts null and stays null until the picker returns a bank. isDefaultCount
	 * is sent as the string "true" or "false", not as a boolean.
	 */
	String bankId, accountType = "0", identifyTypeId = "1",
			isDefaultCount = "false";
	/**
	 * Snapshots of the text fields, taken when the add button is pressed; addCount sends these
	 * values, not the live field contents.
	 */
	String accountName_str, bankNumber_str, identity_str, mobile_str;
	SetDefaultCountDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.nsdk_layout_dialog);

		initUI();
	}

	private void initUI() {
		loading = new Loading(this);
		// One dialog is created here and reused every time the switch is turned on. Because it is
		// not cancelable, the back key and outside taps do not dismiss it, so isSet always decides
		// the switch's final state.
		dialog = new SetDefaultCountDialog(this);
		dialog.setCancelable(false);
		dialog.setCallback(this);

		add_btn = (Button) findViewById(R.string.nsdk_string_rg_meter);
		accountName = (EditText) findViewById(R.string.nsdk_string_rg_menu_route_plan_btn);
		identity = (EditText) findViewById(R.string.nsdk_string_rg_menu_space_search_btn);
		mobile = (EditText) findViewById(R.string.nsdk_string_rg_tts_stop_when_music);
		bankNumber = (EditText) findViewById(R.string.nsdk_string_rg_menu_route_detail_btn);
		paper_type_text = (TextView) findViewById(R.string.nsdk_string_rg_menu_set_via_pt_btn);
		count_type_text = (TextView) findViewById(R.string.nsdk_string_rg_menu_straight_tip);
		bank_name_text = (TextView) findViewById(R.string.nsdk_string_rg_menu_status_off);
		back_btn = (Button) findViewById(R.string.nsdk_string_rg_no_gps);
		count_type = (RelativeLayout) findViewById(R.string.nsdk_string_rg_menu_speed_tip);
		count_name = (RelativeLayout) findViewById(R.string.nsdk_string_rg_menu_status_on);
		paper_type = (RelativeLayout) findViewById(R.string.nsdk_string_rg_menu_set_end_pt_btn);
		swith_btn = (SwitchButton) findViewById(R.string.nsdk_string_rg_kilometer);

		back_btn.setOnClickListener(this);
		count_type.setOnClickListener(this);
		count_name.setOnClickListener(this);
		paper_type.setOnClickListener(this);
		add_btn.setOnClickListener(this);
		swith_btn.SetOnChangedListener(this);
		swith_btn.initUI(BitmapFactory.decodeResource(getResources(),
				com.dravanix.activity.R.drawable.slip_bg_on), BitmapFactory.decodeResource(
				getResources(), com.dravanix.activity.R.drawable.slip_bg_off), BitmapFactory
				.decodeResource(getResources(), com.dravanix.activity.R.drawable.slip_btn));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.string.nsdk_string_rg_no_gps://返回
			finish();
			break;
		// All three pickers use the same activity and request code 2 and differ only in the type
		// extra; onActivityResult tells them apart by result code instead.
		case R.string.nsdk_string_rg_menu_speed_tip://选择卡类型
			intent = new Intent(AddBankCountActivity.this,
					SelectCountBankActivity.class);
			intent.putExtra("type", "count");
			startActivityForResult(intent, 2);
			break;
		case R.string.nsdk_string_rg_menu_status_on://选择银行类型
			intent = new Intent(AddBankCountActivity.this,
					SelectCountBankActivity.class);
			intent.putExtra("type", "bank");
			startActivityForResult(intent, 2);
			break;
		case R.string.nsdk_string_rg_menu_set_end_pt_btn://选择证件类型
			intent = new Intent(AddBankCountActivity.this,
					SelectCountBankActivity.class);
			intent.putExtra("type", "paper");
			startActivityForResult(intent, 2);
			break;
		case R.string.nsdk_string_rg_meter://添加结算账户
			bankNumber_str = bankNumber.getText().toString();
			accountName_str = accountName.getText().toString();
			identity_str = identity.getText().toString();
			mobile_str = mobile.getText().toString();
			// Checks run in this order and stop at the first empty value, showing one toast.
			// addCount runs only when every text field and all three ids are non-empty. Because of
			// the preset ids, a user who never opens the bank picker gets the bank prompt.
			if (TextUtils.isEmpty(accountName_str))
				ToastUtil.showToast(this, "请输入开户名");
			else if (TextUtils.isEmpty(bankNumber_str))
				ToastUtil.showToast(this, "请输入银行账号");
			else if (TextUtils.isEmpty(identity_str))
				ToastUtil.showToast(this, "请输入证件号码");
			else if (TextUtils.isEmpty(mobile_str))
				ToastUtil.showToast(this, "请输入绑定银行账户的手机号码");
			else if (TextUtils.isEmpty(bankId))
				ToastUtil.showToast(this, "请选择开户银行");
			else if (TextUtils.isEmpty(identifyTypeId))
				ToastUtil.showToast(this, "请选择证件类型");
			else if (TextUtils.isEmpty(accountType))
				ToastUtil.showToast(this, "请选择账户类型");
			else
				addCount();
			break;
		}
	}

	@Override
	public void OnChanged(boolean statue) {
		if (statue) {
			// A history number from the launching intent is masked before it is shown in the
			// dialog. For a 19-character number, characters 4 to 15 become "****", so
			// 6222021234567890123 is shown as 6222****123. Numbers shorter than 16 characters are
			// shown unchanged.
			if (!TextUtils.isEmpty(getIntent().getStringExtra("history"))) {
				StringBuffer historyText = new StringBuffer(getIntent()
						.getStringExtra("history"));
				if (historyText.length() >= 16)
					historyText.replace(4, 16, "****");
				dialog.setBindCount(getIntent().getStringExtra("historybank")+historyText.toString());
			}

			// Turning the switch on does not set isDefaultCount yet; that waits for the dialog's
			// isSet answer.
			dialog.show();
		} else {// 为假
			// Turning the switch off clears the default flag at once, without asking.
			isDefaultCount = "false";
		}
	}

	private void addCount() {
		// The handler cancels this loading view on every reply path: success, server error,
		// network failure or unparsable JSON.
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("defaultaccount", isDefaultCount);
		mHashMap.put("accountName", accountName_str);
		mHashMap.put("bankNumber", bankNumber_str);
		mHashMap.put("identity", identity_str);
		mHashMap.put("mobile", mobile_str);
		mHashMap.put("bankId", bankId);
		mHashMap.put("identifyTypeId", identifyTypeId);
		mHashMap.put("accountType", accountType);
		mHashMap.put("defaultaccount", isDefaultCount);
		mHashMap.put("shopId", MyApplication.getInstance()
				.getSharedPreferences().getString("shopId"));
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		mHashMap.put("loginSign", MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"));
		// The sign is computed from the stored login sign, user id, every form value and the shop
		// id, in this argument order. Editing a submitted field without updating these arguments
		// gives a sign that does not cover that field.
		mHashMap.put("sign", MD5Util.createSign(
				MyApplication.getInstance().getSharedPreferences()
						.getString("loginSign"),
				MyApplication.getInstance().getSharedPreferences()
						.getString("userId"), accountName_str, bankId,
				bankNumber_str, identifyTypeId, identity_str, mobile_str,
				accountType, isDefaultCount, MyApplication.getInstance()
						.getSharedPreferences().getString("shopId")));
		// The callbacks only post messages and do not touch views, so all UI work happens in the
		// handler.
		AsyncRunner
				.getInstance()
				.request(Contacts.IP_ADDRESS + "shop/Banks/getBindBankCard.do",
						"POST", mHashMap.entrySet(), new AsyncListener() {

							@Override
							public void onException(Object exceptionInfo) {
								sendToHandler(
										0,
										"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");

							}

							@Override
							public void onComplete(String values) {
								try {
									JSONObject jsonObject = new JSONObject(
											values);
									// Only a code of "1" counts as success; any other code shows
									// the server's message field.
									if (jsonObject.getString("code").equals(
											"1")) {
										sendToHandler(1, "");
									} else {
										sendToHandler(0,
												jsonObject.getString("message"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									sendToHandler(0, "数据解析异常!");
								}

							}
						});
	}

	/**
	 * The handler is created with the no-argument constructor while the activity is being
	 * constructed, so it is bound to that thread's looper. what 0 carries text to toast; what 1
	 * means the account was added and closes the screen.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("ResourceAsColor")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loading.cancel();
				ToastUtil.showToast(AddBankCountActivity.this, msg.obj
						.toString());
				break;
			case 1:
				loading.cancel();
				ToastUtil.showToast(AddBankCountActivity.this, "添加成功");
				finish();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Wraps the text in a Message so the listener callbacks can hand results to the handler.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code tells which choice came back: 1 is the ID type, 2 is the account type
		// and 3 is the bank. Each case stores the id used in the request and shows the name in its
		// row. Any other result code, such as RESULT_CANCELED from a backed-out picker, changes
		// nothing.
		if (requestCode == 2) {
			switch (resultCode) {
			case 1:
				identifyTypeId = data.getExtras().getString("bankid");
				paper_type_text.setText(data.getExtras().getString("bankname"));
				break;
			case 2:
				accountType = data.getExtras().getString("bankid");
				count_type_text
						.setText(data.getExtras().getString("bankname"));
				break;
			case 3:
				bankId = data.getExtras().getString("bankid");
				bank_name_text.setText(data.getExtras().getString("bankname"));
				break;
			}
		}
	}

	@Override
	public void isSet(boolean iset, int positon) {
		if (iset) {
			isDefaultCount = "true";
		} else {
			swith_btn.setChoseState(false);
		}

	}
}
