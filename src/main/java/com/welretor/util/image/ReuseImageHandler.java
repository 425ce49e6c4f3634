/*
 * Sets the delivered bitmap on its ImageView only if BitmapManager.viewKeys still records this url
 * for the view, so a reused view bound to a newer url keeps its current image. If Message.obj is
 * null, it shows errorBitmap when that is set, and defaultBitmap otherwise.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class ReuseImageHandler extends Handler
{
    private BitmapManager manager;

    private final ImageView view;

    private final String url;

    ReuseImageHandler( BitmapManager manager, ImageView view, String url )
    {
        this.manager = manager;
        this.view = view;
        this.url = url;
    }

    @Override
    public final void handleMessage( Message message )
    {
        String tag = manager.viewKeys.get( view );

        if( tag != null && tag.equals( url ) )
        {
            if( message.obj != null )
            {
                view.setImageBitmap( ( Bitmap )message.obj );
            }
            else if( manager.errorBitmap != null )
            {
                view.setImageBitmap( manager.errorBitmap );
            }
            else
            {
                view.setImageBitmap( manager.defaultBitmap );
            }
        }
    }
}
