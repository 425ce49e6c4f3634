/*
 * Shows a three-column picker for province, city and district, each a ListView with its own
 * adapter. The dialog loads no data itself. The host fills provinces with setProvinceData, answers
 * the Callback by supplying cities through setCityData and districts through setAreaData, and gets
 * the final pick when a district is tapped, which also dismisses the dialog. Clicks from all three
 * lists reach one handler, which tells them apart by the parent view.
 */
package com.brinetro.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brinetro.adapter.DialogAreaAdapter;
import com.brinetro.adapter.DialogCityAdapter;
import com.brinetro.adapter.DialogProvinceAdapter;
import com.brinetro.bean.Area;
import com.brinetro.bean.City;
import com.brinetro.bean.Province;
import com.dravanix.activity.R;

import java.util.ArrayList;

public class AreaDialog extends BaseDialog implements View.OnClickListener, AdapterView.OnItemClickListener {
	Callback mCallback = null;
	Context context;
	public ArrayList<Area> list;
	public ArrayList<Province> plist;
	public ArrayList<City> clist;
	ListView vProvinceList;
	DialogProvinceAdapter pAdapter;
	ListView vList;
	DialogAreaAdapter adapter;
	ListView vCityList;
	DialogCityAdapter cAdapter;

	public AreaDialog(Context context) {
		super(context);
		this.context = context;
		// initUI runs while the three list fields are still null, so every adapter starts empty
		// until a setter is called.
		initUI();
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	/**
	 * Each setter keeps its list for position lookups in onItemClick and passes the same list to
	 * the adapter, so the two stay in step.
	 */
	public void setProvinceData(ArrayList<Province> plist) {
		this.plist = plist;
		pAdapter.setData(plist);
		pAdapter.notifyDataSetChanged();
	}

	/**
	 * Also makes the city column visible, so it shows once cities are supplied.
	 */
	public void setCityData(ArrayList<City> clist) {
		this.clist = clist;
		cAdapter.setData(clist);
		cAdapter.notifyDataSetChanged();
		vCityList.setVisibility(View.VISIBLE);
	}

	public void setAreaData(ArrayList<Area> list) {
		this.list = list;
		adapter.setData(list);
		adapter.notifyDataSetChanged();
		vList.setVisibility(View.VISIBLE);
	}

	public void initUI() {
		View v = getLayoutInflater().inflate(R.layout.dialog_area, null, false);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT
				);
		vList = (ListView) v.findViewById(R.id.area_list);
		adapter = new DialogAreaAdapter(context);
		adapter.setData(this.list);
		vList.setAdapter(adapter);

		vProvinceList = (ListView) v.findViewById(R.id.province_list);
		pAdapter = new DialogProvinceAdapter(context);
		pAdapter.setData(plist);
		vProvinceList.setAdapter(pAdapter);

		vCityList = (ListView) v.findViewById(R.id.city_list);
		cAdapter = new DialogCityAdapter(context);
		cAdapter.setData(clist);
		vCityList.setAdapter(cAdapter);

		vList.setOnItemClickListener(this);
		vProvinceList.setOnItemClickListener(this);
		vCityList.setOnItemClickListener(this);

		addContentView(v, lp);
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == vProvinceList) {
			mCallback.OnProvinceItemClicked(plist.get(position));
			// Clears the district column after a province tap so districts of the earlier choice
			// are not shown; the city column keeps its old entries until setCityData replaces
			// them.
			adapter.setData(null);
			adapter.notifyDataSetChanged();
		} else if (parent == vCityList) {
			mCallback.OnCityItemClicked(clist.get(position));
		} else if (parent == vList) {
			// position indexes the list passed to setAreaData, which is also what the adapter
			// shows.
			mCallback.OnAreaItemClicked(list.get(position));
			this.dismiss();
		}
	}

	/**
	 * setCallback must be called before any list is tapped, since onItemClick calls these methods
	 * without a null check.
	 */
	public interface Callback {
		public abstract void OnProvinceItemClicked(Province province);

		public abstract void OnCityItemClicked(City city);

		public abstract void OnAreaItemClicked(Area area);
	}
}
