// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), the billing service. It answers unpaid: pay()
// returns resultStatus 6001 (the user cancelled). Only a test may set PayTask.paid, and then pay()
// returns resultStatus 9000 with the order string as the result. An account is taken to exist, so the
// app goes on to ask for payment.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** For tests only: true makes pay() succeed. */
	public static volatile boolean paid = false;

	public PayTask(Activity activity) {
	}

	public boolean checkAccountIfExist() {
		return true;
	}

	/** Blocks like the real call, so callers run it on a worker thread; answers in Alipay's result format. */
	public String pay(String payInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
