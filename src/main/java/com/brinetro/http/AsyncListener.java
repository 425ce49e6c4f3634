/*
 * A callback pair that reports either a response body or a failure object from a request.
 */
package com.brinetro.http;

/**
 * 异步请求监听器
 */
public interface AsyncListener {
	public void onComplete(String response);

	public void onException(Object o);
}
