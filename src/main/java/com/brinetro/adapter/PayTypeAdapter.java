/*
 * Lists PayType entries with their names and a button whose background marks the selected one. In
 * this file R is the imported com.baidu.navisdk.R, so the app's own layout and ids are written
 * fully qualified. When a selected entry is editable ("1"), binding it calls the
 * SetIsEditCallBack, so setCallBack must be called before such a row appears.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.brinetro.bean.PayType;

public class PayTypeAdapter extends BaseListAdapter<PayType> {
	/**
	 * One holder field is shared by all calls and reassigned in each getView, so it only holds the
	 * row being bound.
	 */
	ViewHolder holder = null;
	Context context;

	public PayTypeAdapter(Context c) {
		context = c;
	}
	/**
	 * This is a colour resource id, not a colour value. It is applied only when a row is first
	 * inflated, so setColor affects only rows created after the call.
	 */
	int res = R.color.nsdk_color_od_home_card_text;
	public void setColor(int color){
		res = color;
	}
	
	SetIsEditCallBack callBack;
	public interface SetIsEditCallBack{
		public void isEditCallBack();
	}
	public void setCallBack(SetIsEditCallBack cb){
		this.callBack = cb;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = inflater.inflate(com.dravanix.activity.R.layout.paytype_item, null);
			holder = new ViewHolder();
			convertView.setBackgroundColor(context.getResources().getColor(res));
			holder.select_text = (TextView) convertView
					.findViewById(com.dravanix.activity.R.id.select_text);
			holder.select_show = (Button) convertView
					.findViewById(com.dravanix.activity.R.id.select_show);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PayType paytype = data.get(position);
		holder.select_text.setText(paytype.getPayName());

		if (paytype.getIsSelect()) {
			if("1".equals(paytype.getIsEditable())){
				// This fires on every bind of a selected editable row, including rebinds while
				// scrolling, not only once per selection.
				callBack.isEditCallBack();
			}
			holder.select_show.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return_horizontal);
		} else {
			holder.select_show.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView select_text;
		Button select_show;

	}

}
