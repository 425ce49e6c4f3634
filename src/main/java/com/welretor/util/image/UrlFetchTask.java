/*
 * Fetches a bitmap for a URL through the three-argument BitmapManager.getBitmapForUrl, which takes
 * a cache key and a name but no size. The result, possibly null, is sent to the Handler as a
 * Message's obj. The receiving handler then shows it or a fallback image.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class UrlFetchTask implements Runnable {

	private final String url;
	private final String cacheKey;
	private final String name;
	private final Handler handler;
	private BitmapManager  manager;
	
	 UrlFetchTask(BitmapManager  manager, String url, String cacheKey,
				String name, Handler handler) {
		       this.manager = manager;
		       this.url = url;
		       this.cacheKey = cacheKey;
		       this.name = name;
		       this.handler = handler;
		    }

		    @Override
		    public final void run() {      
		    	Bitmap bmp = manager.getBitmapForUrl(url, cacheKey, name);
		    	Message msg = Message.obtain();
		    	msg.obj = bmp;
		    	handler.sendMessage(msg);
		    }
		}
