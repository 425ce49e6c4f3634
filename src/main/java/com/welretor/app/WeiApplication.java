/*
 * Base Application that records the screen size in portrait terms (width the shorter side) and the
 * display density, installs itself as the default handler for uncaught exceptions, and keeps a
 * static stack of activities. Activities are pushed with addActivity, and the other methods find,
 * remove or finish entries by instance or by exact class. The uncaught-exception path logs the
 * full stack trace, then hands control to the subclass through onExceptionHappen. All screen
 * fields and the stack are static, so every caller shares them.
 */
package com.welretor.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

public abstract class WeiApplication extends Application implements Thread.UncaughtExceptionHandler {

	/**
	 * Shared by all activity helpers. Activities are appended in addActivity order, so lastElement
	 * is the most recently added one.
	 */
	public static Stack activityStack = new Stack();

	/**
	 * After onCreate this holds the shorter screen side in pixels, unless setScreenParam
	 * overwrites it.
	 */
	public static int SCREEN_W;
	
	public static int SCREEN_H;

	public static float SCREEN_DENSITY;
	
	/**
	 * Taken from DisplayMetrics.densityDpi, alongside the scale factor stored in SCREEN_DENSITY.
	 */
	public static int SCREEN_DPI;

	
	@Override
	public void onCreate() {
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		SCREEN_W = wm.getDefaultDisplay().getWidth();
		SCREEN_H = wm.getDefaultDisplay().getHeight();
 
		// Swaps the values when the app starts in landscape, e.g. 1920x1080 becomes SCREEN_W=1080,
		// SCREEN_H=1920.
		if (SCREEN_H < SCREEN_W) {
			SCREEN_H = wm.getDefaultDisplay().getWidth();
			SCREEN_W = wm.getDefaultDisplay().getHeight();
		}
		
		DisplayMetrics dm=new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
        SCREEN_DENSITY=dm.density;
        SCREEN_DPI=dm.densityDpi;
        
		// From here on, any thread without its own handler reports crashes to uncaughtException
		// below.
		Thread.setDefaultUncaughtExceptionHandler(this);

		super.onCreate();
	}

