/*
 * Horizontal category strip in which the row at index pos is highlighted with a special
 * background, a visible underline, and red text. Other rows get a grey background, a hidden line,
 * and black text. setData must run before the list draws, since getCount reads mData directly.
 * update only moves the highlight, and pos stays a row index, so new data keeps highlighting the
 * same index.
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

import java.util.List;

/**
 * 生活服务店铺的横向分类栏，与 ProductTypeAdapter 相同的高亮方式；默认高亮第一项。
 * 点击由列表的 OnItemClickListener 处理，之后调用 update 移动高亮。
 */
public class LiveTypeAdapter extends BaseAdapter {

	private Context mContext;
	private List<ProductType> mData;
	/**
	 * A row index, not a type id; it starts at 0 so the first category is highlighted.
	 */
	private int pos = 0;

	public LiveTypeAdapter(Context _mContext) {
		mContext = _mContext;
	}

	public void setData(List<ProductType> _mData) {
		this.mData = _mData;
		this.notifyDataSetChanged();
	}

	/**
	 * 高亮第 p 项并刷新
	 */
	public void update(int p) {
		// Has no range check; a value outside the data leaves no row highlighted.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_product_type, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_type_name);
			viewHolder.ll = (LinearLayout) convertView.findViewById(R.id.ll_type);
			viewHolder.line = convertView.findViewById(R.id.item_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(mData.get(position).getMerchandiseTypeName());
		// Both branches set all three properties because a recycled row keeps its previous
		// styling.
		if (pos == position) {
			// The highlight background colour comes from the navigation SDK's resources, not from
			// the app's.
			viewHolder.ll.setBackgroundColor(mContext.getResources().getColor(com.baidu.navisdk.R.color.nsdk_color_od_home_card_text));
			viewHolder.line.setVisibility(View.VISIBLE);
			viewHolder.name.setTextColor(mContext.getResources().getColor(R.color.red));
		} else {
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
