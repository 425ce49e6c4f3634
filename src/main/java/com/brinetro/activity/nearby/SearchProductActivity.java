/*
 * Searches the products of the shop given by the shop_id extra by name and shows them in a paged
 * list with pull-to-refresh; the user picks quantities and adds them to the cart. A search or
 * refresh resets page to 1 and clears the list before loading. Scrolling to the end loads the next
 * page, while the loading flag blocks duplicate requests. Network replies are parsed in the
 * callback into cacheProducts and merged on the activity's thread through sendToHandler and the
 * handler. ProductAdapter reports quantity changes through addProduct and decProduct, which keep a
 * running count and price in the bottom bar; the cart button posts every product with a quantity
 * above zero.
 */
package com.brinetro.activity.nearby;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinetro.adapter.ProductAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.AddShoppingCart;
import com.brinetro.bean.Product;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.RefreshableView;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchProductActivity extends Activity implements View.OnClickListener, RefreshableView.PullToRefreshListener,
		AbsListView.OnScrollListener, ProductAdapter.ProductAdapterCallback {
	Button add_shoppingcart_btn, back_btn;
	TextView search_btn, priceTxt, numTxt;
	EditText search_et;
	ListView product_list;
	RefreshableView refreshableView;
	/**
	 * cacheProducts holds only the page just parsed; the handler appends it to products and then
	 * empties it.
	 */
	List<Product> products, cacheProducts;
	List<AddShoppingCart> carts;
	ProductAdapter productAdapter;
	/**
	 * page is 1-based and counts pages of pagesize items; totals is the item count the server last
	 * reported.
	 */
	int page = 1;
	int pagesize = 10;
	int totals;
	/**
	 * Set before a scroll-triggered load and cleared by the handler on success or failure, so
	 * onScroll starts at most one page load at a time.
	 */
	boolean loading = false;
	/**
	 * Running totals shown in the bottom bar; addProduct and decProduct change them, and a new
	 * search resets them.
	 */
	int product_num = 0;
	float product_price = (float) 0.0;
	RelativeLayout r1;
	int sign = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_search_product);
		initUI();
	}

	private void initUI() {
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		back_btn.setOnClickListener(this);
		search_btn = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_toast_network_unconnected);
		search_et = (EditText) findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_toast_loc_invalid);
		search_btn.setOnClickListener(this);
		products = new ArrayList<Product>();
		cacheProducts = new ArrayList<Product>();
		refreshableView = (RefreshableView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_voice_mode);
		refreshableView.setOnRefreshListener(this, 0);
		product_list = (ListView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_toast_fail_no_start);
		productAdapter = new ProductAdapter(true, this, true);
		productAdapter.setLayoutInflater(getLayoutInflater());
		productAdapter.update(products);
		productAdapter.setCallBack(this);
		product_list.setAdapter(productAdapter);
		product_list.setOnScrollListener(this);
		r1 = (RelativeLayout) findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_toast_fail_no_stop);
		numTxt = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_toast_fail_wrong_coord);
		priceTxt = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_toast_fail_calc_fail);
		add_shoppingcart_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_toast_fail_calc_cancel);
		add_shoppingcart_btn.setOnClickListener(this);
		carts = new ArrayList<AddShoppingCart>();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
				finish();
				break;
			case com.baidu.navisdk.R.string.nsdk_string_rp_toast_network_unconnected:
				// Empty search text only shows a toast; otherwise the search restarts from page 1
				// through onRefresh.
				if (search_et.getText().toString().equals("")) {
					ToastUtil.showToast(SearchProductActivity.this, "请输入搜索的内容");
				} else {
					onRefresh();
				}
				break;
			case com.baidu.navisdk.R.string.nsdk_string_rp_toast_fail_calc_cancel:
				// carts is rebuilt from the current quantities on each press, so it holds one
				// entry for each product with a quantity above zero.
				carts.clear();
				for (int i = 0; i < products.size(); i++) {
					if (Integer.valueOf(products.get(i).getProduct_Num()) > 0) {
						AddShoppingCart cart = new AddShoppingCart();
						cart.setCart_Id(products.get(i).getProduct_Id());
						cart.setCart_Num(products.get(i).getProduct_Num());
						carts.add(cart);
					}
				}
				addShoppingCart();
				break;
		}
	}

	/**
	 * 加入购物车
	 */
	private void addShoppingCart() {
		// The goods are sent as indexed form fields; for example, the first cart entry becomes
		// goods[0].merchandiseId and goods[0].nums. The sign is built from loginSign, userId and
		// the same type "0" that is sent.
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put(
				"sign",
				MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"), MyApplication.getInstance()
						.getSharedPreferences().getString("userId"), "0"));
		mHashMap.put("type", "0");
		for (int i = 0; i < carts.size(); i++) {
			mHashMap.put("goods[" + i + "].merchandiseId", carts.get(i).getCart_Id());
			mHashMap.put("goods[" + i + "].nums", carts.get(i).getCart_Num());
		}
		AsyncRunner.getInstance().request(Contacts.CART_ADD, "POST", mHashMap.entrySet(), new AsyncListener() {
			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}

			@Override
			public void onComplete(String values) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(values);
					// Only code "1" counts as success and leads to a toast through what 2; any
					// other code shows the server's message through what 0.
					if (jsonObject.getString("code").equals("1")) {
						sendToHandler(2, "加入成功");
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
	 * 搜索商品
	 * 
	 * @param fresh 为 0 时先清空已有列表再加载
	 */
	private void searchProduct(final int fresh) {
		// The clear (what 20) is posted before the request, so the handler runs it before this
		// request's result and the old rows are gone before the new page is appended.
		if (fresh == 0) {
			sendToHandler(20, "");
		}
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("pageSize", pagesize);
		mHashMap.put("currentPage", page);
		mHashMap.put("goodType", "");
		mHashMap.put("regionId", "");
		mHashMap.put("distance", "");
		mHashMap.put("lng", "");
		mHashMap.put("lat", "");
		mHashMap.put("sort", "0");
		mHashMap.put("shopType", "");
		mHashMap.put("cityId", Contacts.cityId);
		mHashMap.put("shopId", getIntent().getStringExtra("shop_id"));
		mHashMap.put("goodName", search_et.getText().toString());
		// The sign is built from the request values, including page, page size, shop id, city id
		// and the search text, so it changes whenever any of them does.
		mHashMap.put(
				"sign",
				MD5Util.createSign(pagesize, page, "", "", "", "", "", getIntent().getStringExtra("shop_id"), Contacts.cityId, "",
						"0", search_et.getText().toString(), ""));
		AsyncRunner.getInstance().request(Contacts.GOODS_LIST, "POST", mHashMap.entrySet(), new AsyncListener() {
			@Override
			public void onException(Object exceptionInfo) {
				// A failed load-more steps page back so the next scroll asks for the same page
				// again. For example, if page 3 fails, page returns to 2 and the next end-of-list
				// scroll requests 3 again. A fresh search keeps page at 1.
				if (fresh != 0 && page > 1) page--;
				sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}

			@Override
			public void onComplete(String values) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(values);
					if (jsonObject.getString("code").equals("1")) {
						// onScroll compares totals with page * pagesize to decide whether more
						// pages exist.
						totals = Integer.valueOf(jsonObject.getString("totals"));
						JSONArray jsonArray = new JSONArray(jsonObject.getString("goodsList"));
						// The cache is filled here in the request callback and read by the handler
						// only after what 1 arrives.
						cacheProducts.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							Product product = new Product();
							product.setProduct_Id(jsonArray.getJSONObject(i).getString("merchandiseId"));
							product.setProduct_Img(Contacts.FILE_ADDRESS + "/200" + jsonArray.getJSONObject(i).getString("picDefault"));
							product.setProduct_Name(jsonArray.getJSONObject(i).getString("merchandiseName"));
							product.setProduct_Price(jsonArray.getJSONObject(i).getString("price"));
							product.setOrg_price(jsonArray.getJSONObject(i).getDouble("mktprice"));
							// Every fetched product starts with quantity "0", so a new page adds
							// nothing to the cart or the bottom bar totals.
							product.setProduct_Num("0");
							product.setShop_name(jsonArray.getJSONObject(i).getString("shopName"));
							product.setTemplateid(jsonArray.getJSONObject(i).getString("templateid"));
							cacheProducts.add(product);
						}
						sendToHandler(1, "成功");
					} else {
						// Same page rollback as on a network failure.
						if (fresh != 0 && page > 1) page--;
						sendToHandler(0, jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (fresh != 0 && page > 1) page--;
					sendToHandler(0, "数据解析异常!");
				}
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					// Clearing loading on any failure lets the next scroll to the end retry.
					loading = false;
					ToastUtil.showToast(SearchProductActivity.this, msg.obj.toString());
					refreshableView.finishRefreshing();
					break;
				case 1:
					products.addAll(cacheProducts);
					// The check runs after the append, so the toast appears only when the whole
					// list is empty, not when a later page is empty.
					if (products.size() == 0) {
						ToastUtil.showToast(SearchProductActivity.this, "暂无此产品");
					}
					productAdapter.update(products);
					productAdapter.notifyDataSetChanged();
					refreshableView.finishRefreshing();
					cacheProducts.clear();
					loading = false;
					break;
				case 2: {
					ToastUtil.showToast(SearchProductActivity.this, msg.obj.toString());
					break;
				}
				// Sent by a fresh search: empties the list, resets the running totals and hides
				// the bottom bar, since the picked quantities belonged to the old rows.
				case 20:
					products.clear();
					productAdapter.update(products);
					productAdapter.notifyDataSetChanged();
					product_num = 0;
					product_price = (float) 0.0;
					r1.setVisibility(View.GONE);
			}
		}
	};

	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = msg;
		handler.sendMessage(message);
	}

	/**
	 * Called by the adapter when a quantity goes up: adds price to the running total and shows the
	 * bar from the first item on.
	 */
	@Override
	public void addProduct(Float price, int position, String cart_id, String cart_num) {
		r1.setVisibility(View.VISIBLE);
		product_num++;
		product_price += price;
		numTxt.setText(product_num + "");
		priceTxt.setText("￥" + product_price);
		productAdapter.update(products);
		productAdapter.notifyDataSetChanged();
	}

	/**
	 * Reverses addProduct; the bar hides once the count returns to 0.
	 */
	@Override
	public void decProduct(Float price, int position, String cart_id, String cart_num) {
		product_num--;
		product_price -= price;
		if (product_num == 0) {
			r1.setVisibility(View.GONE);
		}
		numTxt.setText(product_num + "");
		priceTxt.setText("￥" + product_price);
		productAdapter.update(products);
		productAdapter.notifyDataSetChanged();
	}

	@Override
	public void showDetail(int pos) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires on every scroll callback while the end is visible. page advances before the reply
		// arrives, so no further page is requested until the current one has loaded.
		if (firstVisibleItem + visibleItemCount == totalItemCount && !loading) {
			// A list with one row or none never triggers a load. With totals 25, page 2 gives 20 <
			// 25, so page 3 loads; at page 3, 30 < 25 fails and no further page is requested.
			if (totalItemCount > 1) {
				if (page * pagesize < totals) {
					page += 1;
					loading = true;
					searchProduct(1);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Used by pull-to-refresh and by the search button: restarts at page 1 with fresh 0 so the
	 * list is cleared first.
	 */
	@Override
	public void onRefresh() {
		page = 1;
		searchProduct(0);
	}
}
