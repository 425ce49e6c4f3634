/*
 * Shows one shop's page: a header with shop info, an image carousel with a full-screen zoom
 * viewer, a horizontal category strip and a paged product list inside a custom scroll view.
 * Requests go out through AsyncRunner; their callbacks parse the JSON into fields or lists and
 * post message codes to the handler, which updates the views. Product loads start on category taps
 * and on scroll-to-bottom, and each reset load bumps loadSeq so that pages from an earlier load
 * are dropped when they arrive. Once the page scrolls past the category strip, a copy of the strip
 * is added as a separate window through WindowManager and removed again when scrolling back or
 * leaving. Shop data is fetched again on every onResume, and the follow button toggles
 * isAttention.
 */
package com.brinetro.activity.nearby;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welretor.app.view.CarouselPager.CarouselPagerCallback;
import com.welretor.app.view.ZoomCarouse;
import com.welretor.app.view.ZoomCarouse.ZoomCarouseCallback;
import com.welretor.app.view.ZoomImageView;
import com.baidu.navisdk.R;
import com.brinetro.activity.ParentActivity;
import com.brinetro.activity.my.LoginActivity;
import com.brinetro.activity.my.MyShopCartActivity;
import com.brinetro.activity.other.NearbyMapActivity;
import com.brinetro.adapter.LiveTypeAdapter;
import com.brinetro.adapter.ServiceAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.Product;
import com.brinetro.bean.ProductType;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.pulltorefresh.PullToRefreshListView;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.util.StringUtil;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.HorizonListView;
import com.brinetro.view.Loading;
import com.brinetro.view.MyCarousePager;
import com.brinetro.view.MyScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 太原百姓生活服务大厅
 */
