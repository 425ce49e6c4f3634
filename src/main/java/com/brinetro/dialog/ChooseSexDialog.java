/*
 * Lets the user pick a sex from three options in the dialog_choose_sex layout and passes the
 * choice to SetSexCallback as a fixed Chinese label. The close icon shuts the dialog without a
 * choice.
 */
package com.brinetro.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravanix.activity.R;

public class ChooseSexDialog extends BaseDialog implements View.OnClickListener {

	TextView btn_man ,btn_woman ,btn_unknow;
	SetSexCallback mCallback;
	ImageView btn_close;
	Button close_btn;
	Context context;
	
	public ChooseSexDialog(Context context) {
		super(context);
		this.context = context;
		initUI();
	}
	
	public void initUI() {
		View v = getLayoutInflater().inflate(R.layout.dialog_choose_sex, null, false);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
				);
		btn_man = (TextView) v.findViewById(R.id.btn_man);
		btn_woman = (TextView) v.findViewById(R.id.btn_woman);
		btn_unknow = (TextView) v.findViewById(R.id.btn_unknow);
		btn_close = (ImageView) v.findViewById(R.id.iv_close);
		
		// Only these four views get listeners, so onClick handles exactly their ids.
		btn_man.setOnClickListener(this);
		btn_woman.setOnClickListener(this);
		btn_unknow.setOnClickListener(this);
		btn_close.setOnClickListener(this);

		addContentView(v, lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_close:
				dismiss();
				break;
			// Each option sends its display text, 男 (male), 女 (female) or 保密 (undisclosed), so the
			// receiver gets the label itself rather than a code; the callback must be set before
			// any option is tapped.
			case R.id.btn_man:
				mCallback.setSex("男");
				dismiss();
				break;
			case R.id.btn_woman:
				mCallback.setSex("女");
				dismiss();
				break;
			case R.id.btn_unknow:
				mCallback.setSex("保密");
				dismiss();
				break;
		}
	}
	
	/**
	 * Called once per choice, just before the dialog dismisses itself.
	 */
	public interface SetSexCallback{
		public void setSex(String sex);
	}
	
	public void setCallback(SetSexCallback callback) {
		this.mCallback = callback;
	}
}
