/*
 * Builds the pull-to-refresh header as a vertical, centered pair of text views: a status label on
 * top and a last-updated line below. The owner calls pull(boolean) while dragging and refreshing()
 * once a refresh starts. Both only set the status label to one of three stored texts, and the
 * ILoadingLayout setters can replace those texts.
 */
package com.brinetro.pulltorefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新的头部：状态文字和上次更新时间
 */
class LoadingLayout extends LinearLayout implements ILoadingLayout {
	private final TextView mLabel, mUpdated;
	private CharSequence mPullLabel = "下拉可以刷新";
	private CharSequence mReleaseLabel = "释放立即刷新";
	private CharSequence mRefreshingLabel = "正在刷新…";

	LoadingLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// Converts 12 dp to pixels. With density 2.0 this is 24 px, used as top padding on the
		// label and bottom padding on the timestamp, so the pair has room above and below.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		mLabel = new TextView(context);
		mLabel.setPadding(0, padding, 0, 0);
		mUpdated = new TextView(context);
		mUpdated.setPadding(0, 0, 0, padding);
		addView(mLabel);
		addView(mUpdated);
		// Shows the pull text from the start. The label setters only store new text, so a changed
		// label appears on the next pull or refreshing call, not at once.
		pull(false);
	}

	/** 下拉中：是否已拉到松手即刷新的高度 */
	void pull(boolean release) {
		mLabel.setText(release ? mReleaseLabel : mPullLabel);
	}

	void refreshing() {
		mLabel.setText(mRefreshingLabel);
	}

	@Override
	public void setPullLabel(CharSequence label) {
		mPullLabel = label;
	}

	@Override
	public void setRefreshingLabel(CharSequence label) {
		mRefreshingLabel = label;
	}

	@Override
	public void setReleaseLabel(CharSequence label) {
		mReleaseLabel = label;
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		// Puts the drawable to the left of the status label at its own intrinsic size.
		mLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mUpdated.setText(label);
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mLabel.setTypeface(tf);
		mUpdated.setTypeface(tf);
	}
}
