/*
 * Binds HousePropertyItem entries into item_houseproperty rows. Each row gets a name from
 * getDistrint, detail, price and unit text, a photo loaded through the Universal Image Loader, and
 * up to three feature buttons labelled from the item's charas list. Row views are recycled through
 * a ViewHolder kept as the view tag. The stored context is not used for binding, which relies on
 * the inherited inflater and data list.
 */
package com.brinetro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinetro.bean.ExpandListEntity;
import com.brinetro.bean.HousePropertyItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravanix.activity.R;

public class HousePropertyListAdapter extends BaseListAdapter<HousePropertyItem> {
	Context context;
	public HousePropertyListAdapter(Context context)
	{
		this.context = context;
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder ;
		if(v == null){
			v = inflater.inflate(R.layout.item_houseproperty, null);
             holder = new ViewHolder();
             holder.product_img = (ImageView)v.findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_calc_mod_format);
             holder.house_name = (TextView)v.findViewById(R.id.house_name);
             holder.house_detail_tv = (TextView)v.findViewById(R.id.house_detail_tv);
             holder.house_price_tv = (TextView)v.findViewById(R.id.house_price_tv);
             holder.price_unit = (TextView)v.findViewById(R.id.price_unit);
             holder.chara1 = (Button)v.findViewById(R.id.btn_chara1);
             holder.chara2 = (Button)v.findViewById(R.id.btn_chara2);
             holder.chara3 = (Button)v.findViewById(R.id.btn_chara3);
             v.setTag(holder);
        }else {
              holder = (ViewHolder) v.getTag();
        }
		HousePropertyItem item = data.get(position);
		
		holder.house_name.setText(item.getDistrint());
		holder.house_detail_tv.setText(item.getHouse_detail_tv());
		holder.house_price_tv.setText(item.getHouse_price_tv());
		holder.price_unit.setText(item.getPrice_unit());
		ImageLoader.getInstance().displayImage(item.getImg_url(), holder.product_img);
		
		// Each button's visibility is set on every bind because recycled rows may still show
		// labels from a previous item. Button k is shown only when charas has more than k entries;
		// for example, two entries show chara1 and chara2 and hide chara3, and entries past the
		// third never appear.
		if(item.getCharas() != null){
			if(item.getCharas().size() > 2){
				holder.chara3.setVisibility(View.VISIBLE);
				// Every charas element is cast to ExpandListEntity, so the list must hold only
				// that type or the cast throws ClassCastException.
				holder.chara3.setText(((ExpandListEntity) item.getCharas().get(2)).getItemName());
			}else{
				holder.chara3.setVisibility(View.GONE);
			}
			if(item.getCharas().size() > 1){
				holder.chara2.setVisibility(View.VISIBLE);
				holder.chara2.setText(((ExpandListEntity) item.getCharas().get(1)).getItemName());
			}else{
				holder.chara2.setVisibility(View.GONE);
			}
			if(item.getCharas().size() > 0){
				holder.chara1.setVisibility(View.VISIBLE);
				holder.chara1.setText(((ExpandListEntity) item.getCharas().get(0)).getItemName());
			}else{
				holder.chara1.setVisibility(View.GONE);
			}
		}else{
			// A null charas list hides all three buttons.
			holder.chara1.setVisibility(View.GONE);
			holder.chara2.setVisibility(View.GONE);
			holder.chara3.setVisibility(View.GONE);
		}
		return v;
		
	}
	 private class ViewHolder{
         ImageView product_img;
         TextView house_name;
         TextView house_detail_tv;
         TextView house_price_tv;
         TextView price_unit;
         Button chara1;
         Button chara2;
         Button chara3;
	 }
	 
}
