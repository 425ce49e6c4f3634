/*
 * Shows a full-width, content-height, focusable popup listing order statuses through
 * MyOrderStatusAdapter. setData swaps in the list that the adapter draws and that onItemClick
 * indexes, so the two stay in step. A row tap records the chosen status, passes it to the adapter,
 * reports it through Callback, then closes the popup.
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

import com.brinetro.adapter.MyOrderStatusAdapter;
import com.brinetro.bean.PopMyOrderStatus;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.List;

public class MyOrderStatusPopWindow extends PopupWindow implements
		AdapterView.OnItemClickListener {

	private Callback mCallback;
	/**
	 * Starts as an empty list so the adapter and onItemClick have a non-null list before setData
	 * is first called; setData replaces this reference rather than copying into it.
	 */
	ArrayList<PopMyOrderStatus> mData = new ArrayList<PopMyOrderStatus>();
	List<LinearLayout> layerViewList;
	Context context;
	ListView list;
	MyOrderStatusAdapter adapter;
	PopMyOrderStatus currentStatus;

	/**
	 * A non-null background drawable is set so the focusable popup can be closed by touching
	 * outside it.
	 */
	@SuppressLint("NewApi")
	public MyOrderStatusPopWindow(Context context,final Callback mCallback) {
		super(context);
		this.context = context;
		this.mCallback = mCallback;
		View view=((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.one_pop_layout, null);
		list=(ListView) view.findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_its_switch);
        adapter=new MyOrderStatusAdapter(context);
        adapter.setData(mData);
        adapter.notifyDataSetChanged();
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
		setBackgroundDrawable(new BitmapDrawable());
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true); 
	}

	/**
	 * The same list goes to both mData and the adapter, so a click at position n returns the row
	 * drawn at n.
	 */
	public void setData(ArrayList<PopMyOrderStatus> mData){
		this.mData=mData;
		adapter.setData(mData);
		adapter.notifyDataSetChanged();
	}

	public interface Callback {
		void onFeatureItemClick(PopMyOrderStatus tag);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1,
			int arg2, long arg3) {
		// The tapped row is stored in currentStatus and given to adapter.setOld before it is
		// reported; a null mCallback would throw here.
		currentStatus=mData.get(arg2);
		adapter.setOld(currentStatus);
		adapter.notifyDataSetChanged();
		mCallback.onFeatureItemClick(mData.get(arg2));
		this.dismiss();
	}


}
