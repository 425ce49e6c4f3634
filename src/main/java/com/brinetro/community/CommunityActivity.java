/*
 * Shows a community home screen for the community and location stored in Contacts, filling it from
 * three POST requests: community detail, advertisement banners and the nearest service center. On
 * creation the detail and advert requests start together. Their callbacks parse JSON into shared
 * fields and then post a message code to the Handler, which is the only place widgets are updated.
 * A successful detail message starts the service-center request, because that request sends the
 * shopId the detail response supplies. Tab, list, grid and header clicks switch the shown category
 * or open other screens using the data those responses stored.
 */
package com.brinetro.community;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.brinetro.activity.ParentActivity;
import com.brinetro.activity.SearchAllActivity;
import com.brinetro.adapter.CommunityInfoAdapter;
import com.brinetro.adapter.CommunityWuyeAdapter;
import com.brinetro.adapter.GridViewAdapter;
import com.brinetro.adapter.ImagePagerAdapter;
import com.brinetro.adapter.TabAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.Advertusement;
import com.brinetro.bean.CommunityListItem;
import com.brinetro.bean.CommunityNearbyItem;
import com.brinetro.bean.MyMsg;
import com.brinetro.bean.Nearby;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.CircleFlowIndicator;
import com.brinetro.view.HorizonListView;
import com.brinetro.view.Loading;
import com.brinetro.view.StationaryGridview;
import com.brinetro.view.ViewFlow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityActivity extends ParentActivity implements View.OnClickListener {
    private FrameLayout fl_top;
	private Button back_btn;
	private ImageView img_btn_search;
	private LinearLayout btn_service_center_more;
	private ImageView img_service_center;
	private LinearLayout btn_nearby;
	private CommunityInfoAdapter adapter;
	private TextView tv_service_center_address;
	private TextView tv_service_center_title;
	private TextView tv_service_center_distance;
	private TextView tv_rating_num;
	private RatingBar rating_bar;
	private Loading loading;
	private List<Advertusement> adverts;
	/** 广告*/
	private ViewFlow vf_advert;
	private CircleFlowIndicator indicator;
	/**
	 * Index of the selected tab in infoClassifys; l_service reads it to pick the title extra, and
	 * l_tab sets it.
	 */
	private int pos=0;
	private List<MyMsg> wuyes = new ArrayList<MyMsg>();
	private HorizonListView lv_tab;
	private ListView lv_community;
	private ListView lv_wuye;
	private StationaryGridview gv_org;
	private List<CommunityNearbyItem> orgItems = new ArrayList<CommunityNearbyItem>();
	private List<String> items;
	private GridViewAdapter adapter_org;
	private TabAdapter adapter_tab;
	private CommunityWuyeAdapter adapter_wuye;
	private List<String> imageUrls =new ArrayList<String>();
	private List<CommunityInfoClassifyItem> infoClassifys = new ArrayList<CommunityInfoClassifyItem>();
	private List<CommunityInfoItem> infos = new ArrayList<CommunityInfoItem>();
	private String typeId="";//服务中心查询附近 typeId
	private TextView tv_community_detail;
	private TextView tv_tel;
	private String speTypeId="";//服务中心查询附近 speId
	/**
	 * Sort value and template value for the shop-list request; sortId is part of that request's
	 * sign, templateId is not.
	 */
	private String sortId="2";
	private String templateId="02";
	private int totals;
	private String mapStr;
	private ArrayList<Nearby> nearbies;
	private String tel = "";
	private LinearLayout ll_call;
	private LinearLayout ll_community_service;
	private LinearLayout ll_more;
	private LinearLayout ll_title;
	private String shopId = "";
	private String lon = "";
	private String lat = "";
	private String communityId = "";
	/**
	 * Page 1 with a page size of 1, so the shop-list request asks for a single shop, which is then
	 * shown as the service center.
	 */
	private int page = 1;
	private int pagesize = 1;
	private int isLoadNearby = 1;
	/**
	 * Handler message codes; 0 and 1 are handled separately as the error and plain-dismiss cases.
	 */
	private final int MSG_GETADS = 21;
	private final int REMENBER_FOOTPRINT_SUCCESS = 22;
	private final int REMENBER_FOOTPRINT_FAILED = 23;
	private final int GET_COMMUNITY_DETAIL_SUCCESS = 24;
	private final int GET_COMMUNITY_DETAIL_FAILED = 25;
	private final int GET_SERVICE_CENTER = 26;
	/**
	 * Re-created empty on each initUIData, filled by the detail callback, and read by the handler
	 * and the click listeners, for example for streetId.
	 */
	private CommunityListItem communityItem;
	private Bundle bundle;
	private Context context;
	private final int REQ_CHOOSE_COMMUNITY = 0;
	/**
	 * Caps how many organisations are parsed and fixes the size of the grid's name and image
	 * arrays.
	 */
	private final int ORG_LENGTH_MAX = 4;
    private TextView title;
    private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the application object before the layout is set.
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.nsdk_layout_rg_ui_layout);
		// Must follow setContentView, because initUI looks up every view in that layout.
		initUI();
	}

	private void initUI() {
		// Kept for the adapters and for the banner click, which runs inside an anonymous listener.
		context = this;
		fl_top = (FrameLayout) findViewById(R.string.nsdk_string_net_refresh_newbie_guide);
		tv_service_center_address = (TextView) findViewById(R.string.nsdk_string_od_cancel_download);
		tv_service_center_title = (TextView) findViewById(R.string.nsdk_string_od_offline_data_downloaded_list);
		tv_service_center_distance = (TextView) findViewById(R.string.nsdk_string_od_title_mapdata);
		tv_rating_num = (TextView) findViewById(R.string.nsdk_string_od_offline_data_downloaded); 
		rating_bar = (RatingBar) findViewById(R.string.nsdk_string_od_offline_data_undownload);	
		back_btn = (Button) findViewById(R.string.nsdk_string_rg_no_gps);
		btn_service_center_more = (LinearLayout) findViewById(R.string.nsdk_string_od_download_finish);
		btn_nearby = (LinearLayout) findViewById(R.string.nsdk_string_od_download_size);
		img_service_center = (ImageView) findViewById(R.string.nsdk_string_od_offline_data_downloading_list);
		img_btn_search = (ImageView) findViewById(R.string.nsdk_string_cruise_new_guide_title);
		img_btn_search.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		btn_service_center_more.setOnClickListener(this);
		ll_community_service = (LinearLayout) findViewById(R.string.nsdk_string_common_alert_download);
		ll_community_service.setOnClickListener(this);
		ll_more = (LinearLayout) findViewById(R.string.nsdk_string_od_download_all);
		ll_more.setOnClickListener(this);
		ll_title = (LinearLayout) findViewById(R.string.nsdk_string_cruise_unavailable);
		ll_title.setOnClickListener(this);
		ll_call = (LinearLayout) findViewById(R.string.nsdk_string_common_alert_i_know);
		ll_call.setOnClickListener(this);
		tv_tel = (TextView) findViewById(R.string.nsdk_string_common_alert_setting);
		title = (TextView) findViewById(R.string.nsdk_string_rg_menu_voice_mode_silence);
		tv_community_detail = (TextView) findViewById(R.string.nsdk_string_common_alert_cancel);
		tv_community_detail.setOnClickListener(this);
		btn_nearby.setOnClickListener(this);
		vf_advert = (ViewFlow) findViewById(R.string.nsdk_string_common_alert_notification); 
		indicator = (CircleFlowIndicator) findViewById(R.string.nsdk_string_common_alert_confirm);
		loading = new Loading(this);
		// Lets the user dismiss the loading dialog while requests are still running.
		loading.setCancelable(true);
		lv_tab = (HorizonListView) findViewById(R.string.nsdk_string_od_pause_all);
		lv_community = (ListView) findViewById(R.string.nsdk_string_od_province_and_city);
		lv_wuye = (ListView) findViewById(R.string.nsdk_string_od_is_wifi_notification);
		items = new ArrayList<String>();
		adapter_tab = new TabAdapter(context, items);
		lv_tab.setAdapter(adapter_tab);
		lv_tab.setOnItemClickListener(l_tab);
		adapter = new CommunityInfoAdapter(context);
		adapter.setLayoutInflater(getLayoutInflater());
		// Starts with the empty infos list; the handler replaces it once the categories arrive.
		adapter.update(infos);
		lv_community.setAdapter(adapter);
		lv_community.setOnItemClickListener(l_service);
		
		
		adapter_wuye = new CommunityWuyeAdapter();
		adapter_wuye.setLayoutInflater(getLayoutInflater());
		adapter_wuye.update(wuyes);
		lv_wuye.setAdapter(adapter_wuye);
		// Both lists share l_service, which tells them apart by the parent view id.
		lv_wuye.setOnItemClickListener(l_service);
		
		gv_org = (StationaryGridview) findViewById(R.string.nsdk_string_od_network_unconnected);
		gv_org.setOnItemClickListener(l_orgs);
		// Runs last, because its requests lead to handler code that needs every view and adapter
		// above.
		initUIData();
	}


	/**
	 * Also rerun from onActivityResult, so a returning screen reloads with the current Contacts
	 * values.
	 */
	private void initUIData() {
		// Turns the coordinates into strings by concatenation; they are sent as strings and signed
		// as text.
		lon = Contacts.lon+"";
		lat = Contacts.lat+"";
		communityId = Contacts.communityId;
		// A fresh item means a reload does not keep fields from the previous community.
		communityItem = new CommunityListItem();
		// Both requests start back to back and each shows the loading dialog; their replies can
		// arrive in either order.
		httpGetCommunityDetail();
		
		loadAdvertisement();
	}
	
	/**
	 * 获取广告
	 */
	private void loadAdvertisement() {
		// The handler cancels this dialog on code 0 or MSG_GETADS.
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("cityId", Contacts.cityId);
		mHashMap.put("adPage", "07");
		AsyncRunner.getInstance().request(Contacts.ADVERT, "POST", mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						// A failed request posts code 0 with empty text, so the handler dismisses
						// loading and passes an empty string to ToastUtil.
						sendToHandler(0, "");
					}

					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout(values);
							JSONObject jsonObject = new JSONObject(values);
							MyApplication.getInstance().logout(jsonObject.toString());
							// Only code "1" is parsed; any other code is treated like a failure.
							if (jsonObject.getString("code").equals("1")) {
								// imageUrls is cleared and adverts replaced so that both lists are
								// filled together and index i means the same banner in each.
								imageUrls.clear();
								Advertusement advertusement = null;
								adverts = new ArrayList<Advertusement>();
								JSONArray topAdArray = jsonObject
										.getJSONArray("topAd");
								for (int i = 0; i < topAdArray.length(); i++) {
									advertusement = new Advertusement();
									advertusement
											.setName(topAdArray.getJSONObject(i)
													.getString("advertisementName"));
									advertusement
											.setPicUrl(topAdArray.getJSONObject(i)
													.getString("pictureUrl"));
									advertusement
									        .setAdType(topAdArray.getJSONObject(i)
									                .getString("adType"));
									// For adType "03" or "05" the url field holds advertisementId
									// instead of the url value.
									if (topAdArray.getJSONObject(i)
											.getString("adType").equals("03")
											||topAdArray.getJSONObject(i)
											.getString("adType").equals("05")) {
										advertusement
												.setUrl(topAdArray.getJSONObject(i)
														.getString("advertisementId"));
									}else {
										advertusement
												.setUrl(topAdArray.getJSONObject(i)
														.getString("url"));
									}
			
									// Template ids are optional keys and are set only when
									// present.
									if (topAdArray.getJSONObject(i).has("shopTemplateId")) {
										advertusement.setShopTemplateId(topAdArray.getJSONObject(i)
												.getString("shopTemplateId"));
									}
									if (topAdArray.getJSONObject(i).has("merchandiseTemplateId")) {
										advertusement.setMerchandiseTemplateId(topAdArray.getJSONObject(i)
												.getString("merchandiseTemplateId"));
									}
									adverts.add(advertusement);
									// The image url is FILE_ADDRESS plus pictureUrl, added at the
									// same index as the advert.
									imageUrls.add(Contacts.FILE_ADDRESS
											+ topAdArray.getJSONObject(i).getString("pictureUrl"));
								}
								sendToHandler(MSG_GETADS, "");
							} else {
								sendToHandler(0, "");
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "");
						}
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; only then is the screen reloaded.
		if (resultCode == -1) {
			initUIData();
		}
	}
	
	/**
	 * 
	 * 跳转到详情
	 *
	 */
	private AdapterView.OnItemClickListener l_service = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// The parent id tells whether the info list or the property list was clicked.
			switch(arg0.getId()) {
			case R.string.nsdk_string_od_province_and_city:
				// isSignup "0" opens the plain detail screen; any other value opens the activity
				// detail screen.
				if("0".equals(infos.get(arg2).getInfoIsSignup())){
					intent = new Intent(CommunityActivity.this, CommunityDetailActivity.class);
				}else{
					intent = new Intent(CommunityActivity.this, CommunityActivityDetailActivity.class);
				}
					intent.putExtra("informationId", infos.get(arg2).getInfoId());
					// The title extra is the name of the category selected by the last tab click,
					// starting at 0.
					intent.putExtra("title",infoClassifys.get(pos).getClassifyName());
					startActivity(intent);
				
				break;
			case R.string.nsdk_string_od_is_wifi_notification:
				// A property row opens its detail screen without extras.
				intent = new Intent(CommunityActivity.this,CommunityTenementDetailActivity.class);
				startActivity(intent);
				break;
			}
		}
	};
	
	private  AdapterView.OnItemClickListener l_tab = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Highlights the tab, then swaps in that category's list.
			adapter_tab.update(position);
			// getInfoData returns the category's own list, so infos and infoClassifys share the
			// same items.
			infos = getInfoData(position);
			adapter.update(infos);
			// The list height is recomputed because the row count changes with the category.
			DataUtil.setListViewHeight(lv_community);
			// pos is set after the swap, so l_service titles use the new category.
			pos = position;
		}
		
	};

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		case R.string.nsdk_string_cruise_unavailable:
			// The community list receives this class name as an extra, and this screen finishes so
			// that a choice there opens a new one.
			intent = new Intent(CommunityActivity.this, CommunityListActivity.class);
			intent.putExtra("classname", getClass().getName());
			startActivity(intent);
			finish();
			break;
		case R.string.nsdk_string_cruise_new_guide_title:
			//搜索
			intent = new Intent(CommunityActivity.this, SearchAllActivity.class);
			// Opens the search screen with a fixed keyword meaning service center.
			intent.putExtra("keyword", "服务中心");
			startActivity(intent);
			break;
		case R.string.nsdk_string_common_alert_download:
		case R.string.nsdk_string_common_alert_cancel:
			// Only the first nearby shop is used, and only once the service-center request has
			// filled nearbies; before that the click does nothing.
			if (nearbies != null && nearbies.size() > 0) {
				intent = new Intent(CommunityActivity.this, CommunityServiceCenterDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("community", nearbies.get(0));
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.string.nsdk_string_common_alert_i_know:
			// tel holds the hotline from the detail response; ACTION_DIAL opens the dialer with
			// the number filled in without placing the call.
			if (!TextUtils.isEmpty(tel)) {
				Uri telUri = Uri.parse("tel:" + tel);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(telUri);
				startActivity(intent);
			}else{
				// Shown when no hotline has loaded yet or it is empty.
				Toast.makeText(this, "号码无效", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.string.nsdk_string_od_download_finish:
			intent = new Intent(CommunityActivity.this, CommunityServiceListActivity.class);
			startActivity(intent);
			break;
		case R.string.nsdk_string_od_download_all:
			//更多
			intent = new Intent(CommunityActivity.this, CommunityMoreActivity.class);
			// streetId comes from communityItem, so it is set only after the detail request
			// succeeds.
			intent.putExtra("streetId", communityItem.getStreetId());
			startActivity(intent);
			break;
		case R.string.nsdk_string_od_download_size:
			//周边商家
			intent = new Intent(CommunityActivity.this, CommunityNearbyActivity.class);
			bundle = new Bundle();
			bundle.putString("longitude", lon);
			bundle.putString("latitude", lat);
			bundle.putString("streetId", communityItem.getStreetId());
			startActivity(intent);
			break;
		}
	}

	/**
	 * Posts a code and text to the Handler so that callbacks never touch views directly; the text
	 * must not be null because code 0 calls toString on it.
	 */
	public void sendToHandler(int what, String msg) {
		// obtainMessage reuses a pooled Message bound to this handler.
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = msg;
		handler.sendMessage(message);
	}

	/**
	 * Created during field setup on the activity's thread, so handleMessage runs there and may
	 * update views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Error path: dismisses loading, logs the text and shows it through ToastUtil.
			case 0:
				loading.cancel();
				Log.d("myTest", msg.obj.toString());
				ToastUtil.showToast(CommunityActivity.this, msg.obj.toString());
				break;
			// Dismisses loading without showing any text.
			case 1:
				loading.cancel();
				break;
			case MSG_GETADS:
				loading.cancel();
				// Built from imageUrls, which the advert callback filled in the same order as
				// adverts.
				ImagePagerAdapter imageAdapter = new ImagePagerAdapter(CommunityActivity.this,
						imageUrls);
				// Looping is turned on only with two or more banners, so a single banner does not
				// wrap to itself.
				if (imageUrls.size() > 1) {
					imageAdapter.setInfiniteLoop(true);
				} else {
					imageAdapter.setInfiniteLoop(false);
				}
				imageAdapter.setOnPagerClick(new ImagePagerAdapter.PagerClickListener() {

                    @Override
                    public void onPagerClick(int pos) {
                        // The pager position indexes adverts, which lines up with imageUrls;
                        // DataUtil then acts on that advert's type.
                        DataUtil.goByAdType(context, adverts.get(pos));
                    }
                });
				vf_advert.setAdapter(imageAdapter);
				// The side buffer is set to the number of banners.
				vf_advert.setmSideBuffer(imageUrls.size());
				vf_advert.setFlowIndicator(indicator);
				// Auto-advance interval of 4500 ms.
				vf_advert.setTimeSpan(4500);
				// Starts far from position 0 at a multiple of the banner count, e.g. 3 banners
				// give 3000.
				vf_advert.setSelection(imageUrls.size() * 1000); // 设置初始位置
				// Auto play runs only when there is more than one banner.
				if (imageUrls.size() > 1) {
					vf_advert.startAutoFlowTimer(); // 启动自动播放
				}
				break;
			case GET_COMMUNITY_DETAIL_SUCCESS:
				// Starts the service-center request only after detail success, since it sends the
				// shopId parsed from the detail reply.
				httpLoadNearby(0);
				title.setText(communityItem.getCommunityName());
				// Kept in tel so the call button can dial the hotline.
				tel = communityItem.getHotline();
				tv_tel.setText("社区服务热线："+communityItem.getHotline());
				tv_community_detail.setText(communityItem.getIntro());
				adapter_wuye.update(wuyes);
				adapter_wuye.notifyDataSetChanged();
				// Tabs are rebuilt from category names in order, so tab index i is infoClassifys
				// index i.
				items.clear();
				for (int i = 0; i < infoClassifys.size(); i++) {
					items.add(infoClassifys.get(i).getClassifyName());
				}
				adapter_tab.setItems(items);
				adapter_tab.notifyDataSetChanged();
				// Shows the first category; with no categories getInfoData returns an empty list.
				infos = getInfoData(0);
				adapter.update(infos);
				adapter.notifyDataSetChanged();
				// Sizes the list to its rows now that its content has changed.
				DataUtil.setViewHeight(lv_community,DataUtil.getListViewHeight(lv_community));
				// Fixed 4-slot arrays; with 2 organisations, slots 2 and 3 stay null and the grid
				// still gets 4 entries.
				String[] orgNames = new String[ORG_LENGTH_MAX];
				String[] orgImgs = new String[ORG_LENGTH_MAX];
				for (int i = 0; i < orgItems.size(); i++) {
					orgNames[i] = orgItems.get(i).getName();
					orgImgs[i] = orgItems.get(i).getImg_logo();
				}
				adapter_org = new GridViewAdapter(context, orgNames, orgImgs);
				gv_org.setAdapter(adapter_org);
				DataUtil.setGridViewHeight(gv_org, 4, 0);
				//设置根base获取焦点
				fl_top.setFocusable(true);
				fl_top.setFocusableInTouchMode(true);
				fl_top.requestFocus();
				fl_top.requestFocusFromTouch();
				break;
			case GET_SERVICE_CENTER:
				// httpLoadNearby posts this code only with a non-empty ArrayList of Nearby, so
				// index 0 exists.
				nearbies = (ArrayList<Nearby>) msg.obj;
				//给界面赋值
				tv_service_center_address.setText(nearbies.get(0).getShop_Address());
				// Distances under 1000 are shown as given plus "m".
				if (Double.parseDouble(nearbies.get(0).getDistance()) < 1000) {
					tv_service_center_distance.setText(nearbies.get(0).getDistance()+"m");
				}else {
					// The parsed distance is cast to int before dividing, so "2500" gives 2500 /
					// 1000 = 2 and shows "2km", truncated.
					tv_service_center_distance.setText((int)Double.parseDouble(nearbies.get(0).getDistance()) / 1000+"km");
				}
				tv_service_center_title.setText(nearbies.get(0).getShop_Name());
				// The same rating value drives both the bar and the text score.
				rating_bar.setRating(nearbies.get(0).getRatingNums());
				tv_rating_num.setText(nearbies.get(0).getRatingNums()+"分");
				ImageLoader.getInstance().displayImage(nearbies.get(0).getShop_Img(), img_service_center);
				break;
			}
		}
	};

	/**
	 * 
	 * 获取某一分类下的数据
	 *
	 */
	private List<CommunityInfoItem> getInfoData(int positon){
		// Returns the category's own items list, not a copy; when no categories have loaded, it
		// returns a new empty list.
		List<CommunityInfoItem> temp = new ArrayList<CommunityInfoItem>();
		if (infoClassifys.size() > 0) {
			// positon must be a valid index whenever categories exist.
			temp = infoClassifys.get(positon).items;
		}
		return temp;
	}
	
	/**
	 * 
	 * 获取社区详情
	 *
	 */
	private void httpGetCommunityDetail() {
		// The loading dialog is cancelled by the handler's error case.
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("latitude", lat);
		mHashMap.put("longitude", lon);
		mHashMap.put("communityId", communityId);
		// The sign is the MD5Util result over communityId, lat and lon joined in that order;
		// changing any of them or the order changes the sign.
		mHashMap.put("sign", MD5Util.createSign(communityId + lat + lon));
		MyApplication.getInstance().logout("httpGetCommunityDetail----"+ mHashMap.toString());
		AsyncRunner.getInstance().request(Contacts.COMMUNITY_DETAIL, "POST",mHashMap.entrySet(), new AsyncListener() {
			
			@Override
			public void onException(Object exceptionInfo) {
				// Network failure posts code 0 with a message listing server or network trouble.
				sendToHandler(0,
						"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}
			
			@Override
			public void onComplete(String values) {
				MyApplication.getInstance().logout("httpGetCommunityDetail----"
						+ values);
				try {
					JSONObject jsonObject = new JSONObject(values);
					if (jsonObject.getString("code").equals("1")) {
						//1.基本信息
						JSONArray communityItems = new JSONArray(jsonObject.getString("community"));
						communityItem.setAddress(communityItems.getJSONObject(0).getString("address"));
						communityItem.setCommunityId(communityItems.getJSONObject(0).getString("communityId"));
						// shopId is optional; when absent, the previous value, initially "", is
						// kept and later sent to the shop-list request.
						if (communityItems.getJSONObject(0).has("shopId")) {
							shopId = communityItems.getJSONObject(0).getString("shopId");
						}
						// Logo paths are stored with FILE_ADDRESS prepended.
						communityItem.setCommunityLogo(Contacts.FILE_ADDRESS+communityItems.getJSONObject(0).getString("communityLogo"));
						communityItem.setCommunityName(communityItems.getJSONObject(0).getString("communityName"));
						communityItem.setCommunityType(communityItems.getJSONObject(0).getString("communityType"));
						communityItem.setDetail(communityItems.getJSONObject(0).getString("detail"));
						communityItem.setHotline(communityItems.getJSONObject(0).getString("hotline"));
						communityItem.setIntro(communityItems.getJSONObject(0).getString("intro"));
						communityItem.setStreetId(communityItems.getJSONObject(0).getString("streetId"));
						
						//2.附近商家
						int i = 0;
						JSONArray communityOrgs = new JSONArray(jsonObject.getString("communityOrgs"));
						orgItems.clear();
						// Stops at ORG_LENGTH_MAX, e.g. 6 organisations returned gives 4 kept, so
						// the grid arrays cannot overflow.
						for (i = 0;i < communityOrgs.length() && i < ORG_LENGTH_MAX; i++) {
							CommunityNearbyItem item = new CommunityNearbyItem();
							item.setDistance(communityOrgs.getJSONObject(i).getString("distance"));
							item.setImg_logo(Contacts.FILE_ADDRESS+communityOrgs.getJSONObject(i).getString("orgLogo"));
							item.setName(communityOrgs.getJSONObject(i).getString("orgName"));
							item.setId(communityOrgs.getJSONObject(i).getString("orgId"));
							orgItems.add(item);
						}
						
						//3.物业公司
						JSONArray communityProperty = new JSONArray(jsonObject.getString("communityProperty"));
						// Only the first property company is used; with none, wuyes keeps its
						// previous list.
						if (communityProperty.length() >= 1) {
							List<MyMsg> temp = new ArrayList<MyMsg>();
								MyMsg msg = new MyMsg();
								msg.setMsgTitle(communityProperty.getJSONObject(0).getString("propertyName"));
								msg.setMsgDetail(communityProperty.getJSONObject(0).getString("intro"));
								msg.setImg(Contacts.FILE_ADDRESS+communityProperty.getJSONObject(0).getString("propertyLogo"));
								temp.add(msg);
							wuyes = temp;
						}
						
						//4.社区活动,通知
						JSONArray communityInfo = new JSONArray(jsonObject.getString("communityInfo"));
						// Each category gets its own item list, built from its erpCommunityInfo
						// array.
						for (i = 0; i < communityInfo.length(); i++) {
							//1.获取具体类别信息
							CommunityInfoClassifyItem infoClassifyItem = new CommunityInfoClassifyItem();
							infoClassifyItem.setClassifyId(communityInfo.getJSONObject(i).getString("informationTypeId"));
							infoClassifyItem.setClassifyName(communityInfo.getJSONObject(i).getString("informationTypeName"));
							
							//2.获取每一类别下的现象列表
							List<CommunityInfoItem> infoItems = new ArrayList<CommunityInfoItem>();
							JSONArray erpCommunityInfo = new JSONArray(communityInfo.getJSONObject(i).getString("erpCommunityInfo")); 
							for (int j = 0; j < erpCommunityInfo.length(); j++) {
								CommunityInfoItem infoItem = new CommunityInfoItem();
								infoItem.setInfoCreateTime(erpCommunityInfo.getJSONObject(j).getString("createTime"));
								infoItem.setInfoId(erpCommunityInfo.getJSONObject(j).getString("informationId"));
								infoItem.setInfoTitle(erpCommunityInfo.getJSONObject(j).getString("informationTitle"));
								infoItem.setInfoLogo(erpCommunityInfo.getJSONObject(j).getString("informationLogo"));
								infoItem.setInfoIsSignup(erpCommunityInfo.getJSONObject(j).getString("isSignup"));
								infoItem.setInfoDays(erpCommunityInfo.getJSONObject(j).getString("days"));
								infoItem.setInfoNums(erpCommunityInfo.getJSONObject(j).getString("nums"));
								infoItem.setInfoIntro(erpCommunityInfo.getJSONObject(j).getString("intro"));
									infoItems.add(infoItem);
							}
							// The list is assigned directly to the category's items field, which
							// getInfoData returns as is.
							infoClassifyItem.items = infoItems;
							infoClassifys.add(infoClassifyItem);
						}
						// Success is posted only after all four sections have parsed; a missing
						// key in any of them jumps to the catch.
						sendToHandler(GET_COMMUNITY_DETAIL_SUCCESS, "");
					} else {
						// The server's message text goes with the failure code.
						sendToHandler(GET_COMMUNITY_DETAIL_FAILED,
								jsonObject.getString("message"));
					}
				} catch (Exception e) {
					// Parse errors post code 0 with a parse-failure message.
					e.printStackTrace();
					sendToHandler(0, "数据解析异常!");
				}
			}
		});
	}
	
	/**
	 * 
	 * 获取附近商家服务中心
	 *
	 */
	private void httpLoadNearby(final int type) {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		// One result from the first page: the nearest service center in the chosen sort.
		mHashMap.put("pageSize", pagesize);// 页大小
		mHashMap.put("currentPage", page);// 当前页
		mHashMap.put("lng", lon);
		mHashMap.put("lat", lat);
		mHashMap.put("typeId", typeId);
		mHashMap.put("cityId", Contacts.cityId);// 城市id
		mHashMap.put("shopId",shopId);// 店铺id
		mHashMap.put("shopName","");
		mHashMap.put("speTypeId", "");
		mHashMap.put("sort", sortId);
		mHashMap.put("distance", "");
		mHashMap.put("templateId", templateId);
		// The sign covers pagesize, page, typeId, lon, lat, cityId and sortId concatenated in that
		// order; shopId, templateId and the empty fields are not part of it.
		String sign = MD5Util.createSign(String.valueOf(pagesize) + page + typeId+ lon + lat + Contacts.cityId + sortId);
		mHashMap.put("sign", sign);
		AsyncRunner.getInstance().request(Contacts.SHOP_LIST, "POST", mHashMap.entrySet(), new AsyncListener() {

			@Override
			public void onException(Object exceptionInfo) {
				// Network failure posts code 0 with the same message as the detail request.
				sendToHandler(0,
						"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}

			@Override
			public void onComplete(String values) {
				MyApplication.getInstance().logout("httpLoadNearby"+ values);
				try {
					JSONObject jsonObject = new JSONObject(values);
					if (jsonObject.getString("code").equals("1")) {
						/**
						 * 获取数据总条数
						 */
						totals = Integer.valueOf(jsonObject.getString("totals"));
						JSONArray jsonArray = new JSONArray(jsonObject.getString("shopList"));
						mapStr = jsonObject.getString("shopList");
						Nearby nearby = null;
						ArrayList<Nearby> nearbyList = new ArrayList<Nearby>();
						for (int i = 0; i < jsonArray.length(); i++) {
							nearby = new Nearby();
							nearby.setIsInBusiness(jsonArray.getJSONObject(i).getString("businessStatus"));
							// The score is read as a double and stored as its string form.
							nearby.setRatingbarNums(String.valueOf(jsonArray.getJSONObject(i).getDouble("score")));
							nearby.setDelivery_Amout(jsonArray.getJSONObject(i).getString("minAmount"));
							nearby.setShop_Address(jsonArray.getJSONObject(i).getString("address"));
							nearby.setDistance(jsonArray.getJSONObject(i).getString("distance"));
							nearby.setRange(jsonArray.getJSONObject(i).getString("range"));
							nearby.setSend_Out("0");
							nearby.setShop_Id(jsonArray.getJSONObject(i).getString("shopId"));
							nearby.setBusinessHours(jsonArray.getJSONObject(i).getString("businessHours"));
							// Shop images use FILE_ADDRESS plus "/200" plus logoUrl.
							nearby.setShop_Img(Contacts.FILE_ADDRESS + "/200"
									+ jsonArray.getJSONObject(i).getString("logoUrl"));
							nearby.setShop_Name(jsonArray.getJSONObject(i).getString("shopName"));
							nearby.setSpe_Id(jsonArray.getJSONObject(i).getString("speId"));
							nearby.setShop_type(jsonArray.getJSONObject(i).getString("templateid"));
							nearbyList.add(nearby);
						}
						// The list is posted only when non-empty, so the handler can read element
						// 0; an empty list becomes an error toast instead.
						if (!nearbyList.isEmpty()) {
							// Posts the list object itself, which sendToHandler cannot carry
							// because it takes a String.
							Message message = handler.obtainMessage();
							message.what = GET_SERVICE_CENTER;
							message.obj = nearbyList;
							handler.sendMessage(message);
						} else {
							sendToHandler(0, "获取服务中心信息失败 ");
						}
					} else {
						// A non-"1" code shows the server's message.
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
	 * 
	 * 服务机构
	 *
	 */
	private AdapterView.OnItemClickListener l_orgs = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Logs the clicked grid position.
			Log.d("myTest", "the l_orgs clicked"+arg2);
			// arg2 indexes orgItems directly; the adapter's extra empty slots beyond
			// orgItems.size() open nothing.
			if (arg2 >= orgItems.size())
				return;
			intent = new Intent(CommunityActivity.this,
					CommunityOrganizationDetailActivity.class);
			// Passes the id of the organisation at the clicked index.
			intent.putExtra("orgId", orgItems.get(arg2).getId());
			startActivity(intent);
		}
		
	};
	
}
