/*
 * Shows address rows with a default marker and set-default, edit and delete buttons. Until
 * update(position) is called, the marker follows each item's def flag. After that call, the chosen
 * row is drawn as the default, and each item's def is rewritten to "1" or "0" as its row is bound.
 * Button taps are passed, with the row position, to the MyAddressAdapterCallback set by
 * setCallBack.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinetro.bean.MyAddress;
import com.dravanix.activity.R;

public class MyAddressAdapter extends BaseListAdapter<MyAddress>{
	MyAddressAdapterCallback callback;
	private ViewHolder holder;
	MyAddress address;
	public static int CODE=1;
	Context context;
	/**
	 * A value of -1 means update has not been called, so getView trusts the def flag already in
	 * the data.
	 */
	private int pos=-1;
	public MyAddressAdapter(Context cxt){
		context=cxt;
	}
	public void setCallBack(MyAddressAdapterCallback cback){
		this.callback=cback;
	}
	/**
	 * Records the chosen row and triggers a rebind of the visible rows. An item's def flag only
	 * changes when its row is actually bound in getView.
	 */
	public void update(int position){
		this.pos=position;
		notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.myaddress_item, null);
			holder=new ViewHolder();
			holder.address=(TextView) convertView.findViewById(com.baidu.navisdk.R.string.nsdk_string_route_plan_mod_toll);
			holder.name=(TextView) convertView.findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_pick_point);
			holder.phone=(TextView) convertView.findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_pick_via_point);
			holder.btn_set_addr=(LinearLayout) convertView.findViewById(R.id.btn_set_addr);
			holder.btn_edit=(LinearLayout) convertView.findViewById(R.id.btn_edit);
			holder.btn_delete=(LinearLayout) convertView.findViewById(R.id.btn_delete);
			holder.def=(ImageView) convertView.findViewById(R.id.def);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		 address=data.get(position);
		holder.address.setText(address.getAddrss());
		holder.name.setText(address.getName());
		holder.phone.setText(address.getPhone());
		if(pos==-1){
			// In this branch def must not be null, because equals is called on it. Def "1" gets
			// the _horizontal drawable and any other value gets the plain one.
			if(address.getDef().equals("1")){
				holder.def.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return_horizontal);
			}else{
				holder.def.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return);
			}
		}else if(pos==position){
			holder.def.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return_horizontal);
			address.setDef("1");
		}else{
			holder.def.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return);
			address.setDef("0");
		}
		// Each listener captures the position of the row it was bound with, so a recycled view
		// reports its current row.
		final int curPosition = position;
		final MyAddress curData1=address;
		holder.btn_set_addr.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The callback must already be set through setCallBack before any of these buttons
				// is tapped.
				callback.setDefaultAddr(curPosition);
			}
			
		});
		holder.btn_edit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				callback.changeAddr(curPosition);
				
			}
			
		});
		holder.btn_delete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				callback.deleteAddr(curPosition);
			}
			
		});
		return convertView;
	}
	public class ViewHolder {
		TextView address;
		TextView name;
		TextView phone;
		LinearLayout btn_set_addr;
		LinearLayout btn_edit;
		LinearLayout btn_delete;
		ImageView def;
	
	}
	public interface MyAddressAdapterCallback{
		void setDefaultAddr(int curPosition);
		void changeAddr(int curPosition);
		void deleteAddr(int curPosition);
	}
}
