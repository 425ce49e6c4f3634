package com.brinetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinetro.bean.PopThree;
import com.dravanix.activity.R;

import java.util.ArrayList;

/**
 * 分类第三级列表，只显示名称。
 */
public class PopThreeListAdapter extends BaseAdapter {
	private ArrayList<PopThree> mData;
	private Context mContext;

	public PopThreeListAdapter(Context con) {
		mContext = con;
	}

	public void setData(ArrayList<PopThree> list) {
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
		viewHolder.textView.setText(mData.get(position).getName());
		return convertView;
	}

	private final class ViewHolder {
		public TextView textView;
	}
}
