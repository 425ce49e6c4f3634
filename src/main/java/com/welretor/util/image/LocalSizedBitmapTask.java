/*
 * Calls getBitmapForLocal(url, width, height) on the thread that runs this task and forwards the
 * result to the handler as Message.obj. Only the handler's Looper thread touches the view, and a
 * null bitmap is still delivered so that a fallback image can be shown.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class LocalSizedBitmapTask implements Runnable
{
    private BitmapManager manager;

    private final String url;

    private final int width;

    private final int height;

    private final Handler handler;

    LocalSizedBitmapTask( BitmapManager manager, String url, int width, int height, Handler handler )
    {
        this.manager = manager;
        this.url = url;
        this.width = width;
        this.height = height;
        this.handler = handler;
    }

    @Override
    public final void run()
    {
        Bitmap bitmap = manager.getBitmapForLocal( url, width, height );

        Message msg = Message.obtain();
        msg.obj = bitmap;
        handler.sendMessage( msg );
    }
}
