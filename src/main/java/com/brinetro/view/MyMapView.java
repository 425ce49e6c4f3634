package com.brinetro.view;

import android.content.Context;
import android.view.View;

/**
 * Empty view with only a context constructor, so it cannot be inflated from XML.
 */
public class MyMapView extends View{
    public MyMapView(Context context) {
        super(context);
    }
}
