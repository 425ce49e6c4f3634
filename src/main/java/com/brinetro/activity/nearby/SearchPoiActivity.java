/*
 * Lets the user search places by keyword within the current city through the Baidu POI search and
 * pick one from the result list. Every edit of the text field runs a quiet search. The search
 * button, or the keyboard's search or Enter key, runs a search with a loading dialog and failure
 * toasts, and isHint records which kind is in flight. Results reach the search listener, are
 * filtered to the current city into two parallel lists, and are passed to the activity's thread
 * through sendToHandler. Picking a row either returns the place name to the caller, or stores the
 * name and coordinates in Contacts and records the typed keyword in the search history table.
 */
package com.brinetro.activity.nearby;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.brinetro.activity.ParentActivity;
import com.brinetro.adapter.SelectCountAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.SelectPoiEntity;
import com.brinetro.bean.Selectbank;
import com.brinetro.db.SQLHandle;
import com.brinetro.util.Contacts;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.List;

public class SearchPoiActivity extends ParentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private EditText et_poi;
	private Button btn_search;
	private ListView poi_list;
	/**
	 * Kept in step with operatedata: entry i of each list comes from the same POI, so one list
	 * position indexes both.
	 */
	private List<Selectbank> listdata;// 查询结果（列表显示用）
	private List<SelectPoiEntity> operatedata;// 查询结果（名称与经纬度）
	private PoiSearch mkSearch;
	private SelectCountAdapter adapter;
	private Loading loading;
	private Intent intent;
	private String key = "";
	private String cityname;
	private Button back_btn;
	private String choosePlace = "";// 判断是谁从定位跳转过来的
	/**
	 * True while the pending search came from typing; then no loading dialog is shown and failure
	 * toasts are suppressed.
	 */
	private boolean isHint = true;
	String lat;
	String lon;
	SQLHandle sqlHandle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.search_poi_activity);
		// A non-empty choosePlace makes onItemClick return the picked name instead of writing it
		// into Contacts.
		choosePlace = getIntent().getStringExtra("choosePlace");
		initUi();
	}

	private void initUi() {
		sqlHandle = new SQLHandle(this);
		loading = new Loading(this);
		loading.setCancelable(true);
		key = getIntent().getStringExtra("key");
		adapter = new SelectCountAdapter();
		adapter.setType(2);
		adapter.setLayoutInflater(getLayoutInflater());
		listdata = new ArrayList<Selectbank>();
		operatedata = new ArrayList<SelectPoiEntity>();
		// Read once here; every search on this screen is limited to this city name.
		cityname = Contacts.cityName;
		// 去百度搜索该模糊名字，获取经纬度
		mkSearch = PoiSearch.newInstance();
		OnGetPoiSearchResultListener poilistener = new OnGetPoiSearchResultListener() {

			@Override
			public void onGetPoiResult(PoiResult result) {
				// 获取结果
				if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
					sendToHandler(0, "未找到搜索内容");
					return;
				}
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					List<PoiInfo> pois = result.getAllPoi();
					// Both lists are cleared together before refilling so their indexes stay
					// aligned.
					listdata.clear();
					operatedata.clear();
					if (pois.size() > 0) {
						// Each city must contain the other, which for two strings means they are
						// equal: with cityname "Shenzhen", a POI whose city is "Shenzhen City" is
						// skipped.
						for (PoiInfo pio : pois) {
							// Places whose city does not match the current city in both
							// directions are skipped. A null cityname here throws.
							if (!pio.city.contains(cityname) || !cityname.contains(pio.city)) {
								continue;
							}
							SelectPoiEntity operatedatas = new SelectPoiEntity();
							operatedatas.setName(pio.name);
							operatedatas.setLat(pio.location.latitude);
							operatedatas.setLon(pio.location.longitude);

							Selectbank s = new Selectbank();
							s.setBankName(pio.name);
							s.setBankId(pio.postCode);
							s.setBank_detail(pio.address);
							listdata.add(s);
							operatedata.add(operatedatas);
						}
						// The list is shown only when at least one POI survived the city filter;
						// otherwise it is hidden.
						if (listdata.size() > 0) {
							sendToHandler(1, "");
						} else {
							sendToHandler(0, "");
						}
					}

				} else {
					// Goes through the handler like the other outcomes, so the loading dialog is
					// closed too.
					sendToHandler(0, "抱歉，未找到结果");
				}

			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult result) {

			}
		};
		mkSearch.setOnGetPoiSearchResultListener(poilistener);
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		et_poi = (EditText) findViewById(R.id.et_search);
		// The search key or Enter acts like tapping the search button, so the empty-text check
		// there applies too; btn_search is assigned below, before any key event can arrive.
		et_poi.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					btn_search.performClick();
					return true;
				}
				return false;
			}
		});
		btn_search = (Button) findViewById(R.id.btn_search);
		poi_list = (ListView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_its_switch);
		back_btn.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		et_poi.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit starts a new search flagged as a hint, overriding the flag set by the
				// search button.
				isHint = true;
				searchDo(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				;
			}

			@Override
			public void afterTextChanged(Editable s) {
				;
			}
		});
		// Setting the preset key fires the text watcher registered above, so the screen opens with
		// a quiet search already running.
		if (!TextUtils.isEmpty(key)) {
			et_poi.setText(key);
		}
		adapter.update(listdata);
		poi_list.setOnItemClickListener(this);
		poi_list.setAdapter(adapter);
	}

	/**
	 * Starts an asynchronous first-page search for up to 30 places in cityname; the result comes
	 * back through the listener set in initUi.
	 */
	private void searchDo(String keyword) {
		if (!isHint)
			loading.show();
		Log.d("myTest", "the cityname is" + cityname);
		// 城市内搜索
		PoiCitySearchOption poiCitySearchOption = new PoiCitySearchOption().city(cityname).pageCapacity(30).keyword(keyword).pageNum(0);
		mkSearch.searchInCity(poiCitySearchOption);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
				finish();
				break;
			case R.id.btn_search:
				// Emptying the list first means rows from an earlier search cannot be picked while
				// the new one runs.
				listdata.clear();
				operatedata.clear();
				adapter.update(listdata);
				adapter.notifyDataSetChanged();
				if (TextUtils.isEmpty(et_poi.getText())) {
					ToastUtil.showToast(this, "请输入搜索条件");
				} else {
					isHint = false;
					searchDo(et_poi.getText().toString());
				}
				break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
			case com.baidu.navisdk.R.string.nsdk_string_rg_menu_its_switch:
				poi_list.setVisibility(View.GONE);
				// The name goes back in the "place" extra; the coordinates are not returned on
				// this path.
				if (!TextUtils.isEmpty(choosePlace)) {
					String address = operatedata.get(position).getName();
					intent = new Intent();
					intent.putExtra("place", address);
					setResult(Activity.RESULT_OK, intent);
				} else {
					// Saves the typed keyword, not the picked name; address and street both
					// receive the place name.
					saveSearchHistory(et_poi.getText().toString());
					Contacts.address = operatedata.get(position).getName();
					Contacts.street = operatedata.get(position).getName();
					Contacts.lat = operatedata.get(position).getLat();
					Contacts.lon = operatedata.get(position).getLon();
					intent = new Intent();
					setResult(Activity.RESULT_OK, intent);

				}
				finish();
				break;
		}
	}

	/**
	 * Created on the activity's thread, so search results are applied to the views there; what 0
	 * hides the list and what 1 shows it, and both close the loading dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					adapter.update(listdata);
					if (!isHint)// 如果不是提示弹出，则弹出提示
						ToastUtil.showToast(SearchPoiActivity.this, msg.obj.toString());
					adapter.notifyDataSetChanged();
					poi_list.setVisibility(View.GONE);
					loading.cancel();
					break;
				case 1:
					adapter.update(listdata);
					adapter.notifyDataSetChanged();
					poi_list.setVisibility(View.VISIBLE);
					loading.cancel();
					break;
			}
		}
	};

	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	/**
	 * Inserts the text as a type "1" history row only when the same text with that type is not
	 * already stored, so repeated picks keep a single row.
	 */
	public void saveSearchHistory(String street) {
		if (!isHistoryExits(street)) {
			String sql = "insert into Log_Search_street (streetText,type) values (?,?)";
			Object[] params = { street, "1" };
			sqlHandle.insert(sql, params);
		}
	}

	/**
	 * Returns true when the query yields at least one row for type "1" and this text.
	 */
	public boolean isHistoryExits(String street) {
		String sql = "select id from Log_Search_street where type=? and streetText=? ";
		String[] types = { "1", street };
		Cursor cursor = sqlHandle.findQuery(sql, types);
		if (cursor.moveToNext()) {
			return true;
		}
		return false;
	}
}
