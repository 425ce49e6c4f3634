/*
 * Binds CommunityInfoItem entries to adapter_community rows, putting the title, intro and creation
 * time into three TextViews. Row views are found once per inflated layout and kept in a ViewHolder
 * stored as the view's tag for reuse.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinetro.community.CommunityInfoItem;
import com.dravanix.activity.R;

public class CommunityInfoAdapter extends BaseListAdapter<CommunityInfoItem> {

    /**
     * Keeps the passed Context in this class's own private field.
     */
    public CommunityInfoAdapter(Context context) {
        this.context = context;
    }

    private Context context;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Either created with fresh lookups for a new row or recovered from the tag of a recycled
        // one.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_community, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView
                    .findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_yawing);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.time = (TextView) convertView
                    .findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_space_search_no_result);
            holder.root = (LinearLayout) convertView
                    .findViewById(com.baidu.navisdk.R.string.nsdk_string_dl_state_net_error);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The summary line uses getInfoIntro rather than any longer content field.
        CommunityInfoItem item = data.get(position);
        holder.content.setText(item.getInfoIntro());
        holder.time.setText(item.getInfoCreateTime());
        holder.title.setText(item.getInfoTitle());

        return convertView;
    }

    /**
     * root is looked up along with the text views, but getView sets nothing on it.
     */
    private class ViewHolder {
        TextView title, content, time;
        LinearLayout root;
    }
}
