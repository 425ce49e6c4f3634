/*
 * Shows a paged list of account journal entries with the account balance and settle balance,
 * filtered by an operation code and a day range picked from two drop-down pop-ups. Every fresh
 * load (first open, filter change, pull-to-refresh) resets page to 1 and calls getCountFlow(0),
 * while scrolling to the bottom calls getCountFlow(1) for the next page. The network callbacks
 * touch no views; they post numbered messages to handler, which updates the list, labels and
 * loading dialog. A requestSeq counter tags each fresh load so results or failures from an older
 * query are dropped instead of mixing into the current list.
 */
package com.brinetro.activity.unuse;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinetro.adapter.MyBusinessCountFlowAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.CountFlow;
import com.brinetro.bean.PopMyOrderDay;
import com.brinetro.bean.PopMyOrderStatus;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.popwindow.MyOrderDayPopWindow;
import com.brinetro.popwindow.MyOrderStatusPopWindow;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.brinetro.view.RefreshableView;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的业务流水
 *
 */
public class MyBusinessCountflowActivity extends Activity implements View.OnClickListener, RefreshableView.PullToRefreshListener, AbsListView.OnScrollListener, MyOrderStatusPopWindow.Callback, MyOrderDayPopWindow.Callback {
    MyBusinessCountFlowAdapter adapter;
    Button back;
    ListView countflow_list;
    /**
     * Rows bound to the adapter; emptied by handler message 20 and extended by message 1.
     */
    List<CountFlow> countFlows;
    /**
     * Rows parsed from the latest successful response; filled in onComplete, then appended to
     * countFlows and emptied in handler case 1.
     */
    List<CountFlow> cacheCountFlows;
    RefreshableView refreshableView;
    Loading loading;
    /**
     * 1-based page sent as currentPage; incremented before a load-more request and rolled back if
     * that request fails.
     */
    int page = 1;
    int pagesize = 10;
    /**
     * Holds the server's totalCount, which onScroll compares with page * pagesize, so it is
     * treated as an item count rather than a page count.
     */
    int totalspage;
    /**
     * Keep the last values read from tsAccount; a response with an empty tsAccount array leaves
     * the previous text in place.
     */
    String balance_str = "";
    String cash_str = "";
    LinearLayout statusLayer;
    LinearLayout daysLayer;
    TextView vStatusName;
    TextView vDaysName;
    TextView balance_text;
    TextView cash_text;

    //状态筛选器
    MyOrderStatusPopWindow myOrderStatusPopWindow;
    //日期筛选器
    MyOrderDayPopWindow myOrderDayPopWindow;

    /**
     * Sent as operationCode; initUI replaces this default with an empty string, or with the
     * intent's type extra when that extra is "4".
     */
    private String statusId = "1";// 状态筛选器id
    /**
     * Sent as queryDate; set to one of the ids in days, starting at "90" after initUI.
     */
    private String daysId = "";// 订单日期筛选器id

    /**
     * Keeps onScroll from starting a second load-more while one is pending; cleared by handler
     * cases 0 and 1.
     */
    boolean isLoad = false;
    /**
     * Generation number of the current fresh query, also read inside the network callbacks to drop
     * stale responses.
     */
    volatile int requestSeq = 0;

