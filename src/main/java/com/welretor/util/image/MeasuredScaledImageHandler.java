/*
 * Rounds a received bitmap on the Handler's thread with manager.createRoundBitmapWithConfig,
 * passing the view's measured width, the key and the extra size value. Nothing is shown if
 * manager.viewKeys no longer maps the view to this key. A missing bitmap shows errorBitmap, or
 * defaultBitmap when that is null.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class MeasuredScaledImageHandler extends Handler{
		
	 private final ImageView view;
	 private final int size;
	 private final String key;
	 private BitmapManager manager;
	 
	 MeasuredScaledImageHandler( BitmapManager  manager, ImageView view, String key, int size) {
		 this.manager = manager;
         this.view = view;
         this.key = key;
         this.size = size;
     }
     
     @Override
     public final void handleMessage(Message msg) {
             String tag = manager.viewKeys.get(view);
             if (tag != null && tag.equals(key)){
                  if(msg.obj != null){
                     // The measured width is taken at delivery time and is 0 if the view has not
                     // been laid out yet.
                     view.setImageBitmap(manager.createRoundBitmapWithConfig((Bitmap) msg.obj, view.getMeasuredWidth(), key, size));  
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
