/*
 * Feedback screen: onCreate builds the views, and a text watcher on the content box refreshes a
 * counter of the form n/100 after every edit. The back button and the submit button each close the
 * activity through finish.
 */
package com.brinetro.activity.my;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinetro.application.MyApplication;
import com.dravanix.activity.R;

public class FeedBackActivity extends Activity implements View.OnClickListener{
	Button back_btn,submit;
	private EditText content,contactInfo;
	TextView textNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);// 退出程序时退出
		setContentView(R.layout.activity_feedback);
		initUI();
	}
	private void initUI() {
		content = (EditText)findViewById(R.id.content);
		contactInfo = (EditText)findViewById(R.id.contact_way);
		back_btn = (Button)findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		submit =(Button)findViewById(R.id.btn_submit);
		
		textNum =(TextView)findViewById(R.id.textNum);
		
		// Registered after textNum is found, because the watcher writes to it on every edit.
		content.addTextChangedListener(contentWatcher);
		
		back_btn.setOnClickListener(this);
		submit.setOnClickListener(this);
	}
	int beforeLen,afterLen;
	private TextWatcher contentWatcher = new TextWatcher() {
		// Reads the whole current length each time, so 37 characters show 37/100. The watcher
		// itself neither trims nor blocks input.
		@Override
		public void afterTextChanged(Editable s) {
			afterLen = s.length();
			Log.d("myTest", "the content after changed is:" + afterLen);
			textNum.setText(afterLen+"/100");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			beforeLen= s.length();
			Log.d("myTest", "the content before changed is:" + afterLen);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				Log.d("myTest", "the content changing is:" + s.length());
			} catch (Exception e) {
			}
		}

	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		case R.id.btn_submit:
			finish();
			break;
		}
	}

}
