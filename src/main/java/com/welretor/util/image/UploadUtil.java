/*
 * Sends a local file plus text fields as a multipart/form-data POST on a new thread. It also
 * offers a synchronous URL-encoded form POST, and both report through one OnUploadProcessListener.
 * uploadFile checks the file, stores the target in requestURL and starts an UploadTask thread with
 * the file, key, name and params. postFile runs synchronously: it calls initUpload, builds and
 * writes the entity, and reports the sent size and the file end. readResponse then turns the HTTP
 * status into onUploadDone with code 1 and the reply body, or with code 3. A missing file gives
 * code 2 at once on the caller's thread.
 */
package com.welretor.util.image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * 上传文件：在后台线程以 multipart/form-data POST 文件和文本参数，结果通过 OnUploadProcessListener 返回。
 */
public class UploadUtil {

	/**
	 * 上传成功
	 */
	private static final int UPLOAD_SUCCESS_CODE = 1;
	/**
	 * 文件不存在
	 */
	private static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
	/**
	 * 服务器出错或网络异常
	 */
	private static final int UPLOAD_SERVER_ERROR_CODE = 3;

	/**
	 * Used for the text parts, the form body bytes and decoding the reply.
	 */
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	/**
	 * 60000 ms, applied to both connecting and reading.
	 */
	private static final int TIME_OUT = 60 * 1000;

	private OnUploadProcessListener onUploadProcessListener;
	/**
	 * postFile 发往的地址，由 uploadFile 设置
	 */
	private String requestURL;

	public interface OnUploadProcessListener {
		/**
		 * 开始上传，参数为文件字节数
		 */
		void initUpload(int fileSize);

		/**
		 * 上传结束；responseCode 为 1 时 message 是服务器返回的内容，否则是出错说明
		 */
		void onUploadDone(int responseCode, String message);

		/**
		 * 已发送的字节数
		 */
		void onUploadProcess(String uploadSize);

		/**
		 * 文件已全部发出
		 */
		void onUploadFileEnd(String path);
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/**
	 * 上传文件：filePath 为本地文件，fileKey 为文件在表单里的名字，param 为同时提交的文本参数。
	 */
	public void uploadFile(String filePath, String fileKey, String RequestURL, Map<String, String> param) {
		// A null path and a missing file give the same code 2 result, reported before any thread
		// starts.
		if (filePath == null) {
			sendMessage(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
			return;
		}
		File file = new File(filePath);
		if (!file.exists()) {
			sendMessage(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
			return;
		}
		// postFile reads this field, so it is set before the thread starts.
		requestURL = RequestURL;
		new Thread(new UploadTask(this, file, fileKey, file.getName(), param)).start();
	}

	/**
	 * 同步上传，在 UploadTask 的线程里执行
	 */
	void postFile(File file, String fileKey, String fileName, Map param) {
		if (onUploadProcessListener != null) {
			// The size is cast to int and reported before the entity is built.
			onUploadProcessListener.initUpload((int) file.length());
		}
		try {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create()
					.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(UTF_8);
			if (param != null) {
				Iterator it = param.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					// Each parameter becomes a text/plain UTF-8 part, with keys and values passed
					// through String.valueOf, so a null value is sent as the text null.
					builder.addTextBody(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()),
							ContentType.create("text/plain", UTF_8));
				}
			}
			// The file part goes after all text parts, under fileKey, carrying the file's own
			// name.
			builder.addBinaryBody(fileKey, file, ContentType.DEFAULT_BINARY, fileName);
			HttpEntity entity = builder.build();

			HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// The Content-Type is taken from the built entity because it carries the generated
			// multipart boundary; any other value would not match the body.
			conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			OutputStream out = conn.getOutputStream();
			// The whole body is written in one call, so onUploadProcess receives the total entity
			// length only after writing has finished.
			entity.writeTo(out);
			out.flush();
			out.close();
			if (onUploadProcessListener != null) {
				onUploadProcessListener.onUploadProcess(String.valueOf(entity.getContentLength()));
				onUploadProcessListener.onUploadFileEnd(file.getAbsolutePath());
			}
			// Any exception from building, connecting, writing or reading falls to the catch and
			// ends in code 3 with the exception's message.
			readResponse(conn);
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(UPLOAD_SERVER_ERROR_CODE, "上传失败：" + e.getMessage());
		}
	}

	/**
	 * 同步提交表单参数（application/x-www-form-urlencoded），headers 为附加的请求头
	 */
	void postKeyValueParams(String url, Map headers, Map params) {
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				Iterator it = params.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					if (body.length() > 0) {
						body.append('&');
					}
					// Pairs are joined with & and each key and value is URL-encoded as UTF-8, in
					// the map's iteration order; for example, a=1 and b=x y give a=1&b=x+y.
					body.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
				}
			}
			// With null or empty params the body is empty, but the POST is still sent.
			byte[] data = body.toString().getBytes(UTF_8);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Extra headers are set after the default Content-Type, so a Content-Type entry in
			// headers replaces it.
			if (headers != null) {
				Iterator it = headers.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					conn.setRequestProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
				}
			}
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.flush();
			out.close();
			readResponse(conn);
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(UPLOAD_SERVER_ERROR_CODE, "上传失败：" + e.getMessage());
		}
	}

	/**
	 * 200 时把返回内容交给 onUploadDone(1, ...)，其他状态码报错
	 */
	private void readResponse(HttpURLConnection conn) throws Exception {
		// Only exactly 200 counts as success. Any other status, including other 2xx codes, gives
		// code 3 with the status in the message, and the body is not read.
		int res = conn.getResponseCode();
		if (res == 200) {
			InputStream input = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = input.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			input.close();
			conn.disconnect();
			// The reply is decoded as UTF-8 whatever charset the server declares.
			sendMessage(UPLOAD_SUCCESS_CODE, new String(bytes.toByteArray(), UTF_8));
		} else {
			conn.disconnect();
			sendMessage(UPLOAD_SERVER_ERROR_CODE, "上传失败：code=" + res);
		}
	}

	/**
	 * With no listener set, results are dropped.
	 */
	private void sendMessage(int responseCode, String responseMessage) {
		if (onUploadProcessListener != null) {
			onUploadProcessListener.onUploadDone(responseCode, responseMessage);
		}
	}
}