public class LiveServiceActivity extends ParentActivity implements View.OnClickListener, ZoomCarouseCallback,
		CarouselPagerCallback {
	private com.brinetro.imageloader.ImageLoader imageLoader;
	private Button back_btn, more;
	private ListView product_list;
	private HorizonListView lv_type, lv_type_suspend;
	private MyCarousePager product_img;
	private RelativeLayout img_detail_l, top_layout;
	private ZoomCarouse zoomCarouse;
	private LinearLayout ll_foucs;
	private ImageView shop_foucs;
	private TextView img_pagesize, shop_name, shop_time, tv_rating,
			shop_address, tv_shopstatus;
	private RatingBar shop_ratingbar;
	/**
	 * Categories filled by httpLoadClassify's callback and shared by both strip adapters; l_type
	 * looks up the tapped position in this list.
	 */
	private List<ProductType> types = new ArrayList<ProductType>();
	/**
	 * Products on screen; only handler cases CLEAR_PRODUCT and 1 change it, so list and adapter
	 * are updated together.
	 */
	private List<Product> products;
	private PullToRefreshListView pull_product;
	private LiveTypeAdapter adapter_type, adapter_type_suspend;
	private ImageView phone;
	private ServiceAdapter adapter;
	/**
	 * Index of the selected category, used to highlight the same item in both the inline and the
	 * floating strip.
	 */
	private int pos = 0;
	/**
	 * True while a product request is pending; scroll-to-bottom checks it so that only one
	 * next-page request starts at a time.
	 */
	private boolean isLoad = false;
	/**
	 * Generation counter for product loads. Each reset load increments it and each request keeps
	 * its own copy, so case 1 drops a page whose generation no longer matches, e.g. a page from
	 * load 3 arriving after a category tap moved the counter to 4.
	 */
	private int loadSeq = 0;
	/**
	 * Built from imageUrls in GET_SHOP_DATA, in the same order; initItem indexes both lists by the
	 * same position.
	 */
	private List<ImageView> views;
	private List<String> imageUrls;
	Context context;
	private MyScrollView scrollView;
	/**
	 * True while the zoom viewer covers the page; onBackPressed then closes the viewer instead of
	 * finishing.
	 */
	boolean isShow = false;
	Intent intent;
	private Loading loading;
	/**
	 * page is the 1-based page last requested and pagesize is fixed at 10. Further pages load
	 * while totals exceeds the adapter's count, e.g. totals 23 with 10 rows shown requests page 2.
	 */
	private int page = 1, pagesize = 10, totals = 0;
	boolean isAttention = false;
	/**
	 * Most of these strings are set by the shop-data callback; goodType stays empty until a
	 * category is tapped.
	 */
	private String lat = "", lon = "", goodType = "", sortId = "0", shopId,
			cartNums = "0", time_str, str_name, str_address, img_url,
			rating_nums, tel_str, businessStatus = "1";
	int dispatchStatus = 1;// 是否支持配送 0：否 1：是
	/**
	 * Custom message codes; the handler also uses 0 for errors, 1 for a product page, 2 for follow
	 * success and 3 for unfollow success.
	 */
	private static final int GET_CLASSIFY = 21;
	private static final int GET_CLASSIFY_FAILD = 22;
	private static final int CLEAR_PRODUCT = 23;
	private static final int GET_SHOP_DATA = 25;
	private static final int GET_SHOP_DATA_FAILED = 26;
	private WindowManager mWindowManager;
	/**
	 * Static, so it outlives this instance; it is built once, so its height and y keep the values
	 * from the first showSuspend.
	 */
	private static WindowManager.LayoutParams suspendLayoutParams;
	/**
	 * Measured in onWindowFocusChanged; all three stay 0 until the window first gains focus.
	 */
	private int layoutHeight, layoutTop, myScrollViewTop;
	private static View suspendView;
	/**
	 * isScan comes from the launching intent and makes GET_SHOP_DATA follow the shop automatically
	 * once.
	 */
	private boolean isSusShow=false,isScan;

	/**
	 * Created as a field while the activity is built, so it runs on the main thread; network
	 * callbacks reach the views only through messages posted here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			// Empties the list before the first page of a new load arrives, so old rows don't mix
			// with the new category.
			case CLEAR_PRODUCT:
				loading.show();
				products.clear();
				adapter.update(products);
				adapter.notifyDataSetChanged();
				break;
			// Shared failure path of every request: clears isLoad, ends the pull refresh and shows
			// the message carried in obj.
			case 0:
				isLoad=false;
				pull_product.onRefreshComplete();
				ToastUtil.showToast(LiveServiceActivity.this, msg.obj.toString());
				loading.cancel();
				break;
			// A page has been parsed into its own list on the worker side; it is appended here so
			// that products is only ever changed on the main thread.
			case 1:
				// arg1 holds the generation captured when the request was sent; a mismatch means a
				// newer reset load has started.
				if (msg.arg1 != loadSeq) {
					break;
				}
				isLoad=false;
				products.addAll((List<Product>) msg.obj);
				adapter.update(products);
				adapter.notifyDataSetChanged();
				// The list sits inside a scroll view, so its height is set to the measured height
				// of all rows so that every row is laid out.
				DataUtil.setViewHeight(pull_product, DataUtil.getListViewHeight(product_list));
				pull_product.onRefreshComplete();
				loading.cancel();
				break;

			case GET_CLASSIFY:
				adapter_type.setData(types);
				break;

			case GET_SHOP_DATA:
				// Status "3" shows the closed label; nothing is written when the status is "2" or
				// delivery is on; otherwise the delivery-paused label shows, e.g. status "1" with
				// dispatchStatus 0.
				if (businessStatus.equals("3")) {
					tv_shopstatus.setText("[已结业]");
				} else if (businessStatus.equals("2") || dispatchStatus == 1) {

				} else {
					tv_shopstatus.setText("[暂停配送]");
				}
				// rating_nums was made from a double, so parseFloat accepts it; a score below 0.1
				// hides both rating views (4 is INVISIBLE).
				shop_ratingbar.setRating(Float.parseFloat(rating_nums));
				tv_rating.setText(rating_nums);
				if (Float.parseFloat(rating_nums) < 0.1) {
					shop_ratingbar.setVisibility(4);
					tv_rating.setVisibility(4);
				}
				shop_name.setText(str_name);
				shop_address.setText(str_address);
				// One ImageView per URL, loaded through the universal image loader, in the same
				// order as imageUrls.
				if (imageUrls.size() > 0) {
					for (int i = 0; i < imageUrls.size(); i++) {
						ImageView view = new ImageView(LiveServiceActivity.this);
						ImageLoader.getInstance().displayImage(
								imageUrls.get(i), view);
						views.add(view);
					}
				}
				product_img.setContentData(views, false, 2,
						R.drawable.nsdk_drawable_bg_texture, 1);
				zoomCarouse.setContentData(imageUrls);
				shop_time.setText("营业时间：" + time_str);
				// A followed shop gets the followed icon; otherwise a launch with isScan follows
				// it once, and the flag is cleared so later resumes don't follow it again.
				if (isAttention) {
					shop_foucs.setImageResource(R.drawable.nsdk_drawable_rg_ic_get_return_night);
				}else {
					if (isScan) {
						attentionShop();
						isScan=false;
					}
				}
				break;
			case GET_SHOP_DATA_FAILED:
				loading.cancel();
				ToastUtil.showToast(LiveServiceActivity.this, msg.obj.toString());
				break;
			// Follow succeeded: icon and isAttention switch to the followed state.
			case 2:
				loading.cancel();
				Toast.makeText(LiveServiceActivity.this, msg.obj.toString(),
						0).show();
				shop_foucs.setImageResource(R.drawable.nsdk_drawable_rg_ic_get_return_night);
				isAttention = true;

				break;
			// Unfollow succeeded: icon and isAttention switch back.
			case 3:
				loading.cancel();
				isAttention = false;
				shop_foucs
						.setImageResource(R.drawable.nsdk_drawable_rg_ic_get_return_horizontal_night);
				Toast.makeText(LiveServiceActivity.this, "取消关注", 0).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		// Must run before setContentView, as the framework rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(com.dravanix.activity.R.layout.activity_taiyuan_live);
		context = this;
		isScan=getIntent().getBooleanExtra("isScan", false);
		shopId = getIntent().getStringExtra("shopId");
		// Intent value, defaulted below; "2" and "3" drive the status label in GET_SHOP_DATA.
		businessStatus = getIntent().getStringExtra("businessStatus");
		if (StringUtil.isEmpty(businessStatus)) {
			businessStatus = "1";// 默认1 "1"：正常开门营业 "2"：休息 "3"：已结业
		}
		initUI();

	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		loading = new Loading(this);
		loading.setCancelable(true);
		imageLoader = new com.brinetro.imageloader.ImageLoader(this, "shop");
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Created before the adapter so that adapter.update gets a live list.
		products=new ArrayList<Product>();
		adapter = new ServiceAdapter(this);
		adapter.setLayoutInflater(getLayoutInflater());
		adapter.update(products);
		adapter_type = new LiveTypeAdapter(this);
		adapter_type_suspend = new LiveTypeAdapter(this);
		adapter_type.setData(types);
		views = new ArrayList<ImageView>();
		imageUrls = new ArrayList<String>();
		product_img = (MyCarousePager) findViewById(R.string.nsdk_string_navi_calc_mod_format);
		img_detail_l = (RelativeLayout) findViewById(R.string.nsdk_string_navi_from_node_desc_format_night);
		zoomCarouse = (ZoomCarouse) findViewById(R.string.nsdk_string_navi_to_node_desc_format);
		img_pagesize = (TextView) findViewById(R.string.nsdk_string_navi_to_node_desc_format_night);
		scrollView = (MyScrollView) findViewById(R.string.nsdk_string_cruise_new_guide_content);
		back_btn = (Button) findViewById(R.string.nsdk_string_rg_no_gps);
		more = (Button) findViewById(com.dravanix.activity.R.id.more);
		top_layout = (RelativeLayout) findViewById(R.string.nsdk_string_cruise_voice_camera);
		shop_ratingbar = (RatingBar) findViewById(com.dravanix.activity.R.id.shop_ratingbar);
		shop_name = (TextView) findViewById(R.string.nsdk_string_dl_newver_dlg_title);
		tv_shopstatus = (TextView) findViewById(com.dravanix.activity.R.id.tv_shopstatus);
		ll_foucs = (LinearLayout) findViewById(com.dravanix.activity.R.id.ll_shop_foucs);
		shop_foucs = (ImageView) findViewById(com.dravanix.activity.R.id.shop_foucs);
		shop_time = (TextView) findViewById(R.string.nsdk_string_rg_space_search_no_result);
		tv_rating = (TextView) findViewById(com.dravanix.activity.R.id.tv_ratingbar);
		phone = (ImageView) findViewById(com.dravanix.activity.R.id.iv_call_phone);
		shop_address = (TextView) findViewById(com.dravanix.activity.R.id.tv_shop_address);
		pull_product = (PullToRefreshListView) findViewById(R.string.nsdk_string_rg_menu_its_switch);
		// The inner ListView carries the adapter and item clicks, while pull_product handles
		// refresh state.
		product_list = pull_product.getRefreshableView();
		lv_type = (HorizonListView) findViewById(com.dravanix.activity.R.id.lv_type);
		zoomCarouse.setZoomCarouseCallback(this);
		product_img.setCarouselPagerCallback(this);
		// Pages change only by swipe or by selection, never on a timer.
		product_img.setAutoCarouse(false, 0);
		back_btn.setOnClickListener(this);
		ll_foucs.setOnClickListener(this);
		more.setOnClickListener(this);
		phone.setOnClickListener(this);
		shop_address.setOnClickListener(this);
		lv_type.setAdapter(adapter_type);
		lv_type.setOnItemClickListener(l_type);
		product_list.setAdapter(adapter);
		product_list.setOnItemClickListener(l_item);
		
		// Once scrollY reaches the strip's top the floating copy is added; below that the second
		// branch is taken (layoutHeight is not negative) and it is removed. E.g. with layoutTop
		// 400, scrollY 420 shows it and 390 removes it.
		scrollView.setOnScrollListener(new MyScrollView.MyScrollListener() {//滚动事件监听
			public void onScroll(int scrollY) {
				if (scrollY >= layoutTop) {
					if (suspendView == null) {
						showSuspend();
					}
					isSusShow=true;
				} else if (scrollY <= layoutHeight + layoutTop) {
					if (suspendView != null) {
						removeSuspend();
					}
					isSusShow=false;
				}
			}
		});
		scrollView.setOnScrollToBottomListener(new MyScrollView.ScrollToBottomListener() {
			@Override
			public void onScrollToBottom() {
				// Loads the next page only while the server reports more items than are shown and
				// no load is pending.
				if (totals>adapter.getCount()&&!isLoad) {
					loading.show();
					httpLoadProductList(1);
				}
			}
		});
		initUiData();
	}
	
	/**
	 * 初始化界面数据
	 */
	private void initUiData() {
		// Categories and the first product page are requested together; shop data follows from
		// onResume.
		loading.show();
		httpLoadClassify(GET_CLASSIFY, "", shopId);
		httpLoadProductList(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared so refetched images replace the old ones instead of appending; onResume also
		// runs after onCreate, so the first shop fetch happens here.
		imageUrls.clear();
		views.clear();
		httpLoadShopData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * 保存悬浮分类栏显示状态
	 * 
	 */
	@Override
	protected void onPause() {
		// Saves the floating-strip state under the key "isSusShow2".
		MyApplication.getInstance().getSharedPreferences()
				.setBoolean("isSusShow2", isSusShow);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The floating view lives in its own window, so it must be removed here or it stays on
		// screen after the activity is gone.
		removeSuspend();
		super.onDestroy();
	}

	/**
	 * Adds the floating strip as a TYPE_PHONE window at the top, offset by the scroll view's top.
	 * FLAG_NOT_FOCUSABLE leaves key input with the activity, and FLAG_NOT_TOUCH_MODAL passes
	 * touches outside the strip to the windows behind. Its list reuses l_type, so taps act like
	 * taps on the inline strip.
	 */
	private void showSuspend() {
		isSusShow=true;
		if (suspendView == null) {
			suspendView = LayoutInflater.from(this).inflate(
					com.dravanix.activity.R.layout.view_livetype, null);
			lv_type_suspend = (HorizonListView) suspendView.findViewById(com.dravanix.activity.R.id.lv_type);
			adapter_type_suspend.setData(types);
			lv_type_suspend.setAdapter(adapter_type_suspend);
			lv_type_suspend.setOnItemClickListener(l_type);
		}
		// Highlights the current category, which may have changed since the view was inflated.
		adapter_type_suspend.update(pos);
		if (suspendLayoutParams == null) {
			suspendLayoutParams = new WindowManager.LayoutParams();
			suspendLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			suspendLayoutParams.format = PixelFormat.RGBA_8888;
			suspendLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			suspendLayoutParams.gravity = Gravity.TOP;
			suspendLayoutParams.width = DataUtil.getScreenWidth(this);
			suspendLayoutParams.height = layoutHeight;
			suspendLayoutParams.x = 0;
			suspendLayoutParams.y = myScrollViewTop;
		}
		mWindowManager.addView(suspendView, suspendLayoutParams);

	}

	/**
	 * Does nothing when no floating view is attached, so click paths and onDestroy can all call
	 * it.
	 */
	private void removeSuspend() {
		if (suspendView != null) {
			mWindowManager.removeView(suspendView);
			suspendView = null;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Sizes are read once the window has focus, by which time layout has run; before that
			// they are 0.
			layoutHeight = lv_type.getHeight();
			layoutTop = lv_type.getTop();
			myScrollViewTop = scrollView.getTop();
		}
	}

	/**
	 * 加载商品分类
	 */
	private void httpLoadClassify(final int what, final String parentId,
			final String shopId) {
		// The sign covers shopId and parentId; parentId is always "" here.
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("sign", MD5Util.createSign(shopId, parentId));
		mHashMap.put("parentId", parentId);
		mHashMap.put("shopId", shopId);

		AsyncRunner.getInstance().request(Contacts.SHOP_GOODSTYPE, "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(
								0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout(values);
							JSONObject jsonObject = new JSONObject(values);
							// Only code "1" counts as success; any other code shows the generic
							// failure text.
							if (jsonObject.getString("code").equals("1")) {
								JSONArray jsonArray = new JSONArray(jsonObject
										.getString("goodsTypeList"));
								for (int i = 0; i < jsonArray.length(); i++) {
									ProductType productType = new ProductType();
									productType.setShopId(jsonArray
											.getJSONObject(i).getString(
													"shopId"));
									productType
											.setMerchandiseTypeId(jsonArray
													.getJSONObject(i).getString("merchandiseTypeId"));
									productType
											.setMerchandiseTypeName(jsonArray
													.getJSONObject(i).getString("merchandiseTypeName"));
									// Every category gets a white background, and its parentId is
									// its own merchandiseTypeId.
									productType.setItemBgColor("#FFFFFF");
									productType.setParentId(jsonArray
											.getJSONObject(i).getString(
													"merchandiseTypeId"));
									// Rows are appended without clearing, so each successful call
									// adds its categories to the list.
									types.add(productType);
								}
								sendToHandler(what, "成功");
							} else {
								sendToHandler(
										0,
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
	 * 加载商品列表
	 */
	private void httpLoadProductList(final int type) {
		// Type 0 resets to page 1, starts a new generation and clears the list; any other type
		// moves to the next page.
		isLoad=true;
		if (type==0) {
			page=1;
			loadSeq++;
			sendToHandler(CLEAR_PRODUCT, "");
		}else {
			page+=1;
		}
		// Kept final so the callback can tag its result with the generation of this request.
		final int seq = loadSeq;
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("pageSize", pagesize);
		mHashMap.put("currentPage", page);
		mHashMap.put("goodType", goodType);
		mHashMap.put("regionId", "");
		mHashMap.put("distance", "");
		mHashMap.put("lng", "");
		mHashMap.put("lat", "");
		mHashMap.put("sort", sortId);
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		mHashMap.put("shopType", "");
		mHashMap.put("cityId", "");
		mHashMap.put("barCode", "");
		mHashMap.put("shopId", shopId);
		mHashMap.put("goodName", "");
		// The sign arguments follow the parameter values in a set order, including the empty
		// strings; changing a value or its place changes the sign.
		mHashMap.put(
				"sign",
				MD5Util.createSign(pagesize, page, goodType, "", "", "", "",
						shopId, "", "", sortId, "", ""));

		AsyncRunner.getInstance().request(Contacts.GOODS_LIST, "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						// A failed next page rolls the counter back, so the next scroll asks for
						// the same page again, e.g. page 3 fails, page returns to 2, and the next
						// load requests 3.
						if (type != 0 && page > 1) page--;
						sendToHandler(
								0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout("products---" + values);
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								// Updated before the generation check, so even a page that is
								// later dropped sets the total used by scroll-to-bottom.
								totals = Integer.valueOf(jsonObject.getString("totals"));
								cartNums = String.valueOf(jsonObject.getInt("cartNums"));
								JSONArray jsonArray = new JSONArray(jsonObject.getString("goodsList"));
								Product product;
								// Parsed into a new list here and handed to the handler, so
								// products is never changed by this callback.
								final List<Product> cacheProducts=new ArrayList<Product>();
								for (int i = 0; i < jsonArray.length(); i++) {
									product = new Product();
									// Each field is set only when its key is present; the image
									// path gets a "/200" segment and the unit name a leading "/".
									if (jsonArray.getJSONObject(i).has("merchandiseId")) {
										product.setProduct_Id(jsonArray.getJSONObject(i).getString("merchandiseId"));
									}
									if (jsonArray.getJSONObject(i).has("picDefault")) {
										product.setProduct_Img(Contacts.FILE_ADDRESS + "/200"+ jsonArray.getJSONObject(i).getString("picDefault"));
									}
									if (jsonArray.getJSONObject(i).has("merchandiseName")) {
										product.setProduct_Name(jsonArray.getJSONObject(i).getString("merchandiseName"));
									}
									if (jsonArray.getJSONObject(i).has("price")) {
										product.setProduct_Price(String.valueOf(jsonArray.getJSONObject(i).getDouble("price")));
									}
									product.setProduct_Num("0");
									if (jsonArray.getJSONObject(i).has("shopName")) {
										product.setShop_name(jsonArray.getJSONObject(i).getString("shopName"));
									}
									if (jsonArray.getJSONObject(i).has("mktprice")) {
										product.setOrg_price(jsonArray.getJSONObject(i).getDouble("mktprice"));
									}
									if (jsonArray.getJSONObject(i).has("sales")) {
										product.setSales(String.valueOf(jsonArray.getJSONObject(i).getInt("sales")));
									}
									
									if (jsonArray.getJSONObject(i).has("buy")) {
										product.setBuy(jsonArray.getJSONObject(i).getString("buy"));
									}
									if (jsonArray.getJSONObject(i).has("unitName")) {
										product.setUnitName("/"+jsonArray.getJSONObject(i).getString("unitName"));
									}
									if (jsonArray.getJSONObject(i)
											.has("templateid")) {
										product.setTemplateid(jsonArray
												.getJSONObject(i).getString(
														"templateid"));
									}
									cacheProducts.add(product);
								}
								// arg1 carries the generation captured at request time for the
								// check in case 1.
								handler.obtainMessage(1, seq, 0, cacheProducts).sendToTarget();
							} else {
								if (type != 0 && page > 1) page--;
								sendToHandler(0,jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (type != 0 && page > 1) page--;
							sendToHandler(0, "数据解析异常!");
						}
					}
				});
	}

	/**
	 * 加载店铺信息
	 */
	private void httpLoadShopData() {
		// No sign is sent; the parsed values go into fields and are applied in GET_SHOP_DATA.
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		mHashMap.put("shopId", shopId);
		AsyncRunner.getInstance().request(Contacts.IP_ADDRESS + "AppShop/getShopInfoAndGoodTypes.do", "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(
								GET_SHOP_DATA_FAILED,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout("httpLoadShopData----" + values);
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								JSONObject shopDetail = jsonObject.getJSONObject("shop");
								img_url = Contacts.FILE_ADDRESS + "/200"
										+ shopDetail.getString("logoUrl");
								MyApplication.getInstance().logout(img_url);
								rating_nums = String.valueOf(shopDetail
										.getDouble("score"));
								time_str = shopDetail.getString("businessHours");
								tel_str = shopDetail.getString("phone");
								str_address = shopDetail.getString("address");
								lon=shopDetail.getString("longitude");
								lat=shopDetail.getString("latitude");
								str_name = shopDetail.getString("shopName");
								if (shopDetail.has("dispatchStatus")) {
									dispatchStatus = shopDetail.getInt("dispatchStatus");
								}
								// isCollect "1" sets isAttention; no value here sets it back to
								// false.
								if (shopDetail.has("isCollect")) {
									String isCollect = shopDetail.getString("isCollect");
									if ("1".equals(isCollect)) {
										isAttention = true;
									}
								}
								if (jsonObject.has("shopImageList")) {
									JSONArray images = jsonObject.getJSONArray("shopImageList");
									// At most 6 shop images are kept; with none, the logo becomes
									// the only image, so a successful load always leaves at least
									// one URL.
									for (int j = 0; j < images.length()
											&& j < 6; ++j) {
										imageUrls.add(Contacts.FILE_ADDRESS
												+ images
														.getJSONObject(j)
														.getString("imageUrl"));
									}
								}
								if (imageUrls.size() <= 0) {
									imageUrls.add(img_url);
								}
								sendToHandler(GET_SHOP_DATA,jsonObject.getString("message"));
							} else {
								sendToHandler(GET_SHOP_DATA_FAILED,jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(GET_SHOP_DATA_FAILED, "数据解析异常!");
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		case R.string.nsdk_string_common_alert_delete:
			// Each path that opens another screen removes the floating strip first so it doesn't
			// cover that screen.
			removeSuspend();
			intent = new Intent(this,ShopDetailHomeActivity.class);
			intent.putExtra("shop_id", shopId);
			intent.putExtra("house", "house");
			startActivity(intent);
			break;
		case com.dravanix.activity.R.id.tv_shop_address:// 地图
			// lat and lon are empty until shop data has loaded, so the map opens only after that.
			if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
				intent = new Intent(this, NearbyMapActivity.class);
				intent.putExtra("map", "1");
				intent.putExtra("lat", lat);
				intent.putExtra("lon", lon);
				intent.putExtra("title", str_address);
				intent.putExtra("address", "");
				intent.putExtra("shopId", "");
				intent.putExtra("url", "");
				intent.putExtra("isSingle",  "true");
				startActivity(intent);
			}else {
				ToastUtil.showToast(this, "无法获取位置信息");
			}
			break;
		case com.dravanix.activity.R.id.more:
			 // A loginSign that is empty or null counts as logged out and leads to the login
			 // screen; otherwise the cart opens.
			 if ("".equals(MyApplication.getInstance().getSharedPreferences()
					.getString("loginSign"))
					|| MyApplication.getInstance().getSharedPreferences()
							.getString("loginSign") == null) {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(context, MyShopCartActivity.class);
				startActivity(intent);
			}
			break;
		case com.dravanix.activity.R.id.ll_shop_foucs:
			if ("".equals(MyApplication.getInstance().getSharedPreferences()
					.getString("loginSign"))
					|| MyApplication.getInstance().getSharedPreferences()
							.getString("loginSign") == null) {
				removeSuspend();
				intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
				return;
			}
			// Toggles follow state; the handler flips isAttention only after the server confirms.
			if (isAttention) {
				loading.show();
				quitAttention();
			} else {
				loading.show();
				attentionShop();
			}
			break;
		case com.dravanix.activity.R.id.iv_call_phone:
			if (!TextUtils.isEmpty(tel_str)) {
				removeSuspend();
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call.
				Uri telUri = Uri.parse("tel:" + tel_str);
				intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(telUri);
				startActivity(intent);
			}else {
				ToastUtil.showToast(this, "暂无号码");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void initItem(View view, int position) {
		// Guards against positions beyond the loaded URLs; views is indexed in parallel with
		// imageUrls.
		if (imageUrls.size() > position) {
			ImageLoader.getInstance().displayImage(imageUrls.get(position),
					views.get(position));
		}
	}

	@Override
	public void onBackPressed() {
		if (!isShow) {
			finish();
		} else {
			img_detail_l.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			top_layout.setVisibility(View.VISIBLE);
			isShow = false;
		}
	}

	@Override
	public void onItemClick(int position) {
		// Moves the zoom viewer to the tapped image before showing it, so both show the same
		// picture.
		zoomCarouse.setCurrentPage(position);
		if (views.size() > 0) {
			scrollView.setVisibility(View.GONE);
			top_layout.setVisibility(View.GONE);
			img_detail_l.setVisibility(View.VISIBLE);
			isShow = true;
		} else {
			ToastUtil.showToast(this, "暂无图片介绍");
		}
	}

	@Override
	public void onItemSelected(int position) {
		// 1-based counter, e.g. position 0 of 3 images shows "1/3".
		img_pagesize.setText((position + 1) + "/" + views.size());
	}

	@Override
	public void setItemContent(ZoomImageView imageView, int position,
			String url) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}

	/**
	 * 线程间传递消息
	 * 
	 * @param what
	 *            消息类型
	 * @param string
	 *            携带消息内容载体
	 */
	public void sendToHandler(int what, String string) {
		// obtainMessage takes a pooled Message; sendMessage queues it on the handler's thread, so
		// any thread may call this.
		Message msg = handler.obtainMessage();
		msg.obj = string;
		msg.what = what;
		handler.sendMessage(msg);
	}

	/**
	 * 取消店铺关注
	 * 
	 */
	private void quitAttention() {
		// The sign is made from loginSign and userId; type "1" with itemId shopId names the shop.
		// The click handler has already shown loading.
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		mHashMap.put("loginSign", MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"));
		mHashMap.put("type", "1");
		mHashMap.put("itemId", shopId);
		mHashMap.put(
				"sign",
				MD5Util.createSign(
						MyApplication.getInstance().getSharedPreferences()
								.getString("loginSign"), MyApplication
								.getInstance().getSharedPreferences()
								.getString("userId")));

		AsyncRunner.getInstance().request(Contacts.CANCEL_COLLECT, "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(
								0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout(values);
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								sendToHandler(3, "数据获取成功！");
							} else {
								sendToHandler(0,jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}
					}
				});
	}

	/**
	 * 关注店铺
	 */
	private void attentionShop() {
		// Shows loading itself because GET_SHOP_DATA calls it directly on the isScan path.
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign", MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		mHashMap.put("type", "1");
		mHashMap.put("itemId", shopId);
		mHashMap.put(
				"sign",
				MD5Util.createSign(
						MyApplication.getInstance().getSharedPreferences()
								.getString("loginSign"), MyApplication
								.getInstance().getSharedPreferences()
								.getString("userId")));
		AsyncRunner.getInstance().request(Contacts.COLLECT, "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(
								0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout(values);
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								sendToHandler(2, "关注成功");
							} else {
								sendToHandler(0,jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}
					}
				});
	}

	/**
	 * 商品分类点击
	 */
	private AdapterView.OnItemClickListener l_type = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Used by both strips: highlights the tapped index in each, sets goodType to that
			// category's id and starts a reset load.
			pos = position;
			adapter_type.update(pos);
			if (adapter_type_suspend != null) {
				adapter_type_suspend.update(pos);
			}
			goodType = types.get(pos).getMerchandiseTypeId();
			httpLoadProductList(0);
		}
	};
	private AdapterView.OnItemClickListener l_item = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			removeSuspend();
			intent = new Intent(LiveServiceActivity.this,LiveDetailActivity.class);
			// The clicked position is offset by one, so row 1 maps to products index 0;
			// dispatchStatus goes to the detail screen.
			intent.putExtra("product_id", products.get(position - 1).getProduct_Id());
			intent.putExtra("dispatchStatus", dispatchStatus);
			startActivity(intent);

		}
	};

}
