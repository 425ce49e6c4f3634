/*
 * Shows the movie screen; its only behavior is a back button that is found after setContentView
 * and whose tap finishes the activity.
 */
package com.brinetro.lifeservice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dravanix.activity.R;

public class MovieActivity extends Activity implements View.OnClickListener {

	Button back_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie);
		initUI();
	}
	
	private void initUI() {
		back_btn = (Button)findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		back_btn.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			// Finishing removes this screen and returns the user to the previous one.
			finish();
			break;

		default:
			break;
		}
	}

}
