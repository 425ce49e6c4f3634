/*
 * Utility bills screen that, as shown, only wires a back button which closes the activity.
 */
package com.brinetro.lifeservice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brinetro.application.MyApplication;
import com.dravanix.activity.R;

public class UtilityBillsActivity extends Activity implements View.OnClickListener{
	
	Button back_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_utility_bills);
		 
		initUI();
	}
	private void initUI() {
		// The id comes from the navisdk R.string class and must match the case constant in
		// onClick.
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		back_btn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			this.finish();
			break;

		default:
			break;
		}
	}
}
