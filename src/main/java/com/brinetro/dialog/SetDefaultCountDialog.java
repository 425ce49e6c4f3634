/*
 * Confirmation dialog with yes and cancel. The answer goes to Callback.isSet together with a
 * position, and the dialog then closes. The message starts with a fixed text from initUI.
 * setPOsition or setBindCount replace it, so whichever of them runs last decides the text shown.
 */
package com.brinetro.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravanix.activity.R;

public class SetDefaultCountDialog extends BaseDialog implements
		View.OnClickListener {
	Callback mCallback = null;
	TextView yes;
	TextView cancel;
	TextView detail;
	/**
	 * Default sent back when setPOsition is never called, so callers that need a real index must
	 * set it.
	 */
	int position = 100;

	public interface Callback {
		public void isSet(boolean isDefault, int position);
	}

	public SetDefaultCountDialog(Context context) {
		super(context);
		this.context = context;
		initUI();
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	/**
	 * Also replaces the message text, so calling setBindCount afterwards overwrites it.
	 */
	public void setPOsition(int position) {
		this.position = position;
		detail.setText("您确定要删除这张图片介绍？");
	}

	Context context;

	public void initUI() {
		View v = this.getLayoutInflater().inflate(
				R.layout.dialog_set_defaultcount, null, false);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		cancel = (TextView) v.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		yes = (TextView) v.findViewById(R.id.yes);
		yes.setOnClickListener(this);
		detail = (TextView) v.findViewById(R.id.detail);

		detail.setText("确定绑定此银行卡为默认支付卡？");

		this.addContentView(v, lp);

	}

	public void setBindCount(String history) {
		// Puts history into the format string resource bank_histoty; the position is left
		// unchanged.
		detail.setText(String.format(context.getString(R.string.bank_histoty),
				history));
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.yes:
			// Both answers call mCallback before dismiss and without a null check, so setCallback
			// must come first.
			mCallback.isSet(true, position);
			dismiss();
			break;

		case R.id.cancel:
			mCallback.isSet(false, position);
			dismiss();
			break;

		default:
			break;
		}
	}
}
