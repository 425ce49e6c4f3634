package com.dravanix.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.brinetro.community.CommunityActivity;
import com.brinetro.util.Contacts;

@RunWith(RobolectricTestRunner.class)
public class CommunityProbeTest {
	@Test
	public void probe() throws Exception {
		AppHost.server();
		Contacts.communityId = "CM1001"; Contacts.streetId = "ST1001";
		Activity a = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), CommunityActivity.class));
		AppHost.idle(2000);
		dump(a.getWindow().getDecorView(), "");
	}
	static void dump(View v, String ind) {
		System.out.println(ind + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility() + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
	}
}
