/*
 * Lists houses for sale or rent in the current city, page by page, with pull-to-refresh and
 * load-more on scroll. httpLoadProductList builds the shared parameters and posts the request. The
 * network callback then parses the JSON with parseHouses and sends the list to the main-thread
 * handler, which appends it, updates the adapter and shows the empty or error panel. A full reload
 * first clears the list through the same handler, and the loadSeq counter lets the handler ignore
 * successful replies from an earlier reload. houseParams and parseHouses are static and are reused
 * by the agency and collection screens.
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
import android.widget.TextView;

import com.brinetro.adapter.HousePropertyListAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.ExpandListEntity;
import com.brinetro.bean.HousePropertyItem;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.view.Loading;
import com.brinetro.view.RefreshableView;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 买房 / 租房 房源列表 (isBuy=true 出售房源, false 出租房源)
 */
public class HouseProductActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, RefreshableView.PullToRefreshListener,
		AbsListView.OnScrollListener {

	private Button back_btn, refresh_btn;
	private TextView title, error_tip_tv;
	private LinearLayout error_layout;
	private RefreshableView refreshableView;
	private ListView house_list;
	private HousePropertyListAdapter adapter;
	private List<HousePropertyItem> products;
	private Loading loading;
	private String shopId = "";
	private boolean isBuy = true;
	/**
	 * page is the last page requested, and totalpage comes from the most recent successful reply;
	 * load-more stops once page reaches totalpage.
	 */
	private int page = 1, pagesize = 10, totalpage = 1;
	/**
	 * Set when a request starts and cleared when its reply is handled, so a second load-more
	 * cannot start while one is pending.
	 */
	private boolean isLoading = false;
	/**
	 * Bumped on each full reload. It may be changed from the refresh thread, hence volatile.
	 */
	private volatile int loadSeq = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_house_product);
		shopId = getIntent().getStringExtra("shopId");
		// A missing extra becomes an empty string.
		if (shopId == null) {
			shopId = "";
		}
		isBuy = getIntent().getBooleanExtra("isBuy", true);

		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(isBuy ? "买房" : "租房");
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
			// Resets to the first page before the reload so that the request asks for page 1.
			page = 1;
			loading.show();
			httpLoadProductList(0);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, HouseDetailActivity.class);
		// Passes the house id under "shop_id", as the other house lists here do when they open
		// HouseDetailActivity.
		intent.putExtra("shop_id", products.get(position).getProductId());
		intent.putExtra("isBuy", isBuy);
		startActivity(intent);
	}

	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = msg;
		handler.sendMessage(message);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loading.cancel();
				isLoading = false;
				// Undoes the increment made in onScroll so the failed page can be requested again;
				// page 1 stays at 1.
				if (page > 1) {
					page--;
				}
				refreshableView.finishRefreshing();
				// The error panel replaces the list only when nothing is shown, so a failed
				// load-more keeps the existing rows.
				if (products.size() == 0) {
					error_tip_tv.setText(msg.obj.toString());
					error_layout.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				// Drops a successful reply tagged with an older reload number, so results from a
				// superseded reload are not appended after the list was cleared.
				if (msg.arg1 != loadSeq) {
					break;
				}
				loading.cancel();
				isLoading = false;
				refreshableView.finishRefreshing();
				// Appends rather than replaces, because a reload has already emptied the list
				// through message 20.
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
				// The list is cleared here on the main thread. Message 20 is queued before the
				// request is sent, so it is handled before that request's reply.
				products.clear();
				adapter.update(products);
				break;
			}
		}
	};

	/** 请求房源列表, type 0 重新加载, 1 加载下一页 (下拉刷新时不在主线程, 这里不碰界面) */
	private void httpLoadProductList(int type) {
		if (type == 0) {
			// Only a full reload starts a new sequence number; a load-more keeps the current one
			// so its reply is still accepted.
			loadSeq++;
			sendToHandler(20, "");
		}
		final int seq = loadSeq;
		isLoading = true;
		HashMap<String, Object> mHashMap = houseParams(isBuy, Contacts.cityId, pagesize, page);

		AsyncRunner.getInstance().request(
				Contacts.IP_ADDRESS + "AppHouse/getHouseResources.do", "POST",
				mHashMap.entrySet(), new AsyncListener() {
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
								// Written on the network callback thread, before the list is
								// posted.
								totalpage = jsonObject.getInt("totalpage");
								JSONArray jsonArray = new JSONArray(jsonObject.getString("houseResourcesList"));
								// arg1 carries the sequence number captured when this request was
								// made.
								handler.obtainMessage(1, seq, 0, parseHouses(jsonArray)).sendToTarget();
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

	/** getHouseResources.do 不加筛选的参数, HousePropertyActivity (加 shopId) 与 HouseCollectActivity (加 isCollect) 共用 */
	public static HashMap<String, Object> houseParams(boolean isBuy, String cityId, int pagesize, int page) {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("pageSize", pagesize);
		mHashMap.put("currentPage", page);
		mHashMap.put("type", isBuy ? "2" : "1"); // 1:出租，2:出售
		mHashMap.put("longitude", String.valueOf(Contacts.lon));
		mHashMap.put("latitude", String.valueOf(Contacts.lat));
		mHashMap.put("cityId", cityId);
		mHashMap.put("room", "0");
		mHashMap.put("area", "0");
		mHashMap.put("areaId", "");
		mHashMap.put("orderBy", "0");
		mHashMap.put("shopMerchandiseTypeId", "");
		// The signature is computed from pagesize and page only, so it must use the same values
		// that go into pageSize and currentPage.
		mHashMap.put("sign", MD5Util.createSign(pagesize, page));
		return mHashMap;
	}

	/** 与 HouseHomeActivity 的房源列表相同的字段 */
	public static List<HousePropertyItem> parseHouses(JSONArray jsonArray) throws Exception {
		List<HousePropertyItem> list = new ArrayList<HousePropertyItem>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject house = jsonArray.getJSONObject(i);
			HousePropertyItem product = new HousePropertyItem();
			// Each image URL is built as FILE_ADDRESS plus "/200" in front of the server path.
			product.setImg_url(Contacts.FILE_ADDRESS + "/200" + house.getString("imgUrl"));
			product.setPrice_unit(house.getString("unit"));
			product.setHouse_name(house.getString("title"));
			product.setDistrint(house.getString("buildingName"));
			// Builds the detail line from area and layout, each optional. For area "90" and
			// houseType "3室" the line is "90m²  3室 "; with both empty it is two spaces.
			String room = "", area = "";
			// Every key read with getString must be present, or a JSONException aborts the whole
			// parse and the caller reports a parse error.
			if (!TextUtils.isEmpty(house.getString("houseType"))) {
				room = house.getString("houseType") + " ";
			}
			if (!TextUtils.isEmpty(house.getString("area"))) {
				area = house.getString("area") + "m²";
			}
			product.setHouse_detail_tv(area + "  " + room);
			product.setHouse_price_tv(house.getString("price"));
			product.setProductId(house.getString("HRId"));
			List<ExpandListEntity> itemsSpe = new ArrayList<ExpandListEntity>();
			JSONArray array = house.getJSONArray("houseCharas");
			for (int j = 0; j < array.length(); j++) {
				itemsSpe.add(new ExpandListEntity(array.getJSONObject(j).getString("charaName"),
						array.getJSONObject(j).getString("hCharaId")));
			}
			product.setCharas(itemsSpe);
			list.add(product);
		}
		return list;
	}

	@Override
	public void onRefresh() {
		page = 1;
		httpLoadProductList(0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Fires when the last row is visible, nothing is loading and pages remain. At page 2 of
		// totalpage 3 it requests page 3; at page 3 it stops.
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
