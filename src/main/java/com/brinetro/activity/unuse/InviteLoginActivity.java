/*
 * Invitation landing screen with three buttons: one opens InviteShareActivity, one opens
 * InviteRewardActivity, and the back button finishes the screen. It only starts activities; it
 * sends no request and passes no extras.
 */
package com.brinetro.activity.unuse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brinetro.activity.my.InviteRewardActivity;
import com.brinetro.application.MyApplication;
import com.dravanix.activity.R;

public class InviteLoginActivity extends Activity implements View.OnClickListener {
	LinearLayout invite_detail_img;
	Button invite_now, invite_reward, back_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_invitelogin);
		initUI();
	}

	private void initUI() {
		invite_detail_img = (LinearLayout) findViewById(R.id.invite_detail_img);
		invite_now = (Button) findViewById(R.id.invite_now);
		invite_reward = (Button) findViewById(R.id.invite_reward);
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);

		invite_now.setOnClickListener(this);
		invite_reward.setOnClickListener(this);
		back_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The braces give this case its own scope, so its intent variable does not clash with the
		// one declared in the next case.
		case R.id.invite_now: {
			// 去邀请好友
			MyApplication.getInstance().getSharedPreferences()
					.getString("userId");
			Intent intent = new Intent(InviteLoginActivity.this,
					InviteShareActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.invite_reward:
			// Neither invite button finishes this screen, so pressing back on either target
			// returns here.
			Intent intent = new Intent(InviteLoginActivity.this,
					InviteRewardActivity.class);
			startActivity(intent);
			break;
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		}
	}
}
