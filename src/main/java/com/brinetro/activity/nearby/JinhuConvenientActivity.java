/*
 * Shows a paged, pull-to-refresh list of shops for the id in the "shop_id" extra, fetched by POST
 * from the shop-list endpoint. A fresh load first queues message 20 to empty the list, and each
 * successful reply fills cacheCircles, which the handler's case 1 appends to circles and pushes
 * into the adapter. Scrolling to the bottom increments page and calls getCircle(1), while
 * pull-to-refresh and a result with request code 1 reset page to 1. Failures undo a page increment
 * and show a toast through case 0.
 */
package com.brinetro.activity.nearby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brinetro.adapter.MyCircleAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.MyCircle;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.RefreshableView;
import com.brinetro.view.RefreshableView.PullToRefreshListener;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JinhuConvenientActivity extends Activity implements OnClickListener, PullToRefreshListener, OnScrollListener, OnItemClickListener {

	TextView place;
	Button back;
	ListView circle_list;
	MyCircleAdapter adapter;
	List<MyCircle> circles;
	List<MyCircle> cacheCircles;
	RefreshableView refreshableView;
	Intent intent;
	String adId;
	/**
	 * page is the 1-based page to request next; totalspage stores the server's "totals" and is
	 * compared with page * pagesize in onScroll, so it is treated as a total item count.
	 */
	int page = 1, totalspage,pagesize=10;
	/**
	 * Set while a next-page request is pending so onScroll does not start another; both the
	 * success and the failure message clear it.
	 */
	boolean isLoad = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jinhu);
		initUI();
	}

	private void initUI() {
		adapter = new MyCircleAdapter(this);
		page = 1;
		circles = new ArrayList<MyCircle>();
		cacheCircles = new ArrayList<MyCircle>();
		adId = getIntent().getStringExtra("shop_id");
		place = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_voice_mode_silence);
		back = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		refreshableView = (RefreshableView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_voice_mode);
		circle_list = (ListView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_its_switch);
		place.setText(getIntent().getExtras().getString("title"));
		back.setOnClickListener(this);
		refreshableView.setOnRefreshListener(this, 0);
		adapter.setLayoutInflater(getLayoutInflater());
		adapter.update(circles);
		circle_list.setOnItemClickListener(this);
		circle_list.setAdapter(adapter);
		circle_list.setOnScrollListener(this);
		getCircle(0);
	}

	/**
	 * i selects the mode: 0 is a fresh load that empties the list first and never rolls page back,
	 * while any other value is a next-page load whose page increment is undone on failure.
	 */
	private void getCircle(final int i) {
	if(i==0){
		// Queued before the request, so the handler empties the list before any success message
		// from this request can append to it.
		sendToHandler(20, "");
	}
	HashMap<String, Object> mHashMap = new HashMap<String, Object>();
	mHashMap.put("terminalId", MyApplication.terminalID);
	mHashMap.put("model", MyApplication.model);
	mHashMap.put("pageSize", pagesize);
	mHashMap.put("currentPage", page);
	mHashMap.put("adId", adId);
	// The signature covers the same adId, pageSize and currentPage values that are sent.
	mHashMap.put("sign", MD5Util.createSign(adId, pagesize, page));
		AsyncRunner.getInstance().request(Contacts.IP_ADDRESS + "AdApp/getAdShopList.do", "POST", mHashMap.entrySet(), new AsyncListener() {

			@Override
			public void onException(Object exceptionInfo) {
				// Undoes onScroll's page++ so the same page is requested again on the next scroll;
				// page > 1 keeps it from dropping below 1.
				if (i != 0 && page > 1) page--;
				sendToHandler(0, "请求失败,可能有以下的原因:\n" + " 1.请求的服务器异常. \n" + " 2.你的网络异常,请检查你的网络.");
			}

			@Override
			public void onComplete(String response) {
				try {
					MyApplication.getInstance().logout("adshop----->" + response);
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getString("code").equals("1")) {
						totalspage = jsonObject.getInt("totals");
						JSONArray jsonArray = new JSONArray(jsonObject.getString("shopList"));
						cacheCircles.clear();
						// Inside this loop i is the array index; the i tested by the rollback in
						// the else branch is still getCircle's argument.
						for (int i = 0; i < jsonArray.length(); i++) {
							MyCircle circle = new MyCircle();
							circle.setShop_type(jsonArray.getJSONObject(i).getString("templateid"));
							circle.setShop_Name(jsonArray.getJSONObject(i).getString("shopName"));
							// The image URL is FILE_ADDRESS, then "/200", then logoUrl, e.g. a
							// logoUrl of "/a.png" gives FILE_ADDRESS + "/200/a.png".
							circle.setShop_Img(Contacts.FILE_ADDRESS + "/200" + jsonArray.getJSONObject(i).getString("logoUrl"));
							circle.setBusiness_Hours(jsonArray.getJSONObject(i).getString("businessHours"));
							circle.setMin_Amount(jsonArray.getJSONObject(i).getString("minAmount"));
							circle.setShop_Id(jsonArray.getJSONObject(i).getString("shopId"));
							cacheCircles.add(circle);
						}
						sendToHandler(1, "成功");
					} else {
						if (i != 0 && page > 1) page--;
						sendToHandler(0, jsonObject.getString("message"));
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (i != 0 && page > 1) page--;
					sendToHandler(0, "数据解析异常!");
				}
			}
		});
	}

	/**
	 * Case 0 shows an error toast, case 1 appends the fetched page, and case 20 empties the list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				isLoad = false;
				ToastUtil.showToast(JinhuConvenientActivity.this, msg.obj.toString());
				refreshableView.finishRefreshing();
				break;
			case 1:
				isLoad = false;
				// Appending lets pages accumulate; a fresh load relies on case 20 having cleared
				// circles beforehand.
				circles.addAll(cacheCircles);
				adapter.update(circles);
				adapter.notifyDataSetChanged();
				refreshableView.finishRefreshing();
				cacheCircles.clear();
				break;
			case 20:
				circles.clear();
				adapter.update(circles);
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};

	public void sendToHandler(int i, String objString) {
		Message msg = handler.obtainMessage();
		msg.obj = objString;
		msg.what = i;
		handler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes circles directly, which matches the rows because the adapter was given
		// this same list.
		DataUtil.goByShop(this, circles.get(position).getShop_type(), circles.get(position).getShop_Id());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {// 重新载入
			page = 1;
			getCircle(0);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last row is visible, the list has at least two rows and no next-page
		// request is pending.
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 1 && !isLoad) {
			// Example with totals 25 and pagesize 10: page goes from 1 to 2 (10 < 25), then from 2
			// to 3 (20 < 25), and then 30 < 25 fails, so loading stops.
			if (page * pagesize < totalspage) {
				page++;
				isLoad = true;
				getCircle(1);
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onRefresh() {
		page = 1;
		getCircle(0);
		
	}
}
