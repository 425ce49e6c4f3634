/*
 * Callback through which each carousel page view gets its content, given the page's position.
 */
package com.welretor.app.adapter;

import android.view.View;

/**
 * CarouselAdapter 生成每一页时调用，由使用者给这一页装内容。
 */
public interface CarouselAdapterCallback {
	void initItem(View view, int position);
}
