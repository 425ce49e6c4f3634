/*
 * Lists past searches with their type name and a delete button. The button passes the entry's id
 * to SearchHistoryCallback and leaves removal and refresh to the caller.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brinetro.bean.SearchHistory;
import com.dravanix.activity.R;

public class SearchHistoryAdapter extends BaseListAdapter<SearchHistory>{
	
	public interface SearchHistoryCallback{
		
		public void decHistory(int id);
	}
	
	/**
	 * Must be set with setCallBack before a delete button is tapped, since the handler calls it
	 * directly.
	 */
	SearchHistoryCallback callback;
	
	Context  context;
	
	public void setCallBack(SearchHistoryCallback _callback){
		this.callback = _callback;
	}
	
	public SearchHistoryAdapter(Context _context){
		this.context = _context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {			
		ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.search_history_item, null);
			holder = new ViewHolder();
			holder.search_text = (TextView) convertView.findViewById(R.id.history_tv);
			holder.type_text = (TextView)convertView.findViewById(R.id.type_tv);
			holder.dec = (Button) convertView.findViewById(R.id.dec);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		SearchHistory history = data.get(position);
		holder.search_text.setText(history.getSearchText());
		holder.type_text.setText(history.getTypeName());
		// The id, not the position, is passed on, so the callback can find the entry even if the
		// list order changes. The listener is replaced on every bind, so recycled rows report
		// their current entry.
		final int id  = history.getId();
		holder.dec.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callback.decHistory(id);
			}
		});
		return convertView;
	}

	private class ViewHolder{
		TextView search_text,type_text;
		Button dec;
	}
}
