/*
 * Two-level area picker in a full-screen popup. A parent list shows top-level categories, and a
 * child list shows the sub-areas of the selected parent. setData takes the sub-area lists and the
 * parent list, index-aligned, and fills the child list with the current parent's entries. Tapping
 * a parent switches the child list to that parent's entries and highlights the first child.
 * Tapping a child reports that entry through HouseAreaCallback and dismisses the popup.
 */
package com.brinetro.popwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brinetro.adapter.SlideAdapter;
import com.brinetro.bean.ExpandEntity;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.List;

public class HouseAreaPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
	private ListView lv_parent,lv_child;
	
	private List<ExpandEntity> expandList;// 存放一级分类
	/**
	 * Entry i holds the sub-areas of expandList entry i; both setData and onItemClick rely on this
	 * alignment.
	 */
	private List<List<ExpandEntity>> expandsonList;// 存放二级地区

	
	/**
	 * Index of the selected parent. It survives setData, so a new outer list must be at least
	 * pos_parent + 1 long, and its children appear under the old position.
	 */
	private int pos_parent=0;
	private int pos_child=0;
	private SlideAdapter adapter_parent;
	private SlideAdapter adapter_child;
	private List<ExpandEntity> expandChildList;

	private HouseAreaCallback mCallback;
	Context context;
	@SuppressLint("NewApi")
	public HouseAreaPopWindow(Context context,HouseAreaCallback callback) {
		super(context);
		expandList = new ArrayList<ExpandEntity>();
		expandsonList = new ArrayList<List<ExpandEntity>>();
		expandChildList = new ArrayList<ExpandEntity>();
		// 构造时候对成员变量 赋值
		this.context = context;
		this.mCallback = callback;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    final View view = inflater.inflate(R.layout.pop_house_area, null);

		lv_parent = (ListView) view.findViewById(R.id.lv_parent);
		lv_child = (ListView) view.findViewById(R.id.lv_child);
		adapter_parent = new SlideAdapter(context,true);
		adapter_child = new SlideAdapter(context,false);
		lv_parent.setOnItemClickListener(this);
		lv_child.setOnItemClickListener(this);
		adapter_parent.setData(expandList);
		lv_parent.setAdapter(adapter_parent);
		adapter_child.setData(expandChildList);
		lv_child.setAdapter(adapter_child);
		// 设置pop背景为透明
		setBackgroundDrawable(new BitmapDrawable());
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
	}


	public void setData(List<List<ExpandEntity>> expandsonList,List<ExpandEntity> expandList) {
		this.expandList = expandList;
		this.expandsonList = expandsonList;
		// With a null or empty outer list, the child list keeps its previous contents.
		if(expandsonList!=null&&expandsonList.size()>0){
			expandChildList = expandsonList.get(pos_parent);	
		}

		adapter_parent.update(this.expandList);
		adapter_child.update(expandChildList);

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
		// Both lists share this listener, so the clicked list's view id picks the branch.
		switch (arg0.getId()) {
		case R.id.lv_parent:
			pos_parent = arg2;
			expandChildList = expandsonList.get(pos_parent);
			adapter_parent.update(expandList, pos_parent);
			// Highlights index 0 of the new parent's children; pos_child stays as it was until a
			// child is tapped.
			adapter_child.update(expandChildList, 0);
			break;
		case R.id.lv_child:
			pos_child = arg2;
			adapter_child.update(expandChildList, pos_child);
			// For example, tapping child row 2 reports expandChildList.get(2) and then closes the
			// window.
			mCallback.onAreaItemClick(expandChildList.get(pos_child));
			this.dismiss();
			break;

		default:
			break;
		}

		
	}

	public interface HouseAreaCallback {

		void onAreaItemClick(ExpandEntity city);

	}

}
