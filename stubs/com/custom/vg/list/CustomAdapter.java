// Stand-in for the CustomListView widget library (com.custom.vg.list.CustomAdapter): the items of a
// CustomListView; notifyDataSetChanged() makes the list build its item views again.
package com.custom.vg.list;

import android.view.View;
import android.view.ViewGroup;

public abstract class CustomAdapter {

	CustomListView listView;

	public abstract int getCount();

	public abstract Object getItem(int position);

	public abstract long getItemId(int position);

	public abstract View getView(int position, View convertView, ViewGroup parent);

	public void notifyDataSetChanged() {
		if (listView != null) {
			listView.bindViews();
		}
	}
}
