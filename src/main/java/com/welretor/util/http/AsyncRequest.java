/*
 * Sends one HTTP request synchronously on the calling thread with Apache HttpClient and reports
 * the outcome through an AsyncListener. For GET, the non-File parameters are URL-encoded into the
 * query string; for POST, they become UTF-8 multipart string parts. In both modes, File values are
 * attached as multipart parts, and the request object is an HttpPost. A 200 response body goes to
 * onComplete, and any other status or thrown exception goes to onException.
 */
package com.welretor.util.http;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import com.brinetro.http.AsyncListener;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AsyncRequest {

	private static AsyncRequest instance;

	/**
	 * Created on the first call and then reused.
	 */
	public static AsyncRequest getInstance() {
		if (instance == null) {
			instance = new AsyncRequest();
		}
		return instance;
	}

	public void httpPostExecute(String url, String requestType, Set Parameters,
			AsyncListener httpListener) {
		MultipartEntity mpEntity = new MultipartEntity();
		StringBuffer result = new StringBuffer();
		try {
			if ("GET".equals(requestType)) {
				StringBuffer sb = new StringBuffer();
				if (Parameters != null) {
					Iterator iterator2 = Parameters.iterator();
					while (iterator2.hasNext()) {
						Map.Entry map = (Map.Entry) iterator2.next();
						// A null parameter value makes getClass throw, which ends in the catch
						// block and onException.
						if (map.getValue().getClass() == java.io.File.class) {
							continue;
						}
						sb.append((String) map.getKey()).append("=")
								.append(URLEncoder.encode(String.valueOf(map.getValue()), "UTF-8"))
								.append("&");
					}
					String temp_params = sb.toString();
					// Every entry ends with '&', so the last character is dropped: {a=1, b="x y"}
					// becomes "a=1&b=x+y". When every value is a File, the string stays empty and
					// the URL is left unchanged.
					if (temp_params != null && temp_params.contains("&")) {
						temp_params = temp_params.substring(0,
								temp_params.length() - 1);
					}
					if (temp_params != null && !"".equals(temp_params)) {
						url = url + "?" + temp_params;
					}
				}
			}
			HttpPost httpPost = new HttpPost(url);
			if ("POST".equals(requestType) && Parameters != null) {
				Iterator iterator2 = Parameters.iterator();
				while (iterator2.hasNext()) {
					Map.Entry map = (Map.Entry) iterator2.next();
					if (map.getValue().getClass() == java.io.File.class) {
						continue;
					}
					StringBody memberId = new StringBody(String.valueOf(map
							.getValue()), Charset.forName("UTF-8"));
					mpEntity.addPart((String) map.getKey(), memberId);
				}
			}
			if (Parameters != null) {
				Iterator iterator2 = Parameters.iterator();
				while (iterator2.hasNext()) {
					Map.Entry map = (Map.Entry) iterator2.next();
					if (map.getValue().getClass() == java.io.File.class) {
						FileBody file = new FileBody((File) map.getValue(),
								"image/*");
						mpEntity.addPart("Filedata", file);
					}
				}
			}
			httpPost.setEntity(mpEntity);
			// A new client is built for each call, with 60000 ms connect and read timeouts.
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter("http.connection.timeout",
					Integer.valueOf(60 * 1000));
			httpClient.getParams().setParameter("http.socket.timeout",
					Integer.valueOf(60 * 1000));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity entity = httpResponse.getEntity();
			StatusLine status = httpResponse.getStatusLine();
			status.getProtocolVersion();
			int statusCode = status.getStatusCode();
			// Only exactly 200 counts as success; 201 or 204 go to onException with the code.
			if (statusCode == 200) {
				result.append(EntityUtils.toString(entity, "utf-8"));
				httpListener.onComplete(result.toString());
			} else {
				httpListener.onException(statusCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			httpListener.onException(e);
		}
	}
}
