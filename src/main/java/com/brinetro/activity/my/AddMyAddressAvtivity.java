/*
 * Screen for creating or editing a shipping address. onCreate starts a background thread that
 * copies province, city and area rows from the local database into lookup lists, then posts
 * message 1000 to the main-thread handler, which builds the views only after that load. An
 * AreaDialog narrows the choice from province to city to area through the three callbacks, which
 * keep the current selection in fields that the save requests read. Save validates the form and,
 * depending on the intent's type extra, posts either an add or an update request. Replies come
 * back through the same handler, which shows a toast and on success returns CODE and finishes.
 */
package com.brinetro.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.Area;
import com.brinetro.bean.City;
import com.brinetro.bean.Province;
import com.brinetro.db.SQLHandle;
import com.brinetro.dialog.AreaDialog;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Reads the intent extras title and type. A type of change prefills the form from shipName,
 * street, memo, mobile, provinceId, cityId, regionId and def, and the update also sends addressId.
 */
public class AddMyAddressAvtivity extends Activity implements
		View.OnClickListener, AreaDialog.Callback {
	TextView title;
	Button save;
	Button back_btn;
	EditText name;
	EditText phone;
	EditText mobile;
	EditText address;
	LinearLayout area;
	TextView area_detail;
	LinearLayout btn_choose;
	RelativeLayout default_area_set;
	ImageView img_def;
	public static int CODE = 1;// 返回的更新数据Code 刷新列表
	// 电话号码正则表达式
	String telRegex = "[1][3-9]\\d{9}";
	/**
	 * Toggled by clicks on img_def and sent as def in both requests and in both signs.
	 */
	private String def = "0";// 0不是默认，1是默认

	/**
	 * Raw rows returned by SQLHandle on the loader thread; initData copies them into the all*
	 * lists below.
	 */
	List<Province> provincedates = new ArrayList<Province>();
	List<City> citydates = new ArrayList<City>();
	List<Area> areadates = new ArrayList<Area>();
	
	/**
	 * Full lookup lists. The dialog receives the provinces, while cities and areas are filtered
	 * from these lists on each pick by parent id.
	 */
	ArrayList<Province> allProvinceList;
	ArrayList<City> allCityList;
	ArrayList<Area> allAreas;
	AreaDialog dialog;
	Loading loading;
	SQLHandle sqlHandle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);// 退出程序时退出
		setContentView(R.layout.nsdk_layout_message_dialog);

		// Created before initData starts its thread, because the loader appends to these lists.
		allAreas = new ArrayList<Area>(); 
		allProvinceList = new ArrayList<Province>();
		allCityList = new ArrayList<City>();

		sqlHandle = new SQLHandle(this);

		loading = new Loading(AddMyAddressAvtivity.this);
		
		// initUI is not called here but from the handler once loading ends, so until then the
		// dialog and the current selections are null.
		initData();
	}

	/**
	 * Each level is copied only when the level above it is non-empty: cities are read only if
	 * provinces exist, and areas only if cities exist. An empty or null level posts 1000 with a
	 * failure text, which the handler shows before it builds the UI anyway.
	 */
	public void initData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				provincedates = sqlHandle.getProvincedata();
				citydates = sqlHandle.getCitydata();
				areadates = sqlHandle.getAreadata();
				if (provincedates != null&&provincedates.size()>0) {
					for (int i = 0; i < provincedates.size(); i++) {
						Province p = new Province(provincedates.get(i)
								.getProvinceId(), provincedates.get(i)
								.getProvinceName());
						allProvinceList.add(p);
					}
					if (citydates != null&&citydates.size()>0) {
						for (int i = 0; i < citydates.size(); i++) {
							City city = new City(citydates.get(i).getCityId(),
									citydates.get(i).getCityName(), citydates.get(i)
											.getProvinceId());
							allCityList.add(city);
						}
						if (areadates != null&&areadates.size()>0) {
							for (int i = 0; i < areadates.size(); i++) {
								Area a = new Area(areadates.get(i).getAreaId(),
										areadates.get(i).getName(), areadates.get(i)
												.getCityId());
								allAreas.add(a);
							}
							sendToHandler(1000, "");
						} else {
							sendToHandler(1000, "数据导入失败");
						}
					} else {
						sendToHandler(1000, "数据导入失败");
					}
					sendToHandler(1000, "");
				} else {
					sendToHandler(1000, "数据导入失败");
				}
			}
		}).start();
		
	}

	/**
	 * Runs on the main thread after the loader has filled the lists, so the change branch can
	 * resolve names from ids. The current selections start as empty beans; an id that matches no
	 * list entry leaves that name unset.
	 */
	private void initUI() {
		title = (TextView) findViewById(R.string.nsdk_string_rg_yawing);
		title.setText(getIntent().getStringExtra("title"));
		save = (Button) findViewById(R.string.nsdk_string_navi_from_node_desc_format);
		save.setOnClickListener(this);
		back_btn = (Button) findViewById(R.string.nsdk_string_rg_no_gps);
		back_btn.setOnClickListener(this);
		name = (EditText) findViewById(R.string.nsdk_string_rg_pick_point);
		phone = (EditText) findViewById(R.string.nsdk_string_rg_pick_via_point);
		area = (LinearLayout) findViewById(R.string.nsdk_string_route_plan_from_to);
		area_detail = (TextView) findViewById(R.string.nsdk_string_route_plan_distance_time);
		area.setOnClickListener(this);
		address = (EditText) findViewById(R.string.nsdk_string_route_plan_mod_toll);
		default_area_set = (RelativeLayout) findViewById(R.string.nsdk_string_route_plan_mod_avoid_trafficjam);
		btn_choose = (LinearLayout) findViewById(R.string.nsdk_string_rg_pick_end_point);
		btn_choose.setOnClickListener(this);
		img_def = (ImageView) findViewById(R.string.nsdk_string_navi_route_node_desc_format_night);
		img_def.setOnClickListener(this);
		
		currentCity= new City();
		currentProvince = new Province();
		currentArea = new Area();
		
		// The type extra must be present; any value other than change skips the prefill.
		if(getIntent().getStringExtra("type").equals("change")){
			//改变地址时需要展示出数据
			name.setText(getIntent().getStringExtra("shipName"));
			address.setText(getIntent().getStringExtra("street"));
			// memo is shown first but is replaced just below by a label rebuilt from the looked-up
			// names.
			area_detail.setText(getIntent().getStringExtra("memo"));
			phone.setText(getIntent().getStringExtra("mobile"));
			String pId =getIntent().getStringExtra("provinceId");
			currentProvince.setProvinceId(pId);
			
			// Linear scan; if ids repeat, the last match wins.
			for (Province p:allProvinceList) {
				if(p.getProvinceId().equals(pId)){
					currentProvince.setProvinceName(p.getProvinceName());
				}
			}
			
			String cId=getIntent().getStringExtra("cityId");
			currentCity.setCityId(cId);
			
			for (City c:allCityList) {
				if (c.getCityId().equals(cId)) {
					currentCity.setCityName(c.getCityName());
				}
			}
			
			String aId=getIntent().getStringExtra("regionId");
			currentArea.setAreaId(aId);
			
			for (Area a:allAreas) {
				if (a.getAreaId().equals(aId)) {
					currentArea.setName(a.getName());
				}
			}
			
			// For province id 110000 the province name is left out of the label, so only city plus
			// area are shown. OnAreaItemClicked applies the same rule, so the two places must
			// change together.
			if (currentProvince.getProvinceId().equals("110000")) {
				area_detail.setText(currentCity.getCityName()+currentArea.getName());
			}else {
				area_detail.setText(currentProvince.getProvinceName()+currentCity.getCityName()+currentArea.getName());
			}
			
			// Replaces the default 0 and shows the checked or unchecked image to match.
			def = getIntent().getStringExtra("def");
			if(def.equals("1")){
				img_def.setImageResource(R.drawable.nsdk_drawable_rg_vector_map_car);
			}else {
				img_def.setImageResource(R.drawable.nsdk_drawable_rg_space_search_via_ic);
			}
		}
		
		// The dialog is built only here. It starts with provinces, and the callbacks hand it
		// cities and areas.
		dialog = new AreaDialog(AddMyAddressAvtivity.this);
		dialog.setCancelable(true);
		dialog.setProvinceData(allProvinceList);
		dialog.setCallback(AddMyAddressAvtivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		// Opens the contacts picker limited to phone entries, with request code 1, which
		// onActivityResult handles.
		case R.string.nsdk_string_rg_pick_end_point:
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			intent.setType("vnd.android.cursor.dir/phone_v2");
			startActivityForResult(intent, 1);
			break;
		case R.string.nsdk_string_route_plan_from_to:
			dialog.show();
			break;
		// Flips def between 0 and 1 and swaps the image to match.
		case R.string.nsdk_string_navi_route_node_desc_format_night:
			if (def.equals("1")) {
				def = "0";
				img_def.setImageResource(R.drawable.nsdk_drawable_rg_space_search_via_ic);
			} else {
				def = "1";
				img_def.setImageResource(R.drawable.nsdk_drawable_rg_vector_map_car);
			}
			break;
		case R.string.nsdk_string_navi_from_node_desc_format:
			Log.d("myTest", "the def now is :" + def);
			// All four fields must be non-blank. Spaces are removed from the area text first, so a
			// label of only spaces counts as empty.
			if (!TextUtils.isEmpty(name.getText().toString()) && !TextUtils.isEmpty(phone.getText().toString()) &&
					!TextUtils.isEmpty(area_detail.getText().toString().replaceAll(" ", "")) && !TextUtils.isEmpty(address.getText().toString())  ) {
				// telRegex needs exactly 11 digits: a leading 1, then 3 to 9, then nine more,
				// as in 13800000000. Spaces or a +86 prefix fail the match.
				if (!phone.getText().toString().matches(telRegex)) {
					ToastUtil.showToast(AddMyAddressAvtivity.this, "请输入正确的手机号码");
				} else {
					// A type of add creates a new address; any other type updates the address
					// named by the addressId extra.
					if(getIntent().getStringExtra("type").equals("add")){
						addAddress();
					}else{
						changeAddress();
					}
				}
			} else {
				ToastUtil.showToast(AddMyAddressAvtivity.this, "完善信息后再提交");
			}
			break;
		}
	}

	/**
	 * Posts the form to Contacts.ADDRESS_UPDATE. memo joins the shown area label and the street
	 * with no separator, so a label AB and a street 12 give AB12. Every network path ends in
	 * sendToHandler, which cancels the loading view.
	 */
	private void changeAddress(){
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign", MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		mHashMap.put("cityId", currentCity.getCityId());
		mHashMap.put("memo", area_detail.getText().toString() + address.getText().toString());
		mHashMap.put("provinceId", currentProvince.getProvinceId());
		mHashMap.put("regionId",currentArea.getAreaId());
		mHashMap.put("shipMobile", phone.getText().toString());
		mHashMap.put("shipName", name.getText().toString());
		mHashMap.put("shipTel", "");
		mHashMap.put("shipZip", "");
		mHashMap.put("street", address.getText().toString());
		mHashMap.put("def", def);
		mHashMap.put("addressId", getIntent().getStringExtra("addressId"));
		// The fixed flag 0 is sent here and is also the last argument of the sign below. Any
		// change to the sent fields may need a matching change to those sign arguments.
		mHashMap.put("flag", "0");
		mHashMap.put("sign", MD5Util.createSign(
				MyApplication.getInstance().getSharedPreferences().getString("loginSign"),
				MyApplication.getInstance().getSharedPreferences().getString("userId"),
				getIntent().getStringExtra("addressId"),
				currentProvince.getProvinceId(),
				currentCity.getCityId(),currentArea.getAreaId(),
				"","",phone.getText().toString(),def,"0"));
		
		AsyncRunner.getInstance().request(
				Contacts.ADDRESS_UPDATE,
				"POST", mHashMap.entrySet(),
				new AsyncListener() {

					// Network failures and codes other than 1 both post what 0, which only shows a
					// toast and keeps the screen open for another try.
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
							// Only a code of 1 counts as success; otherwise the reply's message is
							// shown. A reply that is not JSON or lacks code or message ends in the
							// catch.
							if (jsonObject.getString("code").equals("1")) {
								Log.d("myTest", "changeAddress success");
								sendToHandler(1, "修改成功");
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
	
	/**
	 * Sends the same fields as the update, without addressId and flag, to Contacts.ADDRESS_ADD.
	 * Here the sign is built from one string that joins login sign, user id, province, city and
	 * area ids, mobile and def with no separators. For example, ids 1, 2 and 3, mobile 13800000000
	 * and def 0 append 123138000000000 after the user id.
	 */
	private void addAddress() {
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign", MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		mHashMap.put("cityId", currentCity.getCityId());
		mHashMap.put("memo", area_detail.getText().toString() + address.getText().toString());
		mHashMap.put("provinceId", currentProvince.getProvinceId());
		mHashMap.put("regionId",currentArea.getAreaId());
		mHashMap.put("shipMobile", phone.getText().toString());
		mHashMap.put("shipName", name.getText().toString());
		mHashMap.put("shipTel", "");
		mHashMap.put("shipZip", "");
		mHashMap.put("street", address.getText().toString());
		mHashMap.put("def", def);
		mHashMap.put(
				"sign",
				MD5Util.createSign(MyApplication.getInstance()
						.getSharedPreferences().getString("loginSign")
						+ MyApplication.getInstance().getSharedPreferences().getString("userId")
						+ currentProvince.getProvinceId()
						+ currentCity.getCityId()
						+ currentArea.getAreaId()
						+ phone.getText().toString() + def));
		AsyncRunner.getInstance().request(
				Contacts.ADDRESS_ADD,
				"POST", mHashMap.entrySet(),
				new AsyncListener() {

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
							if (jsonObject.getString("code").equals("1")) {
								sendToHandler(1, "新建成功");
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
	
	Handler mHandler;
	/**
	 * Created on the main thread, so handleMessage runs there; this is how the loader thread and
	 * the network callbacks reach the views. what 0 means failure, 1 means success and 1000 means
	 * loading has ended.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loading.cancel();
				ToastUtil.showToast(AddMyAddressAvtivity.this, msg.obj.toString());
				break;
			case 1:
				loading.cancel();
				ToastUtil.showToast(AddMyAddressAvtivity.this, msg.obj.toString());
				// Returns CODE to the caller before closing, so the caller can refresh its list.
				setResult(CODE);
				finish();
				break;
			case 1000:
				// An empty text means the load succeeded; initUI runs in either case.
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					ToastUtil.showToast(AddMyAddressAvtivity.this, msg.obj.toString());
				}
				initUI();
				break;
			}
		}
	};

	/**
	 * Wraps a code and a text in a Message from the handler's pool. It can be called from any
	 * thread, since only the handler touches the views.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	/**
	 * Last step of the dialog. The label uses currentProvince and currentCity from the earlier
	 * callbacks and follows the same 110000 rule as initUI.
	 */
	@Override
	public void OnAreaItemClicked(Area areas) {
		currentArea = areas;
		if (currentProvince.getProvinceId().equals("110000")) {
			area_detail.setText(currentCity.getCityName()+areas.getName());
		}else {
			area_detail.setText(currentProvince.getProvinceName()+currentCity.getCityName()+areas.getName());
		}
		
	}

	Province currentProvince;

	/**
	 * Passes the dialog only the cities whose provinceId equals the chosen one. currentCity and
	 * currentArea are not reset here, so they keep earlier picks until the user chooses again.
	 */
	@Override
	public void OnProvinceItemClicked(Province p) {
		currentProvince = p;
		ArrayList<City> cList = new ArrayList<City>();
		for (City c : allCityList) {
			if (c.getProvinceId().equals(p.getProvinceId())) {
				cList.add(c);
			}
		}

		dialog.setCityData(cList);

	}

	City currentCity;

	/**
	 * Passes the dialog only the areas whose cityId equals the chosen city.
	 */
	@Override
	public void OnCityItemClicked(City c) {
		currentCity = c;
		ArrayList<Area> aList = new ArrayList<Area>();
		for (Area a : allAreas) {
			if (a.getCityId().equals(c.getCityId())) {
				aList.add(a);
			}
		}
		dialog.setAreaData(aList);
	}

	Area currentArea;

	/**
	 * Request code 1 is the contact pick. The name is always taken from display_name. The data1
	 * number is used only if DataUtil.isCellPhone accepts it after trimming; otherwise a toast
	 * asks for a mobile number.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				Cursor cursor = managedQuery(contactData, null, null, null,
						null);
				// An empty result leaves both fields unchanged.
				if (cursor.moveToFirst()) {
					String number = cursor.getString(cursor.getColumnIndex("data1"));
					name.setText(cursor.getString(cursor.getColumnIndex("display_name")));
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						MyApplication.getInstance().logout(
								"cursor" + i + ":" + cursor.getString(i));
					}
					if (DataUtil.isCellPhone(number.trim())){
						phone.setText(number.trim());
					}else{
						Toast.makeText(this, "请选择正确的手机号码", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	private String getContactPhone(Cursor cursor) {
		int phoneColumn = cursor
				.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER);
		int phoneNum = cursor.getInt(phoneColumn);
		if (phoneNum > 0) {

			int idColumn = cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
			String contactId = cursor.getString(idColumn);
			Cursor phones = getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
							+ contactId, null, null);
			if (phones.moveToFirst()) {
				while (phones.isAfterLast() == false) {
					int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					int typeindex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
					int phone_type = phones.getInt(typeindex);
					String phoneNumber = phones.getString(index);
					int indexName = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
					String phoneName = phones.getString(indexName);
					switch (phone_type) {
					case 2:
						// 只取手机号码
						phone.setText(phoneNumber);
						name.setText(phoneName);
						break;

					}
					phones.moveToNext();

				}
				if (!phones.isClosed()) {
					phones.close();
				}
			}
		}
		return null;
	}

	
}
