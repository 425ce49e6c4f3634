/*
 * Shows a list of shop images, where each row has a picture and a delete button. getView reuses
 * row views through a ViewHolder. It loads each item's picture from Contacts.FILE_ADDRESS followed
 * by the item's URI, using an ImageLoader that the constructor creates for this adapter. A delete
 * click hands the row's position to the callback given to setCallBack, which should be set before
 * any click because the listener calls it directly.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinetro.bean.ShopImgs;
import com.brinetro.imageloader.ImageLoader;
import com.brinetro.util.Contacts;
import com.dravanix.activity.R;

public class ShopImgsAdapter extends BaseListAdapter<ShopImgs> {
	Context context;
	ImageLoader imageLoader;
	public void setCallBack(ImgDelCallBack callBack) {
		this.callBack = callBack;
	}

	ImgDelCallBack callBack;

	public ShopImgsAdapter(Context context) {
		super();
		this.context = context;
		imageLoader = new ImageLoader(context, "shop");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_shopimgs, null);
			holder = new ViewHolder();
			holder.img_show = (ImageView) convertView.findViewById(R.id.img_show);
			holder.delete_btn = (ImageView) convertView.findViewById(R.id.delete_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ShopImgs imgs = data.get(position);
		// The listener reads the position from the button's tag when clicked, and the tag is reset
		// on every bind, so a recycled row reports the position it currently shows.
		holder.delete_btn.setTag(position);
		holder.delete_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callBack.delCallBack((Integer) v.getTag());
			}
		});
		imageLoader.DisplayImage(Contacts.FILE_ADDRESS+imgs.getUri(), "1", context, holder.img_show);
		return convertView;
	}
	private class ViewHolder {
		ImageView img_show;
		ImageView delete_btn;
	}
	/**
	 * Receives the list position of the row whose delete button was clicked.
	 */
	public interface ImgDelCallBack {
		void delCallBack(int p);
	}
}
