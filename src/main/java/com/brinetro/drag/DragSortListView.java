/*
 * Adds drag-to-reorder to a list. A long press snapshots the pressed row into a bitmap, and a
 * non-null bitmap marks a drag in progress. During a drag, move events scroll near the edges and
 * redraw the floating copy at finger height. On release, the row under the finger becomes the
 * target. The list itself moves no data; the listener must reorder the adapter.
 */
package com.brinetro.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 可拖动排序的 ListView：长按一行拿起它，拖到另一行上松手，回调 DropListener.drop(from, to)。
 * 拖到列表上下四分之一的区域时列表自动滚动，速度由 DragScrollProfile 给出。
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface DragScrollProfile {
		/**
		 * @param w 手指在滚动区域里的深度，0 到 1
		 * @param t 进入滚动区域后经过的毫秒数
		 * @return 滚动速度，像素/毫秒
		 */
		float getSpeed(float w, long t);
	}

	private DropListener mDropListener;
	private DragScrollProfile mScrollProfile;
	private final Paint mFloatPaint = new Paint();
	/** 拿起的那一行的截图，为 null 时没有在拖动 */
	private Bitmap mFloatBitmap;
	private int mFrom;
	/**
	 * mTouchY is updated on every touch event, so at long-press time it holds the press point.
	 * mFloatOffset is the distance from the row top to the finger.
	 */
	private int mTouchX, mTouchY, mFloatOffset;
	private long mLastMoveTime, mScrollStartTime;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFloatPaint.setAlpha(180);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				mFrom = position;
				mFloatOffset = mTouchY - view.getTop();
				mFloatBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				view.draw(new Canvas(mFloatBitmap));
				mLastMoveTime = mScrollStartTime = SystemClock.uptimeMillis();
				// Stops parent views from taking over the gesture while the row is being dragged.
				getParent().requestDisallowInterceptTouchEvent(true);
				invalidate();
				return true;
			}
		});
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setDragScrollProfile(DragScrollProfile profile) {
		mScrollProfile = profile;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mTouchX = (int) ev.getX();
		mTouchY = (int) ev.getY();
		if (mFloatBitmap != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				dragScroll();
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
				int to = pointToPosition(mTouchX, mTouchY);
				if (to != INVALID_POSITION && to != mFrom && mDropListener != null) {
					mDropListener.drop(mFrom, to);
				}
				// 继续按取消处理
			case MotionEvent.ACTION_CANCEL:
				mFloatBitmap = null;
				invalidate();
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void dragScroll() {
		long now = SystemClock.uptimeMillis();
		float region = getHeight() / 4f;
		// Example: a height of 800 gives a region of 200. At y = 50, w is 0.75 (upper zone); at y
		// = 700, w is (700 - 800 + 200) / 200 = 0.5 (lower zone); at y = 400, w is 0.
		float w = mTouchY < region ? (region - mTouchY) / region
				: mTouchY > getHeight() - region ? (mTouchY - getHeight() + region) / region : 0;
		if (w <= 0 || mScrollProfile == null) {
			mScrollStartTime = now;
		} else {
			// Speed in px/ms times the ms since the last move gives pixels, truncated to int. For
			// example, 0.5 px/ms over 16 ms scrolls 8 px.
			int dy = (int) (mScrollProfile.getSpeed(Math.min(w, 1f), now - mScrollStartTime) * (now - mLastMoveTime));
			scrollListBy(mTouchY < region ? -dy : dy);
		}
		mLastMoveTime = now;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mFloatBitmap != null) {
			canvas.drawBitmap(mFloatBitmap, 0, mTouchY - mFloatOffset, mFloatPaint);
		}
	}
}
