/*
 * Shows a paged list of nearby shops around a location and lets the user narrow it with a
 * two-level category menu, a feature filter and a sort order, each opened as a drop-down panel
 * over a dimming layer. A change of filter or location, or a pull-to-refresh, calls loadNearby(0),
 * which clears the list and posts a signed request. Scrolling to the bottom calls loadNearby(1) to
 * append the next page. Network callbacks never touch views: they post numbered messages to
 * handler, which updates the lists, menus, error panel and loading dialog. The filter fields
 * typeId, speTypeId, sortId, lat and lon are shared state read by each request, so they must be
 * set before loadNearby runs.
 */
package com.brinetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.brinetro.activity.house.HousePropertyActivity;
import com.brinetro.activity.nearby.LiveServiceActivity;
import com.brinetro.activity.nearby.ProductActivity;
import com.brinetro.activity.other.NearbyMapActivity;
import com.brinetro.activity.other.NearbySelectMapActivity;
import com.brinetro.adapter.NearbyAdapter;
import com.brinetro.adapter.NearbyFeatureAdapter;
import com.brinetro.adapter.NearbySortAdapter;
import com.brinetro.adapter.PopOneListAdapter;
import com.brinetro.adapter.PopTwoListAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.Nearby;
import com.brinetro.bean.NearbyFeature;
import com.brinetro.bean.NearbySort;
import com.brinetro.bean.PopOne;
import com.brinetro.bean.PopTwo;
import com.brinetro.db.SQLHandle;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.view.Loading;
import com.brinetro.view.RefreshableView;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity implements the click, item-click, pull-to-refresh and scroll listeners itself, so
 * one onClick and one onItemClick switch on the view id to route the header buttons and the four
 * menu lists.
 */
