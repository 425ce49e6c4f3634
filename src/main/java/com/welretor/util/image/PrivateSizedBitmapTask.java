/*
 * Decodes the url's bitmap through BitmapManager.decodeUrlBitmapWithConfig at the given width and
 * height on the executing thread. It then hands the result to handler1 as Message.obj, with null
 * included. Only the receiving handler, on its own Looper thread, changes any view.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class PrivateSizedBitmapTask implements Runnable
{
    private BitmapManager manager;

    private final String url;

    private final int width;

    private final int height;

    private final Handler handler1;

    PrivateSizedBitmapTask( BitmapManager manager, String url, int width, int height, Handler handler )
    {
        this.manager = manager;
        this.url = url;
        this.width = width;
        this.height = height;
        this.handler1 = handler;
    }

    @Override
    public final void run()
    {
        Bitmap bitmap = manager.decodeUrlBitmapWithConfig( url, width, height );

        Message msg = Message.obtain();
        msg.obj = bitmap;
        handler1.sendMessage( msg );
    }
}
