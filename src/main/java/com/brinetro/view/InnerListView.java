/*
 * Measures with an AT_MOST height of Integer.MAX_VALUE >> 2, the largest value the 30 size bits of
 * a MeasureSpec hold, so ListView sizes itself to all its rows.
 */
package com.brinetro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 按全部内容的高度测量的 ListView（放在 ScrollView 里用）
 */
public class InnerListView extends ListView {

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
