/*
 * Shows one advisor's detail screen, loads it from the server, and lets a logged-in user follow or
 * unfollow that advisor. onCreate takes the id from the "shop_id" extra and binds the views, then
 * httpLoadDetail posts it. The response is parsed into the string fields. Every network callback
 * hands its result to sendToHandler, and the handler applies it to the views according to a code:
 * 0 for error, 1 for loaded detail, 2 for followed, 3 for unfollowed. isShow switches between the
 * detail panel and a full-screen image carousel, and the back key closes the carousel before it
 * closes the screen.
 */
package com.brinetro.activity.house;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welretor.app.view.ZoomCarouse;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 置业顾问
 */
public class AdvisorDetailActivity extends Activity implements View.OnClickListener, ZoomCarouse.ZoomCarouseCallback {
	private Button back_btn;
	private ImageView product_img, btn_call, iv_collect, sex_iv;
	private TextView level, intro_tv, remind_img, img_pagesize, 
			area_tv,specialty_tv,type_tv,phone_tv,distinct_tv;
	private LinearLayout ll_phone;
	private RelativeLayout img_detail_l,detail_l;
	private Intent intent;
	/**
	 * Each starts as "" so Html.fromHtml and setText get text even when the response leaves a
	 * field empty, since empty values are never copied in.
	 */
	private String shopName="",level_str="",intro_str="",phone_str="",sex_str="",specialty_str="",
			type_str="",area_str="",product_id = "";
	private Loading loading;
	/**
	 * True while img_detail_l (the carousel) is shown in place of detail_l; onClick sets it and
	 * onBackPressed clears it.
	 */
	private boolean isShow = false;
	private ZoomCarouse zoomCarouse;
	private TextView shop_name;
	/**
	 * One ImageView per URL in imageUrls, rebuilt by handler case 1; its size gates opening the
	 * carousel and is the total shown in the page counter.
	 */
	private List<ImageView> views;
	private ImageLoader imageLoader;
	private List<String> imageUrls;
	/**
	 * product_imgStr ends up as the image URL of the last consultant in the response; distint is
	 * the joined area text built after the parse loop.
	 */
	private String product_imgStr,distint;
	/** 是否已关注 */
	boolean isAttention = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new ImageLoader(this, "product");
		MyApplication.getInstance().addActivity(this);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// getStringExtra returns null if the extra is missing, and product_id is then sent as-is
		// in every request.
		product_id = getIntent().getStringExtra("shop_id");
		// Must run before initUI, because findViewById searches the content set here and would
		// find no views without it.
		this.setContentView(com.baidu.navisdk.R.layout.nsdk_layout_network_dialog);

