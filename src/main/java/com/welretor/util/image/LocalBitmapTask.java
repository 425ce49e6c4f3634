/*
 * Runs BitmapManager.getBitmapForLocal(url) on whatever thread executes this task, then sends the
 * result to the handler as Message.obj. The message is sent even when the result is null, and the
 * image handlers in this package show a fallback in that case.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class LocalBitmapTask implements Runnable
{
    private BitmapManager manager;

    private final String url;

    private final Handler handler;

    LocalBitmapTask( BitmapManager manager, String url, Handler handler )
    {
        this.manager = manager;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public final void run()
    {
        Bitmap bitmap = manager.getBitmapForLocal( url );

        // Message.obtain reuses a pooled message instead of allocating a new one.
        Message msg = Message.obtain();
        msg.obj = bitmap;
        handler.sendMessage( msg );
    }
}
