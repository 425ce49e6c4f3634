/*
 * Binds SharkRecord entries to single-line rows that show the time and the credits of each record.
 */
package com.brinetro.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinetro.bean.SharkRecord;
import com.dravanix.activity.R;

public class SharkRecordAdapter extends BaseListAdapter<SharkRecord> {
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shark_record_item, null);
			holder = new ViewHolder();
			holder.record_context = (TextView) convertView.findViewById(R.id.record_context);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SharkRecord record = data.get(position);
		// Time and credits are joined with fixed Chinese text, so time "t" and credits 5 give
		// "t摇一摇获得5积分".
		holder.record_context.setText(record.getTime() + "摇一摇获得" + record.getCredits()+ "积分");
		return convertView;
	}

	private class ViewHolder {
		TextView record_context;
	}

}
