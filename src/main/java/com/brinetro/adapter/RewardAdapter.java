/*
 * Binds Reward entries to rows showing the reward, the success text and the time.
 */
package com.brinetro.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinetro.bean.Reward;
import com.dravanix.activity.R;

public class RewardAdapter extends BaseListAdapter<Reward> {
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.reward_adapter, null);
			holder = new ViewHolder();
			holder.reward = (TextView) convertView.findViewById(R.id.reward) ;
			holder.success = (TextView) convertView.findViewById(R.id.success);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Reward reward = data.get(position);
		holder.reward.setText(reward.getReward());
		holder.success.setText(reward.getSucess());
		// A time containing a space is split there and shown on two lines, so "a b" becomes "a"
		// above "b". Text after a second space is dropped, a time without a space is shown
		// unchanged, and getTime must not return null.
		if(reward.getTime().contains(" ")){
			holder.time.setText(reward.getTime().split(" ")[0]+"\n"+reward.getTime().split(" ")[1]);
		}else{
			holder.time.setText(reward.getTime());
		}
		
		return convertView;
	}

	public class ViewHolder{
		TextView reward;
		TextView success;
		TextView time;
	}
}
