/*
 * Shows a menu list and marks the entry at pos as selected. One class serves both levels: with
 * isParent true every row shows the arrow, and the selected row gets a grey background and red
 * text. With isParent false all rows share the deep grey background, and only the selected row
 * shows red text and its arrow. setData swaps the list and keeps the selection, while update swaps
 * both, and each redraws.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinetro.bean.ExpandEntity;
import com.dravanix.activity.R;

import java.util.List;

/**
 * 菜单列表的适配器
 *
 */
public class SlideAdapter extends BaseListAdapter<ExpandEntity> {

	/**
	 * Starts at 0, so the first entry shows as selected until update changes it.
	 */
	private int pos = 0;
	private Context context;
	private boolean isParent = true;

	public SlideAdapter(Context context, boolean isParent) {
		this.context = context;
		this.isParent = isParent;
	}

	public void setData(List<ExpandEntity> group_list) {
		this.data = group_list;
		notifyDataSetChanged();
	}

	public void update(List<ExpandEntity> group_list, int pos) {
		this.data = group_list;
		this.pos = pos;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int groupPosition, View convertView, ViewGroup parent) {

		GroupHolder groupHolder;
		if (convertView == null) {
			LayoutInflater.from(context);
			convertView = LayoutInflater.from(context).inflate(R.layout.expandable_list_item, null);
			groupHolder = new GroupHolder();
			groupHolder.txt = (TextView) convertView.findViewById(R.id.mune);
			groupHolder.ll_root = (LinearLayout) convertView.findViewById(R.id.ll_root);
			groupHolder.right = (ImageView) convertView.findViewById(R.id.iv_right);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}

		// 设置条目名称
		groupHolder.txt.setText(data.get(groupPosition).getItemName());

		if (isParent) {
			groupHolder.right.setVisibility(View.VISIBLE);
			if (pos == groupPosition) {
				groupHolder.ll_root
				.setBackgroundColor(context.getResources().getColor(R.color.hui));
				groupHolder.txt.setTextColor(context.getResources().getColor(R.color.red));
				groupHolder.right.setImageResource(R.drawable.icon_right);
			} else {
				groupHolder.ll_root.setBackgroundColor(context.getResources().getColor(com.baidu.navisdk.R.color.nsdk_color_od_home_card_text));
				groupHolder.txt.setTextColor(context.getResources().getColor(R.color.black));
				groupHolder.right.setImageResource(R.drawable.icon_right);
			}
		} else {
			groupHolder.ll_root.setBackgroundColor(context.getResources().getColor(R.color.hui_deep));
			if (pos == groupPosition) {
				groupHolder.txt.setTextColor(context.getResources().getColor(R.color.red));
				groupHolder.right.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_front);
				// Set back to visible, since a recycled row may have hidden the arrow.
				groupHolder.right.setVisibility(View.VISIBLE);
			} else {
				groupHolder.txt.setTextColor(context.getResources().getColor(R.color.black));
				// GONE also frees the arrow's layout space, unlike INVISIBLE.
				groupHolder.right.setVisibility(View.GONE);
			}
		}
		return convertView;
	}


	class GroupHolder {
		public LinearLayout ll_root;
		public ImageView right;
		public TextView txt;
	}
}
