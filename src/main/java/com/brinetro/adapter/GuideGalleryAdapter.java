/*
 * Feeds a Gallery an apparently endless strip by reporting Integer.MAX_VALUE rows and mapping each
 * position back onto the URL list with modulo. Each view first shows a placeholder bitmap from the
 * hosting home screen's static cache, then starts an asynchronous load of the real URL. It reports
 * the real index to the callback so the page can move its indicator dots.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.brinetro.activity.house.HouseHomeActivity;
import com.brinetro.activity.nearby.HomeActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 首页轮播画廊：位置可以无限增大，实际图片为 position % 图片数。
 * 图片加载完成前显示所在页面 imagesCache 里的 "background_non_load"；
 * 每显示一项就通过 CallBackSetPoints 告诉页面当前是第几张，以更新圆点。
 */
public class GuideGalleryAdapter extends BaseAdapter {

	public interface CallBackSetPoints {
		void setPoints(int cur);
	}

	private Context context;
	private List<String> urls;
	private CallBackSetPoints callBack;

	public GuideGalleryAdapter(Context context, List<String> urls, CallBackSetPoints callBack) {
		this.context = context;
		this.urls = urls;
		this.callBack = callBack;
	}

	@Override
	public int getCount() {
		// An empty list gives zero rows, so getView never runs the modulo by a zero size.
		return urls.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position % urls.size());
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
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		} else {
			imageView = (ImageView) convertView;
		}
		// With 3 URLs, position 7 maps to 7 % 3 = 1, the second image.
		int cur = position % urls.size();
		// 两个首页各有自己的 imagesCache
		Map<String, Bitmap> imagesCache = context instanceof HouseHomeActivity
				? HouseHomeActivity.imagesCache : HomeActivity.imagesCache;
		// The placeholder is set first, so a recycled view does not keep showing its previous
		// image while the new one loads.
		imageView.setImageBitmap(imagesCache.get("background_non_load"));
		ImageLoader.getInstance().displayImage(urls.get(cur), imageView);
		// Fires on each getView call, so the callback receives the index of whichever view was
		// built last.
		callBack.setPoints(cur);
		return imageView;
	}
}
