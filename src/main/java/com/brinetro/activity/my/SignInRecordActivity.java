/*
 * Screen that lists the user's sign-in log page by page, with pull-to-refresh and more rows loaded
 * on scroll. loadRecord posts page and pageSize to the server, and type 0 first queues a clear of
 * the list. Each reply goes to the handler, which appends its rows, or on failure shows a toast
 * and steps the page back. page, isLoad and totals are shared by onScroll, the reply callback and
 * the handler, and together they decide when the next page may be requested.
 */
package com.brinetro.activity.my;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.brinetro.adapter.SignInRecordAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.SignInRecord;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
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
import org.json.JSONObject;

public class SignInRecordActivity extends Activity implements View.OnClickListener, RefreshableView.PullToRefreshListener,
        AbsListView.OnScrollListener {

    Button back_btn;

    /** 签到记录列表 */
    ListView recordListView;
    SignInRecordAdapter adapter;
    /**
     * The one list the adapter shows. The handler appends to it and clears it, and each time
     * passes this same list to adapter.update.
     */
    List<SignInRecord> records;

    // 后台拉取的临时数据

    Loading loading;

    // 下拉刷新
    RefreshableView refreshableView;

    // 分页
    int page = 1;
    /**
     * page counts from 1, so page * pagesize is the number of rows requested so far; onScroll
     * compares that with totals.
     */
    int pagesize = 10;
    // 总条数
    int totals;
    // 是否正在拉数据
    boolean isLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_sign_in_record);
        initUI();
    }

    /**
     * Sets up the views, then requests page 1 with type 0 and shows the loading dialog, which the
     * handler cancels when that reply arrives.
     */
    private void initUI() {
        loading = new Loading(this);
        back_btn = (Button) this.findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
        back_btn.setOnClickListener(this);

        refreshableView = (RefreshableView) this.findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_voice_mode);
        refreshableView.setVisibility(View.VISIBLE);
        refreshableView.setOnRefreshListener(this, 0);

        recordListView = (ListView) this.findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_its_switch);
        adapter = new SignInRecordAdapter();
        records = new ArrayList<SignInRecord>();
        adapter.setLayoutInflater(getLayoutInflater());
        adapter.update(records);
        adapter.notifyDataSetChanged();
        recordListView.setAdapter(adapter);
        recordListView.setFocusable(true);
        recordListView.setFocusableInTouchMode(true);
        recordListView.setOnScrollListener(this);

        page = 1;
        loadRecord(0);
        loading.show();
    }

    /**
     * Type 0 starts over: the clear is queued on the handler before the request is sent, so it is
     * handled before that reply's rows and no stale rows stay in front of them. Type 1 appends the
     * next page.
     */
    private void loadRecord(int type) {
        if (type == 0) {
            sendToHandler(20, "");
        }
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
        mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
        mHashMap.put("pageSize", pagesize);
        mHashMap.put("currentPage", page);
        // Here loginSign and userId go to MD5Util.createSign as two separate arguments, not joined
        // into one string.
        mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"), MyApplication.getInstance().getSharedPreferences().getString("userId")));
        AsyncRunner.getInstance().request(Contacts.IP_ADDRESS + "AppCreditsDailySign/getSignLog.do", "POST",
                mHashMap.entrySet(), new AsyncListener() {

                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
                    }

                    @Override
                    public void onComplete(String values) {
                        Log.i("SignInRecord", values);

                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("code").equals("1")) {
                                // totalCount is stored before the rows are parsed; onScroll uses
                                // it to decide when paging stops.
                                totals = jsonObject.getInt("totalCount");
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("logs"));

                                // Each reply fills its own list and hands it over with the
                                // message, so rows of another reply can never mix in.
                                List<SignInRecord> pageRecords = new ArrayList<SignInRecord>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    SignInRecord record = new SignInRecord();
                                    record.setTime(jsonArray.getJSONObject(i).getString("createTime"));
                                    record.setCredits(jsonArray.getJSONObject(i).getString("credits"));

                                    pageRecords.add(record);
                                }

                                handler.sendMessage(handler.obtainMessage(1, pageRecords));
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
                finish();
                break;
            default:
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Only a failed scroll load, where isLoad is set, steps page back. A failed
                    // first load or refresh leaves page at 1.
                    if (isLoad && page > 1) {
                        page--;
                    }
                    isLoad = false;
                    ToastUtil.showToast(SignInRecordActivity.this, msg.obj.toString());
                    refreshableView.finishRefreshing();
                    loading.cancel();
                    break;
                case 1:
                    isLoad = false;
                    // This reply's own rows arrive as obj and are added after the rows already
                    // shown.
                    records.addAll((List<SignInRecord>) msg.obj);
                    adapter.update(records);
                    adapter.notifyDataSetChanged();
                    refreshableView.finishRefreshing();
                    loading.cancel();
                    break;
                // Queued by loadRecord for type 0, so the list is emptied before a fresh first
                // page arrives.
                case 20:
                    records.clear();
                    adapter.update(records);
                    adapter.notifyDataSetChanged();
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


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example with totals 25 and pagesize 10: at page 1, 10 < 25, so page 2 loads. At page 2,
        // 20 < 25, so page 3 loads. At page 3, 30 < 25 fails and no further request is sent.
        // isLoad blocks a second request while one is still pending.
        if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 1 && !isLoad
                && page * pagesize < totals) {
            // page is raised before the request is sent. A failed request lowers it again in the
            // handler, so the same page is requested on the next scroll.
            page++;
            isLoad = true;
            loadRecord(1);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh starts again from page 1 without showing the loading dialog.
        // finishRefreshing in the handler ends the pull state.
        page = 1;
        loadRecord(0);
    }
}