		initUI();

	}

	private void initUI() {
		loading = new Loading(this);
		loading.setCancelable(true);
		views = new ArrayList<ImageView>();
		imageUrls = new ArrayList<String>();
		area_tv = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_route_option);
		btn_call = (ImageView) findViewById(com.baidu.navisdk.R.string.nsdk_string_nav_node_my_position);
		specialty_tv = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_navi);
		type_tv = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_dist_const);
		level = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_to_node_bubble_format);
		distinct_tv = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_time_const);
		phone_tv = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_from_node_bubble_format);
		sex_iv = (ImageView) findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_calc_result_detail_format);
		intro_tv = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_navi_count_down);
		product_img = (ImageView) findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_calc_mod_format);
		remind_img = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_calc_mod_detail_format);
		// Alpha 25 of 255 leaves the background about 10% opaque.
		remind_img.getBackground().setAlpha(25);
		img_pagesize = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_to_node_desc_format_night);
		zoomCarouse = (ZoomCarouse) findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_to_node_desc_format);
		img_detail_l = (RelativeLayout) findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_from_node_desc_format_night);
		detail_l = (RelativeLayout) findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_destination_desc_format);
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		
		iv_collect = (ImageView) findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_destination_desc_format_night);
		shop_name = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_route_node_bubble_format);
		ll_phone = (LinearLayout) findViewById(com.baidu.navisdk.R.string.nsdk_string_route_option_anolog_navi);
		// onClick below tells these sources apart by view id; the carousel reports page changes
		// through the ZoomCarouse callback methods.
		ll_phone.setOnClickListener(this);
		product_img.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		iv_collect.setOnClickListener(this);
		zoomCarouse.setZoomCarouseCallback(this);
		initUiData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
			// Each return to the screen shows the spinner and reloads, so data changed elsewhere,
			// such as a login started from the follow button, is read again.
			loading.show();
			httpLoadDetail();
	}
	private void initUiData() {
		loading.show();
		httpLoadDetail();
	}
	private void httpLoadDetail() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("h_c_id", product_id);
		// The signature is computed from product_id alone, unlike the follow requests, which sign
		// loginSign and userId.
		mHashMap.put("sign", MD5Util.createSign(product_id));
		AsyncRunner.getInstance().request(Contacts.IP_ADDRESS+"AppHouse/getHouseConsDetail.do", "POST", mHashMap.entrySet(), new AsyncListener() {
			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0,"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}
			@Override
			public void onComplete(String values) {
				try {
					JSONObject jsonObject = new JSONObject(values);
					// Any code other than "1" sends the server's "message" text to case 0 as a
					// toast.
					if (jsonObject.getString("code").equals("1")) {
						MyApplication.getInstance().logout(jsonObject.toString());
						JSONArray detail=jsonObject.getJSONArray("houseConsultants");
						// Cleared before refilling so that a reload from onRestart does not append
						// duplicate URLs.
						imageUrls.clear();
						// Every consultant in the array overwrites the same fields, so with
						// several entries the last one's values are shown. getString throws on a
						// missing key, which drops to the catch and its parse-error toast.
						for (int i = 0; i < detail.length(); i++) {
							product_imgStr= Contacts.FILE_ADDRESS+detail.getJSONObject(i).getString("imgUrl");
							imageUrls.add(product_imgStr);
							shopName=detail.getJSONObject(i).getString("name");
							// Only non-empty values are copied in, so an empty field keeps the
							// text from an earlier load.
							if(!TextUtils.isEmpty(detail.getJSONObject(i).getString("intro"))){
								 intro_str="<font color='black'>简介：</font><br> "+detail.getJSONObject(i).getString("intro");
							}
							if(!TextUtils.isEmpty(detail.getJSONObject(i).getString("plevel"))){
								level_str="职级： "+detail.getJSONObject(i).getString("plevel");
							}
							if(!TextUtils.isEmpty(detail.getJSONObject(i).getString("phone"))){
								phone_str="联系电话: "+detail.getJSONObject(i).getString("phone");
							}
							if(!TextUtils.isEmpty(detail.getJSONObject(i).getString("responseArea"))){
								 area_str= "<font color='black'>负责小区: </font>"+detail.getJSONObject(i).getString("responseArea");
							}	
							sex_str=detail.getJSONObject(i).getString("sex");
							if(!TextUtils.isEmpty(detail.getJSONObject(i).getString("specialty"))){
								specialty_str= "<font color='black'>个人特长：</font> "+detail.getJSONObject(i).getString("specialty");
							}
							
							// "0" shows 租赁; any other value, including a missing-but-empty one,
							// shows 买卖.
							if(detail.getJSONObject(i).getString("type").equals("0")){
								type_str= "<font color='black'>负责类型：</font>租赁 ";
							}else{
								type_str= "<font color='black'>负责类型：</font>买卖 ";
							}
							// has() guards this key because the other keys use getString, which
							// would throw. The flag is only raised here, never lowered; lowering
							// is done by handler case 3.
							if(detail.getJSONObject(i).has("isCollect")){
								String isCollect =detail.getJSONObject(i).getString("isCollect");
								if("1".equals(isCollect)){
									isAttention = true;
								}	
							}
						}
						JSONArray areaArr=jsonObject.getJSONArray("houseConsArea");
						StringBuilder builder=new StringBuilder();
						// Names ["A","B"] build "A、B、", and the trailing separator is removed
						// below to give "A、B".
						for (int i = 0; i < areaArr.length(); i++) {
							builder.append(areaArr.getJSONObject(i).getString("name"));
							builder.append("、");
						}	
						// With an empty array the builder is empty, lastIndexOf returns -1, and
						// nothing is deleted, so distint is just the label.
						if(builder.lastIndexOf("、")>=0){
							builder.deleteCharAt(builder.lastIndexOf("、"));
						}
						distint ="<font color='black'>负责区域: </font>"+ builder.toString();
						sendToHandler(1, "成功");
						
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
	public void onBackPressed() {
		// While the carousel is open, back restores the detail panel instead of finishing.
		if (!isShow) {
			finish();
		}else{
			img_detail_l.setVisibility(View.GONE);
			detail_l.setVisibility(View.VISIBLE);
			isShow=false;
		}
			
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:// 返回
			finish();
			break;
		
		case com.baidu.navisdk.R.string.nsdk_string_navi_destination_desc_format_night:// 关注
			// A non-empty loginSign is taken as logged in; otherwise LoginActivity opens, and
			// onRestart reloads on return.
			if (!TextUtils.isEmpty(MyApplication.getInstance().getSharedPreferences().getString("loginSign"))) {
				// isAttention picks the request, and its handler case (2 or 3) flips the flag only
				// after the server answers "1".
				if (isAttention) {
					loading.show();
					quitAttention();
				} else {
					loading.show();
					attentionShop();
				}
			} else {
				intent = new Intent(AdvisorDetailActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case com.baidu.navisdk.R.string.nsdk_string_navi_calc_mod_format://图集
			// views is empty until handler case 1 has run with at least one image URL, so before a
			// load finishes this shows the toast.
			if (views.size()>0) {
				detail_l.setVisibility(View.GONE);
				img_detail_l.setVisibility(View.VISIBLE);
				isShow=true;
			}else{
				ToastUtil.showToast(this, "暂无图片介绍");
			}
			break;
			
		case com.baidu.navisdk.R.string.nsdk_string_route_option_anolog_navi:// 拨打电话
			// phone_str holds the label prefix as well as the number; the dialer gets the number only.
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

		}

	}
	
	/**
	 * 取消关注
	 */
	private void quitAttention() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("type", "5");
		mHashMap.put("itemId", product_id);
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"),
				MyApplication.getInstance().getSharedPreferences().getString("userId")));
		// Same parameters as attentionShop, with type "5" and the advisor's id; only the endpoint
		// differs.
		AsyncRunner.getInstance().request(Contacts.CANCEL_COLLECT, "POST", mHashMap.entrySet(), new AsyncListener() {
			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}

			@Override
			public void onComplete(String values) {
				try {
					// The raw response goes to the application's logout method before parsing, so
					// it is handed over even when the JSON is malformed.
					MyApplication.getInstance().logout(values);
					JSONObject jsonObject = new JSONObject(values);
					if (jsonObject.getString("code").equals("1")) {
						sendToHandler(3,  "数据获取成功！");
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
	
//	加入关注
	
	private void attentionShop() {
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("type", "5");
		mHashMap.put("itemId", product_id);
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"),
				MyApplication.getInstance().getSharedPreferences().getString("userId")));
		AsyncRunner.getInstance().request(Contacts.COLLECT, "POST", mHashMap.entrySet(), new AsyncListener() {
			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}

			@Override
			public void onComplete(String values) {
				try {
					MyApplication.getInstance().logout(values);
					JSONObject jsonObject = new JSONObject(values);
					if (jsonObject.getString("code").equals("1")) {
						sendToHandler(2, "关注成功");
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
	 * Created along with the activity, so it handles messages on the thread that built the
	 * activity, and all the view updates below happen there whatever thread the AsyncListener
	 * callbacks use.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Every case cancels the spinner shown before its request.
				loading.cancel();
				ToastUtil.showToast(AdvisorDetailActivity.this, msg.obj.toString());
				
				break;
			case 1:
				loading.cancel();
				intro_tv.setText(Html.fromHtml(intro_str));
				area_tv.setText(Html.fromHtml(area_str));
				level.setText(level_str);
				phone_tv.setText(phone_str);
				// "0" picks the boy icon; any other value, including an empty string, picks the
				// girl icon.
				if("0".equals(sex_str)){
					sex_iv.setImageResource(R.drawable.ic_sex_boy);
				}else{
					sex_iv.setImageResource(R.drawable.ic_sex_girl);
				}	
				// Only the followed icon is set here; when not followed, the icon is left as it
				// was.
				if (isAttention) {
					iv_collect.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return_night);
				}
				specialty_tv.setText(Html.fromHtml(specialty_str));
				type_tv.setText(Html.fromHtml(type_str));
				shop_name.setText(shopName);
				distinct_tv.setText(Html.fromHtml(distint));
				// The gallery's views follow imageUrls, which each load refills.
				views.clear();
				if (imageUrls.size() > 0) {
					for (int i = 0; i < imageUrls.size(); i++) {
						ImageView img = new ImageView(AdvisorDetailActivity.this);
						imageLoader.DisplayImage(imageUrls.get(i), "1", AdvisorDetailActivity.this, img);
						views.add(img);
					}
				}
				/** 图片轮播 */
				zoomCarouse.setContentData(imageUrls);
				// product_imgStr is the last consultant's image URL, so the thumbnail shows that
				// one.
				if(!TextUtils.isEmpty(product_imgStr))
					imageLoader.DisplayImage(product_imgStr, "1", AdvisorDetailActivity.this, product_img);
				
				break;
			case 2:
				loading.cancel();
				// Duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText(AdvisorDetailActivity.this, msg.obj.toString(), 0).show();
				iv_collect.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return_night);
				isAttention = true;
				break;
			case 3:
				loading.cancel();
				isAttention = false;
				iv_collect.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return_horizontal_night);
				Toast.makeText(AdvisorDetailActivity.this, "取消关注", 0).show();
				break;
			default:
				break;
			}
		}
	};

	/** 发送到handler方法 */
	public void sendToHandler(int what, String msg) {
		// obtainMessage takes a Message from the shared pool bound to this handler, so sendMessage
		// needs no target set.
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	@Override
	public void onItemSelected(int position) {
		// position is zero-based, so the first of three pages shows "1/3".
		img_pagesize.setText((position + 1) + "/" + views.size());
	}

	@Override
	public void setItemContent(ZoomImageView imgView, int index, String url) {
		// Called by the carousel for each page; it loads through the same ImageLoader and "1"
		// argument as the thumbnail.
		imageLoader.DisplayImage(url, "1", this, imgView);

	}
}
