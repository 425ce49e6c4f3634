/*
 * Routes an app launch: on first run it opens WelcomeActivity and clears the "isfirst" flag,
 * otherwise it opens SplashActivity, and it finishes itself either way.
 */
package com.brinetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brinetro.application.MyApplication;
import com.dravanix.activity.R;

public class FirstStart1Activity extends Activity{
	
	private boolean isFirst ;
	private Intent intent ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 MyApplication.getInstance().addActivity(this);
		// A launch intent without an action is closed at once and its package is logged.
		if(getIntent().getAction() == null) {
            finish();
            MyApplication.getInstance().logout("action--null:"+getIntent().getPackage());
        }else {
        	isFirst = MyApplication.getInstance().getSharedPreferences().getBoolean("isfirst");
            MyApplication.getInstance().logout("isfirst--"+isFirst);
            if(isFirst) {
            	onActivity(WelcomeActivity.class);
            	// Cleared after the welcome screen starts, so later launches go to SplashActivity.
            	MyApplication.getInstance().getSharedPreferences().setBoolean("isfirst", false);
            }
        	else onActivity(SplashActivity.class);
        }
	}

	 /**
	  * Starts cls with a zoom transition, then finishes this activity so it does not stay in the
	  * back stack.
	  */
	 public void onActivity(Class<?> cls){
		  intent = new Intent();
			intent.setClass(this, cls);
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_out_enter, R.anim.zoom_out_exit);
			finish();
	 }
}
