/*
 * Only passes the constructor through, so it behaves exactly like MyScrollView, scroll callbacks
 * included.
 */
package com.brinetro.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页和店铺页用的 ScrollView，滚动位置通过 MyScrollView.MyScrollListener 报告
 */
public class CustomScrollView extends MyScrollView {

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
