/*
 * Shows a delivered bitmap only while the view's key in BitmapManager.viewKeys equals keyPrefix +
 * keySuffix. For example, prefix "p" and suffix "s" match only the key "ps". A view re-keyed in
 * the meantime is left unchanged. A null bitmap shows errorBitmap, or defaultBitmap when
 * errorBitmap is null.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class PairKeyImageHandler extends Handler
{
    private BitmapManager manager;

    private final ImageView view;

    private final String keyPrefix;

    private final String keySuffix;

    PairKeyImageHandler( BitmapManager manager, ImageView view, String keyPrefix, String keySuffix )
    {
        this.manager = manager;
        this.view = view;
        this.keyPrefix = keyPrefix;
        this.keySuffix = keySuffix;
    }

    @Override
    public final void handleMessage( Message msg )
    {
        String tag = manager.viewKeys.get( view );

        // The key is concatenated on each message, so both parts must match the ones used when the
        // view was tagged.
        if( tag != null && tag.equals( keyPrefix + keySuffix ) )
        {
            if( msg.obj != null )
            {
                view.setImageBitmap( ( Bitmap )msg.obj );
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
