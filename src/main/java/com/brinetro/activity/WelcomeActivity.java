/*
 * Runs the first-launch guide: a swipeable gallery of three images with a row of dot indicators,
 * where only the last image shows the button that opens the home page. Region data is imported on
 * a background thread at the same time, and the enter button does not wait for that import.
 */
package com.brinetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinetro.adapter.GuideGalleryAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.view.GuideGallery;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页: 左右滑动浏览几张引导图, 最后一张上点"立即体验"进入主页 BaseActivity.
 * 首次启动不经过 SplashActivity, 所以省市区数据在这里后台导入.
 */
public class WelcomeActivity extends Activity implements View.OnClickListener,
		GuideGalleryAdapter.CallBackSetPoints, AdapterView.OnItemSelectedListener {

	/** 引导图 */
	private static final int[] GUIDES = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };

	private GuideGallery guide_gallery;
	private LinearLayout ll_points;
	private Button btn_enter;
	private List<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_welcome);
		new Thread(new Runnable() {
			@Override
			public void run() {
				SplashActivity.initRegionData(WelcomeActivity.this);
			}
		}).start();

		urls = new ArrayList<String>();
		for (int i = 0; i < GUIDES.length; i++) {
			urls.add("drawable://" + GUIDES[i]);
		}
		guide_gallery = (GuideGallery) findViewById(R.id.guide_gallery);
		ll_points = (LinearLayout) findViewById(R.id.ll_points);
		btn_enter = (Button) findViewById(R.id.btn_enter);
		btn_enter.setOnClickListener(this);
		// Adds one dot per guide image; showPage later sets each dot's background.
		for (int i = 0; i < urls.size(); i++) {
			ll_points.addView(new ImageView(this));
		}
		guide_gallery.setAdapter(new GuideGalleryAdapter(this, urls, this));
		guide_gallery.setOnItemSelectedListener(this);
		// Marks page 0 and hides the button before any selection event arrives.
		showPage(0);
	}

	/**
	 * 适配器在画每一项时回调, 相邻项也会画, 所以当前页以 onItemSelected 为准
	 */
	@Override
	public void setPoints(int cur) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Folds positions past the last image back into range; for example, position 4 with 3
		// images gives page 1.
		showPage(position % urls.size());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/** 圆点标出当前页, 最后一页显示进入按钮 */
	private void showPage(int cur) {
		for (int i = 0; i < ll_points.getChildCount(); i++) {
			ll_points.getChildAt(i).setBackgroundResource(i == cur
					? R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_selector_night
					: R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_selector);
		}
		// Only the last page, index 2 with three images, shows the enter button.
		btn_enter.setVisibility(cur == urls.size() - 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_enter:
			Intent intent = new Intent(this, BaseActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_out_enter, R.anim.zoom_out_exit);
			finish();
			break;
		}
	}
}
