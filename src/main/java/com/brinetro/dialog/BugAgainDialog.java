/*
 * Shows a single-button dialog from the dialog_bug_again layout; tapping the button calls the
 * Callback and then closes the dialog.
 */
package com.brinetro.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravanix.activity.R;

public class BugAgainDialog extends BaseDialog implements View.OnClickListener {
	int pos;
	int num;
	Callback mCallback = null;
	Context context;
	TextView yes;

	public BugAgainDialog(Context context) {
		super(context);
		this.context = context;
		initUI();
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	public void initUI() {
		View v = getLayoutInflater().inflate(R.layout.dialog_bug_again, null, false);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
				);
		yes = (TextView) v.findViewById(R.id.yes);
		yes.setOnClickListener(this);
		addContentView(v, lp);
	}

	public void setInt(int pos) {
		this.pos = pos;
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Only the yes button has a listener, so this is the only case; mCallback must be set
			// beforehand.
			case R.id.yes://去结算
				mCallback.goShoppingconfirm();
				dismiss();
				break;
		}
	}

	/**
	 * Same shape as AddShoppingCartDialog's Callback but a separate type, so a host implements
	 * each one on its own.
	 */
	public interface Callback {
		public void goShoppingconfirm();
	}
}
