package com.dravanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;

import com.brinetro.activity.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class HouseServicesTest {

	private static Activity home() throws Exception {
		AppHost.server();
		Activity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
		AppHost.idle(2000);
		return a;
	}

	private static Activity tile(Activity home, int row, int pos) throws Exception {
		android.view.View r = home.findViewById(row);
		int[] ids = { R.id.ll_left, R.id.tv_right1, R.id.tv_right2, R.id.tv_right3, R.id.tv_right4 };
		r.findViewById(ids[pos]).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		System.out.println("started: " + next);
		Activity b = AppHost.open(next);
		AppHost.idle(3000);
		return b;
	}

	static Intent last;

	private static Activity next(Activity a) throws Exception {
		Intent n = shadowOf(a).getNextStartedActivity();
		last = n;
		System.out.println("started: " + n + " " + (n == null ? "" : n.getExtras()));
		Activity b = AppHost.open(n);
		AppHost.idle(2500);
		System.out.println("==== " + b.getClass().getName() + "\n" + AppHost.screenText(b));
		System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		return b;
	}

	private static void type(Activity a, int id, String text) {
		((android.widget.EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void explore() throws Exception {
		AppHost.server();
		AppHost.login("13800000000", "123456");
		Activity h = home();
		h.findViewById(R.id.ll_home3).findViewById(R.id.ll_left).performClick();
		Activity hh = next(h);
		((android.widget.RadioButton) hh.findViewById(R.id.rb_house_button1)).performClick();
		AppHost.idle(1500);
		hh.findViewById(com.baidu.navisdk.R.string.nsdk_string_dl_title_downloaded).performClick();
		Activity f = next(hh);
		Intent fi = last;
		com.custom.vg.list.CustomListView types = (com.custom.vg.list.CustomListView) f.findViewById(com.baidu.navisdk.R.string.nsdk_string_cruise_voice_safe_close);
		System.out.println("types " + types.getChildCount());
		android.view.ViewGroup spe = (android.view.ViewGroup) f.findViewById(com.baidu.navisdk.R.string.nsdk_string_cruise_mask_save_energy);
		android.view.ViewGroup cfg = (android.view.ViewGroup) f.findViewById(com.baidu.navisdk.R.string.nsdk_string_cruise_nogps_tip);
		System.out.println("spe " + spe.getChildCount() + " cfg " + cfg.getChildCount());
		types.getChildAt(0).performClick();
		spe.getChildAt(1).performClick();
		f.findViewById(com.baidu.navisdk.R.string.nsdk_string_cruise_voice_safe).performClick();
		System.out.println("result " + shadowOf(f).getResultCode() + " " + shadowOf(f).getResultIntent().getExtras());
		shadowOf(hh).receiveResult(fi, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		AppHost.idle(1500);
		android.widget.ListView lv = ((com.brinetro.pulltorefresh.PullToRefreshListView) hh.findViewById(R.id.lv_house)).getRefreshableView();
		System.out.println("houses " + lv.getAdapter().getCount());
		// publish rent
		hh.findViewById(R.id.ll_house4).performClick();
		Activity r = next(hh);
		r.findViewById(R.id.tv_address).performClick();
		Activity area = next(r);
		Intent ai = last;
		((android.widget.ListView) area.findViewById(R.id.lv_child)).performItemClick(null, 1, 0);
		shadowOf(r).receiveResult(ai, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
		r.findViewById(R.id.tv_room).performClick();
		Activity room = next(r);
		Intent ri = last;
		room.findViewById(R.id.btn_save).performClick();
		shadowOf(r).receiveResult(ri, shadowOf(room).getResultCode(), shadowOf(room).getResultIntent());
		r.findViewById(R.id.tv_payment).performClick();
		Activity pay = next(r);
		Intent pi = last;
		pay.findViewById(R.id.btn_save).performClick();
		shadowOf(r).receiveResult(pi, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		type(r, R.id.et_name, "测试花园"); type(r, R.id.et_address, "天河路1号"); type(r, R.id.et_area, "50"); type(r, R.id.et_price, "3000"); type(r, R.id.et_username, "李四");
		r.findViewById(R.id.bt_code).performClick();
		AppHost.idle(1500);
		System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		String mob = ((android.widget.EditText) r.findViewById(R.id.et_mobile)).getText().toString();
		type(r, R.id.et_code, AppHost.server().smsCode(mob));
		System.out.println("==== r\n" + AppHost.screenText(r));
		r.findViewById(R.id.bt_submit).performClick();
		AppHost.idle(2000);
		System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " fin " + r.isFinishing());
	}

	private static android.view.View findList(android.view.View v) {
		if (v instanceof android.widget.ListView) return v;
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) { android.view.View r = findList(((android.view.ViewGroup) v).getChildAt(i)); if (r != null) return r; }
		return null;
	}
}
