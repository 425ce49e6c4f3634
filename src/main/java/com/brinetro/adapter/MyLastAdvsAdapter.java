/*
 * Each list item is a group of advertisements, shown as one row with two images side by side. Each
 * image is half the screen width wide and one sixth of the screen width tall. Every view that
 * getView returns is added to views, which getViews exposes, so that list grows on every bind,
 * including rebinds of recycled rows.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinetro.bean.Advertusement;
import com.brinetro.imageloader.ImageLoader;
import com.brinetro.util.Contacts;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.List;

public class MyLastAdvsAdapter extends BaseListAdapter<List<Advertusement>>{
	private Context context;
	/**
	 * Built when the first row is inflated and then shared by the images of all rows.
	 */
	LinearLayout.LayoutParams l_params;
	int width_all;
	List<View>views;
	private ImageLoader imageLoader;
	CallBackItem backItem;
	public List<View> getViews() {
		return views;
	}
	public MyLastAdvsAdapter(Context cxt){
		this.context=cxt;
		imageLoader = new ImageLoader(context,"shop_list");
		// Read once, in pixels. A width of 1080 gives image params of 540 by 180.
		width_all=cxt.getResources().getDisplayMetrics().widthPixels;
		views=new ArrayList<View>();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			l_params=new LinearLayout.LayoutParams(width_all/2, width_all/6);
			convertView=inflater.inflate(R.layout.item_lastadv,null);
			holder=new ViewHolder();
			holder.first_img=(ImageView) convertView.findViewById(R.id.first_img);
			holder.second_img=(ImageView) convertView.findViewById(R.id.second_img);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		final List<Advertusement> lastadvs=data.get(position);
		// Each group must hold at least one advertisement, because get(0) on an empty list throws
		// IndexOutOfBoundsException. The URL gets FILE_ADDRESS plus "/200" in front.
		imageLoader.DisplayImage(Contacts.FILE_ADDRESS+"/200"+lastadvs.get(0).getPicUrl(), "1", context, holder.first_img);
		// A group with one advertisement leaves second_img as it was, with no new image requested.
		if (lastadvs.size()>1) {
			imageLoader.DisplayImage(Contacts.FILE_ADDRESS+"/200"+lastadvs.get(1).getPicUrl(), "1", context, holder.second_img);
		}
		holder.first_img.setLayoutParams(l_params);
		holder.second_img.setLayoutParams(l_params);
		views.add(convertView);
		return convertView;
	}
	private class ViewHolder {
		ImageView first_img,second_img;
	}
	public interface CallBackItem{
		void setItemClick(int pos,int i);
	}

}
