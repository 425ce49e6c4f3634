/*
 * Shows one agency's houses and switches between for-sale and for-rent with a radio group, with
 * pull-to-refresh and load-more on scroll. Requests reuse HouseProductActivity's parameter builder
 * and parser and add this shop's id. Every request, whether a reload or a next page, takes a new
 * sequence number. The handler applies a reply, success or failure, only if its number is still
 * the latest, so switching tabs or refreshing discards replies that are still in flight.
 */
package com.brinetro.activity.house;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brinetro.adapter.HousePropertyListAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.HousePropertyItem;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.view.Loading;
import com.brinetro.view.RefreshableView;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 房产中介商家页: 该商家的出售 / 出租房源 (模板 "01" 的商家)
 */
public class HousePropertyActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, RefreshableView.PullToRefreshListener,
		AbsListView.OnScrollListener, RadioGroup.OnCheckedChangeListener {

	private Button back_btn, refresh_btn;
	private TextView title, tv_address, error_tip_tv;
	private RadioGroup rg_house_type;
	private LinearLayout error_layout;
	private RefreshableView refreshableView;
	private ListView house_list;
	private HousePropertyListAdapter adapter;
	private List<HousePropertyItem> products;
	private Loading loading;
	private String shopId = "";
	private boolean isBuy = true;
	private int page = 1, pagesize = 10, totalpage = 1;
	private boolean isLoading = false;
	/**
	 * Number of the latest request issued; it is incremented on every request and compared in the
	 * handler.
	 */
	private volatile int requestSeq = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_house_property);
		// 商家ID: 多数入口用 shopId, HouseDetailActivity 与 NearbyActivity 用 adID
		shopId = getIntent().getStringExtra("shopId");
		// Falls back to "adID" when "shopId" is missing or empty, and to an empty string when both
		// are missing.
		if (TextUtils.isEmpty(shopId)) {
			shopId = getIntent().getStringExtra("adID");
		}
		if (shopId == null) {
			shopId = "";
		}

		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("title"));
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_address.setText(getIntent().getStringExtra("address"));
		rg_house_type = (RadioGroup) findViewById(R.id.rg_house_type);
		// Checked before the listener is attached, so this initial selection does not trigger a
		// second load.
		rg_house_type.check(R.id.rb_house_sale);
		rg_house_type.setOnCheckedChangeListener(this);
		error_layout = (LinearLayout) findViewById(R.id.error_layout);
		error_tip_tv = (TextView) findViewById(R.id.error_tip_tv);
		refresh_btn = (Button) findViewById(R.id.refresh_btn);
		refresh_btn.setOnClickListener(this);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		refreshableView.setOnRefreshListener(this, 0);
		house_list = (ListView) findViewById(R.id.house_list);

		products = new ArrayList<HousePropertyItem>();
		adapter = new HousePropertyListAdapter(this);
		adapter.setLayoutInflater(getLayoutInflater());
		adapter.update(products);
		house_list.setAdapter(adapter);
		house_list.setOnItemClickListener(this);
		house_list.setOnScrollListener(this);

		loading = new Loading(this);
		loading.setCancelable(true);
		loading.show();
		httpLoadProductList(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.refresh_btn:
			error_layout.setVisibility(View.GONE);
			page = 1;
			loading.show();
			httpLoadProductList(0);
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id other than the sale button means rent; the list then reloads from page 1.
		isBuy = checkedId == R.id.rb_house_sale;
		page = 1;
		loading.show();
		httpLoadProductList(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, HouseDetailActivity.class);
		intent.putExtra("shop_id", products.get(position).getProductId());
		// Forwards the shop name shown in the title.
		intent.putExtra("shop_name", title.getText().toString());
		intent.putExtra("isBuy", isBuy);
		startActivity(intent);
	}

	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = msg;
		handler.sendMessage(message);
	}

	private void sendResult(int what, int seq, int arg2, Object obj) {
		// arg1 is the request's sequence number. arg2 holds the request type on failure and the
		// total page count on success.
		handler.sendMessage(handler.obtainMessage(what, seq, arg2, obj));
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// A reply from a superseded request is ignored, leaving the loading state to the
				// newer request.
				if (msg.arg1 != requestSeq) {
					break;
				}
				// Undoes the onScroll increment only for a failed next-page request, because a
				// reload has already set page to 1.
				if (msg.arg2 == 1) {
					page--;
				}
				loading.cancel();
				isLoading = false;
				refreshableView.finishRefreshing();
				if (products.size() == 0) {
					error_tip_tv.setText(msg.obj.toString());
					error_layout.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				if (msg.arg1 != requestSeq) {
					break;
				}
				// totalpage is updated here, on the main thread, and only from the current
				// request.
				totalpage = msg.arg2;
				loading.cancel();
				isLoading = false;
				refreshableView.finishRefreshing();
				products.addAll((List<HousePropertyItem>) msg.obj);
				adapter.update(products);
				if (products.size() > 0) {
					error_layout.setVisibility(View.GONE);
				} else {
					error_tip_tv.setText("暂无房源");
					error_layout.setVisibility(View.VISIBLE);
				}
				break;
			case 20:
				products.clear();
				adapter.update(products);
				break;
			}
		}
	};

	/** 请求房源列表, type 0 重新加载, 1 加载下一页 (下拉刷新时不在主线程, 这里不碰界面) */
	private void httpLoadProductList(final int type) {
		// Taken before anything is posted, so any newer request, including a load-more, makes this
		// request's reply stale.
		final int seq = ++requestSeq;
		if (type == 0) {
			sendToHandler(20, "");
		}
		isLoading = true;
		HashMap<String, Object> mHashMap = HouseProductActivity.houseParams(isBuy, Contacts.cityId, pagesize, page);
		// Limits the shared query to this shop.
		mHashMap.put("shopId", shopId);

		AsyncRunner.getInstance().request(
				Contacts.IP_ADDRESS + "AppHouse/getHouseResources.do", "POST",
				mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendResult(0, seq, type, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout(values);
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								int total = jsonObject.getInt("totalpage");
								JSONArray jsonArray = new JSONArray(jsonObject.getString("houseResourcesList"));
								List<HousePropertyItem> list = HouseProductActivity.parseHouses(jsonArray);
								// Parsing finishes on the callback thread; only the finished list
								// is passed to the handler.
								sendResult(1, seq, total, list);
							} else {
								sendResult(0, seq, type, jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendResult(0, seq, type, "数据解析异常!");
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		page = 1;
		httpLoadProductList(0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0
				&& !isLoading && page < totalpage) {
			page++;
			httpLoadProductList(1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
