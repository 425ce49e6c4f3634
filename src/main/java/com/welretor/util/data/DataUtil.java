/*
 * Stateless helpers that join arrays and lists into strings, hash concatenated values to hex MD5,
 * format and compare dates, write to the clipboard, read network addresses and the Wi-Fi MAC, and
 * draw distinct random numbers. Only md5 is shared: createMD5Data builds its input and hands the
 * hashing to it. Every other method stands alone and the class holds no fields, so call order
 * never matters.
 */
package com.welretor.util.data;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class DataUtil {

  /**
   * 生成md5加密
   * 
   * @param string
   *          String
   * @return String
   */
  private static String md5(String string) {
    // Starts as the input, so a failure while hashing returns the original text unhashed rather
    // than null.
    String result = string;
    try {
      byte[] hash;
      // getBytes uses the platform default charset, so the same text can hash differently where
      // that charset differs.
      hash = string.getBytes();
      MessageDigest md5;
      md5 = MessageDigest.getInstance("MD5");
      md5.reset();
      md5.update(hash);
      byte[] rec = md5.digest();

      StringBuffer tmpStr = null;

      tmpStr = new StringBuffer();
      for (int i = 0; i < rec.length; i++) {
        int tmp = rec[i];
        // Java bytes are signed. Adding 256 maps -128..-1 to 128..255 so toHexString prints two
        // digits instead of eight. For example, byte -16 becomes 240, printed f0.
        if (tmp < 0) {
          tmp += 256;
        }
        // Values below 16 get a leading zero, so 10 prints as 0a and every byte stays two
        // characters wide.
        if (tmp < 16) {
          tmpStr.append("0");
        }
        tmpStr.append(Integer.toHexString(tmp));
      }
      // Sixteen digest bytes at two characters each give 32; only then does the hex text replace
      // the fallback.
      if (tmpStr.length() == 32) {
        result = tmpStr.toString();
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  // 数组转为集合
  public List arrayToList(Object[] array) {
    // Arrays.asList returns a fixed-size view backed by the array, so add or remove on the result
    // throws and element changes show through both ways.
    return array == null ? null : Arrays.asList(array);
  }

  // 将数组转化为字符串
  public String arrayToString(Object[] array) {
    // Returns null for both a null and an empty array. Elements are joined with no separator, and
    // a null element becomes the text null.
    String str = null;
    if (array != null && array.length > 0) {
      StringBuffer buffer = new StringBuffer();
      for (Object string : array) {
        buffer.append(String.valueOf(string));
      }
      str = buffer.toString();
    }
    return str;
  }

  /**
   * 将指定的字符串复制到系统剪切板
   * 
   * @param context
   * @param text
   *          要复制的字符串
   */
  @SuppressLint("NewApi")
  public void copyText(Context context, String text) {
    ClipboardManager cmb = (ClipboardManager) context
        .getSystemService(Context.CLIPBOARD_SERVICE);
    cmb.setText(text); // 将内容放入粘贴管理器,在别的地方长按选择"粘贴"即可
  }

  /**
   * 生成MD5加密
   * 
   * @param strings
   *          可多参
   * @return 加密后的字符串
   */
  public String createMD5Data(Object... strings) {
    StringBuffer stringBuffer = new StringBuffer();
    for (int i = 0; i < strings.length; i++) {
      // Null arguments add nothing and parts are joined with no separator, so ("ab", null, "c")
      // and ("a", "bc") hash to the same value.
      stringBuffer.append(strings[i] == null ? "" : strings[i]);
    }
    return md5(stringBuffer.toString());
  }

  // 获取当前时间
  public String getCurrentDate() {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
        "yyyy-MM-dd HH:mm:ss");
    // Formats in the default time zone and locale.
    return simpleDateFormat.format(new java.util.Date());
  }

  // 获取两个时间相差的天数
  @SuppressLint("SimpleDateFormat")
  public int getDateDiff(String date1, String date2) {
    // Returns 0 both for the same day and when either string fails to parse, and a negative count
    // when date2 is before date1.
    int res = 0;
    try {
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
      Date d1 = simpleDateFormat.parse(date1);
      Date d2 = simpleDateFormat.parse(date2);
      long dfre = d2.getTime() - d1.getTime();
      // Dividing by 86,400,000 ms truncates toward zero. A gap of 36 hours (129,600,000 ms) gives
      // 1, and any gap shorter than a full 24 hours gives 0.
      res = (int) (dfre / (1000 * 60 * 60 * 24));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return res;
  }

  /**
   * 获取本地IP地址
   * 
   * @return
   */
  public String getLocalIpAddress() {
    String str = "";
    try {
      for (Enumeration<NetworkInterface> e = NetworkInterface
          .getNetworkInterfaces(); e.hasMoreElements();) {
        NetworkInterface networkInterface = e.nextElement();
        for (Enumeration<InetAddress> interfaceAddress = networkInterface
            .getInetAddresses(); interfaceAddress.hasMoreElements();) {
          InetAddress address = (InetAddress) interfaceAddress.nextElement();
          // Each non-loopback address overwrites the previous one, so the result is the last one
          // enumerated, which may be IPv6. The result is the empty string when none is found or
          // enumeration throws.
          if (!address.isLoopbackAddress()) {
            str = address.getHostAddress().toString();
          }
        }
      }
    } catch (SocketException ex) {
      Log.e("WifiPreference IpAddress", ex.toString());
    }
    return str;
  }

  // 单位接口的MAC地址
  public String getLocalMacAddress(Context context) {
    WifiManager wifi = (WifiManager) context
        .getSystemService(Context.WIFI_SERVICE);
    WifiInfo info = wifi.getConnectionInfo();
    return info.getMacAddress();
  }

  /**
   * 找出0到count的范围内随机个数的不重复的数字序列，结果按升序排列
   * 
   * @param count
   *          范围
   * @param amount
   *          随机个数
   * 
   */
  public int[] getRandom(int count, int amount) {
    int[] rand = new int[amount];
    Vector vector = new Vector();
    // Each of the count iterations redraws until it gets a value not yet in vector, so vector ends
    // holding every value 0..count-1 in random order, and only the first amount draws are kept.
    // With count 5, amount 3 and draws 4,0,2,1,3, rand holds 4,0,2, sorted to 0,2,4. Slots past
    // count stay 0.
    for (int i = 0; i < count; i++) {
      int ran = (int) (Math.random() * count);
      while (vector.contains(ran)) {
        ran = (int) (Math.random() * count);
      }
      vector.add(ran);
      if (i < amount) {
        rand[i] = ran;
      }
    }
    // 排序
    Arrays.sort(rand);
    return rand;
  }

  // 获取星期几
  public String getWeekOfDate(Date dt) {
    String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
    Calendar cal = Calendar.getInstance();
    cal.setTime(dt);
    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes weekDays
    // 0..6.
    int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
    if (w < 0)
      w = 0;
    return weekDays[w];
  }

  // 集合转为数组
  @SuppressWarnings("rawtypes")
  public Object[] listToArray(List list) {
    // 返回数组
    return list == null ? null : list.toArray();
  }

  // 将集合转化为字符串
  @SuppressWarnings("rawtypes")
  public String listToString(List list) {
    // Same contract as arrayToString: null for a null or empty list, values joined without
    // separator.
    String str = null;
    if (list != null && list.size() > 0) {
      StringBuffer buffer = new StringBuffer();
      Iterator iterator = list.iterator();
      while (iterator.hasNext()) {
        buffer.append(String.valueOf(iterator.next()));
      }
      str = buffer.toString();
    }
    return str;
  }
}
