/*
 * Robolectric tests that drive the app's nearby-shop screens (home, shop lists, shop fronts, goods
 * basket, product and service details, order confirmation and pay desk) by clicking views, then
 * check texts, toasts and the intents each screen starts. Tests set up state through AppHost
 * (server, launch, login), and some post form requests straight to the Contacts URLs to create
 * users, addresses and cart rows before a screen opens. Network replies arrive later than the
 * clicks, so checks go through AppHost.waitFor or the polling helpers see, toast, shops and goods;
 * open idles after each start and next waits for the started intent. Contacts fields and
 * PayTask.paid are static and shared between tests, so tests that change location or PayTask.paid
 * put the old value back.
 */
package com.dravanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brinetro.activity.SearchAllActivity;
import com.brinetro.activity.my.LoginActivity;
import com.brinetro.activity.other.SelectPoiActivity;
import com.brinetro.activity.other.WebBusinessActivity;
import com.brinetro.bean.Cartid;
import com.brinetro.bean.Nearby;
import com.brinetro.activity.nearby.*;
import com.brinetro.application.MyApplication;
import com.brinetro.pulltorefresh.PullToRefreshListView;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.SharedPreferencesUtil;
import com.brinetro.view.GuideGallery;
import com.brinetro.view.HorizonListView;
import com.brinetro.view.ViewFlow;

