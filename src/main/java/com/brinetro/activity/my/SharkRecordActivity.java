/*
 * Shows the user's shake-draw history as a paged list with pull-to-refresh. onCreate registers the
 * activity with MyApplication, connects the adapter to the records list and loads page 1. Reaching
 * the end of the list loads the next page while more records remain, and a refresh reloads from
 * page 1. Each reply is parsed into its own list and passed to the handler, which appends it. An
 * error shows a toast, ends the refresh and steps page back if it was a paging load.
 */
package com.brinetro.activity.my;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.brinetro.adapter.SharkRecordAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.SharkRecord;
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

public class SharkRecordActivity extends Activity implements View.OnClickListener, RefreshableView.PullToRefreshListener,AbsListView.OnScrollListener {
	Button back_btn;
	ListView recordListView;
	SharkRecordAdapter adapter;
	List<SharkRecord> records;
	RefreshableView refreshableView;
	/**
	 * Total record count from the last successful reply; onScroll stops paging once page*pagesize
	 * reaches it.
	 */
	int totals;
	/**
	 * Page number starting at 1, sent as currentPage; onScroll raises it before the request and
	 * case 0 lowers it on failure.
	 */
	int page = 1;
	int pagesize = 10;
	/**
	 * True while a next-page request is running, so repeated onScroll calls at the bottom don't
	 * fetch the same page twice.
	 */
	boolean loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_shark_record);
		initUI();
	}

	private void initUI() {
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		back_btn.setOnClickListener(this);
		refreshableView = (RefreshableView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_voice_mode);
		refreshableView.setOnRefreshListener(this,0);
		recordListView = (ListView)findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_its_switch);
		adapter = new SharkRecordAdapter();
		records = new ArrayList<SharkRecord>();
		adapter.setLayoutInflater(getLayoutInflater());
		// The adapter gets the same list instance that the handler clears and adds to.
		adapter.update(records);
		recordListView.setAdapter(adapter);
		recordListView.setOnScrollListener(this);
		page = 1;
		loadRecord(0);
	}
	/**
	 * type 0 posts message 20 before the request goes out, so the list is cleared before that
	 * reply is appended; type 1 adds to the rows already shown.
	 */
	private void loadRecord(final int type) {
		if (type == 0) {
			sendToHandler(20, "");
		}
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("pageSize",pagesize );
		mHashMap.put("currentPage", page);
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"), MyApplication.getInstance().getSharedPreferences().getString("userId")));
		AsyncRunner.getInstance().request(Contacts.SHARK_LOG, "POST", mHashMap.entrySet(), new AsyncListener() {
			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}

			@Override
			public void onComplete(String values) {
				try {
					JSONObject jsonObject = new JSONObject(values);
					if (jsonObject.getString("code").equals("1")) {
						totals = jsonObject.getInt("totalCount");
						JSONArray jsonArray = new JSONArray(jsonObject.getString("logs"));
						// Parsed rows are held in a list for this response and only added to the
						// shown list on the UI thread in case 1.
						final List<SharkRecord> pageRecords = new ArrayList<SharkRecord>();
							for (int i = 0; i < jsonArray.length(); i++) {
								SharkRecord record = new SharkRecord();
								record.setTime(jsonArray.getJSONObject(i).getString("createTime"));
								record.setCredits(jsonArray.getJSONObject(i).getString("credits"));
								pageRecords.add(record);
							}
							// The parsed list travels as obj, and case 1 casts it back.
							handler.obtainMessage(1, pageRecords).sendToTarget();
						return;
					}
					// Reached only for codes other than "1", because the success path returns.
					sendToHandler(0, jsonObject.getString("message"));
				} catch (Exception e) {
					e.printStackTrace();
					sendToHandler(0, "数据解析异常!");
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			finish();
			break;

		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Error path: a failed page 3 sets page back to 2, so the next scroll to the end asks
			// for page 3 again. A failed refresh leaves page at 1.
			case 0:
				ToastUtil.showToast(SharkRecordActivity.this, msg.obj.toString());
				refreshableView.finishRefreshing();
				if (loading && page > 1) {
					page--;
				}
				loading = false;
				break;
			case 1:
				loading = false;
				records.addAll((List<SharkRecord>) msg.obj);
				adapter.update(records);
				adapter.notifyDataSetChanged();
				refreshableView.finishRefreshing();
				break;
			// Clears the rows for a reload, then falls through to default, which just breaks.
			case 20:
				records.clear();
				adapter.update(records);
				adapter.notifyDataSetChanged();
			default:
				break;
			}
		};
	};

	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True when the last row is visible; for example, first 5 plus visible 5 equals a total of
		// 10.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			if (totalItemCount > 1) {// 只有>1的时候，添数据才合适，要不然有些设备的列表可能一开始就执行此方法。。
				// 防止总页数是pagesize的倍数的时候，又新增一页
				if (!loading && (page * pagesize < totals)) {
					loading = true;
					page++;
					loadRecord(1);// 执行刷新数据的 方法
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onRefresh() {
		page = 1;
		loadRecord(0);
	}
}
