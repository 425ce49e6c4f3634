/*
 * A single-list pop-up for choosing a city. The caller supplies the rows with setData. A click
 * remembers the chosen row, passes it to the adapter through setOld, reports it through the
 * Callback and closes the window.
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

import com.brinetro.adapter.SelectCityAdapter;
import com.brinetro.bean.SelectCity;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.List;

public class SelectCityPopWindow extends PopupWindow implements
		AdapterView.OnItemClickListener {

	Context context;

	private Callback mCallback;

	public interface Callback {
		public void onFeatureItemClick(SelectCity one);
	}

	/**
	 * The last row the user picked. It is kept as the object itself, not its position, so the
	 * marked row follows that object if setData is called with a list in a new order.
	 */
	SelectCity currentStatus;

	ArrayList<SelectCity> mData = new ArrayList<SelectCity>();

	ListView list;
	SelectCityAdapter adapter;
	List<LinearLayout> layerViewList;

	@SuppressLint("NewApi")
	public SelectCityPopWindow(Context context, Callback callback) {
		super(context);
		this.context = context;
		mCallback = callback;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.one_pop_layout, null);
		list = (ListView) view.findViewById(R.id.list);
		adapter = new SelectCityAdapter(context);

		adapter.setData(mData);
		adapter.notifyDataSetChanged();
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		this.setBackgroundDrawable(new BitmapDrawable());

		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);

	}

	/**
	 * Replaces the list reference, so later clicks read from the caller's list.
	 */
	public void setData(ArrayList<SelectCity> one) {
		mData = one;
		adapter.setData(mData);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The chosen object is passed to the adapter and then redrawn, so it stays marked the next
		// time the window opens.
		currentStatus = mData.get(position);
		adapter.setOld(currentStatus);

		adapter.notifyDataSetChanged();

		// The callback runs before dismiss; it is not checked for null.
		mCallback.onFeatureItemClick(mData.get(position));

		dismiss();
	}

}
