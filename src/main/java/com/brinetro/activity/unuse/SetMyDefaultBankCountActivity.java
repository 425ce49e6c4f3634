/*
 * Shows one bank account received through the intent and lets the user make it the default
 * withdrawal account. The on/off switch drives the flow: switching on opens a confirmation dialog,
 * and its isSet callback either calls setDefaultCount or turns the switch back off. Switching off
 * is refused, and the switch is set on again. setDefaultCount posts a signed request whose
 * listener reports through sendToHandler, and handler then dismisses the loading view, shows the
 * result and clears the switch on failure.
 */
package com.brinetro.activity.unuse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welretor.app.view.SwitchButton;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.BankCount;
import com.brinetro.dialog.SetDefaultCountDialog;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.dravanix.activity.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, switch-change and dialog callback, so every user action on this screen
 * lands in this class.
 */
public class SetMyDefaultBankCountActivity extends Activity implements
		View.OnClickListener,SwitchButton.OnChangedListener,SetDefaultCountDialog.Callback{
     SwitchButton swith_btn;
     Button set_btn;
	 SetDefaultCountDialog dialog;
	 Loading loading;
	 Button back_btn;
	 TextView accountName,
	          accountType,
	          bankName,
	          bankNumber,
	          identityTypeId,
	          mobile,
	          identity;
	 /**
	  * Account being displayed; read from the "bankcount" extra and used both for the labels and
	  * for the accountId sent by setDefaultCount.
	  */
	 BankCount bankcount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_set_default_bankcount);
		initUI();
	}

	private void initUI() {
		// The screen expects a "bankcount" extra, because the label code below reads bankcount
		// without a null check.
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			bankcount= (BankCount) bundle.getSerializable("bankcount");
		}
		dialog=new SetDefaultCountDialog(SetMyDefaultBankCountActivity.this);
		dialog.setCancelable(false);
		loading=new Loading(SetMyDefaultBankCountActivity.this);
		set_btn=(Button) findViewById(R.id.set_btn);
		accountType=(TextView) findViewById(R.id.accountType);
		bankName=(TextView) findViewById(R.id.bankName);
		bankNumber=(TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_route_detail_btn);
		accountName=(TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_route_plan_btn);
		identityTypeId=(TextView) findViewById(R.id.identityTypeId);
		identity=(TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_space_search_btn);
		mobile=(TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_tts_stop_when_music);
		back_btn=(Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		swith_btn=(SwitchButton) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_kilometer);
		back_btn.setOnClickListener(this);
		swith_btn.SetOnChangedListener(this);
		set_btn.setOnClickListener(this);
		// The switch is given its on background, off background and knob images before its state
		// is set further down.
		swith_btn.initUI(BitmapFactory.decodeResource(getResources(), R.drawable.slip_bg_on), BitmapFactory.decodeResource(getResources(), R.drawable.slip_bg_off), 
				BitmapFactory.decodeResource(getResources(), R.drawable.slip_btn));
		dialog.setCallback(SetMyDefaultBankCountActivity.this);
		accountType.setText(bankcount.getAccountType());
		bankName.setText(bankcount.getCountBank());
		// Masks the account number: characters 4 to 15 become "****", and StringBuffer.replace
		// clamps the end to the length. For example "6222021234567890123" becomes "6222****123"
		// and "12345678" becomes "1234****"; four characters or fewer are shown unchanged.
		StringBuffer asd=new StringBuffer(bankcount.getCount());
		if(asd.length()>4){
		    asd=asd.replace(4,16,"****");
		}
		bankNumber.setText(asd.toString());
		accountName.setText(bankcount.getCountName());
		identityTypeId.setText(bankcount.getIdentityTypeId());
		identity.setText(bankcount.getIdentity());
		mobile.setText(bankcount.getMobile());
		// Only a status of exactly "1" shows the switch as on; any other value shows it off.
		if(bankcount.getCountStatue().equals("1")){
			swith_btn.setChoseState(true);
		}else{
			swith_btn.setChoseState(false);
		}
	}

	/**
	 * The back button and set_btn both just close the screen; setting the default happens through
	 * the switch instead.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		case R.id.set_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Called when the user flips the switch. The off position is not accepted here, so the switch
	 * is forced back on and a toast is shown.
	 */
	@Override
	public void OnChanged(boolean statue) {
		if(statue){
			// When a "history" card number is supplied, the dialog is given "historybank" followed
			// by that number, masked only when it has at least 16 characters; for example
			// "1234567890123456" becomes "1234****".
			if(!TextUtils.isEmpty(getIntent().getStringExtra("history"))){
				StringBuffer asd=new StringBuffer(getIntent().getStringExtra("history"));
				if(asd.length()>=16){
					asd=asd.replace(4,16,"****");
				}
				dialog.setBindCount(getIntent().getStringExtra("historybank")+asd.toString());
			}
			dialog.show();
		}else{
			ToastUtil.showToast(SetMyDefaultBankCountActivity.this,"您的提现账户不能为空");
			swith_btn.setChoseState(true);
		}
	}
	
	/**
	 * Runs on the thread that created the activity, so network callbacks reach the views only
	 * through sendToHandler. A what of 0 is a failure carrying the text to show, and a what of 1
	 * is success.
	 */
	@SuppressLint("ResourceAsColor")
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//出错
			case 0:
				loading.cancel();
				// A failed request leaves the account non-default, so the switch is turned back
				// off.
				swith_btn.setChoseState(false);
				ToastUtil.showToast(SetMyDefaultBankCountActivity.this,msg.obj.toString());
				break;
			case 1:
				loading.cancel();
				ToastUtil.showToast(SetMyDefaultBankCountActivity.this,"绑定成功");
			default:
				break;
			}
		}
	};
	/**
	 * 设置默认账户
	 */
	private void setDefaultCount() {
		// Request fields are the device terminalId and model, the stored userId, loginSign and
		// shopId, and the account's accountId.
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("shopId", MyApplication.getInstance().getSharedPreferences().getString("shopId"));
		mHashMap.put("accountId", bankcount.getAccountId());
		// The sign is computed over loginSign, userId, accountId and shopId in that order, the
		// same values sent as plain fields.
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"),MyApplication.getInstance().getSharedPreferences().getString("userId"),bankcount.getAccountId(),MyApplication.getInstance().getSharedPreferences().getString("shopId")));
		AsyncRunner.getInstance().request(Contacts.IP_ADDRESS+"shop/Banks/setDefaultAccounts.do", "POST", mHashMap.entrySet(), new AsyncListener() {
			@Override
			public void onException(Object exceptionInfo) {
				// Network or server failures reach the handler as a what 0 message.
				sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}

			@Override
			public void onComplete(String values) {
				try {
					JSONObject jsonObject = new JSONObject(values);
					// A "code" of "1" means success, and any other code shows the server's
					// "message". A body that is not JSON or lacks these keys falls to the
					// JSONException branch.
					if (jsonObject.getString("code").equals("1")) {
						sendToHandler(1, "");
					} else {
						sendToHandler(0, jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					sendToHandler(0, "数据解析异常!");
				}
			}
		});
	}
	
	/**
	 * Wraps a what code and text into a Message for handler, so it can be called from the
	 * listener's thread.
	 */
	public void sendToHandler(int what ,String msg){
		android.os.Message message=handler.obtainMessage();
		message.obj=msg;
		message.what = what;
		handler.sendMessage(message);
	}

	/**
	 * Dialog answer: confirming starts the request, and declining turns the switch back off.
	 */
	@Override
	public void isSet(boolean isset,int position) {
		if(isset){
			setDefaultCount();
		}else{
			swith_btn.setChoseState(false);
		}
	}
}
