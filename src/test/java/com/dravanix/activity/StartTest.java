package com.dravanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import com.brinetro.activity.BaseActivity;
import com.brinetro.activity.WelcomeActivity;
import com.brinetro.view.ViewFlow;

/** The start: launcher -> welcome on the first run, then splash -> the tabs with the home tab's ads. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherOpensWelcomeOnceThenTheHomeTabWithAds() throws Exception {
		AppHost.server();
		// Order matters: this first launch sees the welcome pages, and the second launch below
		// relies on it having run.
		assertEquals(WelcomeActivity.class, AppHost.follow(AppHost.launcherIntent()).getClass());

		Activity a = AppHost.follow(AppHost.launcherIntent());
		assertEquals(BaseActivity.class, a.getClass());
		final ViewFlow ads = (ViewFlow) a.findViewById(com.baidu.navisdk.R.string.nsdk_string_common_alert_notification);
		// Polled through waitFor rather than read once, since the count may not be 3 right after
		// follow returns.
		assertTrue(AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ads.getViewsCount() == 3;
			}
		}));
	}
}
