/*
 * Keeps both thumb positions as fractions in [0, 1] with normalizedMin <= normalizedMax. toScreen
 * turns a fraction into a screen x, screenToNormalized turns it back, and toValue turns it into a
 * value of type T. A touch moves whichever thumb was pressed. The listener hears the two values
 * only when the finger lifts or the gesture is cancelled, not during the drag. Setting values from
 * code only redraws and does not call the listener.
 */
package com.brinetro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * 两个滑块的区间选择条，取值范围 [absoluteMinValue, absoluteMaxValue]。
 * 滑块的中心可以走到两端，所以左右各留半个滑块宽度（getThumPadding）。
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	/**
	 * Which thumb the current gesture moves.
	 */
	private static final int NONE = 0, MIN = 1, MAX = 2;

	/**
	 * Used only so toValue can tell which Number type to return.
	 */
	private final T absoluteMinValue;
	private final double absoluteMin, absoluteMax;
	private final int rangeColor;
	private final Bitmap thumbImage, thumbPressedImage;
	private final float thumbHalfWidth;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Fractions of the full range; the setters and the touch handling keep min <= max.
	 */
	private double normalizedMin = 0d, normalizedMax = 1d;
	private int pressedThumb = NONE;
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context, int rangeColor, int thumbRes,
			int thumbPressedRes) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMin = absoluteMinValue.doubleValue();
		this.absoluteMax = absoluteMaxValue.doubleValue();
		this.rangeColor = rangeColor;
		thumbImage = BitmapFactory.decodeResource(getResources(), thumbRes);
		thumbPressedImage = BitmapFactory.decodeResource(getResources(), thumbPressedRes);
		thumbHalfWidth = thumbImage.getWidth() / 2f;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	public float getThumPadding() {
		return thumbHalfWidth;
	}

	public void setSelectedMinValue(T value) {
		// Clamped to the range and kept from passing the other thumb; e.g. range 0 to 1000 with
		// max at 0.3: setSelectedMinValue(500) gives 0.5, which is capped to 0.3.
		normalizedMin = Math.min(toNormalized(value.doubleValue()), normalizedMax);
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		normalizedMax = Math.max(toNormalized(value.doubleValue()), normalizedMin);
		invalidate();
	}

	private double toNormalized(double value) {
		// e.g. range 100 to 500 and value 200 give 0.25; values outside the range clamp to 0 or 1.
		return Math.max(0d, Math.min(1d, (value - absoluteMin) / (absoluteMax - absoluteMin)));
	}

	@SuppressWarnings("unchecked")
	private T toValue(double normalized) {
		// e.g. range 100 to 500 and 0.25 give 200; Integer and Long round to the nearest whole
		// number, Float narrows, and any other type comes back as a Double.
		double value = absoluteMin + normalized * (absoluteMax - absoluteMin);
		if (absoluteMinValue instanceof Integer) {
			return (T) Integer.valueOf((int) Math.round(value));
		} else if (absoluteMinValue instanceof Long) {
			return (T) Long.valueOf(Math.round(value));
		} else if (absoluteMinValue instanceof Float) {
			return (T) Float.valueOf((float) value);
		}
		return (T) Double.valueOf(value);
	}

	private float toScreen(double normalized) {
		// The track runs from thumbHalfWidth to width - thumbHalfWidth; e.g. width 400 and half
		// thumb 20 map 0.5 to 20 + 0.5 * 360 = 200.
		return (float) (thumbHalfWidth + normalized * (getWidth() - 2 * thumbHalfWidth));
	}

	private double screenToNormalized(float x) {
		// Inverse of toScreen, clamped so a finger past either end pins the thumb there.
		return Math.max(0d, Math.min(1d, (x - thumbHalfWidth) / (getWidth() - 2 * thumbHalfWidth)));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the whole offered width, or 200 dp when unconstrained; the height follows the
		// thumb image.
		int width = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
				? MeasureSpec.getSize(widthMeasureSpec) : (int) (200 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(width, resolveSize(thumbImage.getHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float lineHeight = 3 * getResources().getDisplayMetrics().density;
		// The full track is drawn in grey first, then the selected span in rangeColor over it,
		// then both thumbs on top.
		float top = (getHeight() - lineHeight) / 2;
		RectF line = new RectF(thumbHalfWidth, top, getWidth() - thumbHalfWidth, top + lineHeight);
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(line, paint);
		line.left = toScreen(normalizedMin);
		line.right = toScreen(normalizedMax);
		paint.setColor(rangeColor);
		canvas.drawRect(line, paint);
		drawThumb(canvas, normalizedMin, pressedThumb == MIN);
		drawThumb(canvas, normalizedMax, pressedThumb == MAX);
	}

	private void drawThumb(Canvas canvas, double normalized, boolean pressed) {
		Bitmap image = pressed ? thumbPressedImage : thumbImage;
		// The bitmap is centred horizontally on its position and vertically on the view.
		canvas.drawBitmap(image, toScreen(normalized) - thumbHalfWidth, (getHeight() - image.getHeight()) / 2f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 按下时取离手指近的滑块；两个重叠时按手指在左还是在右来选
			float dMin = Math.abs(x - toScreen(normalizedMin));
			float dMax = Math.abs(x - toScreen(normalizedMax));
			// e.g. both thumbs at x 200: a finger at 190 ties and is on the left, so MIN moves; at
			// 210 MAX moves, which lets overlapping thumbs separate either way.
			pressedThumb = dMin < dMax || (dMin == dMax && x < toScreen(normalizedMin)) ? MIN : MAX;
			// Stops a scrolling parent from taking the drag away.
			getParent().requestDisallowInterceptTouchEvent(true);
			// 继续按移动处理
		case MotionEvent.ACTION_MOVE:
			if (pressedThumb == MIN) {
				// A thumb can meet the other one but not pass it.
				normalizedMin = Math.min(screenToNormalized(x), normalizedMax);
			} else if (pressedThumb == MAX) {
				normalizedMax = Math.max(screenToNormalized(x), normalizedMin);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pressedThumb = NONE;
			invalidate();
			if (listener != null) {
				// Values are reported once per gesture, converted through toValue.
				listener.onRangeSeekBarValuesChanged(this, toValue(normalizedMin), toValue(normalizedMax));
			}
			break;
		}
		return true;
	}
}
