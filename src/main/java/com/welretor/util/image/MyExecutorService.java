/*
 * Process-wide holder, created lazily under a lock, of a five-thread pool and a two-level bitmap
 * cache. The first level is an LruCache measured in bytes and capped at one eighth of the maximum
 * heap. Entries it evicts to make room are handed to the soft-reference BitmapCache singleton.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载共用的线程池和两级缓存：一级为按字节计的 LruCache，被挤出的图片转入二级的软引用缓存 BitmapCache。
 */
public class MyExecutorService {

	private static MyExecutorService instance = null;

	private final ExecutorService executorService = Executors.newFixedThreadPool(5);
	private final BitmapCache bitmapCache = BitmapCache.getInstance();
	/**
	 * 一级缓存占用可用内存的 1/8
	 */
	private final BitmapLruCache memoryCache = new BitmapLruCache((int) (Runtime.getRuntime().maxMemory() / 8));

	private MyExecutorService() {
	}

	public static synchronized MyExecutorService getInstance() {
		if (instance == null) {
			instance = new MyExecutorService();
		}
		return instance;
	}

	public ExecutorService getExecutorService() {
		return executorService;
	}

	public BitmapCache getBitmapCache() {
		return bitmapCache;
	}

	public BitmapLruCache getMemoryCache() {
		return memoryCache;
	}

	public class BitmapLruCache extends LruCache<String, Bitmap> {

		BitmapLruCache(int maxBytes) {
			super(maxBytes);
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Counts each bitmap by its pixel bytes; for example, a 100x100 ARGB_8888 bitmap has
			// 400-byte rows times 100 rows, giving 40000.
			return value.getRowBytes() * value.getHeight();
		}

		/**
		 * 因容量不足被挤出的图片放入软引用缓存
		 */
		@Override
		protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
			// evicted is false for explicit removal and for replacement by put, so only lack of
			// room moves a bitmap down to the soft-reference level.
			if (evicted) {
				bitmapCache.addCacheBitmap(key, oldValue);
			}
		}
	}
}
