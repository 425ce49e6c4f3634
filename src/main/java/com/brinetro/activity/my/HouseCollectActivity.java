/*
 * Lists the user's saved items in one of three modes chosen by the state extra: saved sale houses,
 * saved rental houses or saved advisors. House modes call the house-resources endpoint with the
 * shared parameters plus isCollect, while advisor mode calls its own endpoint and builds advisor
 * items field by field. Both modes add userId and loginSign from preferences. The network callback
 * parses into cacheProducts and posts message 1; the handler then appends that list and refreshes
 * the adapter used by the current mode. The list reloads from page 1 each time the screen is
 * restarted.
 */
package com.brinetro.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinetro.activity.house.HouseDetailActivity;
import com.brinetro.activity.house.HouseProductActivity;
import com.brinetro.adapter.HouseAdvisorAdapter;
import com.brinetro.adapter.HousePropertyListAdapter;
import com.brinetro.application.MyApplication;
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
 * 我的房产收藏: state 1 求购 (收藏的出售房源), 2 出租 (收藏的出租房源), 3 咨询 (收藏的置业顾问)
 */
public class HouseCollectActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, RefreshableView.PullToRefreshListener,
		AbsListView.OnScrollListener {

	private Button back_btn;
	private TextView title, error_tip_tv;
	private LinearLayout error_layout;
	private RefreshableView refreshableView;
	private ListView collect_list;
	private HousePropertyListAdapter houseAdapter;
	private HouseAdvisorAdapter advisorAdapter;
	/**
	 * cacheProducts holds the latest parsed page between the network callback and the handler that
	 * appends it.
	 */
	private List<HousePropertyItem> products, cacheProducts;
	private Loading loading;
	/**
	 * 1 selects saved sale houses, 2 saved rentals and 3 advisors; any other value shows the
	 * rental title and loads rentals.
	 */
	private int state = 1;
	private int page = 1, pagesize = 10, totalpage = 1;
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_house_collect);
		state = getIntent().getIntExtra("state", 1);

		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		error_layout = (LinearLayout) findViewById(R.id.error_layout);
		error_tip_tv = (TextView) findViewById(R.id.error_tip_tv);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		refreshableView.setOnRefreshListener(this, 0);
		collect_list = (ListView) findViewById(R.id.collect_list);
		collect_list.setOnScrollListener(this);

		products = new ArrayList<HousePropertyItem>();
		if (state == 3) {
			title.setText("我的顾问");
			// 顾问一行两个, 点击头像由适配器打开顾问详情
			advisorAdapter = new HouseAdvisorAdapter(this, products);
			collect_list.setAdapter(advisorAdapter);
		} else {
			title.setText(state == 1 ? "我的求购" : "我的出租");
			houseAdapter = new HousePropertyListAdapter(this);
			houseAdapter.setLayoutInflater(getLayoutInflater());
			houseAdapter.update(products);
			collect_list.setAdapter(houseAdapter);
			// Row clicks are handled here only in the house modes.
			collect_list.setOnItemClickListener(this);
		}

		loading = new Loading(this);
		loading.setCancelable(true);
		loading.show();
		httpLoadCollect(0);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 从详情页取消收藏后回来重新加载
		page = 1;
		httpLoadCollect(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, HouseDetailActivity.class);
		intent.putExtra("shop_id", products.get(position).getProductId());
		// State 1 opens the detail page in sale mode; the other house states open it in rental
		// mode.
		intent.putExtra("isBuy", state == 1);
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
				// Rolls back the page that onScroll advanced so scrolling can retry it; a reload
				// stays on page 1.
				if (page > 1) {
					page--;
				}
				refreshableView.finishRefreshing();
				if (products.size() == 0) {
					error_tip_tv.setText(msg.obj.toString());
					error_layout.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				loading.cancel();
				isLoading = false;
				refreshableView.finishRefreshing();
				// Reads the field that the callback thread set just before posting message 1.
				products.addAll(cacheProducts);
				notifyList();
				if (products.size() > 0) {
					error_layout.setVisibility(View.GONE);
				} else {
					error_tip_tv.setText("暂无收藏");
					error_layout.setVisibility(View.VISIBLE);
				}
				break;
			case 20:
				products.clear();
				notifyList();
				break;
			}
		}
	};

	/**
	 * Sends the update to the adapter for the current mode; only one of the two adapters is
	 * created.
	 */
	private void notifyList() {
		if (state == 3) {
			advisorAdapter.update(products);
		} else {
			houseAdapter.update(products);
		}
	}

	/** type 0 重新加载, 1 下一页 (下拉刷新时不在主线程, 这里不碰界面) */
	private void httpLoadCollect(int type) {
		if (type == 0) {
			sendToHandler(20, "");
		}
		isLoading = true;
		String userId = MyApplication.getInstance().getSharedPreferences().getString("userId");
		String loginSign = MyApplication.getInstance().getSharedPreferences().getString("loginSign");
		HashMap<String, Object> mHashMap;
		String url;
		// Advisor mode builds its own parameters and signs them with loginSign, userId, pagesize
		// and page.
		if (state == 3) {
			mHashMap = new HashMap<String, Object>();
			mHashMap.put("pageSize", pagesize);
			mHashMap.put("currentPage", page);
			mHashMap.put("areaId", "");
			mHashMap.put("shopName", "");
			mHashMap.put("name", "");
			mHashMap.put("sign", MD5Util.createSign(loginSign, userId, pagesize, page));
			url = Contacts.IP_ADDRESS + "AppHouse/getHouseConsByCollect.do";
		} else {
			// House modes reuse the shared parameters with an empty city id; state 1 requests sale
			// listings and any other state requests rentals.
			mHashMap = HouseProductActivity.houseParams(state == 1, "", pagesize, page);
			mHashMap.put("isCollect", "1");
			url = Contacts.IP_ADDRESS + "AppHouse/getHouseResources.do";
		}
		// Added after either branch, so both endpoints receive the login pair.
		mHashMap.put("userId", userId);
		mHashMap.put("loginSign", loginSign);

		AsyncRunner.getInstance().request(url, "POST", mHashMap.entrySet(), new AsyncListener() {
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
						// Written on the callback thread; onScroll compares page against it.
						totalpage = jsonObject.getInt("totalpage");
						if (state == 3) {
							JSONArray jsonArray = new JSONArray(jsonObject.getString("houseConsultantsList"));
							List<HousePropertyItem> list = new ArrayList<HousePropertyItem>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject cons = jsonArray.getJSONObject(i);
								HousePropertyItem item = new HousePropertyItem();
								item.setProductId(cons.getString("HCId"));
								item.setAdvor_name(cons.getString("name"));
								item.setSex_tv(cons.getString("sex"));
								// Advisor photos use the same FILE_ADDRESS plus "/200" prefix as
								// house images.
								item.setImg_url(Contacts.FILE_ADDRESS + "/200" + cons.getString("imgUrl"));
								item.setAdvor_phone(cons.getString("phone"));
								item.setCtype(cons.getString("ctype"));
								list.add(item);
							}
							cacheProducts = list;
						} else {
							cacheProducts = HouseProductActivity.parseHouses(
									new JSONArray(jsonObject.getString("houseResourcesList")));
						}
						// The message text is not used; the list reaches the handler through
						// cacheProducts.
						sendToHandler(1, "成功");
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
	public void onRefresh() {
		page = 1;
		httpLoadCollect(0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Uses the same load-more trigger as the house lists: the last row is visible, no request
		// is pending, and page is below totalpage.
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0
				&& !isLoading && page < totalpage) {
			page++;
			httpLoadCollect(1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
