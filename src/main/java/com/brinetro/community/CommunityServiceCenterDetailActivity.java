/*
 * Shows one community service shop: its header, photo gallery, phone, address, introduction and a
 * paged list of its advisors, plus follow, booking and service-category actions. The shop comes
 * either as a serialized Nearby extra or as a bare shopId extra. Shop details, advisor pages and
 * follow/unfollow are fetched with POST requests through AsyncRunner. Each listener reports back
 * only through sendToHandler, so views are changed only inside the Handler, keyed by a message
 * code (0 for errors, 1000 for shop data, GET_ADVISOR, ATTENTION, QUIT_ATTENTION). Tapping a
 * gallery image swaps the page for a zoomed carousel, and back closes that carousel before it
 * closes the screen.
 */
package com.brinetro.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welretor.app.view.CarouselPager;
import com.welretor.app.view.ZoomCarouse;
import com.welretor.app.view.ZoomImageView;
import com.baidu.navisdk.R;
import com.brinetro.activity.my.LoginActivity;
import com.brinetro.activity.other.NearbyMapActivity;
import com.brinetro.adapter.HouseAdvisorAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.Advertusement;
import com.brinetro.bean.HousePropertyItem;
import com.brinetro.bean.Nearby;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.brinetro.view.MyCarousePager;
import com.brinetro.view.MyScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityServiceCenterDetailActivity extends Activity implements View.OnClickListener, ZoomCarouse.ZoomCarouseCallback, CarouselPager.CarouselPagerCallback {
	private Button back_btn;
	private TextView tv_phone,tv_address,tv_title,tv_rating_num,tv_time,tv_intro_content;
	private String img_url;
	private LinearLayout ll_img_call;
	private Nearby community;
	private LinearLayout ll_focus,ll_yuyue,ll_order,ll_img_intro,ll_address;
	private ImageView img_call,iv_fouces,img_intro_tab;
	private MyCarousePager product_img;
	private RelativeLayout img_detail_l,top_layout,rl_intro;
	private ZoomCarouse zoomCarouse;
	private TextView img_pagesize;
	private RatingBar ratingbar;
	private Intent intent;
	private PopupWindow dialog;
	private Context context;
	private ListView list;
	private HouseAdvisorAdapter adapter_advisor;
	private Loading loading;
	private MyScrollView scrollView;
	/**
	 * isAttention mirrors whether the user follows the shop and decides what the follow button
	 * does. isScan comes from the launch intent and requests one automatic follow once shop data
	 * arrives. showIntro tracks whether the introduction panel is expanded.
	 */
	private boolean isOrder = false,isAttention=false,isScan = false,showIntro=false;
	/**
	 * True while the zoomed image carousel covers the page; onBackPressed reads it to decide
	 * between closing the zoom view and finishing.
	 */
	private boolean isShow = false;
	private static final int GET_ADVISOR = 21;
	private static final int GET_ADVISOR_FAILED = 22;
	/**
	 * Holds totalpage from the latest advisor response.
	 */
	private int totals;
	/**
	 * Number of the last advisor page requested. It starts at 0 and is incremented before each
	 * request, so the first request asks for page 1.
	 */
	private int page = 0;
	/**
	 * Server-side advisor count. Until the first page arrives it is 0, so the scroll-to-bottom
	 * check cannot start a second request early.
	 */
	private int totalcount;
	private int pagesize = 6;
	private String shopId="",str_phone="";
	private List<Advertusement> adverts;
	/**
	 * imageUrls and views are parallel lists: views.get(i) displays imageUrls.get(i). Both
	 * carousels and initItem rely on that index match.
	 */
	private List<String> imageUrls = new ArrayList<String>();
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<HousePropertyItem> products = new ArrayList<HousePropertyItem>();
	/**
	 * Holds only the most recently parsed advisor page; the handler appends it to products.
	 */
	private List<HousePropertyItem> cacheProducts = new ArrayList<HousePropertyItem>();
	private String lat,lon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(com.dravanix.activity.R.layout.activity_community_service_center_detail);
		context = this;
		// Defaults to false when the extra is absent.
		isScan = getIntent().getBooleanExtra("isScan", false);
		initUI();
	}

	private void initUI() {
		// Null when the caller passed only a shopId.
		community = (Nearby) getIntent().getSerializableExtra("community");
		back_btn=(Button) findViewById(R.string.nsdk_string_rg_no_gps);
		back_btn.setOnClickListener(this);
		img_intro_tab = (ImageView) findViewById(com.dravanix.activity.R.id.img_intro_tab);
		product_img = (MyCarousePager) findViewById(R.string.nsdk_string_navi_calc_mod_format);
		img_detail_l = (RelativeLayout) findViewById(R.string.nsdk_string_navi_from_node_desc_format_night);
		zoomCarouse = (ZoomCarouse) findViewById(R.string.nsdk_string_navi_to_node_desc_format);
		img_pagesize = (TextView) findViewById(R.string.nsdk_string_navi_to_node_desc_format_night);
		scrollView = (MyScrollView) findViewById(R.string.nsdk_string_dl_waiting_download_all);
		ll_focus = (LinearLayout) findViewById(R.string.nsdk_string_dl_newver_dlg_btn_confirm);
		ll_focus.setOnClickListener(this);
		iv_fouces = (ImageView) findViewById(R.string.nsdk_string_dl_newver_dlg_btn_cancel);
		ll_img_call = (LinearLayout) findViewById(com.dravanix.activity.R.id.ll_img_call);
		tv_phone = (TextView) findViewById(com.dravanix.activity.R.id.tv_phone);
		ll_img_call.setOnClickListener(this);
		ll_img_intro = (LinearLayout) findViewById(R.string.nsdk_string_dl_newerguide_dlg_tip_0flow);
		ll_img_intro.setOnClickListener(this);
		ll_yuyue = (LinearLayout) findViewById(com.dravanix.activity.R.id.ll_yuyue);
		ll_yuyue.setOnClickListener(this);
		ll_order = (LinearLayout) findViewById(com.dravanix.activity.R.id.ll_order);
		ll_order.setOnClickListener(this);
        top_layout = (RelativeLayout) findViewById(R.string.nsdk_string_dl_state_wifi_error);
        rl_intro = (RelativeLayout) findViewById(com.dravanix.activity.R.id.rl_intro);
        rl_intro.setOnClickListener(this);
        tv_address = (TextView) findViewById(com.dravanix.activity.R.id.tv_address);
        tv_address.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.string.nsdk_string_dl_newver_dlg_title);
        tv_time = (TextView) findViewById(R.string.nsdk_string_dl_newerguide_dlg_msg);
        tv_rating_num = (TextView) findViewById(R.string.nsdk_string_od_offline_data_downloaded);
        tv_intro_content = (TextView) findViewById(com.dravanix.activity.R.id.tv_intro_content);
        ratingbar = (RatingBar) findViewById(R.string.nsdk_string_dl_newerguide_dlg_btn);
        list = (ListView) findViewById(com.dravanix.activity.R.id.pull_list);
        loading = new Loading(this);
		loading.setCancelable(true);
		zoomCarouse.setZoomCarouseCallback(this);
		product_img.setCarouselPagerCallback(this);
		product_img.setAutoCarouse(false, 0);
		// With a passed shop the header is filled at once. Otherwise an empty Nearby is created so
		// the setters in httpLoadShopData have a target, and shopId comes from the extra.
		if(community != null){
			tv_title.setText(community.getShop_Name());
	        tv_rating_num.setText(community.getRatingNums() + "分");
	        ratingbar.setRating(community.getRatingNums());
	        tv_time.setText("营业时间："+community.getBusinessHours());
	        tv_address.setText(community.getShop_Address());
	        shopId = community.getShop_Id();
		}else{
			community = new Nearby();
			shopId = getIntent().getStringExtra("shopId");
		}
		scrollView.setOnScrollToBottomListener(new MyScrollView.ScrollToBottomListener() {
			@Override
			public void onScrollToBottom() {
				// Loads the next page only while fewer advisors are shown than the server reports,
				// and only when the loading dialog is hidden, which keeps a second request from
				// starting while one is in flight. Example: totalcount 14, pagesize 6: pages 1 and
				// 2 give 12 items, page 3 adds 2, then 14 < 14 fails and loading stops.
				if(products.size() < totalcount && !loading.isShowing()){
					loading.show();
					httpLoadAdvisorList();
				} 
			}
		});
		initUIdata();
	}
	/**
	 * Both requests share one loading dialog. It is cancelled by shop data (1000), by an advisor
	 * page (GET_ADVISOR) or by any failure (0).
	 */
	private void initUIdata() {
		// The adapter is built over the same products list that GET_ADVISOR appends to.
		adapter_advisor = new HouseAdvisorAdapter(this, products);
		list.setAdapter(adapter_advisor);
		loading.show();
		// Both requests are started together and may finish in either order; each handler case
		// updates only its own views.
		httpLoadAdvisorList();
		httpLoadShopData();
	}
	@Override
	public void onClick(View v) {
		// The popup's category items register this same listener, so their ids are handled here
		// too.
		switch (v.getId()) {
		case R.string.nsdk_string_rg_no_gps://返回按钮 
			finish();
			break;
		case R.string.nsdk_string_od_download_all://更多按钮 
			intent = new Intent(this,CommunityServiceContentBoxActivity.class);
			intent.putExtra("type", 4);
			intent.putExtra("shopId", shopId);
			startActivity(intent);
			break;
		case R.string.nsdk_string_dl_newver_dlg_btn_confirm://关注按钮
			// A missing or empty loginSign means not logged in, so the login screen opens instead
			// of the action.
			if ("".equals(MyApplication.getInstance().getSharedPreferences().getString("loginSign")) || MyApplication.getInstance().getSharedPreferences().getString("loginSign") == null) {
				intent = new Intent(context,LoginActivity.class);
				startActivity(intent);
			}else {
				// The handler cancels the dialog when the request ends, through ATTENTION,
				// QUIT_ATTENTION or 0, and flips isAttention on success.
				if(isAttention){
					loading.show();
					quitAttention();
				}else{
					loading.show();
					attentionShop();
				}
			}
			break;
		case R.string.nsdk_string_dl_newerguide_dlg_tip_0flow://简介显示
			if(showIntro){
				rl_intro.setVisibility(View.GONE);
				showIntro = false;
				img_intro_tab.setImageResource(com.dravanix.activity.R.drawable.ic_tab_down_red);
			}else{
				rl_intro.setVisibility(View.VISIBLE);
				img_intro_tab.setImageResource(com.dravanix.activity.R.drawable.ic_tab_up);
				showIntro = true;
			}
			break;
		case com.dravanix.activity.R.id.tv_address://地址点击
			// lat and lon are set only after shop data with a gallery has arrived; until then the
			// map cannot open and a toast is shown.
			if(TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon) || TextUtils.isEmpty(community.getShop_Address())){
				ToastUtil.showToast(this,"无法获取商家位置信息");
				return;
			}
			intent = new Intent(this,NearbyMapActivity.class);
			intent.putExtra("map", "1");
			intent.putExtra("lat", lat);
			intent.putExtra("lon", lon);
			intent.putExtra("title", community.getShop_Name());
			intent.putExtra("address", community.getShop_Address());
			intent.putExtra("shopId", community.getShop_Id());
			intent.putExtra("url", community.getShop_Img());
			intent.putExtra("isSingle", "true");
			startActivity(intent);
			break;
		case com.dravanix.activity.R.id.ll_img_call://电话
			if(TextUtils.isEmpty(str_phone)){
				ToastUtil.showToast(this,"暂无号码");
				return;
			}
			// ACTION_DIAL opens the dialer with the number filled in; the user still places the
			// call.
			Uri telUri = Uri.parse("tel:" + str_phone);
			intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(telUri);
			startActivity(intent);
			break;
		case com.dravanix.activity.R.id.ll_yuyue://更多
			if ("".equals(MyApplication.getInstance().getSharedPreferences().getString("loginSign")) || MyApplication.getInstance().getSharedPreferences().getString("loginSign") == null) {
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
			}else{
				isOrder = false;
				openPop();
			}
			break;
		case com.dravanix.activity.R.id.ll_order://预定
			if ("".equals(MyApplication.getInstance().getSharedPreferences().getString("loginSign")) || MyApplication.getInstance().getSharedPreferences().getString("loginSign") == null) {
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
			}else{
				isOrder = true;
				intent = new Intent(this,CommunityServiceYudingActivity.class);
				intent.putExtra("shopId", shopId);
				startActivity(intent);
			}
			break;
		// The category items pass type codes 0 to 3, and the more item passes 4, to the same
		// content box screen with this shopId.
		case com.dravanix.activity.R.id.ll_babysitter://保姆
			intent = new Intent(this,CommunityServiceContentBoxActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("shopId", shopId);
			startActivity(intent);
			break;
		case com.dravanix.activity.R.id.ll_clock_employee://钟点工
			intent = new Intent(this,CommunityServiceContentBoxActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("shopId", shopId);
			startActivity(intent);
			break;
		case com.dravanix.activity.R.id.ll_decoration://家装
			intent = new Intent(this,CommunityServiceContentBoxActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("shopId", shopId);
			startActivity(intent);
			break;
		case com.dravanix.activity.R.id.ll_move://搬家
			intent = new Intent(this,CommunityServiceContentBoxActivity.class);
			intent.putExtra("type", 3);
			intent.putExtra("shopId", shopId);
			startActivity(intent);
			break;

		default:
			break;
		}		
	}
	
	private void openPop() {
		// The popup is inflated and wired once, on first use; later calls only show the existing
		// window again.
		if(dialog == null){
			View layout = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(com.dravanix.activity.R.layout.dialog_community_service_center_detail_more, null);
			LinearLayout ll_decoration=(LinearLayout) layout.findViewById(com.dravanix.activity.R.id.ll_decoration);
			LinearLayout ll_clock_employee=(LinearLayout) layout.findViewById(com.dravanix.activity.R.id.ll_clock_employee);
			LinearLayout ll_babysitter = (LinearLayout) layout.findViewById(com.dravanix.activity.R.id.ll_babysitter);
			LinearLayout ll_more=(LinearLayout) layout.findViewById(R.string.nsdk_string_od_download_all);
			LinearLayout ll_move=(LinearLayout) layout.findViewById(com.dravanix.activity.R.id.ll_move);
			
			ll_decoration.setOnClickListener(this);
			ll_clock_employee.setOnClickListener(this);
			ll_babysitter.setOnClickListener(this);
			ll_more.setOnClickListener(this);
			ll_move.setOnClickListener(this);
			
			// Fills the whole parent. Setting a background drawable lets outside touches dismiss
			// it.
			dialog = new PopupWindow(layout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			dialog.setFocusable(true);//设置PopupWindow可获得焦点
			dialog.setOutsideTouchable(true);
			dialog.setBackgroundDrawable(new BitmapDrawable());//注意  要是点击外部空白处弹框消息  那么必须给弹框设置一个背景色  不然是不起作用的
			dialog.showAtLocation((View) findViewById(R.string.nsdk_string_dl_state_net_error), Gravity.BOTTOM, 0, 0);
		}else{
			dialog.showAtLocation((View) findViewById(R.string.nsdk_string_dl_state_net_error), Gravity.BOTTOM, 0, 0);
		}
	}
	
	/**
	 * Message code that the shop request's network-failure callback sends.
	 */
	private static final int GET_COMMUNITY_SERVICE_DATA = 2000;//获取社区信息
	private void httpLoadShopData() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>(); 
		mHashMap.put("shopId", shopId);
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		// The request sign is derived from userId and shopId.
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("userId"),shopId));
		AsyncRunner.getInstance().request(Contacts.SHOP_INFO_BY_ID,"POST", mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(GET_COMMUNITY_SERVICE_DATA,"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}
					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout("httpLoadShopData----" +  values);
							JSONObject jsonObject = new JSONObject(values);
							// A code of "1" means success; any other code sends the server's
							// message as an error (0).
							if (jsonObject.getString("code").equals("1")) {
								JSONObject shopDetail = jsonObject.getJSONObject("erpShop");
								// The logo URL is a fallback gallery image for shops whose image
								// array is empty.
								img_url = Contacts.FILE_ADDRESS + "/200" + shopDetail.getString("logoUrl");
								// Phone, coordinates and the shop fields are read only when
								// erpShopImages is present. Without it, imageUrls and those fields
								// keep their earlier values.
								if(shopDetail.has("erpShopImages")){
									JSONArray jsonArray = shopDetail.getJSONArray("erpShopImages");
									// Cleared so a reload from onRestart replaces the gallery
									// rather than appending to it.
									if(imageUrls.size() > 0){
										imageUrls.clear();
									}
									for (int i = 0; i < jsonArray.length(); i++) {
										String imgurl = new StringBuilder(String.valueOf(Contacts.FILE_ADDRESS)).append(jsonArray.getJSONObject(i).getString("imageUrl")).toString();
										imageUrls.add(imgurl);
									}
									// An empty image array still yields a one-image gallery
									// showing the logo.
									if(imageUrls.size() <= 0){
										imageUrls.add(img_url);
									}
									str_phone = shopDetail.getString("phone");
									lat = shopDetail.getString("latitude");
									lon = shopDetail.getString("longitude");
									community.setBusinessHours(shopDetail.getString("businessHours"));
									community.setRatingbarNums(shopDetail.getString("score"));
									community.setShop_Name(shopDetail.getString("shopName"));
									community.setShop_Address(shopDetail.getString("address"));
									community.setShop_Id(shopDetail.getString("shopId"));
									if(shopDetail.has("introduce")){
										community.setIntroduce(shopDetail.getString("introduce"));
									}
								}
								// Only a value of "1" changes the flag here; any other value
								// leaves it as it was.
								if(shopDetail.has("isCollect")){
									String isCollect = shopDetail.getString("isCollect");
									if("1".equals(isCollect)){
										isAttention = true;
									}
								}
								sendToHandler(1000, jsonObject.getString("message"));	
							} else {
								sendToHandler(0, jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}
					}
				});
	}
	private void httpLoadAdvisorList() {
		// Incremented before the map is built, so currentPage and the sign both use the new page
		// number.
		page++;
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("pageSize", pagesize);
		mHashMap.put("currentPage", page);
		mHashMap.put("shopId", shopId);
		// Signed over shopId, page size and page number.
		mHashMap.put("sign", MD5Util.createSign(shopId,pagesize, page));
		AsyncRunner.getInstance().request(Contacts.COMMUNITY_SERVICE_ADVISOR_LIST,"POST", mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0,"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}
					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							MyApplication.getInstance().logout("httpLoadAdvisorList----"+ values);
							if (jsonObject.getString("code").equals("1")) {
								totals = jsonObject.getInt("totalpage");
								totalcount = jsonObject.getInt("totalcount");
								// shopConsList is read as a string and then parsed as a JSON
								// array.
								JSONArray jsonArray = new JSONArray(jsonObject.getString("shopConsList"));
								// A fresh list per response, so the handler appends only this page
								// and never repeats earlier ones.
								cacheProducts = new ArrayList<HousePropertyItem>();
								for (int i = 0; i < jsonArray.length(); i++) {
										HousePropertyItem product = new HousePropertyItem();
										product.setImg_url(Contacts.FILE_ADDRESS + "/200"+ jsonArray.getJSONObject(i).getString("consLogo"));
										product.setAdvor_name(jsonArray.getJSONObject(i).getString("consName"));
										product.setSex_tv(jsonArray.getJSONObject(i).getString("sex"));
										product.setProductId(jsonArray.getJSONObject(i).getString("consId"));
										// Every advisor item gets defineId "2".
										product.setDefineId("2");
										cacheProducts.add(product);
								}
								sendToHandler(GET_ADVISOR, "成功");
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
	 * Message codes for follow results, distinct from 0, 1000 and GET_ADVISOR so the handler can
	 * tell them apart.
	 */
	private static final int QUIT_ATTENTION = 3;
	private static final int ATTENTION = 2;
	private void quitAttention() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("loginSign",MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		// type "1" with itemId set to shopId; attentionShop sends the same pair to the collect
		// endpoint.
		mHashMap.put("type", "1");
		mHashMap.put("itemId", shopId);
		// Signed over loginSign and userId, the same as the follow request.
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"),MyApplication.getInstance().getSharedPreferences().getString("userId")));
		AsyncRunner.getInstance().request(Contacts.CANCEL_COLLECT ,"POST", mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}
					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout(values);
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								sendToHandler(QUIT_ATTENTION, "数据获取成功！");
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
	 * Sends the follow request. Callers also show the loading dialog, and showing it again here
	 * has no further visible effect.
	 */
	private void attentionShop() {
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("type", "1");
		mHashMap.put("itemId", shopId);
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"),MyApplication.getInstance().getSharedPreferences().getString("userId")));
		AsyncRunner.getInstance().request(Contacts.COLLECT ,"POST", mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}
					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout(values);
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								sendToHandler(ATTENTION, "关注成功");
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
	 * Single dispatch point for every network result; each case cancels the shared loading dialog
	 * once its views are updated.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Shared failure path for all requests: hides the dialog, logs the message and shows
			// it as a toast.
			case 0:
				loading.cancel();
				Log.d("myTest", msg.obj.toString());
				ToastUtil.showToast(CommunityServiceCenterDetailActivity.this, msg.obj.toString());
				break;
			case ATTENTION:
				loading.cancel();
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				// Shows the followed icon; QUIT_ATTENTION switches back to the unfollowed one.
				iv_fouces.setImageResource(R.drawable.nsdk_drawable_rg_ic_get_return_night);
				isAttention = true;
				break;
			case QUIT_ATTENTION:
				loading.cancel();
				isAttention = false;
				iv_fouces.setImageResource(R.drawable.nsdk_drawable_rg_ic_get_return_horizontal_night);
				Toast.makeText(context, "取消关注", Toast.LENGTH_SHORT).show();
				break;
				
			case 1000:
				// Views are rebuilt from imageUrls each time, so a reload keeps both lists the
				// same length.
				views.clear();
				if (imageUrls.size() > 0) {
					for (int i = 0; i < imageUrls.size(); i++) {
						ImageView view = new ImageView(
								CommunityServiceCenterDetailActivity.this);
						ImageLoader.getInstance().displayImage(imageUrls.get(i),view);
						views.add(view);
					}
				}
		        tv_title.setText(community.getShop_Name());
		        tv_rating_num.setText(community.getRatingNums() + "分");
		        ratingbar.setRating(community.getRatingNums());
		        tv_time.setText("营业时间："+community.getBusinessHours());
		        tv_address.setText(community.getShop_Address());
		        tv_intro_content.setText(community.getIntroduce());
		        // Both carousels receive the same ordered images, so a tapped position in the
		        // small pager opens the same image in the zoom view.
		        product_img.setContentData(views,false, 2, R.drawable.nsdk_drawable_bg_texture, 1);
		        zoomCarouse.setContentData(imageUrls);
		        tv_phone.setText(str_phone);
		        // An already-followed shop only shows the followed icon. Otherwise a scan launch
		        // follows automatically, once: isScan is cleared so the onRestart reload does not
		        // follow again.
		        if(isAttention){
		        	iv_fouces.setImageResource(R.drawable.nsdk_drawable_rg_ic_get_return_night);
		        }else if(isScan){
		        	loading.show();
					attentionShop();
					isScan = false;
		        }
				loading.cancel();
				break;
			case GET_ADVISOR:
				// Appends the page parsed in httpLoadAdvisorList and refreshes the adapter over
				// the full list.
				products.addAll(cacheProducts);
				adapter_advisor.update(products);
				adapter_advisor.notifyDataSetChanged();
				// Sets the list's height to the height DataUtil.getListViewHeight reports for its
				// current items, so all advisors show inside the scroll view.
				DataUtil.setViewHeight(list, DataUtil.getListViewHeight(list));
				loading.cancel();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Packs a code and a text into a pooled Message; handleMessage reads what as the code and obj
	 * as the text.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = msg;
		handler.sendMessage(message);
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the zoomed gallery and restores the page; only a second press finishes
		// the screen.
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
	public void initItem(View convertView, int position) {
		// Uses the same index in imageUrls and views, so both lists must already hold this
		// position.
		ImageLoader.getInstance().displayImage(imageUrls.get(position),views.get(position));
	}

	@Override
	public void onItemClick(int position) {
		// The zoom view is moved to the tapped image before it is shown, so it opens on that
		// picture.
		zoomCarouse.setCurrentPage(position);
		if(views.size()>0){
			scrollView.setVisibility(View.GONE);
			top_layout.setVisibility(View.GONE);
			img_detail_l.setVisibility(View.VISIBLE);
			isShow = true;
		}else{
			ToastUtil.showToast(this, "暂无图片介绍");
		}
	}

	@Override
	public void onItemSelected(int position) {
		// Positions are 0-based: position 2 of 5 images shows "3/5".
		img_pagesize.setText((position + 1) + "/" + views.size());
	}

	@Override
	public void setItemContent(ZoomImageView image, int position, String url) {
		ImageLoader.getInstance().displayImage(url, image);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		loading.show();
		httpLoadShopData();
	}
}
