/*
 * Crops a received bitmap to a circle on the Handler's thread with
 * BitmapManagerHelper.toRoundBitmap, using the requested width and height. The result is cached
 * under key + "round" for reuse. It acts only while manager.viewKeys maps the view to key, and a
 * null bitmap shows errorBitmap, else defaultBitmap.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class RoundImageHandler extends Handler {	

		
private final ImageView view;
private final String key;
private final int reqWidth;
private final int reqHeight;
private BitmapManager manager;
	
	RoundImageHandler(BitmapManager  manager,  ImageView view, String key, int reqWidth, int reqHeight) {
		this.manager = manager;
		this.view = view;
		this.key = key;
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
	}

	@Override
	public final void handleMessage(Message msg) {

		String tag = manager.viewKeys.get(view);

		if (tag != null && tag.equals(key)) {

			if (msg.obj != null) {
				view.setImageBitmap(BitmapManagerHelper.toRoundBitmap(key,
						(Bitmap) msg.obj, reqWidth, reqHeight));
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
