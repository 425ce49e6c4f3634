/*
 * Shows a single-choice list and returns the tapped entry to the calling activity as its result.
 * The "type" extra picks either a fixed option list built in memory (area, room count, rent or
 * sale, document kind, account kind) or a list loaded from the server (banks or shop types).
 * Network callbacks never touch the shown list; they post messages to the handler, which clears
 * it, appends to it or reports errors on the main thread. Pull-to-refresh reruns the same load,
 * clearing first. Tapping a row puts its name and id in an Intent, sets a result code chosen by
 * the list kind, and finishes.
 */
package com.brinetro.activity.unuse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brinetro.adapter.SelectCountAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.Selectbank;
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
 *  选择银行
 * @ClassName: SelectCountBankActivity 
 */
public class SelectCountBankActivity extends Activity implements View.OnClickListener,RefreshableView.PullToRefreshListener,AdapterView.OnItemClickListener {
	
	/**
	 * Set false by the handler whenever a load ends, whether it succeeded or failed.
	 */
	boolean isLoad;
	ListView banksList;
	Button back_btn;
	TextView title;
	SelectCountAdapter  adapter;
	Intent intent;
	/**
	 * Backs the adapter, so its indexes match ListView positions; onItemClick relies on this when
	 * it reads the tapped entry.
	 */
	List<Selectbank> banknames;
	Loading loading;
	RefreshableView refreshableView;
	/**
	 * adpter_type decides both which ListView is used and which result code is returned: 1, 2 and
	 * 5 are set by the fixed lists, 3 means banks and 4 means shop types. page is reset to 1
	 * before each load but is not sent with the requests.
	 */
	int totals,page = 1,pagesize = 10,adpter_type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this activity to the application's activity list.
		MyApplication.getInstance().addActivity(SelectCountBankActivity.this);
		setContentView(R.layout.activity_sign_in_record);
		
