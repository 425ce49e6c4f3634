/*
 * Applies a bitmap delivered in Message.obj to its ImageView, provided the view's entry in
 * BitmapManager.viewKeys still equals this url. This stops a late result from overwriting a
 * recycled view that now shows another image. If the bitmap is missing, errorBitmap is shown, or
 * defaultBitmap when errorBitmap is null.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class DefaultImageHandler extends Handler
{
    private BitmapManager manager;

    private final ImageView view;

    private final String url;

    DefaultImageHandler( BitmapManager manager, ImageView view, String url )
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
