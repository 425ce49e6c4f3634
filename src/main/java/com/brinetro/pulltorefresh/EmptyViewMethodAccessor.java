package com.brinetro.pulltorefresh;

import android.view.View;

/**
 * 空数据处理接口
 */
public interface EmptyViewMethodAccessor {

	/**
	 * 设置空数据View
	 * 
	 * @param emptyView
	 *            The View to set.
	 */
	public void setEmptyView(View emptyView);

	/**
	 * 设置空数据View
	 * 
	 * @param emptyView
	 *            The View to set.
	 */
	void setEmptyViewInternal(View emptyView);

}
