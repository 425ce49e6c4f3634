/*
 * Fetches a bitmap for a URL through the five-argument BitmapManager.getBitmapForUrl, passing a
 * cache key, a name and a requested width and height. It then sends the result as a Message's obj
 * to the given Handler. That Handler processes the message on its own thread, where a null obj
 * marks a failed load.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class CachedUrlBitmapTask implements Runnable {

    private final String url;
    private final String cacheKey;
    private final String name;
    private final int width;
    private final int height;
    private final Handler handler;

    private BitmapManager  manager;
        
    CachedUrlBitmapTask(BitmapManager  manager, String url, String cacheKey,
    			String name, int width, int height, Handler handler) {
    	this.manager = manager;
        this.url = url;
        this.cacheKey = cacheKey;
        this.name = name;
        this.width = width;
        this.height = height;
        this.handler = handler;
    }


    @Override
    public final void run() {

    	Bitmap bitmap = manager.getBitmapForUrl(url, cacheKey, name, width, height);
    	Message msg = Message.obtain();
    	msg.obj = bitmap;
    	handler.sendMessage(msg);
   }

  }
