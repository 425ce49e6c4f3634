package com.dravanix.activity;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brinetro.activity.my.LoginActivity;
import com.brinetro.application.MyApplication;
import com.brinetro.util.SharedPreferencesUtil;

import server.BackendServer;

/** The host's part for tests and the start command: the backend stand-in, launching, following, looking. */
public final class AppHost {
	private static BackendServer server;

	private AppHost() {
	}

	/** Starts the backend stand-in once per JVM and points the app's Contacts at it. */
	public static synchronized BackendServer server() throws IOException {
		if (server == null) {
			int port = BackendServer.freePort();
			System.setProperty("backend.url", "http://127.0.0.1:" + port + "/");
			server = BackendServer.start(port);
		}
		return server;
	}

	/** Logs in through the app's own login screen; answers the app's prefs holder, with userId and loginSign set. */
	public static SharedPreferencesUtil login(String mobile, String password) throws Exception {
		server();
		final Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.username)).setText(mobile);
		((EditText) a.findViewById(R.id.password)).setText(password);
		a.findViewById(R.id.login_btn).performClick();
		if (!waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		})) {
			throw new AssertionError("login failed: " + ShadowToast.getTextOfLatestToast());
		}
		return MyApplication.getInstance().getSharedPreferences();
	}

	/** The launcher's intent, as the home screen sends it. */
	public static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.dravanix.activity", "com.brinetro.activity.FirstStart1Activity");
	}

	/** Builds and shows the activity that this intent names. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the intent, then each activity that the shown one starts, until one starts none. */
	public static Activity follow(Intent intent) throws Exception {
		Activity a = open(intent);
		for (int i = 0; i < 10; i++) {
			idle(300);
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next == null) {
				return a;
			}
			System.out.println("started: " + next.getComponent().getClassName());
			a = open(next);
		}
		return a;
	}

	/** Runs the main looper and its clock (requests answer on their own threads) for about ms milliseconds. */
	public static void idle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the main looper until the condition holds, for 10 s at most; answers whether it held. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** The texts of the shown views of the window, one a line. */
	public static String screenText(Activity a) {
		StringBuilder sb = new StringBuilder();
		texts(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), sb);
			}
		}
	}

	/** Draws the window into a PNG file. */
	public static void png(Activity a, File file) throws IOException {
		View root = a.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
