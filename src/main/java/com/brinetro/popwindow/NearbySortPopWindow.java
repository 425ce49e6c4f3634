/*
 * Shows a full-width, content-height, focusable popup listing sort options through
 * NearbySortAdapter. setData replaces the list that both the adapter and the click handler use.
 * Tapping a row reports that option through Callback and closes the popup.
 */
package com.brinetro.popwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brinetro.adapter.NearbySortAdapter;
import com.brinetro.bean.NearbySort;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.List;

public class NearbySortPopWindow extends PopupWindow implements
		AdapterView.OnItemClickListener {

	private Callback mCallback;
	/**
	 * Starts empty and is replaced, not filled, by setData; onItemClick indexes whatever list was
	 * last set.
	 */
	ArrayList<NearbySort> mData = new ArrayList<NearbySort>();
	List<LinearLayout> layerViewList;
	Context context;
	ListView list;
	NearbySortAdapter adapter;

	/**
	 * A non-null background is set so the focusable popup closes on an outside touch.
	 */
	@SuppressLint("NewApi")
	public NearbySortPopWindow(Context context, final Callback mCallback) {
		super(context);
		this.context = context;
		this.mCallback = mCallback;
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.one_pop_layout, null);
		list = (ListView) view
				.findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_its_switch);
		adapter = new NearbySortAdapter(context);
		adapter.setData(mData);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		setBackgroundDrawable(new BitmapDrawable());
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
	}

	/**
	 * Keeps the adapter and mData on the same list, so a click at position n returns the row drawn
	 * at n.
	 */
	public void setData(ArrayList<NearbySort> mData){
		this.mData=mData;
		adapter.setData(mData);
		adapter.notifyDataSetChanged();
	}

	public interface Callback {
		void onSortItemClick(NearbySort tag);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// A null mCallback passed to the constructor would throw here on the first tap.
		mCallback.onSortItemClick(mData.get(arg2));
		this.dismiss();
	}

}
