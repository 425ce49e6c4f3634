/*
 * Loads a bitmap with getBitmapForLocal(url, folder) on the executing thread and passes it to the
 * handler in Message.obj. The handler's handleMessage then runs on that handler's own Looper
 * thread, so the view is never touched here, and a null result is still sent.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class LocalKeyBitmapTask implements Runnable
{
    private BitmapManager manager;

    private final String url;

    private final String folder;

    private final Handler handler;

    LocalKeyBitmapTask( BitmapManager manager, String url, String folder, Handler handler )
    {
        this.manager = manager;
        this.url = url;
        this.folder = folder;
        this.handler = handler;
    }

    @Override
    public final void run()
    {
        Bitmap bitmap = manager.getBitmapForLocal( url, folder );

        Message msg = Message.obtain();
        msg.obj = bitmap;
        handler.sendMessage( msg );
    }
}
