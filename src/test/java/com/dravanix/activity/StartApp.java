package com.dravanix.activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;

/**
 * The start command (not a test: the suite runs *Test only): starts the backend stand-in, launches
 * the app from its launcher intent, follows the screens it opens, prints what the last one shows
 * (on the first run the welcome pages), then starts it a second time, as a user does, and prints the
 * home tab and writes a picture of it to target/start.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppHost.server();
		Activity a = null;
		// Two launches are needed: the first ends on the welcome pages, and only the second
		// reaches the home tab.
		for (int run = 0; run < 2; run++) {
			a = AppHost.follow(AppHost.launcherIntent());
			AppHost.idle(3000);
			System.out.println("screen: " + a.getClass().getName());
			System.out.println(AppHost.screenText(a));
		}
		File png = new File("target/start.png");
		// a holds the second run's screen, so the picture is of the home tab.
		AppHost.png(a, png);
		System.out.println("picture: " + png.getAbsolutePath());
	}
}
