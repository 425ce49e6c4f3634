package com.brinetro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Empty view standing in for a map.
 */
public class MyMapView extends View{
    public MyMapView(Context context) {
        super(context);
    }
    public MyMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
