/*
 * Shows a pull-to-refresh list of cities fetched from the server and stores the one the user
 * picks. loadCityList posts the request through AsyncRunner. Its callbacks fill cacheAllCityList
 * and report through sendToHandler, and the handler then moves the cache into allCityList and
 * refreshes the adapter on the main thread. Choosing a row writes the city to Contacts and to the
 * shared preferences, then finishes with result code CITYRESULT.
 */
package com.brinetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.baidu.navisdk.R;
import com.brinetro.activity.nearby.HomeActivity;
import com.brinetro.adapter.DialogCityAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.City;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.brinetro.view.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CitylistActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, RefreshableView.PullToRefreshListener {
    /**
     * Result code returned to the caller by both the back button and a city pick.
     */
    public static final int CITYRESULT = 10;
    private ListView citylist;
    private Button back_btn;
    String cityname = null;

    /**
     * allCityList backs the adapter and is changed only in the handler; cacheAllCityList is filled
     * by the network callback and emptied after the handler copies it.
     */
    ArrayList<City> allCityList;
    ArrayList<City> cacheAllCityList;
    String cityId;
    RefreshableView refreshableView;

    DialogCityAdapter cAdapter;

    Loading loading;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes: 0 reports a failure with the text in obj, 1 publishes the parsed
            // cities, and 20 empties the list before a reload.
            switch (msg.what) {
                case 0:
                    loading.cancel();
                    refreshableView.finishRefreshing();
                    ToastUtil.showToast(CitylistActivity.this, msg.obj.toString());
                    break;
                case 1:
                    loading.cancel();
                    refreshableView.finishRefreshing();
                    // Appending is enough because message 20, sent before the request started, has
                    // already emptied the list; the cache is cleared afterwards for the next load.
                    allCityList.addAll(cacheAllCityList);
                    if (allCityList.size() > 0) {
                        cAdapter.setData(allCityList);
                        cAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(CitylistActivity.this, "城市列表获取失败");
                    }
                    cacheAllCityList.clear();
                    break;
                case 20:
                    allCityList.clear();
                    cAdapter.setData(allCityList);
                    cAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.nsdk_layout_rg_selectpt_view);
        loading = new Loading(this);
        init();
    }

    private void init() {
        allCityList = new ArrayList<City>();
        cacheAllCityList = new ArrayList<City>();

        refreshableView = (RefreshableView) findViewById(R.string.nsdk_string_rg_menu_voice_mode);
        back_btn = (Button) findViewById(R.string.nsdk_string_rg_no_gps);
        citylist = (ListView) findViewById(R.string.nsdk_string_rg_menu_its_switch);
        cAdapter = new DialogCityAdapter(CitylistActivity.this);
        cAdapter.setData(allCityList);
        cAdapter.notifyDataSetChanged();
        citylist.setAdapter(cAdapter);
        citylist.setFocusable(true);
        citylist.setFocusableInTouchMode(true);
        citylist.setOnItemClickListener(this);

        refreshableView.setOnRefreshListener(this, 0);
        back_btn.setOnClickListener(this);
        loadCityList();
        // The loading dialog is shown after the request starts; both handler outcomes, 0 and 1,
        // cancel it.
        loading.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.string.nsdk_string_rg_no_gps:
                Intent intent=new Intent(this,HomeActivity.class);
                // The back button also returns CITYRESULT, with cityname as an extra.
                intent.putExtra("cityname",cityname);
                setResult(CITYRESULT,intent);
                finish();
                break;
        }
    }

    private void loadCityList() {
        // Clearing goes through the handler first, so the list is emptied on the main thread
        // before any result from this request is handled.
        sendToHandler(20, "");
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("terminalId", MyApplication.terminalID);
        mHashMap.put("model", MyApplication.model);
        AsyncRunner.getInstance().request(Contacts.CITY_LIST, "POST", mHashMap.entrySet(), new AsyncListener() {
            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "城市列表获取失败");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    // Only code "1" counts as success; cityList is read as a string and then
                    // parsed into an array.
                    if (jsonObject.getString("code").equals("1")) {
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("cityList"));
                        cacheAllCityList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            City city = new City();
                            city.setCityId(jsonArray.getJSONObject(i).getString("cityId"));
                            city.setCityName(jsonArray.getJSONObject(i).getString("cityName"));
                            // supportCityId is stored as the province id.
                            city.setProvinceId(jsonArray.getJSONObject(i).getString("supportCityId"));
                            cacheAllCityList.add(city);
                        }
                        sendToHandler(1, "");
                    } else {
                        sendToHandler(0, "城市列表获取失败");
                    }
                } catch (Exception e) {
                    // Any parse error, such as a missing key, is reported with the same failure
                    // message as a non-success code.
                    e.printStackTrace();
                    sendToHandler(0, "城市列表获取失败");
                }
            }
        });
    }

    public void sendToHandler(int what, String msg) {
        // The handler is bound to the main thread that created it, so network callbacks can report
        // through this method.
        Message message = handler.obtainMessage();
        message.obj = msg;
        message.what = what;
        handler.sendMessage(message);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Comparing with the current Contacts.cityName before overwriting it tells whether the
        // city changed; choosing the same city keeps the address and the community.
        if (!Contacts.cityName.equals(allCityList.get(position).getCityName())) {
            // 切换城市后清空地址和小区
            Contacts.address = "";
            MyApplication.getInstance().getSharedPreferences().setString("address", "");
            Contacts.communityId = "";
        }
        Contacts.cityId = allCityList.get(position).getCityId();
        Contacts.cityName = allCityList.get(position).getCityName();
        // The choice is saved to "currentCity" and "currentCityId" as well as to Contacts, and the
        // result intent carries no extras.
        MyApplication.getInstance().getSharedPreferences().setString("currentCity", Contacts.cityName);
        MyApplication.getInstance().getSharedPreferences().setString("currentCityId", Contacts.cityId);
        Intent intent = new Intent();

        setResult(CITYRESULT, intent);
        finish();
    }

    @Override
    public void onRefresh() {
        // Pull to refresh reuses the full load, including clearing the list.
        loadCityList();
    }
}
