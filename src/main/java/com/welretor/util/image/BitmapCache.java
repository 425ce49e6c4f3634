package com.welretor.util.image;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.util.Hashtable;

public class BitmapCache {
	private Hashtable cache = new Hashtable();
	private ReferenceQueue referenceQueue = new ReferenceQueue();

	private static BitmapCache instance = null;

	/**
	 * Removes the entries whose bitmaps the collector has already cleared, looking each one up by
	 * its key.
	 */
	private void expungeStaleEntries() {
		CachedBitmapReference bitmapRef;
		while ((bitmapRef = (CachedBitmapReference) referenceQueue.poll()) != null) {
			cache.remove(bitmapRef.key);
		}
	}

	private BitmapCache() {
	}

	/**
	 * Created lazily on first use.
	 */
	protected static BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	/**
	 * Adds a bitmap to the cache.
	 * 
	 * @param url
	 *            key under which the bitmap is later read with getBitmap(url)
	 */
	protected void addCacheBitmap(String url, Bitmap mBitmap) {
		// Delete all entries marked for deletion
		expungeStaleEntries();

		// Entries are references to Bitmaps stored with key = url
		CachedBitmapReference ref = new CachedBitmapReference(this, mBitmap,
				referenceQueue, url);
		// A later add with the same url replaces the earlier reference.
		cache.put(url, ref);
	}

	protected void clearCache() {
		expungeStaleEntries();
		cache.clear();
		System.gc();
		System.runFinalization();
		Runtime.getRuntime().runFinalization();
	}

	protected Bitmap getBitmap(String url) {

		Bitmap result = null;
		// We get a reference to the bitmap
		if (cache.containsKey(url)) {
			CachedBitmapReference bitmapRef = (CachedBitmapReference) cache
					.get(url);
			// Each entry is removed on read, so a cached bitmap is returned at most once, and the
			// caller must add it again to keep it cached.
			result = (Bitmap) bitmapRef.get();
			// If the reference was cleared, get() returns null
			cache.remove(url);
		}
		return result;
	}
}
