/*
 * Performs the local load that takes both a folder and a target width and height, through
 * getBitmapForLocal(url, folder, width, height), off the UI thread. The result, null or not, goes
 * to the handler as Message.obj. That handler's thread then decides whether the bitmap is applied
 * to a view.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class LocalKeyedSizedBitmapTask implements Runnable
{
    private BitmapManager manager;

    private final String url;

    private final String folder;

    private final int width;

    private final int height;

    private final Handler handler;

    LocalKeyedSizedBitmapTask( BitmapManager manager, String url, String folder, int width, int height, Handler handler )
    {
        this.manager = manager;
        this.url = url;
        this.folder = folder;
        this.width = width;
        this.height = height;
        this.handler = handler;
    }

    @Override
    public final void run()
    {
        Bitmap bitmap = manager.getBitmapForLocal( url, folder, width, height );

        Message msg = Message.obtain();
        msg.obj = bitmap;
        handler.sendMessage( msg );
    }
}
