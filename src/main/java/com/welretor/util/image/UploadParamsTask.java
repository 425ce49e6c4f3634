/*
 * Sends key-value params and headers to url through UploadUtil.postKeyValueParams on the thread
 * that runs it. Nothing is returned to whoever submitted the task.
 */
package com.welretor.util.image;

import java.util.Map;

final class UploadParamsTask implements Runnable {

		private final String url;
		private final Map params;
		private final Map headers;
		private UploadUtil uploadUtil = null;

		UploadParamsTask(UploadUtil uploadUtil, String url, Map headers, Map params ) {
			this.url = url;
			this.headers = headers;
			this.params = params;
			this.uploadUtil = uploadUtil;
		}

		@Override
		public final void run() {
			uploadUtil.postKeyValueParams(url, headers, params);
		}
	}
