/*
 * Shows a 3 dp horizontal ProgressBar across the top of the page. After each loadUrl it polls
 * getProgress() every 100 ms on the UI thread until the value reaches 100, then hides the bar.
 */
package com.brinetro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的 WebView。进度取自 WebView 本身，不依赖调用者设置的 WebChromeClient。
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {
	private final ProgressBar progressbar;
	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			int progress = getProgress();
			progressbar.setProgress(progress);
			progressbar.setVisibility(progress < 100 ? VISIBLE : GONE);
			if (progress < 100) {
				postDelayed(this, 100);
			}
		}
	};

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// AbsoluteLayout params at (0, 0), because WebView lays out its children as an
		// AbsoluteLayout.
		addView(progressbar, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
				(int) (3 * getResources().getDisplayMetrics().density), 0, 0));
	}

	@Override
	public void loadUrl(String url) {
		super.loadUrl(url);
		// Drops a poll still queued from an earlier load, so only one loop runs at a time.
		removeCallbacks(progressTask);
		post(progressTask);
	}
}
