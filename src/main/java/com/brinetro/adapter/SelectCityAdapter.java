/*
 * Lists SelectCity names and colours the one whose id matches the entry set through setOld.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinetro.bean.SelectCity;
import com.dravanix.activity.R;

import java.util.ArrayList;

public class SelectCityAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<SelectCity> mData;
	SelectCity old;
	
	public  SelectCityAdapter(Context context){
		mContext = context;
	}
	
	/**
	 * Only stores the list, so the caller must call notifyDataSetChanged itself. Data must also be
	 * set before the list asks for a count.
	 */
	public void setData(ArrayList<SelectCity> data){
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
		return 0;
	}
	 public void setOld(SelectCity old){
		 this.old = old;
	 }
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.one_feature_item,null);
			viewHolder.textView = (TextView)convertView.findViewById(R.id.text_position);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// A matching id gives the text colour 0xff3daef6 and a different id gives black. If old,
		// the row or its id is null, the colour is left as the recycled view had it.
		if(old!=null){
			if(this.mData!=null){
				if(mData.get(position)!=null){
					if(mData.get(position).getId()!=null){
						if(mData.get(position).getId().equals(old.getId())){
							viewHolder.textView.setTextColor(0xff3daef6);
						}else viewHolder.textView.setTextColor(0xff000000);
					}
				}
			}
		}
		viewHolder.textView.setText(mData.get(position).getName());

		return convertView;
	}
	private final class ViewHolder{
		public TextView textView;
	}

}
