/*
 * Shows one order, fetched from the server by the launching intent's order_id extra, and offers
 * actions whose buttons are shown or hidden by the returned status id, business id and allowPay
 * flag. Each network callback reports through sendToHandler (or handler.post), and the handler
 * switches on the message code to update views, start a payment step or finish with a result.
 * Detail fields are first parked in fields and privateDetails, and only copied onto the views in
 * message 1. Payment runs through SelectPayDialog callbacks into UnionPay, WeChat or Alipay flows,
 * which pass order id, amount and time to later steps through shared fields. Cancel and delete
 * share DelProductDialog, told apart by delType, and cancel goes through GiveMeAReasonActivity
 * before deelOrder posts it.
 */
package com.brinetro.activity.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.brinetro.activity.house.HouseDetailActivity;
import com.brinetro.activity.house.HousePropertyActivity;
import com.brinetro.activity.nearby.LiveDetailActivity;
import com.brinetro.activity.nearby.LiveServiceActivity;
import com.brinetro.activity.nearby.ProductActivity;
import com.brinetro.activity.nearby.ShopRateActivity;
import com.brinetro.activity.other.GiveMeAReasonActivity;
import com.brinetro.adapter.MyOrderDetailAdapter;
import com.brinetro.alipay.AlipayUtils;
import com.brinetro.alipay.PayResult;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.MyOrderDetail;
import com.brinetro.bean.PayWxEntity;
import com.brinetro.community.CommunityServiceCenterDetailActivity;
import com.brinetro.dialog.BugAgainDialog;
import com.brinetro.dialog.DelProductDialog;
import com.brinetro.dialog.SelectPayDialog;
import com.brinetro.housekeeping.HouseKeepingMerchantActivity;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.util.StringUtil;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.brinetro.wxpay.PayUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.dravanix.activity.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单详情的类
 *
 */
public class MyOrderDetailActivity extends Activity implements View.OnClickListener, SelectPayDialog.Callback, MyOrderDetailAdapter.ImgClickCallBack, BugAgainDialog.Callback, DelProductDialog.DelCallback, AdapterView.OnItemClickListener {


