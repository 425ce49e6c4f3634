/*
 * Hosts a web page in a ProgressWebView and bridges it to native screens, payments, a date picker
 * and image upload. Page scripts call JsToJava methods, which post codes through sendToHandler,
 * and the handler does the UI work on the thread that created it; results return to the page
 * through javascript: URLs such as setGoDate or uploadCallBack. A payment starts with
 * openPayDialog filling codes, runs through SelectPayDialog into pay or payWx, and ends in
 * onActivityResult or onResume before handing off to PayDeskActivity. The codes list, tn, upPath,
 * fileUrl and selectType are shared between these steps, so each step depends on the one before
 * it.
 */
package com.brinetro.activity.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.welretor.util.image.UploadUtil;
import com.welretor.util.image.UploadUtil.OnUploadProcessListener;
import com.brinetro.activity.my.LoginActivity;
import com.brinetro.activity.my.RegActivity;
import com.brinetro.activity.my.SignSharkActivity;
import com.brinetro.activity.nearby.PayDeskActivity;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.PayCode;
import com.brinetro.bean.PayWxEntity;
import com.brinetro.dialog.SelectPayDialog;
import com.brinetro.dialog.SelectPayDialog.Callback;
import com.brinetro.dialog.SelectUpImgDialog;
import com.brinetro.dialog.SelectUpImgDialog.SelectCallBack;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.util.WXPayInstance;
import com.brinetro.view.Loading;
import com.brinetro.view.ProgressWebView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.dravanix.activity.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the pay-type choice callback, the image-source choice callback and the upload
 * progress listener, so each of those components calls back into this activity.
 */
