/*
 * Decodes the image at one URL through BitmapManager.decodeUrlBitmap on whatever thread runs this
 * task. It then sends the bitmap, which may be null, as the obj of a Message to the given Handler,
 * which handles it on its own thread.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class BitmapFetchTask implements Runnable {

	private final String url;
	private final Handler handler;
	private BitmapManager  manager;
	
   BitmapFetchTask(BitmapManager  manager, String url,Handler handler) {
	   this.manager = manager;
       this.url = url;
       this.handler = handler;
    }

    @Override
    public final void run() {
            Bitmap bmp = manager.decodeUrlBitmap(url);
            Message msg = Message.obtain();
            msg.obj = bmp;
            handler.sendMessage(msg);
    }
}
