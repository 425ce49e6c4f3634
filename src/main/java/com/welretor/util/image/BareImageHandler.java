/*
 * Shows a loaded bitmap in an ImageView on the Looper thread this handler was created on, but only
 * while BitmapManager.viewKeys still maps that view to this handler's url. A view that was rebound
 * to another url in the meantime is left unchanged. A null bitmap falls back to errorBitmap, or to
 * defaultBitmap when errorBitmap is null.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class BareImageHandler extends Handler
{
    private BitmapManager manager;

    private final ImageView view;

    private final String url;

    BareImageHandler( BitmapManager manager, ImageView view, String url )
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
