/*
 * Shows the signed-in user's orders for one status name. It loads them page by page from the
 * order-list endpoint into a list with pull-to-refresh and paging on scroll. getOrderList sends a
 * signed POST, parses each order and its items in the callback, and passes one page of MyOrder
 * objects to the main-thread handler, which appends them. A reload first posts message 20 so the
 * handler clears the list before the page arrives. onScroll, the handler and the reload paths
 * share page, totalsPage and isLoad. Opening an order uses request code 1, and coming back reloads
 * from page 1.
 */
package com.brinetro.activity.my;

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

import com.brinetro.adapter.MyOrderAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.MyOrder;
import com.brinetro.bean.Product;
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

/**
 * 我的订单: 按 statusName (全部/待付款/待发货/待收货/交易成功/客服调解) 列出订单, 点击进入订单详情
 */
public class MyOderActivity extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener, RefreshableView.PullToRefreshListener,
		AdapterView.OnItemClickListener {

	private Button back_btn;
	private TextView title;
	private RefreshableView refreshableView;
	private ListView order_list;
	private MyOrderAdapter adapter;
	private List<MyOrder> orders;
	private Loading loading;
	private String statusName;
	/**
	 * page starts at 1 and is sent as currentPage. totalsPage is not a page count but a record
	 * ceiling that onScroll compares with page * pageSize.
	 */
	private int page = 1, totalsPage;
	/**
	 * pageSize goes into both the request and the sign, so changing it changes both.
	 */
	private int pageSize = 10;
	/** 是否正在加载更多 */
	boolean isLoad = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_myorder);
		// statusName is both the server filter and the title text.
		statusName = getIntent().getStringExtra("statusName");
		if (TextUtils.isEmpty(statusName)) {
			statusName = "全部";
		}
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText("全部".equals(statusName) ? "我的订单" : statusName);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		refreshableView.setOnRefreshListener(this, 0);
		order_list = (ListView) findViewById(R.id.order_list);

		orders = new ArrayList<MyOrder>();
		adapter = new MyOrderAdapter(this);
		adapter.setLayoutInflater(getLayoutInflater());
		// The adapter is handed the same list instance that the handler later clears and appends
		// to before calling update again.
		adapter.update(orders);
		order_list.setAdapter(adapter);
		order_list.setOnItemClickListener(this);
		order_list.setOnScrollListener(this);

		loading = new Loading(this);
		loading.setCancelable(true);
		// The handler dismisses this dialog on message 0 or 1.
		loading.show();
		getOrderList(0);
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
		Intent intent = new Intent(this, MyOrderDetailActivity.class);
		// position indexes orders directly, which holds because the list view's rows map
		// one-to-one onto orders.
		intent.putExtra("order_id", orders.get(position).getOrder_Id());
		intent.putExtra("templateId", orders.get(position).getTemplateId());
		// Request code 1 is what onActivityResult checks before reloading.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 详情页里付款、取消、确认收货、删除后状态会变, 回来重新加载
		if (requestCode == 1) {
			// page is reset before the call so both currentPage and the sign use 1.
			page = 1;
			loading.show();
			getOrderList(0);
		}
	}

	/**
	 * 获取订单列表, type 0 重新加载, 1 加载下一页 (下拉刷新时不在主线程, 这里不碰界面)
	 */
	private void getOrderList(final int type) {
		// Clearing goes through the handler so it runs on the main thread and is queued ahead of
		// the page message this request posts later.
		if (type == 0)
			sendToHandler(20, "");
		String userId = MyApplication.getInstance().getSharedPreferences().getString("userId");
		String loginSign = MyApplication.getInstance().getSharedPreferences().getString("loginSign");
		// "全部" 不按状态过滤
		String status = "全部".equals(statusName) ? "" : statusName;
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("userId", userId);
		mHashMap.put("loginSign", loginSign);
		mHashMap.put("statusName", status);
		mHashMap.put("currentPage", page);
		mHashMap.put("pageSize", pageSize);
		// The sign covers loginSign, userId, the status filter, pageSize and the current page, in
		// this order.
		mHashMap.put("sign", MD5Util.createSign(loginSign, userId, status, pageSize, page));

		AsyncRunner.getInstance().request(Contacts.ORDER_LIST, "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						// Failures go through message 0, which also steps page back when this was
						// a load-more.
						sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						MyApplication.getInstance().logout("getOrderList--" + values);
						try {
							JSONObject jsonObject = new JSONObject(values);
							// code is compared as the string "1". Any other value is a failure
							// whose message text is toasted.
							if (jsonObject.getString("code").equals("1")) {
								// "totals" 是总页数, 乘以每页条数作为记录上限
								totalsPage = Integer.valueOf(jsonObject.getString("totals")) * pageSize;
								// orderList is read as a string holding a JSON array and parsed a
								// second time.
								JSONArray jsonArray = new JSONArray(jsonObject.getString("orderList"));
								List<MyOrder> pageOrders = new ArrayList<MyOrder>();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject item = jsonArray.getJSONObject(i);
									MyOrder order = new MyOrder();
									order.setOrder_Id(item.getString("orderId"));
									order.setShop_id(item.getString("shopId"));
									order.setShop_Name(item.getString("shopName"));
									order.setOrder_Time(item.getString("orderTime"));
									order.setOrder_Price(item.getString("amount"));
									order.setOrder_status_id(item.getString("orderStatusId"));
									order.setOrder_Status(item.getString("orderStatusName"));
									order.setBusinessId(item.getString("businessId"));
									order.setTemplateId(item.getString("templateId"));
									// The same templateId value fills both templateId and
									// shopTemplateId.
									order.setShopTemplateId(item.getString("templateId"));
									order.setSend_type(item.getString("shipTime"));
									// Only dispatchFee and paymentName are optional. A missing
									// required key throws, and the whole page fails with the
									// parse-error toast.
									if (item.has("dispatchFee"))
										order.setDispatchFee(item.getInt("dispatchFee"));
									if (item.has("paymentName"))
										order.setPaymentName(item.getString("paymentName"));
									List<Product> products = new ArrayList<Product>();
									JSONArray goods = new JSONArray(item.getString("items"));
									for (int j = 0; j < goods.length(); j++) {
										Product product = new Product();
										product.setProduct_Id(goods.getJSONObject(j).getString("merchandiseId"));
										product.setProduct_Name(goods.getJSONObject(j).getString("merchandiseName"));
										product.setProduct_Price(goods.getJSONObject(j).getString("price"));
										product.setProduct_Num(goods.getJSONObject(j).getString("nums"));
										// Each item image URL is FILE_ADDRESS + "/200" +
										// picDefault.
										product.setProduct_Img(Contacts.FILE_ADDRESS + "/200"
												+ goods.getJSONObject(j).getString("picDefault"));
										products.add(product);
									}
									order.setProducts(products);
									pageOrders.add(order);
								}
								// The parsed page travels as msg.obj, and the handler appends it
								// to orders.
								handler.sendMessage(handler.obtainMessage(1, pageOrders));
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
	 * Wraps a string as msg.obj with the given what code. Any thread can call it because the
	 * handler delivers on the main thread.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so it runs
	 * there. All UI changes from network callbacks pass through it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loading.cancel();
				// A failed load-more rolls page back so the next scroll asks for the same page
				// again. Example: page went 1 to 2 on scroll, the request failed, and page returns
				// to 1.
				if (isLoad && page > 1)
					page -= 1;
				isLoad = false;
				ToastUtil.showToast(MyOderActivity.this, msg.obj.toString());
				refreshableView.finishRefreshing();
				break;
			case 1:
				loading.cancel();
				isLoad = false;
				// This appends rather than replaces, so a reload depends on message 20 having
				// cleared the list first.
				orders.addAll((List<MyOrder>) msg.obj);
				adapter.update(orders);
				refreshableView.finishRefreshing();
				// The check runs after appending, so the no-data toast only shows when the whole
				// list is empty, not when a later page adds nothing.
				if (orders.size() == 0) {
					ToastUtil.showToast(MyOderActivity.this, R.string.no_data);
				}
				break;
			case 20:
				orders.clear();
				adapter.update(orders);
				break;
			}
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// isDown is true when the last item is visible. Example: first 5 plus 6 visible equals 11
		// total.
		boolean isDown = (firstVisibleItem + visibleItemCount == totalItemCount);
		// isLoad stops a second request while one page is in flight. totalItemCount > 1 keeps an
		// empty or single-row list from paging.
		if (isDown && totalItemCount > 1 && !isLoad && page * pageSize < totalsPage) {
			// page is raised before the request so currentPage and the sign use the next page.
			page += 1;
			isLoad = true;
			getOrderList(1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onRefresh() {
		// The handler's message 1 or 0 then calls finishRefreshing on either outcome.
		page = 1;
		getOrderList(0);
	}
}
