/*
 * Shows PayCode orders as rows with order id, shop name and amount, plus an optional pay button.
 * When isPay is true, the button shows the order status. Unless the status is "已付款", a click fills
 * a SelectPayDialog with that order and opens it. The dialog reports the chosen method back to
 * this adapter through SelectPayDialog.Callback, and each method is passed straight on to the
 * Callback set by setCallback.
 */
package com.brinetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brinetro.bean.PayCode;
import com.brinetro.dialog.SelectPayDialog;
import com.brinetro.view.Loading;
import com.dravanix.activity.R;

//正在消费orAlreadyadpater 扫码付款列表
public class PayCodeAdapter extends BaseListAdapter<PayCode> implements
        SelectPayDialog.Callback {

    /**
     * These are the three payment routes the host handles, each given the order id, amount, order
     * time and row position.
     */
    public interface Callback {
        public void payTn(String order_id, String order_amount, String time, int pos);
        public void payWx(String order_id, String order_amount, String time, int pos);
        public void payZhifu(String order_id, String pay_amount, String time, int pos);
    }

    public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NOT_INSTALLED = -1;
    public static final int PLUGIN_NEED_UPGRADE = 2;


    Callback mCallback = null;
    SelectPayDialog dialog;
    Loading loading;
    Context context;
    /**
     * When false, the pay button is hidden and no dialog is opened from rows.
     */
    boolean isPay;

    public PayCodeAdapter(Context context, boolean isPay) {
        this.context = context;
        this.isPay = isPay;
    }

    /**
     * This must be set before a payment is chosen, because pay, payWx and payZhifu call mCallback
     * without a null check.
     */
    public void setCallback(Callback cb) {
        mCallback = cb;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {

        ViewHolder holder;
        if (null == convertView)
        {
            convertView = inflater.inflate(R.layout.pay_code_item, null);
            holder = new ViewHolder();
            holder.order_id = (TextView) convertView
                    .findViewById(R.id.order_id);
            holder.shop_name = (TextView) convertView
                    .findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_route_node_bubble_format);
            holder.pay_amount = (TextView) convertView
                    .findViewById(R.id.pay_amount);
            holder.pay_btn = (Button) convertView
                    .findViewById(R.id.pay_btn);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        final PayCode code = data.get(position);
        holder.order_id.setText(code.getOrder_Id());
        holder.shop_name.setText(code.getShop_Name());
        holder.pay_amount.setText(code.getPay_Amount());
        if (isPay) {
            holder.pay_btn.setText(code.getOrder_Status());
            // A paid order gets a non-clickable button with a different background, and no click
            // listener is attached in this branch.
            if (code.getOrder_Status().equals("已付款")) {
                holder.pay_btn.setClickable(false);
                holder.pay_btn.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_narrow_both);
            } else {
                // The row position is captured here so the chosen payment can be matched back to
                // its list item.
                final int p = position;
                holder.pay_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The dialog field is read when the click happens, so it uses the dialog
                        // made by the latest getView call, whichever row that was.
                        dialog.setOrderId(code.getOrder_Id(),
                                code.getPay_Amount(),
                                code.getOrder_Time(), p);
                        dialog.show();
                    }
                });
            }
        } else {
            holder.pay_btn.setVisibility(View.GONE);
        }
        // Each getView call replaces the dialog with a new one wired to this adapter. It cannot be
        // dismissed by back or an outside tap.
        dialog = new SelectPayDialog(context);
        dialog.setCallback(this);
        dialog.setCancelable(false);
        return convertView;
    }

    @Override
    public void pay(String order_id, String order_amount, String time, int pos) {
        mCallback.payTn(order_id, order_amount, time, pos);
    }

    @Override
    public void payWx(String order_id, String order_amount, String time, int pos) {
        mCallback.payWx(order_id, order_amount, time, pos);
    }

    @Override
    public void payZhifu(String order_id, String pay_amount,
                         String order_time, int pos) {
        mCallback.payZhifu(order_id, pay_amount, order_time, pos);
    }

    private class ViewHolder
    {
        TextView order_id, shop_name, pay_amount;
        Button pay_btn;
    }

}
