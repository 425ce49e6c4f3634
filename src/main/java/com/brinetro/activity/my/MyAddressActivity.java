/*
 * Shows the signed-in user's shipping addresses in a paged, pull-to-refresh list, and lets the
 * user add, edit, delete or set a default address, or pick one to return to the caller. Each
 * server call is a signed POST through AsyncRunner, and its listener turns the outcome into a
 * numbered message for the handler, which makes the view updates. The addresses list is shared by
 * the adapter, the handler and the row callbacks, which index into it by position. A refresh
 * resets page to 1 and clears the list, and scrolling to the end fetches the next page while page
 * times pagesize is below totals.
 */
package com.brinetro.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.brinetro.activity.nearby.ShoppingConfirmActivity;
import com.brinetro.adapter.MyAddressAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.MyAddress;
import com.brinetro.dialog.DecMyAddressDialog;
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
import org.json.JSONObject;

public class MyAddressActivity extends Activity implements View.OnClickListener,RefreshableView.PullToRefreshListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener,DecMyAddressDialog.Callback,MyAddressAdapter.MyAddressAdapterCallback{
	/**
	 * Request code for both the add and the edit screens; in onActivityResult, a result of
	 * AddMyAddressAvtivity.CODE from either one reloads the list.
	 */
	public static int CODE=1;
	/**
	 * Result code sent back with the chosen address when the screen was opened with type "choose".
	 */
	public static int RESULT_CODE=2;
	/**
	 * Result code returned on back when no addresses are loaded, after the shared selection fields
	 * in ShoppingConfirmActivity have been nulled.
	 */
	public static int RESULT_TWO_CODE = 10;
	/**
	 * page is the last page requested, counting from 1, and pagesize is the number of rows per
	 * request. totals is the totalCount from the latest successful list response, and onScroll
	 * compares page*pagesize against it to decide whether more rows exist.
	 */
	int page = 1,pagesize = 10,totals;
	Loading loading;
	LinearLayout container;
	Button back;
	Button add;
	List<MyAddress>addresses;
	RefreshableView refreshableView;
	/**
     * 地址列表适配器
     */
    MyAddressAdapter adapter;
    /**
     * 确认删除地址
     */
    DecMyAddressDialog dialog;
    /**
     * True while a load-more request started by onScroll is pending; it blocks further load-more
     * calls and tells the failure branch to roll page back.
     */
    boolean isLoad = false;
    /**
     * 地址列表
     */
	ListView myaddress_list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		// requestWindowFeature has to run before setContentView; Android throws if the content is
		// already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(com.dravanix.activity.R.layout.activity_myaddress);
		
