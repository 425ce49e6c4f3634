// Stand-in for the UnionPay SDK (com.unionpay.uppay.PayActivity), the payment screen: it finishes at once
// with the extra "pay_result", "cancel" unless a test has set UPPayAssistEx.paid ("success").
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", UPPayAssistEx.paid ? "success" : "cancel");
		setResult(RESULT_OK, data);
		finish();
	}
}