	/**
	 * Stores the values as given, without the portrait swap done in onCreate.
	 */
	public void setScreenParam(int w, int h) {
		SCREEN_W = w;
		SCREEN_H = h;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * 低内存的时候执行
	 */
	@Override
	public void onLowMemory() {
		// 清理内存
		System.gc();
		System.runFinalization();
		Runtime.getRuntime().runFinalization();
		super.onLowMemory();
	}

	/**
	 * 捕获异常
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Renders the trace into one string so it is written as a single log entry.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			pw.close();

			Log.e("MyApplication", "uncaughtException: " + sw.toString());

		}catch (Exception e){
			e.printStackTrace();
		}
		// Runs whether or not logging threw. The handler that was the default before onCreate is
		// not called, so the subclass decides what happens next.
		onExceptionHappen();
	}

	public abstract void onExceptionHappen();




	// /////////////////////////////////////////////////////////////////
	// ///////////////////////// 处理activity堆栈///////////////////////
	// /////////////////////////////////////////////////////////////////

	/**
	 * 添加Activity到容器中
	 */
	public void addActivity(Activity activity) {

		// The field is public and non-final, so it is re-created if something set it to null.
		if (activityStack == null) {
			activityStack = new Stack();
		}

		activityStack.add(activity);
	}

	/**
	 * 完全退出：结束所有Activity，重启应用包并退出进程
	 */
	public void AppExit(Context context) {
		try {
			// If any step throws, the exception is printed and swallowed, and System.exit is then
			// skipped.
			finishAllActivity();
			ActivityManager activityMgr = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			activityMgr.restartPackage(context.getPackageName());
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 结束所有Activity并重启应用包，但不退出进程
	 */
	public void AppExitNotClear(Context context) {
		try {
			finishAllActivity();
			ActivityManager activityMgr = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			activityMgr.restartPackage(context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 完全退出，除了指定的Activity
	 */
	public boolean FinishAllExitIgnoreActivity(Class class1) {

		try {

			// Collects first and finishes afterwards, because finishActivity removes from the
			// stack and would shift indexes during the scan. The top-down scan makes the newest
			// activities finish first.
			ArrayList list = new ArrayList();

			for (int j = activityStack.size() - 1; j >= 0; j--) {

				Activity act2 = (Activity) activityStack.get(j);

				if (!act2.getClass().equals(class1)) {
					list.add(act2);
				}

			}

			Iterator iterator = list.iterator();
			while (iterator.hasNext()) {

				Activity act = (Activity) iterator.next();
				finishActivity(act);
			}

			list.clear();

		} catch (Exception e) {
			e.printStackTrace();
			// Activities finished before the exception stay finished.
			return false;
		}
		return true;
	}

	/**
	 * 仅仅从后台任务中移除activity
	 */
	public void removeOnly(Class activity) {

		// 遍历副本，避免遍历时修改堆栈
		for (Iterator it = new ArrayList(activityStack).iterator(); it.hasNext();) {

			Activity act = (Activity) it.next();

			// Class.equals matches the exact class only, so subclasses stay. Matching entries
			// leave the stack without being finished.
			if (act.getClass().equals(activity)) {
				if (act != null) {
					activityStack.remove(act);
				}
			}

		}

	}

	/**
	 * 结束栈顶的Activity
	 */
	public void finishActivity() {
		// Stack.lastElement throws NoSuchElementException when the stack is empty.
		Activity activity = (Activity) activityStack.lastElement();

		finishActivity(activity);
	}

	/**
	 * 从栈中结束activity
	 */
	public void finishActivity(Activity activity) {

		if (activity != null) {
			// Stack.remove drops the first equal entry before the activity is finished.
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * 结束指定的Activity
	 */
	public void finishActivity(Class cls) {
		// 遍历副本，避免遍历时修改堆栈
		for (Iterator it = new ArrayList(activityStack).iterator(); it.hasNext();) {
			Activity activity = (Activity) it.next();

			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	/**
	 * 结束所有正在等待的Activity及其任务
	 */
	public void finishAllActivity() {
		// Finishes in insertion order, then empties the stack in one clear call rather than
		// removing entries one by one.
		int count = activityStack.size();
		for (int i = 0; i < count; i++) {
			if (activityStack.get(i) != null) {
				((Activity) activityStack.get(i)).finish();
			}
		}
		activityStack.clear();
	}

	/**
	 * 结束全部的Activity，除了这个activity
	 */
	public void finishAllExitThisActivity(Class activity) {
		// 从栈顶向下遍历，移除元素不会影响尚未访问的下标
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			if (activityStack.get(i) != null) {
				if (!((Activity) activityStack.get(i)).getClass().equals(
						activity)) {
					// finishActivity removes index i, which shifts only higher indexes that have
					// already been visited.
					finishActivity((Activity) activityStack.get(i));

				}
			}
		}

	}

	public Activity currentActivity() {
		return (Activity) activityStack.lastElement();
	}

	/**
	 * @param cls
	 *            查找栈中是否存在指定Activity，存在则返回其类，否则返回null
	 */
	public Class findActivity(Class cls) {
		int count = activityStack.size();
		for (int i = 0; i < count; i++) {
			if (activityStack.get(i) != null) {
				if (((Activity) activityStack.get(i)).getClass().equals(cls)) {
					// The returned class equals cls, so a non-null result only signals that a
					// matching activity is present.
					return ((Activity) activityStack.get(i)).getClass();
				}
			}
		}
		return null;
	}

	/**
	 * 若栈中存在未结束的curCls，从栈顶开始结束其上方的所有activity（跳过targetCls）
	 * 
	 * @param curCls
	 *            要查找的activity类，遇到时停止
	 * @param targetCls
	 *            不结束的activity类
	 */
	@SuppressLint("NewApi")
	public boolean startOrFindActivity(Class curCls, Class targetCls) {
		boolean result = false;
		int index = -1;

		int count = activityStack.size();
		// The loop keeps overwriting index, so it ends at the topmost instance of curCls.
		for (int i = 0; i < count; i++) {
			if (activityStack.get(i) != null) {
				if (((Activity) activityStack.get(i)).getClass().equals(curCls)) {
					index = i;

				}
			}
		}

		ArrayList list = new ArrayList();
		// Does nothing when curCls is absent or its topmost instance is already finishing.
		if (index >= 0 && activityStack.get(index) != null
				&& !((Activity) activityStack.get(index)).isFinishing()) {

			// Walks down from the top, skipping targetCls and stopping at the first curCls.
			// Example: for [A, B, C, T, D] with curCls B and targetCls T, D and C are finished,
			// leaving [A, B, T].
			for (int j = activityStack.size() - 1; j >= 0; j--) {

				Activity act2 = (Activity) activityStack.get(j);
				if (act2.getClass().equals(targetCls))
					continue;
				else if (act2.getClass().equals(curCls))
					break;
				else {
					list.add(act2);
				}

			}

			Iterator iterator = list.iterator();

			while (iterator.hasNext()) {

				Activity act = (Activity) iterator.next();

				finishActivity(act);
			}
			list.clear();
			result = true;
		}

		// True whenever a live curCls was found, even if there was nothing above it to finish.
		return result;

	}
}
