/*
 * Dialog-style screen shown when the session ends. The "type" extra, default 1, chooses between a
 * re-login prompt with two buttons and a notice that the account is disabled, which keeps only the
 * confirm button.
 */
package com.brinetro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brinetro.activity.my.LoginActivity;
import com.dravanix.activity.R;

public class LoginAgainActivity extends Activity implements View.OnClickListener{

	private Context context;
	TextView title,yes,no;
	String title_text = "";
	private int type = 1;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_del_shoppingcar);
		// Any value other than 1 is treated as the disabled-account case.
		type = getIntent().getIntExtra("type", 1);
		if(type==1){
			title_text = "您的账号在另一手机上登录，是否重新登录？";
		}else{
			title_text = "您的账号已被停用，如有疑问，请联系我们！";
		}
		initUI();
	}
	
	private void initUI(){
		context = this;
		title = (TextView)findViewById(R.id.title_text);
		title.setText(title_text);
		yes = (TextView)findViewById(R.id.yes);
		no = (TextView)findViewById(R.id.no);
		if(type==1){
			yes.setText("重新登录");
			no.setText("取消");
		}else{
			no.setVisibility(View.GONE);
		}
		no.setOnClickListener(this);
		yes.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yes:
			// Only the re-login case opens the login screen; in the disabled case the confirm
			// button just closes this screen.
			if(type==1){
				Intent intent = new Intent(context,LoginActivity.class);
				context.startActivity(intent);
			}
			finish();
			break;

		case R.id.no:
			finish();
			break;
		default:
			break;
		}
	}
	
}
