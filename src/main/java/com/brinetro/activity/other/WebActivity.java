/*
 * Shows a web page in a ProgressWebView, taking the URL from the "result" extra and the header
 * text from the "title" extra. JavaScript and DOM storage are turned on. HelloWebViewClient keeps
 * link navigation inside the view and shows a Loading dialog from the start of each page load
 * until it finishes.
 */
package com.brinetro.activity.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.brinetro.application.MyApplication;
import com.brinetro.view.Loading;
import com.brinetro.view.ProgressWebView;
import com.dravanix.activity.R;

public class WebActivity extends Activity {
	private Loading loading;
	ProgressWebView browser;
	private TextView title;
	private Button back;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Window features have to be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.getInstance().addActivity(this);
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_web);
		browser = (ProgressWebView) findViewById(R.id.webkit);
		title = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_yawing);
		title.setText(getIntent().getStringExtra("title"));
		back = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		loading = new Loading(this);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		browser.loadUrl(getIntent().getStringExtra("result"));
		browser.getSettings().setJavaScriptEnabled(true);
		browser.getSettings().setDomStorageEnabled(true);
		browser.setWebChromeClient(new WebChromeClient());
		// This encoding applies only to pages that declare no charset of their own.
		browser.getSettings().setDefaultTextEncodingName("gb2312");
		// 设置不用系统浏览器打开,直接显示在当前Webview
		browser.setWebViewClient(new HelloWebViewClient());

	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads the link in this same view and returns true, so the link never goes to an
			// external browser.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Paired with the cancel in onPageFinished, so the dialog covers each page load,
			// redirects included.
			loading.show();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loading.cancel();
			super.onPageFinished(view, url);
		}
	}
}