public class NearbyActivity extends ParentActivity implements OnClickListener,
		OnItemClickListener, RefreshableView.PullToRefreshListener,
		OnScrollListener {
	Button back_btn;
	Button map_btn;
	PopOneListAdapter popOneListAdapter;
	PopTwoListAdapter popTwoListAdapter;
	NearbyFeatureAdapter featureAdapter;
	NearbySortAdapter sortAdapter;
	NearbyAdapter shopListAdapter;

	LinearLayout list_menu_layout_classify; // 筛选的layout
	LinearLayout list_menu_layout_feature; // 特色的layout
	LinearLayout list_menu_layout_sort; // 排序的layout

	ImageView classify_img;
	ImageView feature_img;
	ImageView sort_img;

	LinearLayout classify_layout;
	LinearLayout feature_layout;
	LinearLayout sort_layout;
	RelativeLayout rl_location;

	ListView leftMenuListView;
	ListView rightMenuListView;
	ListView featureMenuListView;
	ListView sortMenuListView;
	ListView shopListView;

	RefreshableView refreshableView; // 可以刷新的组件

	TextView error_tip_tv;
	Button refresh_btn;
	ImageView search_btn;

	TextView address_tv;
	TextView classify_tv;
	TextView feature_tv;
	TextView sort_tv;

	LinearLayout error_layout;
	LinearLayout vBlack_Layout;

	/**
	 * Rows behind the two category columns: leftMenuData holds the top-level types and
	 * rightMenuData the sub-types of the chosen top-level row; only handler messages 3 and 4 add
	 * rows to them.
	 */
	ArrayList<PopOne> leftMenuData;
	ArrayList<PopTwo> rightMenuData;
	/**
	 * features and sorts start as local defaults from loadFeature and loadSort; loadFea later
	 * replaces features with the server's list.
	 */
	ArrayList<NearbyFeature> features;
	ArrayList<NearbySort> sorts;
	/**
	 * The list shown in shopListView: message 20 clears it before a fresh search and message 1
	 * appends to it, so page n's rows follow page n-1's.
	 */
	ArrayList<Nearby> nearbies;
	/**
	 * Request code for the location picker started from rl_location; onActivityResult only reacts
	 * to a result that comes back under this code.
	 */
	public static int CODE = 15;

	SQLHandle sqlHandle;

	Loading loading;
	/**
	 * Index of the highlighted left-menu row, so the next tap can reset that row's background
	 * before marking the new one; starts at 0.
	 */
	int lastClickItemToLeft;

	// 各菜单的默认选择项
	PopOne currentPopOne = null;
	/**
	 * Last chosen entries, handed to the adapters through setCurrent or setOld each time the
	 * matching menu opens.
	 */
	PopTwo currentPopTwo = null;
	NearbyFeature currentFeature = null;
	NearbySort currentSort = null;

	Intent intent;
	/**
	 * Filter values sent with each shop request: speTypeId holds the chosen category id, typeId
	 * the chosen feature id and sortId the chosen sort id. isBuy is recomputed for each tapped
	 * shop and passed to ProductActivity.
	 */
	private String typeId = "";
	private String speTypeId = "";
	private String sortId = "";
	private String isBuy = "0";

	/**
	 * lat and lon are kept as strings because they go straight into the request map and the
	 * signature.
	 */
	String current_citycode = "";
	String lon = "";
	String lat = "";
	/**
	 * Paging state: page is 1-based, pagesize is the number of rows per page, and totals is the
	 * server's total count from the last successful reply.
	 */
	int page = 1;
	int pagesize = 10;
	int totals;

	boolean isClassifyExpand = false; // 分类是否展开了
	boolean isFeatureExpand = false; // 特色是否展开了
	boolean isSortExpand = false; // 排序是否展开了
	boolean isLocation = false;
	/**
	 * Raw shopList JSON text of the latest successful reply, passed unchanged to NearbyMapActivity
	 * as the "map" extra.
	 */
	private String mapStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_nearby);

		initUI();
	}

	/**
	 * Guards against overlapping page loads from onScroll: it is set when a next-page request
	 * starts and cleared by message 0 or 1.
	 */
	boolean isLoading = false;

	/**
	 * Builds the screen and starts the first search. The feature and sort defaults are created
	 * before the adapters are attached, and then either a cached location or a fresh location fix
	 * drives the first loadNearby(0).
	 */
	private void initUI() {
		// Matches the first entry built by loadSort, so the sort menu and the first request agree.
		sortId = "2";
		sqlHandle = new SQLHandle(this);
		leftMenuData = new ArrayList<PopOne>();
		rightMenuData = new ArrayList<PopTwo>();
		nearbies = new ArrayList<Nearby>();
		loading = new Loading(this);
		// The handler cancels this dialog when message 0, 1, 3 or 6 arrives.
		loading.setCancelable(true);

		// Must run before the adapters below receive features and sorts; otherwise setData would
		// be handed null.
		loadFeature();
		loadSort();

		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		back_btn.setOnClickListener(this);
		map_btn = (Button) findViewById(R.id.map_btn);
		map_btn.setOnClickListener(this);

		classify_layout = (LinearLayout) findViewById(R.id.classify_layout);
		feature_layout = (LinearLayout) findViewById(R.id.feature_layout);
		sort_layout = (LinearLayout) findViewById(R.id.sort_layout);
		error_layout = (LinearLayout) findViewById(R.id.error_layout);

		list_menu_layout_classify = (LinearLayout) findViewById(R.id.l_layout_list_menu_classify);
		list_menu_layout_feature = (LinearLayout) findViewById(R.id.l_layout_list_menu_feature);
		list_menu_layout_sort = (LinearLayout) findViewById(R.id.l_layout_list_menu_sort);

		leftMenuListView = (ListView) findViewById(R.id.left_list);
		rightMenuListView = (ListView) findViewById(R.id.right_list);
		featureMenuListView = (ListView) findViewById(R.id.feature_list);
		sortMenuListView = (ListView) findViewById(R.id.sort_list);

		shopListView = (ListView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_its_switch);
		refreshableView = (RefreshableView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_voice_mode);

		address_tv = (TextView) findViewById(R.id.address_tv);
		feature_tv = (TextView) findViewById(R.id.feature_name);
		sort_tv = (TextView) findViewById(R.id.sort_name);
		classify_tv = (TextView) findViewById(R.id.classify_name);
		error_tip_tv = (TextView) findViewById(R.id.error_tip_tv);
		refresh_btn = (Button) findViewById(R.id.refresh_btn);
		search_btn = (ImageView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_toast_network_unconnected);

		feature_img = (ImageView) findViewById(R.id.feature_img);
		sort_img = (ImageView) findViewById(R.id.sort_img);
		classify_img = (ImageView) findViewById(R.id.classify_img);

		vBlack_Layout = (LinearLayout) findViewById(R.id.black_bg_layer);
		rl_location = (RelativeLayout) findViewById(R.id.rl_location);

		// 设置下拉跟刷新的监听
		refreshableView.setOnRefreshListener(this, 0);
		// 隐藏列表界左的内容，实现类似没展开的效果
		vBlack_Layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the dim layer closes whichever menu is open and resets all three
				// expanded flags, so the next header tap opens a menu instead of closing one.
				isClassifyExpand = false;
				isSortExpand = false;
				isFeatureExpand = false;
				list_menu_layout_feature.setVisibility(View.GONE);
				list_menu_layout_sort.setVisibility(View.GONE);
				list_menu_layout_classify.setVisibility(View.GONE);

				vBlack_Layout.setVisibility(View.GONE);
			}
		});
		rl_location.setOnClickListener(this);
		classify_layout.setOnClickListener(this);
		feature_layout.setOnClickListener(this);
		sort_layout.setOnClickListener(this);

		leftMenuListView.setOnItemClickListener(this);
		rightMenuListView.setOnItemClickListener(this);
		featureMenuListView.setOnItemClickListener(this);
		sortMenuListView.setOnItemClickListener(this);

		refresh_btn.setOnClickListener(this);
		search_btn.setOnClickListener(this);

		// 分类 两侧的listview 设置适配器
		popOneListAdapter = new PopOneListAdapter(this);
		popOneListAdapter.setData(leftMenuData);
		leftMenuListView.setAdapter(popOneListAdapter);
		popTwoListAdapter = new PopTwoListAdapter(this);
		popTwoListAdapter.setData(rightMenuData);
		rightMenuListView.setAdapter(popTwoListAdapter);

		// 特色 listview 设置适配器
		featureAdapter = new NearbyFeatureAdapter(this);
		featureAdapter.setData(features);
		featureMenuListView.setAdapter(featureAdapter);

		// 排序 lsitview 设置适配器
		sortAdapter = new NearbySortAdapter(this);
		sortAdapter.setData(sorts);
		sortMenuListView.setAdapter(sortAdapter);

		nearbies.clear();
		// 附近商家
		shopListAdapter = new NearbyAdapter(this);
		shopListAdapter.setLayoutInflater(getLayoutInflater());
		shopListAdapter.update(nearbies);
		shopListView.setAdapter(shopListAdapter);
		// The activity itself handles scrolling to trigger next-page loads; item taps get their
		// own listener below.
		shopListView.setOnScrollListener(this);
		shopListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This is the same routing as the list case in onItemClick. isBuy is "1" when
				// any id in the comma-separated list is "2".
				String[] spe_Ids = nearbies.get(position).getSpe_Id().split(",");
				// Reset before the loop so a shop never keeps the previous shop's value; for
				// example, "1,2,3" gives "1" and "1,3" gives "0".
				isBuy = "0";
				for (int i = 0; i < spe_Ids.length; i++) {
					if (spe_Ids[i].equals("2")) {
						isBuy = "1";
					}
				}
				// A templateid of "01" opens HousePropertyActivity and "02" opens
				// LiveServiceActivity; an empty value or "00" opens ProductActivity with the isBuy
				// flag, and any other code starts nothing.
				if (!TextUtils.isEmpty(nearbies.get(position).getShop_type())
						&& !nearbies.get(position).getShop_type().equals("00")) {
					if (nearbies.get(position).getShop_type().equals("01")) {
						intent = new Intent(NearbyActivity.this,
								HousePropertyActivity.class);
						intent.putExtra("title", nearbies.get(position)
								.getShop_Name());
						intent.putExtra("adID", nearbies.get(position)
								.getShop_Id());
						startActivity(intent);
					} else if (nearbies.get(position).getShop_type()
							.equals("02")) {
						intent = new Intent(NearbyActivity.this,
								LiveServiceActivity.class);
						intent.putExtra("shopname", nearbies.get(position)
								.getShop_Name());
						intent.putExtra("shopId", nearbies.get(position)
								.getShop_Id());
						startActivity(intent);
					}
				} else {
					intent = new Intent(NearbyActivity.this,
							ProductActivity.class);
					intent.putExtra("shop_id",
							nearbies.get(position).getShop_Id());
					intent.putExtra("shop_name",
							nearbies.get(position).getShop_Name());
					intent.putExtra("buy", isBuy);
					startActivity(intent);
				}
			}
		});
		// The static Contacts values are reused when the address is non-empty and both coordinates
		// are above zero; for example, lat 30.2 with lon 120.1 passes, while a lon of 0 starts a
		// new location fix instead.
		addressStr = Contacts.address;
		// 设置位置
		if (addressStr != null && !"".equals(addressStr)
				&& Contacts.lat > 0 && Contacts.lon > 0) {
			address_tv.setText(addressStr);
			sendToHandler(8, null);
			page = 1;
			lat = String.valueOf(Contacts.lat);
			lon = String.valueOf(Contacts.lon);
			current_citycode = Contacts.cityId;
			loadNearby(0);
		} else {
			// Without a usable cached location, the first search waits for the fix; onLocation
			// fills the address label and the coordinates before calling loadNearby(0).
			setLocationListener(new LocationListener() {
				@Override
				public void onLocation(BDLocation location) {
					address_tv.setText("当前位置" + location.getAddrStr());
					addressStr = location.getAddrStr();
					// The fix goes to the shared Contacts coordinates and to this request's lat and lon.
					Contacts.lat = location.getLatitude();
					Contacts.lon = location.getLongitude();
					lat = String.valueOf(Contacts.lat);
					lon = String.valueOf(Contacts.lon);
					loadNearby(0);
				}

			});
			this.startLocation();
		}

		// When speTypeId already holds one of the ids "1" to "4", the category label gets the
		// matching name: through message 7 when an address is known, or set directly after
		// starting location and clearing the list. Any other id leaves the label as it is.
		typeId = "";
		if (speTypeId != "") {
			if (addressStr != "") {
				address_tv.setText(addressStr);
				if (speTypeId.equals("2")) {
					sendToHandler(7, "日用百货");
				} else if (speTypeId.equals("1")) {
					sendToHandler(7, "餐饮美食");
				} else if (speTypeId.equals("3")) {
					sendToHandler(7, "生鲜食品");
				} else if (speTypeId.equals("4")) {
					sendToHandler(7, "休闲娱乐");
				}
			} else {
				address_tv.setText(addressStr);
				startLocation();
				if (speTypeId.equals("2")) {
					this.nearbies.clear();
					shopListAdapter.update(nearbies);
					shopListAdapter.notifyDataSetChanged();
					classify_tv.setText("日用百货");
				} else if (speTypeId.equals("1")) {
					this.nearbies.clear();
					shopListAdapter.update(nearbies);
					shopListAdapter.notifyDataSetChanged();
					classify_tv.setText("餐饮美食");
				} else if (speTypeId.equals("3")) {
					this.nearbies.clear();
					shopListAdapter.update(nearbies);
					shopListAdapter.notifyDataSetChanged();
					classify_tv.setText("生鲜食品");
				} else if (speTypeId.equals("4")) {
					this.nearbies.clear();
					shopListAdapter.update(nearbies);
					shopListAdapter.notifyDataSetChanged();
					classify_tv.setText("休闲娱乐");
				}
				shopListAdapter.notifyDataSetChanged();
			}
		}
		// Fetches the server's feature list; message 15 swaps it into the feature adapter.
		loadFea();
		// Stays up until message 0 or 1 reaches the handler.
		loading.show();
	}

	/**
	 * Wraps what and a String payload in a Message for handler, so callers on any thread get their
	 * UI work done on the main thread, where the handler was created with the activity.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = msg;
		handler.sendMessage(message);
	}

	/**
	 * 加载列表的动画效果
	 * 
	 * @param listView
	 */
	public void loadListAnimation(ListView listView) {
		// Gives the list a layout animation for its rows; a delay of 0 with order 0 starts every
		// row's animation together.
		Animation animation = AnimationUtils.loadAnimation(this,
				com.baidu.navisdk.R.anim.nsdk_anim_rg_down_in);
		LayoutAnimationController lac = new LayoutAnimationController(animation);
		lac.setDelay(0);
		lac.setOrder(0);
		listView.setLayoutAnimation(lac);
	}

	@Override
	public void onClick(View view) {
		// The three menus are mutually exclusive: opening one resets the other two flags and arrow
		// icons and hides their panels.
		switch (view.getId()) {
		// The back button closes the screen.
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			this.finish();
			break;
		// 搜索页面
		case com.baidu.navisdk.R.string.nsdk_string_rp_toast_network_unconnected:
			// Leaving for the search or map screen collapses any open menu first.
			Intent intent = new Intent(NearbyActivity.this,
					SearchAllActivity.class);
			intent.putExtra("keyword","");
			startActivity(intent);
			isClassifyExpand = false;
			isSortExpand = false;
			isFeatureExpand = false;
			list_menu_layout_feature.setVisibility(View.GONE);
			list_menu_layout_sort.setVisibility(View.GONE);
			list_menu_layout_classify.setVisibility(View.GONE);
			vBlack_Layout.setVisibility(View.GONE);
			break;
		// 刷新页面
		case R.id.refresh_btn:
			error_layout.setVisibility(View.GONE);
			// A retry from the error panel restarts at page 1 with a cleared list.
			page = 1;
			loadNearby(0);
			break;
		// 转到地图页面
		case R.id.map_btn:
			intent = new Intent(NearbyActivity.this, NearbyMapActivity.class);
			// mapStr stays null until the first successful shop reply.
			intent.putExtra("map", mapStr);
			intent.putExtra("lat", lat);
			intent.putExtra("lon", lon);
			MyApplication.getInstance().logout(
					"map::::>" + mapStr + "---lat====>" + lat
							+ "=-----=====>lon++" + lon);
			startActivity(intent);
			isClassifyExpand = false;
			isSortExpand = false;
			isFeatureExpand = false;
			list_menu_layout_feature.setVisibility(View.GONE);
			list_menu_layout_sort.setVisibility(View.GONE);
			list_menu_layout_classify.setVisibility(View.GONE);
			vBlack_Layout.setVisibility(View.GONE);
			break;
		case R.id.rl_location:
			intent = new Intent(NearbyActivity.this,
					NearbySelectMapActivity.class);
			intent.putExtra("type", "near");
			// The picker's answer arrives in onActivityResult under CODE.
			startActivityForResult(intent, CODE);
			isClassifyExpand = false;
			isSortExpand = false;
			isFeatureExpand = false;
			list_menu_layout_feature.setVisibility(View.GONE);
			list_menu_layout_sort.setVisibility(View.GONE);
			list_menu_layout_classify.setVisibility(View.GONE);
			break;
		// 设置 分类所对应的 内容点击事件
		case R.id.classify_layout:
			error_layout.setVisibility(View.GONE);
			// Opening the category menu clears both columns and requests the top level with an
			// empty parentId; the panel only becomes visible in message 3, once the rows have
			// arrived.
			if (!isClassifyExpand) { // 展开
				loading.show();
				this.leftMenuData.clear();
				this.rightMenuData.clear();
				isClassifyExpand = true;
				loadClassify(3, "");
			} else {
				isClassifyExpand = false;
				list_menu_layout_classify.setVisibility(View.GONE);
				vBlack_Layout.setVisibility(View.GONE);
				classify_img.setBackgroundResource(R.drawable.icon_down);
			}
			isSortExpand = false;
			isFeatureExpand = false;
			feature_img.setBackgroundResource(R.drawable.icon_down);
			sort_img.setBackgroundResource(R.drawable.icon_down);
			list_menu_layout_feature.setVisibility(View.GONE);
			list_menu_layout_sort.setVisibility(View.GONE);
			break;
		// 设置 特色所对应的 内容点击事件
		case R.id.feature_layout:
			error_layout.setVisibility(View.GONE);
			// The feature menu needs no request, so message 5 opens it straight away from the
			// current features list.
			if (!isFeatureExpand) { // 展开
				isFeatureExpand = true;
				sendToHandler(5, "成功");
			} else {
				isFeatureExpand = false;
				list_menu_layout_feature.setVisibility(View.GONE);
				vBlack_Layout.setVisibility(View.GONE);
				feature_img.setBackgroundResource(R.drawable.icon_down);
			}
			isClassifyExpand = false;
			isSortExpand = false;
			sort_img.setBackgroundResource(R.drawable.icon_down);
			classify_img.setBackgroundResource(R.drawable.icon_down);
			list_menu_layout_classify.setVisibility(View.GONE);
			list_menu_layout_sort.setVisibility(View.GONE);
			break;
		// 设置 排序所对应的 内容点击事件
		case R.id.sort_layout:
			error_layout.setVisibility(View.GONE);
			if (!isSortExpand) { // 展开
				// Message 6 cancels this dialog when the sort panel opens.
				loading.show();
				isSortExpand = true;
				sendToHandler(6, "成功");
			} else {
				isSortExpand = false;
				list_menu_layout_sort.setVisibility(View.GONE);
				vBlack_Layout.setVisibility(View.GONE);
				sort_img.setBackgroundResource(R.drawable.icon_down);
			}
			isClassifyExpand = false;
			isFeatureExpand = false;
			feature_img.setBackgroundResource(R.drawable.icon_down);
			classify_img.setBackgroundResource(R.drawable.icon_down);
			list_menu_layout_classify.setVisibility(View.GONE);
			list_menu_layout_feature.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Menu taps are routed by list id; each tap that settles a filter resets page to 1 and
		// reloads with loadNearby(0).
		switch (adapterView.getId()) {

		case com.baidu.navisdk.R.string.nsdk_string_rg_menu_its_switch:
			String[] spe_Ids = nearbies.get(position).getSpe_Id().split(",");
			isBuy = "0";
			for (int i = 0; i < spe_Ids.length; i++) {
				if (spe_Ids[i].equals("2")) {
					isBuy = "1";
				}
			}
			if (!TextUtils.isEmpty(nearbies.get(position).getShop_type())
					&& !nearbies.get(position).getShop_type().equals("00")) {
				if (nearbies.get(position).getShop_type().equals("01")) {
					intent = new Intent(NearbyActivity.this,
							HousePropertyActivity.class);
					intent.putExtra("title", nearbies.get(position)
							.getShop_Name());
					intent.putExtra("adID", nearbies.get(position).getShop_Id());
					startActivity(intent);
				} else if (nearbies.get(position).getShop_type().equals("02")) {
					intent = new Intent(NearbyActivity.this,
							LiveServiceActivity.class);
					intent.putExtra("shopname", nearbies.get(position)
							.getShop_Name());
					intent.putExtra("shopId", nearbies.get(position).getShop_Id());
					startActivity(intent);
				}
			} else {
				intent = new Intent(NearbyActivity.this, ProductActivity.class);
				intent.putExtra("shop_id", nearbies.get(position).getShop_Id());
				intent.putExtra("shop_name", nearbies.get(position)
						.getShop_Name());
				intent.putExtra("buy", isBuy);
				startActivity(intent);
			}
			// After a detail screen is started, the menus are collapsed as well.
			isClassifyExpand = false;
			isSortExpand = false;
			isFeatureExpand = false;
			list_menu_layout_feature.setVisibility(View.GONE);
			list_menu_layout_sort.setVisibility(View.GONE);
			list_menu_layout_classify.setVisibility(View.GONE);
			vBlack_Layout.setVisibility(View.GONE);
			break;
		case R.id.left_list:
			// A left row other than the first loads its sub-types and moves the highlight, while
			// the first row clears the category filter and reloads at once. For example, tapping
			// row 3 after row 1 turns row 1 "#FFFFFF", row 3 "#32c1fd", and sets
			// lastClickItemToLeft to 3.
			currentPopOne = leftMenuData.get(position);
			if (position > 0) {
				this.rightMenuData.clear();
				popTwoListAdapter.notifyDataSetChanged();
				// The row's spe_Id, read from shopTypeId, becomes the parentId, and what 4 sends
				// the reply to the right column.
				loadClassify(4, this.leftMenuData.get(position).getSpe_Id());
				leftMenuData.get(lastClickItemToLeft).setItemBgColor("#FFFFFF");
				leftMenuData.get(position).setItemBgColor("#32c1fd");
				popOneListAdapter.notifyDataSetChanged();
				lastClickItemToLeft = position;
			} else {
				list_menu_layout_classify.setVisibility(View.GONE);
				speTypeId = "";
				classify_tv.setText(leftMenuData.get(position).getName());
				sendToHandler(8, null);
				page = 1;
				loadNearby(0);
			}
			break;
		case R.id.right_list: // 右侧 listview item的点击事件
			list_menu_layout_classify.setVisibility(View.GONE);
			// The tapped sub-type's id becomes speTypeId; row 0 shows the parent row's name in the
			// label instead of its own.
			speTypeId = rightMenuData.get(position).getSpe_Id();
			currentPopTwo = rightMenuData.get(position);
			if (position == 0) {
				classify_tv.setText(currentPopOne.getName());
			} else {
				classify_tv.setText(rightMenuData.get(position).getName());
			}
			sendToHandler(8, null);
			page = 1;
			loadNearby(0);
			break;
		case R.id.feature_list: // 特色列表点击事件
			currentFeature = features.get(position);
			// The feature id goes into typeId, which loadNearby sends under the key speTypeId; the
			// first default entry has id "", so an empty value is sent.
			typeId = features.get(position).getId();
			feature_tv.setText(features.get(position).getName());
			sendToHandler(8, null);
			page = 1;
			loadNearby(0);
			break;
		case R.id.sort_list: // 排序列表点击事件
			currentSort = sorts.get(position);
			// sortId is sent under the key sort; the defaults are "2", "0", "1" and "3" in menu
			// order.
			sortId = sorts.get(position).getId();
			sort_tv.setText(sorts.get(position).getName());
			sendToHandler(8, null);
			page = 1;
			loadNearby(0);
			break;
		}
	}

	@Override
	public void onDestroy() {
		isClassifyExpand = false;
		isSortExpand = false;
		isFeatureExpand = false;
		list_menu_layout_feature.setVisibility(View.GONE);
		list_menu_layout_sort.setVisibility(View.GONE);
		list_menu_layout_classify.setVisibility(View.GONE);
		super.onDestroy();
	}

	/**
	 * Created during activity construction on the main thread, so every message runs there. Codes:
	 * 0 error, 1 shop page, 3 top categories, 4 sub-categories, 5 open features, 6 open sorts, 7
	 * category label, 10 end refresh, 15 reload features, 20 clear the shop list.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 失败
			case 0:
				// Each sender of code 0 passes a non-null String, which toString relies on.
				error_tip_tv.setText(msg.obj.toString());
				shopListView.setVisibility(View.GONE);
				// The error panel is shown only if the category menu was not expanded; after that,
				// all three flags are reset anyway.
				if (!isClassifyExpand) {
					error_layout.setVisibility(View.VISIBLE);
				}
				isClassifyExpand = false;
				isFeatureExpand = false;
				isSortExpand = false;
				refreshableView.finishRefreshing();

				// A failed next-page load rolls page back, so the next scroll to the bottom asks
				// for the same page again; for example, if page 3 fails, page becomes 2 and
				// onScroll raises it to 3 once more.
				if (isLoading && page > 1)
					page -= 1;
				isLoading = false;
				loading.cancel();
				break;
			// 附近商家列表
			case 1:
				// Rows are appended, not replaced. A fresh search relies on message 20, which
				// loadNearby(0) posts before its request, so the clear is handled before this
				// append.
				nearbies.addAll((ArrayList<Nearby>) msg.obj);

				list_menu_layout_classify.setVisibility(View.GONE);
				list_menu_layout_feature.setVisibility(View.GONE);
				list_menu_layout_sort.setVisibility(View.GONE);
				vBlack_Layout.setVisibility(View.GONE);

				isClassifyExpand = false;
				isFeatureExpand = false;
				isSortExpand = false;

				classify_img.setBackgroundResource(R.drawable.icon_down);
				feature_img.setBackgroundResource(R.drawable.icon_down);
				sort_img.setBackgroundResource(R.drawable.icon_down);
				// Because nearbies accumulates, the not-found panel appears only when no page so
				// far has added rows.
				if (nearbies.size() > 0) {
					shopListView.setVisibility(View.VISIBLE);
					error_layout.setVisibility(View.GONE);
					shopListAdapter.update(nearbies);
					shopListAdapter.notifyDataSetChanged();
					refreshableView.finishRefreshing();

				} else {
					shopListView.setVisibility(View.GONE);
					error_tip_tv.setText("没找到附近商家，再刷新看看!");
					error_layout.setVisibility(View.VISIBLE);
					refreshableView.finishRefreshing();
				}
				loading.cancel();
				isLoading = false;
				break;
			// 分类数据
			case 3:
				// Appends to the left list that the header tap cleared, then opens the panel with
				// currentPopOne marked as current.
				leftMenuData.addAll((ArrayList<PopOne>) msg.obj);
				classify_img.setBackgroundResource(R.drawable.icon_down_press);
				list_menu_layout_classify.setVisibility(View.VISIBLE);
				vBlack_Layout.setVisibility(View.VISIBLE);
				popOneListAdapter.setCurrent(currentPopOne);
				popOneListAdapter.notifyDataSetChanged();
				loading.cancel();
				loadListAnimation(leftMenuListView);
				break;
			case 4:
				// Only the latest reply's sub-types stay.
				rightMenuData.clear();
				rightMenuData.addAll((ArrayList<PopTwo>) msg.obj);
				if (rightMenuData.size() == 0) {
					rightMenuListView.setVisibility(View.GONE);
				}
				popTwoListAdapter.setOld(currentPopTwo);
				popTwoListAdapter.notifyDataSetChanged();
				rightMenuListView.setVisibility(View.VISIBLE);
				loadListAnimation(rightMenuListView);
				break;
			// 特色
			case 5:
				feature_img.setBackgroundResource(R.drawable.icon_down_press);
				list_menu_layout_feature.setVisibility(View.VISIBLE);
				vBlack_Layout.setVisibility(View.VISIBLE);
				// Hands the last chosen feature to the adapter before the redraw.
				featureAdapter.setOld(currentFeature);
				featureAdapter.notifyDataSetChanged();
				loadListAnimation(featureMenuListView);
				break;
			// 排序
			case 6:
				sort_img.setBackgroundResource(R.drawable.icon_down_press);
				list_menu_layout_sort.setVisibility(View.VISIBLE);
				vBlack_Layout.setVisibility(View.VISIBLE);
				sortAdapter.setOld(currentSort);
				sortAdapter.notifyDataSetChanged();
				loading.cancel();
				loadListAnimation(sortMenuListView);
				break;
			// 修改分类的名字
			case 7:
				classify_tv.setText(msg.obj.toString());
				refreshableView.finishRefreshing();
				break;
			// 结束刷新
			case 10:
				refreshableView.finishRefreshing();
				break;
			case 15:
				// loadFea built a new list object, so the adapter must be given it again;
				// notifyDataSetChanged alone would not reach the new list.
				featureAdapter.setData(features);
				featureAdapter.notifyDataSetChanged();
				break;
			// 清除列表的数据
			case 20:
				// Posted by loadNearby(0) ahead of its request, so a fresh search starts from an
				// empty list.
				nearbies.clear();
				shopListAdapter.update(nearbies);
				shopListAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Local default features, usable before loadFea answers: id "" for the first entry, then ids
	 * "1" to "4".
	 */
	private void loadFeature() {
		features = new ArrayList<NearbyFeature>();
		NearbyFeature ft = new NearbyFeature();
		ft.setName("全部");
		ft.setId("");
		features.add(ft);
		ft = new NearbyFeature();
		ft.setName("兑兑碰商家");
		ft.setId("1");
		features.add(ft);
		ft = new NearbyFeature();
		ft.setName("送货上门");
		ft.setId("2");
		features.add(ft);
		ft = new NearbyFeature();
		ft.setName("营业中");
		ft.setId("3");
		features.add(ft);
		ft = new NearbyFeature();
		ft.setName("休息中");
		ft.setId("4");
		features.add(ft);
	}

	/**
	 * Posts terminalId and model to the feature-type endpoint. On code "1", the name and speTypeId
	 * fields of the data array become the new features and message 15 reloads the adapter. Any
	 * other code, a transport error or a parse error sends message 0 instead.
	 */
	private void loadFea() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		AsyncRunner.getInstance().request(Contacts.SPETYPE_LIST, "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								JSONArray jsonArray = new JSONArray(jsonObject
										.getString("data"));
								// A new list is built, leaving the one the adapter was given
								// untouched; message 15 passes the new one in.
								features = new ArrayList<NearbyFeature>();
								for (int i = 0; i < jsonArray.length(); i++) {
									NearbyFeature ft = new NearbyFeature();
									ft.setName(jsonArray.getJSONObject(i)
											.getString("name"));
									ft.setId(jsonArray.getJSONObject(i)
											.getString("speTypeId"));
									features.add(ft);
								}
								sendToHandler(15, "");
							} else {
								sendToHandler(0,
										"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}
					}
				});
	}

	/**
	 * Fixed sort choices; the first, id "2", matches the sortId set at the start of initUI.
	 */
	private void loadSort() {
		sorts = new ArrayList<NearbySort>();
		NearbySort sort = new NearbySort();
		sort.setName("默认");
		sort.setId("2");
		sorts.add(sort);
		sort = new NearbySort();
		sort.setName("离我最近");
		sort.setId("0");
		sorts.add(sort);
		sort = new NearbySort();
		sort.setName("起送金额最少");
		sort.setId("1");
		sorts.add(sort);
		sort = new NearbySort();
		sort.setName("满意度最高");
		sort.setId("3");
		sorts.add(sort);
	}

	// 加载分类
	private void loadClassify(final int what, final String parentId) {
		// Requests the shop types under parentId and reports them under the given what: 3 for the
		// top level (parentId "") into the left column, and 4 for the children of a chosen type
		// into the right column. The sign is MD5Util.createSign of parentId alone.
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("sign", MD5Util.createSign(parentId));
		mHashMap.put("parentId", parentId);
		Log.i("near", parentId);
		AsyncRunner.getInstance().request(
				Contacts.IP_ADDRESS + "AppShopType/showShopTypes.do", "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						Log.i("near", values);
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								JSONArray jsonArray = new JSONArray(jsonObject
										.getString("shopTypeList"));
								final ArrayList<PopOne> ones = new ArrayList<PopOne>();
								final ArrayList<PopTwo> twos = new ArrayList<PopTwo>();
								for (int i = 0; i < jsonArray.length(); i++) {
									// An empty parentId marks the top-level request, so its rows
									// go to the left menu. Any other parentId fills the right
									// menu. The handler adds them to the shown lists on the main
									// thread.
									if (parentId.equals("")) {
										PopOne one = new PopOne();
										one.setId(jsonArray.getJSONObject(i)
												.getString("parentId"));
										one.setName(jsonArray.getJSONObject(i)
												.getString("shopTypeName"));
										one.setSpe_Id(jsonArray
												.getJSONObject(i).getString(
														"shopTypeId"));
										one.setItemBgColor("#FFFFFF");
										ones.add(one);
									} else {
										PopTwo two = new PopTwo();
										two.setId(jsonArray.getJSONObject(i)
												.getString("parentId"));
										two.setName(jsonArray.getJSONObject(i)
												.getString("shopTypeName"));
										two.setSpe_Id(jsonArray
												.getJSONObject(i).getString(
														"shopTypeId"));
										twos.add(two);
									}
								}
								// The built list travels as the message object; sendToTarget posts
								// it to handler.
								handler.obtainMessage(what, parentId.equals("") ? ones : twos).sendToTarget();
							} else {
								sendToHandler(0,
										"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}
					}
				});
	}

	/**
	 * 加载加载数据
	 */
	private void loadNearby(int type) {
		// type 0 starts a fresh search: message 20 clears the shown rows before the request, so
		// the reply's message 1 appends to an empty list. type 1 keeps the rows and appends the
		// next page.
		if (type == 0) {
			sendToHandler(20, "");
		}
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		// The category selection travels as typeId and the feature selection as speTypeId;
		// distance is fixed at "3000", and cityId and shopName are sent empty.
		mHashMap.put("pageSize", pagesize);
		mHashMap.put("currentPage", page);
		mHashMap.put("lng", lon);
		mHashMap.put("lat", lat);
		mHashMap.put("typeId", speTypeId);
		mHashMap.put("cityId", "");
		mHashMap.put("distance", "3000");
		mHashMap.put("shopName", "");
		mHashMap.put("speTypeId", typeId);
		mHashMap.put("sort", sortId);
		mHashMap.put("currentCityId", Contacts.currentCityId);
		// The sign joins pagesize, page, speTypeId, lon, lat, typeId and sortId in that order with
		// no separators; for example, 10, 1, "", "120.1", "30.2", "", "2" gives "101120.130.22"
		// before hashing, so changing any value or the order changes the sign.
		mHashMap.put("sign",
				MD5Util.createSign(pagesize + "" + page + speTypeId + lon + lat
						+ typeId + sortId));
		Log.i("near1", Contacts.currentCityId);
		MyApplication.getInstance().logout(mHashMap.toString());
		AsyncRunner.getInstance().request(
				Contacts.SHOP_LIST, "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						Log.i("near1", values);
						try {
							MyApplication.getInstance().logout(values.toString());
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								// totals must parse as an integer; a non-numeric value throws and
								// ends in the parse-error message 0.
								totals = Integer.valueOf(jsonObject
										.getString("totals"));
								JSONArray jsonArray = new JSONArray(jsonObject
										.getString("shopList"));
								// Keeps the raw array text for the map button.
								mapStr = jsonObject
									.getString("shopList");
								ArrayList<Nearby> nearbyList = new ArrayList<Nearby>();
								for (int i = 0; i < jsonArray.length(); i++) {
									Nearby nearby = new Nearby();
									// score is read as a double and stored as text; for example,
									// 4.5 becomes "4.5".
									nearby.setRatingbarNums(String
											.valueOf(jsonArray.getJSONObject(i)
													.getDouble("score")));
									nearby.setIsInBusiness(jsonArray
											.getJSONObject(i).getString(
													"businessStatus"));
									nearby.setDelivery_Amout(jsonArray
											.getJSONObject(i).getString(
													"minAmount"));
									nearby.setShop_Address(jsonArray
											.getJSONObject(i)
											.getString("address"));
									nearby.setDistance(jsonArray
											.getJSONObject(i)
											.getString("distance"));
									nearby.setRange(jsonArray
											.getJSONObject(i)
											.getString("range"));
									nearby.setSend_Out("0");
									nearby.setShop_Id(jsonArray.getJSONObject(i)
											.getString("shopId"));
									// The logo address is FILE_ADDRESS + "/200" + logoUrl; for
									// example, logoUrl "/a.png" gives FILE_ADDRESS + "/200/a.png".
									nearby.setShop_Img(Contacts.FILE_ADDRESS
											+ "/200"
											+ jsonArray.getJSONObject(i)
													.getString("logoUrl"));
									String url = Contacts.FILE_ADDRESS + "/200"
											+ jsonArray.getJSONObject(i)
													.getString("logoUrl");
									MyApplication.getInstance().logout("url:" + url);
									nearby.setShop_Name(jsonArray
											.getJSONObject(i).getString(
													"shopName"));
									nearby.setSpe_Id(jsonArray.getJSONObject(i)
											.getString("speId"));
									// templateid becomes shop_type, which picks the detail screen
									// when the shop is tapped.
									nearby.setShop_type(jsonArray
											.getJSONObject(i).getString(
													"templateid"));
									nearbyList.add(nearby);
								}

								// Built by hand because sendToHandler only takes a String payload.
								Message message = handler.obtainMessage();
								message.what = 1;
								message.obj = nearbyList;
								handler.sendMessage(message);
							} else {
								sendToHandler(0,
										"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the picker's reply with its RESULT_CODE and non-null data counts; it replaces the
		// address, lon and lat, and restarts at page 1.
		if (requestCode == CODE
				&& resultCode == NearbySelectMapActivity.RESULT_CODE
				&& data != null) {
			MyApplication.getInstance().logout("接收：" + data.getExtras().toString());
			addressStr = data.getStringExtra("addressStr");
			address_tv.setText(addressStr);
			lon = data.getStringExtra("lon");
			lat = data.getStringExtra("lat");
			loading.show();
			page = 1;
			loadNearby(0);
		}
	}

	/**
	 * Does nothing when addressStr, lat or lon is null; otherwise it shows the current addressStr,
	 * adopts the given coordinates and restarts the search at page 1.
	 */
	public void onSelectLocation(String lat, String lon) {
		if (addressStr != null && lat != null && lon != null) {
			isLocation = true;
			address_tv.setText(addressStr);
			this.lat = lat;
			this.lon = lon;
			page = 1;
			loadNearby(0);
		}
	}

	/**
	 * Sets the category filter; it takes effect on the next loadNearby call.
	 */
	public void updateArguments(String args) {
		speTypeId = args;
	}

	@Override
	public void onRefresh() {
		sendToHandler(8, null);
		page = 1;
		loadNearby(0);
	}

	/**
	 * Address text for the header, taken from Contacts.address, a location fix or the location
	 * picker.
	 */
	private String addressStr = "";

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 滑到底部且还有未加载的数据时加载下一页
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount != 0) {
			// Loads another page only when none is in flight and the pages so far have not covered
			// totals; for example, with totals 25 and pagesize 10, page 1 (10) and page 2 (20)
			// trigger a load, but page 3 (30) does not.
			if (isLoading == false && (page * pagesize) < totals) {
				sendToHandler(8, null);
				page++;
				isLoading = true;
				loadNearby(1);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
