/*
 * Builds message rows that show detail, time and title text, plus a strip of up to five thumbnails
 * parsed from a comma-separated URL string. Row views are reused through a ViewHolder kept as the
 * view's tag. The shared imgs list and paths array are overwritten on every getView call, so they
 * only describe the row bound most recently. Tapping a thumbnail passes the row position and the
 * thumbnail index to the Callback registered with setCallBack.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinetro.bean.LeaveMsg;
import com.brinetro.imageloader.ImageLoader;
import com.brinetro.util.Contacts;
import com.brinetro.view.MyXRTextView;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.List;

public class LeaveMsgAdapter extends BaseListAdapter<LeaveMsg>{
	/**
	 * Must be set through setCallBack before any thumbnail is tapped, because the click listener
	 * calls it directly.
	 */
	private Callback callback;
	Context context;
	List<ImageView> imgs=new ArrayList<ImageView>();
	String []paths;
	ImageLoader imageLoader;
	public LeaveMsgAdapter(Context cxt){
		context=cxt;
		imageLoader = new ImageLoader(context,"shop");
	}
	public void setCallBack(Callback callback){
		this.callback=callback;		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.item_leave_msg,null);
			vh=new ViewHolder();
			vh.msg_detail=(MyXRTextView) convertView.findViewById(com.baidu.navisdk.R.string.nsdk_string_cruise_voice_speed_open);
			vh.msg_time=(TextView) convertView.findViewById(com.baidu.navisdk.R.string.nsdk_string_cruise_voice_speed);
			vh.create_name=(TextView) convertView.findViewById(com.baidu.navisdk.R.string.nsdk_string_cruise_locate_failed);
			vh.imgs_l=(LinearLayout) convertView.findViewById(R.id.imgs_l);
			vh.img1=(ImageView) convertView.findViewById(R.id.img1);
			vh.img2=(ImageView) convertView.findViewById(R.id.img2);
			vh.img3=(ImageView) convertView.findViewById(R.id.img3);
			vh.img4=(ImageView) convertView.findViewById(R.id.img4);
			vh.img5=(ImageView) convertView.findViewById(R.id.img5);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder) convertView.getTag();
		}
		// imgs is rebuilt for every row, and then holds that row's five image views.
		imgs.clear();
		imgs.add(vh.img1);
		imgs.add(vh.img2);
		imgs.add(vh.img3);
		imgs.add(vh.img4);
		imgs.add(vh.img5);
		// Copied into a final local so the anonymous click listener can report which row it
		// belongs to.
		final int itemPos=position;
		LeaveMsg leavemsg=data.get(position);
		vh.msg_detail.setText(leavemsg.getDetail());
		vh.msg_time.setText(leavemsg.getTime());
		vh.create_name.setText(leavemsg.getTitle());
		if (!TextUtils.isEmpty(leavemsg.getUrls())) {
			vh.imgs_l.setVisibility(View.VISIBLE);
			// For example, "a.jpg,b.jpg" yields two paths: img1 and img2 are filled and shown, and
			// the second loop hides img3 to img5.
			paths=leavemsg.getUrls().split(",");
			for (int i = 0; i < paths.length; i++) {
				// The tag stores the slot index, which onClick reads back as the second callback
				// argument.
				imgs.get(i).setTag(i);
				imgs.get(i).setVisibility(View.VISIBLE);
				imgs.get(i).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						callback.setCallBack(itemPos, (Integer) v.getTag());							
					}
				});
				// The URL is FILE_ADDRESS + "/50" + path, so a path "/x.jpg" becomes
				// FILE_ADDRESS/50/x.jpg.
				imageLoader.DisplayImage(Contacts.FILE_ADDRESS+"/50"+paths[i], "1", context, imgs.get(i));
			}
			// Hides the slots beyond the path count so a recycled row does not keep thumbnails
			// from the item it showed before.
			for (int i = paths.length; i < imgs.size(); i++) {
				imgs.get(i).setVisibility(View.INVISIBLE);
			}
		}else{
			// A null or empty URL string collapses the whole strip and also marks every slot
			// invisible.
			vh.imgs_l.setVisibility(View.GONE);
			for (ImageView img : imgs) {
				img.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}
	private class ViewHolder{
		MyXRTextView msg_detail;
		TextView msg_time;
		TextView create_name;
		LinearLayout imgs_l;
		ImageView img1,img2,img3,img4,img5;
	}
	/**
	 * Receives the row position and the tapped slot index, which runs from 0 to 4.
	 */
	public interface Callback{
		public void setCallBack(int pos,int i);
	}
}
