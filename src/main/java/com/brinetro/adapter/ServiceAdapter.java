/*
 * Lists services with an image loaded asynchronously, the name, the price followed by its unit,
 * the regular store price, and the sold count. Rows are inflated with the inherited inflater,
 * which must be set with setLayoutInflater before drawing.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinetro.bean.Product;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravanix.activity.R;

/**
 * 生活服务店铺的服务列表：图片、名称、价格/单位、门市价、已售数量。
 */
public class ServiceAdapter extends BaseListAdapter<Product> {

	Context context;

	public ServiceAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The inherited inflater is not set by this constructor.
			convertView = inflater.inflate(R.layout.item_live_service, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.iv_service_img);
			holder.name = (TextView) convertView.findViewById(R.id.tv_service_name);
			holder.price = (TextView) convertView.findViewById(R.id.tv_service_price);
			holder.orgPrice = (TextView) convertView.findViewById(R.id.tv_service_org_price);
			holder.sales = (TextView) convertView.findViewById(R.id.tv_service_sales);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Product product = data.get(position);
		ImageLoader.getInstance().displayImage(product.getProduct_Img(), holder.img);
		holder.name.setText(product.getProduct_Name());
		// 单位名称已带 "/"，如 "￥50.0/次"
		holder.price.setText("￥" + product.getProduct_Price() + product.getUnitName());
		// Shown with a label and a currency sign, so a value of 80 reads "门市价￥80".
		holder.orgPrice.setText("门市价￥" + product.getOrg_price());
		// The count is appended as is, so a value of 12 reads "已售12".
		holder.sales.setText("已售" + product.getSales());
		return convertView;
	}

	private class ViewHolder {
		ImageView img;
		TextView name, price, orgPrice, sales;
	}
}
