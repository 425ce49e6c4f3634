/*
 * Shows one shop's profile screen: it binds the views, draws a QR code from the shop_id extra,
 * then posts a detail request whose callback parses the reply into instance fields. Network
 * callbacks never touch views directly; they call sendToHandler with a code, and handler applies
 * the result on the main thread (0 shows an error toast, 1 fills the page, 2 marks the shop
 * followed, 3 marks it unfollowed). Clicks either open other activities with the shop_id extra or
 * send a follow or unfollow request, chosen by isAttention. The detail load runs again from
 * onRestart and after the rating screen returns.
 */
package com.brinetro.activity.nearby;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welretor.app.view.RoundCornerImageView;
import com.brinetro.activity.my.LoginActivity;
import com.brinetro.activity.other.NearbyMapActivity;
import com.brinetro.application.MyApplication;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.imageloader.ImageLoader;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.brinetro.zxing.EncodingHandler;
import com.google.zxing.WriterException;
import com.dravanix.activity.R;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用来展示商家信息的类
 */
public class ShopDetailHomeActivity extends Activity implements View.OnClickListener {

    RoundCornerImageView shop_img;
    ImageView shop_dui, shop_song, shop_xian, shop_fu, shop_shua, qr, attention;
    TextView shop_dui_text, shop_song_text, shop_xian_text, shop_fu_text,
            shop_shua_text, amount, title, min_amount, range, time,
            address_text, phone, shop_detail_text, is_in_business;
    RelativeLayout share_btn, detail_l, phone_l, address_l, qr_layout;
    RatingBar shop_ratingbar;
    Button jedge_btn, back_btn;
    Loading loading;
    Intent intent;
    private String shop_imgStr, shopName, memberflag, mobile;
    private String min_amountStr, business_hoursStr, rangeStr, address;
    String isDui = "0";
    String isSong = "0";
    String isXian = "0";
    String isFu = "0";
    String isLiang = "0";
    String isShua = "0";
    /**
     * is_inbusiness starts as "1" so the open label shows unless the server reports otherwise; lat
     * and lon start empty so the address click shows a toast until a load fills them.
     */
    String is_inbusiness = "1", lat = "", lon = "";

    /**
     * Set from the "totals" field on each successful load.
     */
    int isNum = 0;
    /**
     * Chooses between quitAttention and attentionShop on click; set true by handler codes 1 (when
     * memberflag is "1") and 2, and cleared by code 3.
     */
    boolean isAttention = false;
    /**
     * Copied from "scoreAbleFlag" in the detail reply; handler code 1 uses it, with the login
     * check, to show or hide jedge_btn.
     */
    boolean isAbleToRate = false;
    /**
     * Product fields are filled only when the recommended-goods array has exactly one or two
     * entries, and ratingbar_nums holds the score as text for the RatingBar.
     */
    private String product1_id = "", product1_amountStr = "", product1_nameStr = "",
            product1_imgStr = "", isBuy = "0", product2_id = "", product2_amountStr = "",
            product2_nameStr = "", product2_imgStr = "", ratingbar_nums = "0";

