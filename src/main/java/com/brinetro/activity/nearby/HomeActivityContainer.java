/*
 * Locks the screen to portrait before the base onCreate runs, then inflates the container layout;
 * everything shown comes from that layout, as no code here adds content.
 */
package com.brinetro.activity.nearby;

import android.app.FragmentManager;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dravanix.activity.R;

public class HomeActivityContainer extends FragmentActivity {
	FragmentManager fragmentManager;
	HomeActivity homeFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_container);
	}

}
