/*
 * Dot indicator for a ViewFlow. It reads the page count when attached, draws one translucent white
 * dot per page, and draws a solid white dot at the current position. Scroll callbacks set a
 * fractional page from the horizontal offset, switch callbacks snap it to a whole page, and both
 * trigger a redraw. setViewFlow must come first, because onScrolled reads the ViewFlow's width.
 */
package com.brinetro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewFlow 的圆点指示器：每张图一个圆点，白点跟着当前页移动
 */
public class CircleFlowIndicator extends View implements FlowIndicator {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewFlow viewFlow;
	private int count;
	/** 当前页，滑动中带小数 */
	private float position;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 4 * getResources().getDisplayMetrics().density;
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		count = view.getViewsCount();
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		// Example: with width 480 and scroll 720 the position is 1.5, so the white dot sits
		// halfway between dots 1 and 2.
		position = (float) h / viewFlow.getWidth();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		this.position = position;
		invalidate();
	}

	private float dotsWidth() {
		// Dot centers are 4 r apart. Three dots with r = 8 span 2 * 32 + 16 = 80 px.
		return count == 0 ? 0 : (count - 1) * 4 * radius + 2 * radius;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(
				resolveSize((int) dotsWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize((int) (2 * radius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Centers the row horizontally; adding radius moves from the row's left edge to the first
		// dot's center.
		float start = (getWidth() - dotsWidth()) / 2 + radius;
		float cy = getHeight() / 2f;
		paint.setColor(0x88FFFFFF);
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(start + i * 4 * radius, cy, radius, paint);
		}
		if (count > 0) {
			paint.setColor(Color.WHITE);
			// Taking the position modulo count keeps the white dot inside the row when the
			// position reaches or passes count.
			canvas.drawCircle(start + position % count * 4 * radius, cy, radius, paint);
		}
	}
}
