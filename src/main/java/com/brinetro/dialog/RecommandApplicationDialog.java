/*
 * Shows an update dialog with two layers that the caller switches: a download layer with a
 * progress bar and percentage title, and an install layer. The cancel-download, install and
 * cancel-install buttons each forward to one VersionDialogCallback method. dismiss always calls
 * onChangeShowDialog before closing, so setCallback must run before the dialog is dismissed or any
 * button is tapped.
 */
package com.brinetro.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravanix.activity.R;

public class RecommandApplicationDialog extends BaseDialog implements
		View.OnClickListener {
	RelativeLayout downingLayer;
	RelativeLayout installLayer;
	Button vInstallBtn;
	Button vCancelInstallBtn;
	Button vCancelDownBtn;
	TextView vUpdateComplete;
	Context context;
	ProgressBar vDownProgress;
	TextView vDownTitle;

	/**
	 * Used without a null check in both onClick and dismiss.
	 */
	VersionDialogCallback mCallback;

	public static interface VersionDialogCallback {
		void onCancelDownBtnClick();

		void onInstallBtnClick();

		void onCancelInstallBtnClick();

		void onChangeShowDialog();
	}

	public RecommandApplicationDialog(Context context) {
		super(context);
		this.context = context;
		InitUI();
	}

	public void setCallback(VersionDialogCallback mCallback) {
		this.mCallback = mCallback;
	}

	private void InitUI() {
		View v = this.getLayoutInflater().inflate( R.layout.dialog_recommand_application, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		downingLayer = (RelativeLayout) v
				.findViewById(R.id.version_update_down_layer);
		installLayer = (RelativeLayout) v
				.findViewById(R.id.version_update_install_layer);
		vDownTitle = (TextView) v.findViewById(R.id.version_update_down_title);
		vDownProgress = (ProgressBar) v
				.findViewById(R.id.vesion_update_down_progress);
		vUpdateComplete = (TextView) v.findViewById(R.id.version_update_complete);
		vCancelDownBtn = (Button) v.findViewById(R.id.cancel_down_btn);
		vInstallBtn = (Button) v.findViewById(R.id.install_btn);
		vCancelInstallBtn = (Button) v.findViewById(R.id.cancel_install_btn);
		vCancelDownBtn.setOnClickListener(this);
		vInstallBtn.setOnClickListener(this);
		vCancelInstallBtn.setOnClickListener(this);
		addContentView(v, lp);
	}

	/**
	 * 下载过程中UI
	 */
	public void setDowningUI() {
		// Shows the download layer, hides the install layer and resets the bar to 0; the title
		// keeps its old percentage until setProgressNum runs.
		downingLayer.setVisibility(View.VISIBLE);
		installLayer.setVisibility(View.GONE);
		vDownProgress.setProgress(0);
	}

	/**
	 * 下载完成
	 */
	public void setDownedUI() {
		// Swaps the layers back; the progress values are left as they were.
		installLayer.setVisibility(View.VISIBLE);
		downingLayer.setVisibility(View.GONE);
	}

	/**
	 * 设置下载进度条数据
	 * @param progress 进度
	 */
	public void setProgressNum(int progress) {
		// Sets the bar and title from the same value, e.g. 42 gives a bar at 42 and the title
		// "42%"; the bar clamps to its own range, but the text does not.
		vDownProgress.setProgress(progress);
		vDownTitle.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());
	}


	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
	}

	@Override
	public void onClick(View v) {
		// Only the three button ids get a response; clicks from other views are ignored.
		if (v.getId() == R.id.cancel_down_btn) {
			mCallback.onCancelDownBtnClick();
		} else if (v.getId() == R.id.install_btn) {
			mCallback.onInstallBtnClick();
		} else if (v.getId() == R.id.cancel_install_btn) {
			mCallback.onCancelInstallBtnClick();
		}
	}

	@Override
	public void dismiss() {
		// The callback runs before super.dismiss, while the dialog is still showing, on every path
		// that reaches this method.
		mCallback.onChangeShowDialog();
		super.dismiss();
	}

}
