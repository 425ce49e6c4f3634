/*
 * Binds Product rows to a compact stepper layout whose price label shows the line total, unit
 * price times count, rather than the unit price. Add and dec update a shared counter, write it
 * back to the Product, refresh the total and report through the ProductAdapter callback interface.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brinetro.bean.Product;
import com.dravanix.activity.R;

public class ProductTempAdapter extends BaseListAdapter<Product> {
	
	/**
	 * Must be set with setCallBack before a button is tapped, because both handlers call it
	 * directly.
	 */
	ProductAdapter.ProductAdapterCallback callback;
	
	Context context;
		

	public void setCallBack(ProductAdapter.ProductAdapterCallback _callback){
		this.callback = _callback;
	}

	public ProductTempAdapter(Context _context){
		this.context = _context;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {			
		final ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.adapter_product_item, null);
			holder = new ViewHolder();
			holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
			holder.product_price = (TextView) convertView.findViewById(R.id.product_price);
			holder.add = (Button) convertView.findViewById(R.id.add);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.dec = (Button) convertView.findViewById(R.id.dec);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		if(!"".equals(data.get(position).getProduct_Id())&&data.get(position).getProduct_Id()!=null){
			final Product product = data.get(position);
			holder.product_name.setText(product.getProduct_Name());
			// For price "3.5" and count "4" this shows "￥14.0", since the double result is
			// concatenated as it is.
			holder.product_price.setText("￥"+Double.parseDouble(product.getProduct_Price())*Integer.parseInt(product.getProduct_Num()));
			holder.num.setText(product.getProduct_Num());
			// A one-element array, so the add and dec handlers share and change one count captured
			// from this binding.
			final int [] num = {Integer.valueOf(product.getProduct_Num())};
			holder.num.setText(""+product.getProduct_Num());
			final int p = position;
			final ViewHolder holder1 = holder;
			holder.add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
						   num[0]++;
						   // Re-enables dec after any increase, so a dec button disabled elsewhere
						   // becomes usable again.
						   holder1.dec.setEnabled(true);
						   holder1.num.setText(""+num[0]);
						   product.setProduct_Num(""+num[0]);
						   holder1.product_price.setText("￥"+Double.parseDouble(product.getProduct_Price())*num[0]);
						   callback.addProduct(Float.valueOf(product.getProduct_Price()),p,product.getProduct_Id(),product.getProduct_Num());
				}
			});
			 
			holder.dec.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A zero count is left as it is, so neither the count nor the total goes
					// negative.
					if(num[0]==0){
					  }else{
						  num[0]--;
						  product.setProduct_Num(""+num[0]);
						  holder1.product_price.setText("￥"+Double.parseDouble(product.getProduct_Price())*num[0]);
							holder1.num.setText(""+num[0]);
							 callback.decProduct(Float.valueOf(product.getProduct_Price()),p,product.getProduct_Id(),product.getProduct_Num());
					}
				}
			});
		}
		
		return convertView;
	}

	private class ViewHolder{
		TextView product_name,product_price,num;

		Button add,dec;
	}
}
