/*
 * Shows a two-list area picker: regions on the left and the sub-areas of the selected region on
 * the right, loaded from the server. initUI reads the saved positions and the type, wires the
 * listeners, then calls loadList, which posts cityId and type to the area list endpoint. The
 * callback parses "areaList" into expandList (regions) and expandsonList (one child list per
 * region at the same index). It then passes message 1000 or 2000 to the handler, which fills the
 * adapters or shows an error. Tapping a region swaps in its children; tapping a child returns that
 * child's id and name plus both positions as the result.
 */
package com.brinetro.activity.house;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.brinetro.adapter.SlideAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.ExpandEntity;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouseSelectArea extends Activity implements
		AdapterView.OnItemClickListener {

	private ListView lv_parent;

	private ListView lv_child;

	private Button back_btn;

	private List<ExpandEntity> expandList, expandChildList;

	/**
	 * Index i holds the children of expandList[i]. A region with no "child" array gets one entry
	 * copying itself, so every region has something to pick.
	 */
	private List<List<ExpandEntity>> expandsonList;

	private SlideAdapter adapter_parent;

	private SlideAdapter adapter_child;

	private ExpandEntity entity, entity1;

	private Loading loading;

	// 当前父级位置
	private int pos_parent = -1;
	// 当前子级位置
	private int pos_child = -1;

	/**
	 * Sent to the server along with cityId to choose which area list comes back.
	 */
	private int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_house_select_area);
		initUI();
	}

	private void initUI() {
		pos_child = getIntent().getIntExtra("pos_child", -1);
		pos_parent = getIntent().getIntExtra("pos_parent", -1);
		type = getIntent().getIntExtra("type", 1);
		loading = new Loading(this);
		loading.setCancelable(true);
		expandsonList = new ArrayList<List<ExpandEntity>>();
		expandList = new ArrayList<ExpandEntity>();
		adapter_parent = new SlideAdapter(this, true);
		adapter_child = new SlideAdapter(this, false);
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		lv_parent = (ListView) findViewById(R.id.lv_parent);
		lv_child = (ListView) findViewById(R.id.lv_child);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		lv_parent.setOnItemClickListener(this);
		lv_child.setOnItemClickListener(this);
		
		loadList();
	}

	private void loadList() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("cityId", Contacts.cityId);
		mHashMap.put("type", type);
		MyApplication.getInstance().logout("cityId:" + Contacts.cityId);
		AsyncRunner.getInstance().request(
				Contacts.IP_ADDRESS + "AppHouse/getAreaList.do", "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(
								2000,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout(values);
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								JSONArray typeList = jsonObject
										.getJSONArray("areaList");
								// The lists are rebuilt from scratch, so a repeated load replaces
								// the old data rather than appending to it.
								expandList = new ArrayList<ExpandEntity>();
								expandsonList = new ArrayList<List<ExpandEntity>>();

								for (int i = 0; i < typeList.length(); i++) {
									entity = new ExpandEntity();
									expandChildList = new ArrayList<ExpandEntity>();
									entity.setItemId(typeList.getJSONObject(i)
											.getString("regionId"));

									entity.setItemName(typeList
											.getJSONObject(i)
											.getString("regiontName"));

									expandList.add(entity);
									// 判断是否有子地段
									if (typeList.getJSONObject(i).has("child")) {
										JSONArray childList = typeList
												.getJSONObject(i).getJSONArray(
														"child");
										// Child entries take "areaId" and "name", while region
										// entries use "regionId" and "regiontName".
										for (int m = 0; m < childList.length(); m++) {
											entity1 = new ExpandEntity();
											entity1.setItemId(childList
													.getJSONObject(m)
													.getString("areaId"));

											entity1.setItemName(childList
													.getJSONObject(m)
													.getString("name"));
											expandChildList.add(entity1);
										}
										expandsonList.add(expandChildList);
									} else {
										// 没有地段的话，填充自己
										entity1 = new ExpandEntity();
										entity1.setItemId(typeList
												.getJSONObject(i).getString(
														"regionId"));
										entity1.setItemName(typeList
												.getJSONObject(i).getString(
														"regiontName"));
										expandChildList.add(entity1);
										expandsonList.add(expandChildList);
									}
								}

								sendToHandler(1000, jsonObject
										.getString("message"));
							} else {
								sendToHandler(2000, jsonObject
										.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(2000, "数据解析异常!");
						}
					}
				});

	}

	/**
	 * Created as a field on the activity, so it runs on the main thread's looper; the network
	 * callback reaches the views only through this handler.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				loading.cancel();
				// The saved parent position, possibly -1, goes to the adapter before it is
				// defaulted to 0, which is then used to pick the child list.
				adapter_parent.update(expandList,pos_parent);
				lv_parent.setAdapter(adapter_parent);
				if (pos_parent < 0) {
					pos_parent = 0;
				}
				// With no regions there is no child list to show. Otherwise pos_parent must index
				// into expandsonList.
				if (!expandsonList.isEmpty()) {
					expandChildList = expandsonList.get(pos_parent);
					adapter_child.update(expandChildList,pos_child);
					lv_child.setAdapter(adapter_child);
				}
				break;

			case 2000:
				loading.cancel();
				ToastUtil.showToast(HouseSelectArea.this, msg.obj.toString());
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Wraps a code (1000 for success, 2000 for failure) and a text into a handler message.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		switch (arg0.getId()) {
		case R.id.lv_parent:
			// The child adapter is updated in place, and pos_child keeps its old value until a
			// child is tapped.
			expandChildList = expandsonList.get(arg2);
			adapter_parent.update(expandList, arg2);
			adapter_child.update(expandChildList);
			pos_parent = arg2;
			break;
		case R.id.lv_child:
			// The returned positions let the caller reopen this screen with the same selection
			// through the "pos_parent" and "pos_child" extras.
			pos_child = arg2;
			Intent intent = new Intent();
			intent.putExtra("areaId",
					expandChildList.get(arg2).getItemId());
			intent.putExtra("areaName",
					expandChildList.get(arg2).getItemName());
			intent.putExtra("pos_parent", pos_parent);
			intent.putExtra("pos_child", pos_child);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
}
