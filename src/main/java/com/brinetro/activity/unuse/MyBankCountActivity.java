/*
 * Shows the signed-in shop's bank accounts as a paged list that can be pulled to refresh or
 * extended by scrolling to the end. Each fetch posts a signed POST through AsyncRunner, and its
 * callbacks send messages to a handler created on the main thread, which alone changes the list,
 * adapter and views. The fields page, totalsPage and isLoad decide when the next page is
 * requested. history and historybank carry the default account to the add and detail screens, and
 * returning from either screen reloads from page one.
 */
package com.brinetro.activity.unuse;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brinetro.adapter.BankCountAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.BankCount;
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

public class MyBankCountActivity extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener, RefreshableView.PullToRefreshListener, AdapterView.OnItemClickListener {
	private RefreshableView refreshableView;
	TextView bind_btn;
	private Button back_btn;
	private ListView count_list;
	/**
	 * One-based page number sent as currentPage; reset to 1 before every full reload.
	 */
	private int page = 1;
	private int pageSize = 10;
	/**
	 * True while a scroll-triggered page request is pending, so onScroll does not start a second
	 * one; both handler outcomes set it back to false.
	 */
	boolean isLoad = false;
	List<BankCount> counts;
	/**
	 * Bank number and bank name of the last parsed row whose defaultFlag is "1"; they keep their
	 * old values when no row is flagged.
	 */
	String history = "";
	String historybank = "";
	/**
	 * Despite its name, holds the server's page count times 10, which makes it comparable with
	 * page * pageSize.
	 */
	private int totalsPage;
	BankCountAdapter countAdapter;
	Loading loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(com.baidu.navisdk.R.layout.nsdk_layout_rg_hud_dialog);
		initUI();
	}

	protected void onStart() {
		// Cancels the notification posted with id 0 each time the screen becomes visible.
		NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE); 
		mNotificationManager.cancel(0);
		super.onStart();
	}
	
	private void initUI() {

		loading = new Loading(this);
		loading.show();
		loading.setCancelable(true);
		counts = new ArrayList<BankCount>();
		countAdapter = new BankCountAdapter();
		countAdapter.setLayoutInflater(getLayoutInflater());
		countAdapter.update(counts);
		bind_btn = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_toast_fail_start_deviate);
		refreshableView = (RefreshableView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_voice_mode);
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		count_list = (ListView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_its_switch);
		refreshableView.setOnRefreshListener(this, 0);
		count_list.setOnItemClickListener(this);
		count_list.setAdapter(countAdapter);
		count_list.setOnScrollListener(this);
		back_btn.setOnClickListener(this);
		bind_btn.setOnClickListener(this);
		// Type 0 clears the list first, so the first load starts empty.
		getCountList(0);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		case com.baidu.navisdk.R.string.nsdk_string_rp_toast_fail_start_deviate:// 绑定银行账户
			Intent intent = new Intent(this, AddBankCountActivity.class);
			Bundle b = new Bundle();
			intent.putExtra("history", history);
			intent.putExtra("historybank", historybank);
			// The bundle is empty here; only the two string extras carry data.
			intent.putExtras(b);
			// Request code 1 is shared with the detail screen; onActivityResult does not tell them
			// apart.
			startActivityForResult(intent, 1);
			break;
			default:
				break;
		}
	}

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Failure path: the whole refreshable list is hidden rather than left showing
				// stale rows, and isLoad is cleared so a later scroll can retry.
				loading.cancel();
				if(!msg.obj.toString().equals("") && msg.obj.toString() != null){
					ToastUtil.showToast(MyBankCountActivity.this, msg.obj.toString());
				}
				isLoad = false;
				refreshableView.setVisibility(View.GONE);
				refreshableView.finishRefreshing();
				break;
			case 1:
				loading.cancel();
				isLoad = false;
				// Each response's rows travel in msg.obj and are only merged here on the
				// handler.
				counts.addAll((List<BankCount>) msg.obj);
				// The check runs on the accumulated list, so an empty later page still leaves
				// earlier rows visible; the no-data toast appears only when nothing has been
				// loaded at all.
				if(counts.size()>0){
					refreshableView.setVisibility(View.VISIBLE);
					countAdapter.update(counts);
					countAdapter.notifyDataSetChanged();
					refreshableView.finishRefreshing();
				}else{
					refreshableView.setVisibility(View.GONE);
					ToastUtil.showToast(MyBankCountActivity.this, R.string.no_data);
				}
				break;
			// Sent synchronously before the request starts, so it is queued ahead of that
			// request's result and the clear always runs before the merge.
			case 20:// 重新加载第一页前清空列表
				counts.clear();
				countAdapter.update(counts);
				countAdapter.notifyDataSetChanged();
				break;
			}

		};
	};

	private void getCountList(int type) {
		if (type == 0) {
			// Type 1 appends: the existing rows stay and the new page is added after them.
			sendToHandler(20, "");
		}
		HashMap<String, Object> mHashMap1 = new HashMap<String, Object>();
		mHashMap1.put("terminalId", MyApplication.terminalID);
		mHashMap1.put("model", MyApplication.model);
		mHashMap1.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap1.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap1.put("shopId",MyApplication.getInstance().getSharedPreferences().getString("shopId"));
		mHashMap1.put("currentPage", page);
		mHashMap1.put("pageSize", pageSize);
		// The signature covers loginSign, userId, pageSize, page and shopId in that order, so
		// changing paging values without recomputing it would send a mismatched sign.
		mHashMap1.put("sign", MD5Util.createSign(
				MyApplication.getInstance().getSharedPreferences().getString("loginSign"), 
				MyApplication.getInstance().getSharedPreferences().getString("userId"),
				pageSize,page,MyApplication.getInstance().getSharedPreferences().getString("shopId")));
		AsyncRunner.getInstance().request(
				Contacts.IP_ADDRESS + "shop/Banks/getBankAccountsDetails.do",
				"POST", mHashMap1.entrySet(), new AsyncListener() {
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					public void onComplete(String values) {

						try {
							JSONObject jsonObject = new JSONObject(values);
							if(jsonObject.getString("code").equals("1")){
								// For example pages "3" gives 30, so pages 1, 2 and 3 can be
								// requested before page * pageSize reaches it.
								totalsPage = Integer.valueOf(jsonObject.getString("pages")) * 10;
							   JSONArray jsonArray = new JSONArray(jsonObject.getString("BankListData"));
							   // Holds only this response's rows; they are handed to the handler
							   // with its message, so overlapping responses do not share a list.
							   List<BankCount> pageCounts = new ArrayList<BankCount>();
							   if (jsonArray.length() > 0) {
								   for (int i = 0; i < jsonArray.length(); i++) {
								    BankCount bankCount = new BankCount();
									bankCount.setAccountId(jsonArray.getJSONObject(i).getString("accountId"));
									bankCount.setCount(jsonArray.getJSONObject(i).getString("bankNumber"));
									bankCount.setCountBank(jsonArray.getJSONObject(i).getString("bankName"));
									bankCount.setCountName(jsonArray.getJSONObject(i).getString("accountName"));
									bankCount.setCountStatue(jsonArray.getJSONObject(i).getString("defaultFlag"));
									bankCount.setMobile(jsonArray.getJSONObject(i).getString("mobile"));
									bankCount.setIdentity(jsonArray.getJSONObject(i).getString("identity"));
									// Integer.parseInt throws on a non-numeric id, which the catch
									// below turns into the parse-error toast for the whole page.
									bankCount.setIdentityTypeId(Integer.parseInt(
											jsonArray.getJSONObject(i).getString("identifyTypeId")));
									bankCount.setAccountType(Integer.parseInt(
											jsonArray.getJSONObject(i).getString("accountType")));
									// Every flagged row overwrites the previous one, so the last
									// flagged row in the response wins.
									if (jsonArray.getJSONObject(i).getString("defaultFlag").equals("1")) {
										history = jsonArray.getJSONObject(i).getString("bankNumber");
										historybank = jsonArray.getJSONObject(i).getString("bankName");
									}
									pageCounts.add(bankCount);
								   }
							   }
							   // Sent even when the array is empty, so the handler still clears
							   // loading and isLoad.
							   handler.sendMessage(handler.obtainMessage(1, pageCounts));
							}else{
								sendToHandler(0, jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0,"数据解析异常!");
						}
						
					}

				});
	}

	/**
	 * Messages go through the main-thread handler, so callers on any thread can report results
	 * without touching views.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last item is visible. Requiring more than one item keeps an empty or
		// single-row list from triggering paging.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount > 1) {
			if (!isLoad) {
				// With pageSize 10 and totalsPage 30, page 1 loads page 2, page 2 loads page 3,
				// and at page 3 the test 30 < 30 fails, so paging stops.
				if (page * pageSize < totalsPage) {
					page = page + 1;
					isLoad = true;
					getCountList(1);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {

	}

	@Override
	public void onRefresh() {
		page = 1;
		getCountList(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle b = new Bundle();
		// position indexes counts directly, so rows are assumed to match the adapter order one to
		// one.
		b.putSerializable("bankcount", counts.get(position));
		Intent intent = new Intent(MyBankCountActivity.this, SetMyDefaultBankCountActivity.class);
		intent.putExtra("history", history);
		intent.putExtra("historybank", historybank);
		intent.putExtras(b);
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any request and result code, including a cancelled child screen, so the list is
		// always fetched again from page one.
		loading.show();
		page = 1;
		getCountList(0);
	}
}
