/*
 * Forwards every scroll change to two optional listeners. One gets the new vertical offset, and
 * the other is told whenever the viewport's bottom reaches the first child's bottom.
 */
package com.brinetro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 报告滚动位置（用于悬浮栏）和滚到底部（用于加载更多）的 ScrollView
 */
public class MyScrollView extends ScrollView {

	public interface MyScrollListener {
		void onScroll(int scrollY);
	}

	public interface ScrollToBottomListener {
		void onScrollToBottom();
	}

	private MyScrollListener mScrollListener;
	private ScrollToBottomListener mBottomListener;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(MyScrollListener listener) {
		mScrollListener = listener;
	}

	public void setOnScrollToBottomListener(ScrollToBottomListener listener) {
		mBottomListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollListener != null) {
			mScrollListener.onScroll(t);
		}
		// Fires on each scroll event while at the bottom, not once; e.g. child 2000 tall and view
		// 800 tall: every t >= 1200 calls onScrollToBottom again.
		if (mBottomListener != null && t + getHeight() >= getChildAt(0).getHeight()) {
			mBottomListener.onScrollToBottom();
		}
	}
}
