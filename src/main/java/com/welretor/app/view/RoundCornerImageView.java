/*
 * Clips an ImageView's drawing to a rounded rectangle that covers the whole view, with an 8 dp
 * corner radius worked out from the screen density at each draw.
 */
package com.welretor.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角 ImageView（圆角半径 8dp）
 */
public class RoundCornerImageView extends ImageView {
	private final Path path = new Path();

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = 8 * getResources().getDisplayMetrics().density;
		path.reset();
		path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
		// Clipping before super.onDraw rounds the image content; the background, drawn before
		// onDraw, is not clipped.
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
