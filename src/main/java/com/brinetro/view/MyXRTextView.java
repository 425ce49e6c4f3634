/*
 * Adds nothing to TextView beyond the XML constructor, so it behaves as a plain TextView.
 */
package com.brinetro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 留言内容的文本框
 */
public class MyXRTextView extends TextView {

	public MyXRTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
