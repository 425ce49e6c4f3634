/*
 * Sends a blocking form-encoded POST with Commons HttpClient and reports the outcome to an
 * AsyncListener on the calling thread. One shared instance is created lazily by the holder class.
 * A 200 reply passes the body, decoded as UTF-8, to onComplete. Any other status reaches
 * onException as an Integer, and transport errors reach it as the caught exception.
 */
package com.brinetro.http;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * 异步请求
 */
public class AsyncRequest {
	public static AsyncRequest getInstance() {
		return GetInstance.asyncRequest;
	}

	/**
	 * Blocks the caller until the reply arrives or a timeout hits; AsyncRunner calls it from a
	 * worker thread.
	 */
	public void httpPostExecute(String requestUrl,
			final Set<Map.Entry<String, Object>> params,
			AsyncListener asyncListener) {
		HttpClient httpClient = new HttpClient();
		httpClient.getHttpConnectionManager().getParams()
				.setConnectionTimeout(15000);
		PostMethod post = new PostMethod(requestUrl);
		post.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET,
				"utf-8");
		post.getParams().setParameter(HttpMethodParams.SO_TIMEOUT, 10000);
		post.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
				new DefaultHttpMethodRetryHandler());
		try {
			if (params != null) {
				// Each value is turned into text with String.valueOf, so a null value is sent as
				// "null".
				for (Map.Entry<String, Object> entry : params) {
					post.addParameter(entry.getKey(),
							String.valueOf(entry.getValue()));
				}
			}
			int statusCode = httpClient.executeMethod(post);
			if (statusCode == 200) {
				String result = new String(post.getResponseBody(), "UTF-8");
				asyncListener.onComplete(result);
			} else {
				asyncListener.onException(statusCode);
			}
		} catch (HttpException e) {
			e.printStackTrace();
			asyncListener.onException(e);
		} catch (IOException e) {
			e.printStackTrace();
			asyncListener.onException(e);
		} finally {
			// Runs after either callback, so the connection is released even if the listener
			// throws.
			post.releaseConnection();
		}
	}

	private static class GetInstance {
		public static final AsyncRequest asyncRequest = new AsyncRequest();
	}
}
