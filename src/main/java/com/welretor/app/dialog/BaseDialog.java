/*
 * Dialog base that removes the title bar, makes the window background transparent and centres the
 * window. showDialog then chooses bottom, full-width placement or centred placement just before
 * showing.
 */
package com.welretor.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;

/**
 * 对话框基类：无标题、透明背景、居中显示，内容由子类用 addContentView 加入。
 */
public class BaseDialog extends Dialog {

	/**
	 * showDialog 的方式：从底部弹出，宽度铺满屏幕。
	 */
	public static final int SHOW_BOTTOM = 1;

	public BaseDialog(Context context) {
		super(context);
		// requestWindowFeature must run before any content is added, so subclasses add their views
		// after this constructor has finished.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setGravity(Gravity.CENTER);
	}

	/**
	 * 按指定方式显示：SHOW_BOTTOM 贴底并铺满宽度，其他值居中。
	 */
	public void showDialog(int mode) {
		Window window = getWindow();
		if (mode == SHOW_BOTTOM) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			// Only the bottom mode changes the window size, so a dialog first shown at the bottom
			// keeps its full width when it is later shown centred.
			window.setGravity(Gravity.CENTER);
		}
		show();
	}
}