		initUI();
	}
	/**
	 * 初始化UI
	 */
	private void initUI() {
		
		back = (Button) findViewById(com.dravanix.activity.R.id.back);
		
		refreshableView = (RefreshableView)findViewById(com.dravanix.activity.R.id.fresh);
		myaddress_list = (ListView) findViewById(com.dravanix.activity.R.id.list_addr);
		container = (LinearLayout) findViewById(com.dravanix.activity.R.id.l);
		add = (Button) findViewById(com.dravanix.activity.R.id.add);
		addresses = new ArrayList<MyAddress>();
		//获取adapter
		adapter = new MyAddressAdapter(this);
		adapter.setCallBack(this);
		adapter.setLayoutInflater(getLayoutInflater());
		// The adapter gets the same list instance that the handler later changes, and gets it
		// again before each notifyDataSetChanged.
		adapter.update(addresses);
		myaddress_list.setOnItemClickListener(this);
		myaddress_list.setAdapter(adapter);
		myaddress_list.setOnScrollListener(this);
		refreshableView.setOnRefreshListener(this, 0);
		back.setOnClickListener(this);
		add.setOnClickListener(this);
		
		
		dialog = new DecMyAddressDialog(this);
		dialog.setCallback(this);
		
		loading = new Loading(this);
	 	page = 1;
	 	// The first load runs as a refresh, so the list is cleared and the loading view shown
	 	// before the request goes out.
	 	loadAddress(0);
	}
	
	/**
	 * 
	 * @Description 获取收货地址列表
	 * @param type  0：刷新 1：加载更多
	 */
	private void loadAddress(final int type) {
		// Messages are handled in the order they are sent, so a refresh clears the list (20)
		// before the loading view appears (3) and before any page result (1) is appended.
		if(type==0){
			sendToHandler(20, "");
		}
		sendToHandler(3, "");
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign",MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId",MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("pageSize",pagesize);
		mHashMap.put("currentPage",page);
		// The sign is an MD5 digest of loginSign, userId, pagesize and page joined as text; for
		// example, pagesize 10 and page 2 append "102". Changing the order or any value changes
		// the digest.
		mHashMap.put("sign",MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign")+MyApplication.getInstance().getSharedPreferences().getString("userId")+pagesize+page));		
		AsyncRunner.getInstance().request(Contacts.ADDRESS_LIST, "POST", mHashMap.entrySet(), new AsyncListener(){

			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0,"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}

			@Override
			public void onComplete(String values) {
				Log.i("address",values);
				try {
					JSONObject jsonObject =new JSONObject(values);
					// Only code "1" counts as success; any other code, a missing key or bad JSON
					// below ends in message 0, and no rows are added.
					if(jsonObject.getString("code").equals("1")){
						totals = Integer.valueOf(jsonObject.getString("totalCount")) ;
						JSONArray jsonArray=new JSONArray(jsonObject.getString("addressList"));
						// pageAddress only holds the page just parsed. Message 1 gets it in
						// msg.obj and copies it into addresses.
						List<MyAddress> pageAddress = new ArrayList<MyAddress>();
						for(int i=0;i<jsonArray.length();i++){
							MyAddress address = new MyAddress();
							// The displayed address text and the memo field both take the
							// response's memo value.
							address.setAddress(jsonArray.getJSONObject(i).getString("memo"));
							address.setAddress_Id(jsonArray.getJSONObject(i).getString("addressId"));
							address.setName(jsonArray.getJSONObject(i).getString("shipName"));
							address.setPhone(jsonArray.getJSONObject(i).getString("shipMobile"));
							address.setCity_Id(jsonArray.getJSONObject(i).getString("cityId"));
							address.setDef(jsonArray.getJSONObject(i).getString("def"));
							address.setMemo(jsonArray.getJSONObject(i).getString("memo"));
							address.setProvince_Id(jsonArray.getJSONObject(i).getString("provinceId"));
							address.setRegion_Id(jsonArray.getJSONObject(i).getString("regionId"));
							address.setStreet(jsonArray.getJSONObject(i).getString("street"));
							address.setShip_Zip(jsonArray.getJSONObject(i).getString("shipZip"));
							pageAddress.add(address);
						}
						handler.sendMessage(handler.obtainMessage(1, pageAddress));
					}else{
						sendToHandler(0,"失败");
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					sendToHandler(0,"数据解析异常!");
				}
				
			}
			
		});
		
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.dravanix.activity.R.id.back:
			// With nothing loaded, the selection shared through ShoppingConfirmActivity's static
			// fields is cleared and RESULT_TWO_CODE is returned; otherwise the activity finishes
			// without setting a result.
			if(addresses == null || addresses.size() == 0){
				ShoppingConfirmActivity.address_id = null;
				ShoppingConfirmActivity.addressStr = null;
				ShoppingConfirmActivity.nameStr = null;
				ShoppingConfirmActivity.phoneStr = null;
				//清空
				setResult(RESULT_TWO_CODE);
			}
			finish();
			break;
		case com.dravanix.activity.R.id.add:
			
			// The limit of 10 is checked against the rows loaded so far, not against totals.
			if(addresses.size()>=10){
				ToastUtil.showToast(this,"最多保存10条");
			}else{
				Intent add = new Intent(MyAddressActivity.this,AddMyAddressAvtivity.class);
				add.putExtra("title", "新建地址");
				add.putExtra("type", "add");
				startActivityForResult(add, CODE);
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Created with the activity, so it runs on the main thread. Network callbacks reach the views
	 * only through these codes: 0 failure, 1 page loaded, 2 delete done, 3 show loading, 20 clear
	 * list, 21 reload.
	 */
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// On failure with no addresses, the refresh view is hidden and the list shows the empty background.
				ToastUtil.showToast(MyAddressActivity.this,msg.obj.toString());
				refreshableView.finishRefreshing();
				if(addresses.size()==0){
					myaddress_list.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_pressed);
					refreshableView.setVisibility(View.GONE);
				}
				// A failed load-more undoes the page++ from onScroll; for example, page 3 goes
				// back to 2, so the next scroll asks for page 3 again.
				if(isLoad&&page>1){
					page--;
				}
				isLoad = false;
				loading.cancel();
				break;
			case 1:
				//成功。
				isLoad = false;
				// Rows are appended: after a refresh they follow the clear done by message 20, and
				// after a load-more they extend the pages already shown.
				addresses.addAll((List<MyAddress>) msg.obj);
				if(addresses.size()>0){
					myaddress_list.setBackgroundResource(R.color.nsdk_color_od_home_card_text);
					// A success makes the refresh view visible again in case an earlier failure
					// hid it.
					refreshableView.setVisibility(View.VISIBLE);
					adapter.update(addresses);
					adapter.notifyDataSetChanged();
					refreshableView.finishRefreshing();
				}else{
					myaddress_list.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_pressed);
					
					refreshableView.finishRefreshing();
				}
				
				loading.cancel();
				break;
			case 2:
				//删除地址
				loading.cancel();
				Toast.makeText(MyAddressActivity.this, msg.obj.toString(), 1000).show();
				// The row was already removed from addresses in the delete callback; this only
				// rebinds the adapter.
				adapter.update(addresses);
				adapter.notifyDataSetChanged();
				break;
			case 3:
				loading.show();
				break;
			case 20:
				addresses.clear();
				adapter.update(addresses);
				adapter.notifyDataSetChanged();
				break;
			case 21:
				// Reloads from page 1 after a default-address change, so the flags stored on the
				// server are shown.
				onRefresh();
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Wraps a string in a message with the given code; page results use obtainMessage directly
	 * because their payload is a list.
	 */
	public void sendToHandler(int what,String msg){
		Message message =handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==CODE&&resultCode == AddMyAddressAvtivity.CODE){
		   onRefresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Tapping a row returns it only in choose mode: name, phone, id and address text go back
		// under RESULT_CODE.
		if(getIntent().getStringExtra("type").equals("choose")){
			Intent intent = new Intent();
			intent.putExtra("name", addresses.get(position).getName());
			intent.putExtra("phone", addresses.get(position).getPhone());
			intent.putExtra("addressId", addresses.get(position).getAddress_Id());
			intent.putExtra("addressStr", addresses.get(position).getAddrss());
			setResult(RESULT_CODE, intent);
			finish();
		}
		
	}
	
	
	@Override
	public void setPosition(int position) {
		deleteMyAddress(position);
	}
	/**
	 * 删除地址
	 */
	private void deleteMyAddress(final int position) {
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign",MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId",MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("addressId",addresses.get(position).getAddress_Id());
		// Signed over loginSign, userId and the address id, joined in that order.
		mHashMap.put("sign",MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign")+MyApplication.getInstance().getSharedPreferences().getString("userId")+addresses.get(position).getAddress_Id()));
			
		AsyncRunner.getInstance().request(Contacts.ADDRESS_DEL, "POST", mHashMap.entrySet(), new AsyncListener(){

			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0,"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}

			@Override
			public void onComplete(String values) {
				try {
					JSONObject jsonObject =new JSONObject(values);
					if(jsonObject.getString("code").equals("1")){
						// The row leaves the local list only after the server reports code "1";
						// for any other code the server's message is shown and the list is kept.
						addresses.remove(position);
						sendToHandler(2, "删除成功");
					}else{
						sendToHandler(0,jsonObject.getString("message"));
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					sendToHandler(0,"数据解析异常!");
				}
				
			}
			
		});
	
				
	}
	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

		// 滑到底部且还有未加载的数据时加载下一页
		if (arg1 + arg2 == arg3) {
			// arg3 > 1 skips an empty or one-row list, and isLoad stops repeat calls while a page
			// is loading. Example with totals 25 and pagesize 10: at page 1, 10<25 loads page 2;
			// at page 2, 20<25 loads page 3; at page 3, 30<25 stops.
			if (arg3 > 1 && !isLoad && page*pagesize<totals) {
				page++;
				isLoad = true;
				loadAddress(1);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {

	}
	@Override
	public void onRefresh() {
		page = 1;
	 	loadAddress(0);
	}
	@Override
	public void setDefaultAddr(final int position) {
		Log.d("myTest", "the position in MyAddressActivity is:" + position);
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign",MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId",MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("cityId",addresses.get(position).getCity_Id());
		mHashMap.put("memo",addresses.get(position).getMemo());
		mHashMap.put("provinceId",addresses.get(position).getProvince_Id());
		mHashMap.put("regionId",addresses.get(position).getRegion_Id());
		mHashMap.put("shipMobile",addresses.get(position).getPhone());
		mHashMap.put("shipName",addresses.get(position).getName());
		mHashMap.put("shipTel","");
		mHashMap.put("shipZip",addresses.get(position).getShip_Zip());
		mHashMap.put("street",addresses.get(position).getStreet());
		mHashMap.put("def","1");
		mHashMap.put("addressId",addresses.get(position).getAddress_Id());
		mHashMap.put("flag","0");
		// The sign joins loginSign, userId, addressId, provinceId, cityId, regionId, shipZip and
		// phone, then the literal def "1" and flag "0"; memo, name, street and the empty shipTel
		// are sent but not signed.
		mHashMap.put("sign",MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign")+MyApplication.getInstance().getSharedPreferences().getString("userId")+addresses.get(position).getAddress_Id()+addresses.get(position).getProvince_Id()+addresses.get(position).getCity_Id()+addresses.get(position).getRegion_Id()+addresses.get(position).getShip_Zip()+addresses.get(position).getPhone()+"1"+"0"));
		
		AsyncRunner.getInstance().request(Contacts.ADDRESS_UPDATE, "POST", mHashMap.entrySet(), new AsyncListener(){
			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0,"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}
			@Override
			public void onComplete(String values) {
				try {
					JSONObject jsonObject =new JSONObject(values);
					if(jsonObject.getString("code").equals("1")){
						Log.d("myTest", "setDefault Address success");
						sendToHandler(21, "修改成功");
					}else{
						Log.d("myTest", "setDefault Address error" + jsonObject.getString("message"));
						sendToHandler(0, jsonObject.getString("message"));
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					sendToHandler(0,"数据解析异常!");
				}
				
			}
		});
		
	}
	@Override
	public void deleteAddr(int position) {
		// Deletion takes two steps: the position is stored in the dialog here, and the request
		// itself starts from the dialog callback setPosition.
		dialog.setInt(position);
		dialog.show();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void changeAddr(int position) {
		// Opens the same editor as Add, with type "change" and the row's fields filled in; a
		// result of AddMyAddressAvtivity.CODE reloads the list.
		Intent intent = new Intent(MyAddressActivity.this,AddMyAddressAvtivity.class);
		intent.putExtra("cityId", addresses.get(position).getCity_Id());
		intent.putExtra("memo", addresses.get(position).getMemo());
		intent.putExtra("provinceId", addresses.get(position).getProvince_Id());
		intent.putExtra("regionId", addresses.get(position).getRegion_Id());
		intent.putExtra("mobile", addresses.get(position).getPhone());
		intent.putExtra("shipName", addresses.get(position).getName());
		intent.putExtra("shipZip", addresses.get(position).getShip_Zip());
		intent.putExtra("street", addresses.get(position).getStreet());
		intent.putExtra("def", addresses.get(position).getDef());
		intent.putExtra("type", "change");
		intent.putExtra("title", "编辑地址");
		intent.putExtra("addressId", addresses.get(position).getAddress_Id());
		startActivityForResult(intent, CODE);
	}
}
