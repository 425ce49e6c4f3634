/*
 * Delivers a bitmap loaded from a file path to one ImageView on this Handler's thread. It first
 * checks that manager.viewKeys still maps the view to the same path; a stale result is ignored.
 * When the message carries no bitmap, errorBitmap is shown if set, else defaultBitmap.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class FilePathImageHandler extends Handler {
		  private final ImageView view;
          private final String path;
          private BitmapManager manager;
          FilePathImageHandler(BitmapManager manager, ImageView view, String path) {
    	   this.manager =  manager;
           this.view = view;
           this.path = path;
          }

          @Override
          public final void handleMessage(Message msg) {
                  String tag = manager.viewKeys.get(view);
                  if (tag != null && tag.equals(path)){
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
