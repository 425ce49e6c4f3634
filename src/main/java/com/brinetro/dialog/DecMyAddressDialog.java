/*
 * Shows a yes/no prompt for deleting an address. The caller sets the callback and the position
 * before showing the dialog. A yes click closes the dialog and then reports that position; a no
 * click only closes it.
 */
package com.brinetro.dialog;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravanix.activity.R;

/**
 * 删除收货地址的确认框：确定后把 setInt 存下的位置交给 Callback.setPosition。
 */
public class DecMyAddressDialog extends BaseDialog implements View.OnClickListener {
	Callback mCallback = null;
	Context context;
	TextView title;
	TextView yes;
	TextView no;
	/**
	 * Defaults to 0 and is never reset after use. A new request must call setInt again, or it
	 * reports the last position.
	 */
	int pos;

	public interface Callback {
		public void setPosition(int pos);
	}

	public DecMyAddressDialog(Context context) {
		super(context);
		this.context = context;
		initUI();
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	public void setInt(int pos) {
		this.pos = pos;
	}

	private void initUI() {
		View v = getLayoutInflater().inflate(R.layout.dialog_del_shoppingcar, null, false);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		title = (TextView) v.findViewById(R.id.title_text);
		title.setText("确定删除该地址？");
		yes = (TextView) v.findViewById(R.id.yes);
		no = (TextView) v.findViewById(R.id.no);
		yes.setOnClickListener(this);
		no.setOnClickListener(this);
		addContentView(v, lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yes:
			dismiss();
			// setCallback must have run before the user confirms. The callback fires after the
			// dismiss call.
			mCallback.setPosition(pos);
			break;
		case R.id.no:
			dismiss();
			break;
		default:
			break;
		}
	}
}
