/*
 * A horizontal strip that creates a child for every adapter item at once, lays them side by side
 * at their natural widths and scrolls its content by dragging. Adapter changes reach it through a
 * DataSetObserver that rebuilds all children. onInterceptTouchEvent steals the gesture once the
 * finger has moved sideways past the touch slop, and until then children get the events. After
 * that, onTouchEvent scrolls within [0, maxScroll()] while dragging. On a tap without a drag, it
 * finds the child under the finger and calls performItemClick with that child's position.
 */
package com.brinetro.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向排列、可左右拖动的列表（分类标签栏）。条目不多，全部创建。
 */
public class HorizonListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private final int mTouchSlop;
	/**
	 * The down position decides when the slop is passed, and the last position gives the scroll
	 * delta of each move.
	 */
	private float mDownX, mLastX;
	/**
	 * True once horizontal travel from the down point exceeds the touch slop; reset on each
	 * ACTION_DOWN seen by onInterceptTouchEvent.
	 */
	private boolean mDragging;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizonListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Detaches from the previous adapter so its changes stop rebuilding this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		fillViews();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Selection is not kept, so this does nothing and getSelectedView returns null.
	 */
	@Override
	public void setSelection(int position) {
	}

	private void fillViews() {
		// Views are never recycled: convertView is always null and every item is built again on
		// each data change.
		removeAllViewsInLayout();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View child = mAdapter.getView(i, null, this);
			LayoutParams lp = child.getLayoutParams();
			// Items without layout params wrap their width and fill the height.
			addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0, height = 0;
		// Children get an unlimited width so each keeps its natural width; the total may exceed
		// the view, which is what leaves room to drag.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			child.measure(getChildMeasureSpec(unspecified, 0, lp.width),
					getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		// The summed width is clamped to the parent spec, so the view stays within its allowed
		// width and the rest is scrolled in.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children start at x = 0 and sit below the top padding.
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	/** 内容超出自身宽度的部分，即最多能向左拖动的距离 */
	private int maxScroll() {
		int count = getChildCount();
		// e.g. last child's right edge 900 and view width 360: at most 540 px of scroll; 0 when
		// the content fits.
		return count == 0 ? 0 : Math.max(0, getChildAt(count - 1).getRight() - getWidth());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = mLastX = ev.getX();
			mDragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
			mDragging = true;
		}
		// Returning true sends the rest of the gesture to onTouchEvent and a cancel to the child.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Checked here as well because, when no child took the down event, later moves skip
			// interception and arrive here directly.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				// A finger moving left raises scrollX; e.g. mLastX 200, new x 180, scrollX 100
				// gives scrollTo(120), clamped into [0, maxScroll()].
				scrollTo(Math.max(0, Math.min(maxScroll(), getScrollX() + (int) (mLastX - ev.getX()))), 0);
			}
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				// 点按：找出手指下的条目
				int x = (int) ev.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						// Delivers the click to the OnItemClickListener set through AdapterView.
						performItemClick(child, i, mAdapter.getItemId(i));
						break;
					}
				}
			}
			break;
		}
		// Consuming every event, the down event included, keeps the whole gesture coming here.
		return true;
	}
}
