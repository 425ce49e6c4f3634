/*
 * Shows a paged list of nearby community organizations fetched from the server by latitude,
 * longitude and street ID. getOrgList sends one request at a time, guarded by the loading
 * indicator. Its callback parses the JSON reply into items, or an error text, and passes them to
 * the handler, which appends to item_list and refreshes the adapter on the handler's thread.
 * Pulling down clears the list and reloads page one, and reaching the last row asks for the next
 * page while more rows remain. Tapping a row opens the detail screen with that organization's ID.
 */
package com.brinetro.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinetro.adapter.CommunityNearbyAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.CommunityNearbyItem;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.pulltorefresh.PullToRefreshBase;
import com.brinetro.pulltorefresh.PullToRefreshListView;
import com.brinetro.util.Contacts;
import com.brinetro.util.DateUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 附近社区组织
 */
public class CommunityNearbyActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private PullToRefreshListView pull_community;
	private CommunityNearbyItem item;
	/**
	 * Holds every item loaded so far across pages. It is passed to the adapter through update,
	 * cleared on a pull refresh and appended to by the handler.
	 */
	private ArrayList<CommunityNearbyItem> item_list = new ArrayList<CommunityNearbyItem>();
	private CommunityNearbyAdapter adapter;
	private Intent intent;
	private Bundle bundle;
	private Button back_btn;
	private ListView listView;
	private TextView tv_select;
	private PopupWindow dialog;
	/**
	 * The location and street are sent with every request.
	 */
	private String latitude = ""; // 纬度
	private String  longitude = ""; // 经度
	private String streetId = ""; // 街道ID
	private Loading loading; // 加载条
	/**
	 * Page size and page number go into both the request and its sign; currentPage starts at 1 and
	 * grows only when the last row becomes visible.
	 */
	private int pageSize = 10; // 每页大小
	private int currentPage = 1; // 当前页
	/**
	 * Set from each successful reply; totalcount is compared with the adapter's row count to
	 * decide whether another page exists.
	 */
	private int totalcount = 0; // 总的条目数
	private int totalpage = 0; // 总的页数

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_community_nearby);
		// Location and street are read only here, so later changes in Contacts do not reach this
		// screen until it is created again.
		latitude=Contacts.lat+"";
		longitude=Contacts.lon+"";
		streetId=Contacts.streetId;
		initUI();
	}

	/**
	 * 初始化控制
	 */
	private void initUI() {
		loading = new Loading(this);
		pull_community = (PullToRefreshListView) findViewById(com.baidu.navisdk.R.string.nsdk_string_dl_update_all);
		listView = pull_community.getRefreshableView();
		listView.setOnItemClickListener(this);
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		back_btn.setOnClickListener(this);
		tv_select = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_dl_title_downloaded);
		tv_select.setOnClickListener(this); 
		adapter = new CommunityNearbyAdapter(this);
		listView.setAdapter(adapter);
		adapter.setLayoutInflater(getLayoutInflater());
		// Binds the still-empty list before the first request; initUIdata then starts loading page
		// one.
		adapter.update(item_list);
		initUIdata();
	}

	/**
	 * 初始化数据
	 */
	private void initUIdata() {
		pull_community
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Stamps the refresh header with the current time in yyyy-MM-dd HH:mm
						// form.
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								DateUtil.Date2String(new Date(),
										"yyyy-MM-dd HH:mm"));
						// Type 0 means a full reload: getOrgList clears item_list and goes back to
						// page one.
						getOrgList(0);
					}

				});
		pull_community.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// More rows exist when the server's total exceeds what the adapter shows;
						// for example, totalcount 25 with 10 rows loaded moves on to page 2, while
						// at 30 rows nothing is requested.
						if (totalcount > adapter.getCount()) {
							currentPage = currentPage + 1;
							if(!loading.isShowing()){
								getOrgList(1);
							}
						}
					}
				});
		// First load of page one; type 1 keeps the existing rows and appends to them.
		getOrgList(1);
	}

	private void openPop() {
		if (dialog == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(
					R.layout.dialog_community_org_pop, null);
			TextView tv_1 = (TextView) view.findViewById(R.id.tv_1);
			TextView tv_2 = (TextView) view.findViewById(R.id.tv_2);
			TextView tv_3 = (TextView) view.findViewById(R.id.tv_3);
			TextView tv_4 = (TextView) view.findViewById(R.id.tv_4);
			TextView tv_5 = (TextView) view.findViewById(R.id.tv_5);
			TextView tv_6 = (TextView) view.findViewById(R.id.tv_6);
			tv_1.setOnClickListener(this);
			tv_2.setOnClickListener(this);
			tv_3.setOnClickListener(this);
			tv_4.setOnClickListener(this);
			tv_5.setOnClickListener(this);
			tv_6.setOnClickListener(this);
			dialog = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			// 使其聚集
			dialog.setFocusable(true);
			// 设置允许在外点击消失
			dialog.setOutsideTouchable(true);
			// 这个是为了点击"返回Back"也能使其消失，并且并不会影响你的背景
			dialog.setBackgroundDrawable(new BitmapDrawable());
			// 依附的控件
			dialog.showAtLocation(
					(View) findViewById(com.baidu.navisdk.R.string.nsdk_string_dl_state_net_error),
					Gravity.BOTTOM, 0, 0);
		} else {
			// 显示窗口
			dialog.showAtLocation(
					(View) findViewById(com.baidu.navisdk.R.string.nsdk_string_dl_state_net_error),
					Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * 获取组织列表
	 */
	private void getOrgList(final int type){
		// The whole call is skipped while the loading indicator is showing, so at most one request
		// runs at a time; the handler's cancel reopens this gate.
		if(!loading.isShowing()){
			if (type == 0) {
				item_list.clear();
				adapter.notifyDataSetChanged();
				currentPage = 1;
			}
			loading.show();
			//请求参数
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			mHashMap.put("latitude", latitude);
			mHashMap.put("longitude", longitude);
			mHashMap.put("streetId", streetId);
			mHashMap.put("pageSize", pageSize);
			mHashMap.put("currentPage", currentPage);
			// The sign is computed by MD5Util.createSign over the concatenation of streetId,
			// pageSize and currentPage; for example, streetId "7", size 10 and page 2 give "7102".
			// Latitude and longitude are not part of it.
			mHashMap.put("sign", MD5Util.createSign(streetId+""+pageSize+""+currentPage));
			AsyncRunner.getInstance().request(Contacts.COMMUNITY_ORG_LIST, "POST", mHashMap.entrySet(), new AsyncListener() {
				@Override
				public void onException(Object exceptionInfo) {
					// A failed request shows as a toast through handler case 0, which also hides
					// the loader and ends any pull refresh.
					sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
				}
				@Override
				public void onComplete(String values) {
					MyApplication.getInstance().logout("getOrgList----"+values);
					try {
						JSONObject jsonObject=new JSONObject(values);
						// Only code "1" counts as success; any other code shows the server's
						// message text, and missing fields or bad numbers fall to the catch below.
						if (jsonObject.getString("code").equals("1")) { //请求成功
							totalcount=Integer.valueOf(jsonObject.getString("totalcount"));
							totalpage=Integer.valueOf(jsonObject.getString("totalpage"));
							JSONArray jsonArray=new JSONArray(jsonObject.getString("communityOrgList"));
							ArrayList<CommunityNearbyItem> temp_list=new ArrayList<CommunityNearbyItem>();
							for(int i=0;i<jsonArray.length();i++){
								CommunityNearbyItem item=new CommunityNearbyItem();
								item.setDistance(jsonArray.getJSONObject(i).getString("distance")); //距离
								item.setId(jsonArray.getJSONObject(i).getString("orgId")); //社区组织ID
								// The logo path from the reply is prefixed with
								// Contacts.FILE_ADDRESS to form the full image location.
								item.setImg_logo(Contacts.FILE_ADDRESS+jsonArray.getJSONObject(i).getString("orgLogo")); //图片路径
								item.setName(jsonArray.getJSONObject(i).getString("orgName")); //名称
								item.setAddress(jsonArray.getJSONObject(i).getString("address")); //地址
								temp_list.add(item);
							}
							//前台页面数据处理
							Message message = handler.obtainMessage();
							message.what = 1;
							message.obj = temp_list;
							handler.sendMessage(message);
						}else{
							sendToHandler(0, jsonObject.getString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						sendToHandler(0, "数据解析异常!");
					}
				}
			});
		}
	}
	
	/**
	 * Created as a field with the no-argument constructor, so it delivers on the looper of the
	 * thread that constructs the activity; case 0 carries an error text and case 1 a page of
	 * items.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 异常处理
				loading.cancel();
				pull_community.onRefreshComplete();
				ToastUtil.showToast(CommunityNearbyActivity.this,msg.obj.toString());
				break;
			case 1: 
				loading.cancel();
				pull_community.onRefreshComplete();
				// Appends rather than replaces, so a refresh relies on getOrgList having cleared
				// item_list first.
				item_list.addAll((ArrayList<CommunityNearbyItem>)msg.obj);
				//数据重新加载
				if(item_list.size()>0){
					adapter.update(item_list);
				}
				adapter.notifyDataSetChanged();
				break;
			
			default:
				break;
			}
		};
	};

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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		intent=new Intent(this,CommunityOrganizationDetailActivity.class);
		// List positions are one ahead of item_list indices, so a tap at position 1 opens item 0.
		intent.putExtra("orgId", item_list.get(position-1).getId()); //社区组织ID
		startActivity(intent);
	}
	
	/**
	 * 发送给主线程数据
	 * 
	 * @param what
	 * @param msg
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = msg;
		handler.sendMessage(message);
	}
	

}
