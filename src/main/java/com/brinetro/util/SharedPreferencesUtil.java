/*
 * Wraps one private SharedPreferences file named at construction. Its string, boolean and int
 * setters commit synchronously, so a read straight after a write sees the value.
 */
package com.brinetro.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置读写, 存于一个 SharedPreferences 文件 (文件名由构造时传入).
 */
public class SharedPreferencesUtil {

	private SharedPreferences sp;

	public SharedPreferencesUtil(Context context, String fileName) {
		sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/** 未保存过的键返回 "" */
	public String getString(String key) {
		return sp.getString(key, "");
	}

	public void setString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	/** 未保存过的键返回 true (如首次启动的 "isfirst") */
	public boolean getBoolean(String key) {
		// Defaults to true rather than false for a key that was never written.
		return sp.getBoolean(key, true);
	}

	public void setBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public void setInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}
}
