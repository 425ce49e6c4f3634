/*
 * Shows a loaded bitmap in one ImageView, but only while manager.viewKeys still maps that view to
 * this handler's URL. Otherwise the result is dropped, so a view since bound to another image is
 * not overwritten. A null bitmap shows manager.errorBitmap, or defaultBitmap when no error image
 * is set. Handler's no-argument constructor ties it to the creating thread's Looper.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class CachedUrlImageHandler extends Handler {

		  private final ImageView view;
          private final String url;
          private BitmapManager manager;
          CachedUrlImageHandler(BitmapManager  manager, ImageView view, String url) {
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
