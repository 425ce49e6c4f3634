/*
 * Shows one community news item: it reads an informationId from the launching Intent, posts it
 * with a signature to the detail endpoint, and parses the first communityInfo record into string
 * fields. The network callbacks never touch views themselves; they pass a code to sendToHandler,
 * and the Handler either toasts an error or fills the text views and loads the detail page into
 * the WebView. The Loading dialog shown at request time is closed by the Handler, and again by the
 * WebView when the page finishes.
 */
package com.brinetro.community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinetro.application.MyApplication;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.DateUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.view.Loading;
import com.dravanix.activity.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社区---社区资讯详情
 */
public class CommunityDetailActivity extends Activity implements
		OnClickListener {
	Button back_btn;
	ImageView share;
	private Loading loading;
	private WebView wv_content;
	private TextView tv_title, tv_text, tv_source, tv_time;
	/**
	 * Filled only by a successful onComplete and read by Handler case 1 and by the share click, so
	 * str_title stays null until the load succeeds.
	 */
	private String str_text, str_source, str_time, str_title;
	private String url_detail;
	private String informationId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this screen to the application-wide activity registry.
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_community_detail);
		// initUI must run first because loadDetail uses the loading dialog and the informationId
		// that initUI sets.
		initUI();
		loadDetail();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initUI() {
		// May be null if the extra is absent; it is sent and signed unchanged.
		informationId = getIntent().getStringExtra("informationId");
		loading = new Loading(this);
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		back_btn.setOnClickListener(this);
		tv_text = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_od_download_file_md5_error);
		tv_title = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_od_waiting_delete_data);
		tv_source = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_od_download_request_fail);
		tv_time = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_od_download_request_net_work);
		share = (ImageView) findViewById(com.baidu.navisdk.R.string.nsdk_string_od_sdcard_error);
		share.setOnClickListener(this);
		wv_content = (WebView) findViewById(com.baidu.navisdk.R.string.nsdk_string_od_updating_alert);
		// Returning true after loadUrl keeps followed links inside this WebView instead of handing
		// them to another app.
		wv_content.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			};

			@Override
			public void onPageFinished(WebView view, String url) {
				loading.cancel();
				super.onPageFinished(view, url);
			}
		});
		wv_content.getSettings().setJavaScriptEnabled(true); // 可用JS
		wv_content.getSettings().setDomStorageEnabled(true);
		wv_content.setWebChromeClient(new WebChromeClient());
		// Used only for pages that declare no charset of their own.
		wv_content.getSettings().setDefaultTextEncodingName("gb2312");
		// The title extra is shown at once and is replaced by str_text only if the response gives
		// a non-empty value.
		tv_text.setText(getIntent().getStringExtra("title"));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		// Shares the loaded title as plain text through a system chooser.
		case com.baidu.navisdk.R.string.nsdk_string_od_sdcard_error:
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, str_title);
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, "分享"));
			break;
		default:
			break;
		}
	}

	/**
	 * Created during activity construction, so it runs on the main thread; what 0 shows msg.obj as
	 * a toast, what 1 copies the parsed fields into the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loading.cancel();
				Toast.makeText(CommunityDetailActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				loading.cancel();
				if (!TextUtils.isEmpty(str_text)) {
					tv_text.setText(str_text);
				}
				tv_title.setText(str_title);
				// A 14-digit yyyyMMddHHmmss stamp becomes yyyy-MM-dd HH:mm, so the seconds are
				// dropped.
				tv_time.setText(DateUtil.changeFormat(str_time,
						"yyyyMMddHHmmss", "yyyy-MM-dd HH:mm"));
				tv_source.setText("来源：" + str_source);
				// Loading was already cancelled above; onPageFinished cancelling it again is
				// harmless.
				wv_content.loadUrl(url_detail);
				MyApplication.getInstance().logout("web url--" + url_detail);
				break;

			default:
				break;
			}
		}
	};

	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = msg;
		handler.sendMessage(message);
	}

	private void loadDetail() {
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("informationId", informationId);
		// The signature is derived from informationId alone.
		mHashMap.put("sign", MD5Util.createSign(informationId));
		MyApplication.getInstance().logout("act_detail---" + mHashMap.toString());
		AsyncRunner.getInstance().request(Contacts.COMMUNITY_INFO_DETAIL,
				"POST", mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout("act detail---" + values);
							JSONObject jsonObject = new JSONObject(values);
							// Only code "1" counts as success; any other code shows the server's
							// message, and a missing key throws into the catch below.
							if (jsonObject.getString("code").equals("1")) {
								JSONArray jsonArray = jsonObject
										.getJSONArray("communityInfo");
								// Only the first record is used; an empty array throws and ends in
								// the parse-error toast.
								JSONObject jsonObject2 = jsonArray
										.getJSONObject(0);
								str_text = jsonObject2
										.getString("informationType");
								str_source = jsonObject2
										.getString("informationSource");
								str_time = jsonObject2.getString("createTime");
								str_title = jsonObject2
										.getString("informationTitle");
								// The detail field is a path appended to the Contacts.IP1 base.
								url_detail = Contacts.IP1
										+ jsonObject2.getString("detail");
								sendToHandler(1, "");
							} else {
								sendToHandler(0,
										jsonObject.getString("message"));
							}
						} catch (Exception e) {
							// Every parse or lookup failure collapses into one generic toast, so
							// the cause is only in the stack trace.
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}
					}
				});
	}

}
