/*
 * Shows a full-width, content-height, focusable popup listing nearby features through
 * NearbyFeatureAdapter. setData replaces the list that the adapter draws and the click handler
 * indexes. A row tap hands that row to Callback and closes the popup.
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

import com.brinetro.adapter.NearbyFeatureAdapter;
import com.brinetro.bean.NearbyFeature;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.List;

public class NearbyFeaturePopWindow extends PopupWindow implements
		AdapterView.OnItemClickListener {

	private Callback mCallback;
	/**
	 * Empty until setData, so a click before then cannot happen because the adapter is given this
	 * same empty list.
	 */
	ArrayList<NearbyFeature> features = new ArrayList<NearbyFeature>();
	List<LinearLayout> layerViewList;
	Context context;
	ListView list;
	NearbyFeatureAdapter adapter;

	@SuppressLint("NewApi")
	public NearbyFeaturePopWindow(Context context,final Callback mCallback) {
		super(context);
		this.context = context;
		this.mCallback = mCallback;
		View view=((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.one_pop_layout, null);
		list=(ListView) view.findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_its_switch);
        adapter=new NearbyFeatureAdapter(context);
        adapter.setData(features);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
		setBackgroundDrawable(new BitmapDrawable());
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true); 
	}

	/**
	 * Replaces the reference and refreshes the adapter, so a click at position n returns the row
	 * the adapter drew at n.
	 */
	public void setData(ArrayList<NearbyFeature> features){
		this.features=features;
		adapter.setData(features);
		adapter.notifyDataSetChanged();
	}

	public interface Callback {
		void onFeatureItemClick(NearbyFeature tag);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1,
			int arg2, long arg3) {
		// The callback runs before dismiss, so a listener that reopens or changes the popup sees
		// it still showing.
		mCallback.onFeatureItemClick(features.get(arg2));
		this.dismiss();
	}


}
