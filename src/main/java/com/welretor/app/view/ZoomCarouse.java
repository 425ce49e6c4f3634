/*
 * ViewPager that shows one ZoomImageView per URL. setContentData copies the URL list into a new
 * PagerAdapter, which creates each page when the pager needs it, hands it to the callback's
 * setItemContent to load, and removes it again when the pager drops it. Page changes from swiping
 * or from setCurrentPage are reported to onItemSelected. The callback must therefore be set before
 * content is given or pages change.
 */
package com.welretor.app.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏看大图：左右翻页，每页一个可双指缩放的 ZoomImageView，图片由回调按 url 加载。
 */
public class ZoomCarouse extends ViewPager {

	public interface ZoomCarouseCallback {
		/** 翻到第 position 页 */
		void onItemSelected(int position);

		/** 把 url 的图片加载进这一页的 view */
		void setItemContent(ZoomImageView view, int position, String url);
	}

	private ZoomCarouseCallback mCallback;

	public ZoomCarouse(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCallback.onItemSelected(position);
			}
		});
	}

	public void setZoomCarouseCallback(ZoomCarouseCallback callback) {
		mCallback = callback;
	}

	public void setContentData(List<String> urls) {
		// Copying the list keeps later changes to the caller's list from changing getCount without
		// the pager being told.
		final List<String> items = new ArrayList<String>(urls);
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The page view itself serves as the key object, so an identity comparison is
				// enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ZoomImageView view = new ZoomImageView(getContext());
				mCallback.setItemContent(view, position, items.get(position));
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	public void setCurrentPage(int page) {
		// Jumps without animation. The pager's listener does not fire when the page is already
		// current, so onItemSelected is called here as well. When the page does change, the
		// callback hears of it twice.
		setCurrentItem(page, false);
		mCallback.onItemSelected(page);
	}
}
