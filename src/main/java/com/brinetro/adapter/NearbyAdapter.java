/*
 * Turns each Nearby shop record from the inherited data list into a row of the nearby_item layout.
 * The view lookups are cached in a ViewHolder, so recycled rows skip findViewById. getView fills
 * these parts in order: name and fee, rating, open/closed overlay, distance, feature icons,
 * minimum-order and range texts, a second status label, collected mark, address, and finally the
 * shop picture. The picture goes through the ImageLoader made once in the constructor. Because
 * rows are reused, most branches set a view's text or visibility both ways, so old values from a
 * previous shop do not carry over.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welretor.app.view.RoundCornerImageView;
import com.brinetro.bean.Nearby;
import com.brinetro.imageloader.ImageLoader;
import com.dravanix.activity.R;

import java.text.DecimalFormat;

//附近的商家列表Adpater

public class NearbyAdapter extends BaseListAdapter<Nearby> {
	RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
	Context context;
	ImageLoader imageLoader;

	/**
	 * One ImageLoader is built per adapter with the "shop_list" label and shared by every row this
	 * adapter binds.
	 */
	public NearbyAdapter(Context context) {
		this.context = context;
		imageLoader = new ImageLoader(context, "shop_list");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when the list offers no recycled view. The holder is stored with
		// setTag so later calls just read it back.
		if (null == convertView)
		{
			convertView = inflater.inflate(R.layout.nearby_item, null);
			holder = new ViewHolder();
			holder.shop_name = (TextView) convertView.findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_route_node_bubble_format);
			holder.delivery = (TextView) convertView.findViewById(R.id.delivery);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.range = (TextView) convertView.findViewById(R.id.range);
			holder.send_out = (TextView) convertView.findViewById(R.id.send_out);
			holder.shop_address = (TextView) convertView.findViewById(R.id.shop_address);
			holder.shop_img = (RoundCornerImageView) convertView.findViewById(R.id.shop_img);
			holder.spe1 = (ImageView) convertView.findViewById(R.id.spe1);
			holder.spe2 = (ImageView) convertView.findViewById(R.id.spe2);
			holder.spe3 = (ImageView) convertView.findViewById(R.id.spe3);
			holder.spe4 = (ImageView) convertView.findViewById(R.id.spe4);
			holder.is_can_buy = (TextView) convertView.findViewById(R.id.is_can_buy);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.shop_ratingbar);
			holder.is_in_business = (TextView) convertView.findViewById(R.id.is_in_business);
			holder.statue_layer = (RelativeLayout) convertView.findViewById(R.id.status_layer);
			holder.ll_ratingbar = (LinearLayout) convertView.findViewById(R.id.ll_ratingbar);
			holder.tv_business_status = (TextView) convertView.findViewById(R.id.tv_business_status);
			holder.tv_collect = (TextView) convertView.findViewById(R.id.tv_collect);

			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// With an empty list nothing is bound, and the row is returned as inflated or as last
		// recycled.
		if (data.size() > 0)
		{
			final Nearby c = data.get(position);
			holder.shop_name.setText(c.getShop_Name());
			holder.delivery.setText("配送费：" + c.getDelivery_Amout() + "元");
			holder.ratingBar.setRating(c.getRatingNums());
			// Ratings below 0.1 hide the whole rating row; other ratings show it.
			if (c.getRatingNums() < 0.1)
			{
				holder.ll_ratingbar.setVisibility(View.INVISIBLE);
			} else
			{
				holder.ll_ratingbar.setVisibility(View.VISIBLE);
			}
			// Status "1" or an empty/null status clears the label and hides the overlay. "3" shows
			// the closed label. Any other non-empty value, such as "2", shows the resting label
			// with the overlay.
			if (!TextUtils.isEmpty(c.getIsInBusiness()))
			{
				if (c.getIsInBusiness().equals("1"))
				{
					holder.is_in_business.setText("");
					holder.statue_layer.setVisibility(View.GONE);
				} else if (c.getIsInBusiness().equals("3"))
				{ // 已结业
					holder.is_in_business.setText("[已结业]");
					holder.statue_layer.setVisibility(View.VISIBLE);
				} else
				{
					holder.is_in_business.setText("[休息中]");
					holder.statue_layer.setVisibility(View.VISIBLE);
				}
			} else
			{
				holder.is_in_business.setText("");
				holder.statue_layer.setVisibility(View.GONE);
			}

			// Distance is an integer count of metres as a string. Above 999 it becomes kilometres
			// with one decimal: "1234" gives 1.234, shown as "1.2km". "850" stays "850m". Null or
			// empty hides the view.
			if (c.getDistance() != null && !"".equals(c.getDistance())){
				if (Integer.parseInt(c.getDistance()) > 999){
					holder.distance.setVisibility(View.VISIBLE);
					DecimalFormat df1 = new DecimalFormat("0.0");
					holder.distance.setText(df1.format(Integer.parseInt(c.getDistance())/1000.0) + "km");
				}else{
					holder.distance.setVisibility(View.VISIBLE);
					holder.distance.setText(c.getDistance() + "m");
				}
			}else{
				holder.distance.setVisibility(View.GONE);
			}

			//计算出来几块显示显示一块
			boolean ischuguo=false;
			boolean ispingguo = false;
			boolean isfengche = false;
			if(c.getSpe_Id()!=null&& !"".equals(c.getSpe_Id().trim())  ) {
				String []th = c.getSpe_Id().split(",");
				for(int i=0;i<th.length;i++){
					if(th[i].equals("1")){
					}
					if(th[i].equals("2")){
						ischuguo = true;
					}
					if(th[i].equals("3")){
						ispingguo = true;
					}
					if(th[i].equals("4")){
						isfengche = true;
					}
				}
				// The ischuguo flag switches two groups the opposite way: range and send_out
				// appear together, and is_can_buy appears only when they are hidden.
				if(ischuguo){
					holder.spe2.setVisibility(View.VISIBLE);
					holder.range.setVisibility(View.VISIBLE);
					holder.send_out.setVisibility(View.VISIBLE);
					holder.is_can_buy.setVisibility(View.GONE);
                }else{
					holder.spe2.setVisibility(View.GONE);
					holder.range.setVisibility(View.GONE);
					holder.send_out.setVisibility(View.GONE);
					holder.is_can_buy.setVisibility(View.VISIBLE);
				}

				if(ispingguo){
					holder.spe3.setVisibility(View.VISIBLE);
				}else{
					holder.spe3.setVisibility(View.GONE);
				}

				if(isfengche){
					holder.spe4.setVisibility(View.VISIBLE);
				}else{
					holder.spe4.setVisibility(View.GONE);
				}
			}else{
				// With no feature ids, all four icons and all three delivery texts are hidden,
				// including is_can_buy.
				holder.spe1.setVisibility(View.GONE);
				holder.spe2.setVisibility(View.GONE);
				holder.spe3.setVisibility(View.GONE);
				holder.spe4.setVisibility(View.GONE);
				holder.range.setVisibility(View.GONE);
				holder.send_out.setVisibility(View.GONE);
				holder.is_can_buy.setVisibility(View.GONE);
			}
			// The text is set even when send_out is hidden, so it is ready if the row is reused
			// for a shop that shows it. Null, empty or "0" means no minimum.
			if(c.getDelivery_Amout()!=null&&!"".equals(c.getDelivery_Amout())&&!"0".equals(c.getDelivery_Amout())) {
				holder.send_out.setText(c.getDelivery_Amout()+"元起送");
			}else{
				holder.send_out.setText("不限起送金额");
			}
			// Range and distance are both compared as metres. Distance "1200" with range "1000"
			// turns the range text red. Null, empty or "0" range shows the unlimited-range text
			// instead.
			if(c.getRange()!=null&&!"".equals(c.getRange())&&!"0".equals(c.getRange())) {
				holder.range.setText(c.getRange()+"米内配送");
				if(Float.parseFloat(c.getDistance())>Float.parseFloat(c.getRange())) {
					holder.range.setTextColor(Color.RED);
				}
			}else {

				holder.range.setText("不限配送范围");
			}

			// Only status "2" sets this text and shows the view. The other branches hide the view.
			if("2".equals(c.getIsInBusiness())){ //暂停配送
				holder.tv_business_status.setText("[暂停配送]");
				holder.tv_business_status.setVisibility(View.VISIBLE);
			}
			else if("3".equals(c.getIsInBusiness())){ //已关闭(已结业)
				holder.tv_business_status.setVisibility(View.INVISIBLE);
			}else {
				holder.tv_business_status.setVisibility(View.INVISIBLE);
			}
			// The collected mark is cleared for a shop that is not collected.
			if("1".equals(c.getIsCollect())){
				holder.tv_collect.setText("[已收藏]");
			} else {
				holder.tv_collect.setText("");
			}
			holder.shop_address.setText(c.getShop_Address());
			// The image is requested only when a path exists. Otherwise shop_img keeps whatever
			// picture the recycled row last had.
			if (c.getShop_Img() != null)
			{
				String msg = c.getShop_Img();
				imageLoader.DisplayImage(msg, "1", context, holder.shop_img);
			}
		}
		return convertView;
	}

	/**
	 * Holds the child views of one row so each lookup happens once per inflated view.
	 */
	private class ViewHolder
	{
		TextView shop_name, delivery, distance, range, send_out, shop_address, is_can_buy,is_in_business
				,tv_business_status,tv_collect;
		RoundCornerImageView shop_img;
		ImageView spe1, spe2, spe3, spe4;
		RatingBar ratingBar;
		RelativeLayout statue_layer;
		LinearLayout ll_ratingbar;
	}
}