    /**
     * Operation types from getType, emptied and refilled each time the status layer is tapped.
     */
    ArrayList<PopMyOrderStatus> statuss = new ArrayList<PopMyOrderStatus>();
    /**
     * Fixed day-range choices built once in initUI.
     */
    ArrayList<PopMyOrderDay> days = new ArrayList<PopMyOrderDay>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mybusiness_countflow);
        initUI();
    }

    /**
     * Binds views and listeners, builds the four day-range options, applies the default filters
     * and the optional type extra, then starts the first fresh load of page 1 behind the loading
     * dialog.
     */
    private void initUI() {
        loading = new Loading(this);
        adapter = new MyBusinessCountFlowAdapter();
        countFlows = new ArrayList<CountFlow>();
        cacheCountFlows = new ArrayList<CountFlow>();
        back = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
        balance_text = (TextView) findViewById(R.id.balance_text);
        cash_text = (TextView) findViewById(R.id.cash_text);

        refreshableView = (RefreshableView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_voice_mode);

        statusLayer = (LinearLayout) findViewById(R.id.status_layer);
        daysLayer = (LinearLayout) findViewById(R.id.days_layer);

        vStatusName = (TextView) findViewById(R.id.status_name);
        vDaysName = (TextView) findViewById(R.id.days_name);

        countflow_list = (ListView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_its_switch);

        back.setOnClickListener(this);
        refreshableView.setOnRefreshListener(this, 0);

        adapter.setLayoutInflater(getLayoutInflater());
        adapter.update(countFlows);

        countflow_list.setOnScrollListener(this);
        countflow_list.setAdapter(adapter);

        statusLayer.setOnClickListener(this);
        daysLayer.setOnClickListener(this);

        myOrderStatusPopWindow = new MyOrderStatusPopWindow(this, this);
        myOrderDayPopWindow = new MyOrderDayPopWindow(this, this);

        PopMyOrderStatus storageStatus1 = new PopMyOrderStatus();

        PopMyOrderDay storageDay = new PopMyOrderDay();
        storageDay.setId("7");
        storageDay.setName("一周");

        days.add(storageDay);
        storageDay = new PopMyOrderDay();
        storageDay.setId("30");
        storageDay.setName("一个月");

        days.add(storageDay);
        storageDay = new PopMyOrderDay();
        storageDay.setId("90");
        storageDay.setName("三个月");

        days.add(storageDay);
        storageDay = new PopMyOrderDay();
        // Paired with the last label; its empty id is sent unchanged as queryDate.
        storageDay.setId("");
        storageDay.setName("所有");

        days.add(storageDay);
        // Defaults for the first load: an empty operation code and the 90-day range.
        statusId = "";
        daysId = "90";

        // 显示提现流水
        if (!TextUtils.isEmpty(getIntent().getStringExtra("type")) && getIntent().getStringExtra("type").equals("4")) {
            // Only the type extra "4" pre-selects a status; any other or missing extra leaves
            // statusId empty.
            vStatusName.setText("提现");
            statusId = getIntent().getStringExtra("type");
        }

        myOrderDayPopWindow.setData(days);

        loading.show();
        page = 1;
        getCountFlow(0);
    }

    /**
     * 获取流水的类型
     */
    private void getType() {
        // Appends one PopMyOrderStatus per entry of operTypeListData to statuss, then posts 3 on
        // success or 4 with a message on failure; both cases open the status pop-up, so after a
        // failure it shows whatever statuss holds, which is empty because onClick cleared it.
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("terminalId", MyApplication.terminalID);
        mHashMap.put("model", MyApplication.model);
        mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
        mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));

        mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"), MyApplication.getInstance().getSharedPreferences().getString("userId")));

        AsyncRunner.getInstance().request(Contacts.IP_ADDRESS + "shop/ProvPay/queryOperType.do", "POST", mHashMap.entrySet(), new AsyncListener() {
            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(4, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    // Only code "1" counts as success; any other code passes the server's message
                    // to the toast.
                    if (jsonObject.getString("code").equals("1")) {
                        // 解析数据
                        JSONArray jsonArray = jsonObject.getJSONArray("operTypeListData");

                        if (jsonArray.length() > 0) {

                            PopMyOrderStatus storageStatus = null;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                storageStatus = new PopMyOrderStatus();
                                storageStatus.setId(jsonArray.getJSONObject(i).getString("OPERATION_CODE"));
                                storageStatus.setName(jsonArray.getJSONObject(i).getString("OPERATION"));
                                statuss.add(storageStatus);
                            }
                        }
                        sendToHandler(3, "成功");

                    } else {
                        sendToHandler(4, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendToHandler(4, "数据解析异常!");
                }
            }
        });
    }

    // 业务流水
    private void getCountFlow(final int type) {
        // A fresh load (type 0) starts a new generation and queues message 20 to empty the list;
        // load-more (type 1) keeps the current generation so its page is appended to the rows
        // already shown.
        if (type == 0) {
            requestSeq++;
            sendToHandler(20, "");
        }
        // Captured so the callback can tell whether a newer fresh load started while this request
        // was in flight.
        final int seq = requestSeq;
        // Queued after message 20, so on a fresh load the list is cleared first; message 2 only
        // dismisses the loading dialog.
        sendToHandler(2, "");
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("terminalId", MyApplication.terminalID);
        mHashMap.put("model", MyApplication.model);
        mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
        mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
        mHashMap.put("operationCode", statusId);
        mHashMap.put("queryDate", daysId);
        mHashMap.put("shopId", MyApplication.getInstance().getSharedPreferences().getString("shopId"));
        mHashMap.put("pageSize", pagesize);
        mHashMap.put("currentPage", page);

        // The sign covers loginSign, statusId, userId, shopId, daysId, page and pagesize in that
        // order, and is rebuilt on every call because the filters and page change.
        mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"), statusId, MyApplication.getInstance().getSharedPreferences().getString("userId"), MyApplication.getInstance().getSharedPreferences().getString("shopId"), daysId, page, pagesize));

        AsyncRunner.getInstance().request(Contacts.IP_ADDRESS + "shop/ProvPay/queryAccountJournalList.do", "POST", mHashMap.entrySet(), new AsyncListener() {
            @Override
            public void onException(Object exceptionInfo) {

                sendLoadFailed(seq, type, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    if (jsonObject.getString("code").equals("1")) {
                        // A reply from an older fresh load returns before it can overwrite
                        // totalspage, the balances or cacheCountFlows, and posts no message.
                        if (seq != requestSeq) {
                            return;
                        }

                        totalspage = jsonObject.getInt("totalCount");
                        // 解析数据
                        JSONArray jsonArray1 = jsonObject.getJSONArray("tsAccount");

                        if (jsonArray1.length() > 0) {
                            balance_str = jsonArray1.getJSONObject(0).getString("balance");
                            cash_str = jsonArray1.getJSONObject(0).getString("settleBalance");
                        }

                        // Read with getString and parsed again, which accepts the entries either
                        // as a nested JSON array or as JSON text.
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("accountsJoural"));

                        // Emptied before parsing so a page with no entries posts an empty batch
                        // and appends nothing.
                        cacheCountFlows.clear();
                        if (jsonArray.length() > 0) {

                            CountFlow countFlow = null;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                countFlow = new CountFlow();
                                countFlow.setCount(jsonArray.getJSONObject(i).getString("amount"));
                                countFlow.setCreateTime(jsonArray.getJSONObject(i).getString("createTime"));
                                countFlow.setFlowId(jsonArray.getJSONObject(i).getString("accountJourId"));
                                countFlow.setType(jsonArray.getJSONObject(i).getString("applyTypeName"));

                                cacheCountFlows.add(countFlow);
                            }
                        }
                        // seq travels in arg1 so handler can repeat the staleness check on its own
                        // thread, where countFlows is changed.
                        handler.sendMessage(handler.obtainMessage(1, seq, 0, "成功"));

                    } else {
                        sendLoadFailed(seq, type, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendLoadFailed(seq, type, "数据解析异常!");
                }
            }
        });
    }

    /**
     * Applies each network outcome to the UI: 0 list request failed, 1 list page ready, 2 dismiss
     * loading, 3 and 4 show the status pop-up after getType succeeds or fails, 20 clear the list
     * before a fresh load.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Rolls back page only for a failed load-more of the current generation, so
                    // the next scroll asks for the same page again; e.g. page 3 fails, page
                    // returns to 2 and scrolling requests 3 again. A failed fresh load leaves page
                    // at 1.
                    if (msg.arg2 == 1 && msg.arg1 == requestSeq) {
                        page--;
                    }
                    isLoad = false;
                    loading.cancel();
                    refreshableView.finishRefreshing();
                    ToastUtil.showToast(MyBusinessCountflowActivity.this, msg.obj.toString());
                    break;
                case 1:
                    // Re-checked here so a batch parsed for an older query is not appended after a
                    // newer fresh load has cleared the list.
                    if (msg.arg1 != requestSeq) {
                        break;
                    }
                    isLoad = false;
                    // Appends rather than replaces: for a fresh load the list was already emptied
                    // by message 20, for a load-more it holds the earlier pages.
                    countFlows.addAll(cacheCountFlows);
                    adapter.update(countFlows);
                    adapter.notifyDataSetChanged();
                    refreshableView.finishRefreshing();
                    balance_text.setText(balance_str + "元");
                    cash_text.setText(cash_str + "元");

                    cacheCountFlows.clear();
                    loading.cancel();
                    break;
                case 2:
                    loading.cancel();
                    break;
                case 3:
                    myOrderStatusPopWindow.setData(statuss);
                    myOrderStatusPopWindow.showAsDropDown(statusLayer);
                    break;
                case 4:
                    ToastUtil.showToast(MyBusinessCountflowActivity.this, msg.obj.toString());

                    myOrderStatusPopWindow.setData(statuss);
                    myOrderStatusPopWindow.showAsDropDown(statusLayer);
                    break;
                case 20:
                    // 清空原来的数据
                    countFlows.clear();
                    adapter.update(countFlows);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Leaves arg1 and arg2 at 0; the list request uses handler.obtainMessage directly for success
     * and failure because those messages must carry seq and type.
     */
    public void sendToHandler(int what, String msg) {
        Message message = handler.obtainMessage();
        message.obj = msg;
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * arg1 carries the generation and arg2 the request type, which handler case 0 uses to decide
     * whether to roll back page.
     */
    private void sendLoadFailed(int seq, int type, String msg) {
        handler.sendMessage(handler.obtainMessage(0, seq, type, msg));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
                finish();
                break;
            case R.id.status_layer:
                // Emptied before each fetch so repeated taps do not pile up duplicate types.
                statuss.clear();
                getType();
                break;
            case R.id.days_layer:
                myOrderDayPopWindow.setData(days);
                myOrderDayPopWindow.showAsDropDown(daysLayer);
                break;

            default:
                break;
        }
    }

    @Override
    public void onFeatureItemClick(PopMyOrderDay mData) {
        vDaysName.setText(mData.getName());
        daysId = mData.getId();
        page = 1;
        getCountFlow(0);
    }

    @Override
    public void onFeatureItemClick(PopMyOrderStatus mData) {
        vStatusName.setText(mData.getName());
        statusId = mData.getId();
        page = 1;
        getCountFlow(0);
    }

    /**
     * Reloads page 1 with the current filters; finishRefreshing runs in handler case 0 or 1.
     */
    @Override
    public void onRefresh() {
        page = 1;
        getCountFlow(0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last row is visible; totalItemCount > 1 keeps an empty or single-row list
        // from triggering paging.
        if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 1) {
            // Loads the next page only while fewer items than totalspage have been requested: with
            // totalspage 25 and pagesize 10, pages 2 and 3 load (10 < 25, 20 < 25) and paging
            // stops at page 3 because 30 < 25 is false.
            if (!isLoad && (page * pagesize) < totalspage) {
                page++;
                isLoad = true;
                getCountFlow(1);
            }
        }
    }
}
