/*
 * Hosts a scrollable child view and a header that is hidden by a negative top padding equal to its
 * measured height. Touches are intercepted only when a listener is set, no refresh is running, the
 * finger has moved down past the touch slop and the child is already at its top. onTouchEvent then
 * maps half the finger travel onto the header padding. Releasing beyond the header height sets
 * mRefreshing, shows the refreshing text and calls the listener. onRefreshComplete clears the flag
 * and hides the header again.
 */
package com.brinetro.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉刷新的基类。子类创建可滚动的 View（T），并把头部 mHeader 放进去；
 * 内容在顶部时往下拉出头部，拉够高度松手即调用 OnRefreshListener（主线程），
 * 数据回来后调用 onRefreshComplete() 收起头部。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	protected final LoadingLayout mHeader;
	private final T mRefreshableView;
	private final int mHeaderHeight;
	private final int mTouchSlop;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new LoadingLayout(context);
		// Measured with unspecified specs before any layout so its natural height is known. That
		// height is both the hidden offset and the drag distance needed to trigger a refresh.
		mHeader.measure(0, 0);
		mHeaderHeight = mHeader.getMeasuredHeight();
		setHeaderTop(-mHeaderHeight);
		// The header must exist before this call, because subclasses place mHeader inside the view
		// they build.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return mHeader;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.pull(false);
		setHeaderTop(-mHeaderHeight);
	}

	/** 头部用负的上内边距藏起来，下拉时逐渐露出 */
	private void setHeaderTop(int top) {
		mHeader.setPadding(0, top, 0, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Records where the gesture began; onTouchEvent measures every later move from this
			// point.
			mDownY = ev.getY();
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && mOnRefreshListener != null && !mRefreshing
				&& ev.getY() - mDownY > mTouchSlop && !mRefreshableView.canScrollVertically(-1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mOnRefreshListener == null || mRefreshing) {
			return false;
		}
		// Half the finger travel, so the header moves at half speed. Example: header 100 px,
		// finger moved 250 px, distance 125, which is over 100, so releasing now would refresh.
		int distance = (int) (ev.getY() - mDownY) / 2;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mHeader.pull(distance > mHeaderHeight);
			// A finger moved above its start clamps distance to 0, so the padding never goes below
			// -mHeaderHeight and the header stays fully hidden.
			setHeaderTop(Math.max(distance, 0) - mHeaderHeight);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (distance > mHeaderHeight) {
				mRefreshing = true;
				mHeader.refreshing();
				// Padding 0 shows the whole header while refreshing. Setting mRefreshing just
				// before makes both touch methods ignore input until onRefreshComplete runs.
				setHeaderTop(0);
				mOnRefreshListener.onRefresh(this);
			} else {
				setHeaderTop(-mHeaderHeight);
			}
			break;
		}
		return true;
	}
}
