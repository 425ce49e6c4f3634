package com.brinetro.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Text and drawable setters for a loading header or footer; the pull, release and refreshing
 * labels each match one pull state.
 */
public interface ILoadingLayout {
	/**
	 * 设置下拉刷新的标签
	 * 
	 * @param label
	 */
	public void setPullLabel(CharSequence label);

	/**
	 * 设置正在刷新的标签
	 * 
	 * @param label
	 */
	public void setRefreshingLabel(CharSequence label);

	/**
	 * 设置释放后刷新的标签
	 * 
	 * @param label
	 */
	public void setReleaseLabel(CharSequence label);

	/**
	 * 设置刷新时的Drawable
	 * 
	 * @param drawable
	 */
	public void setLoadingDrawable(Drawable drawable);

	/**
	 * 设置上次刷新时间的标签
	 * 
	 * @param label
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * 设置文字字体
	 */
	public void setTextTypeface(Typeface tf);

}
