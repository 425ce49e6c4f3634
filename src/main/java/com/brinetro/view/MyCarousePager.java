/*
 * A CarouselPager that, on ACTION_DOWN, stops its parent from stealing the gesture and, on
 * ACTION_CANCEL, lets the parent intercept again, then applies the normal intercept logic.
 */
package com.brinetro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.welretor.app.view.CarouselPager;

public class MyCarousePager extends CarouselPager {
	
	public MyCarousePager(Context context) {
        super(context);
    }
	
	public MyCarousePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCarousePager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	/** 
	 * 解决题:ListView中嵌套GestureDetector上下滑动时，首先出现左右滑动,而且无法上下滑动的问题
	 * @param ev   
	 */
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            requestParent(false);
            break;
        case MotionEvent.ACTION_CANCEL:
            requestParent(true);
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }
	    
    /**
     * true lets the parent intercept and false blocks it; getParent() is dereferenced, so the view
     * must be attached.
     */
    public void requestParent(boolean reforce) {
        getParent().requestDisallowInterceptTouchEvent(!reforce);    
    }
}
