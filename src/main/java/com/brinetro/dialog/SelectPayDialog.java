/*
 * Lets the user pick one of three payment rows, each mapped to one Callback method that gets the
 * order data saved by setOrderId. Every click, including the close icon, dismisses the dialog
 * first, and then the matching callback runs if one is set. setAlipayGone hides the second row so
 * that only two choices remain.
 */
package com.brinetro.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravanix.activity.R;

public class SelectPayDialog extends BaseDialog implements View.OnClickListener {
	Callback mCallback = null;
	LinearLayout ll_pay1;
	LinearLayout ll_pay2;
	LinearLayout ll_pay3;
	ImageView close;
	private String order_id;
	private String order_amount;
	private String pay_amount;
	/**
	 * Sent back with each payment callback; it stays 0 unless the four-argument setOrderId sets
	 * it.
	 */
	int position;
	int log = 1;

	public interface Callback {
		public void pay(String order_id, String order_amount,
				String pay_amount, int position);

		public void payZhifu(String order_id, String order_amount,
				String pay_amount, int position);

		public void payWx(String order_id, String order_amount,
				String pay_amount, int position);
	}

	public SelectPayDialog(Context context) {
		super(context);
		this.context = context;
		initUI();
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	/**
	 * Leaves position at its earlier value, so a reused dialog reports the last position that was
	 * set.
	 */
	public void setOrderId(String order_id, String order_amount,
			String pay_amount) {
		this.order_id = order_id;
		this.order_amount = order_amount;
		this.pay_amount = pay_amount;

	}

	public void setOrderId(String order_id, String order_amount,
			String pay_amount, int pos) {
		this.order_id = order_id;
		this.order_amount = order_amount;
		this.pay_amount = pay_amount;
		position = pos;
	}

	public void setAlipayGone() {
		// Only hides the row; its click handling stays in onClick.
		ll_pay2.setVisibility(View.GONE);
	}

	Context context;

	public void initUI() {
		View v = this.getLayoutInflater().inflate(R.layout.dialog_select_pay,
				null, false);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		ll_pay1 = (LinearLayout) v.findViewById(R.id.ll_pay1);
		ll_pay2 = (LinearLayout) v.findViewById(R.id.ll_pay2);
		ll_pay3 = (LinearLayout) v.findViewById(R.id.ll_pay3);
		close = (ImageView) v.findViewById(R.id.iv_close);

		ll_pay1.setOnClickListener(this);
		ll_pay2.setOnClickListener(this);
		ll_pay3.setOnClickListener(this);
		close.setOnClickListener(this);

		this.addContentView(v, lp);

	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
	}

	@Override
	public void onClick(View v) {
		// Dismisses before the switch, so any click closes the dialog, and the close icon needs no
		// case of its own.
		dismiss();
		switch (v.getId()) {
		case R.id.ll_pay1:
			// Without a callback, tapping a row only closes the dialog.
			if (mCallback != null) {
				mCallback.pay(order_id, order_amount, pay_amount, position);
			}
			break;
		case R.id.ll_pay2:
			if (mCallback != null) {
				mCallback.payZhifu(order_id, order_amount, pay_amount, position);
			}
			break;
		case R.id.ll_pay3:
			if (mCallback != null) {
				mCallback.payWx(order_id, order_amount, pay_amount, position);
			}
			break;

		default:
			break;
		}
	}
}
