/*
 * Binds MyIntegral point records to myintegral_item rows: time, points, code, memo and shop name.
 * Row views are reused through a ViewHolder stored in the view's tag.
 */
package com.brinetro.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinetro.bean.MyIntegral;
import com.dravanix.activity.R;

public class MyIntegralAdapter extends BaseListAdapter<MyIntegral> {
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.myintegral_item,
					null);
			vh = new ViewHolder();
			vh.integral_time=(TextView) convertView.findViewById(R.id.integral_time);
			vh.integral_num=(TextView) convertView.findViewById(R.id.integral_num);
			vh.integral_code=(TextView) convertView.findViewById(R.id.integral_code);
			vh.integral_memo=(TextView) convertView.findViewById(R.id.integral_memo);
			vh.shop_name=(TextView) convertView.findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_route_node_bubble_format);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		MyIntegral myinte=data.get(position);
		// Concatenating with "" turns any getter result into text, so a null shows as "null". The
		// fields below are handled the same way.
		vh.integral_time.setText(""+myinte.getIntegral_Time());
		vh.integral_code.setText(""+myinte.getIntegral_Code());
		vh.integral_memo.setText(""+myinte.getIntegral_Memo());
		// Points always get a leading plus sign, so a value of 5 shows as "+5".
		vh.integral_num.setText("+"+myinte.getIntegral_Num());
		vh.shop_name.setText(""+myinte.getShopName());
		return convertView;
	}
	private class ViewHolder {
		TextView integral_time;
		TextView integral_num;
		TextView integral_code;
		TextView integral_memo;
		TextView shop_name;
	}

}
