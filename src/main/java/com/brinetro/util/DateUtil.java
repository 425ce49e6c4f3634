/*
 * Formats Date or Calendar values with a pattern and converts a time string from one pattern to
 * another, returning an empty string when parsing fails.
 */
package com.brinetro.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期格式转换.
 */
public class DateUtil {

	/** 按 pattern 格式化日期 */
	public static String Date2String(Date date, String pattern) {
		// A new SimpleDateFormat is built per call, since that class is not safe to share between
		// threads.
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 按 pattern 格式化日期 */
	public static String Date2String(Calendar calendar, String pattern) {
		return Date2String(calendar.getTime(), pattern);
	}

	/**
	 * 把 fromPattern 格式的时间串转成 toPattern 格式; 解析失败返回 "".
	 */
	public static String changeFormat(String value, String fromPattern, String toPattern) {
		try {
			return Date2String(new SimpleDateFormat(fromPattern).parse(value), toPattern);
		} catch (ParseException e) {
			return "";
		}
	}
}
