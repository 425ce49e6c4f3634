package com.brinetro.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinetro.bean.MyMsg;
import com.dravanix.activity.R;

/**
 * Message list adapter. Messages can expand to show their full detail, and row taps and detail
 * taps go to separate callbacks.
 */
public class MyMsgAdapter extends BaseListAdapter<MyMsg> {
	private Callback callback;
	/**
	 * Must be called before rows are tapped, because both click listeners call it without a null
	 * check.
	 */
	public void setCallBack(Callback callback) {
		this.callback = callback;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_msg, null);

			vh = new ViewHolder();
			vh.r1 = (RelativeLayout) convertView
					.findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_toast_fail_no_stop);
			vh.msg_title = (TextView) convertView.findViewById(R.id.msg_type);
			vh.msg_detail = (TextView) convertView.findViewById(com.baidu.navisdk.R.string.nsdk_string_cruise_voice_speed_open);
			vh.msg_time = (TextView) convertView.findViewById(com.baidu.navisdk.R.string.nsdk_string_cruise_voice_speed);
			vh.detail_l = (RelativeLayout) convertView
					.findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_destination_desc_format);
			vh.icon_remind = (ImageView) convertView.findViewById(R.id.icon_remind);
			vh.isread=(ImageView) convertView.findViewById(R.id.isread);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
	
			MyMsg msg = data.get(position);
			vh.msg_title.setText(msg.getMsgTitle());
			vh.msg_time.setText(msg.getMsgTime());
			vh.msg_detail.setText(msg.getMsgDetail());
			// A tap on the whole row reports the position; the host decides what to toggle.
			vh.r1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.setCallBack(position);
				}
			});
			vh.detail_l.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.setCallBackDetail(position);
				}
			});
			// The unread marker is shown only while the message is unread.
			if (msg.getIsRead()) {
				vh.isread.setVisibility(View.GONE);//是否读取显示隐藏
			}else {
				vh.isread.setVisibility(View.VISIBLE);
			}
			// Expanded messages show multi-line detail with an up arrow.
			if (msg.getHaveDetail()==true) {
				vh.msg_detail.setSingleLine(false);
				vh.icon_remind
						.setImageResource(R.drawable.icon_up_msg);
				// getOrderType must not be null for expanded messages. The detail area is made
				// visible only for "order" messages.
				if (msg.getOrderType().equals("order")) {
					vh.detail_l.setVisibility(View.VISIBLE);
				}
			} else {
				// Collapsed messages are cut to one line with a trailing ellipsis.
				vh.msg_detail.setSingleLine(true);
				vh.msg_detail
				.setEllipsize(TextUtils.TruncateAt.END);
				// Collapsed order messages show a down arrow, which marks them as expandable;
				// others show a right arrow.
				if (msg.getIsOrder()) {
					vh.icon_remind
							.setImageResource(R.drawable.icon_down_msg);
					
				} else {
					vh.icon_remind
							.setImageResource(R.drawable.icon_right);
					
				}
			}

		return convertView;
	}


	public interface Callback {
		void setCallBack(int curposition);
		void setCallBackDetail(int curPosition);
	}
	private class ViewHolder {
		TextView msg_title;
		TextView msg_detail;
		TextView msg_time;
		RelativeLayout r1;
		RelativeLayout detail_l;
		ImageView icon_remind;
		ImageView isread;
	}
}
