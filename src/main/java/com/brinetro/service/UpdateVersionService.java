/*
 * Checks a server for a newer app version from a background service, then offers, downloads and
 * installs the new APK through a system-level VersionDialog. onCreate starts a thread that posts
 * the terminal id and model to the server; a JSON reply with code "1" fills the version field and
 * is routed through handler to checkVersion, which compares the installed versionCode and posts
 * TO_DOWN_VERSION to showDialogHandler to show the dialog. Dialog button callbacks start or stop a
 * download thread, which streams the APK to external storage and reports progress, completion or
 * failure back through showDialogHandler.
 */
package com.brinetro.service;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.brinetro.application.MyApplication;
import com.brinetro.bean.Version;
import com.brinetro.bean.VersionLoaderResult;
import com.brinetro.dialog.VersionDialog;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.CommonUtil;
import com.brinetro.util.Contacts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class UpdateVersionService extends Service implements VersionDialog.VersionDialogCallback{
	Version version;
	VersionDialog versionDialog;
	Dialog noticeDialog;
	/**
	 * Message codes: TO_DOWN_VERSION is handled by both handlers, the other three only by
	 * showDialogHandler.
	 */
	public static final int TO_DOWN_VERSION = 1;
	public static final int DOWN_UPDATE = 2;
	public static final int DOWN_OVER = 3;
	public static final int DOWN_INTERNET_ERROR = 4;
	/**
	 * Relative to the SD card root; both the download and the install build the file path from it,
	 * so it must stay inside the directory created before writing.
	 */
	String saveFileName = "/fanke/BrineTro_Phone.apk";
	/**
	 * Percentage written by the download thread and read by showDialogHandler on each DOWN_UPDATE.
	 */
	private int progress;// 弹出框里面的下载进度
	private Thread downLoadThread; // 下载线程
	/**
	 * Set by the cancel callback or a download error; the download loop stops after finishing its
	 * current chunk.
	 */
	private boolean interceptFlag = false;// 是否中断下载
	private boolean isShowDialog = false;
	private CommonUtil commonUtil;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		commonUtil = new CommonUtil(this);
		versionDialog = new VersionDialog(UpdateVersionService.this);
		// A system alert window type lets the dialog appear from a service, which has no activity
		// window of its own.
		versionDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		versionDialog.setCallback(this);
		// 从服务器获取更新信息
		new syncThread().start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed, which runs
		// onCreate and the version check again.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		// Dismissing here keeps the system-level dialog from staying on screen after the service
		// ends.
		if(versionDialog != null){
			isShowDialog = false;
			versionDialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}
	
	/**
	 * Does nothing if no version was fetched; e.g. installed code 5 and server code 6 shows the
	 * dialog, while equal or lower codes do nothing.
	 */
	private void checkVersion(){
		try{
			if(version != null){
				int currentVersionCode = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionCode;
				// 当检测到服务器版本大于当前版本时，提醒下载并安装新版本
				if (currentVersionCode < version.getVersion()) {  //确认有新版本
					showDialogHandler.sendEmptyMessage(TO_DOWN_VERSION);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Created with the service on the main thread, so dialog updates posted from the download
	 * thread run there.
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
				Toast.makeText(UpdateVersionService.this,"下载失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private void getCocaVersion(){
		HashMap<String, Object> mHashMap=new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		// A network exception, a code other than "1" or a parse error all end in what 0, which the
		// handler ignores.
		AsyncRunner.getInstance().request(Contacts.IP_ADDRESS+"shopapp/Update/getVersion.do", "POST", mHashMap.entrySet(), new AsyncListener() {
			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0, "");
			}
			@Override
			public void onComplete(String values) {
				try {
					JSONObject jsonObject=new JSONObject(values);
					// 1：有新版本信息
					if(jsonObject.getString("code").equals("1")){
						VersionLoaderResult rs=new VersionLoaderResult();
						// The server's apkUrl is relative and is prefixed with the APK host.
						rs.setDownLoadPath(Contacts.APK_ADDRESS+jsonObject.getString("apkUrl"));
						rs.setVersion(jsonObject.getInt("version"));
						rs.setVersionMessage(jsonObject.getString("memo"));
						rs.setVersionName(jsonObject.getString("apkName"));
						if(rs.getDownLoadPath() != null){
							version = new Version();
							version.setVersion(rs.getVersion());
							version.setVersionMessage(rs.getVersionMessage());
							version.setDownLoadPath(rs.getDownLoadPath());
							version.setVersionName(rs.getVersionName());
							// Routed through handler so checkVersion runs on the thread that
							// created the handler.
							sendToHandler(TO_DOWN_VERSION, "");
						}
						else{
							sendToHandler(0, "");
						}
					}
					else{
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
	 * The msg text is attached as obj; handler reads only what.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TO_DOWN_VERSION:
				checkVersion();
				break;
			}
		}
	};


	/**
	 * 下载按钮
	 */
	@Override
	public void onDownBtnClick() {
		try{
			// Without mounted external storage the download is refused with a toast.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				isShowDialog = false;
				// Clearing the flag keeps an earlier cancel from stopping this new download at
				// once.
				interceptFlag = false;
				versionDialog.setDowningUI();
				downLoadThread = new Thread(mdownApkRunnable);
				downLoadThread.start();
			} else {
				Toast.makeText(UpdateVersionService.this,"没有找到SD卡，请检查存储设备是否正常",
						Toast.LENGTH_SHORT).show();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 取消按钮
	 */
	@Override
	public void onCancelBtnClick() {
		isShowDialog = false;
		versionDialog.dismiss();
	}
	
	/**
	 * 取消下载
	 */
	@Override
	public void onCancelDownBtnClick() {
		try{
			isShowDialog = false;
			versionDialog.dismiss();
			// The download thread notices this after its current read; the partial file stays on
			// disk.
			interceptFlag = true;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private Runnable mdownApkRunnable = new Runnable() {
		public void run() {
			try {
				URL url = new URL(version.getDownLoadPath());
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				// Total size used as the denominator for the progress percentage.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File file = new File(commonUtil.getSDCardPath()+"/fanke/");
				if (!file.exists()) {
					file.mkdir();
				}
				String apkFile = saveFileName;
				File ApkFile = new File(commonUtil.getSDCardPath(), apkFile);
				FileOutputStream fos = new FileOutputStream(ApkFile);
				int count = 0;
				byte buf[] = new byte[1024];
				// Example: with length 4096, the first 1024-byte chunk gives count 1024 and
				// progress 25. When read returns -1 at end of stream, DOWN_OVER is posted and the
				// loop breaks before any write.
				do {
					int numread = is.read(buf);
					count += numread;
					progress = (int) (((float) count / length) * 100);
					showDialogHandler.sendEmptyMessage(DOWN_UPDATE);// 更新进度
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
				// Reuses the cancel path to dismiss the dialog and set the stop flag before the
				// error toast is shown.
				onCancelDownBtnClick();
				//网络问题下载失败
				showDialogHandler.sendEmptyMessage(DOWN_INTERNET_ERROR);
			}
		}
	};

	/**
	 * 安装按钮
	 */
	@Override
	public void onInstallBtnClick() {
		isShowDialog = false;
		versionDialog.dismiss();
		try{
			// Same location the download thread wrote to; if the file is missing, nothing is
			// launched.
			File apkfile = new File(commonUtil.getSDCardPath() + saveFileName);
			if (apkfile.exists()) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				// Required because the activity is started from a service context rather than an
				// activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
						"application/vnd.android.package-archive");
				startActivity(i);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 取消安装按钮
	 */
	@Override
	public void onCancelInstallBtnClick() {
		isShowDialog = false;
		versionDialog.dismiss();
	}
	
	/**
	 * 改变showDialog
	 */
	@Override
	public void onChangeShowDialog() {
		isShowDialog = false;
	}

	/**
	 * 预留接口
	 */
	public class MyBinder extends Binder {
		/**
		 * Gives a holder of this binder direct access to the running service instance.
		 */
		public UpdateVersionService getService() {
			return UpdateVersionService.this;
		}
	}

	public class syncThread extends Thread {
		public void run() {
			// Starts the version request from a separate thread so onCreate returns at once.
			getCocaVersion();
		}
	}
}
