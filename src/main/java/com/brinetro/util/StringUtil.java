package com.brinetro.util;

/**
 * 字符串工具.
 */
public class StringUtil {

	/** null 或 "" 时返回 true */
	public static boolean isEmpty(String str) {
		// null is checked first, so length() is never called on null. A whitespace-only string
		// counts as not empty.
		return str == null || str.length() == 0;
	}
}
