/*
 * Keeps a push-binding flag in the default shared preferences, reads string meta-data from the
 * application's manifest entry, and holds a static log string.
 */
package com.brinetro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * 百度推送辅助: 绑定标记、读取 AndroidManifest 中的 meta-data、推送日志缓存.
 */
public class BaiduUtils {

	/** 推送日志缓存 */
	public static String logStringCache = "";

	/** 是否已绑定推送 (未绑定过时为 false) */
	public static boolean hasBind(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean("bind_flag", false);
	}

	public static void setBind(Context context, boolean flag) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes synchronously, so hasBind sees the new value, under the same "bind_flag"
		// key, as soon as this returns.
		sp.edit().putBoolean("bind_flag", flag).commit();
	}

	/** 读取 application 的 meta-data 值, 没有时返回 null */
	public static String getMetaValue(Context context, String metaKey) {
		String value = null;
		try {
			// GET_META_DATA is required or metaData is left unset. A missing package only prints
			// the trace, and the method then returns null, as it does when there is no meta-data
			// or no such key.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (metaData != null) {
				value = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}
}
