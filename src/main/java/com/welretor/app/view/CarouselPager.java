/*
 * Builds an image carousel as a FrameLayout that holds a ViewPager, with a row of dot ImageViews
 * laid over its bottom edge. setContentData wires each page's click to the callback's onItemClick,
 * hands a copy of the page list to a CarouselAdapter, and rebuilds one dot per page with the first
 * dot selected. The pager's page-change listener then moves the selected state between dots.
 * setAutoCarouse schedules mAutoTask on this view's message queue, and each run posts itself again
 * after mInterval. The adapter receives the callback held when setContentData runs, so
 * setCarouselPagerCallback should be called first.
 */
package com.welretor.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welretor.app.adapter.CarouselAdapter;
import com.welretor.app.adapter.CarouselAdapterCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播：左右翻页显示一组 ImageView，底部一排圆点标出当前页，点击一页回调 onItemClick。
 */
public class CarouselPager extends FrameLayout {

	/**
	 * initItem(View,int)：某一页要显示时回调，用来加载该页图片
	 */
	public interface CarouselPagerCallback extends CarouselAdapterCallback {
		void onItemClick(int position);
	}

	private final ViewPager mPager;
	private final LinearLayout mDots;
	private CarouselPagerCallback mCallback;
	private boolean mCycle;
	private int mInterval;
	/**
	 * The page count comes from the dot row, which setContentData keeps at one dot per page. For
	 * example, with 3 pages a run on page 1 moves to page 2. On page 2 it wraps to 0 only when
	 * mCycle is set; otherwise it stays on the last page but keeps rescheduling.
	 */
	private final Runnable mAutoTask = new Runnable() {
		@Override
		public void run() {
			int count = mDots.getChildCount();
			int next = mPager.getCurrentItem() + 1;
			if (next < count) {
				mPager.setCurrentItem(next);
			} else if (mCycle && count > 0) {
				mPager.setCurrentItem(0);
			}
			// Posts itself again on every run, so paging continues until setAutoCarouse removes
			// the callback.
			postDelayed(this, mInterval);
		}
	};

	public CarouselPager(Context context) {
		this(context, null);
	}

	public CarouselPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CarouselPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPager = new ViewPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mDots = new LinearLayout(context);
		// The dots start at bottom centre, and setContentData may move them to bottom right.
		addView(mDots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Exactly the dot at the new position is selected, so the dot drawable's selected
				// state marks the current page.
				for (int i = 0; i < mDots.getChildCount(); i++) {
					mDots.getChildAt(i).setSelected(i == position);
				}
			}
		});
	}

	public void setCarouselPagerCallback(CarouselPagerCallback callback) {
		mCallback = callback;
	}

	/**
	 * 自动轮播
	 * @param auto 是否自动翻页
	 * @param interval 翻页间隔，毫秒
	 */
	public void setAutoCarouse(boolean auto, int interval) {
		mInterval = interval;
		// Removing first keeps repeated calls from stacking several timers, and with auto false
		// the call only stops paging. The first page change happens one interval after the call,
		// not at once.
		removeCallbacks(mAutoTask);
		if (auto) {
			postDelayed(mAutoTask, interval);
		}
	}

	/**
	 * 设置轮播内容
	 * @param views 每页一个 ImageView
	 * @param cycle 自动轮播到最后一页后是否回到第一页
	 * @param dotMargin 圆点四周的间距，dp
	 * @param dotRes 圆点图片，selected 状态表示当前页
	 * @param dotGravity 圆点位置：0 底部居中，1 底部靠右
	 */
	public void setContentData(List<ImageView> views, boolean cycle, int dotMargin, int dotRes, int dotGravity) {
		mCycle = cycle;
		for (int i = 0; i < views.size(); i++) {
			// The index is captured per page so each click reports its own position, while
			// mCallback is read at click time, so a callback set later is still used.
			final int position = i;
			views.get(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mCallback.onItemClick(position);
				}
			});
		}
		// 适配器按序号移除页面，给它一份自己的列表，调用者之后改动 views 不影响旧页面的移除
		CarouselAdapter adapter = new CarouselAdapter();
		// The adapter keeps the callback held at this moment; replacing mCallback afterwards does
		// not reach this adapter.
		adapter.setCallback(mCallback);
		adapter.update(new ArrayList<ImageView>(views));
		mPager.setAdapter(adapter);

		mDots.removeAllViews();
		// dotMargin is in dp. For example, 4 dp at density 2.0 gives 8 px on each side, with the
		// cast truncating any fraction.
		int margin = (int) (dotMargin * getResources().getDisplayMetrics().density);
		for (int i = 0; i < views.size(); i++) {
			ImageView dot = new ImageView(getContext());
			dot.setImageResource(dotRes);
			// Only the first dot starts selected, matching the first page.
			dot.setSelected(i == 0);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, margin, margin, margin);
			mDots.addView(dot, lp);
		}
		// Reuses the FrameLayout params from the constructor and changes only the gravity; any
		// dotGravity other than 1 means bottom centre.
		LayoutParams dotsParams = (LayoutParams) mDots.getLayoutParams();
		dotsParams.gravity = Gravity.BOTTOM | (dotGravity == 1 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL);
		mDots.setLayoutParams(dotsParams);
	}
}
