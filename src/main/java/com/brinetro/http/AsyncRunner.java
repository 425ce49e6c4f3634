/*
 * Starts a new thread for each request and hands the work to AsyncRequest. Listener callbacks
 * therefore run on that worker thread, not on the caller's thread.
 */
package com.brinetro.http;

import java.util.Map;
import java.util.Set;

/**
 * 
 * 新建异步请求
 */
public class AsyncRunner {
	public static AsyncRunner getInstance() {
		return SingleTonHolder.instance;
	}

	public void request(final String url, final String requestMethod,
			final Set<Map.Entry<String, Object>> params,
			final AsyncListener asyncListener) {
		new Thread() {
			public void run() {
				// Both "POST" and "GET" take the POST path; any other method string does nothing
				// and never calls the listener.
				if (requestMethod.equals("POST")) {
					AsyncRequest.getInstance().httpPostExecute(url, params,
							asyncListener);
				} else if (requestMethod.equals("GET")) {
					AsyncRequest.getInstance().httpPostExecute(url, params,
							asyncListener);
				}
			};
		}.start();
	}

	private static class SingleTonHolder {
		public static final AsyncRunner instance = new AsyncRunner();
	}
}
