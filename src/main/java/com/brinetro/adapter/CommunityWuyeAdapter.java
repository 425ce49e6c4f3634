/*
 * Binds messages to the same row layout that the tenement list uses: the title as the name, the
 * detail as the intro, and the image URL loaded asynchronously into the logo. There is no
 * constructor, so the inflater must come from setLayoutInflater.
 */
package com.brinetro.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinetro.bean.MyMsg;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravanix.activity.R;

/**
 * 社区物业：标志（完整图片地址）、物业名称、简介。
 */
public class CommunityWuyeAdapter extends BaseListAdapter<MyMsg> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_community_wuye, null);
			holder = new ViewHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.iv_wuye_logo);
			holder.name = (TextView) convertView.findViewById(R.id.tv_wuye_name);
			holder.intro = (TextView) convertView.findViewById(R.id.tv_wuye_intro);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyMsg msg = data.get(position);
		holder.name.setText(msg.getMsgTitle());
		holder.intro.setText(msg.getMsgDetail());
		// The asynchronous load targets the reused view, so the image follows the row that is
		// currently bound.
		ImageLoader.getInstance().displayImage(msg.getImg(), holder.logo);
		return convertView;
	}

	private class ViewHolder {
		ImageView logo;
		TextView name, intro;
	}
}
