/*
 * Lists service-center shops near the stored location in a pull-to-refresh list, one page at a
 * time. loadNearby sends a signed POST request. Its callback turns each shop in the response into
 * a Nearby and hands the page to the handler, which appends it to nearbies and refreshes
 * NearAdapter. Pulling down reloads from page 1, and reaching the last row asks for the next page
 * while the server total exceeds the rows shown. The loading dialog's showing state is what stops
 * overlapping requests, and a failure rolls the page counter back.
 */
package com.brinetro.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinetro.activity.SearchAllActivity;
import com.brinetro.adapter.NearAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.Nearby;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.pulltorefresh.PullToRefreshBase;
import com.brinetro.pulltorefresh.PullToRefreshListView;
import com.brinetro.util.Contacts;
import com.brinetro.util.DateUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityServiceListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Bundle bundle;
    private Button back_btn;//title back icon
    private TextView tv_select;

    private Context context;
    private Intent intent;

    private LinearLayout ll_search;
    private PullToRefreshListView pull_community;
    private ListView listView;


    /**
     * Copied from Contacts.lon and Contacts.lat in initUIData and sent with every request and its
     * signature.
     */
    String lat, lon;  //该用户所在位置的经纬度
    /**
     * Raw shopList text of the latest successful response.
     */
    String mapStr;
    NearAdapter serviceCenterListAdapter;
    /**
     * All rows loaded so far across pages, shared with the adapter through update.
     */
    ArrayList<Nearby> nearbies = new ArrayList<Nearby>();

    private Loading loading;

    /**
     * Request filters; typeId and sortId also enter the signature, and templateId is sent as is.
     */
    String typeId = "";
    String sortId = "2";
    String speTypeId = "";
    String templateId = "02";

    /**
     * Rows per request, sent as pageSize and part of the signature.
     */
    int pagesize_shop = 8;
    /**
     * One-based page number of the latest request; it is raised before a next-page load and
     * lowered again if that load fails.
     */
    int page = 1;
    /**
     * Total row count reported by the server, compared with the adapter count to decide whether
     * more pages exist.
     */
    int totals = 0;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // what 1 carries only the new page's list, built in onComplete, and it is appended
                // to the rows already shown.
                case 1:
                    pull_community.onRefreshComplete();
                    loading.cancel();
                    nearbies.addAll((ArrayList<Nearby>) msg.obj);
                    // The adapter is notified even when the list stays empty, so a cleared list
                    // is redrawn.
                    if (nearbies.size() > 0) {
                        serviceCenterListAdapter.update(nearbies);
                    }
                    serviceCenterListAdapter.notifyDataSetChanged();
                    break;
                // what 0 carries the text to toast.
                case 0:
                    Log.d("myTest", msg.obj.toString());
                    // Undoes the increment made for a next-page load, so a failed page 3 sets page
                    // back to 2 and the next scroll asks for page 3 again; page 1 is never
                    // lowered.
                    if (page > 1) {
                        page = page - 1;
                    }
                    loading.cancel();
                    pull_community.onRefreshComplete();
                    ToastUtil.showToast(CommunityServiceListActivity.this, msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_community_service_list);
        initUI();
    }

    private void initUI() {

        context = this;
        back_btn = (Button) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);

        pull_community = (PullToRefreshListView) findViewById(R.id.pull_community);

        listView = pull_community.getRefreshableView();
        listView.setOnItemClickListener(this);

        loading = new Loading(this);
        loading.setCancelable(true);

        tv_select = (TextView) findViewById(R.id.tv_select);
        tv_select.setOnClickListener(this);

        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        ll_search.setOnClickListener(this);

        initUIData();

    }

    /**
     * 加载数据
     */
    private void initUIData() {

        // Coordinates are read once here, so later changes to Contacts do not reach requests until
        // the screen is recreated.
        lon = Contacts.lon + "";
        lat = Contacts.lat + "";
        nearbies.clear();
        // The adapter starts on the empty list, so the list has an adapter before the first page
        // arrives.
        serviceCenterListAdapter = new NearAdapter(this);
        serviceCenterListAdapter.setLayoutInflater(getLayoutInflater());
        serviceCenterListAdapter.update(nearbies);
        listView.setAdapter(serviceCenterListAdapter);

        pull_community.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                refreshView
                        .getLoadingLayoutProxy()
                        .setLastUpdatedLabel(
                                DateUtil.Date2String(new Date(),
                                        "yyyy-MM-dd HH:mm"));
                // Type 0 clears the rows and restarts from page 1.
                loadNearby(0);
            }

        });
        pull_community.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Loads more only while the server total exceeds the rows shown. For example, with
                // totals 20 and 8 rows a page, pages 2 and 3 load and then loading stops at 20
                // rows.
                if (totals > serviceCenterListAdapter.getCount()) {
                    // The check keeps page from being raised while a request is still running.
                    if (!loading.isShowing()) {
                        page = page + 1;
                        loadNearby(1);
                    }
                }

            }

        });
        // First load: type 1 keeps page at 1 without clearing.
        loadNearby(1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("myTest", "the position is" + position);
        // The clicked position is reduced by one before it indexes nearbies, so position 1 opens
        // the first shop.
        if (nearbies != null && nearbies.size() > 0) {
            intent = new Intent(this, CommunityServiceCenterDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("community", nearbies.get(position - 1));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.ll_search:
                intent = new Intent(this, SearchAllActivity.class);
                // Opens the general search screen with a fixed keyword prefilled.
                intent.putExtra("keyword", "服务中心");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * type 0 is a refresh that clears rows and resets page; any other value keeps rows and
     * requests the current page. The whole call is skipped while the loading dialog is showing,
     * including refreshes.
     */
    private void loadNearby(final int type) {
        if (!loading.isShowing()) {
            if (type == 0) {
                // The list is emptied and redrawn before the request, so a refresh shows no stale
                // rows while it waits.
                nearbies.clear();
                serviceCenterListAdapter.notifyDataSetChanged();
                page = 1;
            }
            loading.show();

            HashMap<String, Object> mHashMap = new HashMap<String, Object>();
            mHashMap.put("pageSize", pagesize_shop);
            mHashMap.put("currentPage", page);
            mHashMap.put("lng", lon);
            mHashMap.put("lat", lat);
            mHashMap.put("typeId", typeId);
            mHashMap.put("cityId", Contacts.cityId);

            mHashMap.put("shopName", "");
            mHashMap.put("speTypeId", "");
            mHashMap.put("sort", sortId);
            mHashMap.put("distance", "");
            mHashMap.put("templateId", templateId);
            // Only pageSize, page, typeId, lon, lat, cityId and sort enter the signature,
            // concatenated in this order with no separators. Changing any of them, or their order,
            // changes the sign.
            String strKeyWord = pagesize_shop + "" + page + typeId + lon + lat
                    + Contacts.cityId + sortId;
            String keyValuetest = MD5Util.createSign(strKeyWord);
            mHashMap.put("sign", keyValuetest);
            AsyncRunner.getInstance().request(Contacts.SHOP_LIST, "POST",
                    mHashMap.entrySet(), new AsyncListener() {
                        @Override
                        public void onException(Object value) {
                            // Network failure: a fixed explanatory message goes to the what 0
                            // branch.
                            CommunityServiceListActivity.this.sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
                        }

                        @Override
                        public void onComplete(String values) {
                            MyApplication.getInstance().logout("loadNearby" + values);
                            try {
                                JSONObject jsonObject = new JSONObject(values);
                                if (jsonObject.getString("code").equals("1")) {
                                    // totals arrives as a string and is parsed; a non-numeric
                                    // value lands in the catch below.
                                    totals = Integer.valueOf(jsonObject.getString("totals"));
                                    JSONArray jsonArray = new JSONArray(jsonObject.getString("shopList"));
                                    mapStr = jsonObject.getString("shopList");
                                    ArrayList<Nearby> newNearbies = new ArrayList<Nearby>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Nearby nearby = new Nearby();
                                        nearby.setIsInBusiness(jsonArray
                                                .getJSONObject(i).getString(
                                                        "businessStatus"));
                                        // score is read as a double and turned to text, so 4
                                        // becomes "4.0" and 4.5 stays "4.5".
                                        nearby.setRatingbarNums(String
                                                .valueOf(jsonArray
                                                        .getJSONObject(i)
                                                        .getDouble("score")));
                                        nearby.setDelivery_Amout(jsonArray
                                                .getJSONObject(i).getString(
                                                        "minAmount"));
                                        nearby.setShop_Address(jsonArray
                                                .getJSONObject(i).getString(
                                                        "address"));
                                        nearby.setDistance(jsonArray
                                                .getJSONObject(i).getString(
                                                        "distance"));
                                        nearby.setRange(jsonArray.getJSONObject(
                                                i).getString("range"));
                                        // Every row is marked with "0" for this field whatever the
                                        // response holds.
                                        nearby.setSend_Out("0");
                                        nearby.setShop_Id(jsonArray
                                                .getJSONObject(i).getString(
                                                        "shopId"));
                                        // Logo addresses add "/200" between Contacts.FILE_ADDRESS
                                        // and the shop's logoUrl.
                                        nearby.setShop_Img(Contacts.FILE_ADDRESS
                                                + "/200"
                                                + jsonArray.getJSONObject(i)
                                                .getString("logoUrl"));
                                        nearby.setShop_Name(jsonArray
                                                .getJSONObject(i).getString(
                                                        "shopName"));
                                        nearby.setSpe_Id(jsonArray
                                                .getJSONObject(i).getString(
                                                        "speId"));
                                        nearby.setShop_type(jsonArray
                                                .getJSONObject(i).getString(
                                                        "templateid"));
                                        newNearbies.add(nearby);
                                    }
                                    // The page is sent as a list object, not through
                                    // sendToHandler, because the what 1 branch expects an
                                    // ArrayList of Nearby.
                                    Message message = handler.obtainMessage();
                                    message.what = 1;
                                    message.obj = newNearbies;
                                    handler.sendMessage(message);

                                } else {
                                    // A server code other than "1" shows the server's own message
                                    // text.
                                    CommunityServiceListActivity.this.sendToHandler(0, jsonObject
                                            .getString("message"));

                                }
                            } catch (Exception e) {
                                // Any missing key or bad value ends parsing of the whole page, and
                                // no rows from it are added.
                                e.printStackTrace();
                                CommunityServiceListActivity.this.sendToHandler(0, "数据解析异常!");
                            }
                        }

                    });
        }

    }

    /**
     * Posts what with the text as obj to the handler; the what 0 branch expects obj to be this
     * string.
     */
    public void sendToHandler(int what, String msg) {
        Message message = handler.obtainMessage();
        message.what = what;
        message.obj = msg;
        handler.sendMessage(message);
    }
}
