package com.brinetro.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;

/**
 * A full-window Dialog showing the loading layout with no dimming behind it. The one-argument form
 * can't be cancelled and keeps the layout's own tip. The two-argument form shows content followed
 * by "..." over a half-transparent black background and can be cancelled.
 */
public class Loading extends Dialog {
	private Context mContext;
	private LayoutInflater inflater;
	private WindowManager.LayoutParams lp;
	public Loading(Context context) {
		// The style comes from the navisdk R class, while the layouts come from the app's R.
		super(context, R.style.Dialog_NoFullscreen);
        
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(com.dravanix.activity.R.layout.loading, null);
		this.setContentView(layout);

		lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // With a dim amount of zero nothing behind is darkened, and the content fills the window.
        lp.dimAmount = 0.0f;
		lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
        getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // Back can't close this form, so the caller has to dismiss it.
        this.setCancelable(false);
	}
	public Loading(Context context,String content) {
		super(context, R.style.Dialog_NoFullscreen);
        
		mContext = context;
		RelativeLayout r_layout;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(com.dravanix.activity.R.layout.loading, null);
		r_layout = (RelativeLayout)layout.findViewById(com.dravanix.activity.R.id.loading_bg);
        r_layout.setBackgroundColor(0xff000000);
        // Alpha 125 out of 255 leaves the black roughly half see-through.
        r_layout.getBackground().setAlpha(125);
		TextView textView = (TextView)layout.findViewById(com.dravanix.activity.R.id.loading_tip);
		// For example, "Loading" is shown as "Loading...".
		textView.setText(content+"...");
		this.setContentView(layout);

		lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0.0f;
		lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
        getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        this.setCancelable(true);
	}
	
	
}
