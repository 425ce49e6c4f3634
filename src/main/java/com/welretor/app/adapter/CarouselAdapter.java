/*
 * Pages a ViewPager through a caller-supplied list of prebuilt Views. instantiateItem passes the
 * view at a position to the callback for setup and adds it to the container, destroyItem removes
 * it again, and setPrimaryItem records the current page in lastPosition. update and setCallback
 * must both be called before pages are created.
 */
package com.welretor.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class CarouselAdapter extends PagerAdapter {

    private List items = null;

    public CarouselAdapterCallback mCallback;

    public int lastPosition;

    public void destroyItem(View arg0, int arg1, Object obj) {
        ((ViewPager) arg0).removeView((View) items.get(arg1));
    }

    public int getCount() {
        // A null or empty list yields zero pages.
        return (items == null || items.size() <= 0) ? 0 : items.size();
    }

    public Object instantiateItem(View arg0, int arg1) {
        mCallback.initItem(arg0, arg1);
        return items.get(arg1);
    }

    public Object instantiateItem(ViewGroup arg0, int arg1) {
        View view = (View) items.get(arg1);
        mCallback.initItem(view, arg1);
        arg0.addView(view);
        return view;
    }

    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page's key object is its View itself.
        return arg0 == arg1;
    }

    public void update(List list) {

        // Only swaps the list; the caller has to call notifyDataSetChanged itself.
        items = list;
    }

    public void setCallback(CarouselAdapterCallback mCallback) {
        this.mCallback = mCallback;
    }

    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        this.lastPosition = position;
    }

}
