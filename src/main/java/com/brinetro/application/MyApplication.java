/*
 * Application subclass that sets up the app's SDKs, shared static state and image loader in
 * onCreate, then serves as a process-wide hub. Static fields hold the single instance, the
 * database helper, the fragment map and the tag stack, so getInstance and getDBHelper return null
 * until onCreate has run. It installs itself as the default uncaught-exception handler, which logs
 * the stack trace, starts FirstStart1Activity in a new task and kills the process. A static stack
 * of activities, filled by addActivity, backs the finish and lookup helpers and AppExit.
 */
package com.brinetro.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TabHost;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.welretor.util.image.BitmapManager;
import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.navisdk.R;
import com.brinetro.activity.FirstStart1Activity;
import com.brinetro.db.SQLiteHelper;
import com.brinetro.fragment.BaseFragment;
import com.brinetro.util.Contacts;
import com.brinetro.util.SharedPreferencesUtil;
import com.brinetro.view.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;

public class MyApplication extends FrontiaApplication implements Thread.UncaughtExceptionHandler {
	public static final String strKey = "YOUR_BAIDU_MAP_KEY";
	public boolean m_bKeyRight = true;
	/**
	 * Replaced with a new empty map in onCreate, once per process; it is null before that.
	 */
	public static HashMap<String, BaseFragment> fragmentMap;
	private static SQLiteHelper helper = null;
	public static TabHost onlyTabHost = null;
	/**
	 * Created in onCreate together with fragmentMap.
	 */
	public static Stack<String> tagStack;
	public static String currentFragment;
	/**
	 * Assigned in onCreate after the SDK and preference setup above it, so getInstance returns
	 * null until that point.
	 */
	private static MyApplication mInstance = null;
	public IWXAPI api;
	/**
	 * Created lazily by the first addActivity call. The other activity helpers read it directly,
	 * so they expect at least one addActivity call first.
	 */
	private static Stack<Activity> activityStack;
	/**
	 * Built in onCreate for FirstStartActivity with FLAG_CANCEL_CURRENT, which cancels any earlier
	 * matching PendingIntent before a new one is made.
	 */
	PendingIntent restartIntent;
	/**
	 * WeChat platform handle that ShareSDK returns in onCreate; isSurportWxPay reads it.
	 */
	public Platform wxpay;

