/*
 * Lists PopBusinessType (brand) entries as one_feature_item rows. The entry whose id equals the
 * one given to setOld is painted blue and the rest black, reusing row views through a ViewHolder
 * tag. mData has to be set through setData before the list reads getCount, which dereferences it.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinetro.bean.PopBusinessType;
import com.dravanix.activity.R;

import java.util.ArrayList;

/**
 * 商家端---商家种类（品牌）适配器
 *
 */
public class BusinessTypeAdapter extends BaseAdapter{
	private ArrayList<PopBusinessType> mData;
	private Context mContext;
	public BusinessTypeAdapter(Context context){
		mContext = context;
	}
	public void setData(ArrayList<PopBusinessType> data){
		this.mData = data;
	}
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}
	/**
	 * The currently chosen brand; the comparison in getView goes through getId.
	 */
	PopBusinessType old;
	public void setOld(PopBusinessType old){
		this.old = old;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Overwritten by the tagged holder when convertView is reused.
		ViewHolder viewHolder = new ViewHolder();
		if(null == convertView){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.one_feature_item,null);
			viewHolder.textView = (TextView)convertView.findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_pick_point);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null selection, list, item or id skips recoloring, leaving the recycled row's previous
		// color in place.
		if(old==null||mData==null||mData.get(position)==null||mData.get(position).getId()==null){
			
		}else{
			if(mData.get(position).getId().equals(old.getId())){
				// Opaque ARGB blue, the same shade as #3daef6.
				viewHolder.textView.setTextColor(0xff3daef6);
			}else{
				viewHolder.textView.setTextColor(0xff000000);
			}
		}
		
		// The name is set on every call, whatever the color branch did.
		viewHolder.textView.setText(mData.get(position).getName());
		return convertView;
	}
	private  final class ViewHolder{
		public TextView textView;
	}
}
