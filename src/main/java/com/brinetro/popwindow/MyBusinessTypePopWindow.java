/*
 * Popup list of business types that remembers a selection. The constructor inflates the shared
 * list layout and binds a BusinessTypeAdapter to an empty list in a full-width, content-high,
 * focusable window. setCurrent stores a preselected type and marks it in the adapter. setData
 * swaps the list and marks the stored type again, so the two may be called in either order. A tap
 * makes the entry current, reports it through Callback and dismisses the popup.
 */
package com.brinetro.popwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brinetro.adapter.BusinessTypeAdapter;
import com.brinetro.bean.PopBusinessType;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.List;

public class MyBusinessTypePopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	// 声明一个list 存放数据
	ArrayList<PopBusinessType> mData = new ArrayList<PopBusinessType>();
	ListView list;
	BusinessTypeAdapter adapter;
	Context context;
	List<LinearLayout> layerViewList;

	private Callback mCallback;
	PopBusinessType currenttype;

	@SuppressLint("NewApi")
	public MyBusinessTypePopWindow(Context context, Callback callback) {
		super(context);
		// 构造时候对成员变量 赋值
		this.context = context;
		this.mCallback = callback;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    final View view = inflater.inflate(R.layout.one_pop_layout, null);

		list = (ListView) view.findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_its_switch);

		adapter = new BusinessTypeAdapter(context);
		adapter.setData(mData);
		adapter.notifyDataSetChanged();
		// 初始化 并渲染数据

		list.setAdapter(adapter);

		list.setOnItemClickListener(this);
		// 设置pop背景为透明
		setBackgroundDrawable(new BitmapDrawable());
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
	}

	public void setData(ArrayList<PopBusinessType> mData) {

		this.mData = mData;

		adapter.setData(mData);
		// Marks the stored selection again after the swap. It stays null until setCurrent or a tap
		// assigns it.
		adapter.setOld(currenttype);

		adapter.notifyDataSetChanged();

	}

	/**
	 * 设置当前所选值
	 */
	public void setCurrent(PopBusinessType cur) {

		this.currenttype = cur;

		adapter.setOld(cur);

		adapter.notifyDataSetChanged();

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The tapped entry becomes the stored selection, so the next setData marks it again.
		currenttype = mData.get(arg2);
		adapter.setOld(currenttype);
		adapter.notifyDataSetChanged();

		// The callback gets the entry before dismiss and is called without a null check.
		mCallback.onFeatureItemClick(mData.get(arg2));
		this.dismiss();

	}

	public interface Callback {

		void onFeatureItemClick(PopBusinessType city);

	}
}
