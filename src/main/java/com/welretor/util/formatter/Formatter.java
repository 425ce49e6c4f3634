/*
 * Provides formatting helpers used across the app. It converts full-width characters to
 * half-width, formats timestamps, does two-decimal money arithmetic through BigDecimal with
 * half-even rounding, converts between px and dp using the display density, builds chat-style
 * timeline labels, and reads screen dimensions independent of orientation. The static formatTime
 * keeps one shared Date and SimpleDateFormat across all calls, and formatTime2Timeline delegates
 * its date output to it.
 */
package com.welretor.util.formatter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Formatter {
	/**
	 * 获取屏幕的像素密度
	 */
	private static float getScreenDensity(Context context) {
		DisplayMetrics dm;
		dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		// Density is the scale factor against the 160 dpi baseline, so it is 1.5 on a 240 dpi
		// screen; px2dip and dip2px read it again on every call.
		return dm.density;
	}
	public static String changDBC(String input) {     
		// A null input gives back null rather than an empty string.
		if (input != null){
			char c[] = input.toCharArray();     
			for (int i = 0; i < c.length; i++) {     
			    // Only U+3000 and U+FF01 to U+FF5E change. The latter are shifted down by 65248
			    // onto ASCII 0x21 to 0x7E, so U+FF21 (65313) becomes 65, which is 'A'; all other
			    // characters are copied unchanged.
			    if (c[i] == '\u3000') {     
			        c[i] = ' ';     
			    } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {     
			        c[i] = (char) (c[i] - 65248);    
			    }     
			}     
			return new String(c);
		}
		return null;
	}
	/**
	 * Both objects are shared by every formatTime call, so the pattern persists between calls;
	 * each call therefore reapplies its own pattern before formatting.
	 */
	private static Date date=new Date();
	private static SimpleDateFormat dateFormat=null;
	public static String formatTime(long t, String formatType) {
		if(dateFormat==null){
			dateFormat = new SimpleDateFormat();
		}
		if(formatType==null){
			dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
		}else{
			dateFormat.applyPattern(formatType);
		}
		date.setTime(t);
		return dateFormat.format(date);
	}

	/**
	 * 为了解决运算无招的四舍五入 多个double相加
	 * 
	 * @param number
	 */
	public String DoubleAdd(double... number) {
		// Rounding happens after every addition, not once at the end: 0.005 + 0.005 rounds to 0.00
		// at each step and returns "0.00", where summing first would give "0.01". An empty
		// argument list returns "0.00".
		double re = 0;
		for (int i = 0; i < number.length; i++) {
			double temp = number[i];
			re = BigDecimal.valueOf(re)
					.add(BigDecimal.valueOf(temp))
					.setScale(2, RoundingMode.HALF_EVEN).doubleValue();
		}
		return BigDecimal.valueOf(re).setScale(2, RoundingMode.HALF_EVEN)
				.toString();
	}
	
	/**
	 * 为了解决运算无招的四舍五入 double的乘法
	 * 价格和数量的乘法
	 * @param price  价格
	 * @param number  数量
	 */
	public String DoubleMulInt(double price, int number) {
		// The product goes back through double before scaling, so 19.99 × 3 gives 59.97 and
		// returns "59.97".
		double re = BigDecimal.valueOf(price)
				.multiply(BigDecimal.valueOf(number)).doubleValue();
		return BigDecimal.valueOf(re).setScale(2, RoundingMode.HALF_EVEN)
				.toString();
	}

	/**
	 * 为了解决运算无招的四舍五入 double的减法 i-j
	 */
	public String DoubleSubtract(double i, double j) {
		return BigDecimal.valueOf(i).subtract(BigDecimal.valueOf(j))
				.setScale(2, RoundingMode.HALF_EVEN).toString();
	}

	public double StringToDouble(String param) {
		// BigDecimal.valueOf reads the double through its shortest decimal string, so "2.345"
		// rounds half-even to 2.34. Null or non-numeric text throws from new BigDecimal.
		return BigDecimal
				.valueOf(new BigDecimal(param).doubleValue())
				.setScale(2, RoundingMode.HALF_EVEN).doubleValue();
	}

	public String setDoubleForDecimal(double number,int decimal) {
		return BigDecimal.valueOf(number).setScale(decimal, RoundingMode.HALF_EVEN).toString();
	}

	public int px2dip(Context context, int pxValue) {
		final float scale = getScreenDensity(context);
		// Adding 0.5 and then truncating rounds positive results half up: at density 2.0, 101 px
		// gives 50.5 + 0.5, which truncates to 51.
		return (int) (pxValue / scale + 0.5f);
	}

	public int dip2px(Context context, int dipValue) {
		final float scale = getScreenDensity(context);
		return (int) (dipValue * scale + 0.5f);
	}

	public double StringToDouble(String param, int decimal) {
		
		return BigDecimal
				.valueOf(new BigDecimal(param).doubleValue())
				.setScale(decimal, RoundingMode.HALF_EVEN).doubleValue();
	}

	/***
	 * 时间轴时间显示
	 */
	public String formatTime2Timeline(long time, Context context){
		// The message time is checked against thresholds from newest to oldest, and the first
		// match wins. Any time at or after today's midnight, including a future one, gets "HH:mm".
		long currentTime =Calendar.getInstance().getTimeInMillis();
		Calendar messageTime=Calendar.getInstance();
		messageTime.setTimeInMillis(time);
		
		/**〓当天0点〓**/
		Calendar todayTime=Calendar.getInstance();
		todayTime.set(Calendar.HOUR_OF_DAY, 0);//设置为0时	
		todayTime.set(Calendar.SECOND, 0);//设置为0秒	
		todayTime.set(Calendar.MINUTE, 0);//设置为0分钟	
		todayTime.set(Calendar.MILLISECOND, 0);//设置为0毫秒
		/**〓昨天当天0点〓**/
		Calendar yesterdayTime=Calendar.getInstance();
		// On 1 January, day 0 is normalized by the lenient Calendar to 31 December of the previous
		// year.
		yesterdayTime.set(Calendar.DAY_OF_YEAR, yesterdayTime.get(Calendar.DAY_OF_YEAR)-1);
		yesterdayTime.set(Calendar.HOUR_OF_DAY, 0);//设置为0时	
		yesterdayTime.set(Calendar.SECOND, 0);//设置为0秒	
		yesterdayTime.set(Calendar.MINUTE, 0);//设置为0分钟	
		yesterdayTime.set(Calendar.MILLISECOND, 0);//设置为0毫秒
		/**〓周日0点〓**/
		Calendar weekTime=Calendar.getInstance();
		weekTime.set(Calendar.HOUR_OF_DAY, 0);//设置为0时	
		weekTime.set(Calendar.SECOND, 0);//设置为0秒	
		weekTime.set(Calendar.MINUTE, 0);//设置为0分钟	
		weekTime.set(Calendar.MILLISECOND, 0);//设置为0毫秒	
		// This resolves to Sunday within the calendar's current week, which depends on the default
		// locale's first day of week.
		weekTime.set(Calendar.DAY_OF_WEEK, 1);//设置为周日
		/**〓当年一日0点〓**/
		Calendar yearTime=Calendar.getInstance();
		yearTime.set(Calendar.HOUR_OF_DAY, 0);//设置为0时	
		yearTime.set(Calendar.SECOND, 0);//设置为0秒	
		yearTime.set(Calendar.MINUTE, 0);//设置为0分钟	
		yearTime.set(Calendar.MILLISECOND, 0);//设置为0毫秒		
		yearTime.set(Calendar.DAY_OF_YEAR, 1);//设置为1月1日
		//比较当前时间与当天
		if(messageTime.getTimeInMillis()>=todayTime.getTimeInMillis()){
			return formatTime(messageTime.getTimeInMillis(),"HH:mm");
		}
		//比较当前时间与昨天
		else if(messageTime.getTimeInMillis()>=yesterdayTime.getTimeInMillis()){
			return "昨天";
		}
		//比较当前时间与本周
		else if(messageTime.getTimeInMillis()>=weekTime.getTimeInMillis()){
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday)
			switch (messageTime.get(Calendar.DAY_OF_WEEK) - 1) {
			case 1:
				return "星期一";
			case 2:
				return "星期二";
			case 3:
				return "星期三";
			case 4:
				return "星期四";
			case 5:
				return "星期五";
			case 6:
				return "星期六";
			case 0:
				return "星期天";
			default:
				return "";
			}
		}
		//比较当前时间与本年
		else if(messageTime.getTimeInMillis()>=yearTime.getTimeInMillis()){
			return formatTime(messageTime.getTimeInMillis(),"MM-dd");
		}
		//比较当前时间与去年
		else{
			return formatTime(messageTime.getTimeInMillis(),"yyyy-MM-dd");
		}
	}

	public int SCREEN_DPI=0;
	public float SCREEN_DENSITY=0F;

	/**
	 * 获取屏幕高度
	 */
	public int getScreenHeight(Context context) {
		int width = 0;
		int height = 0;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		// The dimensions are swapped so height is always the longer side: a landscape 1920×1080
		// display still returns 1920.
		if (height < width) {
			height = wm.getDefaultDisplay().getWidth();
			width = wm.getDefaultDisplay().getHeight();
		}
		return height;
	}

	/**
	 * 获取屏幕宽度
	 */
	public int getScreenWidth(Context context) {
		int width = 0;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// Width is likewise always the shorter side, whatever the orientation.
		if (height < width) {
			height = wm.getDefaultDisplay().getWidth();
			width = wm.getDefaultDisplay().getHeight();
		}
		return width;
	}

}
