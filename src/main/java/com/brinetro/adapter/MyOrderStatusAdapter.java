/*
 * Lists PopMyOrderStatus entries as single text labels. The entry whose id matches the selected
 * one is drawn in a fixed highlight color and the others in black. setData supplies the list and
 * must be called first, because getCount reads mData without a check. setOld supplies the entry to
 * highlight.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinetro.bean.PopMyOrderStatus;
import com.dravanix.activity.R;

import java.util.ArrayList;

public class MyOrderStatusAdapter extends BaseAdapter {
	private ArrayList<PopMyOrderStatus> mData;
	private Context mContext;
	
	
	public MyOrderStatusAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/** 设置数据 */
	public void setData(ArrayList<PopMyOrderStatus> answers) {
		this.mData = answers;
	}

	/**
	 * @return 数据源大小
	 */
	@Override
	public int getCount() {
		// Throws NullPointerException if setData has not been called or was given null.
		return mData.size();
	}

	/**
	 * @return 数据源
	 */
	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	public void setOld(PopMyOrderStatus old) {
		this.old = old;
	}

	PopMyOrderStatus old;
	
	/**
	 * 
	 * @param position
	 *            数据位置
	 * @param convertView
	 *            复用view
	 * @param parent
	 *            父view
	 * @return 要加载的view
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		// The label is inflated and cached on first use; recycled rows reuse the holder taken from
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.one_feature_item, null);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_label);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Colors change only when a selection is set and the item's id is non-null. Ids are
		// compared with equals.
		if(old != null){
			if(mData != null && mData.get(position) != null){
				if(mData.get(position).getId() != null){
					if(mData.get(position).getId().equals(old.getId())){
						// The color is an ARGB literal with full alpha, so no resource lookup is
						// needed.
						viewHolder.textView.setTextColor(0xff3daef6);
					}else{
						viewHolder.textView.setTextColor(Color.BLACK);
					}
				}
			}
		}
		viewHolder.textView.setText(mData.get(position).getName());
		return convertView;
	}

	private final class ViewHolder {
		public TextView textView;
	}
	
}
