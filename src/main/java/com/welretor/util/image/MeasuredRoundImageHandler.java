/*
 * Receives a raw bitmap and turns it into a round one on the Handler's thread through
 * manager.createRoundBitmap, using the view's measured width and the key. This only happens if
 * manager.viewKeys still maps the view to that key. A null bitmap falls back to errorBitmap, then
 * defaultBitmap.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class MeasuredRoundImageHandler extends Handler {	

	  private final ImageView view;
      private final String key;
      private BitmapManager manager;

      
      MeasuredRoundImageHandler( BitmapManager  manager,  ImageView view, String key) {
    	  this.manager = manager;
          this.view = view;
          this.key = key;
      }

	@Override
      public final void handleMessage(Message msg) {
			
		
              String tag = manager.viewKeys.get(view);
              if (tag != null && tag.equals(key)){
                   if(msg.obj != null){
                     // The width is read when the message arrives, so the view must already be
                     // measured; before measurement it is 0.
                     view.setImageBitmap(manager.createRoundBitmap((Bitmap) msg.obj, view.getMeasuredWidth(), key));  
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
