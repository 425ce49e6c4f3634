/*
 * Lets a logged-in user see and submit a star rating for a shop. On open, getRecord fetches the
 * user's existing score while the Loading dialog shows, and message 2 copies rating_nums into the
 * bar. Moving the bar updates rating_nums. The submit button calls CommitRate with that value and
 * disables itself until the handler gets message 1 or 0. Message 1 toasts success and finishes;
 * message 0 shows the error and re-enables the button. Both requests are signed from loginSign and
 * userId in shared preferences together with the shop_id extra.
 */
package com.brinetro.activity.nearby;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.brinetro.application.MyApplication;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.dravanix.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

public class ShopRateActivity extends Activity implements OnClickListener,
		OnRatingBarChangeListener {

	private RatingBar shop_ratingbar;
	/**
	 * Shared by the bar listener, the getRecord response and the submit button; 0 means no star
	 * chosen, and submission is refused then.
	 */
	private int rating_nums = 0;
	private Button up_rate_btn, back;
	private TextView title;
	Loading loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_shop_rate);
		initUI();
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		loading=new Loading(this);
		title=(TextView) findViewById(R.id.shop_name);
		back = (Button) findViewById(R.id.back_btn);
		up_rate_btn = (Button) findViewById(R.id.up_rate_btn);
		shop_ratingbar = (RatingBar) findViewById(R.id.shop_ratingbar);

		shop_ratingbar.setOnRatingBarChangeListener(this);
		back.setOnClickListener(this);
		up_rate_btn.setOnClickListener(this);
		title.setText(getIntent().getStringExtra("shop_name"));

		getRecord();
		// The dialog opens right after the request starts; it is dismissed by handler message 0 or
		// 2.
		loading.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.up_rate_btn:
			// A bar showing 3 stars makes rating_nums 3, which is sent as the string "3".
			if (rating_nums != 0) {
				CommitRate(String.valueOf(rating_nums));
				// Stays disabled while the request is in flight so repeated taps do not submit
				// twice; both handler outcomes re-enable it.
				up_rate_btn.setClickable(false);
			} else {
				ToastUtil.showToast(this, "至少评1星，请点击星星再提交");
			}
			break;
		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// The cast truncates, so a 3.5 rating becomes 3.
		rating_nums = (int) rating;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 is any failure, 1 is a successful submit, and 2 is a loaded existing
			// score; only 1 closes the screen.
			switch (msg.what) {
			case 0:
				loading.cancel();
				up_rate_btn.setClickable(true);
				ToastUtil.showToast(ShopRateActivity.this, msg.obj.toString());
				break;
			case 1:
				loading.cancel();
				up_rate_btn.setClickable(true);
				ToastUtil.showToast(ShopRateActivity.this, "评分成功");
				finish();
				break;
			case 2:
				loading.cancel();
				shop_ratingbar.setRating(rating_nums);
				break;
			}
		}
	};

	/**
	 * 获取已经评分
	 */
	private void getRecord() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign",
				MyApplication.getInstance().getSharedPreferences()
						.getString("loginSign"));
		mHashMap.put("shopId", getIntent().getStringExtra("shop_id"));
		mHashMap.put("userId",  MyApplication.getInstance().getSharedPreferences()
				.getString("userId"));
		Log.i("Record", getIntent().getStringExtra("shop_id"));
		Log.i("Record",  MyApplication.getInstance().getSharedPreferences()
				.getString("userId"));
		// The sign is built from loginSign, userId and shop id in that order; CommitRate passes
		// the same three and adds the score last.
		mHashMap.put(
				"sign",
				MD5Util.createSign(
						MyApplication.getInstance().getSharedPreferences()
								.getString("loginSign"), MyApplication.getInstance().getSharedPreferences().getString("userId"),
						getIntent().getStringExtra("shop_id")));

		AsyncRunner.getInstance().request(Contacts.SHOP_SCORE_GET, "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(
								0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						Log.i("Record",values);
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								// The score is read as a double and truncated, so 4.0 becomes 4
								// before message 2 applies it to the bar.
								rating_nums = (int) jsonObject
										.getDouble("score");
								sendToHandler(2, "");
							} else {
								sendToHandler(0, jsonObject.getString("message"));
							}
						} catch (Exception e) {
							sendToHandler(0, "数据解析异常!");
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 提交评分
	 */
	private void CommitRate(String button) {
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign",
				MyApplication.getInstance().getSharedPreferences()
						.getString("loginSign"));
		// The score is sent as the same string that is passed into the sign.
		mHashMap.put("score", button);
		mHashMap.put("shopId", getIntent().getStringExtra("shop_id"));
		mHashMap.put("userId",  MyApplication.getInstance().getSharedPreferences()
				.getString("userId"));
		mHashMap.put("sign", MD5Util.createSign(
				MyApplication.getInstance().getSharedPreferences()
						.getString("loginSign"),
				MyApplication.getInstance().getSharedPreferences()
						.getString("userId"), getIntent().getStringExtra(
						"shop_id"), button));
		AsyncRunner.getInstance().request(Contacts.SHOP_SCORE, "POST",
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
							if (jsonObject.getString("code").equals("1")) {
								sendToHandler(1, "");
							} else {
								sendToHandler(0, jsonObject.getString("message"));
							}
						} catch (Exception e) {
							sendToHandler(0, "数据解析异常!");
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Used by both requests' callbacks to send results to the handler, so the dialog, button and
	 * bar are changed only in handleMessage.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}
}