public class WebBusinessActivity extends Activity implements Callback,
        SelectCallBack, OnUploadProcessListener {

    ProgressWebView browser;
    SharedPreferences sp;
    SelectPayDialog dialog;
    SelectUpImgDialog updialog;
    public Loading loading;
    /**
     * Holds the current order; every payment path reads only index 0, so openPayDialog must have
     * filled it before any of them runs.
     */
    public ArrayList<PayCode> codes;
    private static final int DATE_ID = 1;
    /**
     * Page address from the intent extra "url"; it is also saved as business_url before leaving
     * for the pay desk, so that screen can return here.
     */
    String url;
    TextView titleTv;
    Button backBtn;

    /**
     * 相机，相册调用
     */
    private static final int REQUESTCODE = 1000;// 相机
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result; any
     * other request code is treated as a payment result.
     */
    private static final int REQUESTCODE2 = 2000;// 相册
    UploadUtil uploadUtil;
    /**
     * Camera output file, created in callBack and checked by size in onActivityResult once the
     * camera returns.
     */
    File img;
    File doc;
    private Bitmap bitmap = null;
    /**
     * Extra form fields sent with every upload: a target folder built from the stored userId, plus
     * rename and overwrite flags.
     */
    private HashMap<String, String> params;
    /**
     * Name of the compressed copy written by getBitmap; it is used as both the local file and the
     * upload name, so getBitmap must run before uploadFile.
     */
    String upPath;
    /**
     * Address of the uploaded file, built in onUploadDone and passed to the page's uploadCallBack
     * when message 300 arrives.
     */
    String fileUrl = "";

    /**
     * 商盟
     */
    String userId;
    String loginSign;
    String businessType;
    String isWebViewClient;
    String isHuabei;
    String title;
    /**
     * Transaction number returned by the server in pay; it must be set before message 1 starts the
     * payment plugin.
     */
    String tn;
    /**
     * Set by the page through selectDate before the picker opens; onDateSet uses it to choose
     * which page function gets the date.
     */
    public String selectType;

    /**
     * 商盟和新的页面
     */
    @Override
    public void onCreate(Bundle icicle) {
        // Reads the intent extras, sets up the web view, its JS bridge under the name "stub", the
        // two dialogs and the uploader. The loading dialog is shown only when isWebViewClient is
        // empty, and onPageFinished or an error later posts 20 to hide it.
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.getInstance().addActivity(this);
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        sp = this.getSharedPreferences("user", Context.MODE_APPEND);
        url = getIntent().getStringExtra("url");
        setContentView(R.layout.activity_web_business);
        api = WXAPIFactory.createWXAPI(this, Contacts.WXAppId);
        loading = new Loading(this);
        browser = (ProgressWebView) findViewById(R.id.webkit);
        titleTv = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_yawing);
        backBtn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyApplication) getApplication())
                        .finishActivity(WebBusinessActivity.this);
            }
        });

        // 提示图片
        updialog = new SelectUpImgDialog(this);
        updialog.setCallBack(this);

        /**
         * 相机
         */
        doc = new File(MyApplication.PATH_IMG + "/test_camera");

        params = new HashMap<String, String>();

        params.clear();

        params.put("path",
                "/app/"
                        + MyApplication.getInstance().getSharedPreferences()
                        .getString("userId") + "/meicheng");

        params.put("rename", "true");
        params.put("overwrite", "true");

        uploadUtil = new UploadUtil();
        uploadUtil.setOnUploadProcessListener(this);
        /**
         * 商盟
         */
        userId = getIntent().getStringExtra("userId");
        loginSign = getIntent().getStringExtra("loginSign");
        url = getIntent().getStringExtra("url");
        businessType = getIntent().getStringExtra("businessType");
        isWebViewClient = getIntent().getStringExtra("isWebViewClient");
        isHuabei = getIntent().getStringExtra("isHuabei");
        title = getIntent().getStringExtra("title");
        /**
         * 新的页面
         */
        titleTv.setText(title);

        loading.setCancelable(true);

        // An empty isWebViewClient is also the case in which onPageFinished pushes the login
        // details into the page, so the spinner covers that round trip.
        if (isWebViewClient == null || "".equals(isWebViewClient)) {
            loading.show();
        }
        browser.loadUrl(url);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setDefaultTextEncodingName("UTF-8");// 设置默认为utf-8

        browser.setWebChromeClient(new BusinessWebChromeClient());
        // Either extra being non-empty turns on DOM storage and the app cache; if both are set,
        // the same settings are simply applied twice.
        if (isWebViewClient != null && !"".equals(isWebViewClient)) {
            setNeedCache();
        }
        if (isHuabei != null && !"".equals(isHuabei)) {
            setNeedCache();
        }

        browser.setWebViewClient(new BusinessWebViewClient());

        // Every method on JsToJava with @JavascriptInterface becomes callable from page scripts as
        // stub.methodName.
        browser.addJavascriptInterface(new JsToJava(), "stub");
        browser.clearCache(true);
        dialog = new SelectPayDialog(this);
        dialog.setCallback(this);
        dialog.setCancelable(false);

        codes = new ArrayList<PayCode>();

    }

    /**
     * Enables DOM storage and an application cache kept in the app's cache directory, capped at 5
     * * 1024 * 1024 = 5,242,880 bytes, with file access allowed.
     */
    private void setNeedCache() {
        browser.getSettings().setDomStorageEnabled(true);
        String appCachePath = getApplicationContext().getCacheDir()
                .getAbsolutePath();
        browser.getSettings().setAppCachePath(appCachePath);
        browser.getSettings().setAppCacheMaxSize(5 * 1024 * 1024);
        browser.getSettings().setAllowFileAccess(true);
        browser.getSettings().setAppCacheEnabled(true);
    }

    /**
     * Picks up the outcome of a WX payment, which reaches this screen only through the shared
     * MyApplication.WXPAY flag. The flag is reset to 0 before acting, so a later resume does not
     * repeat the same toast or navigation; 1 saves the page state and opens the pay desk, 2 only
     * reports failure.
     */
    @Override
    protected void onResume() {
        switch (MyApplication.WXPAY) {
            case 1:
                MyApplication.WXPAY = 0;
                Toast.makeText(this, "支付成功", 1000).show();
                // These four saved values let PayDeskActivity find its way back to this business
                // page with the same type and title.
                MyApplication.getInstance().getSharedPreferences()
                        .setString("is_url", "true");
                MyApplication.getInstance().getSharedPreferences()
                        .setString("business_url", url);
                MyApplication.getInstance().getSharedPreferences()
                        .setString("business_type", businessType);
                MyApplication.getInstance().getSharedPreferences()
                        .setString("business_title", title);
                Bundle b = new Bundle();
                b.putSerializable("codekey", codes);
                Intent intent = new Intent(WebBusinessActivity.this,
                        PayDeskActivity.class);
                intent.putExtra("result", "1");
                intent.putExtra("pay_way", "1");
                intent.putExtras(b);
                startActivity(intent);
                finish();
                break;
            case 2:
                MyApplication.WXPAY = 0;
                Toast.makeText(this, "支付失败", 1000).show();
                break;
            default:
                break;
        }
        super.onResume();
    }

    /**
     * The back key closes the activity directly instead of stepping back through the web view's
     * history.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the dialog for showDialog(DATE_ID), a picker that opens on today's date and reports
     * to onDateSetListener; any other id yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        DatePickerDialog dialog = null;
        Calendar c = Calendar.getInstance();
        switch (id) {
            case DATE_ID:
                dialog = new DatePickerDialog(this, onDateSetListener,
                        c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
                break;
            default:
                break;
        }
        return dialog;
    }

    // 时间控件
    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        // Formats the picked date as yyyy-MM-dd with zero-padded month and day, then routes it by
        // selectType. The picker's month is zero-based, so monthOfYear 0 with dayOfMonth 5 becomes
        // month "01" and day "05".
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            String month = (monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1)
                    : String.valueOf((monthOfYear + 1));
            String day = dayOfMonth < 10 ? "0" + dayOfMonth : String
                    .valueOf(dayOfMonth);
            String date = new StringBuilder().append(year).append("-")
                    .append(month).append("-").append(day).toString();
            // Travel dates may not be in the past: both dates become yyyyMMdd integers, and
            // because every part has a fixed width, numeric order matches calendar order. An
            // earlier date only shows a toast, and the page is not updated.
            if (selectType.equals("go_date") || selectType.equals("back_date")) {
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
                int s_date = Integer.valueOf(new StringBuilder().append(year)
                        .append(month).append(day).toString());
                int c_date = Integer.valueOf(sDateFormat.format(new Date()));
                if (s_date < c_date) {
                    ToastUtil.showToast(WebBusinessActivity.this, "日期必须大于或者等于当天!");
                    return;
                }
            }

            // go_date maps to code 8, back_date to 9, drive_date to 12, and every other selectType
            // falls through to 10, which sets the birthday field.
            if (selectType.equals("go_date")) {
                sendToHandler(8, date);
            } else if (selectType.equals("back_date")) {
                sendToHandler(9, date);
            } else if (selectType.equals("drive_date")) {
                sendToHandler(12, date);
            } else {
                sendToHandler(10, date);
            }
        }
    };

    /**
     * Runs every UI action requested by the JS bridge, the network callbacks and the upload
     * listener, because the handler belongs to the thread that created the activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes: 0 shows an error toast; 1 to 5 handle payment; 8, 9, 10 and 12 return dates;
            // 11 opens the pay dialog; 19 and 20 show and hide the spinner; 21 and 22 open the
            // image and date dialogs; 200 and 300 report upload results.
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(WebBusinessActivity.this, msg.obj
                            .toString());
                    loading.cancel();
                    break;
                case 1:
                    // Starts the payment plugin with the tn from pay. The amount is in yuan and is
                    // converted to cents by multiplying by 100 and formatting the double, so
                    // "12.5" is sent as "1250.0".
                    UPPayAssistEx.startPayByJAR(WebBusinessActivity.this,
                            PayActivity.class, "0009", String
                                    .valueOf(Double.parseDouble(codes.get(0)
                                            .getPay_Amount()) * 100), tn,
                            Contacts.mMode);
                    break;
                case 2:
                    loading.cancel();
                    // Same hand-off as the WXPAY success case in onResume: save the page state,
                    // pass the order list under "codekey", open the pay desk and close this page.
                    MyApplication.getInstance().getSharedPreferences()
                            .setString("is_url", "true");
                    MyApplication.getInstance().getSharedPreferences()
                            .setString("business_url", url);
                    MyApplication.getInstance().getSharedPreferences()
                            .setString("business_type", businessType);
                    MyApplication.getInstance().getSharedPreferences()
                            .setString("business_title", title);
                    Bundle b = new Bundle();
                    b.putSerializable("codekey", codes);
                    Intent intent = new Intent(WebBusinessActivity.this,
                            PayDeskActivity.class);
                    intent.putExtra("result", "1");
                    intent.putExtra("pay_way", "1");
                    intent.putExtras(b);
                    startActivity(intent);
                    finish();
                    break;
                case 5:
                    loading.cancel();
                    ToastUtil.showToast(WebBusinessActivity.this, "信息获取成功");
                    // payWxEntity has been filled by the payWx response callback just before this
                    // message was posted.
                    WXPayInstance.getInstance().sendPayReq(api, payWxEntity);
                    break;
                // The date is inserted between single quotes in a javascript: URL, which calls the
                // page's setter function with it.
                case 8:
                    // 返回日期设置

                    browser.loadUrl("javascript:setGoDate('" + msg.obj.toString()
                            + "')");
                    break;
                case 9:
                    browser.loadUrl("javascript:setBackDate('"
                            + msg.obj.toString() + "')");
                    break;
                case 10:
                    browser.loadUrl("javascript:setBirthdayDate('"
                            + msg.obj.toString() + "')");
                    break;
                // Sends the address kept in fileUrl, not msg.obj, to the page's uploadCallBack.
                case 300:
                    loading.cancel();
                    browser.loadUrl("javascript:uploadCallBack('" + fileUrl
                            + "')");
                    break;
                case 200:
                    loading.cancel();
                    ToastUtil.showToast(WebBusinessActivity.this, "上传失败");
                    break;
                // Opens the pay-type chooser for the order built by openPayDialog; the user's
                // choice comes back through pay, payWx or payZhifu.
                case 11:
                    // 唤出支付框
                    dialog.setOrderId(codes.get(0).getOrder_Id(), codes.get(0)
                            .getPay_Amount(), codes.get(0).getOrder_Time(), 0);
                    dialog.show();
                    break;
                case 12:
                    browser.loadUrl("javascript:setDriveDate('"
                            + msg.obj.toString() + "')");
                    break;
                case 19:
                    loading.show();
                    break;
                case 20:
                    loading.cancel();
                    break;
                case 21:
                    updialog.show();
                    break;
                case 22:
                    // Builds a new picker on every request, starting from today, and shares
                    // onDateSetListener with onCreateDialog.
                    Calendar c = Calendar.getInstance();
                    new DatePickerDialog(WebBusinessActivity.this, onDateSetListener,
                            c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                            c.get(Calendar.DAY_OF_MONTH)).show();
                    break;
            }
        }

    };

    /**
     * Wraps a code and a string into a handler message, so background callers never touch views
     * themselves.
     */
    public void sendToHandler(int what, String msg) {
        Message message = handler.obtainMessage();
        message.what = what;
        message.obj = msg;
        handler.sendMessage(message);

    }

    /*
     * 选择支付类型
     */
    @Override
    public void pay(String order_id, String order_amount, String order_time,
                    int position) {
        // Asks the server for a transaction number for the chosen order under channel code "04".
        // On code "1" the tn is stored and message 1 starts the plugin; any other code, a parse
        // failure or a network error shows a toast through message 0.
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("terminalId", MyApplication.terminalID);
        mHashMap.put("model", MyApplication.model);
        mHashMap.put("orderId", order_id);
        mHashMap.put("loginSign", MyApplication.getInstance()
                .getSharedPreferences().getString("loginSign"));
        mHashMap.put("orderTime", order_time);
        mHashMap.put("orderAmount", order_amount);
        mHashMap.put("channelCode", "04");
        mHashMap.put("userId", MyApplication.getInstance()
                .getSharedPreferences().getString("userId"));
        // The sign is built from loginSign, userId, order id, time, amount and channel, passed to
        // createSign as separate arguments.
        mHashMap.put("sign", MD5Util.createSign(
                MyApplication.getInstance().getSharedPreferences()
                        .getString("loginSign"), MyApplication.getInstance()
                        .getSharedPreferences().getString("userId"), order_id,
                order_time, order_amount, "04"));
        AsyncRunner.getInstance().request(
                Contacts.IP_ADDRESS + "shopapp/WebPay/getUnionPayTNCode.do",
                "POST", mHashMap.entrySet(), new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(
                                0,
                                "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
                    }

                    @Override
                    public void onComplete(String values) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(values);
                            if (jsonObject.getString("code").equals("1")) {
                                tn = jsonObject.getString("tn");
                                sendToHandler(1, "成功");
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

    // WebViewClient主要帮助WebView处理各种通知、请求事件的
    private class BusinessWebViewClient extends WebViewClient {

        /**
         * A load error only hides the spinner; the page keeps whatever the web view shows for the
         * error.
         */
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            sendToHandler(20, "");
        }

        /**
         * The base WebViewClient cancels the load on an SSL error, and then the spinner is hidden.
         */
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            super.onReceivedSslError(view, handler, error);
            sendToHandler(20, "");
        }

        /**
         * Addresses that do not start with Contacts.IP_ADDRESS, such as tel: links or other sites,
         * go to the system through ACTION_VIEW; the rest load in place. Both branches return true,
         * so the web view never loads a URL on its own.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 本站以外的链接（拨打电话、别的网站）交给系统打开
            if (!url.startsWith(Contacts.IP_ADDRESS)) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                startActivity(intent);
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // When isWebViewClient is empty, the page's getLoginInfo receives userId, loginSign,
            // the platform "android", businessType and the client tag "APP" as quoted string
            // arguments.
            super.onPageFinished(view, url);
            // 如果运行没有缓存就调用这个
            if (isWebViewClient == null || "".equals(isWebViewClient)) {
                browser.loadUrl("javascript:getLoginInfo('" + userId + "','"
                        + loginSign + "','android','" + businessType + "','"
                        + "APP" + "')");
                System.out.println("userId" + userId);
            }
            /** 加载完毕 **/
            sendToHandler(20, "");
        }
    }

    // WebChromeClient主要辅助WebView处理Javascript的对话框、网站图标、网站标题等
    private class BusinessWebChromeClient extends WebChromeClient {
        /**
         * Replaces the page's alert() with a native dialog that cannot be dismissed without OK;
         * returning true tells the web view the alert is handled, and confirm() resumes the
         * waiting script.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            new AlertDialog.Builder(WebBusinessActivity.this)
                    .setTitle("温馨提示")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    result.confirm();
                                }
                            }).setCancelable(false).create().show();

            return true;
        }

    }

    /**
     * Bridge exposed to page scripts as "stub". Bridge calls arrive on a thread that is not the UI
     * thread, so most methods only post a handler code.
     */
    private class JsToJava {
        public void jsMethod(String paramFromJS) {
            Log.i("CDH", paramFromJS);
        }

        /**
         * Stores which field wants a date, then posts 22 to open the picker; onDateSet reads
         * selectType when the user confirms.
         */
        @JavascriptInterface
        public void selectDate(String value) {
            selectType = value;
            sendToHandler(22, "");
        }

        @JavascriptInterface
        public void showLoadingDialog() {
            sendToHandler(19, "");
        }

        @JavascriptInterface
        public void cancelLoadingDialog() {
            sendToHandler(20, "");
        }

        /**
         * Saves the city data only when none is stored yet, so the first value kept wins and later
         * calls are ignored.
         */
        @JavascriptInterface
        public void saveCityData(String data) {
            // A missing entry reads as "", which counts as not stored yet.
            if (sp.getString("cityData", "").equals("")) {
                Editor editor = sp.edit();
                editor.putString("cityData", data);
                editor.commit();
            }
        }

        /**
         * Opens the dialer with the number already filled in, via a tel: URI and ACTION_VIEW.
         */
        @JavascriptInterface
        public void openTelDialog(String tel) {
            // 拨打电话
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"
                    + tel));
            startActivity(intent);
        }

        /**
         * Reopens this activity on the movie page with the stored login and finishes the current
         * one. isWebViewClient is not passed, so the new page shows the spinner and receives
         * getLoginInfo.
         */
        @JavascriptInterface
        public void jumpMovie() {
            Intent intent = new Intent(WebBusinessActivity.this,
                    WebBusinessActivity.class);
            intent.putExtra("userId", MyApplication.getInstance()
                    .getSharedPreferences().getString("userId"));
            intent.putExtra("loginSign", MyApplication.getInstance()
                    .getSharedPreferences().getString("loginSign"));
            intent.putExtra("businessType", "movie");
            intent.putExtra("title", "电影票预订");
            intent.putExtra("url",
                    Contacts.IP_ADDRESS + "api/app/movie/movie.jsp");
            startActivity(intent);
            finish();
        }

        @JavascriptInterface
        public void openImageForAndroid() {
            sendToHandler(21, "");
        }

        /**
         * Returns the city data saved by saveCityData, or "" when nothing has been stored.
         */
        @JavascriptInterface
        public String getCityData() {
            return sp.getString("cityData", "");
        }

        @JavascriptInterface
        public void jumpHome() {
            ((MyApplication) getApplication())
                    .finishActivity(WebBusinessActivity.this);
        }

        /**
         * With no stored loginSign, this opens the login screen and keeps this page open
         * underneath; with one, it opens the sign screen and closes this page.
         */
        @JavascriptInterface
        public void jumpSignIn() {
            if ("".equals(MyApplication.getInstance()
                    .getSharedPreferences().getString("loginSign"))
                    || MyApplication.getInstance().getSharedPreferences()
                    .getString("loginSign") == null) {
                Intent intent = new Intent(WebBusinessActivity.this,
                        LoginActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(WebBusinessActivity.this,
                        SignSharkActivity.class);
                startActivity(intent);
                finish();
            }

        }

        @JavascriptInterface
        public void jumpRegister() {
            Intent intent = new Intent(WebBusinessActivity.this,
                    RegActivity.class);
            startActivity(intent);
            finish();
        }

        /***
         * 唤出订单支付框
         *
         * @param orderId
         * @param amount
         * @param orderTime
         * @param shopName
         */
        @JavascriptInterface
        public void openPayDialog(String orderId, String amount,
                                  String orderTime, String shopName) {
            // Replaces codes with a single order marked with status "付款", so the pay dialog and
            // every later payment step see only this order at index 0.
            codes = new ArrayList<PayCode>();
            PayCode payCode = new PayCode();
            payCode.setOrder_Id(orderId);
            payCode.setPay_Amount(amount);
            payCode.setShop_Name(shopName);
            payCode.setOrder_Time(orderTime);
            payCode.setOrder_Status("付款");
            codes.add(payCode);
            sendToHandler(11, "");

        }
    }

    /**
     * Confirms a successful plugin payment with the server for the order at codes index 0. It
     * shows the spinner first; code "1" leads to message 2 and the pay desk, and any other reply
     * or failure goes to message 0, which also hides the spinner.
     */
    public void payResult() {

        sendToHandler(19, "");
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("terminalId", MyApplication.terminalID);
        mHashMap.put("model", MyApplication.model);
        mHashMap.put("orderId", codes.get(0).getOrder_Id());
        mHashMap.put("loginSign", MyApplication.getInstance()
                .getSharedPreferences().getString("loginSign"));
        mHashMap.put("orderTime", codes.get(0).getOrder_Time());
        mHashMap.put("orderAmount", codes.get(0).getPay_Amount());
        mHashMap.put("channelCode", "04");
        mHashMap.put("userId", MyApplication.getInstance()
                .getSharedPreferences().getString("userId"));
        // This sign is made from one concatenated string of loginSign, userId, order id, time,
        // amount and "04", handed to createSign as a single argument.
        mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance()
                        .getSharedPreferences().getString("loginSign")
                        + MyApplication.getInstance().getSharedPreferences()
                        .getString("userId") + codes.get(0).getOrder_Id()
                        + codes.get(0).getOrder_Time()
                        + codes.get(0).getPay_Amount() + "04"));
        AsyncRunner.getInstance().request(
                Contacts.IP_ADDRESS + "shopapp/WebPay/getUnionPayResult.do",
                "POST", mHashMap.entrySet(), new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(
                                0,
                                "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
                    }

                    @Override
                    public void onComplete(String values) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(values);
                            if (jsonObject.getString("code").equals("1")) {
                                sendToHandler(2, "支付成功");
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
     * Handles three kinds of result: the camera (REQUESTCODE), the gallery (REQUESTCODE2 with
     * data) and, for anything else, the payment plugin's pay_result extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUESTCODE) {
            // The camera leaves img empty when no photo was saved, so success is judged by file
            // length rather than resultCode; an empty placeholder file is deleted.
            if (img.length() > 0) {
                getBitmap(img.getAbsolutePath());

                loading.show();

                // getBitmap has just set upPath, and the same value is passed as both the local
                // path and the upload name.
                uploadUtil.uploadFile(upPath, upPath, Contacts.UPFILL_ADDRESS, params);

            } else {
                try {
                    img.delete();
                } catch (Exception e) {
                }
            }
        } else if (requestCode == REQUESTCODE2 && data != null) {
            // Resolves the picked content URI to a file path through the MediaStore DATA column of
            // the first row.
            Uri uri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            getBitmap(picturePath);
            loading.show();
            uploadUtil.uploadFile(upPath, upPath, Contacts.UPFILL_ADDRESS, params);

        } else {
            if (data == null) {
                ToastUtil.showToast(this, "返回的数据为空");
                return;
            }
            // Only "success" continues, to server confirmation in payResult; "fail" and "cancel"
            // change nothing on screen.
            String payResult = data.getExtras().getString("pay_result");
            if (payResult.equalsIgnoreCase("success")) {
                payResult();
            } else if (payResult.equalsIgnoreCase("fail")) {
                // //支付失败
            } else if (payResult.equalsIgnoreCase("cancel")) {
                // //支付取消
            }
        }
    }

    /**
     * 提醒是非退出
     */
    public void exitTip() {
        // Asks for confirmation before leaving only when businessType is set and not "banner";
        // otherwise the activity finishes at once.
        if (!"".equals(businessType) && businessType != null
                && !businessType.equals("banner")) {
            Dialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage("您确定退出" + title + "?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((MyApplication) getApplication())
                                    .finishActivity(WebBusinessActivity.this);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
            alertDialog.show();
        } else {
            finish();
        }
    }

    /**
     * Empty implementation: choosing this pay type in the dialog starts no request.
     */
    @Override
    public void payZhifu(String order_id, String order_amount,
                         String order_time, int position) {
    }

    /**
     * Requests WX pay parameters for the order under channel code "03". If the device does not
     * support WX pay, message 0 reports it and no request is sent.
     */
    @Override
    public void payWx(String order_id, String order_amount,
                      String order_time, int position) {
        if (MyApplication.getInstance().isSurportWxPay()) {
            loading.show();
            HashMap<String, Object> mHashMap = new HashMap<String, Object>();
            mHashMap.put("terminalId", MyApplication.terminalID);
            mHashMap.put("model", MyApplication.model);
            mHashMap.put("orderId", order_id);
            mHashMap.put("userId", MyApplication.getInstance()
                    .getSharedPreferences().getString("userId"));
            mHashMap.put("loginSign", MyApplication.getInstance()
                    .getSharedPreferences().getString("loginSign"));
            mHashMap.put("orderTime", order_time);
            mHashMap.put("orderAmount", order_amount);
            mHashMap.put("channelCode", "03");
            mHashMap.put("itemName", "智慧我家商品");
            // This sign uses only loginSign, userId, the order id and the amount.
            mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance()
                    .getSharedPreferences().getString("loginSign"),
                    MyApplication.getInstance().getSharedPreferences()
                            .getString("userId"), order_id, order_amount));
            AsyncRunner.getInstance().request(
                    Contacts.IP_ADDRESS + "shopapp/WebPay/payByWXPay.do", "POST",
                    mHashMap.entrySet(), new AsyncListener() {
                        @Override
                        public void onException(Object exceptionInfo) {
                            sendToHandler(
                                    0,
                                    "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
                        }

                        @Override
                        public void onComplete(String values) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(values);
                                // On code "1" every field the pay request needs is copied into
                                // payWxEntity before message 5 sends it; a missing key throws, and
                                // the catch reports a parse error instead.
                                if (jsonObject.getString("code").equals("1")) {
                                    payWxEntity = new PayWxEntity();
                                    payWxEntity.setOrderId(jsonObject
                                            .getString("orderId"));
                                    payWxEntity.setPrepayId(jsonObject
                                            .getString("prepayid"));
                                    payWxEntity.setTotalFee(jsonObject
                                            .getString("total_fee"));
                                    payWxEntity.setAccessTolken(jsonObject
                                            .getString("access_token"));
                                    payWxEntity.setAppid(jsonObject
                                            .getString("appid"));
                                    payWxEntity.setNoncestr(jsonObject
                                            .getString("noncestr"));
                                    payWxEntity.setPartnerid(jsonObject
                                            .getString("partnerid"));
                                    payWxEntity.setTimestamp(jsonObject
                                            .getString("timestamp"));
                                    sendToHandler(5, "获取成功");
                                } else {
                                    sendToHandler(0, jsonObject.getString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                sendToHandler(0, "数据解析异常!");
                            }
                        }
                    });
        } else {
            sendToHandler(0, "您的手机未安装微信或微信版本过低");
        }
    }

    /**
     * Created in onCreate with Contacts.WXAppId and used by message 5 to send the pay request.
     */
    private IWXAPI api;
    PayWxEntity payWxEntity;

    /**
     * 上传图片
     */
    private Bitmap getBitmap(String path) {
        // Decodes the image at path at reduced size, writes a compressed copy named by the current
        // time into upPath, and returns the decoded bitmap. The first decode with
        // inJustDecodeBounds reads only the width and height into options.
        Options options = new BitmapFactory.Options();
        // 先只读取图片尺寸
        int desWidth;

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // 乘以100，为了能够得到整数值；读不到尺寸（宽为0）时为0
        int per = options.outWidth == 0 ? 0 : options.outHeight * 100 / options.outWidth;
        // The longer side is compared with 550 pixels and the subsample factor is their truncated
        // ratio. For a 3000 by 4000 image, 4000 / 550 gives 7, which the clamp below lowers to 3.
        desWidth = 550;
        // 较长的一边不超过550像素
        if (options.outHeight >= options.outWidth) {
            if (options.outHeight >= desWidth) {
                options.inSampleSize = (int) (options.outHeight * 1.0f / desWidth);
            } else {
                // 图片尺寸小于设置的最大宽度，不缩放
                options.inSampleSize = 1;
            }
        } else {
            if (options.outWidth >= desWidth) {
                options.inSampleSize = (int) (options.outWidth * 1.0f / desWidth);
            } else {
                // 图片尺寸小于设置的最大宽度，不缩放
                options.inSampleSize = 1;
            }
        }

        // Keeps the factor between 1 and 3: a zero size from an unreadable file still decodes at
        // 1, and a large photo is never shrunk by more than 3.
        if (options.inSampleSize <= 0) {
            options.inSampleSize = 1;
        } else if (options.inSampleSize > 3) {
            options.inSampleSize = 3;
        }

        // The second pass really decodes, using ARGB_4444 at 2 bytes per pixel instead of 4 to cut
        // memory; inPurgeable and inInputShareable let the system reclaim the pixel data.
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        bitmap = BitmapFactory.decodeFile(path, options);
        // upPath must be set before onActivityResult starts the upload, since it names the
        // compressed file that is sent.
        upPath = MyApplication.getInstance().getCurrentTime();
        MyApplication.getInstance().imgManager.compressToFile(bitmap, null,
                upPath, 0);
        // 存到sd卡里
        return bitmap;
    }

    /**
     * Receives the choice from the image-source dialog: true takes a photo into a new file, false
     * opens the gallery picker.
     */
    @Override
    public void callBack(boolean is) {
        Intent intent;
        if (is) { // 拍照
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                if (!doc.exists()) {
                    doc.mkdirs();
                }

                // The camera writes into this file through EXTRA_OUTPUT, and it is created ahead
                // of time so that onActivityResult can read its length.
                img = new File(MyApplication.getInstance().getCurrentTime());

                if (!img.exists()) {
                    try {
                        img.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(img));
                startActivityForResult(intent, REQUESTCODE);

            } else {
                ToastUtil.showToast(this, "无SD_card");
            }

        } else { // 相册选择
            // The gallery result carries a content URI, which onActivityResult resolves to a file
            // path.
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUESTCODE2);
        }
    }

    @Override
    public void initUpload(int sourceId) {

    }

    /**
     * On responseCode 1 with a JSON code of "1", fileUrl is built from Contacts.FILE_ADDRESS and
     * the returned paths, and 300 passes it to the page; every other outcome posts 200, which
     * shows "上传失败" whatever the server message.
     */
    @Override
    public void onUploadDone(int responseCode, String message) {
        if (responseCode == 1) {
            // 解析返回的数据
            try {
                JSONObject jsonObject = new JSONObject(message);
                if (jsonObject.getString("code").equals("1")) {
                    JSONArray array = jsonObject.getJSONArray("files");
                    // Each pass overwrites fileUrl, so when several files come back only the last
                    // one's path reaches the page; an empty array keeps the previous value.
                    for (int i = 0; i < array.length(); i++) {
                        fileUrl = Contacts.FILE_ADDRESS
                                + array.getJSONObject(i).getString("path");
                    }
                    sendToHandler(300, "上传成功");
                } else {
                    sendToHandler(200, jsonObject.getString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendToHandler(200, "数据解析异常!");
            }
        } else {
            sendToHandler(200, "上传失败");
        }
    }

    @Override
    public void onUploadProcess(String uploadSize) {

    }

    @Override
    public void onUploadFileEnd(String path) {

    }

}
