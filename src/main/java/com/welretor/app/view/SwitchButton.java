/*
 * Draws a two-state switch from three bitmaps: the on or off background, chosen by chose, and a
 * knob drawn at the left edge when off or the right edge when on, centred vertically. Each touch
 * release flips chose, redraws and reports the new state to the listener, while setChoseState
 * changes only the picture. initUI must supply the bitmaps before the first measure or draw,
 * because both read them without a null check.
 */
package com.welretor.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关按钮：由开/关两张底图和一个滑块图画成，点一下切换并回调 OnChanged；
 * setChoseState 只改显示，不回调。
 */
public class SwitchButton extends View {

	public interface OnChangedListener {
		void OnChanged(boolean state);
	}

	private Bitmap bgOn, bgOff, btn;
	private boolean chose;
	private OnChangedListener listener;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initUI(Bitmap bgOn, Bitmap bgOff, Bitmap btn) {
		this.bgOn = bgOn;
		this.bgOff = bgOff;
		this.btn = btn;
		requestLayout();
		invalidate();
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public void setChoseState(boolean state) {
		chose = state;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for the on background's size, resolved against the limits given by the parent.
		setMeasuredDimension(resolveSize(bgOn.getWidth(), widthMeasureSpec),
				resolveSize(bgOn.getHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(chose ? bgOn : bgOff, 0, 0, null);
		// Example: in a view 100 px wide, a 40 px knob is drawn at x 60 when on and at x 0 when
		// off.
		canvas.drawBitmap(btn, chose ? getWidth() - btn.getWidth() : 0, (getHeight() - btn.getHeight()) / 2f, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any gesture that ends in ACTION_UP toggles, wherever it ends. Returning true for every
		// event keeps the gesture after ACTION_DOWN, so the UP event reaches this view.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			chose = !chose;
			invalidate();
			if (listener != null) {
				listener.OnChanged(chose);
			}
		}
		return true;
	}
}
