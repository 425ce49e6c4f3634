/*
 * Shows rent and sale listings as two fragments in one container and switches between them with a
 * radio group. After recreation, fragments already held by the FragmentManager are found again by
 * their "rent" and "sale" tags. Otherwise new ones are built with the intent's shopId. The
 * "isSale" extra picks the starting tab: sale goes through the radio listener, and rent is added
 * directly.
 */
package com.brinetro.activity.house;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brinetro.application.MyApplication;
import com.dravanix.activity.R;

@SuppressLint("NewApi")
public class HouseRentActivity extends Activity implements View.OnClickListener {
	private Button				back_btn;
	
	private HouseRentFragment	fra_rent;
	private HouseSaleFragment	fra_sale;
	private FragmentManager		fm;
	private RadioGroup			group;
	private RadioButton			radio1,radio2;
	private Context				context;
	
	/**
	 * Each branch hides the other fragment, then shows the chosen one, adding it under its tag the
	 * first time so onCreate can find it after recreation.
	 */
	private RadioGroup.OnCheckedChangeListener l_radio = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
				case R.id.rb_house1	:
					fm.beginTransaction().hide(fra_sale).commit();
					if(fra_rent.isAdded()){
						fm.beginTransaction().show(fra_rent).commit();
					}else{
						// Add and show are committed as two separate transactions, each queued in
						// this order.
						fm.beginTransaction().add(R.id.fl_house_content, fra_rent, "rent").commit();
						fm.beginTransaction().show(fra_rent).commit();
					}
					break;
				case R.id.rb_house2	:
					fm.beginTransaction().hide(fra_rent).commit();
					if(fra_sale.isAdded()){
						fm.beginTransaction().show(fra_sale).commit();
					}else{
						fm.beginTransaction().add(R.id.fl_house_content, fra_sale, "sale").commit();
						fm.beginTransaction().show(fra_sale).commit();
					}
					break;
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_rent);
		context = this;
		fm    = getFragmentManager();
		// The tag lookup happens only when restoring, so on a fresh start both fragments are built
		// below.
		fra_rent  = savedInstanceState != null ? (HouseRentFragment) fm.findFragmentByTag("rent") : null;
		fra_sale  = savedInstanceState != null ? (HouseSaleFragment) fm.findFragmentByTag("sale") : null;
		if(fra_rent == null) fra_rent  = new HouseRentFragment(getIntent().getStringExtra("shopId"));
		if(fra_sale == null) fra_sale  = new HouseSaleFragment(getIntent().getStringExtra("shopId"));
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		group     = (RadioGroup)findViewById(R.id.rg_house);
		radio1    = (RadioButton)findViewById(R.id.rb_house1);
		radio2    = (RadioButton)findViewById(R.id.rb_house2);
		group.setOnCheckedChangeListener(l_radio);
		back_btn.setOnClickListener(this);
		// The listener is registered before this point, so checking radio2 runs the sale branch
		// that adds the fragment. Registering it later would leave the container empty.
		if(getIntent().getBooleanExtra("isSale", false)){
			radio2.setChecked(true);
		}else{
			// A new fragment takes the add branch here; a restored one is only shown.
			if(fra_rent.isAdded()){
				fm.beginTransaction().show(fra_rent).commit();
			}else{
				fm.beginTransaction().add(R.id.fl_house_content, fra_rent, "rent").commit();
				fm.beginTransaction().show(fra_rent).commit();
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// The back button only closes this activity, and the fragments go with it.
			case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps	:
				finish();
			break;
		}
	}
	
	
}
