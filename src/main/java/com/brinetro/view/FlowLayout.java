/*
 * Lays children out left to right in rows and starts a new row when the next child would pass the
 * inner width. It also reports a tap on a child by that child's index. onMeasure and onLayout run
 * the same row-breaking walk, so measured sizes and laid-out positions agree, and any change to
 * one must be mirrored in the other. Children must carry MarginLayoutParams. The
 * generateLayoutParams overrides and checkLayoutParams make sure of this for views added from XML
 * or from code.
 */
package com.brinetro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的标签布局，点击某个子 View 时报告它的序号
 */
public class FlowLayout extends ViewGroup {

	public interface FlowItemCheck {
		void onItemCheck(int position);
	}

	/**
	 * Optional; taps are ignored while it is null.
	 */
	private FlowItemCheck mItemCheck;

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnFlowItemCheck(FlowItemCheck itemCheck) {
		mItemCheck = itemCheck;
	}

	@Override
	public void addView(View child, int index, LayoutParams params) {
		super.addView(child, index, params);
		// Each added child gets its own click listener, replacing any it had, and the index is
		// looked up at click time so it stays right after earlier children are removed.
		child.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemCheck != null) {
					// The position counts every child in adding order, GONE ones included.
					mItemCheck.onItemCheck(indexOfChild(v));
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width available to children; under an UNSPECIFIED spec the size may be 0, which makes
		// every child after the first start a new row.
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// x > 0 keeps a child wider than the row on its own row instead of leaving an empty
			// row first; e.g. maxWidth 300 and children 120 wide: the third sees 240 + 120 > 300
			// and starts row two at y = first row height.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			x += w;
			// Widest row so far, content width without padding.
			width = Math.max(width, x);
			rowHeight = Math.max(rowHeight, h);
		}
		// resolveSize clamps each wanted size to what the parent's spec allows.
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Same row walk as onMeasure, using the width actually given to this view.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			// Margins shift the child inside its slot, and padding offsets the whole block.
			int left = getPaddingLeft() + x + lp.leftMargin;
			int top = getPaddingTop() + y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Params that fail this check are converted by generateLayoutParams(LayoutParams) when the
		// child is added.
		return p instanceof MarginLayoutParams;
	}
}
