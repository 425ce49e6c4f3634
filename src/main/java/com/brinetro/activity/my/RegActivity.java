/*
 * Runs a phone-number sign-up screen: the user asks for an SMS code, enters password and code, may
 * scan a referral ID, and submits. A code request first checks the number at one endpoint and,
 * only when that answers code "1", asks a second endpoint to send the SMS; registration posts
 * hashed credentials to a third. Every network callback reports through sendToHandler, and
 * handleMessage does the UI step for message codes 0 to 4. The send-code button runs a countdown
 * through the shared time field and updateThread until changeBtnEnable or onDestroy puts it back.
 */
package com.brinetro.activity.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.brinetro.activity.ScanActivity;
import com.brinetro.application.MyApplication;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Serves as the click listener for every clickable view and tells them apart by view id in
 * onClick.
 */
public class RegActivity extends Activity implements View.OnClickListener
{
    Button yzm_btn, back_btn, reg_btn;
    EditText username, password, yzm, tuijian;
    ImageView btn_pwd_visible, img_agree, scan_btn;
    LinearLayout btn_agree;

    /**
     * Used with String.matches, so the whole input must be exactly 11 digits: a 1, then 3 to 9,
     * then nine more; e.g. 13000000000 passes and 12000000000 fails on its second digit.
     */
    String telRegex = "[1][3-9]\\d{9}";
    SharedPreferences sp;
    private String loginSign, userId;
    Loading loading;
    /**
     * Request code for the scan screen; onActivityResult tests for the literal 0, so the two must
     * stay equal.
     */
    private int REQUEST = 0;
    /**
     * agreeMent is changed only by the agree toggle in onClick and gates both registration and the
     * reg button's highlighted background.
     */
    Boolean visibleOfPwd = false, agreeMent = false;
    Boolean regBtnEnable = false;
    /**
     * Set in initUI to 6 to 20 characters, each a digit, ASCII letter or listed symbol, anchored
     * at both ends so find() checks the whole password; e.g. abc12 fails (5 long), abc123 passes,
     * and any space fails.
     */
    Pattern pattern;
    /**
     * Countdown seconds shared by updateThread, changeBtnEnable and onDestroy; 60 is its resting
     * value.
     */
    int time = 60;
    private String extra;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(com.dravanix.activity.R.layout.activity_reg);
        initUI();
    }

    private void initUI()
    {
        btn_pwd_visible = (ImageView) findViewById(com.dravanix.activity.R.id.btn_pwd_visible);
        btn_pwd_visible.setOnClickListener(this);
        btn_agree = (LinearLayout) findViewById(com.dravanix.activity.R.id.btn_agree);
        btn_agree.setOnClickListener(this);
        img_agree = (ImageView) findViewById(com.dravanix.activity.R.id.img_agree);
        back_btn = (Button) findViewById(R.string.nsdk_string_rg_no_gps);
        back_btn.setOnClickListener(this);
        reg_btn = (Button) findViewById(com.dravanix.activity.R.id.reg_btn);
        reg_btn.setOnClickListener(this);
        yzm_btn = (Button) findViewById(com.dravanix.activity.R.id.yzm_btn);
        yzm_btn.setOnClickListener(this);
        yzm_btn.setText("短信验证码");
        username = (EditText) findViewById(com.dravanix.activity.R.id.username);
        password = (EditText) findViewById(com.dravanix.activity.R.id.password);
        yzm = (EditText) findViewById(com.dravanix.activity.R.id.yzm);
        scan_btn = (ImageView) findViewById(com.dravanix.activity.R.id.scan_btn);
        scan_btn.setOnClickListener(this);
        sp = getSharedPreferences("user", Context.MODE_APPEND);
        tuijian = (EditText) findViewById(com.dravanix.activity.R.id.tuijian);
        loading = new Loading(this);
        // Create a Pattern object
        pattern = Pattern.compile("^[0-9a-zA-Z\\/\\`\\-\\=\\;\\'\\,\\.\\~\\!\\@\\#\\%\\&\\*\\(\\)\\_\\+\\{\\}\\|\\:\\\"\\<\\>\\?\\[\\]\\^\\$]{6,20}$");
        // The three required fields share one watcher, so the reg button's look is recomputed
        // whichever changes; the referral field is not watched since registration does not require
        // it.
        username.addTextChangedListener(watcher);
        password.addTextChangedListener(watcher);
        yzm.addTextChangedListener(watcher);
    }

    @Override
    public void onClick(View v)
    {
        Intent intent;
        switch (v.getId())
        {
        case R.string.nsdk_string_rg_no_gps:
            // A login screen that opened this one for its result is still below it.
            if (getCallingActivity() == null) {
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
            finish();
            break;
        case com.dravanix.activity.R.id.yzm_btn:
            if (username.getText().toString().equals(""))
            {
                ToastUtil.showToast(RegActivity.this, "请输入手机号");
            } else if (!username.getText().toString().matches(telRegex))
            {
                ToastUtil.showToast(RegActivity.this, "请输入正确的手机号码");
            } else
            {
                // Disabling first stops further taps from starting a second countdown; post runs
                // updateThread at once, so the label shows 59 while getMobileCode goes out.
                yzm_btn.setEnabled(false);
                handler.post(updateThread);
                getMobileCode(username.getText().toString());
            }
            break;
        case com.dravanix.activity.R.id.btn_pwd_visible:
            if (visibleOfPwd)
            {
                visibleOfPwd = false;
                // 0x0081 is the text class with the password variation, which masks characters;
                // 0x0091 below is the visible-password variation.
                password.setInputType(0x0081);
                btn_pwd_visible.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_right_back_s);
            } else
            {
                visibleOfPwd = true;
                password.setInputType(0x0091);
                btn_pwd_visible.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_right_back);
            }
            break;
        case com.dravanix.activity.R.id.scan_btn:
            intent = new Intent(this, ScanActivity.class);
            intent.putExtra("isReg", 1);
            startActivityForResult(intent, REQUEST);
            break;
        case com.dravanix.activity.R.id.reg_btn:
            // Checks run in this order and stop at the first failure with a toast; here the phone
            // is only checked for emptiness, while the password must match pattern.
            if (username.getText().toString().equals(""))
            {
                ToastUtil.showToast(RegActivity.this, "请输入手机号");
            } else if (password.getText().toString().equals(""))
            {
                ToastUtil.showToast(RegActivity.this, "请输入密码");
            } else if (!pattern.matcher(password.getText().toString()).find())
            {
                ToastUtil.showToast(RegActivity.this, "密码为6-20位数字，字母，符号组合，请重新输入");
            } else if (yzm.getText().toString().equals(""))
            {
                ToastUtil.showToast(RegActivity.this, "请输入验证码");
            } else if (!agreeMent)
            {
                ToastUtil.showToast(RegActivity.this, "请勾选同意");
            } else
            {
                reg(username.getText().toString(), password.getText().toString(), yzm.getText().toString(),
                        tuijian.getText().toString());
            }
            break;
        case com.dravanix.activity.R.id.btn_agree:
            if (agreeMent)
            {
                agreeMent = false;
                img_agree.setImageResource(R.drawable.nsdk_drawable_rg_ic_get_return);
                reg_btn.setBackgroundResource(R.drawable.nsdk_drawable_rg_assist_slip);
            } else
            {
                agreeMent = true;
                img_agree.setImageResource(R.drawable.nsdk_drawable_rg_ic_get_return_horizontal);
                // Turning agreement on highlights the button only if all three required fields
                // already hold text; the watcher keeps it in step afterwards.
                if (username.getText().length() != 0 && password.getText().length() != 0
                        && yzm.getText().length() != 0)
                {
                    reg_btn.setBackgroundResource(R.drawable.nsdk_drawable_rg_assist_trafficlightcamera);
                }

            }
            break;
        }
    }

    /**
     * The request carries the password only as MD5Util.createSign(pwd), plus a sign over phone,
     * hashed password, code, referral and model; the loading dialog shown here is closed by
     * handler message 0 or 1.
     */
    private void reg(String user, String pwd, String yzmStr, String tuijianStr)
    {
        loading.show();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("terminalId", MyApplication.terminalID);
        mHashMap.put("model", MyApplication.model);
        mHashMap.put("mobile", user);
        mHashMap.put("password", MD5Util.createSign(pwd));
        mHashMap.put("validateCode", yzmStr);
        mHashMap.put("come", tuijianStr);
        mHashMap.put("sign", MD5Util.createSign(user, MD5Util.createSign(pwd), yzmStr, tuijianStr, MyApplication.model));
        AsyncRunner.getInstance().request(Contacts.REGISTER, "POST", mHashMap.entrySet(), new AsyncListener()
        {

            @Override
            public void onException(Object exceptionInfo)
            {
                sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
            }

            @Override
            public void onComplete(String values)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(values);
                    MyApplication.getInstance().logout(values);
                    // Only a string code of "1" counts as success; loginSign and userId are stored
                    // before message 1 closes the screen, and any other code shows the server's
                    // message.
                    if (jsonObject.getString("code").equals("1"))
                    {
                        loginSign = jsonObject.getString("loginSign");
                        userId = jsonObject.getString("userId");
                        sendToHandler(1, jsonObject.getString("message"));
                    } else
                    {
                        sendToHandler(0, jsonObject.getString("message"));
                    }
                } catch (Exception e)
                {
                    // Any parse failure, including a missing code or message key, becomes message
                    // 0, which also resets the code button.
                    e.printStackTrace();
                    sendToHandler(0, "数据解析异常!");
                }
            }
        });
    }

    /**
     * First of two chained requests: a code of "1" leads to getCode, and any other code is
     * reported as the number being registered already without sending an SMS.
     */
    private void getMobileCode(final String phone)
    {
        loading.show();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("terminalId", MyApplication.terminalID);
        mHashMap.put("model", MyApplication.model);
        mHashMap.put("mobile", phone);
        mHashMap.put("sign", MD5Util.createSign(phone));
        AsyncRunner.getInstance().request(Contacts.MOBILE_VALIDATE, "POST", mHashMap.entrySet(), new AsyncListener()
        {

            @Override
            public void onException(Object exceptionInfo)
            {
                sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
            }

            @Override
            public void onComplete(String values)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(values);
                    if (jsonObject.getString("code").equals("1"))
                    {
                        getCode(phone);
                    } else
                    {
                        sendToHandler(0, "该手机已注册");
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    sendToHandler(0, "数据解析异常!");
                }
            }
        });
    }

    /**
     * Shows no loading dialog of its own; the one from getMobileCode stays up until message 2 or 0
     * cancels it.
     */
    protected void getCode(String phone)
    {
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("terminalId", MyApplication.terminalID);
        mHashMap.put("model", MyApplication.model);
        mHashMap.put("mobile", phone);
        mHashMap.put("sign", MD5Util.createSign(phone));
        AsyncRunner.getInstance().request(Contacts.REG_SEND_CODE, "POST", mHashMap.entrySet(), new AsyncListener()
        {

            @Override
            public void onException(Object exceptionInfo)
            {
                sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
            }

            @Override
            public void onComplete(String values)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(values);
                    if (jsonObject.getString("code").equals("1"))
                    {
                        sendToHandler(2, "获取验证码成功,请查看手机");
                    } else
                    {
                        sendToHandler(0, jsonObject.getString("message"));
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    sendToHandler(0, "数据解析异常!");
                }
            }
        });
    }

    /**
     * Wraps the code and text into a Message for handler, so the UI work runs in handleMessage on
     * the handler's thread, not the network callback's; obj is always a String here.
     */
    public void sendToHandler(int what, String msg)
    {
        Message message = handler.obtainMessage();
        message.obj = msg;
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * Built by the no-argument constructor during field setup, so it uses the looper of the thread
     * that creates the activity. Codes: 0 failure toast and code-button reset, 1 registration
     * success, 2 SMS sent, 3 countdown tick, 4 countdown end.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            case 0:
                loading.cancel();
                changeBtnEnable();
                ToastUtil.showToast(RegActivity.this, msg.obj.toString());
                break;
            case 1:
                loading.cancel();
                ToastUtil.showToast(RegActivity.this, "注册成功");
                Intent intent = new Intent();
                // Hands the phone and the plain password back as RESULT_OK extras to whichever
                // activity started this one for its result.
                intent.putExtra("username", username.getText().toString());
                intent.putExtra("password", password.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
                break;
            case 2:
                loading.cancel();
                // Only stops the spinner; the countdown keeps going, so the code button stays
                // disabled until message 4 or a failure.
                Toast.makeText(RegActivity.this, msg.obj.toString(), 1000).show();
                break;
            case 3:
                yzm_btn.setText(msg.obj.toString() + "秒");
                // Each tick schedules the next run one second later, so the countdown continues
                // only while type 3 messages keep arriving.
                handler.postDelayed(updateThread, 1000);
                break;
            case 4:
                changeBtnEnable();
                break;
            }
        }
    };
    Runnable updateThread = new Runnable()
    {
        @Override
        public void run()
        {
            // Starting from 60, the first run shows 59; after the ticks showing 59 down to 0, the
            // next run takes time to -1 and sends 4, about 60 seconds after the tap.
            time--;
            if (time < 0)
                sendToHandler(4, "");
            else
                sendToHandler(3, time + "");
        }
    };

    public void changeBtnEnable()
    {
        // Restores the resting state: time back to 60, any pending tick removed so the countdown
        // cannot resume, label and enabled flag restored; every message 0 calls this too, so a
        // failed registration also ends a running countdown.
        time = 60;
        handler.removeCallbacks(updateThread);
        yzm_btn.setText("短信验证码");
        yzm_btn.setEnabled(true);
    }

    @Override
    protected void onDestroy()
    {
        // Same reset as changeBtnEnable, so no updateThread run stays scheduled on the handler
        // once the activity is destroyed.
        time = 60;
        handler.removeCallbacks(updateThread);
        yzm_btn.setText("短信验证码");
        yzm_btn.setEnabled(true);

        super.onDestroy();
    }

    private TextWatcher watcher = new TextWatcher()
    {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Any exception while updating the background is swallowed, leaving the previous
            // background in place.
            try
            {
                if (username.getText().length() != 0 && password.getText().length() != 0
                        && yzm.getText().length() != 0 && agreeMent)
                {
                    reg_btn.setBackgroundResource(R.drawable.nsdk_drawable_rg_assist_trafficlightcamera);
                } else
                {
                    reg_btn.setBackgroundResource(R.drawable.nsdk_drawable_rg_assist_slip);
                }
            } catch (Exception ex)
            {

            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a canceled result carrying data for request 0 is read; the scanner's result text
        // goes into the referral field, except the marker aaa, which shows a toast that the ID
        // could not be recognised.
        if (requestCode == 0 && resultCode == RESULT_CANCELED && data != null)
        {
            String code = data.getStringExtra("result");
            // extra is overwritten only by a non-null, non-empty value, so an earlier scan's extra
            // survives a later scan that brings none.
            if (!"".equals(data.getStringExtra("extra"))
                    && data.getStringExtra("extra") != null)
            {
                extra = data.getStringExtra("extra");
            }
            if (code.equals("aaa"))
            {
                ToastUtil.showToast(RegActivity.this, "无法识别此商家/用户ID");
            } else
            {
                tuijian.setText(code);
            }
        }
    }
}
