/*
 * Shows sign-in records, one text line per record that joins the record's time and credits with
 * fixed Chinese text. Row views are reused through a ViewHolder holding that single text view.
 */
package com.brinetro.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinetro.bean.SignInRecord;
import com.dravanix.activity.R;

public class SignInRecordAdapter extends BaseListAdapter<SignInRecord> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sign_in_record_item, null);

			holder = new ViewHolder();

			holder.record_context = (TextView) convertView.findViewById(R.id.record_context);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SignInRecord record=data.get(position);

		holder.record_context.setText(record.getTime()+"签到获得"+record.getCredits()+"积分");
		return convertView;
	}

	private class ViewHolder {
		TextView record_context;

	}

}
