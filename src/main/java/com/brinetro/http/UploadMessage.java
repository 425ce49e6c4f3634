/*
 * Uploads files with Apache Commons HttpClient. Each path becomes one file part under the same
 * field name, and all parts go in a single multipart POST.
 */
package com.brinetro.http;

import java.io.File;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * 图片上传
 */
public class UploadMessage {

	/**
	 * 把 paths 里的本地文件以 multipart/form-data 一次 POST 到 url，在调用者的线程上同步执行。
	 *
	 * @param fileKey 文件在表单里的名字，为空时用 "file"
	 * @return 状态码为 200 时返回服务器的回复（UTF-8），否则返回 null
	 */
	public static String uploadImagetoInfo(String url, List<String> paths, String fileKey) throws Exception {
		String name = (fileKey == null || fileKey.length() == 0) ? "file" : fileKey;
		PostMethod post = new PostMethod(url);
		try {
			Part[] parts = new Part[paths.size()];
			for (int i = 0; i < paths.size(); i++) {
				parts[i] = new FilePart(name, new File(paths.get(i)));
			}
			post.setRequestEntity(new MultipartRequestEntity(parts, post.getParams()));
			// Sets a 60000 ms read timeout for this request. The 15000 ms connect timeout below
			// applies to the client's connection manager.
			post.getParams().setParameter(HttpMethodParams.SO_TIMEOUT, 60000);
			HttpClient httpClient = new HttpClient();
			httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(15000);
			int statusCode = httpClient.executeMethod(post);
			if (statusCode == 200) {
				return new String(post.getResponseBody(), "UTF-8");
			}
			return null;
		} finally {
			// Runs on every path, including exceptions and non-200 replies, so the connection is
			// released even when null is returned or an error propagates.
			post.releaseConnection();
		}
	}
}
