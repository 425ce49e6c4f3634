/*
 * Builds the health screen. It shows a fixed four-item service grid, an advert banner and a list
 * of organizations loaded from the server. onCreate registers the activity with MyApplication,
 * sets the layout and runs initUI, which binds the views and then calls initUIdata to attach
 * adapters and start httpLoadAdvertisement. The request listener parses the response: "topAd"
 * entries fill adverts and imageUrls for the banner, and "fixedOne" entries are added to
 * organizations. The listener then posts its result through sendToHandler to a Handler created
 * with the activity. Message 1 builds the banner and refreshes the list, and message 0 only hides
 * the spinner. A grid tap opens HouseKeepMoreActivity with a health classify. A list row or banner
 * page tap is dispatched through DataUtil.goByAdType.
 */
package com.brinetro.health;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.navisdk.R;
import com.brinetro.activity.SearchAllActivity;
import com.brinetro.adapter.GridViewAdapter;
import com.brinetro.adapter.ImagePagerAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.Advertusement;
import com.brinetro.housekeeping.HouseKeepMoreActivity;
import com.brinetro.housekeeping.ServiceAdapter;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.ClassifyUtils;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataUtil;
import com.brinetro.view.CircleFlowIndicator;
import com.brinetro.view.Loading;
import com.brinetro.view.StationaryGridview;
import com.brinetro.view.ViewFlow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 健康界面
 */
public class HealthActitivy extends Activity implements View.OnClickListener {

	private Context context;
	private StationaryGridview gv_service;// 服务
	private LinearLayout ll_img_search;
	private ViewFlow vf_advert;// 广告
	private CircleFlowIndicator indicator;// viewFlow指示器
	private ListView lv_service;
	private Button back_btn;
	private Loading loading;
	private Intent intent;
	private Bundle bundle;
	private GridViewAdapter adapter_service;
	private ServiceAdapter adapter_organization;
	private List<Advertusement> adverts;

	/**
	 * Parallel to serviceNames: the image at index i is shown with the name at index i, so both
	 * arrays must keep the same length.
	 */
	private int[] serviceImages = {R.drawable.nsdk_drawable_rg_ic_speed_0, R.drawable.nsdk_drawable_rg_ic_search_space_night, R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night,
			R.drawable.nsdk_drawable_rg_ic_space_search_night };

	/**
	 * Grid position p opens getHealthClassifys().get(p + 1), e.g. the first cell uses index 1.
	 */
	private String[] serviceNames = { "医院", "保健", "美容", "体检" };

	/**
	 * Full banner URLs in the same order as adverts, so one pager position indexes both lists.
	 */
	private List<String> imageUrls = new ArrayList<String>();

	/**
	 * List rows built from "fixedOne"; each successful load appends to this list without clearing
	 * it.
	 */
	private List<Advertusement> organizations = new ArrayList<Advertusement>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(com.dravanix.activity.R.layout.activity_health);
		initUI();
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		context = this;
		gv_service = (StationaryGridview) findViewById(com.dravanix.activity.R.id.gv_home_service);
		gv_service.setOnItemClickListener(l_service);
		DataUtil.setGridViewHeight(gv_service, 4, 0);

		back_btn = (Button) findViewById(R.string.nsdk_string_rg_no_gps);
		back_btn.setOnClickListener(this);
		ll_img_search = (LinearLayout) findViewById(com.dravanix.activity.R.id.ll_img_search);
		ll_img_search.setOnClickListener(this);

		vf_advert = (ViewFlow) findViewById(R.string.nsdk_string_common_alert_notification);
		indicator = (CircleFlowIndicator) findViewById(R.string.nsdk_string_common_alert_confirm);
		loading = new Loading(this);
		// The spinner can be cancelled by the user, but the handler still processes the result
		// when it arrives.
		loading.setCancelable(true);

