/*
 * Runs a housing screen that shows an advert gallery, a short list of nearby shops and a paged
 * list of house listings, filtered by sale or rent, district, price, room count, sort order and a
 * separate filter screen. Each loader posts a form request through AsyncRunner, parses the JSON
 * reply in the callback, and passes the result by message code to the main-thread handler, which
 * updates adapters and view heights. Any filter change resets paging through
 * httpLoadProductList(false), and reaching the bottom of the scroll view loads the next page. When
 * the inline filter bar scrolls out of view, a floating copy added through the WindowManager takes
 * its place and shares the same dropdowns and filter fields.
 */
package com.brinetro.activity.house;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.navisdk.R;
import com.brinetro.activity.ParentActivity;
import com.brinetro.activity.my.LoginActivity;
import com.brinetro.adapter.GuideGalleryAdapter;
import com.brinetro.adapter.GuideGalleryAdapter.CallBackSetPoints;
import com.brinetro.adapter.HousePropertyListAdapter;
import com.brinetro.adapter.NearAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.Advertusement;
import com.brinetro.bean.ExpandEntity;
import com.brinetro.bean.ExpandListEntity;
import com.brinetro.bean.HousePropertyItem;
import com.brinetro.bean.Nearby;
import com.brinetro.bean.PopMyOrderDay;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.popwindow.HouseAreaPopWindow;
import com.brinetro.popwindow.HouseAreaPopWindow.HouseAreaCallback;
import com.brinetro.popwindow.MyOrderDayPopWindow;
import com.brinetro.pulltorefresh.PullToRefreshListView;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.view.GuideGallery;
import com.brinetro.view.Loading;
import com.brinetro.view.MyScrollView;
import com.brinetro.view.MyScrollView.MyScrollListener;
import com.brinetro.view.MyScrollView.ScrollToBottomListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouseHomeActivity extends ParentActivity implements
		OnClickListener, OnItemClickListener, CallBackSetPoints{

	/**
	 * Static, so every instance shares it; onCreate copies it from Contacts.cityName, and it is
	 * passed on when the more-shops row opens HouseActivity.
	 */
	public static String cityname;
	public static int CODE = 1;
	LinearLayout pointLinear;
	private GuideGalleryAdapter imageAdapter;
	/**
	 * Index of the gallery dot that setPoints checks before resetting the dots; nothing in this
	 * class changes it from 0.
	 */
	private int positon = 0;

	private LinearLayout ll_menu, ll_area, ll_room, ll_money, ll_order, ll_select;
	private TextView tv_area, tv_room, tv_money, tv_order, tv_select;
	private RadioGroup group;
	private RadioButton radio1,radio2;
	private ImageView arrow1, arrow2, arrow3, arrow4;
	
	private List<ExpandListEntity> spe, config;
	/**
	 * Values returned by the filter screen in onActivityResult and sent with every product
	 * request; the strings start empty, and configId stays null until the first result arrives.
	 */
	private String speId = "", configId, rentalType = "", fitment = "", houseType = "";
	private ArrayList<PopMyOrderDay> sort_type,room_type,prices_rent,prices_buy;
	private HouseAreaPopWindow pop_area;
	private MyOrderDayPopWindow pop_order,pop_room,pop_price;
	private List<ExpandEntity> expandList,expandChildList;
	private List<List<ExpandEntity>> expandsonList;
	private ExpandEntity entity,entity1;
	
	private PullToRefreshListView pull_product;
	private ListView product_list;
	private List<HousePropertyItem> products;
	/**
	 * Counts product requests; each httpLoadProductList call takes the next value and tags its
	 * reply with it, so the handler can drop replies from requests that a newer one has replaced.
	 */
	private int productRequestId = 0;
	/**
	 * Height last added to layoutTop for the nearby-shop list, kept so the next nearby result can
	 * replace its share of the offset rather than add to it again.
	 */
	private int nearbyListHeight = 0;
	private HousePropertyListAdapter adapter;
	private MyScrollView scrollView;
	private View line;
	private RelativeLayout top_layout;
	
	/**
	 * Fixed query values for the nearby-shop request; lat and lon are filled from the location or
	 * from onSelectLocation before any request is sent.
	 */
	private String typeId = "5", speTypeId = "", sortId = "0",
			templateId = "01", lon = "", lat = "", price = "0";
	/**
	 * Custom price bounds from the price dropdown and area bounds from the filter screen; 0 is
	 * sent when no bound was chosen.
	 */
	private int minPrice = 0, maxPrice = 0, minArea = 0, maxArea = 0;
	/**
	 * Sort id sent as orderBy; it is set to "0" in onCreate and replaced by the sort dropdown's
	 * id.
	 */
	private String statusId;
	/**
	 * Static bitmap cache shared by all instances; the ad handler stores the placeholder image in
	 * it, and onDestroy recycles and clears every entry.
	 */
	public static Map<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();
	/**
	 * Static floating filter bar; null means it is not attached to the window manager, and
	 * removeSuspend relies on this to avoid removing it twice.
	 */
	private static View suspendView;
	/**
	 * Created once on the first showSuspend and then reused, so its height and y offset keep the
	 * values measured at that first call.
	 */
	private static WindowManager.LayoutParams suspendLayoutParams;
	private WindowManager mWindowManager;
	/**
	 * Measured filter-bar height and offset, the scroll view's top, read in onWindowFocusChanged;
	 * layoutTop is also shifted as the nearby list grows or shrinks.
	 */
	private int layoutTop, layoutHeight, myScrollViewTop;
	public ViewpagerTask timeTask = null;

	public GuideGallery images_ga;
	private List<String> imageUrls = new ArrayList<String>();
	private List<Advertusement> adverts;
	NearAdapter shopListAdapter;
	
	Button refresh_btn, back_btn;
	ArrayList<Nearby> nearbies;
	int lastClickItemToLeft;
	Loading loading;
	Intent intent;
	private boolean isSusShow = false;

	LinearLayout error_layout;
	TextView error_tip_tv;
	LinearLayout ll_shop_more;
	private ScheduledExecutorService scheduledExecutorService;

	TextView place_tv;
	ListView shopListView;
	private LinearLayout ll_room_suspend, ll_order_suspend, ll_money_suspend,
			ll_select_suspend, ll_area_suspend;
	private TextView tv_room_suspend, tv_order_suspend, tv_money_suspend,
			tv_select_suspend, tv_area_suspend;
	private View line_suspend;
	private ImageView arrow1_suspend, arrow2_suspend, arrow3_suspend, arrow4_suspend;
	private String mapStr;
	int sign = 0;
	String current_citycode = null;
	/**
	 * Paging for house listings: page1 is the page last requested, totals1 and totalpage come from
	 * the latest reply, and pagesize is five items per request.
	 */
	private int page1 = 1, pagesize = 5, totals1 = 0, totalpage = 1;
	private String send_typeId = "0",house_typeId = "0",size_typeId = "0",where_typeId = "";//出租还是出售
	private String shopMerchandiseTypeId = "";
	/**
	 * Paging for the nearby-shop request; page stays 1 in the shown code, and totals holds the
	 * server count from the last reply.
	 */
	int page = 1, pagesize_shop = 3, isLoadNearby = 1, totals;
	/**
	 * Set when a product or nearby request starts and cleared by the handler; the bottom-of-scroll
	 * listener skips loading more while it is true.
	 */
	boolean isLoading = false;
	/**
	 * True for sale and false for rent; it picks the price list, the filter-screen fields and
	 * which radio button the floating bar checks.
	 */
	boolean isLocation = false, isbuy = false;
	LinearLayout layout1,layout2,layout3,layout4,layout5;
	private String shopId = "";
	// 创建一个Handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes: 20 is a product page, 1 is the nearby-shop list, 0 is a nearby failure, 22
			// shows an optional toast and ends loading, 21 means adverts arrived, and 2000 does
			// nothing; the area loader's code 27 matches no case, so it is ignored.
			switch (msg.what) {
			case 20:// 加载商品列表成功
				// Example: request 3 is in flight when the user changes the sort and request 4
				// starts; when 3's reply arrives, arg1 is 3 and productRequestId is 4, so the page
				// is not added.
				if (msg.arg1 != productRequestId) {
					break;
				}
				isLoading = false;
				loading.cancel();
				// Page results are parsed into their own list on the network thread and only
				// appended here on the main thread, so the adapter's list is never changed off the
				// UI thread.
				products.addAll((List<HousePropertyItem>) msg.obj);
				adapter.update(products);
				DataUtil.setViewHeight(pull_product,
						DataUtil.getListViewHeight(product_list));
				// With no items, the measured list height would collapse, so the list is given a
				// fixed 200 dp and its empty area stays visible.
				if (products.size() == 0) {
					DataUtil.setViewHeight(pull_product, DataUtil.dip2px(HouseHomeActivity.this, 200));
				}
				break;
			case 1:
				// The nearby list is replaced as a whole, not appended, because each nearby
				// request fetches page 1 again.
				nearbies.clear();
				nearbies.addAll((ArrayList<Nearby>) msg.obj);
				if (nearbies.size() > 0) {
					ll_shop_more.setVisibility(View.VISIBLE);
					shopListView.setVisibility(View.VISIBLE);
					error_layout.setVisibility(View.GONE);
					shopListAdapter.update(nearbies);
					shopListAdapter.notifyDataSetChanged();
					DataUtil.setListViewHeight(shopListView);
					// The nearby-shop list sits above the filter bar, so the change in its height is
					// added to layoutTop; the scroll listener compares against this sum to decide
					// when the floating bar appears.
					int listHeight = DataUtil.getListViewHeight(shopListView);
					layoutTop += listHeight - nearbyListHeight;
					nearbyListHeight = listHeight;
				} else {
					ll_shop_more.setVisibility(View.GONE);
					shopListView.setVisibility(View.GONE);
					error_tip_tv.setText("没找到附近商家，再刷新看看!");
					error_layout.setVisibility(View.VISIBLE);
					// When the list is hidden, the height it added earlier is taken back out of
					// layoutTop; for example, a 300 px list leaves layoutTop 300 px lower.
					layoutTop -= nearbyListHeight;
					nearbyListHeight = 0;
				}
				loading.cancel();
				isLoading = false;
				break;
			// A failed nearby request hides the shop list and shows the message with the refresh
			// button's error layout.
			case 0: {
				error_tip_tv.setText(msg.obj.toString());
				shopListView.setVisibility(View.GONE);
				error_layout.setVisibility(View.VISIBLE);
				loading.cancel();
				isLoading = false;
				break;
			}
			
			// An empty message ends loading without a toast; the advert loader relies on this by
			// sending "" on failure.
			case 22: {
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					Toast.makeText(HouseHomeActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				}
				loading.cancel();
				isLoading = false;
				break;
			}

			case 21: {
				// Runs only when at least one advert image URL was parsed; with none, the gallery
				// and dots stay as they were.
				if(imageUrls.size() > 0){
					Bitmap image = BitmapFactory.decodeResource(getResources(),
							R.drawable.nsdk_drawable_bg_texture);
					// Stored under a fixed key, presumably read by the gallery adapter while
					// images load; onDestroy recycles it with the rest of the cache.
					imagesCache.put("background_non_load", image);
					imageAdapter = new GuideGalleryAdapter(HouseHomeActivity.this,
							imageUrls, HouseHomeActivity.this);
					images_ga.setAdapter(imageAdapter);

					pointLinear.invalidate();
					pointLinear.removeAllViews();
					MyApplication.getInstance().logout(
							String.valueOf(pointLinear.getChildCount()));

					// One dot per advert, the first drawn as selected; setPoints later moves the
					// selection as the gallery changes.
					for (int i = 0; i < imageUrls.size(); i++) {
						ImageView pointView = new ImageView(HouseHomeActivity.this);
						if (i == 0) {
							pointView
									.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_selector_night);
						} else {
							pointView
									.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_selector);
						}
						pointLinear.addView(pointView);
					}

					// The auto-scroll advances every 4 seconds after a first delay of 4 seconds.
					// Each successful ad load schedules one more task on the same executor while
					// it is still running.
					if (!scheduledExecutorService.isShutdown()) {
						timeTask = new ViewpagerTask();
						scheduledExecutorService.scheduleAtFixedRate(timeTask, 4, 4,
								TimeUnit.SECONDS);
					}
				}
				
				break;
			}
			// The area loader sends its failures here, so they are dropped without a toast and
			// without dismissing the loading dialog.
			case 2000:

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		// A single thread drives the advert auto-scroll; onStop and onDestroy shut it down, and
		// the ad handler then stops scheduling on it.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		setContentView(com.dravanix.activity.R.layout.activity_house_home);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		cityname = Contacts.cityName;
		// Shop id from the caller; it is passed to the buy, sell, rent and let entry screens.
		shopId = getIntent().getStringExtra("shopId");
		nearbies = new ArrayList<Nearby>();
		back_btn = (Button) findViewById(R.string.nsdk_string_rg_no_gps);
		back_btn.setOnClickListener(this);
		
		products = new ArrayList<HousePropertyItem>();
		adapter = new HousePropertyListAdapter(HouseHomeActivity.this);
		adapter.setLayoutInflater(getLayoutInflater());
		adapter.update(products);

		scrollView = (MyScrollView) findViewById(R.string.nsdk_string_cruise_new_guide_content);
		error_layout = (LinearLayout) findViewById(com.dravanix.activity.R.id.error_layout);
		shopListView = (ListView) findViewById(R.string.nsdk_string_rg_menu_its_switch);
		layout1 = (LinearLayout) findViewById(com.dravanix.activity.R.id.ll_house1);
		layout2 = (LinearLayout) findViewById(com.dravanix.activity.R.id.ll_house2);
		layout3 = (LinearLayout) findViewById(com.dravanix.activity.R.id.ll_house3);
		layout4 = (LinearLayout) findViewById(com.dravanix.activity.R.id.ll_house4);
		layout5 = (LinearLayout) findViewById(com.dravanix.activity.R.id.ll_house5);
		top_layout = (RelativeLayout) findViewById(com.dravanix.activity.R.id.rl_titlebar);
		ll_shop_more = (LinearLayout) findViewById(R.string.nsdk_string_od_resume_download);
		// The fifth entry row is hidden, though it keeps its click listener.
		layout5.setVisibility(View.GONE);

		error_tip_tv = (TextView) findViewById(com.dravanix.activity.R.id.error_tip_tv);
		loading = new Loading(HouseHomeActivity.this);
		loading.setCancelable(true);
		refresh_btn = (Button) findViewById(com.dravanix.activity.R.id.refresh_btn);
		images_ga = (GuideGallery) findViewById(com.dravanix.activity.R.id.image_wall_gallery);
		pointLinear = (LinearLayout) findViewById(com.dravanix.activity.R.id.gallery_point_linear);
		pull_product = (PullToRefreshListView) findViewById(com.dravanix.activity.R.id.lv_house);
		// The inner ListView holds the adapter and item clicks, while the PullToRefreshListView
		// wrapper is what gets resized to fit all rows.
		product_list = pull_product.getRefreshableView();
		group = (RadioGroup) findViewById(com.dravanix.activity.R.id.rg_house_type);
		radio2 = (RadioButton) findViewById(com.dravanix.activity.R.id.rb_house_button2);
		radio1 = (RadioButton) findViewById(com.dravanix.activity.R.id.rb_house_button1);
		ll_menu = (LinearLayout) findViewById(com.dravanix.activity.R.id.ll_suspend);
		ll_area = (LinearLayout) findViewById(R.string.nsdk_string_cruise_detecting_camera);
		tv_area = (TextView) findViewById(com.dravanix.activity.R.id.tv_area);
		arrow1 = (ImageView) findViewById(com.dravanix.activity.R.id.arrow1);
		ll_money = (LinearLayout) findViewById(com.dravanix.activity.R.id.ll_money);
		tv_money = (TextView) findViewById(com.dravanix.activity.R.id.tv_money);
		arrow2 = (ImageView) findViewById(com.dravanix.activity.R.id.arrow2);
		ll_room = (LinearLayout) findViewById(com.dravanix.activity.R.id.ll_room);
		tv_room = (TextView) findViewById(com.dravanix.activity.R.id.tv_room);
		arrow3 = (ImageView) findViewById(com.dravanix.activity.R.id.arrow3);
		ll_order = (LinearLayout) findViewById(com.dravanix.activity.R.id.ll_order);
		tv_order = (TextView) findViewById(com.dravanix.activity.R.id.tv_order);
		arrow4 = (ImageView) findViewById(com.dravanix.activity.R.id.arrow4);
		ll_select = (LinearLayout) findViewById(com.dravanix.activity.R.id.l_layout_menu);
		tv_select = (TextView) findViewById(R.string.nsdk_string_dl_title_downloaded);
		line = findViewById(com.dravanix.activity.R.id.split2);

		refresh_btn.setOnClickListener(this);
		ll_shop_more.setOnClickListener(this);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		layout5.setOnClickListener(this);
		ll_area.setOnClickListener(this);
		ll_room.setOnClickListener(this);
		ll_order.setOnClickListener(this);
		ll_money.setOnClickListener(this);
		tv_select.setOnClickListener(this);
		group.setOnCheckedChangeListener(l_radio);
		images_ga.setOnItemClickListener(this);

		// Each dropdown callback updates the inline label and, if the floating bar exists, its
		// label, stores the chosen id, then reloads from page 1.
		pop_order = new MyOrderDayPopWindow(this, new MyOrderDayPopWindow.Callback() {

			@Override
			public void onFeatureItemClick(PopMyOrderDay mData) {
				tv_order.setText(mData.getName());
				if (tv_order_suspend != null) {
					tv_order_suspend.setText(mData.getName());
				}
				statusId = mData.getId();
				httpLoadProductList(false);

			}

		});

		// The dismiss listeners for all four dropdowns turn the label and arrow back to black and
		// down, on both bars, whichever bar opened the dropdown.
		pop_order.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setTextColor(tv_order, arrow4, false);
				if (tv_order_suspend != null) {
					setTextColor(tv_order_suspend, arrow4_suspend, false);
				}
			}
		});
		
		// For id "0" the inline label shows the placeholder "户型" instead of the item name, while
		// the floating label gets the item name as it is.
		pop_room = new MyOrderDayPopWindow(this, new MyOrderDayPopWindow.Callback() {

			@Override
			public void onFeatureItemClick(PopMyOrderDay mData) {
				String temp = mData.getName();
				if("0".equals(mData.getId())){
					temp = "户型";
				}
				tv_room.setText(temp);
				if (tv_room_suspend != null) {
					tv_room_suspend.setText(mData.getName());
				}
				house_typeId = mData.getId();
				httpLoadProductList(false);

			}

		});

		pop_room.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setTextColor(tv_room, arrow3, false);
				if (tv_room_suspend != null) {
					setTextColor(tv_room_suspend, arrow3_suspend, false);
				}
			}
		});
		
		pop_price = new MyOrderDayPopWindow(this, new MyOrderDayPopWindow.Callback() {

			@Override
			public void onFeatureItemClick(PopMyOrderDay mData) {
				String temp = mData.getName();
				if("0".equals(mData.getId())){
					temp = "价格";
				}
				tv_money.setText(temp);
				if (tv_money_suspend != null) {
					tv_money_suspend.setText(temp);
				}
				price = mData.getId();
				// Id "99" is the custom-price entry: it opens the price input through setPrice
				// instead of loading, and the reload happens in the PriceCallback below.
				if ("99".equals(mData.getId())) {
					pop_price.setPrice();
				} else {
					httpLoadProductList(false);
				}

			}

		});

		// Called with the bounds the user typed; price stays "99", so the request carries both the
		// custom marker and minPrice and maxPrice.
		pop_price.setPriceCallback(new MyOrderDayPopWindow.PriceCallback() {

			@Override
			public void onPrice(int min, int max) {
				minPrice = min;
				maxPrice = max;
				httpLoadProductList(false);
			}
		});

		pop_price.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setTextColor(tv_money, arrow2, false);
				if (tv_money_suspend != null) {
					setTextColor(tv_money_suspend, arrow2_suspend, false);
				}
			}
		});
		
		// The area dropdown returns either a sub-area or, for a region with no children, the
		// region itself, because of how httpLoadArea builds the child lists.
		pop_area = new HouseAreaPopWindow(this, new HouseAreaCallback() {

			@Override
			public void onAreaItemClick(ExpandEntity entity) {
				tv_area.setText(entity.getItemName());
				if (tv_area_suspend != null) {
					tv_area_suspend.setText(entity.getItemName());
				}
				where_typeId = entity.getItemId();
				httpLoadProductList(false);
			}
		});
		
		pop_area.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setTextColor(tv_area, arrow1, false);
				if (tv_area_suspend != null) {
					setTextColor(tv_area_suspend, arrow1_suspend, false);
				}
			}
		});
		
		nearbies.clear();
		shopListAdapter = new NearAdapter(HouseHomeActivity.this);
		shopListAdapter.setLayoutInflater(getLayoutInflater());
		shopListAdapter.update(nearbies);
		shopListView.setAdapter(shopListAdapter);
		// Opens the shop detail screen with the tapped shop's name, id, rating and address, read
		// from nearbies at the same index the adapter shows.
		shopListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				intent = new Intent(HouseHomeActivity.this,
						HousePropertyActivity.class);
				intent.putExtra("title", nearbies.get(position).getShop_Name());
				intent.putExtra("shopId", nearbies.get(position).getShop_Id());
				intent.putExtra("shop_score",
						nearbies.get(position).getRatingNums());
				intent.putExtra("address",
						nearbies.get(position).getShop_Address());
				startActivity(intent);
			}
		});
		product_list.setAdapter(adapter);
		product_list.setOnItemClickListener(l_product);

		// A positive cached latitude and longitude start both loads at once; otherwise the loads
		// wait for the location callback, which is registered before startLocation() is called.
		if (Contacts.lat > 0 && Contacts.lon > 0) {
			page = 1;
			lat = String.valueOf(Contacts.lat);
			lon = String.valueOf(Contacts.lon);
			current_citycode = Contacts.cityId;
			httpLoadNearby(0);
			httpLoadProductList(false);
		} else {
			setLocationListener(new LocationListener(){

				@Override
				public void onLocation(BDLocation location) {
					lat = String.valueOf(Contacts.lat);
					lon = String.valueOf(Contacts.lon);
					httpLoadNearby(0);
					httpLoadProductList(false);
				}
			});
			startLocation();
		}
		// The dropdown lists must exist before any filter tab is tapped, since the click handlers
		// pass them straight to setData.
		loadSort();
		statusId = "0";

		// Shown before the area and advert requests; it is dismissed by the handler's codes 20, 1,
		// 0 and 22, not by the area reply.
		loading.show();
		httpLoadArea();
		httpLoadAdvertisement();

		// Example: layoutTop 600 and layoutHeight 90; scrollY 650 shows the floating bar once, and
		// scrollY 500 removes it. isSusShow follows the same state so it can be saved in onPause.
		scrollView.setOnScrollListener(new MyScrollListener() {

			@Override
			public void onScroll(int scrollY) {
				if (scrollY >= layoutTop) {
					if (suspendView == null) {
						showSuspend();
					}
					isSusShow = true;
				} else if (scrollY <= layoutHeight + layoutTop) {
					if (suspendView != null) {
						removeSuspend();
					}
					isSusShow = false;
				}
			}
		});
		
		// Loads the next page only while the server reports more items than the adapter holds and
		// no request is running; for example, totals1 25 with 10 items loads page 3.
		scrollView.setOnScrollToBottomListener(new ScrollToBottomListener() {
			@Override
			public void onScrollToBottom() {
				if (totals1 > adapter.getCount() && !isLoading) {
					httpLoadProductList(true);
				}
			}
		});

	}

	/**
	 * Listing taps close the floating bar first, so it does not stay over the detail screen.
	 */
	private OnItemClickListener l_product = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			removeSuspend();
			intent = new Intent(HouseHomeActivity.this, HouseDetailActivity.class);
			// The position is shifted by one, so list position 1 opens products index 0.
			intent.putExtra("shop_id", products.get(position - 1).getProductId());
			intent.putExtra("shop_name", getIntent().getStringExtra("title"));
			intent.putExtra("isBuy", isbuy);
			startActivity(intent);

		}
	};

	/**
	 * Builds the floating filter bar from the same layout as the inline bar, copies its labels and
	 * sale/rent choice, wires the same dropdowns, and attaches it to the window manager.
	 */
	private void showSuspend() {
		isSusShow = true;
		suspendView = LayoutInflater.from(HouseHomeActivity.this).inflate(
				com.dravanix.activity.R.layout.layout_house_select, null);
		RadioGroup group_temp = (RadioGroup) suspendView.findViewById(com.dravanix.activity.R.id.rg_house_type);
		
		RadioButton button1 = (RadioButton) suspendView.findViewById(com.dravanix.activity.R.id.rb_house_button1);
		RadioButton button2 = (RadioButton) suspendView.findViewById(com.dravanix.activity.R.id.rb_house_button2);
		RadioButton button3 = (RadioButton) suspendView.findViewById(com.dravanix.activity.R.id.rb_house_button3);
		button3.setVisibility(View.GONE);
		suspendView.findViewById(com.dravanix.activity.R.id.line2).setVisibility(View.GONE);
		ll_select_suspend = (LinearLayout) suspendView
				.findViewById(com.dravanix.activity.R.id.l_layout_menu);
		tv_select_suspend = (TextView) suspendView
				.findViewById(R.string.nsdk_string_dl_title_downloaded);
		line_suspend = suspendView.findViewById(com.dravanix.activity.R.id.split2);
		// Checking a button here fires l_radio, but the group is the floating one, so no reload is
		// triggered and only isbuy and send_typeId are set again.
		if(isbuy){
			button1.setChecked(true);
		}else{
			button2.setChecked(true);
		}
		tv_select_suspend.setOnClickListener(this);
		group_temp.setOnCheckedChangeListener(l_radio);

		ll_area_suspend = (LinearLayout) suspendView
				.findViewById(R.string.nsdk_string_cruise_detecting_camera);
		tv_area_suspend = (TextView) suspendView.findViewById(com.dravanix.activity.R.id.tv_area);
		arrow1_suspend = (ImageView)suspendView.findViewById(com.dravanix.activity.R.id.arrow1);
		ll_money_suspend = (LinearLayout) suspendView
				.findViewById(com.dravanix.activity.R.id.ll_money);
		tv_money_suspend = (TextView) suspendView.findViewById(com.dravanix.activity.R.id.tv_money);
		arrow2_suspend = (ImageView)suspendView.findViewById(com.dravanix.activity.R.id.arrow2);
		ll_room_suspend = (LinearLayout) suspendView.findViewById(com.dravanix.activity.R.id.ll_room);
		tv_room_suspend = (TextView) suspendView.findViewById(com.dravanix.activity.R.id.tv_room);
		arrow3_suspend = (ImageView)suspendView.findViewById(com.dravanix.activity.R.id.arrow3);
		ll_order_suspend = (LinearLayout) suspendView
				.findViewById(com.dravanix.activity.R.id.ll_order);
		tv_order_suspend = (TextView) suspendView.findViewById(com.dravanix.activity.R.id.tv_order);
		arrow4_suspend = (ImageView)suspendView.findViewById(com.dravanix.activity.R.id.arrow4);

		// The inline labels are copied so the floating bar shows the current filter choices as
		// soon as it appears.
		tv_area_suspend.setText(tv_area.getText().toString());
		tv_money_suspend.setText(tv_money.getText().toString());
		tv_order_suspend.setText(tv_order.getText().toString());
		tv_room_suspend.setText(tv_room.getText().toString());

		// Dropdowns opened from the floating bar hang below the title bar, offset by the
		// filter-bar height, so they appear under the floating bar rather than under the inline
		// one.
		ll_area_suspend.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popDismiss();
				pop_area.setData(expandsonList, expandList);
				pop_area.showAsDropDown(top_layout, 0, layoutHeight);
				setTextColor(tv_area_suspend, arrow1_suspend, true);
			}
		});
		
		ll_money_suspend.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popDismiss();
				if(isbuy){
					pop_price.setData(prices_buy);
				}else{
					pop_price.setData(prices_rent);
				}
				pop_price.showAsDropDown(top_layout, 0,layoutHeight);
				setTextColor(tv_money_suspend, arrow2_suspend, true);
			}
		});

		ll_room_suspend.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popDismiss();
				pop_room.setData(room_type);
				pop_room.showAsDropDown(top_layout, 0, layoutHeight);
				setTextColor(tv_room_suspend, arrow3_suspend, true);
			}
		});
		
		ll_order_suspend.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popDismiss();
				pop_order.setData(sort_type);
				pop_order.showAsDropDown(top_layout, 0, layoutHeight);
				setTextColor(tv_order_suspend, arrow4_suspend, true);
			}
		});

		// The width is the screen width and the y offset is the scroll view's top, so the bar sits
		// where the inline bar would leave the view.
		if (suspendLayoutParams == null) {
			suspendLayoutParams = new WindowManager.LayoutParams();
			suspendLayoutParams.type = 2002;
			suspendLayoutParams.format = 1;
			suspendLayoutParams.flags = 40;
			suspendLayoutParams.gravity = Gravity.TOP;
			suspendLayoutParams.width = DataUtil
					.getScreenWidth(HouseHomeActivity.this);
			suspendLayoutParams.height = layoutHeight;
			suspendLayoutParams.x = 0;// x，y是移动是图要出现的位置
			suspendLayoutParams.y = myScrollViewTop;// x，y是移动是图要出现的位置
		}
		// A tap on the bar itself, outside its tabs, closes any open dropdown.
		suspendView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popDismiss();
				
			}
		});
		// Each call adds a fresh view; callers check suspendView first or call removeSuspend
		// before, so only one floating bar is attached.
		mWindowManager.addView(suspendView, suspendLayoutParams);
	}	

	/**
	 * Safe to call when nothing is shown, because of the null check; onClick, onPause, onStop and
	 * onDestroy all rely on that.
	 */
	private void removeSuspend() {
		if (suspendView != null) {
			mWindowManager.removeView(suspendView);
			suspendView = null;
		}
	}
	
	/**
	 * Closes all four dropdowns before another opens, so the floating bar never shows two at once.
	 */
	private void popDismiss(){
		pop_area.dismiss();
		pop_order.dismiss();
		pop_price.dismiss();
		pop_room.dismiss();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Heights and offsets are only known after layout, so they are read when the window gains
		// focus rather than in onCreate, and read again on each later gain of focus.
		if (hasFocus) {
			layoutHeight = ll_menu.getHeight();
			layoutTop = ll_menu.getTop();
			myScrollViewTop = scrollView.getTop();
            
		}
	}
	
	/**
	 * Builds the fixed option lists for sort, room count and the two price ranges; the ids are
	 * what the product request sends as orderBy, room and price.
	 */
	private void loadSort(){
		sort_type = new ArrayList<PopMyOrderDay>();
		PopMyOrderDay sort = new PopMyOrderDay();
		sort.setName("智能排序");
		sort.setId("0");
		sort_type.add(sort);
		PopMyOrderDay sort1 = new PopMyOrderDay();
		sort1.setName("价格最低");
		sort1.setId("1");
		sort_type.add(sort1);
		PopMyOrderDay sort2 = new PopMyOrderDay();
		sort2.setName("价格最高");
		sort2.setId("2");
		sort_type.add(sort2);
		PopMyOrderDay sort3 = new PopMyOrderDay();
		sort3.setName("离我最近");
		sort3.setId("3");
		sort_type.add(sort3);
		PopMyOrderDay sort4 = new PopMyOrderDay();
		sort4.setName("离我最远");
		sort4.setId("4");
		sort_type.add(sort4);
		PopMyOrderDay sort5 = new PopMyOrderDay();
		sort5.setName("发布时间");
		sort5.setId("5");
		sort_type.add(sort5);
		
		room_type = new ArrayList<PopMyOrderDay>();
		PopMyOrderDay sort6 = new PopMyOrderDay();
		sort6.setName("不限");
		sort6.setId("0");
		room_type.add(sort6);
		PopMyOrderDay sort7 = new PopMyOrderDay();
		sort7.setName("一室");
		sort7.setId("1");
		room_type.add(sort7);
		PopMyOrderDay sort8 = new PopMyOrderDay();
		sort8.setName("两室");
		sort8.setId("2");
		room_type.add(sort8);
		PopMyOrderDay sort9 = new PopMyOrderDay();
		sort9.setName("三室");
		sort9.setId("3");
		room_type.add(sort9);
		PopMyOrderDay sort10 = new PopMyOrderDay();
		sort10.setName("四室");
		sort10.setId("4");
		room_type.add(sort10);
		PopMyOrderDay sort11 = new PopMyOrderDay();
		sort11.setName("四室以上");
		sort11.setId("5");
		room_type.add(sort11);
		
		prices_rent = new ArrayList<PopMyOrderDay>();
		prices_buy = new ArrayList<PopMyOrderDay>();
		PopMyOrderDay sort12 = new PopMyOrderDay();
		sort12.setName("不限");
		sort12.setId("0");
		prices_rent.add(sort12);
		// The "不限" entry with id "0" is one object shared by both price lists; rent ranges use ids
		// 1 to 5 and sale ranges ids 6 to 10, so the id alone tells which range was picked.
		prices_buy.add(sort12);
		PopMyOrderDay sort13 = new PopMyOrderDay();
		sort13.setName("1000元以下");
		sort13.setId("1");
		prices_rent.add(sort13);
		PopMyOrderDay sort14 = new PopMyOrderDay();
		sort14.setName("1000-1500");
		sort14.setId("2");
		prices_rent.add(sort14);
		PopMyOrderDay sort15 = new PopMyOrderDay();
		sort15.setName("1500-2000");
		sort15.setId("3");
		prices_rent.add(sort15);
		PopMyOrderDay sort16 = new PopMyOrderDay();
		sort16.setName("2000-3500");
		sort16.setId("4");
		prices_rent.add(sort16);
		PopMyOrderDay sort17 = new PopMyOrderDay();
		sort17.setName("3500以上");
		sort17.setId("5");
		prices_rent.add(sort17);
		PopMyOrderDay sort18 = new PopMyOrderDay();
		sort18.setName("40万以下");
		sort18.setId("6");
		prices_buy.add(sort18);
		PopMyOrderDay sort19 = new PopMyOrderDay();
		sort19.setName("40-80万");
		sort19.setId("7");
		prices_buy.add(sort19);
		PopMyOrderDay sort20 = new PopMyOrderDay();
		sort20.setName("80-120万");
		sort20.setId("8");
		prices_buy.add(sort20);
		PopMyOrderDay sort21 = new PopMyOrderDay();
		sort21.setName("120-160万");
		sort21.setId("9");
		prices_buy.add(sort21);
		PopMyOrderDay sort22 = new PopMyOrderDay();
		sort22.setName("160万以上");
		sort22.setId("10");
		prices_buy.add(sort22);
		// The custom-price entry, id "99", is also shared and sits last in both lists, which the
		// price callback checks for.
		PopMyOrderDay sort23 = new PopMyOrderDay();
		sort23.setName("自定义价格");
		sort23.setId("99");
		prices_rent.add(sort23);
		prices_buy.add(sort23);
	}
	
	/**
	 * Red text with an up arrow marks an open dropdown; black with a down arrow marks a closed
	 * one.
	 */
	private void setTextColor(TextView text, ImageView image, boolean isRed){
		if(isRed){
			text.setTextColor(getResources().getColor(com.dravanix.activity.R.color.red));
			image.setImageResource(com.dravanix.activity.R.drawable.ic_up_red);
		}else{
			text.setTextColor(getResources().getColor(com.dravanix.activity.R.color.black));
			image.setImageResource(com.dravanix.activity.R.drawable.icon_down);
		}
	}

	/**
	 * Network callbacks use this to hand a code and a text message to the main-thread handler.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = msg;
		handler.sendMessage(message);
	}
	
	/**
	 * Starts a product request: a fresh load clears the list and asks for page 1, while a
	 * load-more asks for the next page; the parsed page reaches the handler as code 20.
	 */
	private void httpLoadProductList(boolean isLoadMore) {
		isLoading = true;
		if (isLoadMore) {
			// A load-more stops once the last page was reached; for example, with totalpage 3,
			// page1 2 becomes 3, and the next call returns here.
			if (page1 >= totalpage) {
				return;
			}
			page1++;
		} else {
			// The list is cleared and the adapter refreshed at once, so old results disappear
			// while the new page loads.
			page1 = 1;
			products.clear();
			adapter.update(products);
		}
		loading.show();
		// Captured as final, so the reply callback tags its message with the id of the request
		// that started it.
		final int requestId = ++productRequestId;

		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("pageSize", pagesize);
		mHashMap.put("currentPage", page1);
		mHashMap.put("type", send_typeId); // 1:出租，2:出售
		mHashMap.put("longitude", lon);
		mHashMap.put("latitude", lat);
		mHashMap.put("cityId", Contacts.cityId);
		mHashMap.put("room", house_typeId);// 室
		mHashMap.put("area", size_typeId);
		mHashMap.put("areaId", where_typeId);//区域编号
		mHashMap.put("orderBy", statusId);
		mHashMap.put("price", price);
		mHashMap.put("minPrice", minPrice);
		mHashMap.put("maxPrice", maxPrice);
		mHashMap.put("houseType", houseType);
		mHashMap.put("minArea", minArea);
		mHashMap.put("maxArea", maxArea);
		mHashMap.put("rentalType", rentalType);
		mHashMap.put("fitment", fitment);
		mHashMap.put("speId", speId);
		mHashMap.put("configId", configId);
		mHashMap.put("shopMerchandiseTypeId", shopMerchandiseTypeId);
		MyApplication.getInstance().logout("------>"+mHashMap.toString());
		// The sign is computed from the page size and page number and added after the map is
		// logged.
		mHashMap.put("sign", MD5Util.createSign(pagesize, page1));

		AsyncRunner.getInstance().request(
				Contacts.IP_ADDRESS+"AppHouse/getHouseResources.do", "POST",
				mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(22, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout(values);

							JSONObject jsonObject = new JSONObject(values);
							
							
							// Only code "1" is parsed; any other code sends the server's message
							// as a toast through code 22.
							if (jsonObject.getString("code").equals("1")) {
								totals1 = jsonObject.getInt("totalcount");
								totalpage = jsonObject.getInt("totalpage");
								JSONArray jsonArray = new JSONArray(
										jsonObject.getString("houseResourcesList"));
								HousePropertyItem product;
								String unit, house_name, distrint, room = "", area = "", floor = "", price, id, defineId;
								// Items are collected in a separate list built in the callback,
								// and the handler appends it to products.
								final List<HousePropertyItem> cacheProducts = new ArrayList<HousePropertyItem>();
								for (int i = 0; i < jsonArray.length(); i++) {
									room = "";
									area = "";
									product = new HousePropertyItem();
									product.setImg_url(Contacts.FILE_ADDRESS
											+ "/200"
											+ jsonArray.getJSONObject(i).getString("imgUrl"));
									unit = jsonArray.getJSONObject(i).getString(
											"unit");
									product.setPrice_unit(unit);

									house_name = jsonArray.getJSONObject(i)
											.getString("title");
									product.setHouse_name(house_name);

									distrint = jsonArray.getJSONObject(i)
											.getString("buildingName");
									product.setDistrint(distrint);

									// Room text gets a trailing space, and area gets "m²", but
									// each only when the field is non-empty.
									if (!TextUtils.isEmpty(jsonArray.getJSONObject(i)
											.getString("houseType"))) {
										room = jsonArray.getJSONObject(i).getString(
												"houseType")
												+ " ";
									}
									if (!TextUtils.isEmpty(jsonArray.getJSONObject(i)
											.getString("area"))) {
										area = jsonArray.getJSONObject(i).getString(
												"area")
												+ "m²";
									}
									if (!TextUtils.isEmpty(jsonArray.getJSONObject(i)
											.getString("houseType"))) {
										floor = jsonArray.getJSONObject(i).getString(
												"floor");
									}
									// Example: area "89" and houseType "2室" give "89m²  2室 "; with
									// an empty area the detail begins with the two spaces.
									String detail = area + "  " + room;
									product.setHouse_detail_tv(detail);

									price = jsonArray.getJSONObject(i).getString(
											"price");
									product.setHouse_price_tv(price);

									id = jsonArray.getJSONObject(i).getString("HRId");
									product.setProductId(id);

									// Every listing gets the fixed defineId "0".
									defineId = "0";
									product.setDefineId(defineId);
									List<ExpandListEntity> itemsSpe = new ArrayList<ExpandListEntity>();
									// The feature tags become ExpandListEntity pairs of name and
									// id on the item; a missing houseCharas key throws and ends in
									// the parse-error toast.
									JSONArray array = jsonArray.getJSONObject(i)
											.getJSONArray("houseCharas");
									for (int j = 0; j < array.length(); j++) {
										String sp_id = array.getJSONObject(j)
												.getString("hCharaId");
										String a_name = array.getJSONObject(j)
												.getString("charaName");
										ExpandListEntity temp = new ExpandListEntity(
												a_name, sp_id);
										itemsSpe.add(temp);
									}
									product.setCharas(itemsSpe);
									cacheProducts.add(product);
								}
								// Sent with the request id in arg1, so the handler can compare it
								// against productRequestId.
								Message message = handler.obtainMessage();
								message.what = 20;
								message.arg1 = requestId;
								message.obj = cacheProducts;
								handler.sendMessage(message);
							} else {
								sendToHandler(22, jsonObject.getString("message"));
							}

						} catch (Exception e) {
							// Any JSON error, including a missing key in one item, drops the whole
							// page and shows the parse-error toast.
							e.printStackTrace();
							sendToHandler(22, "数据解析异常!");
						}
					}
				});
	}
	
	/**
	 * Loads the advert carousel for the current city; the URLs and advert objects are filled in
	 * step, so the same index names the same advert.
	 */
	private void httpLoadAdvertisement() {
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("cityId", Contacts.cityId);
		mHashMap.put("adPage", "04");

		AsyncRunner.getInstance().request(Contacts.ADVERT, "POST",
				mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(22, "");
					}

					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout(values);
							JSONObject jsonObject = new JSONObject(values);
							MyApplication.getInstance().logout(jsonObject.toString());
							if (jsonObject.getString("code").equals("1")) {
								// Cleared before parsing, so a new reply replaces the previous
								// adverts rather than adding to them.
								imageUrls.clear();
								adverts = new ArrayList<Advertusement>();
								JSONArray topAdArray = jsonObject.getJSONArray("topAd");
								for (int i = 0; i < topAdArray.length(); i++) {
									Advertusement advertusement = new Advertusement();
									advertusement.setName(topAdArray.getJSONObject(i)
											.getString("advertisementName"));
									advertusement.setPicUrl(topAdArray.getJSONObject(i)
											.getString("pictureUrl"));
									advertusement.setAdType(topAdArray.getJSONObject(i)
											.getString("adType"));
									// For ad types "03" and "05", the stored url is the advert id;
									// for any other type it is the url field.
									if(topAdArray.getJSONObject(i)
											.getString("adType").equals("03") || topAdArray.getJSONObject(i)
											.getString("adType").equals("05")){
										advertusement.setUrl(topAdArray.getJSONObject(i)
												.getString("advertisementId"));
									}else{
										advertusement.setUrl(topAdArray.getJSONObject(i)
												.getString("url"));
									}
									// The template ids are optional, so has() guards them instead
									// of letting getString throw.
									if(topAdArray.getJSONObject(i).has("shopTemplateId")){
										advertusement.setShopTemplateId(topAdArray.getJSONObject(i)
												.getString("shopTemplateId"));
									}
									if(topAdArray.getJSONObject(i).has("merchandiseTemplateId")){
										advertusement.setMerchandiseTemplateId(topAdArray.getJSONObject(i)
												.getString("merchandiseTemplateId"));
									}
									adverts.add(advertusement);
									// Appended in the same loop as adverts, which keeps the two
									// lists index-aligned for the gallery click handler.
									imageUrls.add(Contacts.FILE_ADDRESS
											+ topAdArray.getJSONObject(i).getString(
													"pictureUrl"));
								}
								sendToHandler(21, "");
							} else {
								// Failures send an empty message, so the handler dismisses loading
								// without showing a toast.
								sendToHandler(22, "");
							}

						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(22, "");
						}
					}
				});
	}
	
	/**
	 * Loads the districts for the area dropdown into two index-aligned lists: expandList holds the
	 * regions and expandsonList holds each region's children.
	 */
	private void httpLoadArea() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("cityId", Contacts.cityId);
		mHashMap.put("type", "1");

		AsyncRunner.getInstance().request(
				Contacts.IP_ADDRESS+"AppHouse/getAreaList.do", "POST",
				mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(2000,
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
								expandList = new ArrayList<ExpandEntity>();
								expandsonList = new ArrayList<List<ExpandEntity>>();
								// Each region adds exactly one child list, so expandsonList.get(i)
								// always belongs to expandList.get(i).
								for (int i = 0; i < typeList.length(); i++) {
									entity = new ExpandEntity();
									expandChildList = new ArrayList<ExpandEntity>();
									entity.setItemId(typeList.getJSONObject(i)
											.getString("regionId"));
									entity.setItemName(typeList.getJSONObject(i)
											.getString("regiontName"));
									expandList.add(entity);
									if(typeList.getJSONObject(i).has("child")){
										JSONArray childList = typeList.getJSONObject(i)
												.getJSONArray("child");
										for (int m = 0; m < childList.length(); m++) {
											entity1 = new ExpandEntity();
											entity1.setItemId(childList
													.getJSONObject(m).getString("areaId"));
											entity1.setItemName(childList
													.getJSONObject(m).getString("name"));
											expandChildList.add(entity1);
										}
										expandsonList.add(expandChildList);
									}else{
										// A region with no children gets a one-item child list
										// holding itself; for example, region A gives the list
										// [A], so it can still be chosen.
										entity1 = new ExpandEntity();
										entity1.setItemId(typeList.getJSONObject(i).getString("regionId"));
										entity1.setItemName(typeList.getJSONObject(i)
												.getString("regiontName"));
										expandChildList.add(entity1);
										expandsonList.add(expandChildList);
									}
								}
								
								// Code 27 has no case in the handler, so a successful area load
								// posts nothing visible.
								sendToHandler(27, jsonObject.getString("message"));
							} else {
								sendToHandler(2000, jsonObject.getString("message"));
							}

						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(2000, "数据解析异常!");
						}
					}
				});
	}

	/**
	 * listview组件的动画效果
	 * 
	 * @param listView
	 */
	public void loadListAnimation(ListView listView) {
		Animation animation = AnimationUtils.loadAnimation(
				HouseHomeActivity.this, R.anim.nsdk_anim_rg_down_in);
		LayoutAnimationController lac = new LayoutAnimationController(animation);
		// Zero delay and order 0 make every row play the animation together rather than one after
		// another.
		lac.setDelay(0);
		lac.setOrder(0);
		listView.setLayoutAnimation(lac);
	}

	/**
	 * For ClickListener
	 */
	@Override
	public void onClick(View v) {
		// Any click closes the floating bar first, since it lives in the window manager and would
		// stay over other screens and dropdowns.
		removeSuspend();
		switch (v.getId()) {
		case R.string.nsdk_string_rg_no_gps:
			// 返回
			this.finish();
			break;
		case R.string.nsdk_string_cruise_detecting_camera:
			setTextColor(tv_area, arrow1, true);
			pop_area.setData(expandsonList, expandList);
			// Inline dropdowns are anchored to the sort tab, so they all open at the same place
			// below the filter row.
			pop_area.showAsDropDown(ll_order);
			break;

		case R.string.nsdk_string_od_resume_download:
			intent = new Intent(HouseHomeActivity.this, HouseActivity.class);
			intent.putExtra("cityname", cityname);
			intent.putExtra("type", "4");
			startActivity(intent);
			break;

		// Opens the filter screen with the current spe and config lists and the fields for sale or
		// rent, so the screen can show the current choices.
		case R.string.nsdk_string_dl_title_downloaded:// 选择框
			intent = new Intent(HouseHomeActivity.this,HouseClassifyActivity.class);
			intent.putExtra("isBuy", isbuy);
			Bundle bundle = new Bundle();
			if(spe != null){
				bundle.putSerializable("spe", (Serializable) spe);
			}
			if(config != null){
				bundle.putSerializable("config", (Serializable) config);
			}
			if(isbuy){
				bundle.putString("type", houseType);
				bundle.putInt("minArea", minArea);
				bundle.putInt("maxArea", maxArea);
			}else{
				bundle.putString("type", rentalType);
				bundle.putString("fitment", fitment);
			}
			intent.putExtras(bundle);
			// Request code 1 is the only one onActivityResult handles.
			startActivityForResult(intent, 1);
			break;
		case com.dravanix.activity.R.id.ll_order:
			setTextColor(tv_order, arrow4, true);
			pop_order.setData(sort_type);
			pop_order.showAsDropDown(ll_order);
			break;
		// Hides the error layout and fetches the nearby shops again with the current coordinates.
		case com.dravanix.activity.R.id.refresh_btn:
			error_layout.setVisibility(View.GONE);
			httpLoadNearby(0);
			break;
		case com.dravanix.activity.R.id.ll_money:
			setTextColor(tv_money, arrow2, true);
			if(isbuy){
				pop_price.setData(prices_buy);
			}else{
				pop_price.setData(prices_rent);
			}
			pop_price.showAsDropDown(ll_order);
			break;
		case com.dravanix.activity.R.id.ll_room:
			setTextColor(tv_room, arrow3, true);
			pop_room.setData(room_type);
			pop_room.showAsDropDown(ll_order);
			break;
		// The first and third rows open the same product screen, differing only in isBuy.
		case com.dravanix.activity.R.id.ll_house1:
			intent = new Intent(HouseHomeActivity.this,HouseProductActivity.class);
			intent.putExtra("shopId", shopId);
			intent.putExtra("isBuy", true);
			startActivity(intent);
			break;
		case com.dravanix.activity.R.id.ll_house2:
			// The login sign must be non-empty and non-null; otherwise the login screen opens. A
			// null value fails the second test, since "".equals(null) is false.
			if(!"".equals(MyApplication.getInstance().getSharedPreferences().getString("loginSign"))
					&& null != MyApplication.getInstance().getSharedPreferences().getString("loginSign")){
				intent = new Intent(HouseHomeActivity.this,HouseRentActivity.class);
				intent.putExtra("isSale", true);
				intent.putExtra("shopId", shopId);
				startActivity(intent);
			}else{
				intent = new Intent(HouseHomeActivity.this,LoginActivity.class);
				startActivity(intent);
			}
			
			break;
		case com.dravanix.activity.R.id.ll_house3:
			intent = new Intent(HouseHomeActivity.this,HouseProductActivity.class);
			intent.putExtra("shopId", shopId);
			intent.putExtra("isBuy", false);
			startActivity(intent);
			break;
		case com.dravanix.activity.R.id.ll_house4:
			if(!"".equals(MyApplication.getInstance().getSharedPreferences().getString("loginSign"))
					&& null != MyApplication.getInstance().getSharedPreferences().getString("loginSign")){
				intent = new Intent(HouseHomeActivity.this,HouseRentActivity.class);
				intent.putExtra("isSale", false);
				intent.putExtra("shopId", shopId);
				startActivity(intent);
			}else{
				intent = new Intent(HouseHomeActivity.this,LoginActivity.class);
				startActivity(intent);
			}
			
			break;
		// Uses request code 2, which onActivityResult does not handle, so its result is ignored.
		case com.dravanix.activity.R.id.classify_layout:
			removeSuspend();
			intent = new Intent(HouseHomeActivity.this,HouseClassifyActivity.class);
			startActivityForResult(intent, 2);
			break;
		default:
			break;
		}

	}

	/**
	 * For ItemClickListener
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Items are told apart by the AdapterView's id; the shop list has its own listener, so the
		// gallery is the case normally reached here.
		switch (parent.getId()) {
		case R.string.nsdk_string_rg_menu_its_switch:
			removeSuspend();
			intent = new Intent(HouseHomeActivity.this,
					HousePropertyActivity.class);
			intent.putExtra("title", nearbies.get(position).getShop_Name());
			intent.putExtra("shopId", nearbies.get(position).getShop_Id());
			intent.putExtra("address", nearbies.get(position).getShop_Address());
			startActivity(intent);
			break;
		case com.dravanix.activity.R.id.image_wall_gallery:
			Log.d("myTest", "the position is:" +position+ "and the imageUrls.size() is"+imageUrls.size());
			// The modulo maps the gallery position back into the adverts list; for example,
			// position 7 with 3 adverts opens index 1.
			DataUtil.goByAdType(HouseHomeActivity.this, adverts.get(imageUrls.size() > 0 ? (position%imageUrls.size()):position));
			break;
		default:
			break;
		}
	}

	/**
	 * For Activity Methods
	 */
	@Override
	protected void onRestart() {
		// Restores whether the floating bar was showing, as saved in onPause, and adds it again
		// before the activity returns.
		isSusShow = MyApplication.getInstance().getSharedPreferences().getBoolean("isSusShow");
		if (isSusShow) {
			showSuspend();
		}
		super.onRestart();
		images_ga.setFocusable(true);
		images_ga.setFocusableInTouchMode(true);
	}

	@Override
	protected void onPause() {
		// The flag is saved before the bar is removed, because the window-manager view cannot stay
		// up while the activity is paused.
		MyApplication.getInstance().getSharedPreferences().setBoolean("isSusShow", isSusShow);
		removeSuspend();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		removeSuspend();
		// Recycles every cached bitmap, then empties the static cache, so no recycled bitmap stays
		// reachable for a later instance.
		Set<String> keyset = imagesCache.keySet();
		Bitmap temp = null;
		for (String value : keyset) {
			temp = imagesCache.get(value);
			if (temp != null && !temp.isRecycled()) {
				temp.recycle();
			}
		}
		for (Iterator<String> it = keyset.iterator(); it.hasNext();) {
			String s = it.next();
			it.remove();
			imagesCache.remove(s);
		}
		imagesCache.clear();
		// The executor may already be shut down by onStop; the check avoids calling shutdown a
		// second time.
		if (!scheduledExecutorService.isShutdown()) {
			scheduledExecutorService.shutdown();
		}
		super.onDestroy();
	}

	/**
	 * Loads nearby shops for the current coordinates; the filtered list reaches the handler as
	 * code 1, and failures as code 0.
	 */
	private void httpLoadNearby(int type) {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("pageSize", pagesize_shop);
		mHashMap.put("currentPage", page);
		mHashMap.put("lng", lon);
		mHashMap.put("lat", lat);
		mHashMap.put("typeId", typeId);
		mHashMap.put("cityId", Contacts.cityId);
		mHashMap.put("shopName", "");
		mHashMap.put("speTypeId", "");
		mHashMap.put("sort", sortId);
		mHashMap.put("distance", "");
		mHashMap.put("templateId", templateId);

		// The sign joins page size, page, typeId, longitude, latitude, city id and sortId in that
		// order, so a change to any of these fields changes the sign.
		String sign = MD5Util.createSign(pagesize_shop + "" + page + typeId
				+ lon + lat + Contacts.cityId + sortId);
		mHashMap.put("sign", sign);
		Log.i("target2", pagesize_shop + "" + page + "" + speTypeId + "" + lon
				+ "" + lat + "" + Contacts.cityId + "" + typeId + "" + sortId);
		AsyncRunner.getInstance().request(Contacts.SHOP_LIST, "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						MyApplication.getInstance().logout("httpLoadNearby----"
								+ values);
						try {
							JSONObject jsonObject = new JSONObject(values);

							// Any code other than "1" shows the generic network-failure message,
							// not the server's message.
							if (jsonObject.getString("code").equals("1")) {
								totals = Integer.valueOf(jsonObject
										.getString("totals"));

								JSONArray jsonArray = new JSONArray(
										jsonObject.getString("shopList"));
								mapStr = jsonObject.getString("shopList");
								ArrayList<Nearby> ns = new ArrayList<Nearby>();
								Nearby nearby = null;

								for (int i = 0; i < jsonArray.length(); i++) {
									// Only shops whose shopTypeId is "5" and whose businessStatus
									// is not "3" are kept, so an all-filtered reply reaches the
									// handler as an empty list.
									if (jsonArray.getJSONObject(i)
											.getString("shopTypeId")
											.equals("5")) {
										if (!jsonArray.getJSONObject(i).getString("businessStatus").equals("3")){
											nearby = new Nearby();
											nearby.setIsInBusiness(jsonArray
													.getJSONObject(i).getString(
															"businessStatus"));
											nearby.setRatingbarNums(String
													.valueOf(jsonArray
															.getJSONObject(i)
															.getDouble("score")));// 评分
											nearby.setDelivery_Amout(jsonArray
													.getJSONObject(i).getString(
															"minAmount"));
											nearby.setShop_Address(jsonArray
													.getJSONObject(i).getString(
															"address"));
											nearby.setDistance(jsonArray
													.getJSONObject(i).getString(
															"distance"));
											nearby.setRange(jsonArray
													.getJSONObject(i).getString(
															"range"));
											nearby.setSend_Out("0");
											nearby.setShop_Id(jsonArray
													.getJSONObject(i).getString(
															"shopId"));
											// Logo URLs use the "/200" path under the file server,
											// the same prefix the product images use.
											nearby.setShop_Img(Contacts.FILE_ADDRESS
													+ "/200"
													+ jsonArray.getJSONObject(i)
															.getString("logoUrl"));
											nearby.setShop_Name(jsonArray
													.getJSONObject(i).getString(
															"shopName"));

											nearby.setSpe_Id(jsonArray
													.getJSONObject(i).getString(
															"speId"));

											nearby.setShop_type(jsonArray
													.getJSONObject(i).getString(
															"templateid"));
											ns.add(nearby);
										}
									}
								}

								// The list goes to the handler with code 1 even when it is empty;
								// the handler then shows the no-shops message.
								Message message = handler.obtainMessage();
								message.what = 1;
								message.obj = ns;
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
		
		switch (requestCode) {
		case 1:
			// For sale, the result's type fills houseType, and the area bounds default to 0.
			// For rent, it only fills rentalType and fitment.
			if (resultCode == RESULT_OK) {
				// Only RESULT_OK updates the filters; a cancelled filter screen keeps the current
				// values and triggers no reload.
				String type = data.getStringExtra("type");
				if(isbuy){
					houseType = type;
					minArea = data.getIntExtra("minArea", 0);
					maxArea = data.getIntExtra("maxArea", 0);
				}else{
					rentalType = type;
					fitment = data.getStringExtra("fitment");
				}
				// The selected spe and config lists are kept too, so the next visit to the filter
				// screen starts from them.
				speId = data.getStringExtra("speId");
				configId = data.getStringExtra("configId");
				config = (List<ExpandListEntity>)data.getSerializableExtra("config");
				spe = (List<ExpandListEntity>)data.getSerializableExtra("spe");
				httpLoadProductList(false);
			}
			break;
		}
	}
	
	/**
	 * Takes coordinates picked elsewhere; both must be non-empty. Only the nearby shops reload,
	 * while the product list keeps the coordinates of its last request until it reloads.
	 */
	public void onSelectLocation(String lat,String lon) {
		if(!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)){
			isLocation = true;
			this.lat = lat;
			this.lon = lon;
			
			httpLoadNearby(0);
		}
		
	}

	@Override
	protected void onStop() {
		removeSuspend();
		// After this call the executor accepts no new tasks, so the ad handler's isShutdown check
		// stops further auto-scroll scheduling.
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	/**
	 * 轮播
	 * 
	 */
	public class ViewpagerTask implements Runnable {
		/**
		 * Volatile because it is read on the executor thread; when false, each run does nothing.
		 */
		public volatile boolean timeCondition = true;

		@Override
		public void run() {
			if (timeCondition) {
				try {
					// Advances one item and wraps to the start; for example, with 3 images and
					// item 2 selected, the next position is 0.
					final int count = images_ga.getSelectedItemPosition() + 1;
					int gallerypisition = count;
					if (gallerypisition >= imageUrls.size()) {
						gallerypisition = 0;
					}
					Message msg = new Message();
					Bundle date = new Bundle();
					date.putInt("pos", gallerypisition);
					msg.setData(date);
					msg.what = 1;
					autoGalleryHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}// end class ViewpagerTask

	/**
	 * Applies the position from ViewpagerTask on the main thread, since the task runs on the
	 * executor thread.
	 */
	final Handler autoGalleryHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {

			super.handleMessage(message);
			switch (message.what) {
			case 1:
				images_ga.setSelection(message.getData().getInt("pos"));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void setPoints(int cur) {
		// The dots are reset only when the dot at positon exists, which means the row has at least
		// one dot.
		View view = pointLinear.getChildAt(positon);
		if (view != null) {
			for (int i = 0; i < pointLinear.getChildCount(); i++) {
				pointLinear
						.getChildAt(i)
						.setBackgroundResource(
								R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_selector);
			}
		}

		// The new dot is marked only when both the reference dot and the target exist; an index
		// past the last dot leaves every dot unselected.
		View curView = pointLinear.getChildAt(cur);
		if ((null != view) && (null != curView)) {
			((ImageView) curView)
					.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_selector_night);
		}
	}

	/**
	 * Switching between sale and rent sets send_typeId ("2" for sale, "1" for rent) and reloads
	 * from page 1. The inline bar and the floating bar share this listener, so radio1 and radio2
	 * are checked here to keep the inline bar in step; only the inline bar's change reloads, so a
	 * change on the floating bar loads once.
	 */
	private RadioGroup.OnCheckedChangeListener l_radio = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			Log.d("myTest", "the R.id.rb_house_button1 is" +com.dravanix.activity.R.id.rb_house_button1);
			switch (checkedId) {
			case com.dravanix.activity.R.id.rb_house_button1:// 出售
				isbuy = true;
				send_typeId = "2";
				if (group == HouseHomeActivity.this.group) httpLoadProductList(false);
				try {
					// Example: tapping sale on the floating bar sets isbuy without a reload;
					// checking radio1 then fires this listener for the inline group, which
					// reloads. Re-checking an already-checked button fires nothing.
					radio1.setChecked(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case com.dravanix.activity.R.id.rb_house_button2:// 出租
				isbuy = false;
				send_typeId = "1";
				if (group == HouseHomeActivity.this.group) httpLoadProductList(false);
				try {
					radio2.setChecked(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
}
