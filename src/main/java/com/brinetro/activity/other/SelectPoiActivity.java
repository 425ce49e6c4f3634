/*
 * Lets the user set the working location in one of three ways: the device's current position, a
 * city from CitylistActivity (request 1), or a street search in SearchPoiActivity (request 2).
 * Location callbacks write position data into the static Contacts fields. Results go back to the
 * caller with code 10, carrying "cityname" and "add_street" read from Contacts when the intent is
 * built. Past street searches are read from the Log_Search_street table through SQLHandle, shown
 * in list_history, and can be cleared. Tapping a history entry reopens the search with that text.
 */
package com.brinetro.activity.other;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.brinetro.activity.CitylistActivity;
import com.brinetro.activity.ParentActivity;
import com.brinetro.activity.nearby.SearchPoiActivity;
import com.brinetro.adapter.SelectCountAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.City;
import com.brinetro.bean.Selectbank;
import com.brinetro.db.SQLHandle;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataUtil;
import com.brinetro.view.Loading;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.List;

public class SelectPoiActivity extends ParentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Button back_btn;
	private LinearLayout l_clear, l_get_add, l_select_city, l_search;
	private ListView list_history;
	private ImageView refresh;
	private TextView tv_history, tv_add;
	private SelectCountAdapter historyadapter;
	private List<Selectbank> historydata;
	private Intent intent;
	private TextView tv_city_name;
	private String cityname;
	ArrayList<City> allCityList;
	ArrayList<City> cacheAllCityList;
	SQLHandle sqlHandle;
	private Loading loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.select_poi_activity);
		initUi();
	}

	private void initUi() {
		allCityList = new ArrayList<City>();
		cacheAllCityList = new ArrayList<City>();
		sqlHandle = new SQLHandle(this);
		loading = new Loading(this);
		loading.setCancelable(true);
		historyadapter = new SelectCountAdapter();
		historyadapter.setType(1);
		historyadapter.setLayoutInflater(getLayoutInflater());
		// getSearchHistory also assigns historydata itself, so the field and the returned list are
		// the same object.
		historydata = getSearchHistory();
		cityname = Contacts.cityName;
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		l_clear = (LinearLayout) findViewById(R.id.ll_clear);
		list_history = (ListView) findViewById(R.id.list_history);
		tv_add = (TextView) findViewById(R.id.tv_add);
		l_get_add = (LinearLayout) findViewById(R.id.l_get_add);
		l_select_city = (LinearLayout) findViewById(R.id.l_select_city);
		tv_city_name = (TextView) findViewById(R.id.tv_city_name);
		l_search = (LinearLayout) findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_start_or_dest_invalid);
		refresh = (ImageView) findViewById(R.id.iv_refresh);
		tv_history = (TextView) findViewById(R.id.tv_search_history);
		back_btn.setOnClickListener(this);
		l_clear.setOnClickListener(this);
		l_get_add.setOnClickListener(this);
		l_select_city.setOnClickListener(this);
		l_search.setOnClickListener(this);
		refresh.setOnClickListener(this);
		tv_city_name.setText(cityname);
		// With no saved searches, the clear control and the history header are hidden so that no
		// empty section shows.
		if (historydata.size() <= 0) {
			l_clear.setVisibility(View.GONE);
			tv_history.setVisibility(View.GONE);
		}
		historyadapter.update(historydata);
		list_history.setOnItemClickListener(this);
		list_history.setAdapter(historyadapter);
		// Every adapter update in this class is followed by this call, keeping the list height in
		// step with its rows.
		DataUtil.setListViewHeight(list_history);
		// On a fix with a non-empty address, the label is updated and street, city and coordinates
		// go into both the cur* and the plain lat/lon Contacts fields. Then tv_add becomes
		// clickable again. loading is cancelled in every case, so the refresh dialog closes even
		// when no address arrives.
		setLocationListener(new LocationListener() {

			@Override
			public void onLocation(BDLocation location) {
				if (!TextUtils.isEmpty(location.getAddrStr())) {
					tv_add.setText(location.getAddrStr());
					// The street and number are joined with no separator, e.g. "Main St" and "12"
					// give "Main St12".
					Contacts.curStreet = location.getStreet()
							+ location.getStreetNumber();
					Contacts.currentCityName = location.getCity();
					Contacts.curLat = location.getLatitude();
					Contacts.curLon = location.getLongitude();
					Contacts.lat = location.getLatitude();
					Contacts.lon = location.getLongitude();
					tv_add.setClickable(true);
				}
				loading.cancel();
			}
		});
		// A cached address is shown without locating. Otherwise a placeholder is shown, tv_add
		// stays unclickable until the listener gets an address, and locating starts.
		if (!TextUtils.isEmpty(Contacts.curAddress)) {
			tv_add.setText(Contacts.curAddress);
		} else {
			tv_add.setText("正在定位中...");
			tv_add.setClickable(false);
			startLocation();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		case com.baidu.navisdk.R.string.nsdk_string_rp_start_or_dest_invalid:
			intent = new Intent(this, SearchPoiActivity.class);
			// Request code 2; onActivityResult treats -1 as a chosen result and any other code as
			// a return to this screen.
			startActivityForResult(intent, 2);
			break;
		case R.id.l_get_add:
			// Copies the current location into the selected-location fields that the caller reads
			// after the result 10 (with "cityname" and "add_street").
			Contacts.address = Contacts.curStreet;
			Contacts.cityName = Contacts.currentCityName;
			Contacts.cityId = Contacts.currentCityId;
			intent = new Intent();
			setResult(10, intent.putExtra("cityname", Contacts.cityName).putExtra("add_street", Contacts.address));
			finish();
			break;
		case R.id.iv_refresh:
			// The dialog is shown before relocating; the location listener cancels it when the
			// next fix arrives.
			loading.show();
			reLocate();
			break;
		case R.id.l_select_city:
			intent = new Intent(this, CitylistActivity.class);
			// Request code 1; on result 10 the new city is read from Contacts.cityName, not from
			// the returned intent.
			startActivityForResult(intent, 1);
			break;
		case R.id.ll_clear:
			// Deletes every row in the table, then empties the in-memory list so the screen
			// matches the table.
			String sql = "delete from Log_Search_street";
			sqlHandle.deleteAll(sql);
			historydata.clear();
			historyadapter.update(historydata);
			DataUtil.setListViewHeight(list_history);
			l_clear.setVisibility(View.GONE);
			tv_history.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> v, View arg1, int position, long arg3) {
		// Only taps on list_history are handled. The tapped entry's text is sent as the "key"
		// extra under the same request code as a plain search.
		switch (v.getId()) {
		case R.id.list_history:
			intent = new Intent(this, SearchPoiActivity.class);
			intent.putExtra("key", historydata.get(position).getBankName());
			startActivityForResult(intent, 2);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == 10) {
				cityname = Contacts.cityName;
				tv_city_name.setText(cityname);
			}
			break;
		case 2:
			// -1 is Activity.RESULT_OK: the search produced a choice, so this screen passes it on
			// to its own caller as result 10 and closes.
			if (resultCode == -1) {
				intent = new Intent();
				setResult(10, intent.putExtra("cityname", Contacts.cityName).putExtra("add_street", Contacts.address));
				finish();
				break;
			}
			// Any other result reloads the history from the table, so the list shows whatever rows
			// it now holds.
			historydata = getSearchHistory();
			historyadapter.update(historydata);
			DataUtil.setListViewHeight(list_history);
			break;
		}
	}

	/*
	 * 读取搜索记录
	 */
	public List<Selectbank> getSearchHistory() {
		// Rows come back ordered by id. Each row becomes a Selectbank whose bank name holds the
		// street text.
		String sql = "select id,streetText from Log_Search_street order by id";
		Cursor c = sqlHandle.findQuery(sql);
		historydata = new ArrayList<Selectbank>();
		while (c.moveToNext()) {
			Selectbank s = new Selectbank();
			s.setBankId(c.getString(c.getColumnIndex("id")));
			s.setBankName(c.getString(c.getColumnIndex("streetText")));
			historydata.add(s);
		}
		return historydata;
	}

	/*
	 * 保存搜索记录
	 */
	public void saveSearchHistory(String street) {
		// Inserts only when no row with type "1" and the same text exists, which keeps the history
		// free of duplicates for that type.
		if (!isHistoryExits(street)) {
			String sql = "insert into Log_Search_street (streetText,type) values (?,?)";
			Object[] params = new Object[] { street, "1" };
			sqlHandle.insert(sql, params);
		}
	}

	/*
	 * 判断搜索记录是否存在
	 */
	public boolean isHistoryExits(String street) {
		String sql = "select id from Log_Search_street where type=? and streetText=? ";
		String[] types = new String[] { "1", street };
		Cursor cursor = sqlHandle.findQuery(sql, types);
		// True if at least one matching row exists; the row's contents are not read.
		if (cursor.moveToNext()) {
			return true;
		}
		return false;
	}
}
