/*
 * Home screen fragment that shows an advertisement carousel and six tiles of shortcuts, each tile
 * opening a group of screens. In onActivityCreated it finds the views, gives each tile its labels
 * and click listener, and requests the top and middle ads for the current city. Network callbacks
 * pass results through sendToHandler to the Handler, which builds the carousel or shows a toast.
 * City, community and shop ids are read from and written to static fields on Contacts, so the city
 * picker and the community and house screens share state with this fragment. Several tiles check
 * the stored loginSign and open LoginActivity instead when it is empty.
 */
package com.brinetro.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.brinetro.activity.house.HouseHomeActivity;
import com.brinetro.activity.house.HouseProductActivity;
import com.brinetro.activity.house.HouseRentActivity;
import com.brinetro.activity.my.LoginActivity;
import com.brinetro.activity.nearby.HomeActivity;
import com.brinetro.activity.nearby.TargetCityActivity;
import com.brinetro.activity.other.SelectPoiActivity;
import com.brinetro.activity.other.WebActivity;
import com.brinetro.adapter.ImagePagerAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.Advertusement;
import com.brinetro.community.CommunityActivity;
import com.brinetro.community.CommunityListActivity;
import com.brinetro.community.CommunityMoreActivity;
import com.brinetro.community.CommunityNearbyActivity;
import com.brinetro.community.CommunityTenementDetailActivity;
import com.brinetro.dialog.NotFindDialog;
import com.brinetro.fragment.BaseFragment;
import com.brinetro.health.HealthActitivy;
import com.brinetro.housekeeping.HouseKeepMoreActivity;
import com.brinetro.housekeeping.HouseKeepingActivity;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.lifeservice.LifeServiceActivity;
import com.brinetro.lifeservice.PhoneRechargeActivity;
import com.brinetro.util.BaiduUtils;
import com.brinetro.util.ClassifyUtils;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.util.StringUtil;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.CircleFlowIndicator;
import com.brinetro.view.CustomScrollView;
import com.brinetro.view.HomeLinearLayout;
import com.brinetro.view.Loading;
import com.brinetro.view.ViewFlow;
import com.dravanix.activity.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主页
 * 
 */
@SuppressLint("NewApi")
public class HomeActivityNew extends BaseFragment implements View.OnClickListener {

	private Loading loading;

	private TextView place_tv;
	/**
	 * City name shown in place_tv. onActivityResult compares it with Contacts.cityName to decide
	 * whether the ads must be reloaded.
	 */
	private String place_tv_text = "";
	private LinearLayout search_layer;
	private CircleFlowIndicator indicator;
	private ViewFlow vf_advert;
	private RelativeLayout top_layout;

	private HomeLinearLayout ll_home1,ll_home2,ll_home3,ll_home4,ll_home5,ll_home6;

	/**
	 * Kept parallel to advertusements: entry i of both lists comes from topAd item i, and the
	 * pager click handler relies on that to look up the tapped ad by position.
	 */
	public List<String> picUrls;
	private List<Advertusement> advertusements;
	private LinearLayout ll_scan;
	private Context context;
	/**
	 * One shared Intent field that every click path overwrites before calling startActivity.
	 */
	private Intent intent;
	private NotFindDialog dialog_not;

	private CustomScrollView scrollView;
	/**
	 * Head shop id taken from the first middleAd entry whose adType is "08". It stays "" until an
	 * ad response supplies one, and the house tile passes it on as it is.
	 */
	private String shopId = "";

