/*
 * Binds a list of Product objects to rows that show a name, price, unit, image and quantity
 * stepper, using the data list and inflater inherited from BaseListAdapter. Tapping add or dec
 * changes a per-row counter and writes it back into the Product. It then reports the unit price,
 * position, id and new count through ProductAdapterCallback. Tapping the row body either hands off
 * to DataUtil.goByProduct or asks the callback for a detail view, depending on the product's query
 * flag. The callback should be set with setCallBack before any stepper button is tapped, since
 * those handlers call it directly.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinetro.application.MyApplication;
import com.brinetro.bean.Product;
import com.brinetro.util.DataUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravanix.activity.R;

public class ProductAdapter extends BaseListAdapter<Product> {
	
	/**
	 * Applied to each dec button at bind time. The click handlers change it, so the change only
	 * shows once rows are bound again.
	 */
	private boolean	enable;
	
	boolean isFood = false;
	
	String tableId  = "";
	
	/**
	 * When false the add button does nothing. Dec is not affected.
	 */
	boolean canDispatch = true;
	
	ProductAdapterCallback callback;
	
	private	boolean isShop;
	
	Context  context;

	/**
	 * Receives each quantity change as unit price, list position, product id and the new count as
	 * a string, plus detail requests from the row body.
	 */
	public interface ProductAdapterCallback{
		
		public void addProduct(Float price, int position, String productId,String currentNum);
		
		public void decProduct(Float price, int position, String productId,String currentNum);
		
		public void showDetail(int position);
	}
	
	public ProductAdapter(boolean enbale,Context en,boolean isShop){
		this.enable = enbale;
		this.isShop = isShop;
		context = en;
	}
	
	public void setCallBack(ProductAdapterCallback _callback){
		this.callback = _callback;
	}
	
	public void setIsFood(String _tableId){
		isFood = true;
		this.tableId = _tableId;
	}
	
	public void setDispatch(boolean _canDispatch){
		this.canDispatch = _canDispatch;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {			
		final ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.product_item, null);
			holder = new ViewHolder();
			holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
			holder.product_price = (TextView) convertView.findViewById(R.id.product_price);
			holder.add = (Button) convertView.findViewById(R.id.add);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.dec = (Button) convertView.findViewById(R.id.dec);
			holder.r1 = (RelativeLayout)convertView.findViewById(R.id.adapter_product_layout);
			holder.product_img = (ImageView)convertView.findViewById(R.id.product_img);
			holder.tuijian_img = (ImageView)convertView.findViewById(R.id.tuijian_img);
			holder.shop_name = (TextView)convertView.findViewById(R.id.shop_name);
			holder.num_layout = (LinearLayout)convertView.findViewById(R.id.num_layout);
			holder.unitName = (TextView)convertView.findViewById(R.id.unitName);
			holder.tv_intro = (TextView)convertView.findViewById(R.id.tv_intro);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// A value of "1" or "2" shows the badge and anything else hides it, which also clears a
		// badge left on a recycled row.
		if(data.get(position).getIsTuijian().equals("1")||data.get(position).getIsTuijian().equals("2")){
			holder.tuijian_img.setVisibility(View.VISIBLE);
		}else{
			holder.tuijian_img.setVisibility(View.GONE);
		}
		// Rows without a product id hide the whole item layout instead of binding it.
		if(!"".equals(data.get(position).getProduct_Id())&&data.get(position).getProduct_Id()!=null){
			final Product product = data.get(position);
			holder.unitName.setText(product.getUnitName());
			holder.r1.setVisibility(View.VISIBLE);
			holder.product_name.setText(product.getProduct_Name());
			holder.product_price.setText("￥"+product.getProduct_Price());
			holder.num.setText(product.getProduct_Num());
			holder.tv_intro.setText(product.getIntro());
			// Held in a one-element array so both anonymous listeners below can change the same
			// counter. It starts from the product's stored count, which must parse as an integer.
			final int [] num = {Integer.valueOf(product.getProduct_Num())};
			holder.dec.setEnabled(enable);
			holder.num.setText(""+product.getProduct_Num());

			if(product.getProduct_Img()!=null){
				MyApplication.getInstance().logout(product.getProduct_Img());
				ImageLoader.getInstance().displayImage(product.getProduct_Img(),holder.product_img);
			}
			// Shown only when the adapter was built with isShop; this code never hides it again.
			if(isShop){
				holder.shop_name.setVisibility(View.VISIBLE);
				holder.shop_name.setText(product.getShop_name());
			}
			if(product.getBuy()!=null&&("1").equals(product.getBuy())){
				holder.num_layout.setVisibility(View.VISIBLE);
			}else{
				holder.num_layout.setVisibility(View.GONE);
			}
			// This runs after the buy check and sets num_layout in both branches, so the query
			// flag decides the stepper's visibility. Query rows show the intro text instead of the
			// stepper.
			if(product.getIsQuery()==true){
				holder.num_layout.setVisibility(View.GONE);
				holder.tv_intro.setVisibility(View.VISIBLE);
			}else{
				holder.num_layout.setVisibility(View.VISIBLE);
				holder.tv_intro.setVisibility(View.GONE);
			}
			final int p = position;
			final ViewHolder holder1 = holder;
			holder.add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// With price "12.5" and count 2, a tap makes the count 3, stores "3" in the
					// product and calls addProduct(12.5, position, id, "3"). The price must parse
					// as a float.
					if(canDispatch){
						
						   num[0]++;
						   enable = true;
						   holder1.num.setText(""+num[0]);
						   product.setProduct_Num(""+num[0]);
						   callback.addProduct(Float.valueOf(product.getProduct_Price()),p,product.getProduct_Id(),product.getProduct_Num());
						   
					}
				}
			});
			 
			holder.dec.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// At zero the count stays put, so it never goes below zero, and the tap only
					// clears enable.
					if(num[0]<=0){
						enable = false;
					  }else{
						  num[0]--;
						  product.setProduct_Num(""+num[0]);
							holder1.num.setText(""+num[0]);
							 callback.decProduct(Float.valueOf(product.getProduct_Price()),p,product.getProduct_Id(),product.getProduct_Num());
					}
				}
			});
			
			holder.r1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Query products open through DataUtil with their template, product and shop
					// ids. Other products go to the callback, which may be unset here.
					if(product.getIsQuery()==true){
						DataUtil.goByProduct(context,product.getTemplateid(), product.getProduct_Id(),product.getShopId());
					}else{
						if(callback!=null)
							callback.showDetail(p);
					}
				}
			});
		}else{
			holder.r1.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	private class ViewHolder{
		TextView product_name,product_price,num,shop_name,unitName,tv_intro;
		ImageView product_img,tuijian_img;
		Button add,dec;
		RelativeLayout r1;
		LinearLayout num_layout;
	}
}
