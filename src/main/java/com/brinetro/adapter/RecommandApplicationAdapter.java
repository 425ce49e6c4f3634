/*
 * Binds RecommandApplication entries to rows with a name and an image slot. The slot's visibility
 * follows whether an image string is present.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinetro.bean.RecommandApplication;
import com.dravanix.activity.R;

public class RecommandApplicationAdapter extends BaseListAdapter<RecommandApplication> {

	/**
	 * Kept as a field but reassigned on every getView call, so it only holds the holder of the row
	 * bound last.
	 */
	ViewHolder holder = null; 
	Context context;
	
	public RecommandApplicationAdapter(Context _context){
		this.context = _context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = inflater.inflate(R.layout.recommand_application_item, null);
			holder = new ViewHolder();
			holder.vName = (TextView) convertView.findViewById(R.id.application_name);
			holder.vImage = (ImageView) convertView.findViewById(R.id.application_image);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		RecommandApplication ra = data.get(position);
		
		// A null or empty image string makes the image INVISIBLE, so the row still keeps its
		// layout space.
		if(ra.getApplicationImage()!=null&&!"".equals(ra.getApplicationImage())){			
			holder.vImage.setVisibility(View.VISIBLE);
		}else{
			holder.vImage.setVisibility(View.INVISIBLE);
		}
		 
		// Every row gets the same bundled navisdk drawable. The image string itself is never
		// loaded.
		holder.vImage.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_bg_texture);

		holder.vName.setText(ra.getApplicationName());

		return convertView;
	}
	
	private class ViewHolder{
		TextView vName;
		
		ImageView vImage;
	}
}
