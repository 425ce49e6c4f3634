/*
 * Lets the user type a recharge amount, shows the current balance fetched from the server, and
 * passes both to RechargeDepositInfoActivity. initUI fetches the balance at once; the callback
 * stores it in balance and posts message 1 or 0 to handler, which dismisses the loading dialog and
 * shows the balance or a toast. Tapping the recharge button forwards the typed text and the
 * balance string, which is still empty if the fetch has not finished or has failed.
 */
package com.brinetro.activity.unuse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinetro.application.MyApplication;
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

public class RechargeDepositActivity extends Activity implements View.OnClickListener {
    Button back_btn;
    Button recharge_btn;
    EditText recharge_money_edt;
    TextView balance_text;
    /**
     * Raw balance text from the server; empty until getBalance succeeds and forwarded as the
     * balance extra.
     */
    String balance = "";
    Loading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_recharge_deposit);
        initUI();
    }

    private void initUI() {
        loading = new Loading(this);
        back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
        recharge_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_route_plan_node_my_pos);
        recharge_money_edt = (EditText) findViewById(R.id.recharge_money_edt);
        balance_text = (TextView) findViewById(R.id.balance_text);

        recharge_money_edt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the field whenever its text begins with 0, so entries such as 0.5 or 05
                // are wiped; the clear fires this watcher again with empty text, which changes
                // nothing.
                if (s.toString().startsWith("0")) {
                    recharge_money_edt.setText("");
                }
            }
        });

        back_btn.setOnClickListener(this);
        recharge_btn.setOnClickListener(this);

        getBalance();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
                finish();
                break;
            case com.baidu.navisdk.R.string.nsdk_string_route_plan_node_my_pos:
                // Only a parseable amount above zero moves on, and the text is forwarded exactly
                // as typed rather than as the parsed float.
                if (isPositiveAmount(recharge_money_edt.getText().toString())) {
                    Intent intent = new Intent(RechargeDepositActivity.this, RechargeDepositInfoActivity.class);
                    intent.putExtra("recharge", recharge_money_edt.getText().toString());
                    intent.putExtra("balance", balance);
                    startActivity(intent);
                    // This screen finishes, so pressing back on the next screen does not return
                    // here.
                    finish();
                } else {
                    ToastUtil.showToast(RechargeDepositActivity.this, "请填写充值金额");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Empty text, unparseable text such as a lone dot, NaN, zero and negative values all return
     * false; e.g. "12.5" returns true.
     */
    private boolean isPositiveAmount(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            return Float.parseFloat(text) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 获取金额
     *
     */
    public void getBalance() {
        // Shown here and dismissed in handler case 0 or 1, whichever the callback posts.
        loading.show();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("terminalId", MyApplication.terminalID);
        mHashMap.put("model", MyApplication.model);
        mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
        mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
        mHashMap.put("shopId", MyApplication.getInstance().getSharedPreferences().getString("shopId"));

        // The sign covers loginSign, shopId and userId in that order, which differs from the order
        // the fields are put in the map.
        mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"), MyApplication.getInstance().getSharedPreferences().getString("shopId"), MyApplication.getInstance().getSharedPreferences().getString("userId")));

        AsyncRunner.getInstance().request(Contacts.IP_ADDRESS + "shop/ProvPay/queryForApp.do", "POST", mHashMap.entrySet(), new AsyncListener() {
            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    if (jsonObject.getString("code").equals("1")) {

                        // Set inside the callback and read by the handler only after message 1
                        // arrives.
                        balance = jsonObject.getString("balance");
                        sendToHandler(1, "获取成功");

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
     * Case 0 shows a failure toast and case 1 shows the fetched balance; both close the loading
     * dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    loading.cancel();
                    ToastUtil.showToast(RechargeDepositActivity.this, msg.obj.toString());
                    break;
                case 1:
                    loading.cancel();
                    balance_text.setText(balance + "元");
                    break;
                default:
                    break;
            }
        }
    };

    public void sendToHandler(int what, String msg) {
        Message message = handler.obtainMessage();
        message.obj = msg;
        message.what = what;
        handler.sendMessage(message);
    }
}
