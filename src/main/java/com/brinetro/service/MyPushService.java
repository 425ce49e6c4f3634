package com.brinetro.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.brinetro.activity.my.MyMsgActivity;
import com.brinetro.application.MyApplication;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.dravanix.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

public class MyPushService extends Service {
	private boolean isExit = false;
	public static final String netACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	PendingIntent contentIntent;
	NotificationManager mNotificationManager;
	Notification notification;
	Context contextIntent;
	Intent intent, notificationIntent;
	Handler handler;
	private static final long DEFAULT_LOOP_TIME = 60 * 1000;
	// 通知栏滚动提示文字
	private static CharSequence TICKERTEXT = "智慧我家推送";
	private long when;// 通知的时间

	/**
	 * 关闭后台服务
	 */
	public static void actionStop(Context ctx) {
		try {
			Intent i = new Intent(ctx, MyPushService.class);
			ctx.stopService(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 启动后台服务
	 */
	public static void actionStart(Context ctx) {
		try {
			Intent i = new Intent(ctx, MyPushService.class);
			ctx.startService(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		new LoopThread(0).start();
		try {
			contextIntent = getApplicationContext();
			notificationIntent = new Intent(this, MyMsgActivity.class);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// 如果与服务器正常连接
					new LoopThread(DEFAULT_LOOP_TIME).start();
					break;
				case 2:
					try {
						JSONObject jsb = new JSONObject(msg.obj.toString());
						showMsg(jsb.getString("title"), jsb.getString("content"));
						Log.d("myTest", "the msgnum received in MyPushServise is:"+jsb.getString("count"));
						MyApplication.getInstance().getSharedPreferences().setString("msgnum", jsb.getString("count"));
						// 广播本地消息数量
						Intent mIntent = new Intent("1");
						mIntent.putExtra("num",jsb.getString("count"));
						MyApplication.getInstance().logout("未读数量："+jsb.getString("count"));
						MyApplication.getInstance().getApplicationContext()
								.sendBroadcast(mIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 3:
					// 账户信息错误
					try {
						if (!"".equals(MyApplication.getInstance()
								.getSharedPreferences().getString("shopId"))
								&& MyApplication.getInstance()
										.getSharedPreferences()
										.getString("shopId") != null) {
							MyApplication.getInstance()
									.getSharedPreferences()
									.setString("shopId", "");
						}
						if (!"".equals(MyApplication.getInstance()
								.getSharedPreferences()
								.getString("loginSign"))
								&& MyApplication.getInstance()
										.getSharedPreferences()
										.getString("loginSign") != null) {
							MyApplication.getInstance()
									.getSharedPreferences()
									.setString("loginSign", "");
						}						
						if (!"".equals(MyApplication.getInstance()
								.getSharedPreferences()
								.getString("userId"))
								&& MyApplication.getInstance()
										.getSharedPreferences()
										.getString("userId") != null) {
							MyApplication.getInstance()
									.getSharedPreferences()
									.setString("userId", "");
						}						
						if (!"".equals(MyApplication.getInstance()
								.getSharedPreferences()
								.getString("mobile"))
								&& MyApplication.getInstance()
										.getSharedPreferences()
										.getString("mobile") != null) {
							MyApplication.getInstance()
									.getSharedPreferences()
									.setString("mobile", "");
						}						
						if (!"".equals(MyApplication.getInstance()
								.getSharedPreferences()
								.getString("cartNums"))
								&& MyApplication.getInstance()
										.getSharedPreferences()
										.getString("cartNums") != null) {
							MyApplication.getInstance()
									.getSharedPreferences()
									.setString("cartNums", "");
						}
						stopSelf();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 4:
					new LoopThread(DEFAULT_LOOP_TIME).start();
					break;
				case 5:
					new LoopThread(DEFAULT_LOOP_TIME).start();
					break;
				}
			}
		};
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void showMsg(CharSequence contentTitle, CharSequence contentText) {
		try {
			when = System.currentTimeMillis();
			notification = new Notification(R.drawable.logo_xin, TICKERTEXT,
					when);
			notification.setLatestEventInfo(contextIntent, contentTitle,
					contentText, contentIntent);
			// 用户点击通知栏中的消息，它自动被清除
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// 设置默认的通知方式，这里使用默认声音
			notification.defaults = Notification.DEFAULT_SOUND;
			// 显示一个通知 ,传入Id
			mNotificationManager.notify(1, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		try {
			isExit = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	public class LoopThread extends Thread {
		private long loopTime = 0;

		public LoopThread(long loopTime) {
			this.loopTime = loopTime;
		}

		@Override
		public void run() {
			try {
				if (loopTime > 0) {
					Thread.sleep(loopTime);
				}
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			if (!isExit)
				isLogingOut();
		}
	}

	private void sendToHandler(int what, String msg) {
		if (handler != null) {
			Message message = handler.obtainMessage();
			message.obj = msg;
			message.what = what;
			handler.sendMessage(message);
		}
	}

	private void isLogingOut() {
		try {
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			mHashMap.put("terminalId", MyApplication.terminalID);
			mHashMap.put("model", MyApplication.model);
			mHashMap.put("channelId", Contacts.channelId);
			mHashMap.put("userId", MyApplication.getInstance()
					.getSharedPreferences().getString("userId"));
			mHashMap.put("loginSign", MyApplication.getInstance()
					.getSharedPreferences().getString("loginSign"));
			AsyncRunner.getInstance().request(Contacts.IS_LOGIN, "POST",
					mHashMap.entrySet(), new AsyncListener() {
						@Override
						public void onException(Object exceptionInfo) {
						}

						@Override
						public void onComplete(String values) {
							try {
								MyApplication.getInstance().logout(
										"islogin--" + values);
								JSONObject jsonObject = new JSONObject(values);
								// 0-账户信息错误，1-账户信息正确
								if (jsonObject.getString("code")
										.equals("1")) {
									sendToHandler(1, "正确");
								} else {
									sendToHandler(3, "被挤");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo[] info = cm.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
