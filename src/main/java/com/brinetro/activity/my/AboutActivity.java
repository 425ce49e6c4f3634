/*
 * An About screen that shows the installed version name and asks a server for the newest release.
 * When the server's version code is higher than the installed one, it lets the user download and
 * install that release. A background request stores the reply in version and posts message 1, and
 * the main handler turns that into the isUpdate flag. Tapping the update row then opens the
 * version dialog through showDialogHandler. The dialog's callbacks start a download thread that
 * saves the package to external storage and posts progress, completion or failure back to
 * showDialogHandler, and installation goes ahead only when the archive matches this app's package
 * name and signatures.
 */
package com.brinetro.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.baidu.navisdk.R;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.Version;
import com.brinetro.bean.VersionLoaderResult;
import com.brinetro.dialog.VersionDialog;
import com.brinetro.service.UpdateVersionService;
import com.brinetro.util.CommonUtil;
import com.brinetro.util.Contacts;
import com.brinetro.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 关于我们
 */
public class AboutActivity extends Activity implements View.OnClickListener,
		VersionDialog.VersionDialogCallback {
	TextView versionNo;
	RelativeLayout info;
	Button back_btn;
	RelativeLayout versionUpdate;
	UpdateVersionService updateVersionService;
	/**
	 * Set only by checkVersion, so it stays false until the server reply has been compared, and an
	 * early tap on the update row shows the up-to-date toast.
	 */
	private boolean isUpdate = false;
	/**
	 * Filled on the request callback's thread and read later by checkVersion, the dialog and the
	 * download runnable.
	 */
	Version version;
	/**
	 * Checked by the download loop after each chunk is written; true stops the loop before the
	 * next read.
	 */
	private boolean interceptFlag = false;
	private boolean isShowDialog=false;
	VersionDialog versionDialog;
	/**
	 * Written by the download thread and read when a DOWN_UPDATE message is handled, so the dialog
	 * shows the value current at handling time.
	 */
	private int progress;
	private Thread downLoadThread;
	private CommonUtil commonUtil;
	private boolean flag;
	/**
	 * Relative to the storage root from commonUtil; the download and install steps both build
	 * their path from it, so they always point at the same file.
	 */
	String saveFileName = "/fanke/BrineTro_Phone.apk";
	public static final int DOWN_UPDATE = 2;
	public static final int DOWN_OVER = 3;
	public static final int TO_DOWN_VERSION = 1;
	public static final int DOWN_INTERNET_ERROR = 4;
	/**
	 * Message 1 means a newer version record was stored; message 0 (any failure) falls to default
	 * and leaves isUpdate unchanged.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				checkVersion();
				break;

			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.nsdk_layout_common_dialog);
		initUI();
	}
	
	private void initUI() {
		commonUtil = new CommonUtil(this);
		versionDialog = new VersionDialog(this);
		versionDialog.setCallback(this);
		versionNo = (TextView)findViewById(R.string.nsdk_string_rg_space_search_ing);
		versionUpdate = (RelativeLayout)findViewById(R.string.nsdk_string_rg_space_search_result_tip_tail);
		info = (RelativeLayout)findViewById(R.string.nsdk_string_rg_space_search_result_tip_head);
		back_btn = (Button)findViewById(R.string.nsdk_string_rg_no_gps);
		
		versionUpdate.setOnClickListener(this);
		info.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		// If the package lookup fails, the version text keeps its layout default and setup
		// continues.
		try {
			versionNo.setText(getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Its reply only affects version and isUpdate, through the handler.
		getCocaVersion();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		case R.string.nsdk_string_rg_space_search_result_tip_tail:
			// Reflects the last completed check; before any reply it is false.
			if (isUpdate) {
				bindService();
			} else {
				ToastUtil.showToast(this, "已经是最新版本了");
			}
			break;
		case R.string.nsdk_string_rg_space_search_result_tip_head:
			
			break;
		}
		
	}

	/**
	 * 查询网络是否有最新版本
	 */
	private void getCocaVersion() {
	    // The terminal id and model come from application-wide fields and are sent as POST
	    // parameters.
	    HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("terminalId", MyApplication.terminalID);
        mHashMap.put("model", MyApplication.model);
	    AsyncRunner.getInstance().request( Contacts.IP_ADDRESS + "shopapp/Update/getVersion.do", "POST",
	            mHashMap.entrySet(), new AsyncListener() {
	        @Override
	        public void onException(Object exceptionInfo) {
	            sendToHandler(0, "");
	        }
    
	        @Override
	        public void onComplete(String values) {
	            try {
	                JSONObject jsonObject = new JSONObject(values);
	                // Only code "1" counts as success; any other code, a missing key or malformed
	                // JSON ends in message 0 through the else branch or the catch.
	                if (jsonObject.getString("code").equals("1")
	                        ) {
	                    final VersionLoaderResult versionLoaderResult = new VersionLoaderResult();
	                    // The download URL is the configured package base address followed by the
	                    // server's apkUrl.
	                    versionLoaderResult.setDownLoadPath(Contacts.APK_ADDRESS
	                            + jsonObject.getString("apkUrl"));
	                    versionLoaderResult.setVersion(jsonObject.getInt("version"));
	                    versionLoaderResult.setVersionMessage(jsonObject
	                            .getString("memo"));
	                    versionLoaderResult.setVersionName(jsonObject
	                            .getString("apkName"));
                        if (versionLoaderResult.getDownLoadPath() != null) {
                            // The record is built completely before message 1 is posted, so
                            // checkVersion on the main thread sees all its fields.
                            version = new Version();
                            version.setVersion(versionLoaderResult.getVersion());
                            version.setVersionMessage(versionLoaderResult
                                  .getVersionMessage());
                           version.setDownLoadPath(versionLoaderResult
                                  .getDownLoadPath());
                            version.setVersionName(versionLoaderResult.getVersionName());
                            sendToHandler(1, "");
                        } else {
                            sendToHandler(0, "");
                        }
	                } else {
	                    sendToHandler(0, "");
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	                sendToHandler(0, "");
	            }
	        }

        });
	}
	/**
	 * Posts to handler from whichever thread calls it; the string goes in obj, but handler only
	 * switches on what.
	 */
	public void sendToHandler (int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}
	/**
	 * 检查版本
	 */
	private void checkVersion() {
		try {
			// Example: installed versionCode 12 and server version 13 sets isUpdate true; 13 and
			// 13 sets it false. With no stored version the flag is left as it is.
			if (version != null) {
				int currentVersionCode = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionCode;
				if (currentVersionCode < version.getVersion()) {
					isUpdate = true;
				} else {
					isUpdate = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void bindService() {
		// Only opens the dialog through onUpVersion.
		onUpVersion();

	}

	/**
	 * 有可升级的版本
	 */
	private void onUpVersion() {
		showDialogHandler.sendEmptyMessage(TO_DOWN_VERSION);
	}

	private void unBindService() {
	}

	

	/**
	 * 显示版本信息对话框
	 */
	Handler showDialogHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == TO_DOWN_VERSION) {
				
				versionDialog.setDownUI(version);
				versionDialog.show();
			} else if (msg.what == DOWN_UPDATE) {
				versionDialog.setProgressNum(progress);
			} else if (msg.what == DOWN_OVER) {
				versionDialog.setDownedUI();
			} else if (msg.what == DOWN_INTERNET_ERROR) {
				ToastUtil.showToast(AboutActivity.this, "下载失败，请检查网络");
			}

		}
	};

	/**
	 * 下载软件更新包
	 */
	private Runnable mdownApkRunnable = new Runnable() {

		@Override
		public void run() {

			try {

				URL url = new URL(version.getDownLoadPath());
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				// The content length is the denominator of the progress percentage.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				// mkdir creates only the last directory level, so the storage root must already
				// exist.
				File file = new File(commonUtil.getSDCardPath() + "/fanke/");
				if (!file.exists()) {
					file.mkdir();
				}

				String apkFile = saveFileName;
				File ApkFile = new File(commonUtil.getSDCardPath(), apkFile);

				FileOutputStream fos = new FileOutputStream(ApkFile);

				int count = 0;
				byte buf[] = new byte[1024];

				do
				{
					int numread = is.read(buf);
					count += numread;
					// Example: after 51200 of 102400 bytes, 51200/102400 = 0.5, times 100 gives
					// progress 50.
					progress = (int) (((float) count / length) * 100);
					// 更新进度条
					showDialogHandler.sendEmptyMessage(DOWN_UPDATE);
					// read returns -1 at end of stream; a progress update is posted first, then
					// DOWN_OVER switches the dialog to its finished state.
					if (numread <= 0) {
						// 下载完成通知安装
						showDialogHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buf, 0, numread);
				} while (!interceptFlag);// 点击取消就停止下载.

				fos.close();
				is.close();
			} catch (Exception e) {
					e.printStackTrace();
					// A failure reuses the cancel callback to dismiss the dialog and set the stop
					// flag, then shows the network-failure toast.
					onCancelDownBtnClick();
					showDialogHandler.sendEmptyMessage(DOWN_INTERNET_ERROR);
			}

		}
	};

	@Override
	public void onDownBtnClick() {
		try {
			String sdCardExist = Environment.getExternalStorageState();
			// The download starts only when external storage is mounted; otherwise only a toast is
			// shown.
			if (sdCardExist.equals(Environment.MEDIA_MOUNTED)) {
				isShowDialog=false;
				// Cleared so that an earlier cancel does not stop the new download at once.
				interceptFlag = false;
				versionDialog.setDowningUI();
				downLoadThread = new Thread(mdownApkRunnable);
				downLoadThread.start();
			} else {
				ToastUtil.showToast(AboutActivity.this, "没有找到SD卡，请检查存储设备是否正常");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCancelBtnClick() {
		isShowDialog=false;
		versionDialog.dismiss();
	}

	@Override
	public void onCancelDownBtnClick() {
		try {
			isShowDialog=false;
				versionDialog.dismiss();
			// The running loop sees this after its current write, leaving the partly written file
			// in place.
			interceptFlag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onInstallBtnClick() {
		isShowDialog=false;
		versionDialog.dismiss();
		try {
			// The same path the download wrote to: storage root plus saveFileName.
			File apkfile = new File(commonUtil.getSDCardPath() + saveFileName);
			if (apkfile.exists()) {
				// An archive that fails the check is deleted, and the network-failure toast is
				// reused.
				if (!isSignedAsThisApp(apkfile)) {
					apkfile.delete();
					showDialogHandler.sendEmptyMessage(DOWN_INTERNET_ERROR);
					return;
				}
				// Opens the system installer with a file URI and the package-archive MIME type;
				// NEW_TASK lets it start as its own task.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
						"application/vnd.android.package-archive");
				startActivity(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the archive parses, carries at least one signature, has this app's
	 * package name, and the installed signature array equals it element by element in the same
	 * order; any exception gives false.
	 */
	private boolean isSignedAsThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return own.signatures != null
					&& Arrays.equals(own.signatures, archive.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onCancelInstallBtnClick() {
		isShowDialog=false;
		versionDialog.dismiss();
	}

	@Override
	public void onChangeShowDialog() {
		isShowDialog=false;
	}
}
