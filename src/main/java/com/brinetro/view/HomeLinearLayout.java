/*
 * A horizontal composite view inflated from home_linearlayout, with a left block (icon and city
 * text) and four right text cells. Each tap goes to the single LayoutClickListener as an index: 0
 * for the left block and 1 to 4 for the right cells. setParams fills in the text, icon and one
 * shared background color. Every constructor calls init, so the child fields are set before
 * setParams can be used.
 */
package com.brinetro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravanix.activity.R;

public class HomeLinearLayout extends LinearLayout{
	private LinearLayout ll_left;
	private ImageView iv_left;
	private TextView tv_left,tv_right1,tv_right2,tv_right3,tv_right4;
	/**
	 * which is 0 for the left block, or 1 to 4 for the right cells in order.
	 */
	public interface LayoutClickListener{
		void onLayoutClick(int which);
	}
	private LayoutClickListener l;
	public HomeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public HomeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HomeLinearLayout(Context context) {
		super(context);
		init();
	}
	private void init(){
		this.setOrientation(HORIZONTAL);
		// Inflating with this as the root attaches the children to this layout, so the
		// findViewById calls below find them.
		View v=inflate(getContext(), R.layout.home_linearlayout, this);
		ll_left=(LinearLayout) v.findViewById(R.id.ll_left);
		iv_left=(ImageView) v.findViewById(R.id.iv_left);
		tv_left=(TextView) v.findViewById(R.id.tv_left);
		tv_right1=(TextView) v.findViewById(R.id.tv_right1);
		tv_right2=(TextView) v.findViewById(R.id.tv_right2);
		tv_right3=(TextView) v.findViewById(R.id.tv_right3);
		tv_right4=(TextView) v.findViewById(R.id.tv_right4);
		// Taps before a listener is set are ignored because of the null check.
		ll_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(l!=null)l.onLayoutClick(0);
			}
		});
		tv_right1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(l!=null)l.onLayoutClick(1);
			}
		});
		tv_right2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(l!=null)l.onLayoutClick(2);
			}
		});
		tv_right3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(l!=null)l.onLayoutClick(3);
			}
		});
		tv_right4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(l!=null)l.onLayoutClick(4);
			}
		});
	}
	/**
	 * 设置文本、图标和背景颜色
	 */
	public void setParams(String city,String y1,String y2,String y3,String y4,int r_id,int color){
		tv_left.setText(city);
		tv_right1.setText(y1);
		tv_right2.setText(y2);
		tv_right3.setText(y3);
		tv_right4.setText(y4);
		iv_left.setImageResource(r_id);
        // color is a color resource id resolved through getResources, not an ARGB value, and the
        // left block and all four cells get the same one.
        ll_left.setBackgroundColor(getResources().getColor(color));
        tv_right1.setBackgroundColor(getResources().getColor(color));
        tv_right2.setBackgroundColor(getResources().getColor(color));
        tv_right3.setBackgroundColor(getResources().getColor(color));
        tv_right4.setBackgroundColor(getResources().getColor(color));
	}
	/**
	 * Holds one listener only; a later call replaces it, and null silences clicks.
	 */
	public void setOnLayoutClickListener(LayoutClickListener l){
		this.l=l;
	}

}
