/*
 * Shows a column of product type names and highlights the one at the stored index. Clicks are only
 * reported through OnItemSelect. The highlight moves when the caller passes the new index to
 * update, which redraws the list.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinetro.bean.ProductType;
import com.dravanix.activity.R;

import java.util.ArrayList;

public class ProductTypeAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ProductType> mData;
	/**
	 * Index of the highlighted row. It starts at the first row.
	 */
	private int pos = 0;

	public interface OnItemSelect {
		void onItemSelect(int pos);
	}

	private OnItemSelect l_select;

	public ProductTypeAdapter(Context _mContext) {
		mContext = _mContext;
	}

	/**
	 * Must run before the list asks for a count, since getCount reads mData directly.
	 */
	public void setData(ArrayList<ProductType> _mData) {
		this.mData = _mData;
		this.notifyDataSetChanged();
	}

	public void setOnItemSelect(OnItemSelect l) {
		l_select = l;
	}	
	public void update(int p){
		pos = p;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row has id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_product_type, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_type_name);
			viewHolder.ll = (LinearLayout) convertView.findViewById(R.id.ll_type);
			viewHolder.line = convertView.findViewById(R.id.item_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(mData.get(position).getMerchandiseTypeName());
		
		// Set on every bind so that a recycled view reports its current position.
		viewHolder.ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(l_select!=null){
					l_select.onItemSelect(position);
				}
			}
		});
		// The selected row gets the navisdk card text colour as its background, a visible divider
		// line and red text. Other rows get the hui background, black text and an invisible line
		// that still keeps its space.
		if(pos==position){
			viewHolder.ll.setBackgroundColor(mContext.getResources().getColor(com.baidu.navisdk.R.color.nsdk_color_od_home_card_text));
			viewHolder.line.setVisibility(View.VISIBLE);

			viewHolder.name.setTextColor(mContext.getResources().getColor(R.color.red));
		}else{
			viewHolder.ll.setBackgroundColor(mContext.getResources().getColor(R.color.hui));
			viewHolder.line.setVisibility(View.INVISIBLE);

			viewHolder.name.setTextColor(mContext.getResources().getColor(R.color.black));
		}

		
		return convertView;
	}

	private final class ViewHolder {
		public TextView name;
		public View line;
		public LinearLayout ll;
	}
}
