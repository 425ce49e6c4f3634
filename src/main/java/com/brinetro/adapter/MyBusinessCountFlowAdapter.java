/*
 * Lists account flow rows showing the type, the amount with a 元 suffix, and the creation time.
 */
package com.brinetro.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinetro.bean.CountFlow;
import com.dravanix.activity.R;

/**
 * 商户账户流水：类型、金额、时间。
 */
public class MyBusinessCountFlowAdapter extends BaseListAdapter<CountFlow> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Uses the inherited inflater, which must be set with setLayoutInflater because this
			// adapter has no constructor.
			convertView = inflater.inflate(R.layout.item_countflow, null);
			holder = new ViewHolder();
			holder.type = (TextView) convertView.findViewById(R.id.tv_countflow_type);
			holder.count = (TextView) convertView.findViewById(R.id.tv_countflow_count);
			holder.time = (TextView) convertView.findViewById(R.id.tv_countflow_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CountFlow flow = data.get(position);
		holder.type.setText(flow.getType());
		// The amount is joined as is, so a count of 12.5 shows as "12.5元".
		holder.count.setText(flow.getCount() + "元");
		holder.time.setText(flow.getCreateTime());
		return convertView;
	}

	private class ViewHolder {
		TextView type, count, time;
	}
}
