/*
 * Keeps bitmaps in a process-wide map keyed by string, each held through a soft reference so the
 * garbage collector can reclaim it when memory runs low. Callers reach the one instance through
 * getSingleInstance and then put and get by the same key.
 */
package com.brinetro.imageloader;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 图片本地内存缓存类，使用单例模式
 * 
 */
public class MemoryCache {

	/**
	 * 使用HashMap来存储软引用，当图片被占用完 毕，GC就会回收它，从而释放内存
	 * MemoryCache is used to store images in heap.
	 */
	private HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * 类内部使用静态方式建立一个本实例
	 */
	private static class MemoryCacheInstance {
		/**
		 * The holder class is loaded, and so the instance created, only on the first call to
		 * getSingleInstance.
		 */
		public static final MemoryCache instance = new MemoryCache();
	}

	/**
	 * 对外提供的接口
	 * @return
	 */
	public static MemoryCache getSingleInstance() {
		return MemoryCacheInstance.instance;
	}

	/**
	 * 在HashMap里实际是软引用，所以这里再定义Bitmap
	 * @param id
	 * @return
	 */
	public Bitmap get(String id) {
		Bitmap bitmap = null;
		if (!cache.containsKey(id)) {
			bitmap = null;
		} else {
			SoftReference<Bitmap> ref = cache.get(id);
			// Returns null when the collector has already reclaimed the bitmap.
			bitmap = ref.get();
		}

		return bitmap;
	}

	/**
	 * 使用HashMap的put方法添加一个SoftReference对象进行存储
	 * @param id
	 * @param bitmap
	 */
	public void put(String id, Bitmap bitmap) {
		cache.put(id, new SoftReference<Bitmap>(bitmap));
	}

	/**
	 * 清楚缓存
	 */
	public void clear() {
		cache.clear();
	}

	public void clear(String loadImageUrl) {

		// Only the reference is cleared and the key stays in the map, so a later get for this key
		// returns null.
		SoftReference<Bitmap> ref = cache.get(loadImageUrl);
		if (ref != null) {
			ref.clear();
		}
	}
}
