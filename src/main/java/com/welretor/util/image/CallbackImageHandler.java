/*
 * Handler that applies a finished image load to an ImageView on the handler's thread. It acts only
 * if the manager's viewKeys map still ties the view to this handler's URL. A non-null message
 * object is set as the bitmap after the callback's loadBitmapAfter runs. A null object shows the
 * manager's error bitmap, or its default bitmap when no error bitmap is set.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

/**
 * Like CachedUrlImageHandler, and tells the callback (if any) once a loaded bitmap is set.
 */
final class CallbackImageHandler extends Handler {

	private final ImageView view;
	private final String url;
	private final BitmapManager.BitmapManangerCallback callback;
	private BitmapManager manager;

	CallbackImageHandler(BitmapManager manager, ImageView view, String url, BitmapManager.BitmapManangerCallback callback) {
		this.manager = manager;
		this.view = view;
		this.url = url;
		this.callback = callback;
	}

	@Override
	public final void handleMessage(Message msg) {
		String tag = manager.viewKeys.get(view);
		// The URL check drops results that arrive after the view has been given another URL, for
		// example a reused list row.
		if (tag != null && tag.equals(url)) {
			if (msg.obj != null) {
				if (callback != null) {
					callback.loadBitmapAfter(view);
				}
				view.setImageBitmap((Bitmap) msg.obj);
			} else {
				if (manager.errorBitmap != null) {
					view.setImageBitmap(manager.errorBitmap);
				} else {
					view.setImageBitmap(manager.defaultBitmap);
				}
			}
		}
	}
}
