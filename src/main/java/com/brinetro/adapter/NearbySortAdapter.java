package com.brinetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinetro.bean.NearbySort;
import com.dravanix.activity.R;

import java.util.ArrayList;

/**
 * 排序列表；与 old 的 id 相同的一项显示为蓝色，其余黑色。
 */
public class NearbySortAdapter extends BaseAdapter {
	private ArrayList<NearbySort> mData;
	private Context mContext;

	public NearbySortAdapter(Context con) {
		mContext = con;
	}

	public void setData(ArrayList<NearbySort> list) {
		this.mData = list;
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
		return position;
	}

	NearbySort old;

	public void setOld(NearbySort old) {
		this.old = old;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.two_feature_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) convertView.findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_pick_point);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (old != null && mData.get(position).getId() != null
				&& mData.get(position).getId().equals(old.getId())) {
			viewHolder.textView.setTextColor(0xFF3DAEF6);
		} else {
			viewHolder.textView.setTextColor(0xFF000000);
		}
		viewHolder.textView.setText(mData.get(position).getName());
		return convertView;
	}

	private final class ViewHolder {
		public TextView textView;
	}
}
