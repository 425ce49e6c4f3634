/*
 * Runs a login screen that checks both fields are filled, posts the credentials with a signature
 * to the login endpoint, and on success saves the returned session values before closing itself. A
 * tap goes through onClick to login, whose AsyncRunner callbacks report back only through
 * sendToHandler, so the handler does all the UI work. A success message makes the handler read the
 * two input fields again to save the username and a hashed password. A result from the
 * registration screen fills the fields and logs in at once.
 */
package com.brinetro.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinetro.application.MyApplication;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.service.MyPushService;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.dravanix.activity.R;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener 
{
	EditText username_et,password_et;
	Button login_btn;
	TextView reg,forget_pw;
	SharedPreferences sp;
	Button pwdVisible,//显示密码按钮
				deletePhone;//清空电话输入框按钮
	Button back_btn;
	/**
	 * Tracks whether the password is shown in plain text. Each tap on pwdVisible flips it and
	 * swaps the input type and icon to match.
	 */
	Boolean visibleOfPwd = false;
	/**
	 * Shared by the registration and forgot-password branches and rebuilt before each use.
	 */
	Intent intent = null;
	Pattern pattern;
	Loading loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_login);
		initUI();
	}
	
	/**
	 * Must run after setContentView, because every findViewById here depends on that layout. The
	 * clear button starts visible, and phoneWatcher hides it on the next edit that leaves the
	 * field empty.
	 */
	private void initUI()
	{
		loading = new Loading(this);
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		back_btn.setOnClickListener(this);
		username_et = (EditText) findViewById(R.id.username);
		password_et = (EditText) findViewById(R.id.password);
		login_btn = (Button) findViewById(R.id.login_btn);
		login_btn.setOnClickListener(this);
		// The "user" preferences are written only by the success branch of the handler, which
		// stores the username and the hashed password there.
		sp = getSharedPreferences("user", MODE_APPEND);
		reg = (TextView) findViewById(R.id.reg);
		forget_pw = (TextView) findViewById(R.id.forget_pw);
		reg.setOnClickListener(this);
		forget_pw.setOnClickListener(this);
		deletePhone =  (Button)findViewById(R.id.btn_delete_phone);
		pwdVisible = (Button) findViewById(R.id.btn_pwd_visible);
		deletePhone.setOnClickListener(this);
		pwdVisible.setOnClickListener(this);
		username_et.addTextChangedListener(phoneWatcher);
		deletePhone.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		case R.id.btn_pwd_visible:
			if (visibleOfPwd) 
			{
				visibleOfPwd = false;
				password_et
						.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				pwdVisible.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_right_back_s);
			} 
			else
			{
				visibleOfPwd = true;
				password_et
						.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				pwdVisible.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_right_back);
			}
			break;
		case R.id.btn_delete_phone:
			username_et.setText("");
			break;
		case R.id.reg:
			intent = new Intent(this,RegActivity.class);
			// Request code 1 is the one onActivityResult handles, so a successful registration
			// leads straight into login.
			startActivityForResult(intent, 1);
			break;
		case R.id.login_btn:
			// An empty field shows a toast and leaves the switch without calling login. A value
			// made only of spaces is not empty, so it passes this check.
			if(username_et.getText().toString().equals(""))
			{
				ToastUtil.showToast(this, "请输入账号");
				break;
			}
			if(password_et.getText().toString().equals(""))
			{
				ToastUtil.showToast(this, "请输入密码");
				break;
			}
			login(username_et.getText().toString(), password_et.getText().toString());
			break;
		case R.id.forget_pw:
			intent = new Intent(this,ForgetPwActivity.class);
			startActivity(intent);
			// Unlike registration, this path closes the login screen instead of waiting for a
			// result.
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows the loading dialog, then sends a POST whose sign is MD5Util.createSign over username,
	 * password, channelId and the model "01" joined in that order. For example, user "a", password
	 * "b" and channel "C" are signed as "abC01". Every outcome ends in sendToHandler, which is
	 * where the dialog is closed.
	 */
	private void login(final String username, final String password) 
	{
		loading.show();
        HashMap<String,Object> mHashMap=new HashMap<String, Object>();
        mHashMap.put("model", "01");
        mHashMap.put("userName", username);
        mHashMap.put("password", password);
        mHashMap.put("channelId", Contacts.channelId);
        mHashMap.put("sign", MD5Util.createSign(username+password+Contacts.channelId+"01"));
        // the password is left out of the logged parameters
        HashMap<String,Object> logMap=new HashMap<String, Object>(mHashMap);
        logMap.remove("password");
        MyApplication.getInstance().logout(logMap.toString());
        AsyncRunner.getInstance().request(Contacts.LOGIN, "POST", mHashMap.entrySet(),
        new AsyncListener()
        {
			@Override
			public void onException(Object exceptionInfo) 
			{
                // What 0 makes the handler close the dialog and show this text.
                sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}
			@Override
			public void onComplete(String values) 
			{
                try {
                    MyApplication.getInstance().logout("login"+values);
                    JSONObject jsonObject=new JSONObject(values);
                    // Only a code of "1" counts as success; any other code shows the server's
                    // message. If a key read below is absent, getString throws and the catch
                    // reports a parse error instead.
                    if(jsonObject.getString("code").equals("1"))

                    {
                        MyApplication.getInstance().getSharedPreferences().setString("userId", jsonObject.getString("userId"));
                        MyApplication.getInstance().logout(MyApplication.getInstance().getSharedPreferences().getString("userId"));
                        MyApplication.getInstance().getSharedPreferences().setString("loginSign", jsonObject.getString("loginSign"));
                        MyApplication.getInstance().getSharedPreferences().setString("mobile", jsonObject.getString("mobile"));
                        MyApplication.getInstance().getSharedPreferences().setString("cartNums", jsonObject.getString("cartNums"));
                        String shopId = jsonObject.getString("shopId");
                        // An empty shopId is stored as null, so a value from an earlier login does
                        // not remain.
                        if(shopId != null && !"".equals(shopId))
                        {
                            MyApplication.getInstance().getSharedPreferences().setString("shopId", shopId);
                        }
                        else
                        {
                            MyApplication.getInstance().getSharedPreferences().setString("shopId", null);
                        }
                        sendToHandler(1, "登录"+"成功");
                    }else{
                        sendToHandler(0, jsonObject.getString("message"));
                    }
                    
                } 
                catch (Exception e) 
                {
                    e.printStackTrace();
                    sendToHandler(0, "数据解析异常!");
                }
			}
        });
    
	
	}
	
	/**
	 * Posts to the handler so the callback's result reaches the UI on the handler's thread. Codes
	 * used: 0 means failure, 1 means success, 3 means a plain toast.
	 */
	public void sendToHandler(int what,String msg)
    {
        Message message = handler.obtainMessage();
        message.obj = msg;
        message.what = what;
        handler.sendMessage(message);
    }
	
	/**
	 * Created with no explicit Looper, so it is bound to the thread that builds the activity, and
	 * handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

		   case 0:
			   loading.cancel();
		       ToastUtil.showToast(LoginActivity.this,msg.obj.toString());
		       break;
		   
		   case 1:
			   loading.cancel();
			   // The push service is started only after a successful login.
			   MyPushService.actionStart(getApplicationContext());
		       ToastUtil.showToast(LoginActivity.this,msg.obj.toString());
		       SharedPreferences.Editor editor = sp.edit();
		       // The fields are read when the message arrives, not taken from the values the
		       // request sent.
		       MyApplication.getInstance().getSharedPreferences().setString("hasphone", username_et.getText().toString());
		       editor.putString("username", username_et.getText().toString());
		       // Stores the result of createSign over the password, not the typed text.
		       editor.putString("password", MD5Util.createSign(password_et.getText().toString()));
		       editor.commit();
		       finish();
		       break;
		   // Unlike 0 and 1, this case leaves the loading dialog open.
		   case 3:
			   ToastUtil.showToast(LoginActivity.this,msg.obj.toString());
			   break;
		    default:
		        break;
			}
		}

		
	};
	
	private TextWatcher phoneWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			try 
			{
				// Reads the field itself, not s, and hides the clear button only when the field is
				// empty.
				if(username_et.getText().length() == 0)
				{
						deletePhone.setVisibility(View.INVISIBLE);
				}
				else
				{
						deletePhone.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	/**
	 * Handles request code 1 only. On RESULT_OK it fills both fields from the extras and logs in
	 * with them, so the user does not have to tap again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) 
		{
		case 1:
			if(resultCode == RESULT_OK)
			{
				String name = data.getStringExtra("username");
				String password = data.getStringExtra("password");
				username_et.setText(name);
				password_et.setText(password);
				login(name, password);
			}
			break;
		default:
			break;
		}
		 
		
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
}