/** Jobs of shops, goods, orders and payment (com/brinetro/activity/nearby), from the start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopsOrdersTest {
	/**
	 * An R.string constant from the navisdk package used as a view id; several screens' lists and
	 * popups are looked up by it.
	 */
	private static final int NAV = com.baidu.navisdk.R.string.nsdk_string_rg_menu_its_switch;

	/** The city that the home tab picks when none is chosen yet. */
	@Before
	public void defaultCity() throws Exception {
		// Contacts.cityId and cityName are static, so each test starts from the same city whatever
		// an earlier test left there.
		AppHost.server();
		Contacts.cityId = "440100";
		Contacts.cityName = "广州";
	}

	/** Lets the replies still on their way land in this test. */
	@After
	public void settle() throws Exception {
		// Without this pause, a reply that lands late could raise a toast that the next test's
		// toast() or getTextOfLatestToast() check would read.
		AppHost.idle(300);
	}

	@Test
	public void businessHomeFromTheHomeTab() throws Exception {
		AppHost.server();
		// The launcher intent is followed twice; only the activity from the second launch is used.
		AppHost.follow(AppHost.launcherIntent());
		Activity base = AppHost.follow(AppHost.launcherIntent());
		base.findViewById(R.id.ll_home4).findViewById(R.id.ll_left).performClick();
		Activity home = open(next(base, HomeActivity.class));
		see(home, "天河优选超市", "岗顶鲜果铺", "老广茶餐厅", "星光KTV");
		// Expects exactly three indicator children in gallery_point_linear.
		assertEquals(3, ((android.view.ViewGroup) home.findViewById(R.id.gallery_point_linear)).getChildCount());
		item(home, R.id.gv_home_service, 1);
		// Type "2" is the same extra that shopsByCategoryFilteredSortedAndOpenedByTemplate opens
		// TargetCityActivity with.
		assertEquals("2", next(home, TargetCityActivity.class).getStringExtra("type"));
		item(home, R.id.gv_home_shop, 0);
		assertEquals("S1001", next(home, ProductActivity.class).getStringExtra("shop_id"));
		home.findViewById(R.id.iv_home_mid1).performClick();
		assertEquals("G1008", next(home, ProductDetailActivity.class).getStringExtra("product_id"));
		home.findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_start_or_dest_invalid).performClick();
		next(home, SearchAllActivity.class);
		// the place label: the picker's "current location" comes back as the label's street
		home.findViewById(com.baidu.navisdk.R.string.nsdk_string_cruise_voice_camera_close).performClick();
		Intent toPlace = next(home, SelectPoiActivity.class);
		Activity place = open(toPlace);
		place.findViewById(R.id.l_get_add).performClick();
		// The place picker was opened as a separate activity, so its result code and intent are
		// handed back to home by hand, which calls home's result handling as if the picker had
		// finished.
		shadowOf(home).receiveResult(toPlace, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
		assertEquals("天河路208号", text(home, com.baidu.navisdk.R.string.nsdk_string_cruise_voice_camera_close));
	}

	@Test
	public void shopsByCategoryFilteredSortedAndOpenedByTemplate() throws Exception {
		AppHost.server();
		// The static location is saved here so it can be put back once the list screen is open.
		double lat = Contacts.lat, lon = Contacts.lon;
		Contacts.lat = 23.1436; // about 4 km from these shops: only 智慧我家总店's 5 km range reaches
		Contacts.lon = 113.365;
		Activity tc = open(in(TargetCityActivity.class).putExtra("type", "2"));
		// Restored straight after opening, so later tests do not see the moved position.
		Contacts.lat = lat;
		Contacts.lon = lon;
		// In shops(), the adapter count is one more than the shop names and items are read from
		// position 1, so position 0 is not a shop; clicks below use position 1 for the first shop.
		final ListView list = ((PullToRefreshListView) tc.findViewById(R.id.pull_list)).getRefreshableView();
		shops(list, "天河优选超市", "珠江生活馆", "智慧我家总店");
		// Entry 2 of the ll_order3 filter reorders the same three shops, putting 智慧我家总店 first.
		pick(tc, R.id.ll_order3, 2);
		shops(list, "智慧我家总店", "天河优选超市", "珠江生活馆");
		// Entry 1 of ll_order4 keeps only 智慧我家总店, the one shop whose range reaches the position
		// set above.
		pick(tc, R.id.ll_order4, 1);
		shops(list, "智慧我家总店");
		// Entry 0 of the same filter brings back all three shops in the order they had before.
		pick(tc, R.id.ll_order4, 0);
		shops(list, "智慧我家总店", "天河优选超市", "珠江生活馆");
		// Entry 2 of the category filter shows only 岗顶鲜果铺 and names the category 生鲜食品 in
		// tv_order1.
		pick(tc, R.id.ll_order1, 2);
		shops(list, "岗顶鲜果铺");
		assertEquals("生鲜食品", text(tc, R.id.tv_order1));
		list.performItemClick(null, 1, 0);
		assertEquals("S1002", next(tc, ProductActivity.class).getStringExtra("shop_id"));
		// For 老广茶餐厅 the same click opens LiveServiceActivity, and the id travels under the key
		// shopId rather than shop_id.
		pick(tc, R.id.ll_order1, 0);
		shops(list, "老广茶餐厅");
		list.performItemClick(null, 1, 0);
		assertEquals("S1004", next(tc, LiveServiceActivity.class).getStringExtra("shopId"));
	}

	@Test
	public void shopFrontFollowInfoIntroAndQr() throws Exception {
		// Following a shop needs a logged-in user; no address is needed here.
		newUser(false);
		Activity shop = open(in(ShopActivity.class).putExtra("shop_id", "S1001").putExtra("shop_name", "天河优选超市"));
		// The expected strings keep the screen's exact padding of four spaces.
		see(shop, "营业时间    08:00-22:00", "起送金额    ￥20", "营业范围    3000米");
		assertTrue(text(shop, R.id.product1_name).length() > 0 && text(shop, R.id.product2_name).length() > 0);
		shop.findViewById(R.id.attention).performClick();
		toast("关注成功");
		shop.findViewById(R.id.product1_layout).performClick();
		assertTrue(next(shop, ProductDetailActivity.class).getStringExtra("product_id").startsWith("G10"));
		shop.findViewById(R.id.shop_more).performClick();
		Activity info = open(next(shop, ShopDetailHomeActivity.class));
		see(info, "[营业中]", "20元起送", "3000米内配送", "020-38880001", "社区身边的超市");
		info.findViewById(R.id.attention).performClick();
		// The shop was already followed from the shop front, so the first click here unfollows and
		// the second follows again.
		toast("取消关注");
		info.findViewById(R.id.attention).performClick();
		toast("关注成功");
		info.findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_destination_desc_format).performClick();
		// ShopDetailActivity must show the page counter 1/2 and the intro text.
		see(open(next(info, ShopDetailActivity.class)), "1/2", "满20元送货上门");
		info.findViewById(R.id.r2).performClick();
		Activity qr = open(next(info, ShopDetailQRActivity.class));
		assertEquals("天河优选超市", text(qr, R.id.title));
		// The QR view must hold a bitmap drawable, so the code has been drawn into an image.
		assertTrue(((ImageView) qr.findViewById(R.id.qr)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void rateAShop() throws Exception {
		newUser(false);
		Intent rate = in(ShopRateActivity.class).putExtra("shop_id", "S1009").putExtra("shop_name", "星光KTV");
		Activity r = open(rate);
		// The extra wait lets the rating screen's own load finish before the first submit.
		AppHost.idle(500);
		// With no stars set, submit is refused with a toast.
		r.findViewById(R.id.up_rate_btn).performClick();
		assertEquals("至少评1星，请点击星星再提交", ShadowToast.getTextOfLatestToast());
		((RatingBar) r.findViewById(R.id.shop_ratingbar)).setRating(4);
		r.findViewById(R.id.up_rate_btn).performClick();
		toast("评分成功");
		assertTrue(r.isFinishing());
		// Reopening the same intent must load the saved rating of 4 back into the bar.
		final RatingBar again = (RatingBar) open(rate).findViewById(R.id.shop_ratingbar);
		assertTrue(AppHost.waitFor(() -> again.getRating() == 4));
	}

	@Test
	public void shareAShopThroughShareSdk() throws Exception {
		AppHost.server();
		Activity info = open(in(ShopDetailHomeActivity.class).putExtra("shop_id", "S1002"));
		see(info, "岗顶鲜果铺");
		info.findViewById(R.id.share_btn).performClick();
		Activity share = open(next(info, ShareShopActivity.class));
		assertTrue(text(share, R.id.share_detail).contains("【岗顶鲜果铺】"));
		share.findViewById(R.id.share_qq).performClick();
		// No QQ client is installed in the test environment, so the app answers with its
		// low-version toast.
		assertEquals("本地QQ版本过低，请升级后分享", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shopGoodsBasketServerCartFavouriteAndBuy() throws Exception {
		newUser(true);
		// buy "1" is passed through unchanged to the basket screen.
		Intent shop = in(ProductActivity.class).putExtra("shop_id", "S1001").putExtra("shop_name", "天河优选超市").putExtra("buy", "1");
		Activity p = open(shop);
		ListView goods = goods(p, 5);
		// One unit of row 0 and two of row 1 give 3 items in the counter and ￥9.00 in total.
		goods.getChildAt(0).findViewById(R.id.add).performClick();
		goods.getChildAt(1).findViewById(R.id.add).performClick();
		goods.getChildAt(1).findViewById(R.id.add).performClick();
		assertEquals("3", text(p, R.id.btn_shopcart_num));
		assertEquals("￥9.00", text(p, R.id.tv_total));
		p.findViewById(R.id.rl_shopcart).performClick();
		// The basket popup lists one row per product, so three units of two products give 2 rows.
		assertEquals(2, ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_product_car)).getAdapter().getCount());
		p.findViewById(R.id.iv_collect).performClick();
		toast("关注成功");
		p.findViewById(R.id.btn_buy).performClick();
		Intent confirm = next(p, ShoppingConfirmActivity.class);
		// The confirmation intent carries one cart id per product, 2 here.
		assertEquals(2, ((ArrayList<?>) confirm.getSerializableExtra("cartids")).size());
		// the server cart is merged in again, once, each time the page shows
		ActivityController<ProductActivity> again = Robolectric.buildActivity(ProductActivity.class, shop).setup();
		// A fresh ProductActivity built with the same intent starts with an empty local basket, so
		// the count of 3 can only come from the server cart.
		goods(again.get(), 5);
		assertTrue(AppHost.waitFor(() -> "3".equals(text(again.get(), R.id.btn_shopcart_num))));
		// After a pause and a resume the count must still be 3, not 6, so showing the page again
		// must not add rows already in the basket; the idle gives any reload time to land.
		again.pause().resume();
		AppHost.idle(1500);
		assertEquals("3", text(again.get(), R.id.btn_shopcart_num));
		assertEquals("￥9.00", text(again.get(), R.id.tv_total));
	}

	@Test
	public void basketRules() throws Exception {
		AppHost.server();
		Activity p = open(in(ProductActivity.class).putExtra("shop_id", "S1001"));
		ListView goods = goods(p, 5);
		p.findViewById(R.id.rl_shopcart).performClick();
		// An empty basket refuses to open and shows this toast.
		assertEquals("您还没有添加任何商品", ShadowToast.getTextOfLatestToast());
		// 100 adds leave the counter at 99, so one product's count stops at 99.
		for (int i = 0; i < 100; i++) {
			goods.getChildAt(0).findViewById(R.id.add).performClick();
		}
		assertEquals("99", text(p, R.id.btn_shopcart_num));
		p.findViewById(R.id.btn_buy).performClick();
		// Buying without a logged-in user goes to LoginActivity instead of the confirmation.
		next(p, LoginActivity.class);
		// a row brought back by a category change, set to 0, leaves the basket
		newUser(false);
		p = open(in(ProductActivity.class).putExtra("shop_id", "S1001"));
		goods = goods(p, 5);
		goods.getChildAt(0).findViewById(R.id.add).performClick();
		category(p, 1);
		// Category 1 shows 1 product and category 0 shows 2, both fewer than the 5 of the first
		// load.
		goods(p, 1);
		category(p, 0);
		goods = goods(p, 2);
		goods.getChildAt(0).findViewById(R.id.add).performClick();
		goods.getChildAt(0).findViewById(R.id.dec).performClick();
		// After add and then dec on the reloaded row, buy must report an empty basket, so bringing
		// that row to 0 also removes the unit added before the category switch.
		p.findViewById(R.id.btn_buy).performClick();
		assertEquals("您还没有添加任何商品", ShadowToast.getTextOfLatestToast());
		// the detail dialog shows each product's own favourite state
		goods.getChildAt(0).findViewById(R.id.adapter_product_layout).performClick();
		// The dialog opened for row 0's product; following it from the dialog raises 关注成功.
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.ll_collect).performClick();
		toast("关注成功");
		d.findViewById(R.id.iv_close).performClick();
		goods.getChildAt(1).findViewById(R.id.adapter_product_layout).performClick();
		ShadowToast.reset();
		d.findViewById(R.id.ll_collect).performClick();
		toast("关注成功");
	}

	@Test
	public void searchAShopsGoods() throws Exception {
		newUser(false);
		Activity s = open(in(SearchProductActivity.class).putExtra("shop_id", "S1001"));
		// Id of the search button; the query field and result list are found by other navisdk ids.
		int go = com.baidu.navisdk.R.string.nsdk_string_rp_toast_network_unconnected;
		s.findViewById(go).performClick();
		assertEquals("请输入搜索的内容", ShadowToast.getTextOfLatestToast());
		EditText q = (EditText) s.findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_toast_loc_invalid);
		q.setText("苹果");
		s.findViewById(go).performClick();
		// Apples belong to 岗顶鲜果铺, not to shop S1001, so this shop's search finds nothing.
		toast("暂无此产品");
		q.setText("茶");
		s.findViewById(go).performClick();
		ListView list = (ListView) s.findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_toast_fail_no_start);
		assertTrue(AppHost.waitFor(() -> list.getChildCount() == 1));
		see(s, "柠檬茶 500ml", "天河优选超市");
		list.getChildAt(0).findViewById(R.id.add).performClick();
		list.getChildAt(0).findViewById(R.id.add).performClick();
		// Two adds on the single result row show 2 in the count view.
		assertEquals("2", text(s, com.baidu.navisdk.R.string.nsdk_string_rp_toast_fail_wrong_coord));
		s.findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_toast_fail_calc_cancel).performClick();
		toast("加入成功");
		// The server cart must hold 2 units for the first goods of the first shop, so the button
		// sends the count, not one unit per click.
		assertEquals(2, cart().getJSONObject(0).getJSONArray("goods").getJSONObject(0).getInt("nums"));
	}

	@Test
	public void productDetailQuantityCartAndBuyNow() throws Exception {
		newUser(true);
		Activity d = open(in(ProductDetailActivity.class).putExtra("product_id", "G1006"));
		see(d, "红富士苹果", "￥9.90", "岗顶鲜果铺");
		d.findViewById(R.id.dec).performClick();
		d.findViewById(R.id.add).performClick();
		assertEquals("2", text(d, R.id.number));
		d.findViewById(R.id.add_shop_cart_btn).performClick();
		// Adding to the cart here is refused unless logged in, which newUser provides.
		toast("加入购物车成功");
		d.findViewById(R.id.buy_btn).performClick();
		see(open(next(d, ShoppingConfirmActivity.class)), "红富士苹果", "共2件");
		d.findViewById(R.id.detail).performClick();
		// The detail page URL is built from Contacts.IP_ADDRESS, detail/goods/, the product id and
		// .html.
		assertEquals(Contacts.IP_ADDRESS + "detail/goods/G1006.html", next(d, WebBusinessActivity.class).getStringExtra("url"));
	}

	@Test
	public void liveServiceShopProductAndBuy() throws Exception {
		newUser(true);
		Activity live = open(in(LiveServiceActivity.class).putExtra("shopId", "S1004").putExtra("businessStatus", "1"));
		// businessStatus "1" is shown with the [暂停配送] label.
		see(live, "老广茶餐厅", "营业时间：07:00-21:00", "[暂停配送]");
		ListView goods = ((PullToRefreshListView) live.findViewById(NAV)).getRefreshableView();
		assertTrue(AppHost.waitFor(() -> goods.getAdapter().getCount() == 3));
		((HorizonListView) live.findViewById(R.id.lv_type)).performItemClick(null, 1, 1);
		assertTrue(AppHost.waitFor(() -> goods.getAdapter().getCount() == 2));
		live.findViewById(R.id.ll_shop_foucs).performClick();
		toast("关注成功");
		// Position 1 is the first goods row of the pull-to-refresh list.
		goods.performItemClick(null, 1, 0);
		Activity detail = open(next(live, LiveDetailActivity.class));
		see(detail, "叉烧饭", "￥25.00", "老广茶餐厅");
		detail.findViewById(R.id.btn_buy).performClick();
		Activity buy = open(next(detail, LiveBuyActivity.class));
		buy.findViewById(R.id.add).performClick();
		// One add from the starting quantity gives 2 × ￥25.00 = ￥50.00.
		assertEquals("￥50.00", text(buy, R.id.total_price));
		// Pressing buy twice must give the same confirmation both times, 共2件 and ￥56.0, not a
		// doubled order.
		for (int i = 0; i < 2; i++) {
			buy.findViewById(R.id.btn_buy).performClick();
			Activity confirm = open(next(buy, ShoppingConfirmActivity.class));
			see(confirm, "叉烧饭", "共2件", "应付金额：￥56.0");
		}
	}

	@Test
	public void orderConfirmationAndPayDeskAnswerUnpaid() throws Exception {
		SharedPreferencesUtil u = newUser(true);
		// Cart rows are added straight to the server with indexed form fields, goods[0] and
		// goods[1]; the reply carries the new cart count and one cart id per row.
		JSONObject added = post(Contacts.CART_ADD, "userId", u.getString("userId"), "loginSign", u.getString("loginSign"),
				"type", "0", "goods[0].merchandiseId", "G1001", "goods[0].nums", "1", "goods[1].merchandiseId", "G1002", "goods[1].nums", "2");
		// The app's stored cartNums is set to the server's value so the check after submit shows
		// it being reset to 0.
		u.setString("cartNums", added.getString("cartNums"));
		ArrayList<Cartid> ids = new ArrayList<Cartid>();
		for (int i = 0; i < 2; i++) {
			ids.add(new Cartid());
			// Each Cartid wraps one returned id; the confirmation screen loads its goods from
			// these ids.
			ids.get(i).setCart_Id(added.getJSONArray("cartIds").getString(i));
		}
		Activity c = open(in(ShoppingConfirmActivity.class).putExtra("cartids", ids));
		see(c, "天河优选超市", "矿泉水 550ml", "柠檬茶 500ml", "张三", "共3件", "应付金额：￥14.0");
		c.findViewById(R.id.btn_submit).performClick();
		// Submit without a payment way is refused with this toast.
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		c.findViewById(R.id.rl_payway).performClick();
		Intent scheme = next(c, DeliverySchemeActivity.class);
		Activity s = open(scheme);
		ListView ways = (ListView) s.findViewById(R.id.payList);
		assertTrue(AppHost.waitFor(() -> ways.getAdapter().getCount() == 2));
		ways.performItemClick(null, 1, 1);
		s.findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_from_node_desc_format).performClick();
		// The delivery screen's result code is handed back without an intent; the confirmation
		// then shows 在线支付.
		shadowOf(c).receiveResult(scheme, shadowOf(s).getResultCode(), null);
		assertEquals("在线支付", text(c, R.id.tv_payway));
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY); // a phone that writes 14,00
		c.findViewById(R.id.btn_submit).performClick();
		Activity desk = open(next(c, PayDeskActivity.class));
		// The default locale is put back right after the desk opens so later tests format numbers
		// as before.
		Locale.setDefault(locale);
		assertEquals("0", u.getString("cartNums"));
		// The desk must still show 14.00 with a point, which a default-locale format would print
		// as 14,00 under Locale.GERMANY.
		see(desk, "订单提交成功，请付款", "天河优选超市", "14.00", "付款");
		ListView codes = (ListView) desk.findViewById(R.id.pay_code_list);
		codes.getChildAt(0).findViewById(R.id.pay_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_pay2).performClick();
		// With PayTask.paid false, the ll_pay2 way reports a failed payment.
		toast("支付失败");
		codes.getChildAt(0).findViewById(R.id.pay_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_pay1).performClick();
		AppHost.idle(500);
		// The ll_pay1 way starts an activity for a result; it is opened and its result is fed back
		// to the desk by hand.
		Intent up = shadowOf(desk).getNextStartedActivityForResult().intent;
		Activity upa = open(up);
		shadowOf(desk).receiveResult(up, shadowOf(upa).getResultCode(), shadowOf(upa).getResultIntent());
		codes.getChildAt(0).findViewById(R.id.pay_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_pay3).performClick();
		toast("您的手机未安装微信或微信版本过低");
		// After three unpaid attempts the row's button still reads 付款.
		assertEquals("付款", text(codes.getChildAt(0), R.id.pay_btn));
		// With PayTask.paid set, the same ll_pay2 path must report 支付成功 and turn the button to
		// 已付款; finally clears the flag so other tests see the unpaid path.
		PayTask.paid = true;
		try {
			codes.getChildAt(0).findViewById(R.id.pay_btn).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.ll_pay2).performClick();
			toast("支付成功");
			assertEquals("已付款", text(codes.getChildAt(0), R.id.pay_btn));
		} finally {
			PayTask.paid = false;
		}
	}

	@Test
	public void confirmationWithoutAddressAsksForOne() throws Exception {
		SharedPreferencesUtil u = newUser(false);
		JSONObject added = post(Contacts.CART_ADD, "userId", u.getString("userId"), "loginSign", u.getString("loginSign"),
				"type", "0", "goods[0].merchandiseId", "G1006", "goods[0].nums", "1", "goods[1].merchandiseId", "G1004", "goods[1].nums", "1");
		ArrayList<Cartid> ids = new ArrayList<Cartid>();
		for (int i = 0; i < 2; i++) {
			ids.add(new Cartid());
			ids.get(i).setCart_Id(added.getJSONArray("cartIds").getString(i));
		}
		Activity c = open(in(ShoppingConfirmActivity.class).putExtra("cartids", ids));
		see(c, "红富士苹果", "应付金额：￥30.8"); // 9.90 and 12.90 from two shops, with 3.00 and 5.00 delivery
		c.findViewById(R.id.btn_submit).performClick();
		// The user has no address, so submit is refused with this toast.
		assertEquals("请先新建地址再提交", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void adGoodsAndConvenientShops() throws Exception {
		AppHost.server();
		AppHost.follow(AppHost.launcherIntent());
		Activity base = AppHost.follow(AppHost.launcherIntent());
		ViewFlow ads = (ViewFlow) base.findViewById(com.baidu.navisdk.R.string.nsdk_string_common_alert_notification);
		// Waits until the ad flow holds three views before selecting.
		assertTrue(AppHost.waitFor(() -> ads.getViewsCount() == 3));
		ads.setSelection(3002);
		AppHost.idle(300);
		// Only the child whose left edge equals the current scroll offset is the one on screen, so
		// only that ad is clicked.
		for (int k = 0; k < ads.getChildCount(); k++) {
			if (ads.getChildAt(k).getLeft() == ads.getScrollX()) {
				ads.getChildAt(k).performClick();
			}
		}
		Activity adGoods = open(next(base, AdProductListActivity.class));
		see(adGoods, "周末好物精选", "矿泉水 550ml", "天河优选超市");
		ListView goods = (ListView) adGoods.findViewById(NAV);
		// The ad's goods list must load 5 rows; row 0 opens the detail of G1001.
		assertTrue(AppHost.waitFor(() -> goods.getAdapter().getCount() == 5));
		goods.getChildAt(0).findViewById(R.id.adapter_product_layout).performClick();
		assertEquals("G1001", next(adGoods, ProductDetailActivity.class).getStringExtra("product_id"));
		Activity home = open(in(HomeActivity.class));
		see(home, "天河优选超市");
		((GuideGallery) home.findViewById(R.id.image_wall_gallery)).performItemClick(null, 0, 0);
		Activity shops = open(next(home, JinhuConvenientActivity.class));
		see(shops, "商圈 超市生鲜", "天河优选超市", "岗顶鲜果铺", "智慧我家总店");
		((ListView) shops.findViewById(NAV)).performItemClick(null, 1, 1);
		assertEquals("S1002", next(shops, ProductActivity.class).getStringExtra("shop_id"));
	}

	@Test
	public void placeSearchInTheCity() throws Exception {
		AppHost.server();
		Activity s = open(in(SearchPoiActivity.class));
		s.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入搜索条件", ShadowToast.getTextOfLatestToast());
		((EditText) s.findViewById(R.id.et_search)).setText("天河路");
		ListView places = (ListView) s.findViewById(NAV);
		assertTrue(AppHost.waitFor(() -> places.getAdapter().getCount() == 2));
		see(s, "天河城", "正佳广场");
		// Position 1 picks 正佳广场, which must be written to the static Contacts.address and
		// Contacts.lat and end the screen with RESULT_OK.
		places.performItemClick(null, 1, 1);
		assertEquals("正佳广场", Contacts.address);
		assertEquals(23.1431, Contacts.lat, 1e-6);
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		// With choosePlace "1", the picked name comes back in the result intent under place.
		s = open(in(SearchPoiActivity.class).putExtra("choosePlace", "1"));
		((EditText) s.findViewById(R.id.et_search)).setText("广州塔");
		ListView one = (ListView) s.findViewById(NAV);
		assertTrue(AppHost.waitFor(() -> one.getAdapter().getCount() == 1));
		one.performItemClick(null, 0, 0);
		assertEquals("广州塔", shadowOf(s).getResultIntent().getStringExtra("place"));
	}

	@Test
	public void emptyContainerIsRegistered() throws Exception {
		// The activity must be declared in the manifest and open with a content view, though it is
		// given no extras.
		ComponentName c = new ComponentName(RuntimeEnvironment.getApplication(), HomeActivityContainer.class);
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(c, 0));
		assertNotNull(open(new Intent().setComponent(c)).findViewById(android.R.id.content));
	}

	// ---------------------------------------------------------------- helpers

	private static Intent in(Class<?> c) {
		// An explicit intent for class c built on the application context.
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	private static Activity open(Intent i) throws Exception {
		// The idle lets the screen's first replies land before the caller checks it.
		Activity a = AppHost.open(i);
		AppHost.idle(300);
		return a;
	}

	/** The next activity that a starts (waits for it), which must be of class c. */
	private static Intent next(Activity a, Class<?> c) throws Exception {
		// The result of waitFor is not checked here; if nothing was started, the assertNotNull
		// below reports it.
		AppHost.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		// getNextStartedActivity consumes the intent, so a later call sees the one started after
		// it.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started", i);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String text(Object in, int id) {
		// Accepts an Activity or a View; a view that is not a TextView throws ClassCastException.
		android.view.View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((android.view.View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static void see(final Activity a, final String... texts) throws Exception {
		// Polls the whole screen text until every given piece appears, in any order; with no
		// pieces it passes at once.
		boolean ok = AppHost.waitFor(() -> {
			String t = AppHost.screenText(a);
			for (String s : texts) {
				if (!t.contains(s)) {
					return false;
				}
			}
			return true;
		});
		// On failure the message is the screen text at that moment.
		assertTrue(AppHost.screenText(a), ok);
	}

	private static void toast(String t) throws Exception {
		// The failure message is whatever toast came last, to show what appeared instead.
		assertTrue(ShadowToast.getTextOfLatestToast(), AppHost.waitFor(() -> t.equals(ShadowToast.getTextOfLatestToast())));
		// Reset so a later check cannot match this same toast again.
		ShadowToast.reset();
	}

	private static void item(Activity a, int id, int pos) {
		AdapterView<?> v = (AdapterView<?>) a.findViewById(id);
		// pos is passed as both the position and the row id.
		v.performItemClick(null, pos, pos);
	}

	/** Opens a filter of the shop list and picks its entry pos. */
	private static void pick(Activity a, int filter, int pos) {
		a.findViewById(filter).performClick();
		// The filter opens a popup window; its list is found by NAV in the latest popup.
		ListView l = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(NAV);
		l.performItemClick(null, pos, pos);
	}

	/** Waits until the shop list shows these shops in this order. */
	private static void shops(final ListView list, final String... names) throws Exception {
		boolean ok = AppHost.waitFor(() -> {
			// Count is names plus one because position 0 of the adapter is not a shop.
			if (list.getAdapter().getCount() != names.length + 1) {
				return false;
			}
			for (int i = 0; i < names.length; i++) {
				if (!names[i].equals(((Nearby) list.getAdapter().getItem(i + 1)).getShop_Name())) {
					return false;
				}
			}
			return true;
		});
		assertTrue(String.valueOf(list.getAdapter().getCount()), ok);
	}

	private static ListView goods(Activity p, int n) throws Exception {
		ListView l = (ListView) p.findViewById(R.id.lv_product);
		// Waits for the rows to be laid out as well as counted, since callers use getChildAt right
		// after.
		assertTrue(AppHost.waitFor(() -> l.getAdapter().getCount() == n && l.getChildCount() == n));
		return l;
	}

	private static void category(Activity p, int pos) throws Exception {
		ListView types = (ListView) p.findViewById(R.id.lv_type);
		// Waits until three type rows exist before clicking one.
		assertTrue(AppHost.waitFor(() -> types.getChildCount() == 3));
		types.getChildAt(pos).findViewById(R.id.ll_type).performClick();
	}

	/** Registers a user with the stand-in (and an address), logs in through the app; the app's prefs. */
	private static SharedPreferencesUtil newUser(boolean address) throws Exception {
		AppHost.server();
		String m;
		// Random numbers of the form 159 plus 8 digits are drawn until MOBILE_VALIDATE answers
		// code "1" for one.
		do {
			m = "159" + String.format("%08d", (int) (Math.random() * 100000000));
		} while (!"1".equals(post(Contacts.MOBILE_VALIDATE, "mobile", m).getString("code")));
		post(Contacts.REG_SEND_CODE, "mobile", m);
		// Registration sends the password through MD5Util.createSign, while AppHost.login is given
		// the plain password; the validation code is read from the server object.
		post(Contacts.REGISTER, "mobile", m, "password", MD5Util.createSign("123456"), "validateCode", AppHost.server().smsCode(m));
		SharedPreferencesUtil u = AppHost.login(m, "123456");
		// Only with address set does the user get a delivery address, for 张三 on 天河路100号.
		if (address) {
			post(Contacts.ADDRESS_ADD, "userId", u.getString("userId"), "loginSign", u.getString("loginSign"), "shipName", "张三",
					"shipMobile", m, "street", "天河路100号", "memo", "广州市天河区天河路100号");
		}
		return u;
	}

	/** The logged-in user's cart by shop, from the stand-in. */
	private static JSONArray cart() throws Exception {
		SharedPreferencesUtil u = MyApplication.getInstance().getSharedPreferences();
		// Uses the user stored in the app's preferences, so it must be called after newUser.
		return post(Contacts.CART_GOODS, "userId", u.getString("userId"), "loginSign", u.getString("loginSign")).getJSONArray("data");
	}

	private static JSONObject post(String url, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		// kv holds key and value pairs; values are URL-encoded as UTF-8 and an odd length throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput turns the request into a POST with the form body.
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// The \A delimiter makes the Scanner read the whole reply; an empty reply throws
		// NoSuchElementException and a non-object reply a JSONException.
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}
}
