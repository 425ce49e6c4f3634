/*
 * Shows the community notice screen: it registers itself with MyApplication, loads its layout and
 * closes when the back button is pressed.
 */
package com.brinetro.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brinetro.application.MyApplication;
import com.dravanix.activity.R;

/**
 * 社区服务-通告
 *
 */
public class CommunityNoticeActivity extends Activity implements View.OnClickListener{
	
	Button back_btn;
	Intent intent;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_community_notice);
		initUI();
	}

	private void initUI() {
		back_btn=(Button)findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		back_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button finishes the activity; clicks from other views are ignored.
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		}
	}
}
