/*
 * Popup list of business order types that reports the tapped entry to a caller. The constructor
 * inflates the shared list layout, binds a BusinessOrderTypesAdapter to an empty list, and makes
 * the window full-width, content-high and focusable. Callers fill it through setData. A tap marks
 * the row in the adapter, hands the entry to the Callback and dismisses the popup.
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

import com.brinetro.adapter.BusinessOrderTypesAdapter;
import com.brinetro.bean.PopBusinessOrderType;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.List;

public class BusinessOrderTypePopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	// 声明一个list 存放数据
	ArrayList<PopBusinessOrderType> mData = new ArrayList<PopBusinessOrderType>();
	ListView list;
	BusinessOrderTypesAdapter adapter;
	Context context;
	List<LinearLayout> layerViewList;

	private Callback mCallback;
	PopBusinessOrderType currentStatus;

	@SuppressLint("NewApi")
	public BusinessOrderTypePopWindow(Context context, Callback callback) {
		super(context);
		// 构造时候对成员变量 赋值
		this.context = context;
		this.mCallback = callback;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    final View view = inflater.inflate(R.layout.one_pop_layout, null);

		list = (ListView) view.findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_its_switch);

		adapter = new BusinessOrderTypesAdapter(context);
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

	public void setData(ArrayList<PopBusinessOrderType> mData) {

		this.mData = mData;

		adapter.setData(mData);

		adapter.notifyDataSetChanged();

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The row position indexes mData, the same list handed to the adapter, so rows and entries
		// line up.
		currentStatus = mData.get(arg2);
		adapter.setOld(currentStatus);
		adapter.notifyDataSetChanged();

		// The callback is called without a null check, so the constructor needs a non-null one; it
		// runs before dismiss.
		mCallback.onFeatureItemClick(mData.get(arg2));
		this.dismiss();

	}

	public interface Callback {

		void onFeatureItemClick(PopBusinessOrderType city);

	}
}
