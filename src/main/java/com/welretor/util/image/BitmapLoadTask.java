/*
 * Builds a round bitmap from a URL through BitmapManager.createRoundBitmapFromUrl, sized to the
 * requested width and height, on the thread that runs the task. It then posts the result, or null
 * on failure, to the Handler as a Message's obj.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class BitmapLoadTask implements Runnable {

private final String url;
private final int reqWidth;
private final int reqHeight;
private final Handler handler;
		
private BitmapManager manager;
		
	BitmapLoadTask(BitmapManager manager, String url,
			int reqWidth, int reqHeight, Handler handler) {
		this.manager = manager;
		this.url = url;
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
		this.handler = handler;
	}

	@Override
	public final void run() {

		Bitmap bmp = manager.createRoundBitmapFromUrl(url, reqWidth, reqHeight);
		Message msg = Message.obtain();
		msg.obj = bmp;
		handler.sendMessage(msg);
	}

}
