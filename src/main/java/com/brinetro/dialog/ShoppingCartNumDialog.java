/*
 * Shows a quantity picker with plus, minus, confirm and cancel controls. The constructor runs
 * initUI to inflate the layout and route every button to onClick. Callers seed the count with
 * initNum and store pass-through values with setInt and setId. Plus and minus keep the count
 * between 0 and 99. Confirm sends the count and the stored values to Callback.setNum, then closes
 * the dialog; cancel only closes it. setCallback must be called before confirm is pressed, because
 * mCallback starts as null and onClick calls it with no check.
 */
package com.brinetro.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravanix.activity.R;

public class ShoppingCartNumDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Opaque value stored by setInt and forwarded unchanged as setNum's second argument; pos goes
     * out as the third.
     */
    int currentInt;
    String id;
    Callback mCallback = null;
    Context context;
    int pos;
    Button dec_btn,add_btn;

    TextView yes, cancel, product_item_num;
    /**
     * Count shown in product_item_num; it stays 0 until initNum sets it, and onClick keeps button
     * changes inside 0..99.
     */
    int num;
    public ShoppingCartNumDialog(Context paramContext) {
        super(paramContext);

        context = paramContext;
        initUI();
    }

    /**
     * Sets the count and display with no range check, so a value such as 120 is shown as given and
     * plus will not raise it further.
     */
    public void initNum(int n) {
        num = n;
        product_item_num.setText(String.valueOf(num));
    }

    public void setCallback(Callback paramCallback) {
        mCallback = paramCallback;
    }

    public void initUI() {
        View view = getLayoutInflater().inflate(R.layout.shoppingcart_num_dialog, null, false);
        // -2 is WRAP_CONTENT, so the content is sized to its layout in both directions.
        RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
        product_item_num = (TextView) view.findViewById(R.id.product_item_num);

        cancel = (TextView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        yes = (TextView) view.findViewById(R.id.yes);
        yes.setOnClickListener(this);
        dec_btn = (Button) view.findViewById(R.id.dec);
        dec_btn.setOnClickListener(this);
        add_btn = (Button) view.findViewById(R.id.add);
        add_btn.setOnClickListener(this);


        // num is still 0 during construction, so the dialog shows "0" until initNum runs.
        product_item_num.setText(String.valueOf(num));
        addContentView(view, localLayoutParams);
    }

    public void setInt(int paramInt1,int paramInt2){
        currentInt = paramInt1;
        pos = paramInt2;
    }
    public void setId(String s){
        id = s;
    }
    @Override
    public void addContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams) {
        super.addContentView(paramView, paramLayoutParams);
    }


    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.add:
                // Upper bound: at 98 a press gives 99; at 99 the count stays 99 and only the text
                // is rewritten.
                if (num < 99) {
                    num++;
                    product_item_num.setText(String.valueOf(num));
                } else {
                    product_item_num.setText(String.valueOf(num));
                }
                break;

            case R.id.dec:
                // Only exactly 0 stops the decrement: 1 becomes 0, and a further press leaves 0.
                if (num != 0) {
                    num--;
                    product_item_num.setText(String.valueOf(num));
                } else {
                    product_item_num.setText(String.valueOf(num));
                }
                break;

            case R.id.yes:
                // The count goes out as text, e.g. 3 becomes "3", followed by the stored
                // currentInt, pos and id.
                mCallback.setNum(String.valueOf(num),currentInt,pos,id);
                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Receives the confirmed count together with the caller's two ints and id.
     */
    public static interface Callback {
        public abstract void setNum(String num,int paramInt1,int paramInt2,String id);
    }

}
