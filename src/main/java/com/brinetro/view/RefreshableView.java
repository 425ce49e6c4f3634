/*
 * Holds a TextView header as child 0, hidden above the top by a negative top margin equal to its
 * 60 dp height. The pulled content must be child 1. A downward pull moves the header margin by
 * half the finger travel, and more than 60 dp of that half arms the refresh. The last update time
 * is stored in the default SharedPreferences under UPDATED_AT followed by the id and is shown
 * under the header label.
 */
package com.brinetro.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新容器：布局里放一个列表（或其他可滚动的 View）。
 * 列表在顶部时往下拉出头部，拉够高度后松手即刷新：PullToRefreshListener.onRefresh() 在子线程里调用，
 * 数据回来后由调用者调用 finishRefreshing() 收起头部。
 * setOnRefreshListener 的 id 区分不同的下拉刷新，各自记录上次更新时间。
 */
public class RefreshableView extends LinearLayout {

	public interface PullToRefreshListener {
		void onRefresh();
	}

	private static final String UPDATED_AT = "updated_at";

	private final TextView header;
	private final int headerHeight;
	private final int touchSlop;
	private final SharedPreferences preferences;
	private PullToRefreshListener mListener;
	private int mId;
	/**
	 * True from a released pull until finishRefreshing, and blocks new pulls in between.
	 */
	private boolean refreshing;
	private float downY;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// A negative margin equal to the header height places the header just out of view above
		// the content.
		lp.topMargin = -headerHeight;
		addView(header, lp);
	}

	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
	}

	/**
	 * 刷新完成：记下更新时间，收起头部
	 */
	public void finishRefreshing() {
		refreshing = false;
		// commit writes synchronously on the calling thread.
		preferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).commit();
		showHeader(-headerHeight, "");
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		}
		// 头部下面的内容已在顶部、手指向下拉时接管触摸
		return ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing && mListener != null
				&& ev.getY() - downY > touchSlop && !getChildAt(1).canScrollVertically(-1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing || mListener == null) {
			return false;
		}
		// Half the finger travel, so the header moves at half speed; e.g. 150 px pulled gives 75,
		// which exceeds a 60 px header at density 1 and shows the release label.
		int distance = (int) (ev.getY() - downY) / 2;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The margin goes from -headerHeight toward 0 and beyond, so pulling further also
			// pushes the content down.
			showHeader(Math.max(distance, 0) - headerHeight, distance > headerHeight ? "释放立即刷新" : "下拉可以刷新");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (distance > headerHeight) {
				// Set before the thread starts, so touches are ignored until finishRefreshing.
				refreshing = true;
				showHeader(0, "正在刷新…");
				// A local copy, so a later setOnRefreshListener does not change which listener
				// this refresh calls.
				final PullToRefreshListener listener = mListener;
				new Thread() {
					@Override
					public void run() {
						// onRefresh runs on this new thread, not on the UI thread.
						listener.onRefresh();
					}
				}.start();
			} else {
				showHeader(-headerHeight, "");
			}
			break;
		}
		return true;
	}

	private void showHeader(int topMargin, String label) {
		// -1 marks a key never written, which is shown as not yet updated.
		long time = preferences.getLong(UPDATED_AT + mId, -1);
		header.setText(label + "\n" + (time == -1 ? "暂未更新过" : "上次更新于 " + DateFormat.format("yyyy-MM-dd HH:mm", time)));
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.topMargin = topMargin;
		header.setLayoutParams(lp);
	}
}
