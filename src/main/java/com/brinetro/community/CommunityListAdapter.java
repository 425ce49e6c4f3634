/*
 * Adapter for the community rows that also acts as a SectionIndexer for the letter side bar. It
 * renders each entry of the inherited data list through a ViewHolder cached on the row view. The
 * distance column is shown only while sortType is SORT_DISTANCE. Sort letters are mapped to rows
 * by scanning data in its current order, so section lookups match the side bar only when the
 * name-sorted list is loaded.
 */
package com.brinetro.community;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brinetro.adapter.BaseListAdapter;
import com.brinetro.bean.CommunityListItem;
import com.dravanix.activity.R;

public class CommunityListAdapter extends BaseListAdapter<CommunityListItem> implements SectionIndexer{
	

	public static final int SORT_DISTANCE = 1;
	public static final int SORT_NAME = 2;
	public static int CODE = 1;
	private ViewHolder holder;
	CommunityListItem item;
	Context context;
	CommunityListAdapterCallback callback;

	public interface CommunityListAdapterCallback{
	}

	public CommunityListAdapter(Context context) {
		this.context = context;
	}

	public void setCallBack(CommunityListAdapterCallback callback){
		this.callback = callback;
	}
	private int sortType = SORT_DISTANCE;
	/**
	 * Sets the sort mode and redraws; it does not reorder data, so the caller supplies the
	 * matching list separately.
	 */
	public void update(int s){
		sortType = s;
		notifyDataSetChanged();
	}

	/*
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	@Override
	public int getSectionForPosition(int position) {
		// Returns the char code of the row's first sort letter, e.g. 'B' gives 66.
		return data.get(position).getSortLetters().charAt(0);
	}

	/*
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	@Override
	public int getPositionForSection(int section) {
		// This arrow is the letter filledData gives the first server item, and it maps straight to
		// row 0.
		if(section == '\u2191'){
			return 0;
		}
		// The linear scan returns the first row whose upper-cased letter equals the section, or -1
		// if none matches, which the activity checks before scrolling.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = data.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = null;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.community_list_item, null);
			holder = new ViewHolder();
			holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.community_name = (TextView) convertView.findViewById(R.id.tv_community_name);
			holder.img = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.iv_distance = (ImageView) convertView.findViewById(R.id.iv_distance);
			holder.line=convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		item = data.get(position);
		holder.community_name.setText(item.getCommunityName());
		
		// Distance is shown in metres below 1000, e.g. "850" becomes "850m". Otherwise the value
		// is cast to int before the integer division, so "2999.5" gives 2999/1000 = 2 and "2km". A
		// non-numeric distance throws here.
		if(Double.parseDouble(item.getDistance())<1000){
			holder.distance.setText(new StringBuilder(String.valueOf(item.getDistance())).append("m").toString());
		}else{
			holder.distance.setText(new StringBuilder(String.valueOf((int)Double.parseDouble(item.getDistance())/1000)).append("km").toString());
		}
			
		// 1 equals SORT_DISTANCE; in name order the distance icon and text are hidden.
		if(sortType == 1){
			holder.iv_distance.setVisibility(View.VISIBLE);
			holder.distance.setVisibility(View.VISIBLE);
		}else{
			holder.iv_distance.setVisibility(View.GONE);
			holder.distance.setVisibility(View.GONE);
		}
		if(position == -1){
			holder.img.setVisibility(View.VISIBLE);
			holder.iv_distance.setVisibility(View.GONE);
			holder.distance.setVisibility(View.GONE);
			holder.line.setVisibility(View.VISIBLE);
			holder.community_name.setTextColor(context.getResources().getColor(R.color.black));
		}else{
			holder.img.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
			holder.community_name.setTextColor(context.getResources().getColor(R.color.text_color_nor1));
		
		}
		return convertView;
	}

	public int getSortType() {
		return sortType;
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

	public class ViewHolder{
		TextView distance,community_name;
		View line;
		ImageView img,iv_distance;
	}
}
