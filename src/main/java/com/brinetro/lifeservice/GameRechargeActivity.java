/*
 * Shows the game recharge screen with one back button that finishes the activity. initUI must run
 * after setContentView, because the button is looked up in the inflated layout.
 */
package com.brinetro.lifeservice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dravanix.activity.R;

public class GameRechargeActivity extends Activity implements View.OnClickListener {

	Button back_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_recharge);
		initUI();
	}
	
	private void initUI() {
		back_btn = (Button)findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		// The activity itself is the listener, so taps on the button reach onClick below.
		back_btn.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			finish();
			break;

		default:
			break;
		}
	}

}
