/*
 * Drives a password reset by phone: the number is checked, a verification code is requested, the
 * server checks the code, and only then is the new password sent. Each of the three POST requests
 * reports back through sendToHandler, and the handler turns the message codes into UI steps: 1
 * starts the resend countdown, 100 triggers the reset request, 101 returns to LoginActivity, and 0
 * shows an error. The countdown shares the counter i between updateThread and the handler. The
 * loading dialog is shown before each request and cancelled when its message arrives.
 */
package com.brinetro.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.brinetro.application.MyApplication;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.dravanix.activity.R;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ForgetPwActivity extends Activity implements View.OnClickListener{

	private EditText username;
	private EditText password;
	private EditText yzm;
	private Button yzm_btn;
	private Button back_btn;
	private Button next_btn;
	private ImageView btn_pwd_visible;
	Loading loading;
	Boolean visibleOfPwd = false;
	Pattern pattern;
	/**
	 * Whole-string match of 11 digits: a 1, then 3 to 9, then nine more; 13812345678 passes, while
	 * 12812345678 fails on its second digit.
	 */
	String telRegex = "[1][3-9]\\d{9}";
	private static final int TIMER = 10;
	private String phone_number = null;
	private String auth_code = null;
	/**
	 * Seconds left before another code may be requested; retrans resets it to 60 and each
	 * updateThread tick lowers it by one.
	 */
	int i = 60;
	// Counts the resend delay down once per second
	Runnable updateThread = new Runnable(){
		// Each tick lowers i and then either ends the countdown through changeText at zero or
		// sends a TIMER message whose handling schedules the next tick, so starting from 60 the
		// button shows 59 down to 1 over about a minute.
		public void run() {
			i--;
			Message msg = handler.obtainMessage();
			msg.what = TIMER;
			msg.arg1 = i;
			if (i<=0) {
				changeText();
			}else{
			handler.sendMessage(msg);
			}
		}
	};
	/**
	 * Built with the activity on the main thread, so messages sent from request callbacks are
	 * handled where views may be changed.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TIMER:
				int time = msg.arg1;
				yzm_btn.setText("倒计时"+time+"秒");
				// Posting the next tick here keeps the countdown going; without it the label would
				// stop after the first second.
				handler.postDelayed(updateThread, 1000);
				loading.cancel();
				break;
			// Error path shared by all three requests: obj holds either the server's message or a
			// local failure text.
			case 0:
				//失败
				next_btn.setClickable(true);
				ToastUtil.showToast(ForgetPwActivity.this,msg.obj.toString());
				loading.cancel();
				break;
			// Starts the 60 second wait through retrans, which also disables the send button.
			case 1:
				//成功,验证码发送成功
				retrans();
				ToastUtil.showToast(ForgetPwActivity.this,msg.obj.toString());
				loading.cancel();
				break;
			case 11:
				changeText();
				loading.cancel();
				break;
			case 100:
				//验证成功
				loading.cancel();
				// Reads the phone and password fields when the message is handled, not the number
				// carried in obj.
				changePsw(username.getText().toString(),password.getText().toString());
				break;
			case 101:
				loading.cancel();
				ToastUtil.showToast(ForgetPwActivity.this,msg.obj.toString());
				// Reset done: opens the login screen, and finish removes this one from the back
				// stack.
				Intent intent = new Intent(ForgetPwActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_forget_pw);
		Log.d("myTest", "forgetPwActivity onCreate");
		init();
		
		
	}

	private void init() {
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		yzm = (EditText) findViewById(R.id.yzm);
		yzm_btn = (Button) findViewById(R.id.yzm_btn); 
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		next_btn = (Button) findViewById(R.id.next_btn);
		btn_pwd_visible = (ImageView) findViewById(R.id.btn_pwd_visible);
		loading = new Loading(this);
		loading.setCancelable(false);
		yzm_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		next_btn.setOnClickListener(this);
		btn_pwd_visible.setOnClickListener(this);
		// Anchored, so find matches the whole input: 6 to 20 characters drawn from letters, digits
		// and the listed symbols; abc12 fails on length, and a space anywhere fails.
		pattern = Pattern.compile("^[0-9a-zA-Z\\/\\`\\-\\=\\;\\'\\,\\.\\~\\!\\@\\#\\%\\&\\*\\(\\)\\_\\+\\{\\}\\|\\:"
			    + "\\\"\\<\\>\\?\\[\\]\\^\\$]{6,20}$");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		case R.id.yzm_btn:
			// Emptiness is checked before format so each case gets its own message.
			if (username.getText().toString().equals("")) {
				ToastUtil.showToast(ForgetPwActivity.this, "请输入注册手机号");
			}else if(!username.getText().toString().matches(telRegex)){
				ToastUtil.showToast(ForgetPwActivity.this, "请输入正确的手机号码");
				
			}else{
				phone_number = username.getText().toString();
				getSecurityCode(phone_number);
			}
			break;
		case R.id.btn_pwd_visible:
			// Flips between masked and plain text input and swaps the icon to match the new state.
			if(visibleOfPwd)
		   	 {
		   	  	visibleOfPwd = false;
		   	   	password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		   	   	btn_pwd_visible.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_right_back_s);
		   	}else{
		   	    visibleOfPwd = true;
		   	    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		   	    btn_pwd_visible.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_right_back);
		   	}
			break;
		case R.id.next_btn:
			// Fields are checked in the order phone, code, password, and only the first empty one
			// is reported.
			if (username.getText().toString().equals("")) {
				ToastUtil.showToast(ForgetPwActivity.this, "请输入注册手机号");
			}else if(yzm.getText().toString().equals("")){
				ToastUtil.showToast(ForgetPwActivity.this, "请输入验证码");
			}else if(password.getText().toString().equals("")){
				ToastUtil.showToast(this,"请输入新密码");
			}else{
				// The password format is checked locally before any request, so a bad password
				// never reaches code validation.
				if(pattern.matcher(password.getText().toString()).find()){
					uploadSecurityCode(username.getText().toString(),yzm.getText().toString());
				}else{
					ToastUtil.showToast(this,"密码为6-20位数字，字母，符号组合，请重新输入");
				}
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Ends the countdown: cancels a tick pending on next_btn and makes the send button usable
	 * again.
	 */
	protected void changeText() {
		next_btn.removeCallbacks(updateThread);
		yzm_btn.setText("重新发送");
		yzm_btn.setEnabled(true);
	}
	/**
	 * The first tick runs a second from now; the handler posts every later tick.
	 */
	private void retrans() {
		i=60;
		next_btn.postDelayed(updateThread, 1000);
		yzm_btn.setEnabled(false);
	}
	
	/**
	 * Requests a verification code for the number; a JSON reply with code "1" sends what 1 to the
	 * handler, and anything else sends what 0.
	 */
	private void getSecurityCode(final String phone_number) {
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String,Object>();
		mHashMap.put("terminalID", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("mobile", phone_number);
		mHashMap.put("sign", MD5Util.createSign(phone_number));
		AsyncRunner.getInstance().request(Contacts.FORGETPWD_CODE, "POST", mHashMap.entrySet(), new AsyncListener() {
			@Override
			public void onException(Object exceptionInfo) {
				//请求错误
				sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}

			@Override
			public void onComplete(String values) {
				// getString throws for a missing key, so a reply without code or message also
				// lands in the parse failure branch.
				try{
					JSONObject jsonObject = new JSONObject(values);
					if (jsonObject.getString("code").equals("1")) {
						sendToHandler(1, "获取成功,请查看手机");
					}else{
						//错误信息
						sendToHandler(0, jsonObject.getString("message"));
					}
				}catch (Exception e) {
					e.printStackTrace();
					sendToHandler(0, "数据解析异常!");
				}
			}
		});
		}
	/**
	 * Sends the new password only after it passes through MD5Util.createSign, and signs the phone
	 * together with that value.
	 */
	private void changePsw(final String phone_number, final String psw) {
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String,Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("terminalID", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("newPwd", MD5Util.createSign(psw));
		mHashMap.put("mobile", phone_number);
		mHashMap.put("sign", MD5Util.createSign(phone_number,MD5Util.createSign(psw)));
		AsyncRunner.getInstance().request(Contacts.FORGETPWD_RESET, "POST", mHashMap.entrySet(), new AsyncListener() {
			
			@Override
			public void onException(Object exceptionInfo) {
				//请求错误
				sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}

			@Override
			public void onComplete(String values) {
				try{
					JSONObject jsonObject = new JSONObject(values);
					if (jsonObject.getString("code").equals("1")) {
						sendToHandler(101, "密码修改成功");
					}else{
						//错误信息
						sendToHandler(0, jsonObject.getString("message"));
					}
				}catch (Exception e) {
					e.printStackTrace();
					sendToHandler(0, "数据解析异常!");
				}
			}
		});
		}
/**
 * Asks the server to check the entered code; success sends what 100, which leads the handler to
 * call changePsw.
 */
private void uploadSecurityCode(final String phone_number, final String secority_code) {
	loading.show();
	HashMap<String, Object> mHashMap = new HashMap<String,Object>();
	mHashMap.put("terminalID", MyApplication.terminalID);
	mHashMap.put("model", MyApplication.model);
	mHashMap.put("validateCode", secority_code);
	mHashMap.put("mobile", phone_number);
	mHashMap.put("sign", MD5Util.createSign(phone_number,secority_code));
	AsyncRunner.getInstance().request(Contacts.FORGETPWD_CODE_VALIDATE, "POST", mHashMap.entrySet(), new AsyncListener() {
				
				@Override
				public void onException(Object exceptionInfo) {
					//请求错误
					sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
				}

				@Override
				public void onComplete(String values) {
					try{
						JSONObject jsonObject = new JSONObject(values);
						if (jsonObject.getString("code").equals("1")) {
							sendToHandler(100, phone_number);
						}else{
							//错误信息
							sendToHandler(0, jsonObject.getString("message"));
						}
					}catch (Exception e) {
						e.printStackTrace();
						sendToHandler(0, "数据解析异常!");
					}
				}
			});
	}
 /**
  * Wraps a code and text into a handler message so callbacks on any thread hand their UI work to
  * the handler.
  */
 public void sendToHandler(int what,String msg){
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
		
	}
}
