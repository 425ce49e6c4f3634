/*
 * Renders ExpandListEntity labels as selectable chips through a CustomAdapter, each chip sized by
 * label length and styled as selected or unselected. There are two modes. In single choice, the
 * index pos marks the selected chip and update(int) moves it. In multi choice, each entity's own
 * isChecked flag decides. The int constructor sets pos and keeps single mode, while the boolean
 * constructor sets the mode and leaves pos at 0. Width scaling from setPercent and margins from
 * setMargin take effect on the next getView.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.custom.vg.list.CustomAdapter;
import com.brinetro.bean.ExpandListEntity;
import com.brinetro.util.DataUtil;
import com.dravanix.activity.R;

import java.util.List;

public class HouseRadioAdapter extends CustomAdapter {
	private Context context;
	private List<ExpandListEntity> items;
	private int pos = 0;
	private boolean isSingle = true;
	private float percent = 1.0f;
	/**
	 * Margins are values passed to DataUtil.dip2px; the defaults leave 20 on the right and nothing
	 * on the left or top.
	 */
	private float leftMargin=0,rightMargin=20,topMargin=0;
	
	public HouseRadioAdapter(Context context , List<ExpandListEntity> items , int pos)
	{
		this.context = context;
		this.pos = pos;
		this.items = items;
	}
	public HouseRadioAdapter(Context context , List<ExpandListEntity> items , boolean pos)
	{
		this.context = context;
		this.isSingle = pos;
		this.items = items;
	}
	
	public void setPercent(float percent){
		this.percent = percent;
	}
	public void setMargin( float l,float r,float t){
		this.leftMargin = l;
		this.rightMargin = r;
		this.topMargin = t;
	}
	
	public void update(int pos)
	{
		this.pos = pos;
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces the label list but keeps pos. In single mode, a pos at or past the new size matches
	 * no chip, so none is highlighted.
	 */
	public void update(List<ExpandListEntity> items)
	{
		this.items = items;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_house_radio , null);
			viewHolder.item = (TextView) convertView.findViewById(R.id.tv_radio_item);
			viewHolder.root = (LinearLayout) convertView.findViewById(com.baidu.navisdk.R.string.nsdk_string_dl_state_net_error);
			viewHolder.check = (ImageView) convertView.findViewById(R.id.iv_check);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A fresh LayoutParams per bind keeps an earlier width from carrying over to a recycled
		// chip. Labels of 1 to 4 characters get 50, 65, 80 or 95 times percent; for example,
		// percent 0.8 and a 3-character label give 64 before dip2px. Empty or longer labels stay
		// WRAP_CONTENT.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// width grows with the label length
		if (items.get(position).getItemName().length() == 1) {
			params.width = DataUtil.dip2px(context, 50*percent);
		} else if (items.get(position).getItemName().length() == 2) {
			params.width = DataUtil.dip2px(context, 65*percent);
		} else if (items.get(position).getItemName().length() == 3) {
			params.width = DataUtil.dip2px(context, 80*percent);
		}
		if (items.get(position).getItemName().length() ==4) {
			params.width = DataUtil.dip2px(context, 95*percent);
		}
		params.leftMargin = DataUtil.dip2px(context, leftMargin);
		params.rightMargin = DataUtil.dip2px(context, rightMargin);
		params.topMargin = DataUtil.dip2px(context, topMargin);
		viewHolder.root.setLayoutParams(params);
		viewHolder.item.setText(items.get(position).getItemName());
		// Selected chips get red text, the round_red background and a visible check mark. All
		// others get black text, round_gray and a hidden check.
		if(isSingle){
			if (pos == position) {
				viewHolder.item.setTextColor(context.getResources().getColor(
						R.color.red));
				 viewHolder.root
				 .setBackgroundResource(R.drawable.round_red);
				viewHolder.check.setVisibility(View.VISIBLE);
			} else {
				viewHolder.item.setTextColor(context.getResources().getColor(
						R.color.black));
				 viewHolder.root
				 .setBackgroundResource(R.drawable.round_gray);
				viewHolder.check.setVisibility(View.GONE);
			}
		}else{
			
			if (items.get(position).getIsChecked()) {
				viewHolder.item.setTextColor(context.getResources().getColor(
						R.color.red));
				viewHolder.root
				 .setBackgroundResource(R.drawable.round_red);
				viewHolder.check.setVisibility(View.VISIBLE);
			} else {
				viewHolder.item.setTextColor(context.getResources().getColor(
						R.color.black));
				 viewHolder.root
				 .setBackgroundResource(R.drawable.round_gray);
				viewHolder.check.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private final class ViewHolder {
		public TextView item;
		public LinearLayout root;
		public ImageView check;
	}

}
