/*
 * Shows a paged list of products for one ad, ten rows per page, with the ad id from the "shop_id"
 * extra and the title from the "title" extra. The first page loads on creation. Pull-to-refresh
 * starts again at page 1, and scrolling to the last row asks for the next page. Each reply is
 * parsed into a new list and sent to the handler, which appends it on the main thread. A sequence
 * number on each reply lets the handler drop rows from a request sent before a refresh.
 */
package com.brinetro.activity.nearby;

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
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.brinetro.adapter.ProductAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.Product;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.brinetro.view.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 广告商家产品列表
 */
public class AdProductListActivity extends Activity implements
		RefreshableView.PullToRefreshListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {

	private RefreshableView refreshableView;
	private ListView product_list;
	private ProductAdapter adapter;
	private Intent intent;
	/**
	 * page is the 1-based page last requested. totals is the server's row count from the latest
	 * good reply and starts at 0, so no load-more happens before a first reply.
	 */
	private int page = 1, pagesize = 10, totals;
	private Button back_btn;
	private TextView title_tv;
	/**
	 * True only while a load-more request is pending. It stops onScroll from sending a second one
	 * and tells message 0 to undo the page step.
	 */
	private boolean isLoad = false;
	/**
	 * Counter raised by each refresh. Message 1 ignores any reply tagged with an older value.
	 */
	private int loadSeq = 0;
	private Loading loading;
	private List<Product> products;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// On failure during a load-more, page steps back so the next scroll asks for the same
			// page again; for example, a failed page 3 returns to 2.
			case 0:
				if (isLoad && page > 1)
					page--;
				isLoad = false;
				refreshableView.finishRefreshing();
				ToastUtil.showToast(AdProductListActivity.this, msg.obj.toString());
				loading.cancel();
				break;
			case 1:
				// This reply was requested before the latest refresh, so its rows must not join
				// the cleared list.
				if (msg.arg1 != loadSeq) {
					break;
				}
				isLoad = false;
				// Rows are appended rather than replaced, since each reply holds one page. Only
				// message 20 empties the list.
				products.addAll((List<Product>) msg.obj);
				adapter.update(products);
				adapter.notifyDataSetChanged();
				refreshableView.finishRefreshing();
				loading.cancel();
				break;
			// A refresh sends this before its request starts. The clear is therefore queued on
			// this handler ahead of the new reply's message 1.
			case 20:
				products.clear();
				adapter.update(products);
				adapter.notifyDataSetChanged();
				loading.show();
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
		setContentView(R.layout.nsdk_layout_common_progress_dialog_animation);
		initUI();
	}

	private void initUI() {
		loading = new Loading(this);
		loading.setCancelable(true);
		products = new ArrayList<Product>();
		adapter = new ProductAdapter(false, this, true);

		title_tv = (TextView) findViewById(R.string.nsdk_string_rg_menu_voice_mode_silence);
		back_btn = (Button) findViewById(R.string.nsdk_string_rg_no_gps);
		refreshableView = (RefreshableView) findViewById(R.string.nsdk_string_rg_menu_voice_mode);
		product_list = (ListView) findViewById(R.string.nsdk_string_rg_menu_its_switch);

		adapter.setLayoutInflater(getLayoutInflater());
		adapter.update(products);
		refreshableView.setOnRefreshListener(this, 0);
		product_list.setAdapter(adapter);
		product_list.setOnScrollListener(this);
		title_tv.setText(getIntent().getStringExtra("title"));

		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The first load uses type 0, so loadSeq stays 0 and the reply's tag matches it.
		loading.show();
		httpLoadProductList(0);
	}

	private void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	@Override
	public void onRefresh() {
		// page must be reset first, because the request reads it when building its parameters.
		page = 1;
		httpLoadProductList(1);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	private void httpLoadProductList(int type) {
		// Only a refresh (type 1) starts a new generation and clears the rows. Type 0 appends to
		// the rows already shown.
		if (type == 1) {
			loadSeq++;
			sendToHandler(20, "");
		}
		// Read now, so the reply carries the generation it was requested under even if a refresh
		// raises loadSeq meanwhile.
		final int seq = loadSeq;
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("pageSize", pagesize);
		mHashMap.put("currentPage", page);
		mHashMap.put("adId", getIntent().getStringExtra("shop_id"));
		mHashMap.put("sign",
				MD5Util.createSign(getIntent().getStringExtra("shop_id"),
						pagesize, page));
		AsyncRunner.getInstance().request(
				Contacts.IP_ADDRESS + "AdApp/getAdGoodList.do", "POST",
				mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "请求失败,可能有以下的原因:\n"
								+ " 1.请求的服务器异常. \n" + " 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							MyApplication.getInstance().logout("广告商品列表：" + values);
							// Any code other than "1" shows the server's message through message
							// 0. Bad JSON or a missing key throws JSONException, which shows the
							// parse-error text instead.
							if (jsonObject.getString("code").equals("1")) {
								totals = Integer.valueOf(jsonObject
										.getString("totals"));
								JSONArray jsonArray = new JSONArray(jsonObject
										.getString("goodsList"));
								// A new list per reply, handed over with message 1, so overlapping
								// replies never share rows.
								final List<Product> cacheProducts = new ArrayList<Product>();
								for (int i = 0; i < jsonArray.length(); i++) {
									Product product = new Product();
									product.setIsTuijian(jsonArray
											.getJSONObject(i).getString(
													"merchandiseWeight"));
									product.setProduct_Id(jsonArray
											.getJSONObject(i).getString(
													"merchandiseId"));
									product.setShopId(jsonArray
											.getJSONObject(i).getString("shopId"));
									product.setProduct_Img(Contacts.FILE_ADDRESS + "/200"
											+ jsonArray.getJSONObject(i)
													.getString("picDefault"));
									product.setProduct_Name(jsonArray
											.getJSONObject(i).getString(
													"merchandiseName"));
									// The price is read as a double, so 12 is stored as "12.0".
									product.setProduct_Price(String.valueOf(
											jsonArray.getJSONObject(i)
													.getDouble("price")));
									product.setProduct_Num("0");
									product.setShop_name(jsonArray
											.getJSONObject(i).getString(
													"shopName"));

									product.setSales(String
											.valueOf(jsonArray
													.getJSONObject(i)
													.getInt("sales")));

									product.setBuy(jsonArray.getJSONObject(i)
											.getString("buy"));
									// The unit gets a leading slash only when present, so "kg"
									// becomes "/kg". An empty unit leaves the field unset.
									if (!TextUtils.isEmpty(jsonArray
											.getJSONObject(i).getString(
													"unitName"))) {
										product.setUnitName("/"
												+ jsonArray.getJSONObject(i)
														.getString("unitName"));
									}
									product.setIsQuery(true);
									product.setTemplateid(jsonArray
											.getJSONObject(i).getString(
													"templateid"));

									cacheProducts.add(product);
								}

								// arg1 carries the generation that message 1 checks.
								handler.obtainMessage(1, seq, 0, cacheProducts).sendToTarget();

							} else {
								sendToHandler(0,
										jsonObject.getString("message"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}
					}
				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last row is visible. At least two rows are needed, so an empty or one-row
		// list never starts paging.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 1 && isLoad == false) {// 滑动到最底部
			// More pages remain while the rows asked for so far are below totals. With totals 25,
			// page 2 gives 20 < 25 and page 3 loads; then 30 < 25 stops paging.
			if (page * pagesize < totals) {
				isLoad = true;
				page++;
				loading.show();
				httpLoadProductList(0);
			}
		}
	}

}
