/*
 * Shows a confirm prompt with text chosen by the caller. A yes click closes it, passes the stored
 * positions to the callback and resets them. A no click closes it and resets them too. The -1
 * defaults let a callback tell a request without a single item apart from one made through
 * setPosition.
 */
package com.brinetro.dialog;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravanix.activity.R;

/**
 * 删除确认框：确定后把 setPosition 存下的两个位置交给 DelCallback，然后把它们复位为 -1。
 */
public class DelProductDialog extends BaseDialog implements View.OnClickListener {
	DelCallback mCallback = null;
	Context context;
	TextView title;
	TextView yes;
	TextView no;
	int pos1 = -1;
	int pos2 = -1;

	public interface DelCallback {
		public void delProduct(int pos1, int pos2);
	}

	public DelProductDialog(Context context, String title_text) {
		super(context);
		this.context = context;
		initUI();
		// Must come after initUI, because initUI creates the title view that this line writes to.
		title.setText(title_text);
	}

	public void setCallback(DelCallback callback) {
		mCallback = callback;
	}

	/**
	 * 单条删除时记下店铺位置和商品位置；没有设置时两者为 -1。
	 */
	public void setPosition(int pos1, int pos2) {
		this.pos1 = pos1;
		this.pos2 = pos2;
	}

	/**
	 * 换掉显示的提示文字。
	 */
	public void setTitle(String title_text) {
		title.setText(title_text);
	}

	private void initUI() {
		View v = getLayoutInflater().inflate(R.layout.dialog_del_shoppingcar, null, false);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		title = (TextView) v.findViewById(R.id.title_text);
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
			// The callback receives pos1 and pos2 before the reset on the next line. Swapping the
			// two lines would always pass -1, -1.
			mCallback.delProduct(pos1, pos2);
			setPosition(-1, -1);
			break;
		case R.id.no:
			// 取消后也复位，下次从“删除”按钮打开时不会带着上次的单条位置
			dismiss();
			setPosition(-1, -1);
			break;
		default:
			break;
		}
	}
}
