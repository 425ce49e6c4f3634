/*
 * Popup that offers a list of day-range options and, in the same full-screen window, a price-range
 * form. The list and the price panel take turns being visible: setPrice shows the form, and
 * confirm or cancel brings the list back. Tapping a list entry stores it as current, marks it in
 * the adapter and reports it through Callback. The popup then closes unless the entry's id is
 * "99". Confirm validates both fields, closes the popup and, when a PriceCallback is set, passes
 * the two whole numbers.
 */
package com.brinetro.popwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.brinetro.adapter.MyOrderDayAdapter;
import com.brinetro.bean.PopMyOrderDay;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.List;

public class MyOrderDayPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	// 声明一个list 存放数据
	ArrayList<PopMyOrderDay> mData = new ArrayList<PopMyOrderDay>();
	ListView list;
	LinearLayout ll_price;
	EditText et_min,et_max;
	Button confirm,cancel;
	MyOrderDayAdapter adapter;
	Context context;
	List<LinearLayout> layerViewList;

	private Callback mCallback;
	PopMyOrderDay currentDay;
    /**
     * Optional; set through setPriceCallback, and confirm skips it when null.
     */
    private PriceCallback priceCallback;
	@SuppressLint("NewApi")
	public MyOrderDayPopWindow(Context context, Callback callback) {
		super(context);
		// 构造时候对成员变量 赋值
		this.context = context;
		this.mCallback = callback;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    final View view = inflater.inflate(R.layout.one_pop_layout, null);

		list = (ListView) view.findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_its_switch);
		ll_price = (LinearLayout) view.findViewById(R.id.ll_price);
		et_max = (EditText) view.findViewById(R.id.et_max);
		et_min = (EditText) view.findViewById(R.id.et_min);
		confirm = (Button) view.findViewById(R.id.bt_confirm);
		cancel = (Button) view.findViewById(R.id.bt_cancel);
		confirm.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// checkData() lets only whole numbers in both fields reach parseInt.
				if(checkData()){
					// Restores the list before closing, so the next time the popup shows it starts
					// on the list.
					list.setVisibility(View.VISIBLE);
					ll_price.setVisibility(View.GONE);
					dismiss();	
					if(priceCallback!=null){
						priceCallback.onPrice(Integer.parseInt(et_min.getText().toString()), Integer.parseInt(et_max.getText().toString()));
					}
				}

			}

		});
		cancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Cancel only switches back to the list; the popup stays open and the typed values
				// remain in the fields.
				list.setVisibility(View.VISIBLE);
				ll_price.setVisibility(View.GONE);
			}

		});
		adapter = new MyOrderDayAdapter(context);
		adapter.setData(mData);
		adapter.notifyDataSetChanged();
		// 初始化 并渲染数据

		list.setAdapter(adapter);

		list.setOnItemClickListener(this);
		// 设置pop背景为透明
		setBackgroundDrawable(new BitmapDrawable());
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
	}

	public void setData(ArrayList<PopMyOrderDay> mData) {

		this.mData = mData;

		adapter.setData(mData);
		adapter.setOld(currentDay);
		adapter.notifyDataSetChanged();
	
	}
	
	/**
	 * Hides the list and shows the form without clearing the fields, so earlier input is still
	 * there.
	 */
	public void setPrice(){
		list.setVisibility(View.GONE);
		ll_price.setVisibility(View.VISIBLE);
	}
	/**
	 * 检测数据
	 */
	private boolean checkData() {
		// Returns false at the first failing check, each with its own toast. For example, min 50
		// and an empty max warns only about the maximum. "12a" or a value over 2147483647 fails
		// the parse step.
		boolean flag = false;


		String min = et_min.getText().toString();
		if (TextUtils.isEmpty(min)) {
			// A duration of 0 equals Toast.LENGTH_SHORT.
			Toast.makeText(context, "请输入最小价格", 0).show();
			return flag;
		}

		String max = et_max.getText().toString();
		if (TextUtils.isEmpty(max)) {
			Toast.makeText(context, "请输入最大价格", 0).show();
			return flag;
		}

		try {
			Integer.parseInt(min);
			Integer.parseInt(max);
		} catch (NumberFormatException e) {
			Toast.makeText(context, "请输入有效价格", 0).show();
			return flag;
		}

		flag = true;
		return flag;
	}

	/**
	 * 设置当前所选值
	 */
	public void setCurrent(PopMyOrderDay cur) {

		this.currentDay = cur;

		adapter.setOld(cur);

		adapter.notifyDataSetChanged();

	}
	public void setPriceCallback(PriceCallback priceCallback)
	   {
		   this.priceCallback = priceCallback;
	   }
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Stored so that a later setData marks this entry again.
		currentDay = mData.get(arg2);
		adapter.setOld(currentDay);
		adapter.notifyDataSetChanged();

		mCallback.onFeatureItemClick(mData.get(arg2));
		// Id 99 leaves the popup open after the callback, and every other id closes it. equals is
		// called on the literal, so a null id also closes it.
		if(!"99".equals(currentDay.getId())){
			this.dismiss();	
		}

	}

	public interface Callback {

		void onFeatureItemClick(PopMyOrderDay city);

	}
	public interface PriceCallback {

		void onPrice(int min,int max);

	}
}
