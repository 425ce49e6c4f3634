/*
 * Binds RankingReward entries to rows showing rank, user name, reward and a count, reusing
 * recycled views through a tagged ViewHolder.
 */
package com.brinetro.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinetro.bean.RankingReward;
import com.dravanix.activity.R;

public class RankingAdapter extends BaseListAdapter<RankingReward>{
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_rangking, null);
			holder = new ViewHolder();
			holder.rank = (TextView)convertView.findViewById(R.id.rank);
			holder.userName = (TextView) convertView.findViewById(R.id.userName);
			holder.reward = (TextView) convertView.findViewById(R.id.reward);
			holder.num = (TextView)convertView.findViewById(R.id.num);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// All four fields are rewritten on every bind, so nothing from a recycled row's previous
		// entry remains.
		RankingReward ranking = data.get(position);
		holder.rank.setText(ranking.getRank());
		holder.userName.setText(ranking.getUserName());
		holder.reward.setText(ranking.getReward());
		holder.num.setText(ranking.getNum());
		return convertView;
	}
	public class ViewHolder{
		TextView rank;
		TextView reward;
		TextView num;
		TextView  userName;
	}
}
