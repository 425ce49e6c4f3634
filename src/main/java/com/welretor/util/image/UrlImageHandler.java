/*
 * Places a URL-loaded bitmap into one ImageView on the thread of the Looper it was created on. The
 * image is applied only if manager.viewKeys still maps the view to the same URL, so late results
 * for a reused view are discarded. A null bitmap shows errorBitmap, or defaultBitmap if none.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class UrlImageHandler extends Handler{
		
	  private final ImageView view;
      private final String url;
      private BitmapManager manager;

      UrlImageHandler(BitmapManager  manager, ImageView view, String url) {
    	  this.manager = manager;
          this.view = view;
          this.url = url;
      }
      
      @Override
      public final void handleMessage(Message msg) {
              String tag = manager.viewKeys.get(view);
              if (tag != null && tag.equals(url)){
                   if(msg.obj != null){
                            view.setImageBitmap((Bitmap) msg.obj);
                   } else {
                        if (manager.errorBitmap != null) {
                          view.setImageBitmap(manager.errorBitmap);
                        } else {
                          view.setImageBitmap(manager.defaultBitmap);
                        }
                   }
              }
      }
		
}
