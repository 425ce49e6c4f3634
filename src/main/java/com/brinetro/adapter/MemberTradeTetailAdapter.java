/*
 * Binds MemberTradeDetail items to trade_detail_item rows and reuses row views through a
 * ViewHolder stored in the view's tag. Every field is copied into its TextView unchanged, except
 * the price, which gets a currency sign in front.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravanix.activity.R;

public class MemberTradeTetailAdapter extends BaseListAdapter<MemberTradeDetail> {
	private class ViewHolder{
		TextView trade_statue;
		TextView trade_time;
		TextView trade_order;
		TextView order_price;
		TextView trade_type;
		RelativeLayout r1;
	}
	/**
	 * A field rather than a local, so it always points at the holder of the row bound last and is
	 * only meaningful inside a single getView call.
	 */
	ViewHolder holder=null;
	Context context;
	
	public MemberTradeTetailAdapter(Context cxt) {
		this.context = cxt;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			// Inflating with a null parent means the layout's root gets no layout params from the
			// list.
			convertView=inflater.inflate(R.layout.trade_detail_item, null);
			holder=new ViewHolder();
			holder.trade_statue=(TextView) convertView.findViewById(R.id.trade_statue);
			holder.trade_time=(TextView) convertView.findViewById(R.id.trade_time);
			holder.trade_order=(TextView) convertView.findViewById(R.id.trade_order);
			holder.order_price=(TextView) convertView.findViewById(R.id.order_price);
			holder.trade_type=(TextView) convertView.findViewById(R.id.trade_type);
			holder.r1=(RelativeLayout) convertView.findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_toast_fail_no_stop);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		MemberTradeDetail tradedetail=data.get(position);
		holder.trade_statue.setText(tradedetail.getTradeStatue());
		holder.trade_time.setText(tradedetail.getTradeTime());
		holder.trade_order.setText(tradedetail.getTradeOrder());
		// A price of "12.50" shows as "￥12.50". Because this is string concatenation, a null price
		// shows as "￥null".
		holder.order_price.setText("￥"+tradedetail.getOrderPrice());
		holder.trade_type.setText(tradedetail.getTradeType());
		return convertView;
	}

}
