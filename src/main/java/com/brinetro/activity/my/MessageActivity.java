/*
 * Shows the installed version name, read from the package manager, and an HTML-formatted notice
 * from string resources, with a back button that closes the screen.
 */
package com.brinetro.activity.my;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinetro.application.MyApplication;
import com.dravanix.activity.R;

public class MessageActivity extends Activity implements View.OnClickListener 
{
	TextView vVersion;
	TextView vMessage;
	Button back_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_message);
		initUI();
	}

	private void initUI() 
	{
		vVersion = (TextView) findViewById(R.id.version_text);
		vMessage = (TextView) findViewById(R.id.message_content);
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		back_btn.setOnClickListener(this);
		String versionName = null;
		// If the package lookup fails, the stack trace is printed and versionName keeps its null
		// value.
		try {
			versionName = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		vVersion.setText("当前版本为：" + versionName);
		// Html.fromHtml turns the resource's markup into styled text before it is shown.
		vMessage.setText(Html.fromHtml(getResources().getString(R.string.version_message)));
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			finish();
			break;

		default:
			break;
		}
	}
}
