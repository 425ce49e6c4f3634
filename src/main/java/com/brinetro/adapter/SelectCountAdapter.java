/*
 * Binds Selectbank entries to one row layout that can appear as a plain search entry or as an
 * address block with a title and detail. setType chooses which form is shown.
 */
package com.brinetro.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinetro.bean.Selectbank;
import com.dravanix.activity.R;

public class SelectCountAdapter extends BaseListAdapter<Selectbank> {
	
	/**
	 * A value of 1 shows only the search text and 2 shows only the address block. Any other value,
	 * including the default 0, leaves visibility as the layout or the recycled view had it.
	 */
	private int type = 0;
	public void setType(int _type){
		this.type = _type;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_count_name, null);
			holder = new ViewHolder();
			holder.count_name = (TextView)convertView.findViewById(R.id.count_name);
			holder.address_name = (TextView)convertView.findViewById(R.id.address_name) ;
			holder.address_title = (TextView) convertView.findViewById(R.id.address_title);
			holder.search = (TextView) convertView.findViewById(R.id.search_history);
			holder.ll_address = (LinearLayout) convertView.findViewById(R.id.ll_address);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(type==1){
			holder.ll_address.setVisibility(View.GONE);
			holder.search.setVisibility(View.VISIBLE);
			holder.count_name.setVisibility(View.GONE);
		}else if(type==2){
			holder.ll_address.setVisibility(View.VISIBLE);
			holder.search.setVisibility(View.GONE);
			holder.count_name.setVisibility(View.GONE);
		}
		
		// All text views are filled on each bind whatever the type, so changing the type only
		// changes which of them can be seen. The bank name serves as the count name, the search
		// text and the address title, with the bank detail below it.
		Selectbank selectbank = data.get(position);
		holder.count_name.setText(selectbank.getBankName());
		holder.search.setText(selectbank.getBankName());
		holder.address_title.setText(selectbank.getBankName());
		holder.address_name.setText(selectbank.getBank_detail());
		return convertView;
	}

	
	private class ViewHolder{
		TextView count_name;
		TextView address_title;
		TextView address_name;
		TextView search;
		LinearLayout ll_address;
	}
}
