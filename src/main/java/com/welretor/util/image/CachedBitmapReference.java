/*
 * Soft reference to a cached bitmap that also carries the bitmap's cache key, so when the
 * reference comes off its ReferenceQueue, the key names the entry to drop.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

/**
 * BitmapCache 的条目：图片的软引用，带着它在缓存里的 key，被回收后凭 key 从缓存中删掉。
 */
class CachedBitmapReference extends SoftReference<Bitmap> {

	String key;

	CachedBitmapReference(BitmapCache cache, Bitmap bitmap, ReferenceQueue queue, String key) {
		super(bitmap, queue);
		this.key = key;
	}
}