	/**
	 * If no city has been chosen yet, a default city name and id are stored globally, so cityId is
	 * never empty in the ad request. place_tv_text takes a copy of the name, and the not-found
	 * dialog is built once here for reuse by the convenience tile.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (TextUtils.isEmpty(Contacts.cityName)) {
			Contacts.cityName = "广州";
			Contacts.cityId = "440100";
		}
		place_tv_text = Contacts.cityName;
		add_street = null;
		dialog_not = new NotFindDialog(getActivity());
	}

	/**
	 * Inflates the layout and resets the host's menu selection. The cast means the host activity
	 * must be a BaseActivity, or a ClassCastException follows.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_home_new, container, false);
		// 重置标题状态
		((BaseActivity) getActivity()).checkMenuItem(0);

		// Only a logged-in user, one with a non-empty loginSign, who has no community selected
		// gets the stored address cleared.
		if (!StringUtil.isEmpty(MyApplication.getInstance().getSharedPreferences()
				.getString("loginSign"))) {
			if (StringUtil.isEmpty(Contacts.communityId)) {
				Contacts.address = "";
				if (!StringUtil.isEmpty("")) {
					if (!StringUtil.isEmpty(MyApplication.getInstance()
							.getSharedPreferences().getString("address"))) {
						getFP();
					}
				}
			}
		}

		return view;

	}

	/**
	 * Runs after onCreateView, so getView() is non-null here and every findViewById below resolves
	 * against the inflated layout.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both lists are created before httpLoadAdvertisement is called, because its callback
		// clears and refills them.
		advertusements = new ArrayList<Advertusement>();
		picUrls = new ArrayList<String>();
		loading = new Loading(getActivity());
		loading.setCancelable(true);
		// Push registration is restarted when the app is not bound or when either stored push id,
		// PushUserId or ChannelId, is missing. The API key comes from BaiduUtils.getMetaValue
		// under the name api_key.
		if (!BaiduUtils.hasBind(getMyApplication())
				|| TextUtils.isEmpty(MyApplication
						.getInstance()
						.getSharedPreferences()
						.getString(
								"PushUserId"))
				|| TextUtils.isEmpty(MyApplication
						.getInstance()
						.getSharedPreferences()
						.getString(
								"ChannelId"))) {
			MyApplication.getInstance().logout("onActivityCreated----注册了");
			PushManager.startWork(getMyApplication(),
					0,
					BaiduUtils.getMetaValue(getActivity(), "api_key"));
		}
		scrollView = (CustomScrollView) getView().findViewById(R.id.sv_home);
		top_layout = (RelativeLayout) getView().findViewById(R.id.rl_home_top);
		place_tv = (TextView) getView().findViewById(com.baidu.navisdk.R.string.nsdk_string_cruise_voice_camera_close);
		ll_scan = (LinearLayout) getView().findViewById(R.id.ll_scan);
		search_layer = (LinearLayout) getView().findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_start_or_dest_invalid);
		vf_advert = (ViewFlow) getView().findViewById(com.baidu.navisdk.R.string.nsdk_string_common_alert_notification);
		indicator = (CircleFlowIndicator) getView().findViewById(com.baidu.navisdk.R.string.nsdk_string_common_alert_confirm);
		
		ll_home1 = (HomeLinearLayout) getView().findViewById(R.id.ll_home1);
		ll_home2 = (HomeLinearLayout) getView().findViewById(R.id.ll_home2);
		ll_home3 = (HomeLinearLayout) getView().findViewById(R.id.ll_home3);
		ll_home4 = (HomeLinearLayout) getView().findViewById(R.id.ll_home4);
		ll_home5 = (HomeLinearLayout) getView().findViewById(R.id.ll_home5);
		ll_home6 = (HomeLinearLayout) getView().findViewById(R.id.ll_home6);
		
		place_tv.setOnClickListener(this);
		ll_scan.setOnClickListener(this);
		search_layer.setOnClickListener(this);
		// Tiles are configured before the ad request starts, so the grid works even if the request
		// fails.
		initLayout();
		httpLoadAdvertisement();
		place_tv.setText(place_tv_text);

		// The message badge shows only for a non-empty msgnum other than "0". For example, "3"
		// gives true, while "0" or an empty string gives false.
		if (!TextUtils.isEmpty(MyApplication.getInstance()
				.getSharedPreferences().getString("msgnum"))) {
			if (!MyApplication.getInstance().getSharedPreferences()
					.getString("msgnum").equals("0")) {
				setIsShow(true);
			} else {
				setIsShow(false);
			}
		} else {
			setIsShow(false);
		}
	}

	/**
	 * Each tile gets a title, four item labels, an icon and a colour. The index passed back to a
	 * listener is 0 for the title and 1 to 4 for the items, in the order given here.
	 */
	private void initLayout() {
		ll_home1.setParams("社区", "通告", "物业", "活动", "周边", com.baidu.navisdk.R.drawable.nsdk_drawable_rg_space_search_service_area_disabled, R.color.red_light1);
		ll_home1.setOnLayoutClickListener(l_layout1);
		ll_home2.setParams("家政", "换锁", "清洁", "维修", "搬家", com.baidu.navisdk.R.drawable.nsdk_drawable_rg_space_search_toilet_normal, R.color.blue_light1);
		ll_home2.setOnLayoutClickListener(l_layout2);
		ll_home3.setParams("房屋", "买房", "卖房", "租房", "出租", com.baidu.navisdk.R.drawable.nsdk_drawable_rg_space_search_refresh_normal, R.color.green_light1);
		ll_home3.setOnLayoutClickListener(l_layout3);
		ll_home4.setParams("商圈", "餐饮美食", "日用百货", "生鲜食品", "休闲娱乐", com.baidu.navisdk.R.drawable.nsdk_drawable_rg_space_search_toilet_disabled, R.color.yellow_light1);
		ll_home4.setOnLayoutClickListener(l_layout4);
		ll_home5.setParams("便民", "手机充值", "酒店预订", "保险", "彩票", com.baidu.navisdk.R.drawable.nsdk_drawable_rg_space_search_via_close, R.color.green_light2);
		ll_home5.setOnLayoutClickListener(l_layout5);
		ll_home6.setParams("健康", "医院", "保健", "美容", "体检", com.baidu.navisdk.R.drawable.nsdk_drawable_rg_space_search_service_area_normal, R.color.blue_light2);
		ll_home6.setOnLayoutClickListener(l_layout6);
	}


