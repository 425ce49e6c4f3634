/*
 * Shows a home-services screen with a fixed grid of service categories, a product grid, an
 * organization list and an auto-scrolling advertisement carousel. When the activity is created,
 * initUI wires the adapters and listeners and then starts one POST request for advertisements. The
 * response callback parses three JSON arrays into shared lists and reports its outcome through
 * sendToHandler. The Handler then builds the carousel, refreshes the two adapters and resizes
 * their views. Taps in all three content views go through one listener that branches on the tapped
 * view's id.
 */
package com.brinetro.housekeeping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.baidu.navisdk.R;
import com.brinetro.activity.SearchAllActivity;
import com.brinetro.adapter.GridViewAdapter;
import com.brinetro.adapter.ImagePagerAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.Advertusement;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.ClassifyUtils;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataUtil;
import com.brinetro.view.CircleFlowIndicator;
import com.brinetro.view.Loading;
import com.brinetro.view.ViewFlow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouseKeepingActivity extends Activity implements View.OnClickListener {
	private GridView gv_product, gv_service;
	private ListView lv_organization;
	private ServiceAdapter adapter_product,adapter_organization;
	private GridViewAdapter adapter_service;
	private ImageButton img_search;
	private Intent intent;
	private Context context;
	/**
	 * The adapters are built on these same lists, which the response callback refills and the
	 * click listener and Handler read by position.
	 */
	private List<Advertusement> products = new ArrayList<Advertusement>(),
			organizations = new ArrayList<Advertusement>();
	Button back_btn;
	private ViewFlow vf_advert;
	private CircleFlowIndicator indicator;
	/**
	 * serviceImages and serviceNames are parallel arrays of twelve entries each, handed together
	 * to GridViewAdapter, so cell i pairs image i with name i.
	 */
	private int[] serviceImages = new int[] {
			R.drawable.nsdk_drawable_rg_ic_turn_branch_left,
			R.drawable.nsdk_drawable_rg_ic_straight_horizontal_night,
			R.drawable.nsdk_drawable_rg_ic_turn_branch_center,
			R.drawable.nsdk_drawable_rg_ic_turn_branch_left_s,
			R.drawable.nsdk_drawable_rg_ic_turn_back_s,
			R.drawable.nsdk_drawable_rg_ic_turn_branch_center_s,
			R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal,
			R.drawable.nsdk_drawable_rg_main_auxiliary_switch,
			R.drawable.nsdk_drawable_rg_ic_speed_3_night,
			R.drawable.nsdk_drawable_rg_ic_turn_branch_right_straight,
			R.drawable.nsdk_drawable_rg_ic_turn_branch_right,
			R.drawable.nsdk_drawable_rg_ic_turn_branch_left_straight_s };
	private String[] serviceNames = new String[] { "开锁换锁", "保洁", "维修", "搬家搬运",
			"装修", "废品回收", "干洗养护", "配送", "保姆", "钟点工", "园林盆栽", "家具定制" };

	private AdapterView.OnItemClickListener l_service = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The listener is shared by the service grid, the product grid and the organization
			// list, so the view id decides which list the position indexes.
			switch (arg0.getId()) {
			case com.dravanix.activity.R.id.gv_home_service:
				Intent intent = new Intent(HouseKeepingActivity.this,
						HouseKeepMoreActivity.class);
				Bundle bundle = new Bundle();
				// The classify list is read one ahead of the grid position: tapping the first cell
				// (arg2 = 0) sends entry 1.
				bundle.putSerializable("classify",(Serializable) new ClassifyUtils()
				.getHKeepClassifys().get(arg2 + 1));
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case com.dravanix.activity.R.id.gv_product:
				// Position maps straight into products because adapter_product was built on this
				// same list.
				DataUtil.goByAdType(context, products.get(arg2));
				break;
			case com.dravanix.activity.R.id.lv_organization:
				DataUtil.goByAdType(context, organizations.get(arg2));
				break;

			default:
				break;
			}

		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(com.dravanix.activity.R.layout.activity_homekeeping);
		initUI();
	}
	
	private Loading loading;

	private void initUI() {
		context = this;
		gv_product = (GridView) findViewById(com.dravanix.activity.R.id.gv_product);
		lv_organization = (ListView) findViewById(com.dravanix.activity.R.id.lv_organization);
		gv_service = (GridView) findViewById(com.dravanix.activity.R.id.gv_home_service);
		back_btn = (Button) findViewById(R.string.nsdk_string_rg_no_gps);
		back_btn.setOnClickListener(this);
		adapter_service = new GridViewAdapter(this, serviceNames, serviceImages);
		gv_service.setAdapter(adapter_service);
		gv_service.setOnItemClickListener(l_service);
		// Sized right after the adapter is set, so the measurement covers all twelve service
		// cells.
		DataUtil.setGridViewHeight(gv_service, 4, DataUtil.dip2px(this, 10));
		adapter_product = new ServiceAdapter(context, products);

		adapter_organization = new ServiceAdapter(context,organizations,true);
		gv_product.setOnItemClickListener(l_service);
		lv_organization.setOnItemClickListener(l_service);
		lv_organization.setAdapter(adapter_organization);
		gv_product.setAdapter(adapter_product);
		
		vf_advert = (ViewFlow) findViewById(R.string.nsdk_string_common_alert_notification);
		indicator = (CircleFlowIndicator) findViewById(R.string.nsdk_string_common_alert_confirm);
		img_search = (ImageButton) findViewById(R.string.nsdk_string_cruise_new_guide_title);
		img_search.setOnClickListener(this);
		// The dialog is shown when the request starts and cancelled in both Handler branches,
		// whether the request succeeds or fails.
		loading = new Loading(this);
		loading.setCancelable(true);
		
		// The request goes out last because the Handler touches vf_advert, indicator and both
		// adapters, which must already be assigned.
		httpLoadAdvertisement();
	}
	/**
	 * imageUrls and adverts are filled in step, so carousel image i belongs to adverts.get(i).
	 */
	private List<Advertusement> adverts;
	private List<String> imageUrls=new ArrayList<String>();
	
	/**
	 * Posts cityId and adPage "01". The callbacks never touch views; they only pass a what code of
	 * 0 or 1 to the Handler.
	 */
	private void httpLoadAdvertisement() {
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("cityId", Contacts.cityId);
		mHashMap.put("adPage", "01");
		AsyncRunner.getInstance().request(Contacts.ADVERT, "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						// Case 0 in the Handler only cancels the loading dialog, so this text is
						// stored in the message but never shown.
						sendToHandler(0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout("house ad---"+values);
							JSONObject jsonObject = new JSONObject(values);
							
							// Only code "1" counts as success; any other code forwards the
							// server's message under what 0.
							if (jsonObject.getString("code").equals("1")) {
								// imageUrls is cleared in place while adverts gets a fresh list,
								// and both are then appended in the same loop.
								imageUrls.clear();
								adverts=new ArrayList<Advertusement>();
								JSONArray ja = jsonObject.getJSONArray("topAd");
								for (int i = 0; i < ja.length(); i++) {
									Advertusement adv = new Advertusement();
									adv.setName(ja.getJSONObject(i).getString("advertisementName"));
									adv.setPicUrl(ja.getJSONObject(i).getString("pictureUrl"));
									adv.setAdType(ja.getJSONObject(i).getString("adType"));
									// ad types 03 and 05 link by advertisement id instead of url
									if (ja.getJSONObject(i).getString("adType").equals("03")
											|| ja.getJSONObject(i).getString("adType").equals("05")) {
										adv.setUrl(ja.getJSONObject(i).getString("advertisementId"));
									}else{
										adv.setUrl(ja.getJSONObject(i).getString("url"));
									}
									// Both template ids are optional and are set only when
									// present, whereas a missing required key makes getString
									// throw.
									if(ja.getJSONObject(i).has("shopTemplateId")){
										adv.setShopTemplateId(ja.getJSONObject(i)
												.getString("shopTemplateId"));
									}
									if(ja.getJSONObject(i).has("merchandiseTemplateId")){
										adv.setMerchandiseTemplateId(ja.getJSONObject(i)
												.getString("merchandiseTemplateId"));
									}
									adverts.add(adv);
									// The stored image address is Contacts.FILE_ADDRESS followed
									// by the raw pictureUrl.
									imageUrls.add(Contacts.FILE_ADDRESS+ja.getJSONObject(i).getString("pictureUrl"));
									
									
									MyApplication.getInstance().logout("house ad---"+organizations.size());
								}
								JSONArray jaProduct = jsonObject.getJSONArray("lastAd");
								// Products are cleared only after topAd parsed, so a failure
								// partway leaves lists partly replaced, and what 0 means the views
								// are not refreshed.
								products.clear();
								for (int i = 0; i < jaProduct.length(); i++) {
									Advertusement product = new Advertusement();
									product.setName(jaProduct.getJSONObject(i).getString("advertisementName"));
									product.setPicUrl(jaProduct.getJSONObject(i).getString("pictureUrl"));
									product.setAdType(jaProduct.getJSONObject(i).getString("adType"));
									if (jaProduct.getJSONObject(i).getString("adType").equals("03")
											|| jaProduct.getJSONObject(i).getString("adType").equals("05")) {
										product.setUrl(jaProduct.getJSONObject(i).getString("advertisementId"));
									}else{
										product.setUrl(jaProduct.getJSONObject(i).getString("url"));
									}
									if(jaProduct.getJSONObject(i).has("shopTemplateId")){
										product.setShopTemplateId(jaProduct.getJSONObject(i)
												.getString("shopTemplateId"));
									}
									if(jaProduct.getJSONObject(i).has("merchandiseTemplateId")){
										product.setMerchandiseTemplateId(jaProduct.getJSONObject(i)
												.getString("merchandiseTemplateId"));
									}
									products.add(product);
								}
								// fixedOne is parsed with the same per-item rules as the other two
								// arrays and fills organizations.
								JSONArray jaOrg = jsonObject.getJSONArray("fixedOne");
								organizations.clear();
								MyApplication.getInstance().logout("house ad---"+jaOrg.length());
								for (int i = 0; i < jaOrg.length(); i++) {
									Advertusement organization = new Advertusement();
									organization.setName(jaOrg.getJSONObject(i).getString("advertisementName"));
									organization.setPicUrl(jaOrg.getJSONObject(i).getString("pictureUrl"));
									organization.setAdType(jaOrg.getJSONObject(i).getString("adType"));
									if (jaOrg.getJSONObject(i).getString("adType").equals("03")
											|| jaOrg.getJSONObject(i).getString("adType").equals("05")) {
										organization.setUrl(jaOrg.getJSONObject(i).getString("advertisementId"));
									}else{
										organization.setUrl(jaOrg.getJSONObject(i).getString("url"));
									}
									if(jaOrg.getJSONObject(i).has("shopTemplateId")){
										organization.setShopTemplateId(jaOrg.getJSONObject(i)
												.getString("shopTemplateId"));
									}
									if(jaOrg.getJSONObject(i).has("merchandiseTemplateId")){
										organization.setMerchandiseTemplateId(jaOrg.getJSONObject(i)
												.getString("merchandiseTemplateId"));
									}
									organizations.add(organization);
								}
								// Success is signalled only after all three arrays have parsed.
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
	/**
	 * Created during field initialisation with the no-argument constructor, so it is bound to the
	 * thread that builds the activity, the main thread. handleMessage can therefore update views
	 * that the network callback must not touch.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loading.cancel();
				break;
			case 1:
				loading.cancel();
				
				ImagePagerAdapter adapter_advert = new ImagePagerAdapter(
						HouseKeepingActivity.this, imageUrls);
				// Looping and the auto-flow timer are enabled only when there is more than one
				// image; a single image stays static.
				if (imageUrls.size() > 1) {
					adapter_advert.setInfiniteLoop(true);
				} else {
					adapter_advert.setInfiniteLoop(false);
				}
				adapter_advert.setOnPagerClick(new ImagePagerAdapter.PagerClickListener() {
					
					@Override
					public void onPagerClick(int position) {
						// The pager position indexes adverts, the list built alongside imageUrls.
						DataUtil.goByAdType(context, adverts.get(position));
					}
				});
				vf_advert.setAdapter(adapter_advert);
				vf_advert.setmSideBuffer(imageUrls.size());
				vf_advert.setFlowIndicator(indicator);
				// The carousel advances every 4500 ms once its timer is started.
				vf_advert.setTimeSpan(4500);
				// Starts at a large multiple of the image count, for example 3 images give
				// position 3000.
				vf_advert.setSelection(imageUrls.size() * 1000);
				if (imageUrls.size() > 1) {
					vf_advert.startAutoFlowTimer();
				}

				// Each height is recomputed after its adapter is updated, so it matches the new
				// item count.
				adapter_organization.update(organizations);
				DataUtil.setListViewHeight(lv_organization);
				adapter_product.update(products);
				
				DataUtil.setGridViewHeight(gv_product, 2, 6);
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		// Only the back button and the search button are registered with this listener; back
		// closes the screen and search opens SearchAllActivity.
		switch (v.getId()) {
		case R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		case R.string.nsdk_string_cruise_new_guide_title:
			intent = new Intent(HouseKeepingActivity.this,SearchAllActivity.class);
			// An empty keyword is passed so that the search screen opens with no query.
			intent.putExtra("keyword", "");
			startActivity(intent);
			break;
		default:
			break;
		}

	}
	public void sendToHandler(int what, String object) {
		// obtainMessage takes a pooled Message bound to this handler, so any thread can call this
		// and delivery still happens on the main thread.
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = object;
		handler.sendMessage(msg);
	}
}
