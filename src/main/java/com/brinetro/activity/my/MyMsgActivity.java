/*
 * Shows a paged list of the logged-in user's messages, loaded by signed POST requests and rendered
 * through MyMsgAdapter. Each start resets to page one and rebuilds the list. Pull-to-refresh
 * reloads page one, and scrolling to the bottom fetches the next page while more remain. Network
 * callbacks only post to a Handler with a what code: 20 clears the list, 1 appends a parsed page,
 * 0 reports an error, and a successful read mark sends 3. The adapter's row callback expands one
 * row at a time and marks it read, and its detail callback opens the order behind an order
 * message.
 */
package com.brinetro.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.brinetro.adapter.MyMsgAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.MyMsg;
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
 * 我的消息
 */
public class MyMsgActivity extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener, RefreshableView.PullToRefreshListener,
		AdapterView.OnItemClickListener, MyMsgAdapter.Callback {

	private Button back_btn;

	/**
	 * Registers the activity with the application and starts LoginActivity when no loginSign is
	 * stored. This activity is not finished, so it stays underneath the login screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_mymsg);
		if (TextUtils.isEmpty(MyApplication.getInstance().getSharedPreferences()
				.getString("loginSign"))) {
			Intent intent = new Intent(MyMsgActivity.this, LoginActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onStart() {
		// onStart runs on every return to the activity, so the page resets to 1 and initUI
		// rebuilds the list from scratch, discarding pages loaded earlier.
		page = 1;
		initUI();
		super.onStart();
	}

	/**
	 * Clears the stored "msgnum" value, creates a fresh list, adapter and loading dialog, and
	 * wires the listeners. It then loads page one with type 0, which empties the list first.
	 */
	private void initUI() {
		MyApplication.getInstance().getSharedPreferences().setString("msgnum", "");
		loading = new Loading(this);
		loading.setCancelable(true);
		msgs = new ArrayList<MyMsg>();
		msgAdapter = new MyMsgAdapter();
		msgAdapter.setLayoutInflater(getLayoutInflater());
		msgAdapter.update(msgs);
		refreshableView = (RefreshableView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_voice_mode);
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		msg_list = (ListView) findViewById(R.id.list_integral);
		refreshableView.setOnRefreshListener(this, 0);
		msg_list.setOnItemClickListener(this);

		msg_list.setAdapter(msgAdapter);
		msgAdapter.setCallBack(this);
		msg_list.setOnScrollListener(this);
		back_btn.setOnClickListener(this);
		getMsgList(0);
		loading.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			this.finish();
			break;
		}
	}

	private RefreshableView refreshableView;
	/**
	 * page is 1-based. totalsPage holds an item count, not a page count: the server's total
	 * multiplied by pageSize.
	 */
	private int page = 1, totalsPage;
	private int pageSize = 10;

	/**
	 * 获取用户的消息列表
	 */
	private void getMsgList(final int type) {
		// Type 0 is a full reload. The clear message is queued before the asynchronous request
		// starts, so it is handled ahead of the page that the response appends.
		if (type == 0)
			sendToHandler(20, "");
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		mHashMap.put("loginSign", MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"));
		mHashMap.put("currentPage", page);
		mHashMap.put("pageSize", pageSize);
		// ShopId keeps the last non-empty stored shopId. Otherwise it stays at its "" initial
		// value.
		if (!TextUtils.isEmpty(MyApplication.getInstance()
				.getSharedPreferences().getString("shopId"))) {
			ShopId = MyApplication.getInstance().getSharedPreferences()
					.getString("shopId");
		}
		mHashMap.put("shopId", ShopId);
		// The signature covers loginSign, userId, pageSize and page, so it differs for every page
		// requested.
		mHashMap.put(
				"sign",
				MD5Util.createSign(MyApplication.getInstance()
						.getSharedPreferences().getString("loginSign"),
						MyApplication.getInstance().getSharedPreferences()
								.getString("userId"), pageSize, page));

		AsyncRunner.getInstance().request(Contacts.MESSAGE_LIST, "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(
								0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						Log.i("Notify", values);
						try {
							JSONObject jsonObject = new JSONObject(values);
							String code = jsonObject.getString("code");
							if (code.equals("1")) {
								// Example: total "3" with pageSize 10 gives 30. onScroll then
								// stops at page 3, because 3 * 10 is not below 30.
								totalsPage = Integer.valueOf(jsonObject
										.getString("total")) * pageSize;
								JSONArray jsonArray = new JSONArray(jsonObject
										.getString("messageList"));
								// The parsed page is staged in a list of its own and handed to the
								// handler, which appends it to msgs under what 1.
								List<MyMsg> pageMsgs = new ArrayList<MyMsg>();
								for (int i = 0; i < jsonArray.length(); i++) {
									MyMsg msg = new MyMsg();
									msg.setMsgId(jsonArray.getJSONObject(i)
											.getString("messageId"));
									msg.setShopId(jsonArray.getJSONObject(i)
											.getString("shopId"));
									msg.setMsgDetail(jsonArray.getJSONObject(i)
											.getString("message"));
									msg.setOrderId(jsonArray.getJSONObject(i)
											.getString("orderId"));
									msg.setMsgTime(jsonArray.getJSONObject(i)
											.getString("createTime"));
									// Spaces are stripped from type before comparing. Type 0
									// (shop) also strips spaces from the title, while type 1
									// (order) keeps it as sent. Type 2 replaces the title with a
									// fixed label and folds the title into the detail as
									// "title:\nmessage". Any other type becomes "undefine".
									if ("0".equals(jsonArray.getJSONObject(i)
											.getString("type").replaceAll(" ",
													"")))
										// 0代表商家发送的信息
									{
										msg.setMsgTitle(jsonArray
												.getJSONObject(i)
												.getString("title")
												.replaceAll(" ", ""));
										msg.setOrderType("shop");
									} else if ("1".equals(jsonArray
											.getJSONObject(i).getString("type")
											.replaceAll(" ", "")))
										// 1代表订单发送的信息
									{
										msg.setMsgTitle(jsonArray
												.getJSONObject(i).getString(
														"title"));
										msg.setOrderType("order");
									} else if ("2".equals(jsonArray
											.getJSONObject(i).getString("type")
											.replaceAll(" ", "")))
									// 2代表系统发送的信息
									{
										msg.setMsgTitle("商家信息");
										msg.setOrderType("undefine");
										msg.setMsgDetail(jsonArray
												.getJSONObject(i).getString(
														"title")
												+ ":\n"
												+ jsonArray.getJSONObject(i)
														.getString("message"));
									} else
									// 代表其他信息
									{
										msg.setMsgTitle(jsonArray
												.getJSONObject(i)
												.getString("title")
												.replaceAll(" ", ""));
										msg.setOrderType("undefine");
									}
									// Only a readed value of "1" after space removal counts as
									// read. Anything else, including an empty value, is unread.
									if ("1".equals(jsonArray.getJSONObject(i)
											.getString("readed")
											.replaceAll(" ", "")))
									// 根据readed状态判断消息是否已读
									{
										msg.setIsRead(true);
									} else {
										msg.setIsRead(false);
									}
									pageMsgs.add(msg);
								}
								handler.sendMessage(handler.obtainMessage(1, pageMsgs));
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
	 * Marks one message as read on the server, signing with loginSign, userId and the message id.
	 * Success posts what 3.
	 */
	private void setIsRead(String msgId) {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		mHashMap.put("loginSign", MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"));
		mHashMap.put("messageId", msgId);
		mHashMap.put(
				"sign",
				MD5Util.createSign(MyApplication.getInstance()
						.getSharedPreferences().getString("loginSign"),
						MyApplication.getInstance().getSharedPreferences()
								.getString("userId"), msgId));

		AsyncRunner.getInstance().request(Contacts.MESSAGE_CHANGE_STATUS,
				"POST", mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(
								0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							String code = jsonObject.getString("code");
							if (code.equals("1")) {
								sendToHandler(3, "成功");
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

	String ShopId = "";

	Loading loading;

	/**
	 * The Handler was created without a Looper argument, so it is bound to the thread that
	 * constructed the activity. Callbacks from other threads are therefore processed there.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loading.cancel();
				if (!msg.obj.toString().equals("") && msg.obj.toString() != null) {
					ToastUtil.showToast(MyMsgActivity.this, msg.obj.toString());
				}
				// A failed load-more rolls page back so the next scroll retries it. For example,
				// page 3 failing returns page to 2. A failed page-one load leaves page at 1.
				if (isLoad && page > 1)
					page -= 1;
				isLoad = false;
				// The list is hidden on any error, even though rows already loaded remain in msgs.
				refreshableView.setVisibility(View.GONE);
				refreshableView.finishRefreshing();
				break;
			case 1:
				loading.cancel();
				isLoad = false;
				// The page is appended to what is already shown. The no-data toast appears only
				// when the combined list is still empty.
				msgs.addAll((List<MyMsg>) msg.obj);
				if (msgs.size() > 0) {
					refreshableView.setVisibility(View.VISIBLE);
					msgAdapter.update(msgs);
					msgAdapter.notifyDataSetChanged();
					refreshableView.finishRefreshing();
				} else {
					refreshableView.setVisibility(View.GONE);
					ToastUtil.showToast(MyMsgActivity.this, R.string.no_data);
				}
				break;
			case 20:
				// Clearing the shared list in place keeps the adapter pointing at the same msgs
				// object that later pages are appended to.
				msgs.clear();
				msgAdapter.update(msgs);
				msgAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	/**
	 * 是否正在加载更多
	 */
	boolean isLoad = false;
	private ListView msg_list;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// isDown is true when the last visible row is the last item.
		boolean isDown = (firstVisibleItem + visibleItemCount == totalItemCount);
		// totalItemCount > 1 keeps an empty or one-row list from triggering a load. isLoad blocks
		// repeat requests until the Handler resets it on success or error.
		if (isDown && totalItemCount > 1 && !isLoad) {
			if (page * pageSize < totalsPage) // 总的请求数量大于现在的请求数量
			{
				page += 1;
				isLoad = true;
				getMsgList(1);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onRefresh() {
		// Refresh returns to page one and uses type 0, so the list is emptied before the new page
		// arrives.
		page = 1;
		getMsgList(0);
	}

	MyMsgAdapter msgAdapter;
	List<MyMsg> msgs;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void setCallBack(int position) {
		// The read mark is sent only once per message. The local flag is set immediately, without
		// waiting for the server's reply.
		if (!msgs.get(position).getIsRead()) {
			setIsRead(msgs.get(position).getMsgId());
			msgs.get(position).setIsRead(true);
		}
		// This toggles the tapped row's detail. The loop below then collapses every other row, so
		// at most one row stays expanded.
		if (msgs.get(position).getHaveDetail()) // 本来就是打开的
		{
			msgs.get(position).setHaveDetail(false);
		} else {
			msgs.get(position).setHaveDetail(true);
		}
		for (int i = 0; i < msgs.size(); i++) // 其他的关闭
		{
			if (i != position) // 除本身的其他所有的都关闭
			{
				msgs.get(i).setHaveDetail(false);
			}
		}
		msgAdapter.notifyDataSetChanged();
	}

	@Override
	public void setCallBackDetail(int position) {
		// Only messages typed "order" open MyOrderDetailActivity, passing the orderId. Shop and
		// other message types ignore the detail action.
		if (msgs.get(position).getOrderType().equals("order")) {
			Intent intent = new Intent(MyMsgActivity.this,
					MyOrderDetailActivity.class);
			intent.putExtra("order_id", msgs.get(position).getOrderId());
			startActivity(intent);
		}

	}
}
