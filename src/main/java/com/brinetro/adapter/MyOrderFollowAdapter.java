/*
 * Draws an order's tracking history as a vertical timeline. Each row shows a time and a status,
 * with a connector line above (line1), one below (line2) and a circle marker. The first row hides
 * its upper line and uses the dark marker with black text; all other rows use the normal marker
 * with gray text. The last row hides its lower line, so with three entries row 0 has no top line
 * and row 2 has no bottom line, and a single entry has neither.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinetro.bean.MyOrderFollow;
import com.dravanix.activity.R;

public class MyOrderFollowAdapter extends BaseListAdapter<MyOrderFollow>{
	Context context;
	public MyOrderFollowAdapter(Context context) {
		this.context=context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_follow_item, null);
			holder = new ViewHolder();
			holder.order_time=(TextView)convertView.findViewById(R.id.item_order_time);
			holder.order_status=(TextView)convertView.findViewById(R.id.item_order_status);
			holder.line1=convertView.findViewById(R.id.line1);
			holder.line2=convertView.findViewById(R.id.line2);
			holder.circle=(ImageView)convertView.findViewById(R.id.iv_cirle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		MyOrderFollow order=data.get(position);
		holder.order_time.setText(order.getOrder_Time());
		holder.order_status.setText(order.getOrder_Status());
		// Both branches set every property, because a recycled row may come from another position
		// and would otherwise keep that row's look.
		if(position==0){
			holder.line1.setVisibility(View.INVISIBLE);
			holder.circle.setImageResource(R.drawable.nsdk_drawable_rg_bg_fullview_prj_right_normal_night);
			holder.order_status.setTextColor(context.getResources().getColor(R.color.black));
			holder.order_time.setTextColor(context.getResources().getColor(R.color.black));
		}else{
			holder.line1.setVisibility(View.VISIBLE);
			holder.circle.setImageResource(R.drawable.nsdk_drawable_rg_bg_fullview_prj_right_normal);
			holder.order_status.setTextColor(context.getResources().getColor(R.color.gray));
			holder.order_time.setTextColor(context.getResources().getColor(R.color.gray));
		}
		// getCount comes from the base class, and comparing against it finds the last row.
		if(position==getCount()-1){
			holder.line2.setVisibility(View.INVISIBLE);
		}else{
			holder.line2.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView order_time,order_status;
		View line1,line2;
		ImageView circle;
	}
}