	/**
	 * External storage root, read once when the class loads; getCurrentTime builds photo paths
	 * under it.
	 */
	public static final String PATH_IMG = Environment.getExternalStorageDirectory().getPath();
	public static int WXPAY = 0;
	public static final String APP_IMAGE_CACHE_PATH = Environment.getExternalStorageDirectory() + "/imgcache/";
	/**
	 * Shared options for round images. Bitmaps are decoded as RGB_565, scaled down by an integer
	 * sample factor and cached in memory and on disk. One drawable serves as the loading, failure
	 * and empty-URI placeholder, and CircleBitmapDisplayer draws the result.
	 */
	public static final DisplayImageOptions Circle_IMAGEOPTIONS = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true)
			.cacheInMemory(true)
			.showImageOnFail(R.drawable.nsdk_drawable_rg_ic_scale_indicator)
			.showImageOnLoading(R.drawable.nsdk_drawable_rg_ic_scale_indicator)
			.showImageForEmptyUri(R.drawable.nsdk_drawable_rg_ic_scale_indicator)
			.displayer(new CircleBitmapDisplayer()).build();
	public static String terminalID;
	/**
	 * Device model and OS release joined by an underscore, so model "X1" with release "4.4" gives
	 * "X1_4.4".
	 */
	public static String model;
	public BitmapManager imgManager = null;
	private SharedPreferencesUtil spu = null;
	
	/**
	 * True when ShareSDK reports the WeChat platform as valid; wxpay is set in onCreate.
	 */
	public boolean isSurportWxPay(){
		return wxpay.isValid();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Logs a fixed message only when external storage is mounted; nothing else depends on this
		// check.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			logout("sad");
		}


		SDKInitializer.initialize(getApplicationContext());
		fragmentMap = new HashMap<String, BaseFragment>();
		tagStack = new Stack<String>();
		ShareSDK.initSDK(this);
		wxpay = ShareSDK.getPlatform(this, Wechat.NAME);
		imgManager = new BitmapManager();
		// The preferences file is named after the app's package name.
		spu = new SharedPreferencesUtil(this, getApplicationInfo().packageName);
		FrontiaApplication.initFrontiaApplication(getApplicationContext());
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission; the value is cached in a static field
		// for the whole process.
		terminalID = tm.getDeviceId();
		model = Build.MODEL + "_" + Build.VERSION.RELEASE;

		mInstance = this;

		helper = new SQLiteHelper(this);
		Intent intent = new Intent();
		intent.setClassName("com.brinetro.activity",
				"com.brinetro.activity.FirstStartActivity");
		restartIntent = PendingIntent.getActivity(getApplicationContext(), 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// A single Toast is created here and reused by showToast, so rapid calls replace its text
		// instead of queuing new toasts.
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		// From here on, an uncaught exception on any thread goes to uncaughtException below.
		Thread.setDefaultUncaughtExceptionHandler(this);
		// Creates the WeChat API client with the app ID from Contacts and registers that ID with
		// WeChat.
		api = WXAPIFactory.createWXAPI(this, Contacts.WXAppId, false);
		api.registerApp(Contacts.WXAppId);

		// Default display options for any ImageLoader call that passes none: memory and disk
		// caching, RGB_565 at 2 bytes per pixel, and integer downsampling.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true).build();
		// Loader settings: 5 download threads at lowered priority, newest requests served first
		// (LIFO), one cached size per image in memory, a 2 * 1024 * 1024 = 2,097,152-byte LRU
		// memory cache, and a disk cache in the app cache directory with file names taken from
		// hash codes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this) 
				.memoryCacheExtraOptions(400, 400)
				.memoryCache(new WeakMemoryCache())
				.diskCacheExtraOptions(400, 400, null)
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.diskCache(new UnlimitedDiscCache(StorageUtils.getCacheDirectory(this,true)))
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(this))
				.imageDecoder(new BaseImageDecoder(false))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.defaultDisplayImageOptions(options).build();

		// ImageLoader is a singleton, so this init must run before any other code asks it to
		// display an image.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Names a file by the URL's String.hashCode in decimal; for example "abc" gives "96354". A
	 * negative hash keeps its minus sign, two URLs with the same hash get the same name, and a
	 * null url throws.
	 */
	public static String getUrlFileName(String url) {
		return String.valueOf(url.hashCode());
	}

	public void logout(String msg) {
		Log.i("fanke", msg);
	}

	/**
	 * Appends what to the fixed tag, so each caller can log under its own tag.
	 */
	public void logout(String what, String msg) {
		Log.i("fanke" + what, msg);
	}

	/**
	 * Returns a .jpg path under PATH_IMG/test_camera named by the local time as yyyyMMddHHmmss (14
	 * digits). Two calls in the same second return the same path, and the directory is not created
	 * here.
	 */
	public String getCurrentTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.CHINA);
		String filename = PATH_IMG + "/test_camera" + "/" + sdf.format(new Date())
				+ ".jpg";
		return filename;
	}

	private Toast toast;

	/**
	 * Replaces the text of the shared toast built in onCreate and shows it again.
	 */
	public void showToast(String msg) {
		toast.setText(msg);
		toast.show();
	}

	/**
	 * Resolves the string resource ID through the application context, then shows it with the
	 * String overload.
	 */
	public void showToast(int id) {
		showToast(getApplicationContext().getString(id));
	}

	public static SQLiteHelper getDBHelper() {
		return helper;
	}

	public static MyApplication getInstance() {
		return mInstance;
	}

	public SharedPreferencesUtil getSharedPreferences() {
		return spu;
	}


	@Override
	public void uncaughtException(Thread arg0, Throwable arg1) {
		try {
			Log.e("error", "\u4fe1\u606f\uff1auncaughtException: " + getErrorInfo(arg1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.setClass(this, FirstStart1Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Writes the throwable's stack trace into a string buffer; closing the PrintWriter flushes it,
	 * so toString returns the whole trace.
	 */
	private String getErrorInfo(Throwable arg1) {
		Writer writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		arg1.printStackTrace(pw);
		pw.close();
		return writer.toString();
	}

	/**
	 * Pushes onto the top of the stack without checking for duplicates, so the same activity can
	 * appear twice.
	 */
	public void addActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	/**
	 * Returns the most recently added activity and logs it; on an empty stack lastElement throws
	 * NoSuchElementException.
	 */
	public Activity currentActivity() {
		Activity activity = activityStack.lastElement();
		logout("activity:" + activity.toString() + activity.getPackageName());
		return activity;
	}

	/**
	 * Finishes and removes whichever activity was added last.
	 */
	public void finishActivity() {
		Activity activity = activityStack.lastElement();
		finishActivity(activity);
	}

	/**
	 * Null is ignored. remove drops only the first matching entry, and finish is called even if
	 * the activity was never on the stack.
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * Finishes every activity whose class is exactly cls (subclasses don't match). temp holds only
	 * the last match, so only that one is removed from the stack. Removal waits until after the
	 * loop because changing the stack while iterating over it would throw
	 * ConcurrentModificationException.
	 */
	public void finishActivity(Class<?> cls) {
		Activity temp = null;
		for (Activity activity : activityStack) {
			if (activity.getClass().equals(cls)) {
				temp = activity;
				activity.finish();
			}
		}
		if (temp != null) {
			activityStack.remove(temp);
		}
	}

	/**
	 * Checks for an exact class match and stops at the first hit; subclasses don't count.
	 */
	public boolean findActivity(Class<?> cls) {
		Activity activityTar = null;
		for (Activity activity : activityStack) {
			if (activity.getClass().equals(cls)) {
				activityTar = activity;
				break;
			}
		}
		if (activityTar != null) {
			return true;
		}
		return false;
	}

	/**
	 * Finishes each non-null entry in the order they were added, then empties the stack.
	 */
	public void finishAllActivity() {
		for (int i = 0, size = activityStack.size(); i < size; i++) {
			if (null != activityStack.get(i)) {
				activityStack.get(i).finish();
			}
		}
		activityStack.clear();
	}

	/**
	 * Finishes every tracked activity, then asks ActivityManager to restart this package; any
	 * Exception is swallowed, so callers see no failure.
	 */
	public void AppExit(Context context) {
		try {
			finishAllActivity();
			ActivityManager activityMgr = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			activityMgr.restartPackage(context.getPackageName());
		} catch (Exception e) {

		}
	}
}
