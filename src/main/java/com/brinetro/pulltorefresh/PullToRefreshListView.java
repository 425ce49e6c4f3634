/*
 * Supplies a ListView as the refreshable child, with the shared header added as a non-selectable
 * first row. It also offers a scroll hook that fires when scrolling stops with the last row on
 * screen.
 */
package com.brinetro.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新的 ListView。头部是列表的第一行（不可点），所以数据行的 position 从 1 开始。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		listView.addHeaderView(mHeader, null, false);
		return listView;
	}

	/**
	 * 滑动停下时最后一行可见，就回调（用于加载下一页）
	 */
	public void setOnLastItemVisibleListener(final OnLastItemVisibleListener listener) {
		// setOnScrollListener replaces any scroll listener already set on this list.
		getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			private boolean lastItemVisible;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Recomputed on each scroll callback. With 21 rows including the header and rows
				// 15 to 20 visible, 15 + 6 = 21 reaches the total. A total of 0 never counts as
				// visible.
				lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Firing only on the idle state gives one call per stop, not one per scroll frame.
				if (scrollState == SCROLL_STATE_IDLE && lastItemVisible) {
					listener.onLastItemVisible();
				}
			}
		});
	}
}
