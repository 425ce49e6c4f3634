/*
 * Shows recharge amounts as buttons in a grid where exactly one item is selected at a time. A tap
 * clears every item's flag, marks the tapped one, reports its price, price name and merchandise id
 * through the Callback, and redraws the grid. The redraw repaints each button from its item's
 * selected flag. setCallBack must be called first, because the click handler calls callback
 * directly.
 */
package com.brinetro.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brinetro.bean.RechargeMobile;
import com.dravanix.activity.R;

public class PhoneRechargeGridAdapter extends BaseListAdapter<RechargeMobile> {
	Callback callback;

	public void setCallBack(Callback c) {
		callback = c;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView)
		{
			convertView = inflater.inflate(R.layout.phone_recharge_grid_layout, null);
			holder = new ViewHolder();
			holder.price_btn = (Button) convertView.findViewById(R.id.price_btn);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		if (position == 0) {
			holder.price_btn.setBackgroundResource(R.drawable.select_pre);
		}
		final RechargeMobile mobile = data.get(position);
		holder.price_btn.setText(mobile.getPrice_Name());
		// The button carries its position as a tag, so other code can read which item it belongs
		// to.
		holder.price_btn.setTag(position);
		// The background always follows the item's flag, so a recycled button cannot keep another
		// item's highlight.
		if (mobile.isSelected()) {
			holder.price_btn.setBackgroundResource(R.drawable.select_pre);
		} else {
			holder.price_btn.setBackgroundResource(R.drawable.select_nol);
		}
		holder.price_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing every item first keeps only one selected. Tapping the already selected
				// item leaves it selected and still reports its price again.
				for (int i = 0; i < data.size(); i++) {
					data.get(i).setSelected(false);
				}
				mobile.setSelected(true);
				callback.price(mobile.getPrice(), mobile.getPrice_Name(), mobile.getMerchandise_Id());
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private class ViewHolder {
		Button price_btn;
	}

	public interface Callback {
		public void price(String price, String price_name, String merchandise_id);
	}

}