    /**
     * Progress view shown before most requests and cancelled in the handler cases that end a
     * request, or straight away in the ignored-response path of the detail callback.
     */
    Loading loading;
    private TextView msg_detail, order_status, order_code, order_time, shop_name, product_price, shiptime, address, name, mobile;
    private TextView shop_fee, shop_fee0;
    private Button back_btn, shop_tel;
    private Button follow_btn;
    private Button pay_btn, del_btn, bug_again_btn, drawback_btn, confirm_btn, cancel_btn, look_btn, complain_btn,evaluate_btn;
    ListView list;
    MyOrderDetailAdapter adapter;
    List<MyOrderDetail> details;
    SelectPayDialog dialog;
    /**
     * price is rebuilt in handler case 1 as the sum of item price times quantity plus dispatchFee,
     * and alipay later replaces it with the server's total_fee before pay() reads it. unit_price
     * is overwritten on each loop pass, so it ends up holding the last item's price.
     */
    double price, unit_price;
    int num;
    /**
     * Permission flags copied from the detail response. Of these, only allowPay is read in the
     * shown code, where "1" shows and enables the pay button.
     */
    private String allowCancelCode, allowPay, allowRemindToShop, allowAcceptGoods, allowRefuseGoods, allowApplay, paymentName;
    Intent intent;
    private DelProductDialog delDialog;
    private LinearLayout ll_msg, ll_address, ll_bottom, ll_shop;
    /**
     * Stay empty until the first detail response fills them, so a tap on the shop row or evaluate
     * button before then passes an empty shopId.
     */
    private String businessId = "", shopId = "";
    PayWxEntity payWxEntity;
    private IWXAPI api;
    /**
     * Toggled after every detail response that is applied. While it is true, a later detail
     * response is applied only if its statusId is "2"; any other status just cancels the loading
     * view and leaves flag unchanged.
     */
    boolean flag = false;
    BugAgainDialog bugAgain;
    /**
     * Read only when the response has the key, so it keeps the value of an earlier response
     * otherwise, starting at 0. Only a positive fee writes the fee labels.
     */
    private int dispatchFee = 0;
    /**
     * processCode picks the action that deelOrder posts and that handler case 2 switches on after
     * success. reasonId, fileUrls and content stay empty until GiveMeAReasonActivity returns them
     * through onActivityResult.
     */
    private String processCode = "", reasonId = "", fileUrls = "", content = "";
    /**
     * Filled from the response's erpOrderMessage object; when detail_str is still empty, handler
     * case 1 tries to take it out of memo instead.
     */
    private String detail_str = "", time_str = "", creater_str = "";
    private String memo = "";
    /**
     * Result code that back() passes to setResult, kept apart from RESULT_OK, which the delete and
     * confirm-receipt paths use.
     */
    public static int CODE = 1;
    /**
     * Derived in the detail callback from businessId: "00" gives 1, "16" or "17" gives 2, and any
     * other value gives 3. Handler case 1 uses it to choose which action buttons to show for each
     * status.
     */
    int orderType = 1;
    /**
     * templateId comes from the launching intent and picks the screen opened from the shop row and
     * from list items; only "00" to "03" are mapped, and any other value does nothing.
     * shop_address is passed as an extra but is not filled in the shown code.
     */
    private String shop_address = "", templateId;
    Context context;
    /**
     * 1 means confirming delDialog deletes the order, 2 means it opens the reason screen to cancel
     * it. It is set just before each delDialog.show(), since both actions share one dialog.
     */
    private int delType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_myorder_detail);
        // Read before initUI so the click handlers set up there can branch on it; it stays null
        // when the intent has no such extra.
        templateId = getIntent().getStringExtra("templateId");
        context = this;
        initUI();
    }

    /**
     * Scratch list that the detail callback fills. Handler case 1 copies it into details, so the
     * adapter's list is changed only from the handler. httpBuyProductAgain also reads it to
     * rebuild the cart request.
     */
    List<MyOrderDetail> privateDetails = new ArrayList<MyOrderDetail>();

    private void initUI() {
        // WeChat API instance registered with Contacts.WXAppId; the payment request itself is
        // built later by PayUtil in handler case 5 from the server's prepay data.
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp(Contacts.WXAppId);
        loading = new Loading(this);
        bugAgain = new BugAgainDialog(this);
        bugAgain.setCallback(this);
        msg_detail = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_cruise_voice_speed_open);
        order_status = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_search_online);
        order_code = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_route_plan_lack_data_1);
        order_time = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_route_plan_lack_data_3);
        shop_name = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_route_node_bubble_format);
        product_price = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_route_plan_lack_data_20);
        shop_fee = (TextView) findViewById(R.id.shop_fee);
        shop_fee0 = (TextView) findViewById(R.id.shop_fee0);
        shiptime = (TextView) findViewById(R.id.delivery_time);
        address = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_route_plan_mod_toll);
        ll_msg = (LinearLayout) findViewById(R.id.ll_msg);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        ll_shop = (LinearLayout) findViewById(R.id.ll_shop);
        name = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_pick_point);
        mobile = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_tts_stop_when_music);
        list = (ListView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_its_switch);
        back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
        follow_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_avoid_trafficjam_iknow);
        shop_tel = (Button) findViewById(R.id.shop_tel);
        pay_btn = (Button) findViewById(R.id.pay_btn);
        del_btn = (Button) findViewById(R.id.del_btn);
        bug_again_btn = (Button) findViewById(R.id.bug_again_btn);
        drawback_btn = (Button) findViewById(R.id.drawback_btn);
        confirm_btn = (Button) findViewById(R.id.confirm_btn);
        cancel_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_route_plan_lack_data_12);
        look_btn = (Button) findViewById(R.id.look_btn);
        complain_btn = (Button) findViewById(R.id.complain_btn);
        evaluate_btn = (Button)findViewById(R.id.evaluate_btn);
        back_btn.setOnClickListener(this);
        bug_again_btn.setOnClickListener(this);
        pay_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        confirm_btn.setOnClickListener(this);
        drawback_btn.setOnClickListener(this);
        del_btn.setOnClickListener(this);
        look_btn.setOnClickListener(this);
        complain_btn.setOnClickListener(this);
        evaluate_btn.setOnClickListener(this);
        follow_btn.setOnClickListener(this);
        shop_tel.setOnClickListener(this);
        ll_shop.setOnClickListener(this);
        findViewById(com.baidu.navisdk.R.string.nsdk_string_cruise_voice_speed_close).setOnClickListener(this);

        // The adapter is given the empty details list now; handler case 1 refills this same list
        // object and calls update and notifyDataSetChanged, so the list view keeps one backing
        // list.
        adapter = new MyOrderDetailAdapter(this);
        adapter.setCallBack(this);
        adapter.setLayoutInflater(getLayoutInflater());
        details = new ArrayList<MyOrderDetail>();
        adapter.update(details);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // With setCancelable(false), the back key and outside touches do not dismiss the payment
        // dialog.
        dialog = new SelectPayDialog(this);
        dialog.setCallback(this);
        dialog.setCancelable(false);
        // One dialog serves both delete and cancel; onClick resets its title and delType before
        // each show, and delProduct reads delType when it is confirmed.
        delDialog = new DelProductDialog(this, "确定删除订单？");
        delDialog.setCallback(this);


        // The detail request is started before the message extra is parsed, so a malformed msg_id
        // only adds an error toast and does not stop the order from loading.
        notify = getIntent().getBooleanExtra("notify", false);
        httpGetOrderDetail();
        if (notify) {
            try {
                // msg_id must be a JSON object text with a msgId key; a missing extra or key
                // throws, and the catch turns that into a handler case 0 toast.
                JSONObject js = new JSONObject(getIntent().getStringExtra("msg_id"));
                httpSetIsRead(js.getString("msgId"));
            } catch (Exception e) {
                e.printStackTrace();
                sendToHandler(0, "数据解析异常!");
            }
        }

    }

    private boolean notify = false;

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reports a message as read: posts userId, loginSign, the message id and a sign built by
     * MD5Util.createSign from loginSign, userId and msgId. A code other than "1" shows the
     * server's message through handler case 0.
     */
    private void httpSetIsRead(String msgId) {
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
        mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
        mHashMap.put("messageId", msgId);
        mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"), MyApplication.getInstance().getSharedPreferences().getString("userId"), msgId));
        AsyncRunner.getInstance().request(Contacts.MESSAGE_CHANGE_STATUS,
                "POST", mHashMap.entrySet(), new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
                    }

                    @Override
                    public void onComplete(String values) {
                        MyApplication.getInstance().logout("httpSetIsRead----" + values);
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("code").equals("1")) {
                                sendToHandler(3, "成功");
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
     * Clearing privateDetails first keeps repeated calls (cancel tap, payment success) from
     * appending the items twice. The sign is built from loginSign and the order id joined into one
     * string, unlike the other requests here, which pass them as separate arguments.
     */
    private void httpGetOrderDetail() {
        privateDetails.clear();
        loading.show();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("orderId", getIntent().getStringExtra("order_id"));
        mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
        mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
        mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign") + getIntent().getStringExtra("order_id")));
        AsyncRunner.getInstance().request(Contacts.ORDER_DETAIL,
                "POST", mHashMap.entrySet(), new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            MyApplication.getInstance().logout("httpGetOrderDetail--" + values);
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("code").equals("1")) {
                                // Stored before the flag check, so even a response that is
                                // otherwise ignored updates the status that the cancel check,
                                // back() and delProduct read.
                                orderStatusId = jsonObject.getString("statusId");

                                Log.d("myTest", "the orderStatusId onComplete is" + orderStatusId);

                                // Trace: on the first load flag is false, so the response is
                                // applied and flag becomes true. On a reload after payment
                                // success, flag is true, so only statusId "2" is applied (flag
                                // goes back to false); any other status just cancels the loading
                                // view.
                                if (!flag || (flag && "2".equals(orderStatusId))) {
                                    shopId = jsonObject.getString("shopId");
                                    allowCancelCode = jsonObject.getString("allowCancel");
                                    allowPay = jsonObject.getString("allowPay");
                                    allowRemindToShop = jsonObject.getString("allowRemindToShop");
                                    allowAcceptGoods = jsonObject.getString("allowAcceptGoods");
                                    allowRefuseGoods = jsonObject.getString("allowRefuseGoods");
                                    allowApplay = jsonObject.getString("allowApplay");
                                    businessId = jsonObject.getString("businessId");
                                    memo = jsonObject.getString("memo");

                                    // Example: businessId "17" gives orderType 2, so in status "5"
                                    // the look, cancel and pay buttons are shown; businessId "03"
                                    // gives orderType 3, which hides the whole bottom bar in
                                    // statuses 1 to 5.
                                    if (businessId.equals("00")) {
                                        orderType = 1;
                                    } else if (businessId.equals("16") || businessId.equals("17")) {
                                        orderType = 2;
                                    } else {
                                        orderType = 3;
                                    }

                                    order_statusStr = jsonObject.getString("statusName");
                                    // The status name "已作废" is shown as "已取消"; every other name is
                                    // displayed as the server sends it.
                                    if (order_statusStr.equals("已作废")) {
                                        order_statusStr = "已取消";
                                    }
                                    order_codeStr = jsonObject.getString("orderId");
                                    order_timeStr = jsonObject.getString("orderDate");
                                    addressStr = jsonObject.getString("shipAddress");
                                    mobileStr = jsonObject.getString("shipMobile");
                                    nameStr = jsonObject.getString("shipName");
                                    shipTimeStr = jsonObject.getString("shipTime");
                                    shop_addressStr = jsonObject.getString("shopAddress");
                                    shop_nameStr = jsonObject.getString("shopName");
                                    shop_telStr = jsonObject.getString("shopMobile");
                                    // getInt throws if the value is not numeric, and the outer
                                    // catch then turns the whole response into the parse-error
                                    // toast.
                                    if (jsonObject.has("dispatchFee"))
                                        dispatchFee = jsonObject.getInt("dispatchFee");
                                    if (jsonObject.has("paymentName")) {
                                        paymentName = jsonObject.getString("paymentName");
                                        Log.d("myTest", "the paymentName is:" + paymentName);
                                    }

                                    // The has and non-empty checks skip a missing or blank
                                    // erpOrderMessage. A value that is not a JSON object makes
                                    // getJSONObject throw, which rejects the whole response
                                    // through the catch.
                                    if (jsonObject.has("erpOrderMessage") && !TextUtils.isEmpty(jsonObject.getString("erpOrderMessage"))) {
                                        JSONObject jsonObject2 = jsonObject.getJSONObject("erpOrderMessage");
                                        if (jsonObject2 != null && !"".equals(jsonObject2 + "")) {
                                            detail_str = jsonObject2.getString("content");
                                            time_str = jsonObject2.getString("createTime");
                                            creater_str = jsonObject2.getString("createName");
                                        }
                                    }

                                    // items is read with getString and parsed again, so it works
                                    // whether the server sends an array or a string holding one.
                                    JSONArray jsonArray = new JSONArray(jsonObject.getString("items"));
                                    for (int i = 0; i < jsonArray.length(); ++i) {
                                        MyOrderDetail detail = new MyOrderDetail();
                                        detail.setProduct_Name(jsonArray.getJSONObject(i).getString("merchandiseName"));
                                        detail.setProduct_Num(jsonArray.getJSONObject(i).getString("nums"));
                                        detail.setProduct_Price(jsonArray.getJSONObject(i).getString("price"));
                                        // Image URL is FILE_ADDRESS, then "/200", then picDefault
                                        // as sent; for example a picDefault of "/p/a.jpg" gives
                                        // FILE_ADDRESS + "/200/p/a.jpg".
                                        detail.setProduct_Img(Contacts.FILE_ADDRESS + "/200" + jsonArray.getJSONObject(i).getString("picDefault"));
                                        detail.setProduct_Id(jsonArray.getJSONObject(i).getString("merchandiseId"));
                                        detail.setTemplateId(jsonArray.getJSONObject(i).getString("templateId"));
                                        privateDetails.add(detail);
                                    }

                                    // Flipped only after every field and item has parsed, so a
                                    // response that throws part way leaves flag as it was.
                                    flag = !flag;
                                    sendToHandler(1, "成功");
                                } else {
                                    // Ignored response: only the loading view is cancelled, posted
                                    // to the handler so it runs on the handler's thread like the
                                    // other view updates.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            loading.cancel();
                                        }
                                    });
                                }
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
     * Wraps a code and a string in a pooled message from obtainMessage. Handler cases 7 and 8 are
     * sent directly with other object types, so only the string cases come through here.
     */
    public void sendToHandler(int what, String obj) {
        Message message = handler.obtainMessage();
        message.obj = obj;
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity. Codes: 0 error toast, 1 show detail, 2 process result, 3 start
     * UnionPay, 4 paid, 5 WeChat, 6 Alipay, 7 account check, 8 Alipay result, 11 deleted, 12
     * refunded, 1001 bought again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    loading.cancel();
                    ToastUtil.showToast(MyOrderDetailActivity.this, msg.obj.toString());
                    break;
                // Copies the parked response fields onto the views. This runs on the handler's
                // thread, so the detail callback never touches views directly.
                case 1:
                    loading.cancel();
                    details.clear();
                    details.addAll(privateDetails);
                    order_code.setText(order_codeStr);
                    order_status.setText(order_statusStr);
                    order_time.setText(order_timeStr);
                    // parseInt throws on a non-numeric statusId. Visibility is not reset before
                    // this switch, so on a reload, buttons shown by an earlier pass stay shown
                    // unless a branch hides them. Statuses not listed keep the layout's
                    // visibility.
                    switch (Integer.parseInt(orderStatusId)) {
                        case 1:
                            if (orderType == 1) {
                                cancel_btn.setVisibility(View.GONE);
                            } else if (orderType == 2) {
                                look_btn.setVisibility(View.VISIBLE);
                            } else {
                                ll_bottom.setVisibility(View.GONE);
                            }
                            break;
                        case 2:
                            if (orderType == 1) {
                                complain_btn.setVisibility(View.VISIBLE);
                                confirm_btn.setVisibility(View.VISIBLE);
                                drawback_btn.setVisibility(View.VISIBLE);
                            } else if (orderType == 2) {
                                look_btn.setVisibility(View.VISIBLE);
                            } else {
                                ll_bottom.setVisibility(View.GONE);
                            }
                            // These lines run for every orderType after the branch above, so for
                            // orderType 1 the net result in status 2 is confirm_btn shown while
                            // complain and drawback end up hidden.
                            cancel_btn.setVisibility(View.GONE);
                            drawback_btn.setVisibility(View.GONE);
                            complain_btn.setVisibility(View.GONE);
                            break;
                        case 5:
                            if (orderType == 1) {
                                cancel_btn.setVisibility(View.VISIBLE);
                                pay_btn.setVisibility(View.VISIBLE);
                            } else if (orderType == 2) {
                                look_btn.setVisibility(View.VISIBLE);
                                cancel_btn.setVisibility(View.VISIBLE);
                                pay_btn.setVisibility(View.VISIBLE);
                            } else {
                                ll_bottom.setVisibility(View.GONE);
                            }
                            break;
                        // Statuses 3 and 4 take the same branch: delete is shown, buy-again is
                        // shown unless businessId is "16" or "17", and evaluate is shown only for
                        // orderType 1.
                        case 3:
                            if (orderType == 1) {
                                del_btn.setVisibility(View.VISIBLE);
                                if (!"16".equals(businessId) && !"17".equals(businessId))
                                    bug_again_btn.setVisibility(View.VISIBLE);
                                evaluate_btn.setVisibility(View.VISIBLE);
                            } else if (orderType == 2) {
                                del_btn.setVisibility(View.VISIBLE);
                                if (!"16".equals(businessId) && !"17".equals(businessId))
                                    bug_again_btn.setVisibility(View.VISIBLE);
                            } else {
                                ll_bottom.setVisibility(View.GONE);
                            }
                            break;
                        case 4:
                            if (orderType == 1) {
                                del_btn.setVisibility(View.VISIBLE);
                                if (!"16".equals(businessId) && !"17".equals(businessId))
                                    bug_again_btn.setVisibility(View.VISIBLE);
                                evaluate_btn.setVisibility(View.VISIBLE);
                            } else if (orderType == 2) {
                                del_btn.setVisibility(View.VISIBLE);
                                if (!"16".equals(businessId) && !"17".equals(businessId))
                                    bug_again_btn.setVisibility(View.VISIBLE);
                            } else {
                                ll_bottom.setVisibility(View.GONE);
                            }
                            break;
                        case 8:
                            ll_bottom.setVisibility(View.GONE);
                            break;
                        case 9:
                            cancel_btn.setVisibility(View.VISIBLE);
                            break;
                    }
                    // Runs after the status switch, so allowPay decides the pay button's final
                    // state and overrides the visibility that statuses 5 and 9 set.
                    if (!TextUtils.isEmpty(allowPay) && allowPay.equals("1")) {
                        pay_btn.setVisibility(View.VISIBLE);
                        pay_btn.setClickable(true);
                    } else {
                        pay_btn.setClickable(false);
                        pay_btn.setVisibility(View.GONE);
                    }
                    shop_name.setText(shop_nameStr);
                    // The address block is shown only when the ship mobile is non-empty; otherwise
                    // it keeps its layout visibility and the name and address texts are not set.
                    if (!TextUtils.isEmpty(mobileStr)) {
                        name.setText(nameStr);
                        address.setText(addressStr);
                        mobile.setText(mobileStr);
                        ll_address.setVisibility(View.VISIBLE);
                    }
                    adapter.update(details);
                    adapter.notifyDataSetChanged();
                    DataUtil.setListViewHeight(list);
                    // Example: items priced "12.5" x 2 and "3" x 1 give num 3 and price 28.0; with
                    // dispatchFee 5, price becomes 33.0 below and shows as "33.00".
                    // Integer.valueOf requires whole-number quantities.
                    num = 0;
                    price = 0;
                    for (int i = 0; i < details.size(); ++i) {
                        num += Integer.valueOf(details.get(i).getProduct_Num());
                        price += Double.valueOf(details.get(i).getProduct_Price()) * Integer.valueOf(details.get(i).getProduct_Num());
                        unit_price = Double.valueOf(details.get(i).getProduct_Price());
                    }
                    if ("交易关闭".equals(order_statusStr)) {
                        order_status.setTextColor(Color.parseColor("#FF1014"));
                    } else {
                        order_status.setTextColor(Color.parseColor("#FF1014"));
                    }
                    // Fee labels are written only for a positive fee; the addition below still
                    // runs, and a fee of 0 leaves price unchanged.
                    if (dispatchFee > 0) {
                        shop_fee.setText("(配送费：￥" + DataUtil.formatFloat(dispatchFee) + ")");
                        shop_fee0.setText("配送费：￥" + DataUtil.formatFloat(dispatchFee));
                    }
                    price += dispatchFee;
                    // This format uses the device locale, while the pay button formats with
                    // Locale.US, so the decimal separator shown here may differ from the amount
                    // sent to the payment dialog.
                    DecimalFormat dt = (DecimalFormat) NumberFormat.getInstance();
                    dt.applyPattern("0.00");
                    product_price.setText(dt.format(price).toString());
                    if (!TextUtils.isEmpty(shipTimeStr))
                        shiptime.setText("配送时间：" + shipTimeStr);
                    // Fallback when erpOrderMessage gave no text: memo "…留言为【送到门口】" yields
                    // beginIndex after the last 【 and endIndex at the last 】, so detail_str is
                    // "送到门口". The message row is hidden when nothing is found.
                    if (TextUtils.isEmpty(detail_str)) {
                        if (!TextUtils.isEmpty(memo) && memo.contains("留言为【")) {
                            int beginIndex = memo.lastIndexOf("【") + 1;
                            int endIndex = memo.lastIndexOf("】");
                            detail_str = memo.substring(beginIndex, endIndex);
                            if (TextUtils.isEmpty(detail_str)) {
                                ll_msg.setVisibility(View.GONE);
                            }
                        } else {
                            ll_msg.setVisibility(View.GONE);
                        }
                    }
                    // Removes the fixed marker text wherever it occurs in the message before it is
                    // shown.
                    detail_str = detail_str.replaceAll("【用户提交订单留言】", "");
                    msg_detail.setText(detail_str + " ");
                    break;
                // Result of deelOrder. processCode "2" marks the order closed in place and swaps
                // the buttons; "5" returns type 1 with RESULT_OK and finishes; any other code only
                // cancels the loading view.
                case 2:
                    loading.cancel();
                    switch (Integer.parseInt(processCode)) {
                        case 2:
                            order_status.setText("交易关闭");
                            cancel_btn.setVisibility(View.GONE);
                            pay_btn.setVisibility(View.GONE);
                            bug_again_btn.setVisibility(View.GONE);
                            del_btn.setVisibility(View.VISIBLE);
                            evaluate_btn.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            ToastUtil.showToast(MyOrderDetailActivity.this, "确定收货成功");
                            intent = new Intent();
                            intent.putExtra("type", 1);
                            setResult(RESULT_OK, intent);
                            finish();
                            break;
                    }
                    break;
                // Starts the UnionPay plugin with the tn and the amount in cents stored by pay();
                // its result comes back through onActivityResult's branch for request codes other
                // than 1.
                case 3:
                    loading.cancel();
                    UPPayAssistEx.startPayByJAR(MyOrderDetailActivity.this, PayActivity.class,
                            "0009", order_Amount, tn, Contacts.mMode);
                    break;
                // Server confirmed the UnionPay payment; the order is reloaded, and because flag
                // is true after the first load, only a statusId of "2" is applied.
                case 4:
                    loading.cancel();
                    Toast.makeText(MyOrderDetailActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    httpGetOrderDetail();
                    break;
                // payWxEntity was filled by payWx just before this code was sent; PayUtil builds
                // the WeChat request from it.
                case 5:
                    loading.cancel();
                    ToastUtil.showToast(MyOrderDetailActivity.this, "信息获取成功");
                    new PayUtil(MyOrderDetailActivity.this, payWxEntity).genPayReq();
                    break;
                // alipay has stored subject, body and the server's total_fee in price, and called
                // AlipayUtils.setParams, so pay() can now build the signed order string.
                case 6:
                    loading.cancel();
                    pay();
                    break;
                // msg.obj is the Boolean from check(). When true the loading view stays shown,
                // since the alipay request follows and handler case 6 or 0 cancels it.
                case 7:
                    if ((Boolean) msg.obj) {
                        alipay(order_Id, order_Amount, order_Time, p);
                    } else {
                        loading.cancel();
                        Toast.makeText(MyOrderDetailActivity.this, "请先安装支付宝", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Parses the raw string returned by PayTask.pay. "9000" shows the success toast
                // and "8000" the pending toast; anything else shows the failure toast. The order
                // is not reloaded in any of these cases.
                case 8:
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(MyOrderDetailActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(MyOrderDetailActivity.this, "支付结果确认中",
                                Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(MyOrderDetailActivity.this, "支付失败", Toast.LENGTH_SHORT)
                                .show();

                    }
                    break;
                // Order deleted: returns type 0 with RESULT_OK and closes the screen.
                case 11:
                    // 删除成功
                    ToastUtil.showToast(MyOrderDetailActivity.this, msg.obj.toString());
                    intent = new Intent();
                    intent.putExtra("type", 0);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                // Refund accepted: the status text and buttons are changed in place without
                // reloading the order from the server.
                case 12:
                    // 退款成功
                    ToastUtil.showToast(MyOrderDetailActivity.this, msg.obj.toString());
                    order_status.setText("交易关闭");

                    drawback_btn.setVisibility(View.GONE);
                    complain_btn.setVisibility(View.GONE);
                    confirm_btn.setVisibility(View.GONE);
                    look_btn.setVisibility(View.GONE);
                    cancel_btn.setVisibility(View.GONE);
                    pay_btn.setVisibility(View.GONE);

                    del_btn.setVisibility(View.VISIBLE);
                    bug_again_btn.setVisibility(View.VISIBLE);
                    evaluate_btn.setVisibility(View.VISIBLE);
                    break;
                // msg.obj holds the type passed to httpBuyProductAgain but is not read; the
                // dialog's confirm callback, goShoppingconfirm, opens the cart.
                case 1001:
                    // 再次购买
                    loading.cancel();

                    bugAgain.show();
                    break;
            }
        }
    };

    /**
     * Shared between the payment flows: pay() and payWx store the amount in cents, payZhifu stores
     * it as received, and payResult and handler cases 3 and 7 read these values later.
     */
    private String order_Id, order_Amount, order_Time;
    private String orderStatusId, order_statusStr;
    private String order_codeStr, order_timeStr, addressStr,
            shipTimeStr, mobileStr, nameStr, shop_nameStr,
            shop_telStr, shop_addressStr;

    @Override
    public void onClick(View view) {
        // Click targets are matched by view id. Several ids here come from the navigation SDK's
        // string resources, and they must match the ids used in initUI for the same views.
        switch (view.getId()) {
            case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
                back();
                break;
            case com.baidu.navisdk.R.string.nsdk_string_rp_avoid_trafficjam_iknow: {
                Intent intent = new Intent(MyOrderDetailActivity.this, MyOrderFollowActivity.class);
                intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
                intent.putExtra("order_status", order_statusStr);
                startActivity(intent);
                break;
            }
            // Cancel starts a detail reload but then reads orderStatusId as it is currently stored
            // and cancels the loading view right away. Only statuses "1", "5" and "9" open the
            // cancel dialog.
            case com.baidu.navisdk.R.string.nsdk_string_route_plan_lack_data_12:
                httpGetOrderDetail();

                Log.d("myTest", "the orderStatusId is" + orderStatusId);

                loading.cancel();
                if (orderStatusId.equals("1") || orderStatusId.equals("5") || orderStatusId.equals("9")) {
                    delType = 2;
                    delDialog.setTitle("确定取消订单？");
                    delDialog.show();
                }
                break;
            // Sets processCode "3" and posts it through deelOrder; handler case 2 has no branch
            // for 3, so success only cancels the loading view.
            case com.baidu.navisdk.R.string.nsdk_string_route_plan_lack_data_14:
                processCode = "3";
                deelOrder();
                break;
            // Opens the order's message screen with the same order id under the key "orderId".
            case com.baidu.navisdk.R.string.nsdk_string_cruise_voice_speed_close:
                intent = new Intent(this, LeaveMsgsActivity.class);
                intent.putExtra("orderId", getIntent().getStringExtra("order_id"));
                startActivity(intent);
                break;
            // Shop row: templateId "00" to "03" picks the shop screen, each taking the shop id
            // under its own extra key ("shopId" or "shop_id"); any other templateId returns
            // without opening anything.
            case R.id.ll_shop:
                if (!StringUtil.isEmpty(templateId)) {
                    Intent intent;
                    if (templateId.equals("00")) {
                        intent = new Intent(context, LiveServiceActivity.class);
                        intent.putExtra("shopId", shopId);
                    } else if (templateId.equals("01")) {
                        intent = new Intent(context, HousePropertyActivity.class);
                        intent.putExtra("shopId", shopId);
                        intent.putExtra("title", shop_nameStr);
                        intent.putExtra("address", shop_address);
                    } else if (templateId.equals("02")) {
                        intent = new Intent(context, CommunityServiceCenterDetailActivity.class);
                        intent.putExtra("shopId", shopId);
                    } else if (templateId.equals("03")) {
                        intent = new Intent(context, ProductActivity.class);
                        intent.putExtra("shop_id", shopId);
                    } else {
                        return;
                    }
                    startActivity(intent);
                }
                break;
            // ACTION_DIAL only opens the dialer with the number filled in and does not place the
            // call.
            case R.id.shop_tel: {
                if ("".equals(shop_telStr) || shop_telStr == null) {
                    ToastUtil.showToast(this, "暂无号码");
                } else {
                    Uri telUri = Uri.parse("tel:" + shop_telStr);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(telUri);
                    startActivity(intent);
                }
                break;
            }

            // Locale.US keeps "." as the decimal separator, so a total of 33.0 is sent as "33.00".
            // The dialog then calls back into pay, payWx or payZhifu with these values.
            case R.id.pay_btn:
                DecimalFormat dt = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                dt.applyPattern("0.00");
                dialog.setOrderId(getIntent().getStringExtra("order_id"), dt.format(price).toString(), order_timeStr, 1);
                dialog.show();
                processCode = "1";
                break;
            // delType 1 makes the dialog's confirm path call httpDeleteOrder.
            case R.id.del_btn:
                delType = 1;
                delDialog.setTitle("确定删除订单？");
                delDialog.show();
                break;
            case R.id.drawback_btn:
                drawBack();
                break;
            // processCode "5" makes handler case 2 report a confirmed receipt and close the screen
            // once the server accepts.
            case R.id.confirm_btn:
                processCode = "5";
                deelOrder();
                break;
            // Re-adds this order's items to the cart with type "0"; handler case 1001 then offers
            // to open the cart.
            case R.id.bug_again_btn:
                httpBuyProductAgain("0");
                break;
            case R.id.evaluate_btn:
                intent = new Intent(this,ShopRateActivity.class);
                intent.putExtra("shop_name", shop_nameStr);
                intent.putExtra("shop_id", shopId);
                startActivity(intent);
                break;
            case R.id.shop_in_btn:
                intent = new Intent(MyOrderDetailActivity.this, ProductActivity.class);
                intent.putExtra("shop_id", shopId);
                startActivity(intent);
                break;
        }
    }

    /**
     * Posts processCode together with any cancel reason, file URLs and content. The sign covers
     * loginSign, userId, order id, processCode, reasonId, fileUrls, content and "04", while
     * processer is posted without being signed. Success goes to handler case 2.
     */
    private void deelOrder() {
        loading.show();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("orderId", getIntent().getStringExtra("order_id"));
        mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
        mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
        mHashMap.put("processCode", processCode);
        mHashMap.put("reason", reasonId);
        mHashMap.put("fileUrl", fileUrls);
        mHashMap.put("content", content);
        mHashMap.put("processer", "1");
        mHashMap.put("channelId", "04");
        mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"),
                MyApplication.getInstance().getSharedPreferences().getString("userId"),
                getIntent().getStringExtra("order_id"), processCode, reasonId, fileUrls, content, "04"));
        AsyncRunner.getInstance().request(Contacts.ORDER_PROCESS,
                "POST", mHashMap.entrySet(), new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
                    }

                    @Override
                    public void onComplete(String values) {
                        MyApplication.getInstance().logout("deelOrder----" + values);
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("code").equals("1")) {
                                sendToHandler(2, "处理成功");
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
     * Deletes the order with a sign over loginSign, userId and order id; success reaches handler
     * case 11, which closes the screen.
     */
    private void httpDeleteOrder() {
        loading.show();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("orderId", getIntent().getStringExtra("order_id"));
        mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
        mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
        mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"),
                MyApplication.getInstance().getSharedPreferences().getString("userId"),
                getIntent().getStringExtra("order_id")));
        AsyncRunner.getInstance().request(Contacts.ORDER_DEL,
                "POST", mHashMap.entrySet(), new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
                    }

                    @Override
                    public void onComplete(String values) {
                        MyApplication.getInstance().logout("httpDeleteOrder----" + values);
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("code").equals("1")) {
                                sendToHandler(11, "删除成功");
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
     * The refund request is sent as soon as the button is tapped, with no confirmation step;
     * success reaches handler case 12.
     */
    private void drawBack() {
        loading.show();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("orderId", getIntent().getStringExtra("order_id"));
        mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
        mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
        mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"),
                MyApplication.getInstance().getSharedPreferences().getString("userId"), getIntent().getStringExtra("order_id")));
        AsyncRunner.getInstance().request(Contacts.ORDER_DRAWBACK,
                "POST", mHashMap.entrySet(), new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
                    }

                    @Override
                    public void onComplete(String values) {
                        MyApplication.getInstance().logout("drawBack----" + values);
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("code").equals("1")) {
                                sendToHandler(12, "退款成功");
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
     * Returns the shown status text, order id and orderStatusId to the caller under result code
     * CODE, so the list can update the row without reloading.
     */
    private void back() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("order_status", order_status.getText().toString());
        bundle.putString("order_id", getIntent().getStringExtra("order_id"));
        bundle.putString("orderStatusId", orderStatusId);
        intent.putExtras(bundle);
        setResult(CODE, intent);
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key goes through back() so the caller always receives the status result; other
        // keys keep their default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        } else
            return super.dispatchKeyEvent(event);
    }

    /**
     * 银联支付
     */
    @Override
    public void pay(final String order_id, final String order_amount, final String order_time, int position) {
        // UnionPay step one: asks the server for a transaction number (tn) for this order, amount
        // and time, signed over loginSign, userId, order id, time, amount and "04"; handler case 3
        // then starts the plugin.
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("terminalId", MyApplication.terminalID);
        mHashMap.put("model", MyApplication.model);
        mHashMap.put("orderId", order_id);
        mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
        mHashMap.put("orderTime", order_time);
        mHashMap.put("orderAmount", order_amount);
        mHashMap.put("channelCode", "04");
        mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
        mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"), MyApplication.getInstance().getSharedPreferences().getString("userId"),
                order_id, order_time, order_amount, "04"));
        AsyncRunner.getInstance().request(Contacts.IP_ADDRESS + "shopapp/WebPay/getUnionPayTNCode.do",
                "POST", mHashMap.entrySet(), new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("code").equals("1")) {
                                tn = jsonObject.getString("tn");
                                order_Id = order_id;
                                // Converts the yuan string to whole cents for the plugin, for
                                // example "33.00" to 3300 and "0.105" to 11, since Math.round
                                // rounds half up.
                                order_Amount = Math.round(Double.parseDouble(order_amount) * 100) + "";
                                order_Time = order_time;
                                sendToHandler(3, "成功");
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
     * UnionPay transaction number from the last successful pay() response, read by handler case 3.
     */
    private String tn;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the cancel-reason screen started by delProduct; a result code of 1
        // carries the reason fields, and deelOrder then posts processCode "2".
        if (requestCode == 1) {
            if (resultCode == 1) {
                fileUrls = data.getExtras().getString("fileUrls");
                content = data.getExtras().getString("content");
                reasonId = data.getExtras().getString("reasonId");
                deelOrder();
            }
        } else {
            // Any other request code is treated as the UnionPay plugin's result; only a "success"
            // pay_result leads to a server check, while "fail" and "cancel" do nothing.
            if (data == null) {
                ToastUtil.showToast(MyOrderDetailActivity.this, "返回的数据为空");
            } else {
                String str = data.getExtras().getString("pay_result");
                if (str.equalsIgnoreCase("success")) {
                    payResult();
                } else if (str.equalsIgnoreCase("fail")) {
                } else if (str.equalsIgnoreCase("cancel")) {
                }
            }
        }
    }

    /**
     * Asks the server to confirm the UnionPay payment using the id, cents amount and time that
     * pay() stored; on code "1", handler case 4 reloads the order.
     */
    public void payResult() {
        loading.show();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("terminalId", MyApplication.terminalID);
        mHashMap.put("model", MyApplication.model);
        mHashMap.put("orderId", order_Id);
        mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
        mHashMap.put("orderTime", order_Time);
        mHashMap.put("orderAmount", order_Amount);
        mHashMap.put("channelCode", "04");
        mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
        mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"),
                MyApplication.getInstance().getSharedPreferences().getString("userId"),
                order_Id, order_Time, order_Amount, "04"));
        AsyncRunner.getInstance().request(Contacts.IP_ADDRESS + "shopapp/WebPay/getUnionPayResult.do",
                "POST", mHashMap.entrySet(), new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("code").equals("1")) {
                                sendToHandler(4, "支付成功");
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
     * Position passed in by the payment dialog callbacks, stored by payWx and payZhifu and handed
     * to alipay by handler case 7.
     */
    protected int p;

    @Override
    public void payWx(final String order_id, final String order_amount, final String order_time, final int position) {
        // The WeChat request is sent only when MyApplication reports WeChat pay support; otherwise
        // handler case 0 shows the install-or-upgrade toast and no loading view is shown.
        if (MyApplication.getInstance().isSurportWxPay()) {
            loading.show();
            HashMap<String, Object> mHashMap = new HashMap<String, Object>();
            mHashMap.put("orderId", order_id);
            mHashMap.put("paymentId", "02");
            mHashMap.put("channelCode", "02");
            mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
            mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
            // spbillCreateIp is always sent as the loopback address rather than the device's
            // address.
            mHashMap.put("spbillCreateIp", "127.0.0.1");
            mHashMap.put("orderAmount", order_amount);
            mHashMap.put("item", "智慧商城商品");
            mHashMap.put("detail", "智慧商城商品");
            mHashMap.put("attach", "attach");
            // This sign covers only loginSign, the order id and the amount, unlike the UnionPay
            // requests, which also include userId and time.
            mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"), order_id, order_amount));
            // the session token and signature are kept out of the log
            HashMap<String, Object> logParams = new HashMap<String, Object>(mHashMap);
            logParams.remove("loginSign");
            logParams.remove("sign");
            MyApplication.getInstance().logout("wxpay param---" + logParams.toString());
            AsyncRunner.getInstance().request(Contacts.PAY_WX,
                    "POST", mHashMap.entrySet(), new AsyncListener() {
                        @Override
                        public void onException(Object exceptionInfo) {
                            sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
                        }

                        @Override
                        public void onComplete(String values) {
                            try {
                                MyApplication.getInstance().logout("wxpay---" + values);
                                JSONObject jsonObject = new JSONObject(values);
                                if (jsonObject.getString("code").equals("1")) {
                                    // The prepay fields from the response are copied into
                                    // payWxEntity, which handler case 5 hands to PayUtil; the
                                    // cents amount and time are kept in the shared order fields as
                                    // well.
                                    payWxEntity = new PayWxEntity();
                                    payWxEntity.setOrderId(jsonObject.getString("orderId"));
                                    payWxEntity.setPrepayId(jsonObject.getString("prepayid"));
                                    payWxEntity.setTotalFee(jsonObject.getString("total_fee"));
                                    payWxEntity.setAppid(jsonObject.getString("appid"));
                                    payWxEntity.setAppkey(jsonObject.getString("appkey"));
                                    payWxEntity.setNoncestr(jsonObject.getString("nonce_str"));
                                    payWxEntity.setPartnerid(jsonObject.getString("mchId"));
                                    payWxEntity.setTimestamp(jsonObject.getString("timestamp"));
                                    order_Id = order_id;
                                    order_Amount = Math.round(Double.parseDouble(order_amount) * 100) + "";
                                    order_Time = order_time;
                                    p = position;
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
     * Image tap in a list row; position indexes details, the same list the adapter shows.
     */
    @Override
    public void skipCall(int position) {
        DataUtil.goByShop(this, details.get(position).getTemplateId(), details.get(position).getProduct_Id());
    }

    /**
     * Rebuilds the cart from privateDetails as indexed form fields, for example two items give
     * goods[0].merchandiseId, goods[0].nums, goods[1].merchandiseId and goods[1].nums. The sign
     * covers loginSign, userId and type only, not the goods.
     */
    private void httpBuyProductAgain(final String type) {
        loading.show();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("userId",
                MyApplication.getInstance().getSharedPreferences()
                        .getString("userId"));
        mHashMap.put("loginSign",
                MyApplication.getInstance().getSharedPreferences()
                        .getString("loginSign"));
        mHashMap.put("sign", MD5Util.createSign(
                MyApplication.getInstance().getSharedPreferences()
                        .getString("loginSign"), MyApplication
                        .getInstance().getSharedPreferences()
                        .getString("userId"), type));
        mHashMap.put("type", type);
        Log.i("buyagin",
                MyApplication.getInstance().getSharedPreferences()
                        .getString("userId"));
        for (int i = 0; i < privateDetails.size(); i++) {
            String n = privateDetails.get(i).getProduct_Num();
            mHashMap.put("goods[" + i + "].merchandiseId", privateDetails.get(i).getProduct_Id());
            mHashMap.put("goods[" + i + "].nums", n);
        }
        AsyncRunner.getInstance().request(Contacts.CART_ADD,
                "POST", mHashMap.entrySet(), new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
                    }

                    @Override
                    public void onComplete(String values) {
                        MyApplication.getInstance().logout("httpBuyProductAgain----" + values);
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("code").equals("1")) {
                                sendToHandler(1001, type);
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
     * Confirm callback of BugAgainDialog, shown after a successful buy-again; opens the shopping
     * cart.
     */
    @Override
    public void goShoppingconfirm() {
        intent = new Intent(MyOrderDetailActivity.this, MyShopCartActivity.class);
        startActivity(intent);
    }

    /**
     * Alipay step two: fetches the "core" order parameters from the server and keeps subject, body
     * and total_fee for pay(). body keeps its earlier value when core has none, and total_fee
     * replaces the locally computed price.
     */
    private void alipay(String order_id, String order_amount, String order_time, int position) {
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
        mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
        mHashMap.put("orderId", order_id);
        mHashMap.put("orderAmount", order_amount);
        mHashMap.put("paymentId", "01");
        mHashMap.put("channelCode", "02");
        mHashMap.put("subject", "智慧社区商品");
        mHashMap.put("body", "智慧社区商品");
        mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"), order_id, order_amount));
        AsyncRunner.getInstance().request(Contacts.PAY_ALIPAY,
                "POST", mHashMap.entrySet(), new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            MyApplication.getInstance().logout(values);
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("code").equals("1")) {
                                JSONObject json = jsonObject.getJSONObject("core");
                                subject = json.getString("subject");
                                if (json.has("body")) {
                                    body = json.getString("body");
                                }
                                price = json.getDouble("total_fee");
                                AlipayUtils.setParams(json);
                                sendToHandler(6, "获取成功");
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

    private String subject, body;

    private void pay() {
        // The order string is built from subject, body and price as text, then signed by
        // AlipayUtils using the parameters that alipay passed to setParams.
        String orderInfo = AlipayUtils.getOrderInfo(subject, body, price + "");
        String sign = AlipayUtils.sign(orderInfo);
        try {
            // URL-encoding the signature lets it sit inside the quoted sign field; UTF-8 is a
            // charset every Java platform must support, so the catch is not expected to run.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Final string layout: the order info, then &sign="<encoded sign>", then & and the sign
        // type from AlipayUtils.
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + AlipayUtils.getSignType();
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(MyOrderDetailActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);

                // The result string from PayTask.pay is sent as handler case 8, which parses it
                // with PayResult.
                Message msg = new Message();
                msg.what = 8;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void payZhifu(final String order_id, final String order_amount, final String time, int position) {
        // Stores the id and amount as the dialog passed them, not in cents, then checks for an
        // Alipay account before any server request is made.
        this.order_Id = order_id;
        this.order_Amount = order_amount;
        this.p = position;
        check();
    }

    private void check() {
        // The loading view shown here stays up through the account check and the alipay request,
        // until handler case 0 or 6 (or 7 when no account) cancels it.
        loading.show();
        Runnable checkRunnable = new Runnable() {

            @Override
            public void run() {
                // PayTask.checkAccountIfExist is run on a new thread; its Boolean result goes to
                // handler case 7.
                PayTask payTask = new PayTask(MyOrderDetailActivity.this);
                boolean isExist = payTask.checkAccountIfExist();
                Message msg = new Message();
                msg.what = 7;
                msg.obj = isExist;
                handler.sendMessage(msg);
            }
        };

        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();
    }

    @Override
    public void delProduct(int pos1, int pos2) {
        // Both dialog positions are ignored; only delType, set just before the dialog was shown,
        // chooses between deleting and cancelling.
        if (delType == 1) {
            httpDeleteOrder();
        } else if (delType == 2) {
            // Cancel goes through the reason screen with request code 1; when it returns result
            // code 1, onActivityResult fills the reason fields and calls deelOrder, and handler
            // case 2 then shows the closed state for code 2.
            processCode = "2";
            intent = new Intent(this, GiveMeAReasonActivity.class);
            intent.putExtra("processCode", processCode);
            intent.putExtra("processer", "1");
            intent.putExtra("orderStatus", orderStatusId);
            intent.putExtra("shopId", shopId);
            intent.putExtra("orderId", getIntent().getStringExtra("order_id"));
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("myTest", "the position is:" + position);
        // Item tap: templateId "00" to "02" open a detail screen for the tapped item's product id
        // under different extra keys, "03" opens the shop regardless of position, and any other
        // templateId returns without opening anything.
        if (!StringUtil.isEmpty(templateId)) {
            if (templateId.equals("00")) {
                intent = new Intent(context, LiveDetailActivity.class);
                intent.putExtra("product_id", details.get(position).getProduct_Id());
            } else if (templateId.equals("01")) {
                intent = new Intent(context, HouseDetailActivity.class);
                intent.putExtra("shop_id", details.get(position).getProduct_Id());
            } else if (templateId.equals("02")) {
                intent = new Intent(context, HouseKeepingMerchantActivity.class);
                intent.putExtra("productId", details.get(position).getProduct_Id());
                intent.putExtra("classify", "");
            } else if (templateId.equals("03")) {
                intent = new Intent(context, ProductActivity.class);
                intent.putExtra("is_detail", true);
                intent.putExtra("shop_id", shopId);
            } else {
                return;
            }
            startActivity(intent);
        }
    }
}
