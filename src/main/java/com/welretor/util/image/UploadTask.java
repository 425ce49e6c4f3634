/*
 * Uploads one file through UploadUtil.postFile, passing the form key, the file name and extra
 * params. run returns nothing, so any result or error stays with UploadUtil.
 */
package com.welretor.util.image;

import java.io.File;
import java.util.Map;

final class UploadTask implements Runnable {

		private final File file;
		private final String fileKey;
		private final String fileName;
		private final Map params;
		private UploadUtil uploadUtil = null;

		UploadTask(UploadUtil uploadUtil, File file, String fileKey, String fileName, Map params) {
			this.uploadUtil = uploadUtil;
			this.file = file;
			this.fileKey = fileKey;
			this.fileName = fileName;
			this.params = params;
		}

		@Override
		public final void run() {
			uploadUtil.postFile(file, fileKey,fileName, params);
		}
	}
