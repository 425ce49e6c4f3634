/*
 * Shows a grid of value-added service tiles and sends each tap to its own screen. onCreate
 * registers the activity with the application singleton, inflates the layout and calls initUI.
 * initUI sizes the insurance tile and two rows from the screen width and attaches this activity as
 * click listener to each tile and the back button. In onClick, six tiles first read loginSign from
 * the application's shared preferences. A non-empty value opens the phone recharge screen or the
 * shared web business activity, fed a title, business type and server URL; otherwise the login
 * screen opens.
 */
package com.brinetro.lifeservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brinetro.activity.my.LoginActivity;
import com.brinetro.activity.other.WebBusinessActivity;
import com.brinetro.application.MyApplication;
import com.brinetro.util.Contacts;
import com.brinetro.util.ToastUtil;
import com.dravanix.activity.R;

/**
 * 增值服务
 */
public class ValueAddedServiceActivity extends Activity implements View.OnClickListener {

	/**
	 * Tile containers looked up in initUI; serve_one and serve_two are only resized, while the
	 * rest receive this activity as click listener.
	 */
	LinearLayout payment_l, serve_one, serve_two, phone_recharge_layout,game_recharge_layout,movie_layout,
			air_ticket_layout, behalf_drive_layout;
	RelativeLayout insurance_layout;
	/**
	 * Reused by every branch of onClick, each of which overwrites it before starting an activity.
	 */
	Intent intent;
	private Button back_btn;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_value_added_service);
		initUI();
	}

	/**
	 * 初始化组件
	 */
	private void initUI() {
		// One third of the screen width in pixels. For example, a 1080-pixel-wide screen gives
		// 360, so both rows become 360 pixels high and the insurance tile 361 by 360.
		int button_w_h = getResources().getDisplayMetrics().widthPixels / 3;
		LinearLayout.LayoutParams lp_topheader = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, button_w_h);
		LinearLayout.LayoutParams rp_topheader = new LinearLayout.LayoutParams(
				button_w_h + 1, button_w_h);
		payment_l = (LinearLayout) findViewById(R.id.payment_l);
		serve_one = (LinearLayout) findViewById(R.id.serve_one);
		serve_two = (LinearLayout) findViewById(R.id.serve_two);
		back_btn=(Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		phone_recharge_layout = (LinearLayout) findViewById(R.id.phone_recharge_layout);
		game_recharge_layout = (LinearLayout) findViewById(R.id.game_recharge_layout);
		movie_layout = (LinearLayout) findViewById(R.id.movie_layout);
		air_ticket_layout = (LinearLayout) findViewById(R.id.air_ticket_layout);
		behalf_drive_layout = (LinearLayout) findViewById(R.id.behalf_drive_layout);
		insurance_layout = (RelativeLayout) findViewById(R.id.insurance_layout);
		
		payment_l.setOnClickListener(this);

		// These params replace the ones inflated from the layout file, so only the width and
		// height set here stay in effect for the three views.
		insurance_layout.setLayoutParams(rp_topheader);
		serve_one.setLayoutParams(lp_topheader);
		serve_two.setLayoutParams(lp_topheader);

		phone_recharge_layout.setOnClickListener(this);
		game_recharge_layout.setOnClickListener(this);
		movie_layout.setOnClickListener(this);
		air_ticket_layout.setOnClickListener(this);
		behalf_drive_layout.setOnClickListener(this);
		insurance_layout.setOnClickListener(this);
		back_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; an id without a case does nothing.
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			// The back button is matched by the same constant initUI used to look it up, so the
			// two must stay in step.
			this.finish();
			break;
		case R.id.phone_recharge_layout:
			// Counts the user as logged in only when loginSign is neither empty nor null.
			// "".equals(null) is false, so a null value passes the first test, fails the null test
			// and ends up on the login screen.
			if (!"".equals(MyApplication.getInstance().getSharedPreferences()
					.getString("loginSign"))
					&& MyApplication.getInstance().getSharedPreferences()
							.getString("loginSign") != null) {
				intent = new Intent(this, PhoneRechargeActivity.class);
				this.startActivity(intent);
			} else {
				intent = new Intent(this, LoginActivity.class);
				this.startActivity(intent);
			}
			break;
		case R.id.game_recharge_layout:
			if (!"".equals(MyApplication.getInstance().getSharedPreferences()
					.getString("loginSign"))
					&& MyApplication.getInstance().getSharedPreferences()
							.getString("loginSign") != null) {
				// Game recharge reuses the generic web business activity; userId and loginSign
				// travel as extras, and the URL has no query string.
				intent = new Intent(this, WebBusinessActivity.class);
				intent.putExtra("userId", MyApplication.getInstance()
						.getSharedPreferences().getString("userId"));
				intent.putExtra("loginSign", MyApplication.getInstance()
						.getSharedPreferences().getString("loginSign"));
				intent.putExtra("businessType","game");
				
				intent.putExtra("title", "游戏充值");
				intent.putExtra("url", Contacts.IP_ADDRESS
						+ "api/app/game/game.jsp");

				this.startActivity(intent);
			} else {
				intent = new Intent(this, LoginActivity.class);
				this.startActivity(intent);
			}
			break;
		case R.id.behalf_drive_layout:
			if (!"".equals(MyApplication.getInstance().getSharedPreferences()
					.getString("loginSign"))
					&& MyApplication.getInstance().getSharedPreferences()
							.getString("loginSign") != null) {
				// The extras and URL built here are for the hotel page with business type hotel,
				// and isWebViewClient is YES. The URL is plain concatenation: userId 42 and sign
				// abc give hotel.jsp?userId=M42&loginSign=abc&appType=android&terminalType=APP.
				intent = new Intent(this, WebBusinessActivity.class);
				intent.putExtra("userId", MyApplication.getInstance()
						.getSharedPreferences().getString("userId"));
				intent.putExtra("loginSign", MyApplication.getInstance()
						.getSharedPreferences().getString("loginSign"));
				intent.putExtra("title", "酒店");
				intent.putExtra("businessType","hotel");
				intent.putExtra("isWebViewClient","YES");
				intent.putExtra("url", Contacts.IP_ADDRESS
						+ "app/hotel/hotel.jsp?userId=M"+ MyApplication.getInstance()
						.getSharedPreferences().getString("userId")
						+ "&loginSign="
						+ MyApplication.getInstance().getSharedPreferences()
								.getString("loginSign")
						+ "&appType=android&terminalType=APP" );
				

				this.startActivity(intent);
			} else {
				intent = new Intent(this, LoginActivity.class);
				this.startActivity(intent);
			}

			break;
		case R.id.air_ticket_layout:
			if (!"".equals(MyApplication.getInstance().getSharedPreferences()
					.getString("loginSign"))
					&& MyApplication.getInstance().getSharedPreferences()
							.getString("loginSign") != null) {
				// Adds isHuabei as 1. The URL appends userId and whatever MyApplication.terminalID
				// holds at tap time; a null terminal id becomes the text null.
				intent = new Intent(this, WebBusinessActivity.class);
				intent.putExtra("userId", MyApplication.getInstance()
						.getSharedPreferences().getString("userId"));
				intent.putExtra("loginSign", MyApplication.getInstance()
						.getSharedPreferences().getString("loginSign"));
				intent.putExtra("title", "机票");
				
				intent.putExtra("businessType","airTicket");
				intent.putExtra("isHuabei","1");
				intent.putExtra("url", Contacts.IP_ADDRESS
						+ "api/app/airline/northChina.jsp?userId="+ MyApplication.getInstance()
						.getSharedPreferences().getString("userId") +"&terminalID="+MyApplication.terminalID);

				this.startActivity(intent);
			} else {
				intent = new Intent(this, LoginActivity.class);
				this.startActivity(intent);
			}
			break;
		case R.id.movie_layout:
			if (!"".equals(MyApplication.getInstance().getSharedPreferences()
					.getString("loginSign"))
					&& MyApplication.getInstance().getSharedPreferences()
							.getString("loginSign") != null) {
				// The movie URL sends the stored user id under the userName parameter, along with
				// the stored mobile number and fixed type parameters.
				intent = new Intent(this, WebBusinessActivity.class);
				intent.putExtra("userId", MyApplication.getInstance()
						.getSharedPreferences().getString("userId"));
				intent.putExtra("loginSign", MyApplication.getInstance()
						.getSharedPreferences().getString("loginSign"));
				intent.putExtra("businessType","movie");
				
				intent.putExtra("title", "电影票预订");
				intent.putExtra("url", Contacts.IP_ADDRESS
						+ "api/app/film/film_of_spider.jsp" + "?userName="+ MyApplication.getInstance()
						.getSharedPreferences().getString("userId") + "&mobile="+MyApplication.getInstance()
						.getSharedPreferences().getString("mobile")+"&appType=andriod"+"&terminalType=android");

				this.startActivity(intent);
			} else {
				intent = new Intent(this, LoginActivity.class);
				this.startActivity(intent);
			}
			break;
		case R.id.payment_l:
			// 生活缴费
			if (!"".equals(MyApplication.getInstance().getSharedPreferences()
					.getString("loginSign"))
					&& MyApplication.getInstance().getSharedPreferences()
							.getString("loginSign") != null) {
				// Life payment puts only the stored mobile number in the URL and, unlike the other
				// web branches, sets no businessType extra.
				intent = new Intent(this, WebBusinessActivity.class);
				intent.putExtra("userId", MyApplication.getInstance()
						.getSharedPreferences().getString("userId"));
				intent.putExtra("loginSign", MyApplication.getInstance()
						.getSharedPreferences().getString("loginSign"));
				intent.putExtra("title", "生活缴费");
				intent.putExtra("url", Contacts.IP_ADDRESS
						+ "api/app/allPeoPay/all_people_pay.jsp" + "?mobile="
						+ MyApplication.getInstance().getSharedPreferences().getString("mobile"));
				
				this.startActivity(intent);
			} else {
				intent = new Intent(this, LoginActivity.class);
				this.startActivity(intent);
			}
			break;
		case R.id.insurance_layout:

			// This tile only shows a toast; no login check or navigation happens.
			ToastUtil.showToast(this, "本地业务未开通");

			break;
		}
	}
}