	/**
	 * Posts terminalId, model, the current cityId and adPage "00" to Contacts.ADVERT. Results
	 * reach the UI only through sendToHandler: what 1 means the lists were refilled, what 0
	 * carries the text to toast.
	 */
	private void httpLoadAdvertisement() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("cityId", Contacts.cityId);
		mHashMap.put("adPage", "00");
		MyApplication.getInstance().logout("home advert" + mHashMap.toString());
		AsyncRunner asyncRunner = AsyncRunner.getInstance();
		asyncRunner.request(Contacts.ADVERT, "POST", mHashMap.entrySet(),
				new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						// A network exception sends an empty string, so the toast shown by case 0
						// has no text.
						sendToHandler(0, "");
					}

					@Override
					public void onComplete(String values) {
						String TAG = "httpLoadAdvertisement";
						JSONObject json;
						try {
							json = new JSONObject(values);
							MyApplication.getInstance().logout(TAG + "----"
									+ json.toString());
							// Only code "1" counts as success. Any other code shows the server's
							// message field.
							if (json.getString("code").equals("1")) {
								// Both lists are cleared before parsing, so a reload after a city
								// change replaces the old ads rather than appending to them.
								advertusements.clear();
								picUrls.clear();
								JSONArray jsonArray = json.getJSONArray("topAd");
								for (int i = 0; i < jsonArray.length(); i++) {
									Advertusement advertusement = new Advertusement();
									advertusement.setName(jsonArray
											.getJSONObject(i).getString(
													"advertisementName"));
									advertusement.setPicUrl(jsonArray

											.getJSONObject(i).getString(
													"pictureUrl"));
									advertusement.setAdType(jsonArray
											.getJSONObject(i).getString("adType"));
									// For adType "03" or "05" the Advertusement url holds the
									// advertisementId value. For every other type it holds the url
									// field.
									if (jsonArray.getJSONObject(i)
											.getString("adType").equals("03")
											|| jsonArray.getJSONObject(i)
													.getString("adType")
													.equals("05")) {
										advertusement.setUrl(jsonArray
												.getJSONObject(i).getString(
														"advertisementId"));
									} else {
										advertusement.setUrl(jsonArray
												.getJSONObject(i).getString(
														"url"));
									}
									// The template ids are optional, so has() is checked first. A
									// missing required key such as pictureUrl makes getString
									// throw, and the catch below reports a parse error.
									if (jsonArray.getJSONObject(i).has("shopTemplateId")) {
										advertusement.setShopTemplateId(jsonArray
												.getJSONObject(i).getString("shopTemplateId"));
									}
									if (jsonArray.getJSONObject(i).has("merchandiseTemplateId")) {
										advertusement.setMerchandiseTemplateId(jsonArray
												.getJSONObject(i).getString("merchandiseTemplateId"));
									}
									// The stored picture path is relative and is prefixed with
									// Contacts.FILE_ADDRESS to make the address the pager loads.
									picUrls.add(Contacts.FILE_ADDRESS
											+ jsonArray.getJSONObject(i)
													.getString("pictureUrl"));
									advertusements.add(advertusement);
								}
								
								JSONArray middleArray = json.getJSONArray("middleAd");
								MyApplication.getInstance().logout(middleArray.toString());
								// Only the first "08" entry is used, because of the break. If no
								// entry matches, shopId and Contacts.shopId keep their earlier
								// values.
								for (int i = 0; i < middleArray.length(); i++) {
									if (middleArray.getJSONObject(i)
											.getString("adType").equals("08")) {
										shopId = middleArray.getJSONObject(i).getString("url");
										Contacts.shopId = shopId;
										MyApplication.getInstance().logout("总店ID："+shopId);
										break;
									}
								}
								
								// An empty topAd list sends the message too, so the pager drops
								// the previous city's ads.
								sendToHandler(1, "");
							} else {
								sendToHandler(0, json.getString("message"));
							}

						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}

					}
				});

	}

	private String add_street;

	/**
	 * Unregisters the receiver registered in onResume before the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Registers the broadcast receiver each time the fragment resumes.
	 */
	@Override
	public void onResume() {
		registerBoradcastReceiver();
		super.onResume();
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the fragment. Messages from the AsyncRunner callbacks are therefore handled there,
	 * where the views can be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Failure path. The loading dialog is cancelled and msg.obj, always a String from
			// sendToHandler, is shown as a toast.
			case 0:
				loading.cancel();
				ToastUtil.showToast(getActivity(), msg.obj.toString());
				break;
			case 1:
				loading.cancel();
				// A new adapter is built on each success, so a reload fully replaces the carousel
				// contents.
				ImagePagerAdapter adapter = new ImagePagerAdapter(
						getActivity(), picUrls);
				// Looping and auto-play are switched on only when there are at least two pictures.
				// With one or zero pictures the carousel stays still.
				if (picUrls.size() > 1) {
					adapter.setInfiniteLoop(true);
				} else {
					adapter.setInfiniteLoop(false);
				}
				adapter.setOnPagerClick(new ImagePagerAdapter.PagerClickListener() {
					
					@Override
					public void onPagerClick(int pos) {
						DataUtil.goByAdType(getActivity(), advertusements.get(pos));
					}
				});
				vf_advert.setAdapter(adapter);
				vf_advert.setmSideBuffer(picUrls.size());
				vf_advert.setFlowIndicator(indicator);
				vf_advert.setTimeSpan(4500);
				// Starts far from position 0 at a multiple of the list size. With 3 pictures the
				// side buffer is 3 and the selection is 3000, and 3000 mod 3 is 0. The interval
				// between pages is 4500 ms.
				vf_advert.setSelection(picUrls.size() * 1000);
				if (picUrls.size() > 1) {
					vf_advert.startAutoFlowTimer(); // 启动自动播放
				}
				break;

			
			default:
				break;
			}
		}
	};
	
	/**
	 * Community tile. Every target first passes through isVisitedCommunity, which opens the
	 * community list instead when no communityId is stored. The notice and activity items both
	 * open CommunityMoreActivity and are told apart by classifyName.
	 */
	private HomeLinearLayout.LayoutClickListener l_layout1 = new HomeLinearLayout.LayoutClickListener() {
		
		@Override
		public void onLayoutClick(int pos) {
			switch (pos) {
			case 0:
				if (isVisitedCommunity(CommunityActivity.class.getCanonicalName())) {
					intent = new Intent(getActivity(),CommunityActivity.class);
					startActivity(intent);
				}
				break;
			case 1:
				if (isVisitedCommunity(CommunityMoreActivity.class.getCanonicalName(),"通告")) {
					intent = new Intent(getActivity(),CommunityMoreActivity.class);
					intent.putExtra("classifyName","通告");
					startActivity(intent);
				}
				break;
			case 2:
				if (isVisitedCommunity(CommunityTenementDetailActivity.class.getCanonicalName())) {
					intent = new Intent(getActivity(),CommunityTenementDetailActivity.class);
					startActivity(intent);
				}
				break;
			case 3:
				if (isVisitedCommunity(CommunityMoreActivity.class.getCanonicalName(),"活动")) {
					intent = new Intent(getActivity(),CommunityMoreActivity.class);
					intent.putExtra("classifyName","活动");
					startActivity(intent);
				}
				break;
			case 4:
				 if (isVisitedCommunity(CommunityNearbyActivity.class.getCanonicalName())) {
					intent = new Intent(getActivity(),CommunityNearbyActivity.class);
					startActivity(intent);
					}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Housekeeping tile. Items 1 to 4 open HouseKeepMoreActivity with the classify at the same
	 * index of getHKeepClassifys(). That list must therefore have at least five entries, or get
	 * throws IndexOutOfBoundsException.
	 */
	private HomeLinearLayout.LayoutClickListener l_layout2 = new HomeLinearLayout.LayoutClickListener() {
		
		@Override
		public void onLayoutClick(int pos) {
			switch (pos) {
			case 0:
				intent = new Intent(getActivity(), HouseKeepingActivity.class);
				startActivity(intent);
				break;
			case 1://换锁
				intent = new Intent(getActivity(), HouseKeepMoreActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("classify",  (Serializable) new ClassifyUtils().getHKeepClassifys().get(1));
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case 2://清洁
				intent = new Intent(getActivity(), HouseKeepMoreActivity.class);
				bundle = new Bundle();
				bundle.putSerializable("classify",  (Serializable) new ClassifyUtils().getHKeepClassifys().get(2));
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case 3://维修
				intent = new Intent(getActivity(), HouseKeepMoreActivity.class);
				bundle = new Bundle();
				bundle.putSerializable("classify",  (Serializable) new ClassifyUtils().getHKeepClassifys().get(3));
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case 4://搬家
				intent = new Intent(getActivity(), HouseKeepMoreActivity.class);
				bundle = new Bundle();
				bundle.putSerializable("classify",  (Serializable) new ClassifyUtils().getHKeepClassifys().get(4));
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			
			default:
				break;
			}
		}
	};
	
	/**
	 * House tile. Every item passes the current shopId, which is "" if no ad response has set it
	 * yet. Buy and rent share HouseProductActivity and differ only in isBuy.
	 */
	private HomeLinearLayout.LayoutClickListener l_layout3 = new HomeLinearLayout.LayoutClickListener() {
		
		@Override
		public void onLayoutClick(int pos) {
			switch (pos) {
			case 0://总店
				intent = new Intent(getActivity(), HouseHomeActivity.class);
				intent.putExtra("shopId", shopId);
				startActivity(intent);
				break;
			case 1://买房
				intent = new Intent(getActivity(), HouseProductActivity.class);
				intent.putExtra("shopId", shopId);
				intent.putExtra("isBuy", true);
				startActivity(intent);
				break;
			case 2://卖房
				// Selling requires a login: an empty or null loginSign opens LoginActivity
				// instead. Otherwise HouseRentActivity opens with isSale true. The listing item
				// below uses the same check with isSale false.
				if ("".equals(MyApplication.getInstance()
						.getSharedPreferences().getString("loginSign"))
						|| MyApplication.getInstance()
								.getSharedPreferences().getString("loginSign") == null) {
					intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(getActivity(), HouseRentActivity.class);
					intent.putExtra("isSale", true);
					intent.putExtra("shopId", shopId);
					startActivity(intent);
				}
				break;
			case 3://租房
				intent = new Intent(getActivity(), HouseProductActivity.class);
				intent.putExtra("shopId", shopId);
				intent.putExtra("isBuy", false);
				startActivity(intent);
				break;
			case 4://出租
				if ("".equals(MyApplication.getInstance()
						.getSharedPreferences().getString("loginSign"))
						|| MyApplication.getInstance()
								.getSharedPreferences().getString("loginSign") == null) {
					intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(getActivity(), HouseRentActivity.class);
					intent.putExtra("isSale", false);
					intent.putExtra("shopId", shopId);
					startActivity(intent);
				}
				break;
			
			default:
				break;
			}
		}
	};
	
	/**
	 * Business-district tile. Items 1 to 4 open TargetCityActivity with the displayed city name
	 * and type "1" to "4", matching the item index.
	 */
	private HomeLinearLayout.LayoutClickListener l_layout4 = new HomeLinearLayout.LayoutClickListener() {
		
		@Override
		public void onLayoutClick(int pos) {
			switch (pos) {
			case 0://商圈
				intent = new Intent(getActivity(), HomeActivity.class);
				startActivity(intent);
				break;
			case 1://餐饮美食
				intent = new Intent(getActivity(), TargetCityActivity.class);
				intent.putExtra("cityname", place_tv_text);
				intent.putExtra("type", "1");
				startActivity(intent);
				break;
			case 2://日用百货
				intent = new Intent(getActivity(), TargetCityActivity.class);
				intent.putExtra("cityname", place_tv_text);
				intent.putExtra("type", "2");
				startActivity(intent);
				break;
			case 3://生鲜食品
				intent = new Intent(getActivity(), TargetCityActivity.class);
				intent.putExtra("cityname", place_tv_text);
				intent.putExtra("type", "3");
				startActivity(intent);
				break;
			case 4://休闲娱乐
				intent = new Intent(getActivity(), TargetCityActivity.class);
				intent.putExtra("cityname", place_tv_text);
				intent.putExtra("type", "4");
				startActivity(intent);
				break;
				
			default:
				break;
			}
		}
	};

	/**
	 * Convenience tile. Recharge and hotel booking require a non-empty loginSign, and the last two
	 * items only show the shared not-found dialog.
	 */
	private HomeLinearLayout.LayoutClickListener l_layout5 = new HomeLinearLayout.LayoutClickListener() {
		
		@Override
		public void onLayoutClick(int pos) {
			switch (pos) {
			case 0://便民
				intent = new Intent(getActivity(), LifeServiceActivity.class);
				startActivity(intent);
				break;
			case 1://手机充值
				if ("".equals(MyApplication.getInstance()
						.getSharedPreferences().getString("loginSign"))
						|| MyApplication.getInstance()
								.getSharedPreferences().getString("loginSign") == null) {
					intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(getActivity(), PhoneRechargeActivity.class);
					startActivity(intent);
				}
				break;
			case 2://酒店预订
				if ("".equals(MyApplication.getInstance()
						.getSharedPreferences().getString("loginSign"))
						|| MyApplication.getInstance()
								.getSharedPreferences().getString("loginSign") == null) {
					intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				} else {
					// The hotel page is opened in WebActivity at Contacts.HOTEL with "userId=" and
					// the stored user id appended.
					intent = new Intent(getActivity(), WebActivity.class);
					intent.putExtra("result", Contacts.HOTEL + "userId="
							+ MyApplication.getInstance()
									.getSharedPreferences().getString("userId"));
					intent.putExtra("title", "酒店预订");
					startActivity(intent);
				}
				break;
			case 3://保险
				dialog_not.show();
				break;
			case 4://彩票
				dialog_not.show();
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Health tile. It reuses HouseKeepMoreActivity with the classify at the same index of
	 * getHealthClassifys() and isHealth true. As with housekeeping, the list needs at least five
	 * entries.
	 */
	private HomeLinearLayout.LayoutClickListener l_layout6 = new HomeLinearLayout.LayoutClickListener() {
		
		@Override
		public void onLayoutClick(int pos) {
			switch (pos) {
			case 0://健康
				intent = new Intent(getActivity(), HealthActitivy.class);
				startActivity(intent);
				break;
			case 1://医院
				intent = new Intent(getActivity(),HouseKeepMoreActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("classify",  (Serializable) new ClassifyUtils().getHealthClassifys().get(1));
				intent.putExtras(bundle);
				intent.putExtra("isHealth", true);
				startActivity(intent);
				break;
			case 2://保健
				intent = new Intent(getActivity(),HouseKeepMoreActivity.class);
				bundle = new Bundle();
				bundle.putSerializable("classify",  (Serializable) new ClassifyUtils().getHealthClassifys().get(2));
				intent.putExtras(bundle);
				intent.putExtra("isHealth", true);
				startActivity(intent);
				break;
			case 3://美容
				intent = new Intent(getActivity(),HouseKeepMoreActivity.class);
				bundle = new Bundle();
				bundle.putSerializable("classify",  (Serializable) new ClassifyUtils().getHealthClassifys().get(3));
				intent.putExtras(bundle);
				intent.putExtra("isHealth", true);
				startActivity(intent);
				break;
			case 4://体检
				intent = new Intent(getActivity(),HouseKeepMoreActivity.class);
				bundle = new Bundle();
				bundle.putSerializable("classify",  (Serializable) new ClassifyUtils().getHealthClassifys().get(4));
				intent.putExtras(bundle);
				intent.putExtra("isHealth", true);
				startActivity(intent);
				break;
				
			default:
				break;
			}
		}
	};

	/**
	 * Entry point for network callbacks. It takes a pooled Message from the handler, sets what and
	 * obj, and queues it. obj must be non-null because case 0 calls toString on it.
	 */
	public void sendToHandler(int what, String obj) {
		Message message = handler.obtainMessage();
		message.obj = obj;
		message.what = what;
		handler.sendMessage(message);
	}

	/**
	 * Search opens with an empty keyword. The city picker is started for a result with request
	 * code 1, and the scanner gets isReg 2.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rp_start_or_dest_invalid: // 搜索
			intent = new Intent(getActivity(), SearchAllActivity.class);
			intent.putExtra("keyword", "");
			startActivity(intent);
			break;
		case com.baidu.navisdk.R.string.nsdk_string_cruise_voice_camera_close: // 选择城市
			 intent = new Intent(getActivity(),
			 					SelectPoiActivity.class);
			 intent.putExtra("cityname", place_tv_text);
			 startActivityForResult(intent, 1);
			
			break;
		case R.id.ll_scan: // 扫描
			intent = new Intent(getActivity(), ScanActivity.class);
			intent.putExtra("isReg", 2);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * The picker is expected to write the new choice into Contacts.cityName. This check ignores
	 * requestCode and resultCode, and it updates the label and reloads the ads only when the city
	 * actually changed. For example, choosing the city already shown causes no request.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!place_tv_text.equals(Contacts.cityName)) {
			place_tv_text = Contacts.cityName;
			place_tv.setText(place_tv_text);
			httpLoadAdvertisement();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Listens for the action "1" on the host activity. The registration is paired with the
	 * unregister call in onDestroy.
	 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("1");
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	/**
	 * Fetches the user's community footprint, signing the request with MD5Util.createSign over the
	 * userId. On code "1" it copies communityId, streetId and communityName into Contacts for each
	 * key that is present. Exceptions and failed parses are only logged, so Contacts keeps its
	 * previous values.
	 */
	private void getFP() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign", MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance()
				.getSharedPreferences().getString("userId")));
		AsyncRunner.getInstance().request(Contacts.COMMUNITY_FOOTPRINT_HIS,
				"POST", mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
					}

					@Override
					public void onComplete(String values) {
						MyApplication.getInstance().logout("getFp----" + values);
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								if (jsonObject.has("communityId")) {
									Contacts.communityId = jsonObject
											.getString("communityId");
								}
								if (jsonObject.has("streetId")) {
									Contacts.streetId = jsonObject
											.getString("streetId");
								}
								if (jsonObject.has("communityName")) {
									Contacts.communityName = jsonObject
											.getString("communityName");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}
	
	/**
	 * 是否已有社区，没有则先打开社区列表
	 */
	private boolean isVisitedCommunity(String classname) {
		if (StringUtil.isEmpty(Contacts.communityId)) {
			intent = new Intent(getActivity(), CommunityListActivity.class);
			intent.putExtra("classname",classname);
			startActivity(intent);
			return false;
		}
		return true;
	}
	
	/**
	 * Same as the single-argument version, but it also passes param, which callers set to the same
	 * classifyName they would put on their own intent.
	 */
	private boolean isVisitedCommunity(String classname,String param) {
		if (StringUtil.isEmpty(Contacts.communityId)) {
			intent = new Intent(getActivity(), CommunityListActivity.class);
			intent.putExtra("classname",classname);
			intent.putExtra("param",param);
			startActivity(intent);
			return false;
		}
		return true;
	}
}
