package com.welretor.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * Decodes a resource on a worker thread and posts the result, even when null, to the handler.
 */
final class ResourceIdBitmapTask implements Runnable {

	private final Context ctx;
	private final int resId;
	private final Handler handler;
	private BitmapManager manager;

	ResourceIdBitmapTask(BitmapManager manager, Context ctx, int resId, Handler handler) {
		this.manager = manager;
		this.ctx = ctx;
		this.resId = resId;
		this.handler = handler;
	}

	@Override
	public final void run() {
		Bitmap bitmap = manager.getBitmapForResource(ctx, resId);
		// Always sends, even for a null bitmap, so the handler can show its fallback image.
		Message msg = Message.obtain();
		msg.obj = bitmap;
		handler.sendMessage(msg);
	}
}
