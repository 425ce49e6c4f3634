/*
 * Each DisplayImage call records the url requested for its view, then either shows a memory-cached
 * bitmap at once or queues a PhotoLoader on the shared pool. The loader skips the work if the view
 * has since asked for another url. Otherwise it reads or downloads the file through getBitmap,
 * stores the bitmap in memory and posts it to the main thread. It checks the view's url again
 * there, so a recycled row does not show a stale image.
 */
package com.brinetro.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片：先查内存缓存（MemoryCache），再查本地文件缓存（缓存目录下的 cacheName 子目录），
 * 都没有时在后台线程下载，存入两级缓存后交回主线程设置到 ImageView。
 */
public class ImageLoader {

	private MemoryCache memoryCache = MemoryCache.getSingleInstance();
	/**
	 * 本地文件缓存目录，每个 cacheName 一个
	 */
	private File cacheDir;
	/**
	 * 每个 ImageView 最后一次要显示的地址；复用的 View 只显示最新的那张
	 */
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * 所有 ImageLoader 共用的下载线程
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(5);

	public ImageLoader(Context context, String cacheName) {
		cacheDir = new File(context.getCacheDir(), cacheName);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * @param url 图片地址
	 * @param flag 调用方的标记（"1" 或列表位置），不影响加载
	 * @param context 用它的主线程把图片设置到 imageView
	 */
	public void DisplayImage(String url, String flag, Context context, ImageView imageView) {
		// Recorded before any lookup, so a loader still running for an older url sees the change
		// and drops its result.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			executorService.submit(new PhotoLoader(url, imageView, new Handler(context.getMainLooper())));
		}
	}

	private Bitmap getBitmap(String url) {
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		// Interning the path gives one lock object per file name. Two threads loading the same url
		// therefore never download or read that file at the same time.
		synchronized (f.getAbsolutePath().intern()) {
			try {
				// 本地文件缓存里没有时从网络下载到文件缓存
				if (!f.exists()) {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					conn.setInstanceFollowRedirects(true);
					InputStream is = conn.getInputStream();
					OutputStream os = new FileOutputStream(f);
					byte[] buffer = new byte[4096];
					int len;
					while ((len = is.read(buffer)) != -1) {
						os.write(buffer, 0, len);
					}
					os.close();
					is.close();
					conn.disconnect();
				}
				InputStream in = new FileInputStream(f);
				Bitmap b = BitmapFactory.decodeStream(in);
				in.close();
				if (b == null) {
					// A file that does not decode is deleted, so the next request downloads it
					// again instead of failing from the cache.
					f.delete();
				}
				return b;
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure also deletes the file, which may be only partly written after a
				// broken download.
				f.delete();
				return null;
			}
		}
	}

	/**
	 * 该 ImageView 已经要显示别的地址时返回 true
	 */
	private boolean imageViewReused(String url, ImageView imageView) {
		String tag = imageViews.get(imageView);
		// A missing entry counts as reused, since the weak map drops views that are no longer
		// referenced.
		return tag == null || !tag.equals(url);
	}

	private class PhotoLoader implements Runnable {
		String url;
		ImageView imageView;
		Handler handler;

		PhotoLoader(String url, ImageView imageView, Handler handler) {
			this.url = url;
			this.imageView = imageView;
			this.handler = handler;
		}

		@Override
		public void run() {
			if (imageViewReused(url, imageView)) {
				return;
			}
			final Bitmap bmp = getBitmap(url);
			if (bmp == null) {
				return;
			}
			memoryCache.put(url, bmp);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!imageViewReused(url, imageView)) {
						imageView.setImageBitmap(bmp);
					}
				}
			});
		}
	}
}
