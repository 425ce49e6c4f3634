// Stand-in for the UnionPay SDK (com.unionpay.UPPayAssistEx), the billing service: startPayByJAR opens the
// given pay activity (com.unionpay.uppay.PayActivity) for a result, which comes back to the caller's
// onActivityResult as the extra "pay_result". It answers unpaid ("cancel"); only a test may set
// UPPayAssistEx.paid, and then the answer is "success".
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	/** For tests only: true makes the payment succeed. */
	public static volatile boolean paid = false;

	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String orderInfo, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", orderInfo);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, 10);
	}
}
