/*
 * Routes every message to MyApplication's shared toast; the resource overload first resolves the
 * string with the given context.
 */
package com.brinetro.util;

import android.content.Context;

import com.brinetro.application.MyApplication;

/**
 * 提示信息, 用 MyApplication 中共用的一个 Toast 显示.
 */
public class ToastUtil {

	public static void showToast(Context context, String msg) {
		MyApplication.getInstance().showToast(msg);
	}

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}
}
