/*
 * Shows a pull-to-refresh list of communities near the stored location. The list is fetched page
 * by page from a POST endpoint and shown either in server (distance) order or sorted by pinyin
 * initial with a letter side bar. getCommunityList builds the request, and its listener parses the
 * JSON page and posts it to handler. The handler appends it to items, rebuilds the name-sorted
 * copy in filledData and gives the adapter whichever list the radio group selects. Picking a row
 * writes its ids and name into Contacts static fields and may record a footprint, then returns
 * RESULT_OK or starts the activity class named by the classname extra, and finishes.
 */
package com.brinetro.community;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dravanix.activity.R;
import com.brinetro.activity.ParentActivity;
import com.brinetro.activity.SearchAllActivity;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.CommunityListItem;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.pulltorefresh.PullToRefreshBase;
import com.brinetro.pulltorefresh.PullToRefreshListView;
import com.brinetro.util.CharacterParser;
import com.brinetro.util.Contacts;
import com.brinetro.util.DateUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.util.PinyinComparator;
import com.brinetro.util.StringUtil;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.brinetro.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityListActivity extends ParentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Button back_btn;
	private RadioButton button1, button2;
	private RadioGroup group;
	private PullToRefreshListView pull_community;
	private ListView listView;
	private SideBar sidebar;
	private Loading loading;
	private ImageView img_search;

	String current_citycode = null;
	private String lon = "", lat = "";

	/**
	 * page is recomputed from items.size() before each request, so its initial 1 only matters
	 * until the first fetch; totalcount is the server's total and decides whether more pages are
	 * requested.
	 */
	private int page = 1, pageSize = 10, totalcount = 0, totalPage = 0;

	boolean isLocation = false;
	private CommunityListAdapter adapter;
	/**
	 * items keeps the server order; itemsByName is a sorted copy rebuilt after each page and stays
	 * null until the first page arrives.
	 */
	private List<CommunityListItem> items, itemsByName;

	private int orderType;
	Intent intent;

	/*
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

	private final int MSG_LIST_RESET = 21;

	public static String cityname;

	private String classname,param;
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_community_list);

		initUI();
	}

	private void initUI() {

		characterParser = CharacterParser.getInstance();

		// classname and param come from the launching intent; an empty classname makes a row tap
		// return a result to the caller instead of opening another screen.
		classname=getIntent().getStringExtra("classname");
		param=getIntent().getStringExtra("param");
		back_btn = (Button) findViewById(R.id.btn_back);
		group = (RadioGroup) findViewById(R.id.rg_community);
		button1 = (RadioButton) findViewById(R.id.rb_distance);
		button2 = (RadioButton) findViewById(R.id.rb_name);
		pull_community = (PullToRefreshListView) findViewById(R.id.pull_community);
		listView = pull_community.getRefreshableView();
		sidebar = (SideBar) findViewById(R.id.sidebar);
		img_search = (ImageView) findViewById(R.id.img_search);

		listView.setOnItemClickListener(this);
		back_btn.setOnClickListener(this);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		img_search.setOnClickListener(this);

		// loading must exist before initUIData, which calls getCommunityList and shows it; its
		// showing state also serves as the in-flight flag checked by the last-item listener.
		loading = new Loading(this);
		loading.setCancelable(true);

		// Distance order is checked before l_radio is attached, so this initial check does not run
		// the listener.
		button1.setChecked(true);
		group.setOnCheckedChangeListener(l_radio);

		initUIData();

		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The touched letter's char is passed as the section; getPositionForSection
				// returns -1 when no row has that letter, and the list is then left where it is.
				CommunityListActivity.this.position = adapter.getPositionForSection(s.charAt(0));
				// 列表第0行是下拉刷新的头
				if (position != -1) listView.setSelection(position + 1);
			}
		});

		pull_community.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateUtil.Date2String(new Date(), "yyyy-MM-dd HH:mm"));
				// Passing 0 clears items, so the refresh request starts again at page 1.
				getCommunityList(0);
			}

		});

		pull_community.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// More rows are requested only while the server's totalcount exceeds the adapter's
				// count and no request holds the loading dialog, e.g. totalcount 25 with 20 rows
				// requests page 3.
				if (totalcount > adapter.getCount() && !loading.isShowing()) {
					getCommunityList(1);
				}
			}
		});
	}

	private void initUIData() {
		items = new ArrayList<CommunityListItem>();
		adapter = new CommunityListAdapter(this);
		adapter.setLayoutInflater(getLayoutInflater());

		items.clear();
		listView.setAdapter(adapter);

		adapter.update(items);

		adapter.notifyDataSetChanged();

		page = 1;
		// The location is read from Contacts once here; Contacts.cityId, by contrast, is read
		// again for every request.
		lat = String.valueOf(Contacts.lat);
		lon = String.valueOf(Contacts.lon);
		current_citycode = Contacts.cityId;
		getCommunityList(0);
	}

	private RadioGroup.OnCheckedChangeListener l_radio = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// Switching order only swaps which list the adapter shows and whether the side bar is
			// visible; nothing is fetched again.
			switch (checkedId) {
			case R.id.rb_distance:
				adapter.update(CommunityListAdapter.SORT_DISTANCE);
				adapter.update(items);
				sidebar.setVisibility(View.GONE);

				break;

			case R.id.rb_name:
				adapter.update(CommunityListAdapter.SORT_NAME);
				adapter.update(itemsByName);
				sidebar.setVisibility(View.VISIBLE);

				break;
			}

		}
	};

	private int position = 0;
	/**
	 * Network callbacks run off the UI thread and reach the views only through this handler. What
	 * 0 carries an error text to show, 1 carries a newly parsed page in msg.obj, and
	 * MSG_LIST_RESET empties the list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// An error keeps the rows already loaded: the dialog and refresh spinner stop, the
				// message is toasted and items is handed back to the adapter.
				Log.d("myTest", msg.obj.toString());
				loading.cancel();
				pull_community.onRefreshComplete();
				ToastUtil.showToast(CommunityListActivity.this, msg.obj.toString());
				adapter.update(items);
				break;

			case 1:

				loading.cancel();
				pull_community.onRefreshComplete();
				Log.d("myTest", "the loading state in Contacts.SUCCESS is" + loading.isShowing());
				// The new page is appended, then a copy of the whole list (itemsByName) is sorted
				// by name; items keeps the distance order.
				items.addAll((List<CommunityListItem>) msg.obj);
				filledData(items);

				// The checked radio button decides which list the adapter gets, the same choice
				// onItemClick uses to index.
				if (button1.isChecked()) {
					adapter.update(items);
				} else {
					adapter.update(itemsByName);
				}

				break;

			case MSG_LIST_RESET:
				items.clear();
				adapter.update(items);
				loading.show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position counts the pull-to-refresh header as row 0, so position - 1 indexes the list
		// shown for the current sort; tapping row 1 reads element 0.
		if (button1.isChecked()) {
			Contacts.communityId = items.get(position - 1).getCommunityId();
			Contacts.streetId = items.get(position - 1).getStreetId();
			Contacts.communityName = items.get(position - 1).getCommunityName();
		} else {
			Contacts.communityId = itemsByName.get(position - 1).getCommunityId();
			Contacts.streetId = itemsByName.get(position - 1).getStreetId();
			Contacts.communityName = itemsByName.get(position - 1).getCommunityName();
		}

		// The footprint is posted only for a signed-in user, and only after Contacts.communityId
		// is set above, because remenberFP reads it.
		if (!TextUtils.isEmpty(MyApplication.getInstance().getSharedPreferences().getString("loginSign"))) {
			remenberFP();
		}

		
		// With no classname the choice goes back to the caller through setResult with an empty
		// intent; otherwise the class is loaded by name and started, with param passed as
		// classifyName when present.
		if(StringUtil.isEmpty(classname)){
			intent = new Intent(); 
		}else{
			try {
				intent = new Intent(this,Class.forName(classname));
				if(param != null)intent.putExtra("classifyName", param);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		if(StringUtil.isEmpty(classname)){
			setResult(RESULT_OK, intent);
		}else{
			startActivity(intent);
		}
		// The screen closes in both branches without waiting for the footprint request.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.img_search:
			// Search opens with an empty keyword.
			intent = new Intent(this, SearchAllActivity.class);
			intent.putExtra("keyword", "");
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Wraps a string in a handler message; used for the error texts from the network listeners and
	 * for the footprint success signal.
	 */
	public void sendToHandler(int what, String obj) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = obj;
		handler.sendMessage(message);
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param temps
	 */
	private void filledData(List<CommunityListItem> temps) {
		/*
		 * 实例化拼音比较器
		 */
		pinyinComparator = new PinyinComparator();

		// Copying temps lets the sort leave items in distance order; the copy holds the same item
		// objects, so setSortLetters also changes the entries of items.
		itemsByName = new ArrayList<CommunityListItem>(temps);
		for (int i = 0; i < itemsByName.size(); i++) {
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(itemsByName.get(i).getCommunityName());
			// Only the first pinyin letter is kept, upper-cased: an A–Z letter becomes the sort
			// letter, anything else becomes "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				itemsByName.get(i).setSortLetters(sortString.toUpperCase());
			} else {
				itemsByName.get(i).setSortLetters("#");
			}
			// The item first in server order is then relabelled "↑", which getPositionForSection
			// maps to row 0.
			if (i == 0) {
				itemsByName.get(i).setSortLetters("↑");
			}
		}
		// 根据a-z进行排序源数据
		Collections.sort(itemsByName, pinyinComparator);
	}

	/**
	 * <社区列表>拉取数据
	 */
	private void getCommunityList(final int viewtype) {

		// 如果是刷新
		if (viewtype == 0) {
			items.clear();
			adapter.notifyDataSetChanged();
		}
		// 按已加载的条数计算要请求的页码
		page = items.size() / pageSize + 1;
		// Shown here and cancelled by the handler on success or error.
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("latitude", lat);
		mHashMap.put("longitude", lon);
		mHashMap.put("cityId", Contacts.cityId);
		mHashMap.put("pageSize", pageSize);
		mHashMap.put("currentPage", page);
		// The sign input concatenates cityId, pageSize and page, e.g. cityId 101, size 10, page 2
		// gives "101102", which is passed to createSign.
		mHashMap.put(
				"sign",
				MD5Util.createSign(new StringBuilder(String
						.valueOf(Contacts.cityId)).append(pageSize)
						.append(page).toString()));

		MyApplication.getInstance().logout("getCommunityList----" + mHashMap.toString());
		AsyncRunner.getInstance().request(Contacts.COMMUNITY_LIST, "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {

						sendToHandler(0, "\u8bf7\u6c42\u5931\u8d25,\u53ef\u80fd\u6709\u4ee5\u4e0b\u7684\u539f\u56e0:\n 1.\u8bf7\u6c42\u7684\u670d\u52a1\u5668\u5f02\u5e38. \n 2.\u4f60\u7684\u7f51\u7edc\u5f02\u5e38,\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc.");
					}

					@Override
					public void onComplete(String values) {
						MyApplication.getInstance().logout("getCommunityList----" + values);
						try {

							JSONObject jsonObject = new JSONObject(values);
							// Only code "1" counts as success; any other code toasts the server's
							// message. A missing field or non-numeric count throws and ends in the
							// parse-error toast, with items unchanged.
							if (jsonObject.getString("code").equals("1")) {

								totalcount = Integer.valueOf(jsonObject
										.getString("totalcount"));
								totalPage = Integer.valueOf(jsonObject
										.getString("totalpage"));
								// pageItems holds just the page being parsed and is appended to
								// items later, on the UI thread.
								List<CommunityListItem> pageItems = new ArrayList<CommunityListItem>();

								JSONArray jsonArray = new JSONArray(jsonObject
										.getString("communityList"));
								for (int i = 0; i < jsonArray.length(); i++) {
									CommunityListItem item = new CommunityListItem();
									item.setAddress(jsonArray.getJSONObject(i)
											.getString("address"));
									// The logo is stored as a full path by prefixing
									// Contacts.FILE_ADDRESS to the value from the response.
									item.setCommunityLogo(new StringBuilder(
											String.valueOf(Contacts.FILE_ADDRESS))
											.append(jsonArray.getJSONObject(i)
													.getString("communityLogo"))
											.toString());
									item.setDistance(jsonArray.getJSONObject(i)
											.getString("distance"));
									item.setDetail(jsonArray.getJSONObject(i)
											.getString("detail"));
									item.setHotline(jsonArray.getJSONObject(i)
											.getString("hotline"));
									item.setStreetId(jsonArray.getJSONObject(i)
											.getString("streetId"));
									item.setCommunityType(jsonArray
											.getJSONObject(i).getString(
													"communityType"));
									item.setCommunityName(jsonArray
											.getJSONObject(i).getString(
													"communityName"));
									item.setIntro(jsonArray.getJSONObject(i)
											.getString("intro"));
									item.setCommunityId(jsonArray
											.getJSONObject(i).getString(
													"communityId"));
									pageItems.add(item);
								}

								handler.sendMessage(handler.obtainMessage(1, pageItems));
							} else {
								sendToHandler(0,
										jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}
					}
				});
	}
	
	/**
	 * 记录足迹
	 */
	private void remenberFP() {

		// The sign input is communityId followed by userId, the same two values put in the map.
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign", MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		mHashMap.put("communityId", Contacts.communityId);
		mHashMap.put(
				"sign",
				MD5Util.createSign(new StringBuilder(String
						.valueOf(Contacts.communityId))
						.append(MyApplication.getInstance()
								.getSharedPreferences().getString("userId"))
						.toString()));
		AsyncRunner.getInstance().request(Contacts.COMMUNITY_FOOTPRINT, "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "\u8bf7\u6c42\u5931\u8d25,\u53ef\u80fd\u6709\u4ee5\u4e0b\u7684\u539f\u56e0:\n 1.\u8bf7\u6c42\u7684\u670d\u52a1\u5668\u5f02\u5e38. \n 2.\u4f60\u7684\u7f51\u7edc\u5f02\u5e38,\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc.");
					}

					@Override
					public void onComplete(String values) {
						MyApplication.getInstance().logout("remenberFP----" + values);
						try {
							JSONObject jsonObject = new JSONObject(values);
							// A parse failure here is only printed, with no toast, while a network
							// failure still toasts through what 0.
							if (jsonObject.getString("code").equals("1")) {
								sendToHandler(11, "");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

}
