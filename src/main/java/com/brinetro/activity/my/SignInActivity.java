/*
 * Fragment that shows whether the user has done today's sign-in and lets them sign in. Once its
 * activity exists, it wires three clickable views and asks the server whether today is already
 * signed. A press on the button then opens LoginActivity, warns about a repeat, or posts the
 * sign-in request. Both requests report through sendToHandler as what codes 0, 1 or GET_STATUS, so
 * every view change happens in handleMessage. The hasSigned field is shared between the status
 * reply and the click handler.
 */
package com.brinetro.activity.my;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.navisdk.R;
import com.brinetro.activity.NearbyActivity;
import com.brinetro.application.MyApplication;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.DateUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class SignInActivity extends Fragment implements View.OnClickListener {

    Intent intent;
    Loading loading;

    RelativeLayout record_layout;

    RelativeLayout goLayout;

    Button sign_in_btn;

    /**
     * Set from the "flag" field of a successful status reply. Until that reply arrives it stays
     * false, so a press made before then goes straight to signIn.
     */
    Boolean hasSigned = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.dravanix.activity.R.layout.activity_sign_in, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initUI();
    }

    /**
     * Each call creates a new dialog and keeps it in the field. signIn calls this before sending
     * its request, which is why case 1 of the handler can cancel the dialog without a null check.
     */
    public void loading() {
        loading = new Loading(getActivity());
        loading.setCancelable(false);
        loading.show();
    }

    /**
     * Runs from onActivityCreated, after onCreateView has returned the inflated layout, so
     * getView() is set when the views are looked up here.
     */
    private void initUI() {

        sign_in_btn = (Button) getView().findViewById(com.dravanix.activity.R.id.sign_in_btn);
        sign_in_btn.setOnClickListener(this);

        record_layout = (RelativeLayout) getView().findViewById(com.dravanix.activity.R.id.record_layout);
        record_layout.setOnClickListener(this);

        goLayout = (RelativeLayout) getView().findViewById(com.dravanix.activity.R.id.go_shop);
        goLayout.setOnClickListener(this);

        initUiData();
    }

    private void initUiData() {
        httpGetSignStatus();
    }

    @Override
    public void onClick(View v) {
        // Both the record row and the sign-in button treat the user as logged out when the stored
        // loginSign is empty or null. The empty test is written as "".equals(...), so a null value
        // does not throw before the null test runs.
        switch (v.getId()) {
            case com.dravanix.activity.R.id.record_layout:
                if ("".equals(MyApplication.getInstance().getSharedPreferences().getString("loginSign"))
                        || MyApplication.getInstance().getSharedPreferences().getString("loginSign") == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), SignInRecordActivity.class);
                    startActivity(intent);
                }
                break;
            case com.dravanix.activity.R.id.go_shop:
                intent = new Intent(getActivity(), NearbyActivity.class);
                startActivity(intent);
                break;
            case com.dravanix.activity.R.id.sign_in_btn:
                if ("".equals(MyApplication.getInstance().getSharedPreferences().getString("loginSign"))
                        || MyApplication.getInstance().getSharedPreferences().getString("loginSign") == null) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else if(hasSigned){
                    sign_in_btn.setBackgroundResource(R.drawable.nsdk_drawable_rg_assist_turn_inferry);
                    ToastUtil.showToast(getActivity(), "您今天已经签到，不能重复签到");
                } else {
                    signIn();
                }
                break;
            default:
                break;
        }
    }

    private final static int GET_STATUS = 21;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment. The request callbacks post here instead of touching views themselves.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_STATUS:
                    if (hasSigned) {
                        sign_in_btn.setBackgroundResource(R.drawable.nsdk_drawable_rg_assist_turn_inferry);
                    }
                    break;
                case 0:
                    // the status request can fail before any loading dialog was created
                    if (loading != null) {
                        loading.cancel();
                    }
                    ToastUtil.showToast(getActivity(), msg.obj.toString());

                    // Only a failure message that matches this text exactly also switches the
                    // button to its signed-in background.
                    if(msg.obj.toString().equals("你今天已经签到，不能重复签到")) {
                        sign_in_btn.setBackgroundResource(R.drawable.nsdk_drawable_rg_assist_turn_inferry);
                    }

                    break;
                case 1:
                    loading.cancel();
                    sign_in_btn.setBackgroundResource(R.drawable.nsdk_drawable_rg_assist_turn_inferry);

                    // Stores the day of this sign-in under a key made of "signday" plus the user
                    // id. User "42" gets the key "signday42", and the value is the date as eight
                    // digits: year, then month, then day.
                    MyApplication.getInstance().getSharedPreferences().setString("signday"+MyApplication.getInstance().getSharedPreferences().getString("userId"),
                            DateUtil.Date2String(new Date(), "yyyyMMdd"));

                    ToastUtil.showToast(getActivity(), msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends the same three fields as signIn: loginSign, userId, and a sign that MD5Util.createSign
     * builds from loginSign followed directly by userId.
     */
    private void httpGetSignStatus() {
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
        mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
        mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences()
                .getString("loginSign")
                + MyApplication.getInstance().getSharedPreferences().getString("userId")));
        AsyncRunner.getInstance().request(Contacts.IP_ADDRESS + "AppCreditsDailySign/dailySignStatus.do", "POST",
                mHashMap.entrySet(), new AsyncListener() {

            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
            }

            @Override
            public void onComplete(String values) {
                MyApplication.getInstance().logout("httpSignStatus----" + values);
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    // A reply whose code is not "1" passes its "message" text to case 0 as a
                    // toast. A reply that cannot be parsed, or lacks code, flag or message, ends
                    // in the catch block with a fixed parse-error toast.
                    if (jsonObject.getString("code").equals("1")) {
                        // GET_STATUS changes the button only when this is true; a false flag
                        // leaves the view as it is.
                        hasSigned = jsonObject.getBoolean("flag");
                        sendToHandler(GET_STATUS, "");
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
     * Every reply path posts what 0 or what 1, and both handler cases cancel the dialog shown
     * here. The paths are success, server error, parse error and network exception.
     */
    private void signIn() {
        loading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
        mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
        mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences()
                .getString("loginSign")
                + MyApplication.getInstance().getSharedPreferences().getString("userId")));
        AsyncRunner.getInstance().request(Contacts.IP_ADDRESS + "AppCreditsDailySign/dailySign.do", "POST",
                mHashMap.entrySet(), new AsyncListener() {

            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
            }

            @Override
            public void onComplete(String values) {
                Log.i("signIn", values);
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    if (jsonObject.getString("code").equals("1")) {
                        sendToHandler(1, "签到成功");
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
     * Wraps a what code and a text in a pooled Message. The handler reads obj back with
     * toString(), so callers pass a non-null string.
     */
    public void sendToHandler(int what, String msg) {
        Message message = handler.obtainMessage();
        message.obj = msg;
        message.what = what;
        handler.sendMessage(message);
    }
}
