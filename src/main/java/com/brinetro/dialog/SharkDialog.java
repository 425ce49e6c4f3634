/*
 * Result popup for a shake: setContent fills the text fields according to a result code, and the
 * close icon dismisses the dialog and then notifies SharkDialogCallback. A code other than
 * TAG_SHARK_END is treated as a normal result that shows the given text.
 */
package com.brinetro.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravanix.activity.R;

public class SharkDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * resultCode values for setContent; only TAG_SHARK_END is compared, so any other value takes
	 * the normal path.
	 */
	public static final int TAG_SHARK_NORMAL = 0;
	public static final int TAG_SHARK_END = 1;

	SharkDialogCallback mCallback;

	public static interface SharkDialogCallback {
		public void onCloseBtnClick();
	}

	ImageView vClose;
	Context context;
	TextView vSharkContent;
	TextView shark1;
	TextView shark2;

	public SharkDialog(Context context) {
		super(context);
		this.context = context;
		InitUI();
	}

	public void setCallback(SharkDialogCallback mCallback) {
		this.mCallback = mCallback;
	}

	private void InitUI() {
		View v = this.getLayoutInflater().inflate(R.layout.dialog_shark, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		vClose = (ImageView) v.findViewById(R.id.close);
		vSharkContent = (TextView) v.findViewById(R.id.shark_content);
		shark1 = (TextView) v.findViewById(R.id.shark1);
		shark2 = (TextView) v.findViewById(R.id.shark2);
		vClose.setOnClickListener(this);
		addContentView(v, lp);
	}

	public void setContent(int resultCode, String s) {
		// The end case rewrites only shark1, so vSharkContent and shark2 keep any text set earlier
		// on a reused dialog.
		if (resultCode == TAG_SHARK_END) {
			shark1.setText("每天只有三次机会，明天记得来哦！");
		} else {
			vSharkContent.setText(s);
			shark1.setText("恭喜您摇到");
			shark2.setText("个积分");
		}
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.close) {
			// Dismisses before notifying; mCallback has no null check, so setCallback must come
			// before a close tap.
			dismiss();
			mCallback.onCloseBtnClick();
		} 
	}

	@Override
	public void dismiss() {
		// Only delegates; the close callback is sent from onClick, not here.
		super.dismiss();
	}

}
