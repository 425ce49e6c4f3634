/*
 * Gives this package's dialogs one shared base type and passes the context straight to the parent
 * class.
 */
package com.brinetro.dialog;

import android.content.Context;

/**
 * 本包对话框的基类：无标题、透明背景、居中的 Dialog（见 com.welretor.app.dialog.BaseDialog）。
 */
public class BaseDialog extends com.welretor.app.dialog.BaseDialog {

	public BaseDialog(Context context) {
		super(context);
	}
}
