package com.brinetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinetro.bean.City;
import com.dravanix.activity.R;

import java.util.ArrayList;

/**
 * 城市名称列表；数据可以为 null（此时列表为空）。setData 之后由调用者刷新。
 */
public class DialogCityAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<City> mData;

	public DialogCityAdapter(Context context) {
		mContext = context;
	}

	public void setData(ArrayList<City> data) {
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.one_feature_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) convertView.findViewById(R.id.text_position);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.textView.setText(mData.get(position).getCityName());
		return convertView;
	}

	private final class ViewHolder {
		public TextView textView;
	}
}
