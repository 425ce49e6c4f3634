/*
 * Wraps a plain Adapter in a PagerAdapter so ViewPager shows one adapter view per page, with no
 * recycled view. startAutoFlowTimer starts a timer that advances one page every mTimeSpan ms and
 * wraps from the last page to the first. Any touch pauses it, and lifting restarts the full wait.
 * A FlowIndicator is told the primary page and each scroll change. The dot count it reads comes
 * from setmSideBuffer, not from the adapter.
 */
package com.brinetro.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 横向翻页的广告栏：按页显示 Adapter 的 View，可定时自动翻到下一页
 */
public class ViewFlow extends ViewPager {

	/**
	 * 切换到新的一页时回调
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private FlowIndicator mIndicator;
	/** 实际的图片张数，指示器按它画圆点 */
	private int mSideBuffer;
	/**
	 * Milliseconds between automatic page turns; a new value applies from the next scheduling.
	 */
	private long mTimeSpan = 3000;
	private boolean mAutoFlow;
	private final Runnable mFlowTask = new Runnable() {
		@Override
		public void run() {
			// e.g. 4 pages and page 3: (3 + 1) % 4 goes back to page 0, and the task then
			// reschedules itself.
			setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
			postDelayed(this, mTimeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(final Adapter adapter) {
		mAutoFlow = false; // 新的广告列表：停下旧的自动翻页，需要时由调用方重新启动
		removeCallbacks(mFlowTask);
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = adapter.getView(position, null, container);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				if (mIndicator != null) {
					// ViewPager calls setPrimaryItem repeatedly, so the indicator may hear the
					// same page more than once.
					mIndicator.onSwitched((View) object, position);
				}
			}
		});
	}

	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	public int getViewsCount() {
		return mSideBuffer;
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		// Gives the indicator a reference back to this view.
		mIndicator.setViewFlow(this);
	}

	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	public void setSelection(int position) {
		// Jumps without the scroll animation.
		setCurrentItem(position, false);
	}

	public void startAutoFlowTimer() {
		mAutoFlow = true;
		removeCallbacks(mFlowTask);
		postDelayed(mFlowTask, mTimeSpan);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 手指按住时暂停自动翻页，抬起后重新计时
		if (mAutoFlow) {
			removeCallbacks(mFlowTask);
			if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				postDelayed(mFlowTask, mTimeSpan);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mIndicator != null) {
			// Passes raw scroll offsets so the indicator can follow the drag between pages.
			mIndicator.onScrolled(l, t, oldl, oldt);
		}
	}
}
