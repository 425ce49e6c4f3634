/*
 * Blocking GET helpers built on connections from NetWorkControl, which carry the given session
 * cookie. Each helper checks for status 200, then calls setSessionId to store the reply's cookie
 * in the shared Contacts.HTTP_SESSION_COOKIES before reading the body. A non-200 reply gives null
 * instead of an exception. Network failures throw IOException, except in the bitmap helper, which
 * catches them and returns null.
 */
package com.brinetro.http;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 
 * 网络访问
 * 
 */
@SuppressLint("NewApi")
public class NetWork {

	/**
	 * 获取访问流数据
	 * 
	 * @param strRequestUrl
	 * @param strSessionId
	 * @return
	 * @throws java.io.IOException
	 */
	public static InputStream getStream(String strRequestUrl,
			String strSessionId) throws IOException {

		// Stays null for any non-200 status, so callers must check the result before reading from
		// it.
		InputStream inPut = null;

		URL url = new URL(strRequestUrl);

		HttpURLConnection conn = NetWorkControl.getHttpURLConnection(url,
				strSessionId);
		// Asking for the response code is what actually sends the request, and a timeout here
		// surfaces as an IOException.
		int code = conn.getResponseCode();
		if (code == 200) {
			NetWorkControl.setSessionId(conn);
			// 获取输入流
			inPut = conn.getInputStream();
		} else {
			System.out.println("<------服务器异常------>");
		}

		return inPut;
	}

	/**
	 * 获取请求数据
	 * 
	 * @param strRequestUrl
	 * @param strSessionId
	 * @return
	 * @throws java.io.IOException
	 */
	public static String getData(String strRequestUrl, String strSessionId)
			throws IOException {

		InputStream inPut = null;

		URL url = new URL(strRequestUrl);

		HttpURLConnection conn = NetWorkControl.getHttpURLConnection(url,
				strSessionId);
		int code = conn.getResponseCode();
		if (code == 200) {
			// 设置session_id
			NetWorkControl.setSessionId(conn);
			// 获取输入流
			inPut = conn.getInputStream();
			// Decodes with the platform default charset, and readLine drops line breaks, so a body
			// "a\nb" comes back as "ab".
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inPut));
			StringBuilder sb = new StringBuilder();
			String tempStr = "";
			while ((tempStr = bufferedReader.readLine()) != null) {
				sb.append(tempStr);
			}
			return sb.toString();
		} else {
			System.out.println("<------服务器异常------>" + conn.getResponseCode());
			return null;
		}
	}

	/**
	 * get请求
	 * 
	 * @param strRequestUrl
	 * @param map
	 * @param strSessionId
	 * @return
	 * @throws java.io.IOException
	 */
	public static String getData(String strRequestUrl,
			Map<String, String> map, String strSessionId) throws IOException {
		// The query string comes from getRequestUrlForMap, which does not URL-encode keys or
		// values.
		String strUrl = NetWorkControl.getRequestUrlForMap(strRequestUrl, map);
		URL url = new URL(strUrl);

		HttpURLConnection conn = NetWorkControl.getHttpURLConnection(url,
				strSessionId);
		int code = conn.getResponseCode();
		if (code == 200) {
			// 设置session_id
			NetWorkControl.setSessionId(conn);
			// 获取输入流
			InputStream inPut = conn.getInputStream();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inPut));
			StringBuilder sb = new StringBuilder();
			String tempStr = "";
			while ((tempStr = bufferedReader.readLine()) != null) {
				sb.append(tempStr);
			}
			return sb.toString();
		} else {
			System.out.println("<------服务器异常------>");
			return null;
		}
	}

	/**
	 * 将图片数据转换为Bitmap类型
	 * 
	 * @param strRequestUrl
	 *            请求地址
	 * @param strSessionId
	 *            SessionId
	 * @return
	 */
	public static Bitmap downloadImgByBitmap(String strRequestUrl,
			String strSessionId) {
		Bitmap bitmap = null;
		try {
			// An IOException is caught and only logged, so this method returns null instead of
			// throwing.
			InputStream inPut = getStream(strRequestUrl, strSessionId);

			System.out.println("DownloadFile downloadImgByBitmap --->"
					+ strRequestUrl);
			// 将图片转换为Bitmap类型
			bitmap = BitmapFactory.decodeStream(inPut);
		} catch (IOException e) {
			System.out.println("DownloadFile execute IOException");
			e.printStackTrace();
		}

		return bitmap;
	}
}
