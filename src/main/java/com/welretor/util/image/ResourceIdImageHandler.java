/*
 * Shows a bitmap loaded for a resource id in one ImageView when the message arrives. The view's
 * entry in manager.viewKeys must equal the id written as a decimal string, so the view must have
 * been registered under String.valueOf(resourceId). A null result shows errorBitmap, or
 * defaultBitmap if no error image exists.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class ResourceIdImageHandler extends Handler{
	  private final ImageView view;
      private final int resourceId;
      private BitmapManager manager;

      ResourceIdImageHandler(BitmapManager manager, ImageView view, int resourceId) {
    	  this.manager = manager;
          this.view = view;
          this.resourceId = resourceId;
      }
      
      @Override
      public final void handleMessage(Message msg) {
              String tag = manager.viewKeys.get(view);
              if (tag != null && tag.equals(String.valueOf(resourceId))){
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
