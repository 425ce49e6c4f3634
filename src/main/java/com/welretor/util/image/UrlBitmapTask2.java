/*
 * Downloads or reads the bitmap through getBitmapForUrl with the url, the folder, the file name
 * and the target size on the executing thread. The result is sent to the handler as Message.obj,
 * even when null. The receiving handler, running on its own Looper thread, checks the view's key
 * before showing anything.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class UrlBitmapTask2 implements Runnable
{
    private BitmapManager manager;

    private final String url;

    private final String folder;

    private final String fileName;

    private final int width;

    private final int height;

    private final Handler handler;

    UrlBitmapTask2( BitmapManager manager, String url, String folder, String fileName, int width, int height, Handler handler )
    {
        this.manager = manager;
        this.url = url;
        this.folder = folder;
        this.fileName = fileName;
        this.width = width;
        this.height = height;
        this.handler = handler;
    }

    @Override
    public final void run()
    {
        Bitmap bitmap = manager.getBitmapForUrl( url, folder, fileName, width, height );

        // Message.obtain takes a recycled message from the pool, and sendMessage queues it to the
        // handler's thread.
        Message msg = Message.obtain();
        msg.obj = bitmap;
        handler.sendMessage( msg );
    }
}
