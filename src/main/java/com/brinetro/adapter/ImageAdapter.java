package com.brinetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brinetro.util.DataUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravanix.activity.R;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
	private List<String> urls;
	private int MAX = 6;
	private Boolean isFull = false;
	private Context context;

	private class Cache {
		private ImageView image;
		private ImageView delete;

		public Cache() {

		}
	}

	public ImageAdapter(Context context, List<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	public void refresh(List<String> _urls) {
		this.urls = _urls;
		notifyDataSetChanged();
	}

	public Boolean getIsFull() {
		return isFull;
	}

	public int getMAX() {
		return MAX;
	}

	public void setMAX(int mAX) {
		MAX = mAX;
	}

	public int getCount() {
		int result = 0;

		// one extra cell for the "add" button until the limit is reached
		if (urls.size() >= MAX) {
			isFull = true;
			result = MAX;
		} else {
			result = urls.size() + 1;
		}

		return result;
	}

	public Object getItem(int position) {
		return urls.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup arg2) {
		Cache cache;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.image_adapter, null);
			cache = new Cache();
			cache.image = (ImageView) view.findViewById(R.id.iv_image);
			cache.delete = (ImageView) view.findViewById(R.id.iv_delete);
			view.setTag(cache);
		} else {
			cache = (Cache) view.getTag();
		}

		// When full, the cell index maps straight to urls; otherwise it is shifted by one so cell
		// 0 holds the fixed image. The delete icon is hidden in every branch.
		if (isFull) {
			ImageLoader.getInstance().displayImage("file://"+urls.get(position),cache.image);
			cache.delete.setVisibility(View.GONE);
		} else {
			if (position == 0) {
				cache.image.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_bg_card_projection_night_press);
				cache.delete.setVisibility(View.GONE);
			} else {
				ImageLoader.getInstance().displayImage("file://"+urls.get(position - 1),cache.image);
				cache.delete.setVisibility(View.GONE);
			}
		}
		// Height is a quarter of the screen width minus dip2px(50). For example, a width of 1080
		// with dip2px returning 150 gives 930/4 = 232 after integer division.
		ViewGroup.LayoutParams params = cache.image.getLayoutParams();
		params.height = (DataUtil.getScreenWidth(context) - DataUtil.dip2px(
				context, 50)) / 4;
		cache.image.setLayoutParams(params);
		return view;
	}

}
