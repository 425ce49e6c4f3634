package com.welretor.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * Decodes a resource at a requested size and config on a worker thread and posts the result, even
 * when null, to the handler.
 */
final class ResourceSizedBitmapTask implements Runnable {

	private final Context ctx;
	private final int resId;
	private final int minReqSize;
	private final int bitmapConfig;
	private final Handler handler;
	private BitmapManager manager;

	ResourceSizedBitmapTask(BitmapManager manager, Context ctx, int resId, int minReqSize, int bitmapConfig, Handler handler) {
		this.manager = manager;
		this.ctx = ctx;
		this.resId = resId;
		this.minReqSize = minReqSize;
		this.bitmapConfig = bitmapConfig;
		this.handler = handler;
	}

	@Override
	public final void run() {
		Bitmap bitmap = manager.getBitmapForResource(ctx, resId, minReqSize, bitmapConfig);
		// The message goes out even when decoding failed and bitmap is null.
		Message msg = Message.obtain();
		msg.obj = bitmap;
		handler.sendMessage(msg);
	}
}
