/*
 * Lists items with a drawable-resource image, a name, and a second line. The second line is filled
 * from getAddress, although the view is named intro.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinetro.bean.CommunityTenementItem;
import com.dravanix.activity.R;

/**
 * 物业公司列表：图片（drawable 资源）、名称、简介。
 */
public class CommunityTenementAdapter extends BaseListAdapter<CommunityTenementItem> {

	Context context;

	public CommunityTenementAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The constructor does not set the inherited inflater, so setLayoutInflater must be
			// called before the list draws.
			convertView = inflater.inflate(R.layout.item_community_wuye, null);
			holder = new ViewHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.iv_wuye_logo);
			holder.name = (TextView) convertView.findViewById(R.id.tv_wuye_name);
			holder.intro = (TextView) convertView.findViewById(R.id.tv_wuye_intro);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommunityTenementItem item = data.get(position);
		// getPic is used as a resource id, not as a URL.
		holder.logo.setImageResource(item.getPic());
		holder.name.setText(item.getName());
		// The intro view receives the item's address.
		holder.intro.setText(item.getAddress());
		return convertView;
	}

	private class ViewHolder {
		ImageView logo;
		TextView name, intro;
	}
}
