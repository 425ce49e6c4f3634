/*
 * Shows the detail page for one item whose id arrives in the "shop_id" extra, and lets the user
 * follow or unfollow it, dial its phone number and browse its images. onCreate builds a
 * main-thread Handler, reads the id and inflates the layout. initUI binds the views and starts
 * httpLoadDetail, which posts a request and parses the reply into string fields and imageUrls. The
 * request callbacks never touch views; they pass a code and text to sendToHandler, and
 * handleMessage updates the UI and closes the loading dialog. isAttention holds the follow state
 * and chooses between attentionShop and quitAttention; isShow tracks whether the image panel is
 * open.
 */
package com.brinetro.community;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welretor.app.view.ZoomCarouse;
import com.welretor.app.view.ZoomCarouse.ZoomCarouseCallback;
import com.welretor.app.view.ZoomImageView;
import com.brinetro.activity.my.LoginActivity;
import com.brinetro.application.MyApplication;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.imageloader.ImageLoader;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConmunityConDetailActivity extends Activity implements
		OnClickListener, ZoomCarouseCallback {

	/**
	 * Message codes for handleMessage: ERROR_DATA shows msg.obj as a toast and UI_DATA paints the
	 * parsed fields; the handler also uses literal 2 for a successful follow and 3 for a
	 * successful unfollow.
	 */
	protected static final int ERROR_DATA = 0;
	protected static final int UI_DATA = 1;
	private ImageView product_img;
	private TextView shop_name;
	private TextView type_tv;
	private TextView intro_tv;
	private TextView area_tv;
	private TextView distinct_tv;
	private TextView phone_tv;
	private LinearLayout ll_phone;

	private RelativeLayout detail_l;
	private RelativeLayout img_detail_l;
	private ImageView btn_call;
	private Button back_btn;
	private ImageView iv_collect;

	private String shopName = "";
	private String product_imgStr;
	private Loading loading;
	private String level_str = "";

	private String intro_str = "";

	private String phone_str = "";
	private String sex_str = "";

	private Handler handler;
	private ImageLoader imageLoader;
	private Intent intent;
	private TextView specialty_tv;
	private TextView level;
	private ImageView sex_iv;
	private ZoomCarouse zoomCarouse;
	private String specialty_str = "";
	private String type_str = "";
	private String distint = "";
	private String area_str = "";
	private TextView remind_img;
	private TextView img_pagesize;
	private String product_id = "";
	/**
	 * True while the image panel img_detail_l is showing in place of detail_l; onBackPressed reads
	 * it so Back closes the panel before it finishes the activity.
	 */
	private boolean isShow = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new ImageLoader(this, "product");
		// Built before initUI because the first request starts at the end of initUI and its
		// callback posts here; a no-argument Handler binds to the looper of the creating thread,
		// here the main thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				case ERROR_DATA:
					// msg.obj is always the String passed to sendToHandler, so toString() only
					// returns that text.
					loading.cancel();
					ToastUtil.showToast(ConmunityConDetailActivity.this,
							msg.obj.toString());
					break;
				case UI_DATA:
					loading.cancel();
					// The text fields change only when the server sends a non-empty value, so on a
					// reload an empty value keeps the earlier text instead of clearing it.
					intro_tv.setText(Html.fromHtml(intro_str));
					area_tv.setText(Html.fromHtml(area_str));
					level.setText(level_str);
					phone_tv.setText(phone_str);
					// Every value other than "0", including an empty string, shows the second
					// icon.
					if ("0".equals(sex_str)) {
						sex_iv.setImageResource(R.drawable.ic_sex_boy);
					} else {
						sex_iv.setImageResource(R.drawable.ic_sex_girl);
					}
					// Only switches the icon to the followed state; case 3 sets the unfollowed
					// icon.
					if(isAttention){
						iv_collect.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return_night);
					}
					specialty_tv.setText(Html.fromHtml(specialty_str));
					type_tv.setText(Html.fromHtml(type_str));
					shop_name.setText(shopName);
					distinct_tv.setText(Html.fromHtml(distint));
					// One ImageView is built per URL, and the size of views is later what decides
					// whether the gallery can open and what the page counter shows. Each load
					// refills imageUrls, and views follows it.
					views.clear();
					if(imageUrls.size()>0){
						for(int i=0;i<imageUrls.size();i++){
							ImageView im = new ImageView(ConmunityConDetailActivity.this);
							imageLoader.DisplayImage(imageUrls.get(i), "1",
					  				ConmunityConDetailActivity.this,im);
							views.add(im);
						}
					}
					// The carousel gets the same URL list as views and loads each page through
					// setItemContent.
					zoomCarouse.setContentData(imageUrls);
					// product_imgStr holds the logo URL of the last parsed entry, so the header
					// image shows that entry's logo.
					if (!TextUtils.isEmpty(product_imgStr)) {
						imageLoader.DisplayImage(product_imgStr, "1",
								ConmunityConDetailActivity.this, product_img);
					}
					
					break;
				// The follow request succeeded: show the server text, switch the icon and set
				// isAttention so the next tap sends an unfollow.
				case 2:
					loading.cancel();
					Toast.makeText(ConmunityConDetailActivity.this, msg.obj.toString(), 0).show();
					iv_collect.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return_night);
					isAttention = true;
					break;
				// The unfollow request succeeded, which reverses case 2.
				case 3:
					loading.cancel();
					isAttention = false;
					iv_collect.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return_horizontal_night);
					Toast.makeText(ConmunityConDetailActivity.this, "取消关注", 0).show();
					break;
				}
			}
		};
		MyApplication.getInstance().addActivity(this);// 将要要销毁的页面添加到容器
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		// Used as consId in the detail request, as the only input to its sign, and as itemId in
		// the follow and unfollow requests.
		product_id = intent.getStringExtra("shop_id");

		setContentView(R.layout.activity_community_con_detail);
		initUI();
	}

	/**
	 * One ImageView per image URL. Its size decides whether tapping product_img opens the gallery
	 * and gives the total in the page counter.
	 */
	private List<ImageView> views;
	/**
	 * Follow state. A detail reply with isCollect "1" sets it, cases 2 and 3 of the handler flip
	 * it, and onClick reads it to choose which request to send.
	 */
	boolean isAttention = false;

	/**
	 * 加载UI
	 */
	private void initUI() {
		// The dialog must exist before any message arrives, since every handler case calls
		// loading.cancel().
		loading = new Loading(ConmunityConDetailActivity.this);
		loading.setCancelable(true);
		views = new ArrayList<ImageView>();
		imageUrls = new ArrayList<String>();
		area_tv = (TextView) findViewById(R.string.nsdk_string_navi_route_option);
		btn_call = (ImageView) findViewById(R.string.nsdk_string_nav_node_my_position);
		specialty_tv = (TextView) findViewById(R.string.nsdk_string_navi_navi);
		type_tv = (TextView) findViewById(R.string.nsdk_string_navi_dist_const);
		level = (TextView) findViewById(R.string.nsdk_string_navi_to_node_bubble_format);
		distinct_tv = (TextView) findViewById(R.string.nsdk_string_navi_time_const);
		phone_tv = (TextView) findViewById(R.string.nsdk_string_navi_from_node_bubble_format);
		sex_iv = (ImageView) findViewById(R.string.nsdk_string_navi_calc_result_detail_format);
		intro_tv = (TextView) findViewById(R.string.nsdk_string_navi_navi_count_down);
		product_img = (ImageView) findViewById(R.string.nsdk_string_navi_calc_mod_format);
		remind_img = (TextView) findViewById(R.string.nsdk_string_navi_calc_mod_detail_format);
		// Alpha ranges from 0 to 255, so 25 leaves the background about 10% opaque.
		remind_img.getBackground().setAlpha(25);
		img_pagesize = (TextView)findViewById(R.string.nsdk_string_navi_to_node_desc_format_night);
		zoomCarouse = (ZoomCarouse) findViewById(R.string.nsdk_string_navi_to_node_desc_format);
		img_detail_l = (RelativeLayout) findViewById(R.string.nsdk_string_navi_from_node_desc_format_night);
		detail_l = (RelativeLayout) findViewById(R.string.nsdk_string_navi_destination_desc_format);
		back_btn = (Button) findViewById(R.string.nsdk_string_rg_no_gps);
		iv_collect = (ImageView) findViewById(R.string.nsdk_string_navi_destination_desc_format_night);
		shop_name = (TextView) findViewById(R.string.nsdk_string_navi_route_node_bubble_format);
		ll_phone = (LinearLayout) findViewById(R.string.nsdk_string_route_option_anolog_navi);
		ll_phone.setOnClickListener(this);
		product_img.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		iv_collect.setOnClickListener(this);
		zoomCarouse.setZoomCarouseCallback(this);
		// Called only after every view is bound, because the UI_DATA case writes to all of them.
		initUiData();
	}

	/*
	 * 加载数据
	 */

	private void initUiData() {
		// Every handler case cancels this dialog, on success and on error alike.
		loading.show();
		httpLoadDetail();
	}
	/**
	 * 显示详情
	 */
	private void httpLoadDetail() {
		// The detail request sends userId from preferences, consId and a sign built from
		// product_id alone.
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("consId", product_id);
		mHashMap.put(
				"sign",
				MD5Util.createSign(product_id));
		Set<Entry<String, Object>> entry = mHashMap.entrySet();
		AsyncRunner.getInstance().request(Contacts.COMMUNITY_CONS_DETAIL, "POST",
				entry, new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(
								ERROR_DATA,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							// code "1" means success; any other code shows the server's message
							// through ERROR_DATA.
							if (jsonObject.getString("code").equals("1")) {
								MyApplication.getInstance().logout(
										jsonObject.toString());
								JSONArray detailArray = jsonObject
										.getJSONArray("shopConsDetail");
								// Cleared before the loop so a reload from onRestart does not
								// append the same URLs again.
								imageUrls.clear();
								// Each entry overwrites the same scalar fields, so with several
								// entries the last one wins for name, texts and type, while every
								// consLogo is added to imageUrls. With two entries, imageUrls has
								// 2 URLs and shopName comes from the second entry.
								for (int i = 0; i < detailArray.length(); i++) {
									product_imgStr = Contacts.FILE_ADDRESS
											+ detailArray.getJSONObject(i)
													.getString("consLogo");
									imageUrls.add(product_imgStr);
									
									shopName = detailArray.getJSONObject(i).getString("consName");
						
									// getString throws when a key is absent, which ends the whole
									// parse in the catch below; only isCollect and responseCom are
									// checked with has() first.
									if (!TextUtils.isEmpty(detailArray
											.getJSONObject(i).getString(
													"intro"))) {
										intro_str = "<font color='black'>简介：</font><br> "
												+ detailArray.getJSONObject(i)
														.getString("intro");
									}
									if (!TextUtils.isEmpty(detailArray
											.getJSONObject(i)
											.getString("plevel"))) {
										level_str = "职级： "
												+ detailArray.getJSONObject(i)
														.getString("plevel");
									}
									if (!TextUtils.isEmpty(detailArray
											.getJSONObject(i).getString("phone"))) {
										phone_str = "联系电话: "
												+ detailArray.getJSONObject(i)
														.getString("phone");
									}
										sex_str = detailArray.getJSONObject(i).getString("sex");
									if (!TextUtils.isEmpty(detailArray
											.getJSONObject(i).getString(
													"specialty"))) {
										specialty_str = "<font color='black'>个人特长：</font> "
												+ detailArray.getJSONObject(i)
														.getString("specialty");
									}
									
									// type "0" gives the service label; any other value gives the
									// placeholder label.
									if(detailArray.getJSONObject(i).getString("type").equals("0")){
										type_str = "<font color='black'>负责类型：</font>服务 ";
									}else{
										type_str = "<font color='black'>负责类型：</font>暂无";
									}
									// This branch can only set isAttention to true. A value other
									// than "1", or a missing key, keeps the state it had before.
									if(detailArray.getJSONObject(i).has("isCollect")){
										String attention = detailArray.getJSONObject(i).getString("isCollect");
										if("1".equals(attention)){
											isAttention = true;
										}
									}
									if (detailArray.getJSONObject(i).has(
											"responseCom")) {
										area_str = "<font color='black'>负责区域: </font>"
												+ detailArray.getJSONObject(i)
														.getString(
																"responseCom");
									}
								}
								// Sent once after the loop, even when the array is empty; views
								// then stays empty, and tapping the image shows a toast instead of
								// opening the gallery.
								sendToHandler(UI_DATA, "成功");
							}else{
								sendToHandler(ERROR_DATA, jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(ERROR_DATA, "数据解析异常!");
						}
					}
				});
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		if(!isShow){
			finish();
		}else{
			img_detail_l.setVisibility(View.GONE);
			detail_l.setVisibility(View.VISIBLE);
			isShow = false;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		case R.string.nsdk_string_navi_destination_desc_format_night:
			// A non-empty loginSign in preferences counts as logged in; otherwise the tap opens
			// LoginActivity and sends no request.
			if(!(TextUtils.isEmpty(MyApplication.getInstance().getSharedPreferences().getString("loginSign")))){
				if(isAttention){
					loading.show();
					quitAttention();
				}else{
					loading.show();
					attentionShop();
				}
			}else{
				intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.string.nsdk_string_navi_calc_mod_format:
			// Needs at least one ImageView built by the UI_DATA case; before the first load
			// finishes, or when no entries came back, the user gets a toast.
			if(views.size()>0){
				detail_l.setVisibility(View.GONE);
				img_detail_l.setVisibility(View.VISIBLE);
				isShow = true;
			}else{
				ToastUtil.showToast(this, "暂无图片介绍");
			}
			break;
		case R.string.nsdk_string_route_option_anolog_navi:
			// phone_str stays empty when the server gives no phone. When it is set, it holds the
			// label prefix added during parsing, which is dropped for the dialer; ACTION_DIAL only
			// opens the dialer without placing the call.
			if (!TextUtils.isEmpty(phone_str)) {
				Uri telUri = Uri.parse("tel:" + phone_str.replace("联系电话: ", ""));
				intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(telUri);
				startActivity(intent);
			} else {
				ToastUtil.showToast(this, "暂无号码");
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Sends the unfollow request for product_id with type "6". Its sign is built from loginSign
	 * and userId, not from the item id. On success the handler gets code 3, and on failure
	 * ERROR_DATA.
	 */
	private void quitAttention() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put(
				"userId",
				MyApplication.getInstance().getSharedPreferences()
						.getString("userId"));
		mHashMap.put("loginSign", MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"));
		mHashMap.put("type", "6");
		mHashMap.put("itemId", product_id);
		mHashMap.put(
				"sign",
				MD5Util.createSign(MyApplication.getInstance()
						.getSharedPreferences().getString("loginSign"),
						MyApplication.getInstance().getSharedPreferences()
								.getString("userId")));
		Set<Entry<String, Object>> entry = mHashMap.entrySet();
		AsyncRunner.getInstance().request(Contacts.CANCEL_COLLECT, "POST", entry,
				new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(
								ERROR_DATA,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout(values);
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								sendToHandler(3, "数据获取成功！");

							}else{
								sendToHandler(ERROR_DATA, jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(ERROR_DATA, "数据解析异常!");
						}
					}
				});
	
	}
	/**
	 * Sends the follow request with the same parameters as quitAttention, to a different endpoint;
	 * on success the handler gets code 2. It shows the loading dialog again, which the onClick
	 * caller has already shown.
	 */
	private void attentionShop() {
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign", MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		mHashMap.put("type", "6");
		mHashMap.put("itemId", product_id);
		mHashMap.put("sign", MD5Util.createSign(MyApplication
				.getInstance().getSharedPreferences().getString("loginSign"),
				MyApplication.getInstance().getSharedPreferences()
						.getString("userId")));

		Set<Entry<String, Object>> entry = mHashMap.entrySet();

		AsyncRunner.getInstance()
				.request(Contacts.COLLECT, "POST", entry, new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(
								ERROR_DATA,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout(values);
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								sendToHandler(2, "关注成功");

							}else{
								sendToHandler(ERROR_DATA, jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(ERROR_DATA, "数据解析异常!");
						}
					}
				});
	}
	/**
	 * Wraps a code and text in a Message for the main-thread handler, so the request callbacks can
	 * report results without touching views.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}
	/**
	 * The detail callback fills this list and the UI_DATA case reads it, both to build views and
	 * as the carousel's content.
	 */
	private List<String> imageUrls;
	@Override
	public void onItemSelected(int index) {
		img_pagesize.setText(index+1+"/"+views.size());
		
	}
	@Override
	public void setItemContent(ZoomImageView imageView, int position, String imageUrl) {
		imageLoader.DisplayImage(imageUrl,
				"1", ConmunityConDetailActivity.this, imageView);
		
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		loading.show();
		httpLoadDetail();
	}
}
