/*
 * Shows a two-button confirmation dialog built from the add_shoppingcart_dialog layout. The
 * confirm button reports back through the Callback, and both buttons close the dialog.
 */
package com.brinetro.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravanix.activity.R;

public class AddShoppingCartDialog extends BaseDialog implements View.OnClickListener {

	TextView yes, cancel;
	int pos;
	int num;
	Callback mCallback = null;
	Context context;

	public AddShoppingCartDialog(Context context) {
		super(context);
		this.context = context;
		// initUI runs from the constructor, so the views exist before any setter is called.
		initUI();
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	public void initUI() {
		View v = getLayoutInflater().inflate(R.layout.add_shoppingcart_dialog, null, false);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
				);

		cancel = (TextView) v.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);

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
			// setCallback must be called before the dialog is used, because this branch calls
			// mCallback without a null check.
			case R.id.yes://去结算
				mCallback.goShoppingconfirm();
				dismiss();
				break;
			case R.id.cancel:
				dismiss();
				break;
		}
	}

	/**
	 * Implemented by the host to go on to checkout once the user confirms.
	 */
	public interface Callback {
		public void goShoppingconfirm();
	}
}
