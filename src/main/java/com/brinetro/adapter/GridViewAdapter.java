/*
 * Feeds a grid of labelled cells, each showing items[position] as text and an image taken either
 * from local drawable resource ids or from web URLs, depending on which constructor built the
 * adapter. Cell views are recycled through a Cache holder kept in the view tag. refresh() swaps
 * the labels and resource ids, then asks the grid to redraw.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravanix.activity.R;

public class GridViewAdapter extends BaseAdapter {
	private int[] imageIds;
	private String[] ids;
	private Context context;
	private String[] items;
	private String[] webImgIds;
	Boolean locality;
	private class Cache {
		private ImageView image;
		private TextView content;
		public Cache() {

		}
	}

	/**
	 * Only the labels are required; whichever image array is supplied decides the branch getView
	 * uses for pictures.
	 */
	public GridViewAdapter(Context context, String[] items, int[] imageIds) {
		this.context = context;
		this.items = items;
		this.imageIds = imageIds;
	}
	public GridViewAdapter(Context context, String[] items, String[] imageIds) {
		this.context = context;
		this.items = items;
		this.webImgIds = imageIds;
	}
	public GridViewAdapter(Context context, String[] items, int[] imageIds,
			String[] ids) {
		this.context = context;
		this.items = items;
		this.imageIds = imageIds;
		this.ids = ids;
	}

	public void refresh(String[] _items, int[] _imageIds) {
		this.items = _items;
		this.imageIds = _imageIds;
		notifyDataSetChanged();
	}

	/**
	 * The cell count follows the labels alone, so an image array shorter than items leaves the
	 * trailing cells without a picture from this adapter.
	 */
	public int getCount() {
		return items.length;
	}

	public Object getItem(int position) {
		return items[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup arg2) {
		Cache cache;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.adapter_gridview, null);
			cache = new Cache();
			cache.content = (TextView) view.findViewById(R.id.tv_name);
			cache.image = (ImageView) view.findViewById(R.id.iv_gridview);
			view.setTag(cache);
		} else {
			cache = (Cache) view.getTag();
		}
		cache.content.setText(items[position]);
		// Resource ids win over URLs: a URL is used only when no resource id covers the position.
		// Any loader exception is printed rather than thrown, and if neither array covers the
		// position the image view is not touched.
		if(imageIds!=null && imageIds.length >position){
			cache.image.setImageResource(imageIds[position]);
		}else if(webImgIds!=null && webImgIds.length >position){
			try {
			     ImageLoader.getInstance().displayImage(webImgIds[position], cache.image);
			} catch (Exception e) {
			     e.printStackTrace();
			}
	   }
		return view;
	}

}
