/*
 * Binds BankCount items to item_bank_count rows and keeps found views in a ViewHolder stored as
 * the row's tag so recycled rows skip the lookups. Each row shows a masked card number, the bank,
 * the holder and a bound or unbound label whose color depends on the status.
 */
package com.brinetro.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinetro.application.MyApplication;
import com.brinetro.bean.BankCount;
import com.dravanix.activity.R;

/**
 * 银行卡适配器
 */
public class BankCountAdapter extends BaseListAdapter<BankCount> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_bank_count, null);
			holder = new ViewHolder();
			holder.count_bank = (TextView) convertView
					.findViewById(R.id.count_bank);
			holder.count_name = (TextView) convertView
					.findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_status_on);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.count_statue = (TextView) convertView
					.findViewById(R.id.count_statue);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BankCount bankCount = data.get(position);
		// getCount must be non-null, because the StringBuffer constructor throws on null.
		StringBuffer asd = new StringBuffer(bankCount.getCount());
		if (asd.length()>4) {
			// StringBuffer.replace clamps the end to the length. "1234567890" becomes "1234****",
			// and a 19-digit number keeps its first 4 and last 3 digits around the stars. Numbers
			// of 4 or fewer characters stay as they are.
			asd.replace(4, 16, "****");
		}
		
		holder.count.setText(asd.toString());
		holder.count_bank.setText(bankCount.getCountBank());
		holder.count_name.setText(bankCount.getCountName());

		// "1".equals tolerates a null status; anything other than "1", null included, shows as
		// unbound in blue.
		if ("1".equals(bankCount.getCountStatue())) {
			holder.count_statue.setText("已绑定");
			holder.count_statue.setTextColor(MyApplication.getInstance()
					.getResources().getColor(R.color.red));
		} else {
			holder.count_statue.setText("未绑定");
			holder.count_statue.setTextColor(MyApplication.getInstance()
					.getResources().getColor(R.color.Blue));
		}

		return convertView;
	}

	private class ViewHolder {
		TextView count_bank, count_name, count, count_statue;
	}
}