		initUI();
	}

	private void initUI() {
		loading = new Loading(this);
		adapter = new SelectCountAdapter();
		banknames = new ArrayList<Selectbank>();
		title = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_yawing);
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		back_btn.setOnClickListener(this);
		refreshableView = (RefreshableView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_voice_mode);
		// Registers this activity as the pull-to-refresh listener, passing id 0.
		refreshableView.setOnRefreshListener(this,0);
		
		// getExtras() and the "type" value must not be null, or this line throws. Each branch
		// reads the type again, and only the branch whose string matches runs. If no branch
		// matches, adpter_type stays 0, the list is empty, and no result is set before finish.
		if (getIntent().getExtras().getString("type").equals("size_type")) {
			title.setText("选择面积");
			adpter_type = 5;
			// The first entry of each filter list has id "0", and the ids that follow count up
			// from "1". For example, "70-90㎡" is id "3".
			Selectbank model = new Selectbank();
			model.setBankName("不限");
			model.setBankId("0");
			banknames.add(model);
			model = new Selectbank();
			model.setBankName("50㎡以下");
			model.setBankId("1");
			banknames.add(model);
			model = new Selectbank();
			model.setBankName("50-70㎡");
			model.setBankId("2");
			banknames.add(model);
			model = new Selectbank();
			model.setBankName("70-90㎡");
			model.setBankId("3");
			banknames.add(model);
			model = new Selectbank();
			model.setBankName("90-110㎡");
			model.setBankId("4");
			banknames.add(model);
			model = new Selectbank();
			model.setBankName("110-130㎡");
			model.setBankId("5");
			banknames.add(model);
			model = new Selectbank();
			model.setBankName("130-150㎡");
			model.setBankId("6");
			banknames.add(model);
			model = new Selectbank();
			model.setBankName("150㎡以上");
			model.setBankId("7");
			banknames.add(model);
		}
		
		if (getIntent().getExtras().getString("type").equals("house_type")) {
			title.setText("选择房屋户型");
			adpter_type = 2;
			Selectbank model = new Selectbank();
			model.setBankName("不限");
			model.setBankId("0");
			banknames.add(model);
			model = new Selectbank();
			model.setBankName("一室");
			model.setBankId("1");
			banknames.add(model);
			model = new Selectbank();
			model.setBankName("二室");
			model.setBankId("2");
			banknames.add(model);
			model = new Selectbank();
			model.setBankName("三室");
			model.setBankId("3");
			banknames.add(model);
			model = new Selectbank();
			model.setBankName("三室以上");
			model.setBankId("4");
			banknames.add(model);
		}
		
		if (getIntent().getExtras().getString("type").equals("send_type")) {
			title.setText("选择租售类型");
			adpter_type = 1;
			Selectbank model = new Selectbank();
			model.setBankName("不限");
			model.setBankId("0");
			banknames.add(model);
			model = new Selectbank();
			model.setBankName("出租");
			model.setBankId("1");
			banknames.add(model);
			model = new Selectbank();
			model.setBankName("出售");
			model.setBankId("2");
			banknames.add(model);
		}
		
		// Document kinds start at id "1" and have no "0" entry, unlike the filter lists above.
		if (getIntent().getExtras().getString("type").equals("paper")) {
			title.setText("选择证件类型");
			adpter_type = 1;
			Selectbank model = new Selectbank();
			model.setBankName("身份证");
			model.setBankId("1");
			banknames.add(model);
			model = new Selectbank();
			model.setBankName("军人证");
			model.setBankId("2");
			banknames.add(model);
			model = new Selectbank();
			model.setBankName("户口本");
			model.setBankId("3");
			banknames.add(model);
		}
		
		if (getIntent().getExtras().getString("type").equals("count")) {
			title.setText("选择账户类型");
			adpter_type = 2;
			Selectbank model = new Selectbank();
			model.setBankName("银行卡");
			model.setBankId("0");
			banknames.add(model);
			model = new Selectbank();
			model.setBankName("银行存折");
			model.setBankId("1");
			banknames.add(model);
		}
		
		
		// Bank and shop-type lists start empty and are filled only by the server request below.
		if (getIntent().getExtras().getString("type").equals("bank")) {
			title.setText("选择开户银行");
			adpter_type = 3;
		}
		if (getIntent().getExtras().getString("type").equals("shoptype")) {
			title.setText("选择商家类型");
			adpter_type = 4;
		}
		
		// 需要从服务器加载的类型使用可下拉刷新的列表
		if (adpter_type == 3 || adpter_type == 4 || adpter_type == 6) {
			// Server-loaded lists use the ListView inside refreshableView and make that view
			// visible; fixed lists use list1 instead.
			banksList = (ListView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_its_switch);
			refreshableView.setVisibility(View.VISIBLE);
		}else {
			banksList = (ListView) findViewById(R.id.list1);
			banksList.setVisibility(View.VISIBLE);
		}
		
		adapter.setLayoutInflater(getLayoutInflater());
		// Gives the adapter the starting list. Later changes are pushed again through update plus
		// notifyDataSetChanged in the handler.
		adapter.update(banknames);
		
		banksList.setOnItemClickListener(SelectCountBankActivity.this);
		
		banksList.setAdapter(adapter);
		
		page = 1;
		// The loading dialog is shown only for server lists. Handler message 0 or 1 cancels it.
		if (adpter_type == 3) {
			loading.show();
			getBanks(0);
		}
		
		if (adpter_type == 4) {
			loading.show();
			getShopType(0);
		}
		
	}
	
	
	private void getShopType(final int loadtype) {
		// Posts message 20 before the request is made, so the clear is queued ahead of the result
		// message and runs first. Without it, a refresh would append to the old rows.
		if (loadtype == 0) {
			sendToHandler(20, "");
		}
		
		// Sends the terminal id, model, login sign and user id, plus a sign that
		// MD5Util.createSign builds from the login sign and user id.
		HashMap<String,Object> params = new HashMap<String, Object>();
		params.put("terminalId", MyApplication.terminalID);
		params.put("model", MyApplication.model);
		params.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		params.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		params.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"),
				MyApplication.getInstance().getSharedPreferences().getString("userId")));
		
		// Shop types come from the Contacts.SHOPTYPE base, while banks use Contacts.IP_ADDRESS.
		AsyncRunner.getInstance().request(Contacts.SHOPTYPE + "shopapp/Shop/getShopType.do",
				"POST",
				params.entrySet(),
				new AsyncListener() {

					@Override
					public void onException(Object errinfo) {
						// Reports the failure as message 0, which also cancels the loading dialog
						// and ends the refresh animation.
						sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String value) {
						try {
							JSONObject object = new JSONObject(value);
							// Only code "1" counts as success; any other code shows the server's
							// "message" field. A missing key or bad JSON throws and lands in the
							// catch.
							if (object.getString("code").equals("1")) {
								JSONArray array = new JSONArray(object.getString("erpShopTypeList"));
								// Results go into a list of this response, not into the shown list,
								// because this callback may run off the UI thread. The handler gets
								// it in msg.obj and copies it over on message 1.
								List<Selectbank> pagebanknames = new ArrayList<Selectbank>();
								if (array.length() > 0) {
									for(int i = 0 ; i < array.length() ; i++){
										Selectbank model = new Selectbank();
										model.setBankId(array.getJSONObject(i).getString("shopTypeId"));
										model.setBankName(array.getJSONObject(i).getString("shopTypeName"));
										pagebanknames.add(model);
									}
								}
								// An empty array still sends message 1 with an empty list, so the
								// handler can show the no-data toast.
								handler.sendMessage(handler.obtainMessage(1, pagebanknames));
							}else {
								sendToHandler(0, object.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}
					}
		});
		
	}
	
	/**
	 *  获取银行列表
	 * @param loadtype 为0时先清空列表
	 */
	private void getBanks(final int loadtype) {
		
		if (loadtype == 0) {
			sendToHandler(20, "");
		}
		
		HashMap<String,Object> params = new HashMap<String, Object>();
		params.put("terminalId", MyApplication.terminalID);
		params.put("model", MyApplication.model);
		params.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		params.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		params.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"),
				MyApplication.getInstance().getSharedPreferences().getString("userId")));
		
		AsyncRunner.getInstance().request(Contacts.IP_ADDRESS + "shop/Banks/getBanksParams.do",
				"POST",
				params.entrySet(),
				new AsyncListener() {

					@Override
					public void onException(Object errinfo) {
						sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String value) {
						try {
							JSONObject object = new JSONObject(value);
							if (object.getString("code").equals("1")) {
								// "banksListData" holds a string that is parsed again as a JSON
								// array; each element needs bankId and bankName.
								JSONArray array = new JSONArray(object.getString("banksListData"));
								List<Selectbank> pagebanknames = new ArrayList<Selectbank>();
								if (array.length() > 0) {
									for(int i = 0 ; i < array.length() ; i++){
										Selectbank model = new Selectbank();
										model.setBankId(array.getJSONObject(i).getString("bankId"));
										model.setBankName(array.getJSONObject(i).getString("bankName"));
										pagebanknames.add(model);
									}
								}
								handler.sendMessage(handler.obtainMessage(1, pagebanknames));
							}else {
								sendToHandler(0, object.getString("message"));
							}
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
		// Only the back button is handled here; it closes the screen without setting a result.
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Every message from the network callbacks lands here, so all list changes and UI calls happen
	 * on the main thread. Code 0 means failure and shows msg.obj as a toast. Code 1 appends the
	 * results carried in msg.obj. Code 20 clears the shown list.
	 */
	private android.os.Handler handler = new android.os.Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				isLoad = false;
				loading.cancel();
				// Every code-0 message comes through sendToHandler, so msg.obj is always the
				// String error text.
				ToastUtil.showToast(SelectCountBankActivity.this, msg.obj.toString());
				refreshableView.finishRefreshing();
				break;
			case 1:
				isLoad = false;
				loading.cancel();
				// Appends rather than replaces, which is why every load clears first with message
				// 20. Without that clear, refreshing 5 banks would show 10 rows.
				banknames.addAll((List<Selectbank>) msg.obj);
				// Checked after the append, so the toast shows only when the whole list is empty,
				// not merely this page.
				if (banknames.size() == 0) {
					ToastUtil.showToast(SelectCountBankActivity.this, "暂无数据");
				}
				adapter.update(banknames);
				adapter.notifyDataSetChanged();
				refreshableView.finishRefreshing();
				break;
			case 20:
				banknames.clear();
				adapter.update(banknames);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Can be called from any thread: the Handler was created with the no-argument constructor when
	 * the activity was built on the main thread, so messages are handled on the main looper.
	 */
	public void sendToHandler(int code, String msg) {
		Message massage = handler.obtainMessage();
		massage.obj = msg;
		massage.what = code;
		handler.sendMessage(massage);
	}

	@Override
	public void onRefresh() {
		// Only the bank and shop-type lists reload here, each starting with a clear through
		// loadtype 0.
		page = 1;
		if (adpter_type == 3) {
			getBanks(0);
		}else if (adpter_type == 4) {
			getShopType(0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		intent = new Intent();
		// position indexes banknames directly; the name and id go back under "bankname" and
		// "bankid".
		intent.putExtra("bankname", banknames.get(position).getBankName());
		intent.putExtra("bankid", banknames.get(position).getBankId());
		// Maps the list kind to a result code: kinds 1 to 4 return their own number, and area (5)
		// returns 3. For example, picking "50-70㎡" returns code 3 with bankid "2". Kind 0 sets no
		// result, but the screen still finishes.
		switch (adpter_type) {
		case 1:
			setResult(1, intent);
			break;
		case 2:
			setResult(2, intent);
			break;
		case 3:
			setResult(3, intent);
			break;
		case 4:
			// Shop types also repeat the name and id under "typename" and "typeid".
			intent.putExtra("typename", banknames.get(position).getBankName());
			intent.putExtra("typeid", banknames.get(position).getBankId());
			setResult(4, intent);
			break;
		case 5:
			setResult(3, intent);
			break;
		default:
			break;
		}
		finish();
	}
}
