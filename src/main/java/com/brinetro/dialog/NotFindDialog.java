/*
 * Shows a fixed notice with only a confirm button. The shared layout's cancel button is hidden,
 * and a confirm click dismisses the dialog.
 */
package com.brinetro.dialog;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravanix.activity.R;

/**
 * “暂未开通”提示框，只有一个确定按钮。
 */
public class NotFindDialog extends BaseDialog implements View.OnClickListener {
	Context context;
	TextView title;
	TextView yes;
	TextView no;

	public NotFindDialog(Context context) {
		super(context);
		this.context = context;
		initUI();
	}

	private void initUI() {
		View v = getLayoutInflater().inflate(R.layout.dialog_del_shoppingcar, null, false);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		title = (TextView) v.findViewById(R.id.title_text);
		title.setText("该功能暂未开通，敬请期待！");
		yes = (TextView) v.findViewById(R.id.yes);
		no = (TextView) v.findViewById(R.id.no);
		// The shared two-button layout is reused, so the second button is hidden rather than
		// absent, and it gets no listener.
		no.setVisibility(View.GONE);
		yes.setOnClickListener(this);
		addContentView(v, lp);
	}

	/**
	 * 居中显示。
	 */
	public void showDialog() {
		showDialog(0);
	}

	@Override
	public void onClick(View v) {
		// Other ids are ignored; only the yes button has a listener.
		if (v.getId() == R.id.yes) {
			dismiss();
		}
	}
}
