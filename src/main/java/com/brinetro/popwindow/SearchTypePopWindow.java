/*
 * A single-list pop-up for choosing a search type. The caller supplies the rows with setData. A
 * click marks that row in the adapter, reports it through the Callback and closes the window.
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

import com.brinetro.adapter.SearchTypeAdapter;
import com.brinetro.bean.SearchType;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.List;

public class SearchTypePopWindow extends PopupWindow implements
		AdapterView.OnItemClickListener {

	Context context;

	private Callback mCallback;

	public interface Callback {
		public void onItemClick(SearchType one);
	}

	/**
	 * Starts empty and is replaced by setData; clicks index into it by position.
	 */
	ArrayList<SearchType> mData = new ArrayList<SearchType>();

	ListView list;
	SearchTypeAdapter adapter;
	List<LinearLayout> layerViewList;

	@SuppressLint("NewApi")
	public SearchTypePopWindow(Context context, Callback callback) {
		super(context);
		this.context = context;
		mCallback = callback;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.one_pop_layout, null);
		list = (ListView) view.findViewById(R.id.list);
		adapter = new SearchTypeAdapter(context);

		adapter.setData(mData);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		this.setBackgroundDrawable(new BitmapDrawable());

		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);

	}

	/**
	 * The adapter and this class share the caller's list, so the row that a click reports matches
	 * the row shown.
	 */
	public void setData(ArrayList<SearchType> one) {
		mData = one;
		adapter.setData(mData);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The clicked position is stored in the adapter before the window closes, so the same position
	 * is marked the next time the window is shown.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		adapter.setCurrentPosition(position);
		adapter.notifyDataSetChanged();
		// The callback runs before dismiss, and a null callback throws here.
		mCallback.onItemClick(mData.get(position));
		dismiss();
	}

}
