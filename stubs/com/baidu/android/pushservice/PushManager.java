// Stand-in for the Baidu push SDK (com.baidu.android.pushservice.PushManager), the push server's client:
// startWork binds the device and hands the bind result to the app's push receiver as the push service
// does, by a broadcast (action com.baidu.android.pushservice.action.RECEIVE, method "method_bind") to
// the app's own package. The user and channel ids are generated once a process; with no api key the
// bind fails (error 30602).
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.Random;

public class PushManager {

	private static final Random RANDOM = new Random();
	private static final String USER_ID = String.valueOf(1000000000000000000L + (RANDOM.nextLong() & 0x7ffffffffffffffL));
	private static final String CHANNEL_ID = String.valueOf(3000000000000000000L + (RANDOM.nextLong() & 0x7ffffffffffffffL));

	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = new Intent("com.baidu.android.pushservice.action.RECEIVE");
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", "method_bind");
		intent.putExtra("request_id", String.valueOf(RANDOM.nextInt(Integer.MAX_VALUE)));
		if (apiKey == null || apiKey.length() == 0) {
			intent.putExtra("error_msg", 30602);
		} else {
			intent.putExtra("error_msg", 0);
			intent.putExtra("appid", String.valueOf(apiKey.hashCode() & Integer.MAX_VALUE));
			intent.putExtra("user_id", USER_ID);
			intent.putExtra("channel_id", CHANNEL_ID);
		}
		context.sendBroadcast(intent);
	}
}
