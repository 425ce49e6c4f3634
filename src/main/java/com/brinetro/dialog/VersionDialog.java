/*
 * Shows an app-update dialog with three mutually exclusive panels: offer download, download in
 * progress, and offer install. setDownUI, setDowningUI and setDownedUI each make one panel visible
 * and hide the other two, and setProgressNum updates the bar while downloading. InitUI runs once
 * from the constructor, inflates the layout and routes all five buttons to onClick. onClick only
 * forwards each press to the matching VersionDialogCallback method and never switches panels
 * itself, so the caller drives every panel change. dismiss notifies the callback before closing.
 * setCallback must be called before any click or dismissal, because both paths call mCallback
 * without a null check.
 */
package com.brinetro.dialog;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinetro.bean.Version;
import com.dravanix.activity.R;

public class VersionDialog extends BaseDialog implements View.OnClickListener {

	Context context;
	/**
	 * Set through setCallback; onClick and the overridden dismiss both depend on it.
	 */
	VersionDialog.VersionDialogCallback mCallback;

	Button vCancelBtn;

	Button vDownBtn;

	Button vCancelDownBtn;

	Button vCancelInstallBtn;

	Button vInstallBtn;

	RelativeLayout titleLayer;

	RelativeLayout contentLayer;

	RelativeLayout downLayer;

	RelativeLayout downingLayer;

	RelativeLayout installLayer;

	TextView vTitle;//标题

	TextView vVersionName;

	TextView vUpdateContent;//内容

	TextView vDownTitle;//下载进度显示

	TextView vUpdateComplete;

	ProgressBar vDownProgress;

	public VersionDialog(Context context) {
		super(context);
		this.context = context;
		InitUI();
	}

	public void setCallback(VersionDialog.VersionDialogCallback callback) {
		mCallback = callback;
	}

	private void InitUI() {
		View view = this.getLayoutInflater().inflate(R.layout.dialog_version, null);
		// -2 is WRAP_CONTENT for both width and height.
		RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
		titleLayer = (RelativeLayout) view.findViewById(R.id.version_update_title_layer);
		contentLayer = (RelativeLayout) view.findViewById(R.id.version_update_content_layer);
		downLayer = (RelativeLayout) view.findViewById(R.id.version_update_to_down_layer);
		downingLayer = (RelativeLayout) view.findViewById(R.id.version_update_down_layer);
		installLayer = (RelativeLayout) view.findViewById(R.id.version_update_install_layer);

		vTitle = (TextView) view.findViewById(R.id.version_update_title);
		vVersionName = (TextView)view.findViewById(R.id.version_name);
		vUpdateContent = (TextView) view.findViewById(R.id.version_update_content);

		vDownTitle = (TextView) view.findViewById(R.id.version_update_down_title);
		vDownProgress = (ProgressBar) view.findViewById(R.id.vesion_update_down_progress);

		vUpdateComplete = (TextView) view.findViewById(R.id.version_update_complete);

		vDownBtn = (Button) view.findViewById(R.id.down_btn);
		vCancelBtn = (Button) view.findViewById(com.baidu.navisdk.R.string.nsdk_string_route_plan_lack_data_12);

		vCancelDownBtn = (Button) view.findViewById(R.id.cancel_down_btn);
		vInstallBtn = (Button) view.findViewById(R.id.install_btn);
		vCancelInstallBtn = (Button) view.findViewById(R.id.cancel_install_btn);

		vDownBtn.setOnClickListener(this);
		vCancelBtn.setOnClickListener(this);
		vCancelDownBtn.setOnClickListener(this);
		vInstallBtn.setOnClickListener(this);
		vCancelInstallBtn.setOnClickListener(this);

		addContentView(view, localLayoutParams);
	}

	/**
	 * The panel switch happens before the null check, so a null version still shows the download
	 * panel but leaves the name and content text as they were.
	 */
	public void setDownUI(Version cocaVersion) {
		downLayer.setVisibility(View.VISIBLE);
		downingLayer.setVisibility(View.GONE);
		installLayer.setVisibility(View.GONE);

		if (cocaVersion == null) {
			return;
		}

		vVersionName.setText(cocaVersion.getVersionName());

		// A non-empty message is parsed as HTML markup; a null or empty message skips
		// Html.fromHtml and is passed to setText as is.
		if (cocaVersion.getVersionMessage() != null && !"".equals(cocaVersion.getVersionMessage())) {
			vUpdateContent.setText(Html.fromHtml(cocaVersion.getVersionMessage()));
		} else {
			vUpdateContent.setText(cocaVersion.getVersionMessage());
		}
	}

	/**
	 * Resets the bar to 0 each time this panel is entered, so a restarted download starts from an
	 * empty bar; the percent label is not reset here.
	 */
	public void setDowningUI() {
		downingLayer.setVisibility(View.VISIBLE);
		downLayer.setVisibility(View.GONE);
		installLayer.setVisibility(View.GONE);

		vDownProgress.setProgress(0);
	}

	public void setDownedUI() {
		installLayer.setVisibility(View.VISIBLE);
		downingLayer.setVisibility(View.GONE);
		downLayer.setVisibility(View.GONE);
	}

	/**
	 * 设置当前进度条的进度
	 */
	public void setProgressNum(int schedule) {
		// The value is used unchanged for the bar and the label, e.g. 42 sets the bar to 42 and
		// the text to "42%".
		vDownProgress.setProgress(schedule);
		vDownTitle.setText(schedule + "%");
	}

	@Override
	public void addContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams) {
		super.addContentView(paramView, paramLayoutParams);
	}

	@Override
	public void onClick(View view) {
		// Button ids are compared one by one; a click on any other view does nothing.
		if (view.getId() == R.id.down_btn) {//下载
			mCallback.onDownBtnClick();
		} else if (view.getId() == com.baidu.navisdk.R.string.nsdk_string_route_plan_lack_data_12) {//取消
			mCallback.onCancelBtnClick();
		} else if (view.getId() == R.id.cancel_down_btn) {//取消 -- 下载
			mCallback.onCancelDownBtnClick();
		} else if (view.getId() == R.id.install_btn) {//安装
			mCallback.onInstallBtnClick();
		} else if (view.getId() == R.id.cancel_install_btn) {//取消--安装
			mCallback.onCancelInstallBtnClick();
		}
	}

	@Override
	public void dismiss() {
		// The callback runs before super.dismiss, so it is notified while the dialog is still
		// showing, on every path that reaches dismiss.
		mCallback.onChangeShowDialog();
		super.dismiss();
	}

	/**
	 * Implemented by the caller to react to each button and to the dialog closing.
	 */
	public static interface VersionDialogCallback {
		public abstract void onDownBtnClick();

		public abstract void onCancelBtnClick();

		public abstract void onCancelDownBtnClick();

		public abstract void onInstallBtnClick();

		public abstract void onCancelInstallBtnClick();

		public abstract void onChangeShowDialog();
	}
}
