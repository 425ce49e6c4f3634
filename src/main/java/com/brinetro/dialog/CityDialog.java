/*
 * Builds a dialog on the BaseDialog from the welretor package, calls its showDialog with
 * SHOW_BOTTOM, then adds the dialog_select_img layout at full width; it has no listeners or
 * callback.
 */
package com.brinetro.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dravanix.activity.R;

public class CityDialog extends com.welretor.app.dialog.BaseDialog {

	
	public CityDialog(Context context) {
		super(context);
		// showDialog is called before initUI, so it runs before any content view is added.
		showDialog(SHOW_BOTTOM);
		initUI();
	}
	
	private void initUI(){
		View v = getLayoutInflater().inflate(R.layout.dialog_select_img, null, false);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		addContentView(v, lp);
	}
	
	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
	}

}
