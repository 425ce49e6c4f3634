/*
 * Asks whether an image should come from the camera or from local storage. The answer is passed to
 * SelectCallBack as a boolean, true for camera and false for local, and the dialog then closes.
 * The cancel button only closes the dialog. setCallBack must run before either choice is tapped,
 * because callBack is used without a null check.
 */
package com.brinetro.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravanix.activity.R;

public class SelectUpImgDialog extends BaseDialog implements View.OnClickListener {
	Button cancel_btn;
	TextView photo_btn;
	TextView local_btn;
	/**
	 * Holds the last choice made; it is set just before the callback runs.
	 */
	boolean isOpenPhoto = false;
	SelectCallBack callBack;
	Context context;

	public SelectUpImgDialog(Context context) {
		super(context);
		this.context = context;
		initUI();
	}

	public void setCallBack(SelectCallBack callBack) {
		this.callBack = callBack;
	}

	private void initUI() {
		View v = this.getLayoutInflater().inflate(R.layout.dialog_select_img,
				null, false);
		cancel_btn = (Button) v.findViewById(com.baidu.navisdk.R.string.nsdk_string_route_plan_lack_data_12);
		local_btn = (TextView) v.findViewById(R.id.local_btn);
		photo_btn = (TextView) v.findViewById(R.id.photo_btn);
		cancel_btn.setOnClickListener(this);
		local_btn.setOnClickListener(this);
		photo_btn.setOnClickListener(this);
		// Full width and content height, so the content spans the dialog's width.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.addContentView(v, lp);
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
	}

	@Override
	public void onClick(View v) {
		// The callback runs before dismiss in both choice cases, and a cancel tap dismisses
		// without calling back.
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_route_plan_lack_data_12:
			dismiss();
			break;
		case R.id.photo_btn:
			isOpenPhoto = true;
			callBack.callBack(isOpenPhoto);
			dismiss();
			break;
		case R.id.local_btn:
			isOpenPhoto = false;
			callBack.callBack(isOpenPhoto);
			dismiss();
			break;
		}
	}

	public interface SelectCallBack {
		public void callBack(boolean isOpenPhoto);
	}
}
