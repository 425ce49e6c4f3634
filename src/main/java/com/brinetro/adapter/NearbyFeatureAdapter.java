/*
 * Lists NearbyFeature names in two_feature_item rows and colours the entry whose id matches the
 * one passed to setOld blue, with the rest black. The caller must call setData before the list is
 * shown, because getCount and getItem read mData directly.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinetro.bean.NearbyFeature;
import com.dravanix.activity.R;

import java.util.ArrayList;

public class NearbyFeatureAdapter extends BaseAdapter {
    private ArrayList<NearbyFeature> mData;
    private Context mContext;
    public NearbyFeatureAdapter(Context con) {
        mContext = con;
    }
    public void setData(ArrayList<NearbyFeature> list) {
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
        // Every row reports id 0, so the ids cannot tell items apart.
        return 0;
    }

    /**
     * This is the currently chosen feature, matched against rows by id and not by object identity.
     */
    NearbyFeature old;
    public void setOld(NearbyFeature old){
        this.old = old;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.two_feature_item, null);
            viewHolder.textView = (TextView) convertView.findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_pick_point);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The colour is only set when old, the row item and its id are all present. Otherwise the
        // text keeps the colour the recycled view already had.
        if(old!=null&&mData!=null&&mData.get(position)!=null&&mData.get(position).getId()!=null){
            if(mData.get(position).getId().equals(old.getId())){
                viewHolder.textView.setTextColor(0xFF3DAEF6);
            }else{
                viewHolder.textView.setTextColor(0xFF000000);
            }
        }
        viewHolder.textView.setText(mData.get(position).getName());
        return convertView;
    }

    private final class ViewHolder {
        public TextView textView;
    }

}
