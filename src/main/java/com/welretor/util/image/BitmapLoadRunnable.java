package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * Runs an image load operation from an image thread.  Just lets BitmapManager do it's thing
 * and sends the result back to your handler.
 */
final class BitmapLoadRunnable implements Runnable {

	private BitmapManager manager;
    private final String url;
    private final Handler handler;  // The thread you want called back.

    /**
     * @param manager BitmapManager
     * @param url URL of the image
     */
    BitmapLoadRunnable(final BitmapManager manager,
                       final String url,
                       final Handler handler) {
        this.manager = manager;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Runs on the image thread. The result may be null and is still sent to the handler.
        Bitmap result = manager.decodeUrlBitmap(url);

        Message msg = Message.obtain();
        msg.obj = result;
        // The handler receives the message on its own thread.
        handler.sendMessage(msg);
    }
}
