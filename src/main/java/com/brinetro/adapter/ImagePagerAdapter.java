/*
 * Image adapter that can run finite or looping. With the loop on, it reports Integer.MAX_VALUE
 * rows and maps each position to the real image index with modulo. Every bound view loads its URL
 * asynchronously and carries a click handler that reports the real index to the optional listener.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * ViewFlow 的图片适配器。打开无限循环后 getCount 为 Integer.MAX_VALUE，
 * 位置取图片数的余数；点击时回调的是图片在列表里的实际序号。
 */
public class ImagePagerAdapter extends BaseAdapter {

	public interface PagerClickListener {
		void onPagerClick(int pos);
	}

	private Context context;
	private List<String> urls;
	/**
	 * Off by default, so the adapter shows each URL once until setInfiniteLoop(true) is called.
	 */
	private boolean isInfiniteLoop = false;
	private PagerClickListener listener;

	public ImagePagerAdapter(Context context, List<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	public void setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
	}

	public void setOnPagerClick(PagerClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 实际图片序号
	 */
	private int getPosition(int position) {
		// With the loop on, urls must be non-empty because the modulo divides by its size. For
		// example, 4 URLs and position 9 give 9 % 4 = 1.
		return isInfiniteLoop ? position % urls.size() : position;
	}

	@Override
	public int getCount() {
		return isInfiniteLoop ? Integer.MAX_VALUE : urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(getPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		} else {
			imageView = (ImageView) convertView;
		}
		// Final so the click handler captures the real index, not the virtual position.
		final int pos = getPosition(position);
		ImageLoader.getInstance().displayImage(urls.get(pos), imageView);
		// A new handler is set on every bind, which replaces the one left from the view's earlier
		// position.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is read at click time, so setOnPagerClick can be called after the
				// views already exist.
				if (listener != null) {
					listener.onPagerClick(pos);
				}
			}
		});
		return imageView;
	}
}
