/*
 * Shows a delivered bitmap when BitmapManager.viewKeys still maps the view to keyPrefix +
 * keySuffix. A view re-tagged meanwhile, for instance from "ab" to "ac", is left unchanged. A null
 * result shows errorBitmap, or defaultBitmap when errorBitmap is null.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class UrlImageHandler2 extends Handler
{
    private BitmapManager manager;

    private final ImageView view;

    private final String keyPrefix;

    private final String keySuffix;

    UrlImageHandler2( BitmapManager manager, ImageView view, String keyPrefix, String keySuffix )
    {
        this.manager = manager;
        this.view = view;
        this.keyPrefix = keyPrefix;
        this.keySuffix = keySuffix;
    }

    @Override
    public final void handleMessage( Message message )
    {
        String tag = manager.viewKeys.get( view );

        // A missing key means the view was never tagged, and the message is dropped.
        if( tag != null && tag.equals( keyPrefix + keySuffix ) )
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
