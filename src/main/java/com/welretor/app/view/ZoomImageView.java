/*
 * ImageView that shows its image fitted and centred through an image matrix. Two fingers zoom it
 * between 1x and MAX_SCALE around the pinch point, and one finger pans it while it is zoomed.
 * mScale holds the current zoom relative to the fitted picture. fitCenter resets both the matrix
 * and mScale when the drawable or the view size changes, or when a pinch comes back to 1x.
 */
package com.welretor.app.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放（1 到 4 倍）的 ImageView，放大后单指拖动。未放大时图片居中完整显示。
 */
public class ZoomImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private final ScaleGestureDetector mScaleDetector;
	private float mScale = 1f;
	private float mLastX, mLastY;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The MATRIX scale type is needed for setImageMatrix to take effect.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The new total scale is clamped. Example: at mScale 3 with a factor of 1.5, 4.5
				// clamps to 4, so the matrix is post-scaled by 4/3 about the focus point.
				float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
				// Reaching the lower bound snaps back to the fitted layout instead of scaling,
				// which also undoes any panning.
				if (scale == 1f) {
					fitCenter();
				} else {
					Matrix matrix = new Matrix(getImageMatrix());
					matrix.postScale(scale / mScale, scale / mScale, detector.getFocusX(), detector.getFocusY());
					setImageMatrix(matrix);
					mScale = scale;
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitCenter();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitCenter();
	}

	/** 图片按原比例缩放到正好放进 View，居中 */
	private void fitCenter() {
		Drawable drawable = getDrawable();
		// Does nothing until there is a drawable and a measured width; onSizeChanged calls this
		// again once the view has a size.
		if (drawable == null || getWidth() == 0) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(matrix);
		mScale = 1f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// 放大或双指时不让外面的翻页控件抢走手势
		getParent().requestDisallowInterceptTouchEvent(mScale > 1f || event.getPointerCount() > 1);
		// Pans only on a one-finger move while zoomed, by the distance from the previous event's
		// position.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && mScale > 1f) {
			Matrix matrix = new Matrix(getImageMatrix());
			matrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
			setImageMatrix(matrix);
		}
		// The position is stored on every event, including DOWN, so the first move of a new touch
		// is measured from where that touch began.
		mLastX = event.getX();
		mLastY = event.getY();
		return true;
	}
}
