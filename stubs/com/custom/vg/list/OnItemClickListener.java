// Stand-in for the CustomListView widget library (com.custom.vg.list.OnItemClickListener): a tap on an item of a
// CustomListView; parent is null, as the list is no AdapterView.
package com.custom.vg.list;

import android.view.View;
import android.widget.AdapterView;

public interface OnItemClickListener {

	void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
