/*
 * Lists PopOne entries in one_feature_item rows, each with its own translucent background colour,
 * and turns the entry passed to setCurrent blue by matching spe ids. The caller must call setData
 * before the list is shown, since getCount and getView use mData directly. Rows reuse views
 * through a ViewHolder.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinetro.bean.PopOne;
import com.dravanix.activity.R;

import java.util.ArrayList;

public class PopOneListAdapter extends BaseAdapter {
    private ArrayList<PopOne> mData;
    private Context mContext;
    public PopOneListAdapter(Context con) {
        mContext = con;
    }
    public void setData(ArrayList<PopOne> list) {
        this.mData = list;
    }
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    PopOne old;
    /**
     * The current item is compared with each row by spe id, so an equal id on a different object
     * still counts as selected.
     */
    public void setCurrent(PopOne old){
        this.old = old;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.one_feature_item, null);
            viewHolder.textView = (TextView) convertView.findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_pick_point);
            viewHolder.r_layout_item = (RelativeLayout) convertView.findViewById(R.id.r_layout_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // With no current item, text colours are left as the layout or the recycled row set them.
        if(old!=null){
            if(mData.get(position).getSpe_Id().equals(old.getSpe_Id())){
                viewHolder.textView.setTextColor(0xFF3DAEF6);
            }else{
                viewHolder.textView.setTextColor(0xFF000000);
            }
        }
        viewHolder.textView.setText(mData.get(position).getName());
        // The item's colour string must be in a form Color.parseColor accepts, such as "#RRGGBB"
        // or "#AARRGGBB". Otherwise parseColor throws IllegalArgumentException.
        viewHolder.r_layout_item.setBackgroundColor(Color.parseColor(mData.get(position).getItemBgColor()));
        // The background set just above becomes a drawable, and alpha 125 of 255 makes it about
        // half transparent.
        viewHolder.r_layout_item.getBackground().setAlpha(125);
        return convertView;
    }


    private final class ViewHolder {
        public TextView textView;
        public RelativeLayout r_layout_item;
    }

}