		lv_service = (ListView) findViewById(com.dravanix.activity.R.id.lv_service);
		lv_service.setOnItemClickListener(l_recommend);
		initUIdata();
	}

	/**
	 * 初始化数据
	 */
	private void initUIdata() {
		adapter_service = new GridViewAdapter(this, serviceNames, serviceImages);
		gv_service.setAdapter(adapter_service);
		adapter_organization = new ServiceAdapter(this, organizations);
		lv_service.setAdapter(adapter_organization);
		// Measured while the list is still empty; the handler measures again after rows arrive.
		DataUtil.setListViewHeight(lv_service);

		httpLoadAdvertisement();
	}

	/**
	 * viewFlow广告布局加载
	 */
	private void httpLoadAdvertisement() {
		// Shown before the request; both handler branches cancel it.
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("cityId", Contacts.cityId);
		mHashMap.put("adPage", "03");
		AsyncRunner.getInstance().request(Contacts.ADVERT, "POST", mHashMap.entrySet(), new AsyncListener() {

			@Override
			public void onException(Object exceptionInfo) {
				// The failure text travels in obj, but the handler's case 0 only cancels the
				// spinner.
				sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}

			@Override
			public void onComplete(String values) {
				try {
					MyApplication.getInstance().logout(values);
					JSONObject jsonObject = new JSONObject(values);
					// Only code "1" counts as success; any other code sends the server's "message"
					// with what 0.
					if (jsonObject.getString("code").equals("1")) {
						imageUrls.clear();
						// imageUrls is cleared and adverts replaced together, so the two lists
						// stay aligned index for index.
						adverts = new ArrayList<Advertusement>();
						JSONArray topAdArray = jsonObject.getJSONArray("topAd");
						for (int i = 0; i < topAdArray.length(); i++) {
							Advertusement advertusement = new Advertusement();
							advertusement.setName(topAdArray.getJSONObject(i).getString("advertisementName"));
							advertusement.setPicUrl(topAdArray.getJSONObject(i).getString("pictureUrl"));
							advertusement.setAdType(topAdArray.getJSONObject(i).getString("adType"));
							// Type "03" or "05" stores advertisementId in the url field; every
							// other type stores the "url" value.
							if (topAdArray.getJSONObject(i).getString("adType").equals("03") || topAdArray.getJSONObject(i).getString("adType").equals("05")) {// 广告类型
								advertusement.setUrl(topAdArray.getJSONObject(i).getString("advertisementId"));
							} else {
								advertusement.setUrl(topAdArray.getJSONObject(i).getString("url"));
							}
							// Optional keys are read only when present, because getString on a
							// missing key throws and would abort the whole parse.
							if (topAdArray.getJSONObject(i).has("shopTemplateId")) {
								advertusement.setShopTemplateId(topAdArray.getJSONObject(i).getString("shopTemplateId"));
							}
							if (topAdArray.getJSONObject(i).has("merchandiseTemplateId")) {
								advertusement.setMerchandiseTemplateId(topAdArray.getJSONObject(i).getString("merchandiseTemplateId"));
							}
							adverts.add(advertusement);
							// Each banner URL is FILE_ADDRESS followed by pictureUrl, added in the
							// same iteration as its advert.
							imageUrls.add(Contacts.FILE_ADDRESS + topAdArray.getJSONObject(i).getString("pictureUrl"));
						}

						// getJSONArray throws if "fixedOne" is missing; the catch then reports a
						// parse error even though the banner lists are already filled.
						JSONArray fixAdArray = jsonObject.getJSONArray("fixedOne");
						for (int i = 0; i < fixAdArray.length(); i++) {
							Advertusement item2 = new Advertusement();
							item2.setName(fixAdArray.getJSONObject(i).getString("advertisementName"));
							item2.setPicUrl(fixAdArray.getJSONObject(i).getString("pictureUrl"));
							item2.setAdType(fixAdArray.getJSONObject(i).getString("adType"));
							if (fixAdArray.getJSONObject(i).getString("adType").equals("03") || fixAdArray.getJSONObject(i).getString("adType").equals("05")) {// 广告类型
								item2.setUrl(fixAdArray.getJSONObject(i).getString("advertisementId"));
							} else {
								item2.setUrl(fixAdArray.getJSONObject(i).getString("url"));
							}
							if (fixAdArray.getJSONObject(i).has("shopTemplateId")) {
								item2.setShopTemplateId(fixAdArray.getJSONObject(i).getString("shopTemplateId"));
							}
							if (fixAdArray.getJSONObject(i).has("merchandiseTemplateId")) {
								item2.setMerchandiseTemplateId(fixAdArray.getJSONObject(i).getString("merchandiseTemplateId"));
							}
							organizations.add(item2);
						}
						sendToHandler(1, "");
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		case com.dravanix.activity.R.id.ll_img_search:// 搜索
			intent = new Intent(HealthActitivy.this, SearchAllActivity.class);
			intent.putExtra("keyword", "");
			startActivity(intent);
			break;
		}
	}

	private AdapterView.OnItemClickListener l_service = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(HealthActitivy.this, HouseKeepMoreActivity.class);
			intent.putExtra("isHealth", true);
			Bundle bundle = new Bundle();
			// The +1 offset means the classify list needs at least five entries for the four
			// cells; otherwise get throws.
			bundle.putSerializable("classify", (Serializable) new ClassifyUtils().getHealthClassifys().get(position + 1));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	private AdapterView.OnItemClickListener l_recommend = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row position is used directly as an index into organizations, the list passed to
			// the adapter.
			DataUtil.goByAdType(context, organizations.get(position));
		}
	};

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loading.cancel();
				ImagePagerAdapter adapter_advert = new ImagePagerAdapter(HealthActitivy.this, imageUrls);
				// Infinite looping and the auto-flip timer below are enabled only when there is
				// more than one image.
				if (imageUrls.size() > 1) {
					adapter_advert.setInfiniteLoop(true);
				} else {
					adapter_advert.setInfiniteLoop(false);
				}
				adapter_advert.setOnPagerClick(new ImagePagerAdapter.PagerClickListener() {

					@Override
					public void onPagerClick(int position) {
						// The pager position is used directly as an index into adverts, relying on
						// its alignment with imageUrls.
						DataUtil.goByAdType(HealthActitivy.this, adverts.get(position));
					}
				});
				vf_advert.setAdapter(adapter_advert);
				vf_advert.setmSideBuffer(imageUrls.size());
				vf_advert.setFlowIndicator(indicator);
				vf_advert.setTimeSpan(4500);
				// The starting selection is a multiple of the image count, e.g. 3 images give
				// 3000; with no images it is 0.
				vf_advert.setSelection(imageUrls.size() * 1000);
				if (imageUrls.size() > 1) {
					vf_advert.startAutoFlowTimer();
				}

				// Now that rows exist, the adapter is refreshed and the list height is measured
				// again.
				adapter_organization.update(organizations);
				DataUtil.setListViewHeight(lv_service);
				break;
			case 0:
				loading.cancel();
				break;
			}
		}
	};

	/**
	 * Handler处理
	 * 
	 */
	public void sendToHandler(int what, String info) {
		// obtainMessage takes a pooled Message. what selects the branch, 1 for success and 0 for
		// failure, and info rides in obj.
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = info;
		handler.sendMessage(message);

	}
}
