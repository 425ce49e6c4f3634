/*
 * Binds MyMembers entries to members_item rows, copying code, name, phone, join time, join type
 * and recent cost into TextViews without change. Row views are reused through a ViewHolder kept in
 * the view's tag.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinetro.bean.MyMembers;
import com.brinetro.bean.MyOrder;
import com.dravanix.activity.R;

import java.util.List;

public class MyMembersAdapter extends BaseListAdapter<MyMembers> {
	/**
	 * Static, so one list is shared by all instances of the adapter and lives as long as the class
	 * is loaded.
	 */
	public static List<List<MyOrder>> orders;
	/**
	 * A field rather than a local, so it refers to the holder of whichever row was bound last.
	 */
	ViewHolder holder = null;
	Context context;

	private class ViewHolder {
		TextView member_code;
		TextView member_name;
		TextView member_phone;
		TextView member_in_time;
		TextView member_in_type;
		TextView member_recent_cost;
		RelativeLayout r1;
	}

	public MyMembersAdapter(Context cxt) {
		this.context = cxt;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.members_item, null);
			holder = new ViewHolder();
			holder.member_code = (TextView) convertView.findViewById(R.id.member_code);
			holder.member_name = (TextView) convertView
					.findViewById(com.baidu.navisdk.R.string.nsdk_string_route_plan_lack_data_33);
			holder.member_phone = (TextView) convertView.findViewById(com.baidu.navisdk.R.string.nsdk_string_cruise_locate_network_error);
			holder.member_in_time = (TextView) convertView.findViewById(R.id.member_in_time);
			holder.member_in_type = (TextView) convertView
					.findViewById(R.id.member_in_type);
			holder.member_recent_cost = (TextView) convertView
					.findViewById(R.id.member_recent_cost);
			holder.r1 = (RelativeLayout) convertView
					.findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_toast_fail_no_stop);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each getter value is shown as-is. A null value leaves the TextView empty, because
		// TextView treats a null text as empty.
		MyMembers member = data.get(position);
		holder.member_code.setText(member.getMemberCode());
		holder.member_name.setText(member.getMemberName());
		holder.member_phone.setText(member.getMemberPhone());
		holder.member_in_time.setText(member.getMemberInTime());
		holder.member_in_type.setText(member.getMemberInType());
		holder.member_recent_cost.setText(member.getMemberRecentCost());
		return convertView;
	}

}
