package com.dravanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brinetro.activity.BaseActivity;
import com.brinetro.activity.nearby.*;
import com.brinetro.view.HomeLinearLayout;

/** Jobs of shops, goods, orders and payment (com/brinetro/activity/nearby). */
@RunWith(RobolectricTestRunner.class)
public class ShopsOrdersTest {

	static Activity next(Activity a) throws Exception {
		Intent i = shadowOf(a).getNextStartedActivity();
		System.out.println("NEXT " + i + " " + (i == null ? "" : i.getExtras()));
		Activity n = AppHost.open(i);
		AppHost.idle(1500);
		System.out.println("SCREEN " + n.getClass().getSimpleName() + ":\n" + AppHost.screenText(n) + "toast " + ShadowToast.getTextOfLatestToast());
		return n;
	}

	@Test
	public void explore() throws Exception {
		AppHost.server();
		org.robolectric.shadows.ShadowLog.stream = System.out;
		AppHost.login("13800000000", "123456");
		Intent in = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TargetCityActivity.class).putExtra("type", "2");
		Activity tc = AppHost.open(in);
		AppHost.idle(1500);
		com.brinetro.pulltorefresh.PullToRefreshListView pl = (com.brinetro.pulltorefresh.PullToRefreshListView) tc.findViewById(R.id.pull_list);
		ListView lv = pl.getRefreshableView();
		System.out.println("TC:\n" + AppHost.screenText(tc));
		lv.performItemClick(null, 1, 0);
		Activity pa = next(tc);
		ListView lp = (ListView) pa.findViewById(R.id.lv_product);
		System.out.println("products " + lp.getAdapter().getCount() + " children " + lp.getChildCount());
		lp.getChildAt(0).findViewById(R.id.add).performClick();
		lp.getChildAt(1).findViewById(R.id.add).performClick();
		lp.getChildAt(1).findViewById(R.id.add).performClick();
		System.out.println("after add:\n" + AppHost.screenText(pa));
		pa.findViewById(R.id.btn_buy).performClick();
		AppHost.idle(1500);
		Activity sc = next(pa);
		sc.findViewById(R.id.rl_payway).performClick();
		Activity ds = next(sc);
		ListView pl2 = (ListView) ds.findViewById(R.id.payList);
		System.out.println("payways " + pl2.getAdapter().getCount());
		pl2.performItemClick(null, 1, 0);
		ds.findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_from_node_desc_format).performClick();
		shadowOf(sc).receiveResult(shadowOf(sc).getNextStartedActivityForResult().intent, shadowOf(ds).getResultCode(), shadowOf(ds).getResultIntent());
		System.out.println("SC after:\n" + AppHost.screenText(sc));
		sc.findViewById(R.id.btn_submit).performClick();
		AppHost.idle(1500);
		Activity pd = next(sc);
		ListView codes = (ListView) pd.findViewById(R.id.pay_code_list);
		codes.getChildAt(0).findViewById(R.id.pay_btn).performClick();
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		d.findViewById(R.id.ll_pay2).performClick();
		AppHost.idle(1500);
		System.out.println("alipay toast " + ShadowToast.getTextOfLatestToast());
		codes.getChildAt(0).findViewById(R.id.pay_btn).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ll_pay1).performClick();
		AppHost.idle(1500);
		org.robolectric.shadows.ShadowActivity.IntentForResult up = shadowOf(pd).getNextStartedActivityForResult();
		System.out.println("UP " + up.intent);
		Activity upa = AppHost.open(up.intent);
		shadowOf(pd).receiveResult(up.intent, shadowOf(upa).getResultCode(), shadowOf(upa).getResultIntent());
		AppHost.idle(1000);
		System.out.println("PD:\n" + AppHost.screenText(pd) + " toast " + ShadowToast.getTextOfLatestToast());
		codes.getChildAt(0).findViewById(R.id.pay_btn).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ll_pay3).performClick();
		AppHost.idle(1500);
		System.out.println("wx toast " + ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void explore2() throws Exception {
		AppHost.server();
		org.robolectric.shadows.ShadowLog.stream = System.out;
		AppHost.login("13800000000", "123456");
		Intent in = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ShopActivity.class).putExtra("shop_id", "S1001").putExtra("shop_name", "天河优选超市");
		Activity sa = AppHost.open(in);
		AppHost.idle(1500);
		System.out.println("SHOP:\n" + AppHost.screenText(sa));
		sa.findViewById(R.id.attention).performClick();
		AppHost.idle(1000);
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		sa.findViewById(R.id.product1_layout).performClick();
		next(sa);
		sa.findViewById(R.id.shop_more).performClick();
		Activity sdh = next(sa);
		sdh.findViewById(R.id.attention).performClick();
		AppHost.idle(1000);
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		sdh.findViewById(R.id.r2).performClick();
		next(sdh);
		sdh.findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_destination_desc_format).performClick();
		next(sdh);
		sdh.findViewById(R.id.share_btn).performClick();
		Activity sh = next(sdh);
		sdh.findViewById(R.id.address_l).performClick();
		next(sdh);
		sa.findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_toast_network_unconnected).performClick();
		Activity sp = next(sa);
		Activity rate = AppHost.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ShopRateActivity.class).putExtra("shop_id", "S1001").putExtra("shop_name", "天河优选超市"));
		AppHost.idle(1000);
		System.out.println("RATE:\n" + AppHost.screenText(rate)+" toast " + ShadowToast.getTextOfLatestToast());
		((android.widget.RatingBar) rate.findViewById(R.id.shop_ratingbar)).setRating(4);
		rate.findViewById(R.id.up_rate_btn).performClick();
		AppHost.idle(1000);
		System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " fin " + rate.isFinishing());
	}

	@Test
	public void explore3() throws Exception {
		AppHost.server();
		org.robolectric.shadows.ShadowLog.stream = System.out;
		AppHost.login("13800000000", "123456");
		android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
		Activity ls = AppHost.open(new Intent(c, LiveServiceActivity.class).putExtra("shopId", "S1004").putExtra("businessStatus", "1"));
		AppHost.idle(1500);
		System.out.println("LIVE:\n" + AppHost.screenText(ls));
		com.brinetro.pulltorefresh.PullToRefreshListView pl = (com.brinetro.pulltorefresh.PullToRefreshListView) ls.findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_its_switch);
		com.brinetro.view.HorizonListView types = (com.brinetro.view.HorizonListView) ls.findViewById(R.id.lv_type);
		System.out.println("types " + types.getAdapter().getCount() + " goods " + pl.getRefreshableView().getAdapter().getCount());
		types.performItemClick(null, 1, 1);
		AppHost.idle(1000);
		System.out.println("goods after type " + pl.getRefreshableView().getAdapter().getCount());
		ls.findViewById(R.id.ll_shop_foucs).performClick();
		AppHost.idle(1000);
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		pl.getRefreshableView().performItemClick(null, 1, 0);
		Activity ld = next(ls);
		ld.findViewById(R.id.btn_buy).performClick();
		Activity lb = next(ld);
		lb.findViewById(R.id.add).performClick();
		System.out.println("LB:\n" + AppHost.screenText(lb));
		lb.findViewById(R.id.btn_buy).performClick();
		AppHost.idle(1500);
		next(lb);
		Activity pd = AppHost.open(new Intent(c, ProductDetailActivity.class).putExtra("product_id", "G1003").putExtra("shop_name", "天河优选超市"));
		AppHost.idle(1500);
		System.out.println("PD:\n" + AppHost.screenText(pd));
		pd.findViewById(R.id.add).performClick();
		pd.findViewById(R.id.add_shop_cart_btn).performClick();
		AppHost.idle(1000);
		System.out.println("toast " + ShadowToast.getTextOfLatestToast()+"\n"+AppHost.screenText(pd));
		pd.findViewById(R.id.buy_btn).performClick();
		AppHost.idle(1000);
		next(pd);
		pd.findViewById(R.id.detail).performClick();
		next(pd);
		Activity sp = AppHost.open(new Intent(c, SearchProductActivity.class).putExtra("shop_id", "S1001"));
		((android.widget.EditText) sp.findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_toast_loc_invalid)).setText("茶");
		sp.findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_toast_network_unconnected).performClick();
		AppHost.idle(1500);
		System.out.println("SP:\n" + AppHost.screenText(sp));
		ListView spl = (ListView) sp.findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_toast_fail_no_start);
		spl.getChildAt(0).findViewById(R.id.add).performClick();
		sp.findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_toast_fail_calc_cancel).performClick();
		AppHost.idle(1000);
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void explore4() throws Exception {
		AppHost.server();
		org.robolectric.shadows.ShadowLog.stream = System.out;
		android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
		Activity base = AppHost.follow(AppHost.launcherIntent());
		base = AppHost.follow(AppHost.launcherIntent());
		AppHost.idle(1000);
		com.brinetro.view.ViewFlow vf = (com.brinetro.view.ViewFlow) base.findViewById(com.baidu.navisdk.R.string.nsdk_string_common_alert_notification);
		vf.setSelection(3002);
		AppHost.idle(300);
		for (int k = 0; k < vf.getChildCount(); k++) {
			if (vf.getChildAt(k).getLeft() == vf.getScrollX()) vf.getChildAt(k).performClick();
		}
		Activity apl = next(base);
		ListView l = (ListView) apl.findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_its_switch);
		System.out.println("adgoods " + l.getAdapter().getCount());
		l.getChildAt(0).findViewById(R.id.adapter_product_layout).performClick();
		next(apl);
		HomeLinearLayout row = (HomeLinearLayout) base.findViewById(R.id.ll_home4);
		row.findViewById(R.id.ll_left).performClick();
		Activity home = next(base);
		com.brinetro.view.GuideGallery g = (com.brinetro.view.GuideGallery) home.findViewById(R.id.image_wall_gallery);
		g.performItemClick(null, 0, 0);
		Activity jh = next(home);
		ListView jl = (ListView) jh.findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_its_switch);
		System.out.println("jinhu " + jl.getAdapter().getCount());
		jl.performItemClick(null, 0, 0);
		next(jh);
		home.findViewById(R.id.iv_home_mid1).performClick();
		next(home);
		home.findViewById(com.baidu.navisdk.R.string.nsdk_string_cruise_voice_camera_close).performClick();
		Activity sel = next(home);
		sel.findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_start_or_dest_invalid).performClick();
		Activity poi = next(sel);
		((android.widget.EditText) poi.findViewById(R.id.et_search)).setText("天河");
		poi.findViewById(R.id.btn_search).performClick();
		AppHost.idle(1000);
		System.out.println("POI:\n" + AppHost.screenText(poi) + " toast " + ShadowToast.getTextOfLatestToast());
		Activity hc = AppHost.open(new Intent(c, HomeActivityContainer.class));
		System.out.println("container " + hc);
	}
}
