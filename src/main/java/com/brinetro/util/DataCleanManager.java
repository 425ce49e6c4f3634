/*
 * Empties the internal cache directory, the external cache directory when storage is mounted, and
 * every directory path passed in, recursing into subdirectories.
 */
package com.brinetro.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除本应用的缓存: 内部缓存目录、外部缓存目录及传入的目录.
 */
public class DataCleanManager {

	public static void cleanApplicationData(Context context, String... filepath) {
		deleteFilesByDirectory(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteFilesByDirectory(context.getExternalCacheDir());
		}
		for (String path : filepath) {
			deleteFilesByDirectory(new File(path));
		}
	}

	/** 删除目录下的所有文件与子目录 (目录本身保留) */
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				if (item.isDirectory()) {
					// Subdirectory contents are removed first, because File.delete only removes an
					// empty directory.
					deleteFilesByDirectory(item);
				}
				item.delete();
			}
		}
	}
}