    /**
     * Created in onCreate and used by handler code 1 to draw the shop logo into shop_img.
     */
    ImageLoader imageLoader;
    /**
     * paymentId and speId hold comma-separated code lists from the reply, split by handler code 1
     * to decide which icons are highlighted.
     */
    String paymentId, speId, templateId, introduce = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the application object.
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_shop_detail_home);
        imageLoader = new ImageLoader(this, "shop");
        initUI();
    }

    private void initUI() {
        loading = new Loading(this);
        share_btn = (RelativeLayout) findViewById(R.id.share_btn);
        shop_detail_text = (TextView) findViewById(R.id.shop_detail_text);
        is_in_business = (TextView) findViewById(R.id.is_in_business);
        detail_l = (RelativeLayout) findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_destination_desc_format);
        phone_l = (RelativeLayout) findViewById(R.id.phone_l);
        address_l = (RelativeLayout) findViewById(R.id.address_l);
        shop_dui = (ImageView) findViewById(R.id.shop_dui);
        shop_song = (ImageView) findViewById(R.id.shop_song);
        shop_xian = (ImageView) findViewById(R.id.shop_xian);
        shop_fu = (ImageView) findViewById(R.id.shop_fu);
        shop_shua = (ImageView) findViewById(R.id.shop_shua);
        attention = (ImageView) findViewById(R.id.attention);
        shop_ratingbar = (RatingBar) findViewById(R.id.shop_ratingbar);
        shop_dui_text = (TextView) findViewById(R.id.shop_dui_text);
        shop_song_text = (TextView) findViewById(R.id.shop_song_text);
        shop_xian_text = (TextView) findViewById(R.id.shop_xian_text);
        shop_fu_text = (TextView) findViewById(R.id.shop_fu_text);
        shop_shua_text = (TextView) findViewById(R.id.shop_shua_text);
        jedge_btn = (Button) findViewById(R.id.jedge_btn);
        back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
        title = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_yawing);
        min_amount = (TextView) findViewById(R.id.min_amount);
        range = (TextView) findViewById(R.id.range);
        time = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_space_search_no_result);
        address_text = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_route_plan_mod_toll);
        amount = (TextView) findViewById(R.id.amount);
        phone = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_pick_via_point);
        qr = (ImageView) findViewById(R.id.qr);
        shop_img = (RoundCornerImageView) findViewById(R.id.shop_img);
        qr_layout = (RelativeLayout) findViewById(R.id.r2);
        back_btn.setOnClickListener(this);
        qr_layout.setOnClickListener(this);
        phone_l.setOnClickListener(this);
        address_l.setOnClickListener(this);
        detail_l.setOnClickListener(this);
        attention.setOnClickListener(this);
        jedge_btn.setOnClickListener(this);
        // The rate button stays inert until handler code 1 confirms the user is logged in and
        // isAbleToRate is true.
        jedge_btn.setClickable(false);
        share_btn.setOnClickListener(this);
        // Preset text for the amount view.
        amount.setText("免费");
        // The QR code depends only on intent extras, so it is drawn before any network reply
        // arrives.
        getQRPhoto();
        // loadShopData returns right after dispatching the request, so the loading dialog shown
        // next is cancelled later by whichever handler code the reply produces.
        loadShopData();
        loading.show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloading here refreshes follow state and rating after the user returns from login,
        // rating or other screens; unlike initUI, no loading dialog is shown for this reload.
        loadShopData();
    }

    private void getQRPhoto() {
        // 二维码内容
        String content = null;
        Bitmap bitmap = null;
        // Calls equals on the extra, so the shop_id extra must be present; an empty id skips the
        // QR code and leaves qr blank.
        boolean equals = getIntent().getStringExtra("shop_id").equals("");
        try {
            if (!equals) {
                byte[] bytes = getIntent().getStringExtra("shop_id").getBytes();
                if (TextUtils.isEmpty(getIntent().getStringExtra("house"))) {
                    // Flag 0 is Base64.DEFAULT, which wraps long output and ends it with a
                    // newline, so the URL can contain line breaks at this point.
                    content = Contacts.IP_ADDRESS + "reg?s=" + Base64.encodeToString(bytes, 0);// 拼装二维码所需的串
                } else {
                    // Same URL with "&house" appended when the house extra is non-empty, matching
                    // the extra that the QR click forwards to ShopDetailQRActivity.
                    content = Contacts.IP_ADDRESS + "reg?s=" + Base64.encodeToString(bytes, 0) + "&house";// 拼装二维码所需的串
                }
                if (content != null) {
                    // The \s* alternative matches any run of whitespace, so replaceAll removes
                    // every space, tab and line break; for example "reg?s=MTI=\n" becomes
                    // "reg?s=MTI=".
                    Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                    content = p.matcher(content).replaceAll("");
                }
                // Encodes the cleaned URL as a 200-size QR bitmap and shows it in qr.
                bitmap = EncodingHandler.createQRCode(content.replaceAll(" ", ""), 200, 0);
                qr.setImageBitmap(bitmap);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; each case matches an id registered in initUI, including the two
        // taken from the navisdk resource class.
        switch (v.getId()) {
            case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
                finish();
                break;
            case com.baidu.navisdk.R.string.nsdk_string_navi_destination_desc_format:
                intent = new Intent(this, ShopDetailActivity.class);
                intent.putExtra("shop_id", getIntent().getStringExtra("shop_id"));
                startActivity(intent);
                break;
            // R.id.r2 is qr_layout, which opens the full QR screen for this shop.
            case R.id.r2:
                intent = new Intent(this, ShopDetailQRActivity.class);
                intent.putExtra("shop_id", getIntent().getStringExtra("shop_id"));
                // Passes the title view text, which is the shop name only after handler code 1 has
                // run.
                intent.putExtra("shop_name", title.getText());
                if (!TextUtils.isEmpty(getIntent().getStringExtra("house"))) {
                    intent.putExtra(
                            "house", "house");
                }
                startActivity(intent);
                break;
            case R.id.attention:
                // Treats the user as logged in only when loginSign is neither empty nor null;
                // otherwise the follow icon sends the user to LoginActivity, and onRestart reloads
                // when they come back.
                if (!"".equals(MyApplication.getInstance().getSharedPreferences().getString("loginSign")) &&
                        MyApplication.getInstance().getSharedPreferences().getString("loginSign") != null) {
                    if (isAttention) {
                        // The dialog is shown before the request and cancelled by handler code 3
                        // or 0.
                        loading.show();
                        quitAttention();
                    } else {
                        // attentionShop calls loading.show again itself; handler code 2 or 0
                        // cancels it.
                        loading.show();
                        attentionShop();
                    }
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.jedge_btn:
                intent = new Intent(this, ShopRateActivity.class);
                intent.putExtra("shop_name", title.getText());
                intent.putExtra("shop_id", getIntent().getStringExtra("shop_id"));
                // Request code 1 is the one onActivityResult handles, so any return from
                // ShopRateActivity triggers a reload.
                startActivityForResult(intent, 1);
                break;
            case R.id.address_l:
                // Opens the map only after a load has set address to a non-empty value and lat and
                // lon are no longer empty strings, their initial value.
                if (!"".equals(lat) && !"".equals(lon) && !"".equals(address) && address != null) {
                    intent = new Intent(this, NearbyMapActivity.class);
                    intent.putExtra("map", "1");
                    intent.putExtra("lat", lat);
                    intent.putExtra("lon", lon);
                    // shopName, shop_imgStr and the coordinates all come from the last successful
                    // loadShopData reply.
                    intent.putExtra("title", shopName);
                    intent.putExtra("address", address);
                    intent.putExtra("shopId", getIntent().getStringExtra("shop_id"));
                    intent.putExtra("url", shop_imgStr);
                    intent.putExtra("isSingle", "true");
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(this, "无法获取商家位置信息");
                }
                break;
            case R.id.phone_l:
                // The phone view holds mobile from the last load, so before any load or with no
                // number the empty-text branch shows a toast.
                if (!"".equals(phone.getText().toString()) && phone.getText().toString() != null) {
					Uri uri = Uri.parse("tel:" + phone.getText().toString());
					intent = new Intent();
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// places the call.
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(uri);
					startActivity(intent);
                } else {
                    ToastUtil.showToast(this, "暂无号码");
                }
                break;
            case R.id.share_btn:
                intent = new Intent(this, ShareShopActivity.class);
                // Share screen receives the id, the displayed name and the logo URL built in
                // loadShopData.
                intent.putExtra("shop_id", getIntent().getStringExtra("shop_id"));
                intent.putExtra("shop_name", title.getText());
                intent.putExtra("url", shop_imgStr);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void quitAttention() {
        // Unfollow request parameters: user id, login sign, shop id and a signature over them.
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
        mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
        mHashMap.put("shopId", getIntent().getStringExtra("shop_id"));
        // Signature is built from loginSign, userId and shop_id in that order, the same order
        // attentionShop uses.
        mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"),
                MyApplication.getInstance().getSharedPreferences().getString("userId"),
                getIntent().getStringExtra("shop_id")));
        AsyncRunner.getInstance().request(Contacts.SHOP_CANCEL_CONCERN, "POST",
                mHashMap.entrySet(), new AsyncListener() {

                    @Override
                    public void onException(Object object) {
                        // A transport failure becomes handler code 0, which cancels the dialog and
                        // toasts this text.
                        sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. " +
                                "\n 2.你的网络异常,请检查你的网络.");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    values);

                            // Only code "1" counts as success and leads to handler code 3; a
                            // missing "code" key throws and falls into the parse-error branch.
                            if (jsonObject.getString("code").equals("1")) {
                                sendToHandler(3, "数据获取成功！");

                            } else {
                                sendToHandler(0,
                                        jsonObject.getString("message"));

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendToHandler(0, "数据解析异常!");
                        }

                    }

                    private void getString(String string) {

                    }
                });
    }

    /**
     * Constructed with the activity on the main thread, so it runs on the main looper and every
     * view change from request callbacks passes through here.
     */
    private Handler handler = new Handler() {

        @SuppressLint("ResourceAsColor")
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // what is the code from sendToHandler; codes 0 and 2 toast msg.obj, code 3 uses a
            // fixed text, and code 1 reads the instance fields set by loadShopData instead of
            // msg.obj.
            switch (msg.what) {
                case 0:
                    loading.cancel();
                    ToastUtil.showToast(ShopDetailHomeActivity.this, msg.obj.toString());
                    break;
                case 1:
                    loading.cancel();
                    // Only "1" shows the open label in blue; any other non-empty status shows the
                    // resting label in gray, and a missing status is treated as open.
                    if (!TextUtils.isEmpty(is_inbusiness)) {
                        if (is_inbusiness.equals("1")) {
                            is_in_business.setText("[营业中]");
                            is_in_business.setTextColor(getResources().getColor(R.color.Blue));
                        } else {
                            is_in_business.setText("[休息中]");
                            is_in_business.setTextColor(getResources().getColor(R.color.gray));
                        }
                    } else {
                        is_in_business.setText("[营业中]");
                        is_in_business.setTextColor(getResources().getColor(R.color.Blue));
                    }
                    if (speId != null) {
                        // For example speId "1,2" highlights both the dui and song icons, and the
                        // "2" entry also sets isBuy to "1", which enables the delivery texts
                        // below.
                        String[] spe_Ids = speId.split(",");  //用split把字符串分割返回字符数组

                        for (int i = 0; i < spe_Ids.length; i++) {
                            if (spe_Ids[i].equals("2")) {//送
                                shop_song_text.setTextColor(getResources().getColor(R.color.black));
                                shop_song.setBackgroundResource(R.drawable.shop_song_is);
                                isBuy = "1";
                            }
                            if (spe_Ids[i].equals("1")) {
                                shop_dui_text.setTextColor(getResources().getColor(R.color.black));
                                shop_dui.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_bg_texture);
                            }

                        }
                    }

                    if (paymentId != null) {

                        // For example payments "2,5" highlights the xian and shua icons; "1"
                        // highlights fu, and codes not listed change nothing.
                        String[] pay_Ids = paymentId.split(",");  //用split把字符串分割返回字符数组

                        for (int i = 0; i < pay_Ids.length; i++) {
                            if (pay_Ids[i].equals("1")) {
                                shop_fu_text.setTextColor(getResources().getColor(R.color.black));
                                shop_fu.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_bg_texture);
                            }
                            if (pay_Ids[i].equals("2")) {
                                shop_xian_text.setTextColor(getResources().getColor(R.color.black));
                                shop_xian.setBackgroundResource(R.drawable.shop_xian_is);
                            }
                            if (pay_Ids[i].equals("5")) {
                                shop_shua_text.setTextColor(getResources().getColor(R.color.black));
                                shop_shua.setBackgroundResource(R.drawable.shop_shua_is);
                            }
                        }
                    }

                    // With isBuy "1" the minimum amount and range are shown, and "0" means no
                    // limit: minAmount "20" and range "0" give "20元起送" and "不限配送范围".
                    if (isBuy != null && !isBuy.equals("")) {
                        if (isBuy.equals("1")) {

                            if (!"0".equals(min_amountStr)) {
                                min_amount.setText(min_amountStr + "元起送");
                            } else {
                                min_amount.setText("不限起送金额");
                            }
                            if (!"0".equals(rangeStr)) {
                                range.setText(rangeStr + "米内配送");
                            } else {
                                range.setText("不限配送范围");
                            }
                            // Removes line breaks and spaces from the hours, so "9:00 - 21:00" is
                            // shown as "9:00-21:00".
                            time.setText(business_hoursStr.replaceAll("\n", "").replaceAll(" ", ""));

                        } else {

                            time.setText(business_hoursStr.replaceAll("\n", "").replaceAll(" ", ""));
                            min_amount.setText("暂不支持配送");

                        }

                    } else {
                        time.setText(business_hoursStr.replaceAll("\n", "").replaceAll(" ", ""));
                        min_amount.setText("暂不支持配送");
                    }
                    // memberflag "1" means the current user already follows the shop; this branch
                    // only ever sets isAttention to true.
                    if ("1".equals(memberflag)) {
                        attention.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_btn_back_black_night);
                        isAttention = true;
                    }
                    // ratingbar_nums comes from String.valueOf on the score double, so a score of
                    // 4.5 arrives as "4.5" and sets the bar to 4.5; the default "0" leaves it
                    // empty.
                    if (TextUtils.isEmpty(ratingbar_nums)) {
                        shop_ratingbar.setRating(0);
                    } else {
                        shop_ratingbar.setRating(Float.parseFloat(ratingbar_nums));
                    }
                    imageLoader.DisplayImage(shop_imgStr, "1", ShopDetailHomeActivity.this, shop_img);
                    // The rate button is shown only for a logged-in user whom the server allows to
                    // rate; otherwise it is removed from the layout.
                    if (!TextUtils.isEmpty(MyApplication.getInstance().getSharedPreferences().getString("loginSign"))) {
                        if (isAbleToRate) {
                            jedge_btn.setVisibility(View.VISIBLE);
                            jedge_btn.setClickable(true);
                            jedge_btn.setBackgroundResource(R.drawable.rate_press);
                        } else {
                            jedge_btn.setVisibility(View.GONE);
                        }
                    } else {
                        jedge_btn.setVisibility(View.GONE);
                    }
                    // Text fields are set last, after all icons and labels, from the values parsed
                    // in loadShopData.
                    title.setText(shopName);
                    address_text.setText(address);
                    phone.setText(mobile);
                    shop_detail_text.setText(introduce);

                    break;
                case 2:
                    loading.cancel();
                    // Reached after attentionShop succeeds; the icon switches to the followed
                    // image so the next click unfollows.
                    Toast.makeText(ShopDetailHomeActivity.this, msg.obj.toString(), 1000).show();
                    attention.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_btn_back_black_night);
                    isAttention = true;
                    break;
                case 3:
                    loading.cancel();
                    // Reached after quitAttention succeeds; the icon switches back so the next
                    // click follows again.
                    isAttention = false;
                    attention.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_btn_back_black);
                    Toast.makeText(ShopDetailHomeActivity.this, "取消关注", 1000).show();
                    break;

            }
        }

    };

    /**
     * 发消息给handler处理
     *
     * @param code
     * @param string
     */
    public void sendToHandler(int code, String string) {
        // obtainMessage takes a pooled Message bound to handler; sendMessage queues it, so the UI
        // update runs after this method returns, on the main thread.
        Message msg = handler.obtainMessage();
        msg.obj = string;
        msg.what = code;
        handler.sendMessage(msg);
    }

    /**
     * 加载商铺的数据
     */
    private void loadShopData() {
        // 创建一个Map，用于存放请求的参数
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        // The detail request sends the shop id, the stored user id, which lets the server report
        // memberflag and scoreAbleFlag for this user, and a signature over the shop id alone.
        mHashMap.put("shopId", getIntent().getStringExtra("shop_id"));
        mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
        mHashMap.put("sign", MD5Util.createSign(getIntent().getStringExtra("shop_id")));
        AsyncRunner.getInstance().request(Contacts.SHOP_RECGOODS_GET, "POST",
                mHashMap.entrySet(), new AsyncListener() {

                    @Override
                    public void onException(Object object) {
                        sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. " +
                                "\n 2.你的网络异常,请检查你的网络.");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    values);
                            if (jsonObject.getString("code").equals("1")) {
                                // getBoolean, parseInt and getDouble below throw when a field is
                                // missing or malformed, which skips the rest and ends in handler
                                // code 0 with the parse-error text.
                                isAbleToRate = jsonObject.getBoolean("scoreAbleFlag");
                                paymentId = getJsonString(jsonObject, "payments");
                                speId = getJsonString(jsonObject, "speId");
                                isNum = Integer.parseInt(jsonObject.getString("totals"));
                                // Reading "shop" with getString and parsing it again accepts
                                // either a nested object or a JSON string holding one.
                                JSONObject shopJsonObject = new JSONObject(jsonObject.getString("shop"));
                                templateId = getJsonString(shopJsonObject, "templateid");
                                introduce = getJsonString(shopJsonObject, "introduce");

                                // Each of these uses getJsonString, so a missing key leaves the
                                // field null instead of failing the whole parse.
                                lat = getJsonString(shopJsonObject, "latitude");
                                lon = getJsonString(shopJsonObject, "longitude");
                                is_inbusiness = getJsonString(shopJsonObject, "businessStatus");
                                ratingbar_nums = String.valueOf(shopJsonObject.getDouble("score"));
                                business_hoursStr = getJsonString(shopJsonObject, "businessHours");
                                rangeStr = getJsonString(shopJsonObject, "range");
                                address = getJsonString(shopJsonObject, "address");
                                mobile = getJsonString(shopJsonObject, "phone");
                                min_amountStr = getJsonString(shopJsonObject, "minAmount");
                                // The logo path is appended to Contacts.FILE_ADDRESS to form the
                                // full image URL used by the image loader, the map screen and the
                                // share screen.
                                shop_imgStr = Contacts.FILE_ADDRESS
                                        + getJsonString(shopJsonObject, "logoUrl");
                                MyApplication.getInstance().logout(shop_imgStr);
                                memberflag = getJsonString(shopJsonObject, "memberflag");
                                shopName = getJsonString(shopJsonObject, "shopName");
                                // Only arrays of length 1 or 2 are read; an empty or longer array
                                // leaves the product fields as they were.
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("shoprecgoods"));
                                if (jsonArray.length() > 0) {
                                    if (jsonArray.length() == 1) {
                                        product1_id = getJsonString(jsonArray.getJSONObject(0),
                                                "merchandiseId");
                                        product1_amountStr = getJsonString(jsonArray.getJSONObject(0),
                                                "price");
                                        product1_nameStr = getJsonString(jsonArray.getJSONObject(0),
                                                "merchandiseName");
                                        // The single-item path appends picDefault directly to
                                        // FILE_ADDRESS, while the two-item path below inserts
                                        // "/100" between them.
                                        product1_imgStr = Contacts.FILE_ADDRESS + getJsonString(jsonArray.getJSONObject(0),
                                                "picDefault");

                                    } else if (jsonArray.length() == 2) {
                                        product1_id = getJsonString(jsonArray.getJSONObject(0),
                                                "merchandiseId");
                                        product1_amountStr = getJsonString(jsonArray.getJSONObject(0),
                                                "price");
                                        product1_nameStr = getJsonString(jsonArray.getJSONObject(0),
                                                "merchandiseName");
                                        product1_imgStr = Contacts.FILE_ADDRESS + "/100" + getJsonString(jsonArray.getJSONObject(0),
                                                "picDefault");
                                        product2_id = getJsonString(jsonArray.getJSONObject(1),
                                                "merchandiseId");
                                        product2_amountStr = getJsonString(jsonArray.getJSONObject(1),
                                                "price");
                                        product2_nameStr = getJsonString(jsonArray.getJSONObject(1),
                                                "merchandiseName");
                                        product2_imgStr = Contacts.FILE_ADDRESS + "/100" + getJsonString(jsonArray.getJSONObject(1),
                                                "picDefault");
                                    }
                                }
                                // Posted only after every field above is assigned, so handler code
                                // 1 reads a complete set of values.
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

    /**
     * 从JSON对象中取出字符串，键不存在时返回null
     */
    public String getJsonString(JSONObject obj, String name) {
        // Returns null when the key is absent; getString converts non-string values to text, so a
        // number 12 comes back as "12", and any exception is printed and yields null.
        String value = null;
        if (obj.has(name)) {
            try {
                value = obj.getString(name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * 商家关注
     */
    private void attentionShop() {
        // Follow request; besides the login data it sends the device terminalId and model held
        // statically on MyApplication.
        loading.show();
        // 创建一个Map，用于存放请求的参数
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("terminalId", MyApplication.terminalID);
        mHashMap.put("model", MyApplication.model);
        mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
        mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
        mHashMap.put("shopId", getIntent().getStringExtra("shop_id"));
        // Logs the shop id under the "shop" tag before the request is sent.
        Log.i("shop", getIntent().getStringExtra("shop_id"));
        // Same signature inputs and order as quitAttention.
        mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"),
                MyApplication.getInstance().getSharedPreferences().getString("userId"),
                getIntent().getStringExtra("shop_id")));
        AsyncRunner.getInstance().request(Contacts.SHOP_CONCERN, "POST",
                mHashMap.entrySet(), new AsyncListener() {

                    @Override
                    public void onException(Object object) {
                        sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. " +
                                "\n 2.你的网络异常,请检查你的网络.");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    values);

                            if (jsonObject.getString("code").equals("1")) {
                                // Success becomes handler code 2, which sets isAttention and swaps
                                // the icon.
                                sendToHandler(2, "关注成功");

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, from jedge_btn, is handled, and it reloads whatever the resultCode,
        // so a new score and scoreAbleFlag appear after rating.
        switch (requestCode) {
            case 1:
                loading.show();
                loadShopData();
                break;
        }
    }
}
