/*
 * Sets a received bitmap on one ImageView, provided manager.viewKeys maps the view to the size
 * written as a decimal string; the view must be registered under String.valueOf(size). Otherwise
 * the message is ignored. A null bitmap shows errorBitmap when one is set, and defaultBitmap
 * otherwise.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class SizedImageHandler extends Handler{

		  private final ImageView view;
      private final int size;
      private BitmapManager manager;
      SizedImageHandler(BitmapManager  manager, ImageView view, int size) {
    	  this.manager = manager;
          this.view = view;
          this.size = size;
      }
      
      @Override
      public final void handleMessage(Message msg) {
              String tag = manager.viewKeys.get(view);
              if (tag != null && tag.equals(String.valueOf(size))){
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
