/*
 * Shows the splash screen while region data is prepared on a background thread, then opens the
 * home page with a zoom transition once that work has finished.
 */
package com.brinetro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brinetro.application.MyApplication;
import com.brinetro.db.SQLHandle;
import com.dravanix.activity.R;

/**
 * 启动页: 省市区表为空时从 assets 的脚本导入, 然后进入主页 BaseActivity.
 */
public class SplashActivity extends Activity {

	/** assets 中的省市区数据脚本, 一行一条语句 */
	public static final String REGION_SQL = "region.sql";

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent(SplashActivity.this, BaseActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_out_enter, R.anim.zoom_out_exit);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_splash);
		// 数据库操作放在子线程, 完成后回到主线程跳转
		new Thread(new Runnable() {
			@Override
			public void run() {
				initRegionData(SplashActivity.this);
				// Posted only after initRegionData returns, so the home page never opens before
				// the import attempt ends; the handler then starts it on the main thread.
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * 省市区三张表有一张为空时导入数据 (dataIsNull 在三张表都有数据时返回 true)
	 */
	public static void initRegionData(Context context) {
		SQLHandle sqlHandle = new SQLHandle(context);
		// The import runs only when dataIsNull returns false. Its result is logged, and startup
		// continues whether or not it succeeded.
		if (!sqlHandle.dataIsNull()) {
			boolean ok = sqlHandle.initRetailData(REGION_SQL, context);
			MyApplication.getInstance().logout("initRetailData--" + ok);
		}
		// Reached on both paths, so the helper is closed whether or not an import ran.
		sqlHandle.close();
	}
}
