/*
 * Shows visibleItems rows as children centred on currentItem. All rows are rebuilt from the
 * adapter whenever the current item, the adapter or the row count changes. A drag scrolls the
 * content by a partial offset. Once that offset passes half a row, the current item steps by one,
 * the rows are rebuilt and the offset shrinks by a row, so the wheel seems to roll. Releasing
 * snaps straight back to the centre, and the centre foreground and edge shadows are drawn over the
 * children at a fixed place.
 */
package com.brinetro.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.brinetro.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直显示当前项及上下各若干项，中间一行是选中项。
 * 上下拖动换项，换项时通知 OnWheelChangedListener。
 */
public class WheelView extends LinearLayout {
	/**
	 * An even count still builds count / 2 rows on each side, so 4 gives 5 rows.
	 */
	private int visibleItems = 5;
	private int currentItem;
	private WheelViewAdapter viewAdapter;
	private Drawable centerDrawable;
	private GradientDrawable topShadow, bottomShadow;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private float lastY;
	/** 拖动中未满一项的偏移 */
	private int scrollingOffset;
	/** 一行的高度，布局时记下（拖动中重建的行还没布局，高度为 0） */
	private int itemHeight;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		buildItems();
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	/** 中间选中行上的前景 */
	public void setWheelForeground(int resource) {
		centerDrawable = getResources().getDrawable(resource);
		invalidate();
	}

	/** 上下两侧的渐变阴影 */
	public void setShadowColor(int start, int middle, int end) {
		int[] colors = new int[] { start, middle, end };
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
		invalidate();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		buildItems();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * 设置当前项；超出范围的 index 不处理。切换直接完成，animated 不带动画。
	 */
	public void setCurrentItem(int index, boolean animated) {
		// An index out of range or equal to the current one gives no rebuild and no listener call.
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		// Rows are rebuilt before listeners run, so listeners see the new rows.
		buildItems();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	/** 按当前项重建可见的各行，范围外的行用空项 */
	private void buildItems() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		// e.g. 5 visible and current 1: rows -1 to 3, where row -1 becomes an empty item; the
		// middle child is always the current item.
		for (int i = currentItem - visibleItems / 2; i <= currentItem + visibleItems / 2; i++) {
			View item = i >= 0 && i < viewAdapter.getItemsCount() ? viewAdapter.getItem(i, null, this)
					: viewAdapter.getEmptyItem(null, this);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (getChildCount() > 0) {
			// Read from the middle row after layout; the drag thresholds use it.
			itemHeight = getChildAt(getChildCount() / 2).getHeight();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (getChildCount() == 0) {
			return;
		}
		// 画在固定位置，不随拖动偏移
		View center = getChildAt(getChildCount() / 2);
		// Adding scrollY cancels the canvas's scroll translation.
		int top = getScrollY() + center.getTop();
		int bottom = getScrollY() + center.getBottom();
		if (centerDrawable != null) {
			centerDrawable.setBounds(0, top, getWidth(), bottom);
			centerDrawable.draw(canvas);
		}
		if (topShadow != null) {
			// setShadowColor sets bottomShadow together with topShadow, so checking one is enough.
			topShadow.setBounds(0, getScrollY(), getWidth(), top);
			topShadow.draw(canvas);
			bottomShadow.setBounds(0, bottom, getWidth(), getScrollY() + getHeight());
			bottomShadow.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Keeps a scrolling parent from taking over vertical drags.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving up gives a positive offset, toward later items.
			scrollingOffset += (int) (lastY - event.getY());
			lastY = event.getY();
			// 拖过半行就换到下一项（或上一项），两端不再往外换
			while (scrollingOffset > itemHeight / 2 && currentItem < viewAdapter.getItemsCount() - 1) {
				// e.g. rows 40 px tall and offset 25, which is over 20: the offset becomes -15 and
				// the next item becomes current; the loop handles jumps of several rows.
				scrollingOffset -= itemHeight;
				setCurrentItem(currentItem + 1);
			}
			while (scrollingOffset < -itemHeight / 2 && currentItem > 0) {
				scrollingOffset += itemHeight;
				setCurrentItem(currentItem - 1);
			}
			// At either end the loops stop stepping, so this caps the pull past the first or last
			// item at half a row, or at 0 before the first layout.
			scrollingOffset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, scrollingOffset));
			scrollTo(0, scrollingOffset);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Dropping the leftover offset snaps the current row back to the centre.
			scrollingOffset = 0;
			scrollTo(0, 0);
			break;
		}
		return true;
	}
}
