/*
 * Lays out advisors two to a row, so row p shows list entries 2p and 2p+1, each with a name, a sex
 * icon and a photo fetched through the project's own ImageLoader. Tapping either photo opens a
 * detail screen chosen by the entry's ctype and passes its product id as "shop_id". The list is
 * held by reference, and update() swaps it and triggers a redraw. The click handlers look entries
 * up in that list at tap time.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinetro.activity.house.AdvisorDetailActivity;
import com.brinetro.bean.HousePropertyItem;
import com.brinetro.community.ConmunityConDetailActivity;
import com.brinetro.imageloader.ImageLoader;
import com.dravanix.activity.R;

import java.util.List;

public class HouseAdvisorAdapter extends BaseAdapter {
	Context context;
	private List<HousePropertyItem> items;
	ImageLoader imageLoader;
	private int advisorType = 1;
	public HouseAdvisorAdapter(Context context , List<HousePropertyItem> items)
	{
		this.context = context;
		imageLoader = new ImageLoader(context, "shop");
		this.items =  items;
	}
	public  void update(List<HousePropertyItem> items)
	{
		this.items = items;
		notifyDataSetChanged();
	}
	/**
	 * Rounds up, so an odd count leaves one advisor alone in the last row; for example, 5 advisors
	 * give (5+1)/2 = 3 rows.
	 */
	@Override
	public int getCount() {
		// two advisors per row
		return (items.size()+1)/2;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View v, ViewGroup arg2) {
		ViewHolder holder ;
		if(v == null){
			 v = LayoutInflater.from(context).inflate(R.layout.item_house_advisor, null);
             holder = new ViewHolder();
             holder.product_img = (ImageView)v.findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_calc_mod_format);
             holder.advor_name = (TextView)v.findViewById(R.id.advor_name);
             holder.sex = (ImageView)v.findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_calc_result_detail_format);
             
             holder.product_img2 = (ImageView)v.findViewById(R.id.product_img2);
             holder.advor_name2 = (TextView)v.findViewById(R.id.advor_name2);
             holder.sex2 = (ImageView)v.findViewById(R.id.sex_iv2);
             holder.layout2 = (LinearLayout)v.findViewById(R.id.item_advor2);
             v.setTag(holder);
        }else {
              holder = (ViewHolder) v.getTag();
        }
		
		// For any row below getCount(), 2*position is a valid index, so the left slot is always
		// filled.
		HousePropertyItem item = items.get(2*position);
		Log.d("myTest", "the DefineId is" + item.getDefineId());
		holder.advor_name.setText(item.getAdvor_name());
		// Sex code "0" selects the boy icon; any other value, including null, selects the girl
		// icon.
		if("0".equals(item.getSex_tv())){
			holder.sex.setImageResource(R.drawable.ic_sex_boy);
		}else{
			holder.sex.setImageResource(R.drawable.ic_sex_girl);
		}
		imageLoader.DisplayImage(item.getImg_url(), "1", context, holder.product_img);
		
		// Visibility is set on every bind because a recycled row may have hidden its second slot
		// before. INVISIBLE rather than GONE keeps that slot's space in the row layout when no
		// second entry exists.
		if(2*position+1 <items.size()){
			holder.layout2.setVisibility(View.VISIBLE);
			HousePropertyItem item2 = items.get(2*position+1);
			holder.advor_name2.setText(item2.getAdvor_name());
			if("0".equals(item2.getSex_tv())){
				holder.sex2.setImageResource(R.drawable.ic_sex_boy);
			}else{
				holder.sex2.setImageResource(R.drawable.ic_sex_girl);
			}
			imageLoader.DisplayImage(item2.getImg_url(), "1", context, holder.product_img2);
		}else{
			holder.layout2.setVisibility(View.INVISIBLE);
		}
		// Listeners are set anew on every bind, replacing those of the recycled view. The final
		// position is captured and the entry is read from items when tapped: ctype "6" opens
		// ConmunityConDetailActivity, and any other value opens AdvisorDetailActivity.
		holder.product_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(items.get(position*2).getCtype().equals("6"))
				{
					Intent intent = new Intent(context , ConmunityConDetailActivity.class);
					intent.putExtra("shop_id", items.get(2*position).getProductId());
					context.startActivity(intent);
				}else
				{
					Intent intent = new Intent(context , AdvisorDetailActivity.class);
					intent.putExtra("shop_id", items.get(2*position).getProductId());
					context.startActivity(intent);
				}
			}
		});
		// Same routing for the right-hand entry at 2p+1, whose slot is invisible when that entry
		// does not exist.
		holder.product_img2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(items.get(position*2+1).getCtype().equals("6"))
				{
					Intent intent = new Intent(context , ConmunityConDetailActivity.class);
					intent.putExtra("shop_id", items.get(2*position+1).getProductId());
					context.startActivity(intent);
				}else
				{
					Intent intent = new Intent(context , AdvisorDetailActivity.class);
					intent.putExtra("shop_id", items.get(2*position+1).getProductId());
					context.startActivity(intent);
				}
			}
		});
		return v;
	}
	 private class ViewHolder{
         ImageView product_img;
         TextView advor_name;
         ImageView sex;
         LinearLayout layout2;
         ImageView product_img2;
         TextView advor_name2;
         ImageView sex2;
	 }
	 
}
