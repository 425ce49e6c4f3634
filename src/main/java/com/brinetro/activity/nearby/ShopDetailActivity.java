/*
 * Shows a shop's name, introduction and image gallery, fetched from the server using the shop id
 * passed in the intent. onCreate calls initUI, which calls getShopDetail to post a signed request.
 * The async callback fills shop_name, detail_str and imageUrls, then sends message 1 (or message 0
 * with error text) through sendToHandler. The handler then writes those fields into the views.
 * Tapping the cover image swaps the detail layout for the full-screen ZoomCarouse gallery, and
 * isShow records that state so a back press closes the gallery before finishing the activity.
 */
package com.brinetro.activity.nearby;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welretor.app.view.ZoomCarouse;
import com.welretor.app.view.ZoomCarouse.ZoomCarouseCallback;
import com.welretor.app.view.ZoomImageView;
import com.brinetro.application.MyApplication;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.imageloader.ImageLoader;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopDetailActivity extends Activity implements OnClickListener,
		ZoomCarouseCallback {

	ImageView carourPager;
	Button back_btn;
	RelativeLayout img_detail_l, detail_l;
	/**
	 * Written by the network callback and read only by handler case 1, so both stay empty until a
	 * successful response arrives.
	 */
	private String detail_str = "";
	private String shop_name = "";
	/**
	 * Filled in handler case 1 with one ImageView per image URL; its size is both the page count
	 * and the check that decides whether the gallery may open.
	 */
	List<ImageView> views;
	ZoomCarouse zoomCarouse;
	TextView detail;
	TextView pagesize, shop_title, img_pagesize;
	private List<String> imageUrls;

	/**
	 * True while the gallery layout is visible; onBackPressed reads it to decide between closing
	 * the gallery and finishing.
	 */
	boolean isShow = false;
	ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_shop_details);
		initUI();
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		imageUrls = new ArrayList<String>();
		imageLoader = new ImageLoader(this, "shop");
		views = new ArrayList<ImageView>();

		img_detail_l = (RelativeLayout) findViewById(R.id.img_detail_l);
		zoomCarouse = (ZoomCarouse) findViewById(R.id.carourPager);
		detail_l = (RelativeLayout) findViewById(R.id.detail_l);
		back_btn = (Button) findViewById(R.id.back_btn);
		carourPager = (ImageView) findViewById(R.id.carouse);
		pagesize = (TextView) findViewById(R.id.pagesize);
		detail = (TextView) findViewById(R.id.detail);
		shop_title = (TextView) findViewById(R.id.shop_title);
		img_pagesize = (TextView) findViewById(R.id.img_pagesize);

		carourPager.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		zoomCarouse.setZoomCarouseCallback(this);
		getShopDetail();
	}

	/**
	 * Created with the activity, so handleMessage runs on that thread. Message 0 toasts msg.obj,
	 * and message 1 renders the fields the response callback filled.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastUtil.showToast(ShopDetailActivity.this, msg.obj.toString());
				break;
			case 1:
				// Each URL gets a new ImageView, and the first URL is loaded again into the cover
				// image; with three URLs there are three views and pagesize reads "1/3".
				if (imageUrls.size() > 0) {
					for (int i = 0; i < imageUrls.size(); i++) {
						ImageView view = new ImageView(ShopDetailActivity.this);
						imageLoader.DisplayImage(imageUrls.get(i), "1",
								ShopDetailActivity.this, view);
						views.add(view);
					}
					imageLoader.DisplayImage(imageUrls.get(0), "1",
							ShopDetailActivity.this, carourPager);
				}
				if (views.size() > 0) {
					pagesize.setText("1" + "/" + views.size());
				}
				// The carousel receives the URL list and calls setItemContent back for each page
				// it shows.
				zoomCarouse.setContentData(imageUrls);
				shop_title.setText(shop_name);
				detail.setText(detail_str);
				break;
			}

		}

	};

	@Override
	public void onItemSelected(int position) {
		// position is zero-based, so position 2 of five images displays "3/5".
		img_pagesize.setText((position + 1) + "/" + views.size());
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.carouse:
			// The gallery opens only if case 1 built at least one view; otherwise a toast says the
			// shop has no images.
			if (views.size() > 0) {
				detail_l.setVisibility(View.GONE);
				img_detail_l.setVisibility(View.VISIBLE);
				isShow=true;
			} else {
				ToastUtil.showToast(this, "此商家暂无图片介绍");
			}

			break;
		}
	}

	@Override
	public void onBackPressed() {
		if(!isShow){
			finish();
		}else{
			img_detail_l.setVisibility(View.GONE);
			detail_l.setVisibility(View.VISIBLE);
			isShow=false;
		}
		
	}

	@SuppressLint("NewApi")
	@Override
	public void setItemContent(ZoomImageView v, int position, String code) {
		// code is the URL entry that setContentData received, loaded into the zoomable page view.
		imageLoader.DisplayImage(code, "1",
				ShopDetailActivity.this, v);
	}

	/**
	 * 获取商家介绍
	 */
	private void getShopDetail() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		// The same shop_id extra is sent as a parameter and used as the only input to the sign.
		mHashMap.put("shopId", getIntent().getStringExtra("shop_id"));
		mHashMap.put("sign",
				MD5Util.createSign(getIntent().getStringExtra("shop_id")));

		AsyncRunner.getInstance().request(Contacts.SHOP_INTRODUCTION, "POST",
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
							JSONObject jsonObject = new JSONObject(values);
							// Only code "1" counts as success; any other code shows the server's
							// message field as a toast.
							if (jsonObject.getString("code").equals("1")) {
								shop_name = jsonObject.getString("shopName");
								detail_str = jsonObject
										.getString("shopIntroduction");
								JSONArray jsonArray = jsonObject
										.getJSONArray("shopImageList");
								for (int i = 0; i < jsonArray.length(); i++) {
									// The server returns relative image paths, so each one is
									// prefixed with Contacts.FILE_ADDRESS before being stored.
									String imgurl = Contacts.FILE_ADDRESS
											+ jsonArray.getJSONObject(i)
													.getString("imageUrl");

									imageUrls.add(imgurl);
								}
								sendToHandler(1, "数据获取成功！");
							} else {
								sendToHandler(0, jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}
					}

					private void getString(String string) {

					}
				});
	}

	/**
	 * Used by the request callbacks to pass results to the handler, so every view update happens
	 * in handleMessage.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

}
