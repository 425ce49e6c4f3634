/*
 * Holds a Context and returns the absolute path of the primary external storage directory.
 */
package com.brinetro.util;

import android.content.Context;
import android.os.Environment;

/**
 * 通用工具.
 */
public class CommonUtil {

	private Context context;

	public CommonUtil(Context context) {
		this.context = context;
	}

	/** SD 卡根目录 */
	public String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
