/*
 * Full-size view that draws a red pin whose tip sits exactly at the view's center.
 */
package com.brinetro.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * 盖在地图上的全屏视图, 在中心画一个定位针 (针尖指向视图中心, 即地图中心所选的点).
 */
public class MyIcon extends View {

	private Paint paint;

	public MyIcon(Context context) {
		super(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// r comes from DataUtil.dip2px for 10 and sets the scale of every shape below.
		float r = DataUtil.dip2px(getContext(), 10);
		// The head center is 2.5 r above the view center. With r = 20 px and center y 500, the
		// head is at 450, and the triangle runs from y 462 down to the tip at 500.
		float top = cy - 2.5f * r;
		// 针身: 圆头加一个指向中心的三角
		paint.setColor(Color.RED);
		Path path = new Path();
		path.moveTo(cx - r * 0.8f, top + r * 0.6f);
		path.lineTo(cx + r * 0.8f, top + r * 0.6f);
		path.lineTo(cx, cy);
		path.close();
		canvas.drawPath(path, paint);
		// The circle is drawn after the triangle so it covers the triangle's wide end; the white
		// inner circle at 0.4 r is drawn last.
		canvas.drawCircle(cx, top, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, top, r * 0.4f, paint);
	}
}
