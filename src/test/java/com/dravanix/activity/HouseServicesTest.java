/*
 * Runs the house, housekeeping and health flows end to end under Robolectric, from the home or
 * category tab or from screens opened directly. The static last holds the intent that next() most
 * recently opened, and result() delivers a picker's result against it, so each result() call must
 * come right after the next() that opened that picker. waitFor treats a RuntimeException in its
 * condition as not yet true, so lists still loading or positions not yet filled simply keep the
 * poll going. Tests either log in as the fixed CUSTOMER or stay logged out to hit login gates.
 * Some tests change the static Contacts location or city and set it back afterwards.
 */
package com.dravanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.brinetro.activity.BaseActivity;
import com.brinetro.activity.house.HouseDetailActivity;
import com.brinetro.activity.house.HouseMyYuyueActivity;
import com.brinetro.activity.house.HouseRentActivity;
import com.brinetro.bean.HousePropertyItem;
import com.brinetro.bean.Nearby;
import com.brinetro.bean.PopMyOrderDay;
import com.brinetro.housekeeping.HouseKeepingMerchantActivity;
import com.brinetro.pulltorefresh.PullToRefreshListView;
import com.brinetro.util.Contacts;
import com.brinetro.view.ViewFlow;
import com.brinetro.wheel.WheelView;

/** Houses, housekeeping and health: each job from the home or category tab against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HouseServicesTest {
	/**
	 * View ids, as the tests use them: the filter button, the shop or popup list, and the banner
	 * ViewFlow.
	 */
	private static final int FILTER = com.baidu.navisdk.R.string.nsdk_string_dl_title_downloaded;
	private static final int SHOPS = com.baidu.navisdk.R.string.nsdk_string_rg_menu_its_switch;
	private static final int BANNER = com.baidu.navisdk.R.string.nsdk_string_common_alert_notification;
	/**
	 * Used both for login and to look up the code the server texted.
	 */
	private static final String CUSTOMER = "13800000000";
	/**
	 * Intent most recently consumed by next(); result() and several extra checks read it.
	 */
	private static Intent last;

	// ------------------------------ houses ------------------------------

	@Test
	public void housePortalShowsAdsAgenciesAndTheHousesThatTheBarChooses() throws Exception {
		Activity h = tile(base(), R.id.ll_home3, R.id.ll_left);
		ListView houses = houses(h);
		// Waits for the first page of houses, two agencies and two gallery dots.
		waitFor(() -> houses.getCount() == 6 && ((ListView) h.findViewById(SHOPS)).getCount() == 2
				&& ((ViewGroup) h.findViewById(R.id.gallery_point_linear)).getChildCount() == 2);
		((ScrollView) h.findViewById(com.baidu.navisdk.R.string.nsdk_string_cruise_new_guide_content)).scrollTo(0, 100000);
		waitFor(() -> houses.getCount() > 6);
		// suspendView is read with get(null), so it is a static field of the portal class.
		java.lang.reflect.Field pinned = h.getClass().getDeclaredField("suspendView");
		pinned.setAccessible(true);
		((View) pinned.get(null)).findViewById(R.id.rb_house_button1).performClick(); // the bar pinned while scrolled
		waitFor(() -> house(houses, 1).getPrice_unit().equals("万"));
		AppHost.idle(500);
		// One row carries no house, since names() writes nothing for null items, so count minus
		// one titles must all be distinct: loading the next page added no repeats.
		assertEquals(houses.getCount() - 1, new java.util.HashSet<String>(java.util.Arrays.asList(names(houses).split(","))).size());
		h.findViewById(R.id.rb_house_button2).performClick();
		waitFor(() -> names(houses).contains("北京路 一房一厅"));
		h.findViewById(R.id.ll_money).performClick();
		popup(SHOPS, 5); // 3500以上
		waitFor(() -> houses.getCount() == 3 && !names(houses).contains("北京路") && house(houses, 1).getPrice_unit().equals("元/月"));
		h.findViewById(R.id.ll_order).performClick();
		popup(SHOPS, 2); // 价格最高
		waitFor(() -> house(houses, 1).getHouse_price_tv().equals("6500"));
		h.findViewById(com.baidu.navisdk.R.string.nsdk_string_cruise_detecting_camera).performClick();
		popup(R.id.lv_child, 2); // 天河区 岗顶
		waitFor(() -> houses.getCount() == 2 && house(houses, 1).getHouse_name().startsWith("岗顶"));
		// Position 1 is the first house row; the detail screen gets that house's id as shop_id.
		houses.performItemClick(null, 1, 0);
		assertEquals("H1003", next(h).getIntent().getStringExtra("shop_id"));
	}

	@Test
	public void agencyListOpensTheAgencysHousesForSaleAndRent() throws Exception {
		Activity h = tile(base(), R.id.ll_home3, R.id.ll_left);
		h.findViewById(com.baidu.navisdk.R.string.nsdk_string_od_resume_download).performClick();
		Activity a = next(h);
		ListView shops = (ListView) a.findViewById(SHOPS);
		waitFor(() -> shops.getCount() == 2);
		// The agency order is not fixed, so the index of the wanted agency is found first.
		int i = ((Nearby) shops.getItemAtPosition(0)).getShop_Name().equals("越秀房产") ? 0 : 1;
		shops.performItemClick(null, i, 0);
		Activity p = next(a);
		assertEquals("S1006", last.getStringExtra("shopId"));
		ListView l = (ListView) p.findViewById(R.id.house_list);
		// names() ends each title with a comma, so this exact match means exactly one house.
		waitFor(() -> names(l).equals("东山口 老城区两房,"));
		((RadioGroup) p.findViewById(R.id.rg_house_type)).getChildAt(1).performClick();
		waitFor(() -> names(l).equals("北京路 一房一厅,"));
	}

	@Test
	public void houseFilterNarrowsTheSaleListByTypeAndFeatureAndClears() throws Exception {
		Activity h = tile(base(), R.id.ll_home3, R.id.ll_left);
		ListView houses = houses(h);
		h.findViewById(R.id.rb_house_button1).performClick();
		waitFor(() -> names(houses).contains("东山口") && !names(houses).contains("岗顶"));
		h.findViewById(FILTER).performClick();
		Activity f = next(h);
		// The filter screen is opened with an empty type.
		assertEquals("", last.getStringExtra("type"));
		ViewGroup features = (ViewGroup) f.findViewById(com.baidu.navisdk.R.string.nsdk_string_cruise_mask_save_energy);
		ViewGroup facilities = (ViewGroup) f.findViewById(com.baidu.navisdk.R.string.nsdk_string_cruise_nogps_tip);
		waitFor(() -> features.getChildCount() == 5 && facilities.getChildCount() == 6);
		((ViewGroup) f.findViewById(com.baidu.navisdk.R.string.nsdk_string_cruise_voice_safe_close)).getChildAt(2).performClick();
		features.getChildAt(0).performClick();
		f.findViewById(com.baidu.navisdk.R.string.nsdk_string_cruise_voice_safe).performClick();
		// Delivers the filter's result to the portal through last, which next() set when the
		// filter opened.
		result(h, f);
		waitFor(() -> houses.getCount() == 2 && house(houses, 1).getHouse_name().equals("珠江新城 江景两房"));

		h.findViewById(FILTER).performClick();
		f = next(h);
		f.findViewById(com.baidu.navisdk.R.string.nsdk_string_cruise_mileage).performClick();
		assertEquals("清除选项成功", ShadowToast.getTextOfLatestToast());
		f.findViewById(com.baidu.navisdk.R.string.nsdk_string_cruise_voice_safe).performClick();
		result(h, f);
		// After clearing, the sale list no longer excludes by the earlier filter, but still holds
		// only sale houses.
		waitFor(() -> names(houses).contains("天河北 南向三房") && !names(houses).contains("珠江新城") && !names(houses).contains("岗顶"));
	}

	@Test
	public void buyAndRentListsFromTheHomeAndCategoryTabsOpenTheDetail() throws Exception {
		Activity b = base();
		ListView buy = (ListView) tile(b, R.id.ll_home3, R.id.tv_right1).findViewById(R.id.house_list);
		waitFor(() -> names(buy).contains("东山口 老城区两房") && !names(buy).contains("北京路"));
		b.findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_toast_fail_dest2_deviate).performClick();
		AppHost.idle(300);
		AdapterView<?> g = (AdapterView<?>) b.findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_network_tip);
		g.performItemClick(null, 2, 2);
		Activity rent = next(b);
		ListView l = (ListView) rent.findViewById(R.id.house_list);
		waitFor(() -> l.getCount() >= 3);
		int i = 0;
		// Every house before the wanted one must be priced per month, so the list is the rent
		// list.
		while (!house(l, i).getHouse_name().equals("北京路 一房一厅")) {
			assertEquals("元/月", house(l, i++).getPrice_unit());
		}
		l.performItemClick(null, i, 0);
		shows(next(rent), "2800");
		assertEquals("H1006", last.getStringExtra("shop_id"));
		assertFalse(last.getBooleanExtra("isBuy", true));
	}

	@Test
	public void houseDetailShowsPhotosAndParametersFollowsDialsAndOpensMapAndAdvisor() throws Exception {
		AppHost.login(CUSTOMER, "123456");
		Activity d = detail("H1003");
		shows(d, "押一付三");
		String text = AppHost.screenText(d);
		assertTrue(text.contains("精装修") && text.contains("2015-10-01可入住") && text.contains("空调、热水器"));
		// The pager's first view that has a click listener opens the full-screen images.
		clickable(d.findViewById(R.id.pager)).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.img_detail_l).getVisibility());
		// Back leaves the image view and shows the detail again instead of closing the screen.
		d.onBackPressed();
		assertEquals(View.VISIBLE, d.findViewById(R.id.detail_l).getVisibility());
		d.findViewById(R.id.iv_collect).performClick();
		toast("关注成功");
		d.findViewById(R.id.iv_collect).performClick();
		toast("取消关注");
		d.findViewById(R.id.ll_phone).performClick();
		assertEquals("tel:13700000002", shadowOf(d).getNextStartedActivity().getDataString());
		d.findViewById(R.id.ll_address).performClick();
		// The address opens a map screen that receives the house's latitude as a string extra.
		assertEquals("23.1372", next(d).getIntent().getStringExtra("lat"));
		d.findViewById(R.id.iv_advsor).performClick();
		Activity a = next(d);
		shows(a, "专注租赁服务");
		a.findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_calc_mod_format).performClick(); // the gallery
		assertEquals(View.GONE, a.findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_destination_desc_format).getVisibility());
		a.findViewById(com.baidu.navisdk.R.string.nsdk_string_route_option_anolog_navi).performClick();
		assertEquals("tel:13700000002", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void viewingAppointmentAndHouseDemandAreSent() throws Exception {
		AppHost.login(CUSTOMER, "123456");
		Activity d = detail("H1004");
		d.findViewById(R.id.ll_yuyue).performClick();
		Activity y = next(d);
		type(y, R.id.et_name, "张三", R.id.et_mobile, "13912345678", R.id.et_message, "周末看房");
		y.findViewById(R.id.bt_submit).performClick();
		toast("预约成功");
		assertTrue(y.isFinishing());

		Activity m = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), HouseMyYuyueActivity.class).putExtra("shopId", "S1005"));
		((ViewGroup) m.findViewById(R.id.lv_type)).getChildAt(1).performClick();
		assertEquals("万元", ((android.widget.TextView) m.findViewById(R.id.tv_unit)).getText().toString());
		m.findViewById(R.id.tv_address).performClick();
		Activity area = next(m);
		// The area picker waits for the three districts of the current city.
		waitFor(() -> ((ListView) area.findViewById(R.id.lv_child)).getCount() == 3);
		((ListView) area.findViewById(R.id.lv_child)).performItemClick(null, 1, 0);
		result(m, area);
		m.findViewById(R.id.tv_room).performClick();
		Activity room = next(m);
		room.findViewById(R.id.btn_save).performClick();
		result(m, room);
		// Saving the room picker unchanged yields 1室0厅0卫.
		assertTrue(AppHost.screenText(m).contains("珠江新城") && AppHost.screenText(m).contains("1室0厅0卫"));
		type(m, R.id.et_name, "张三", R.id.et_mobile, "13912345678", R.id.et_price1, "100", R.id.et_price2, "200");
		m.findViewById(R.id.bt_submit).performClick();
		toast("预约成功");
	}

	@Test
	public void depositBookingReachesTheBillingStandInsWhichAnswerUnpaid() throws Exception {
		AppHost.login(CUSTOMER, "123456");
		Activity s = subscribe("H1003");
		assertTrue(AppHost.screenText(s).contains("定金:￥3800"));
		s.findViewById(R.id.bt_submit).performClick();
		payDialog().findViewById(R.id.ll_pay2).performClick();
		toast("支付失败");
		// A second submit opens the payment chooser again, this time for the other option.
		s.findViewById(R.id.bt_submit).performClick();
		payDialog().findViewById(R.id.ll_pay3).performClick();
		toast("您的手机未安装微信或微信版本过低");
	}

	@Test
	public void rentalIsPublishedWithPickersAndTheTextedCode() throws Exception {
		AppHost.login(CUSTOMER, "123456");
		// Holds the server object's lock while the screen goes through its whole lifecycle.
		synchronized (AppHost.server()) { // left before its lists come
			Robolectric.buildActivity(HouseRentActivity.class).setup().pause().stop().destroy();
		}
		code(AppHost.open(new Intent(RuntimeEnvironment.getApplication(), HouseRentActivity.class))); // asked for earlier
		Activity r = tile(base(), R.id.ll_home3, R.id.tv_right4);
		form(r, "租房测试花园", "3000");
		r.findViewById(R.id.tv_payment).performClick();
		Activity pay = next(r);
		pay.findViewById(R.id.btn_save).performClick();
		result(r, pay);
		r.findViewById(R.id.tv_year).performClick();
		Activity year = next(r);
		((WheelView) year.findViewById(R.id.wv_house_select1)).setCurrentItem(1);
		year.findViewById(R.id.btn_save).performClick();
		result(r, year);
		// The form is filled again with the latest code, since codes were also requested from
		// another screen.
		type(r, R.id.et_code, AppHost.server().smsCode(CUSTOMER));
		r.findViewById(R.id.bt_submit).performClick();
		toast("你的租房信息已提交成功");
		Activity d = detail(published(false, "租房测试花园").getProductId());
		// Expects the current year plus one followed by a dash.
		shows(d, (Calendar.getInstance().get(Calendar.YEAR) + 1) + "-");
		assertTrue(AppHost.screenText(d).contains("押0付1"));
	}

	@Test
	public void saleIsPublishedWithAnUploadedPhoto() throws Exception {
		AppHost.login(CUSTOMER, "123456");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), HouseRentActivity.class).putExtra("isSale", true).putExtra("shopId", "S1005");
		Activity r = AppHost.open(start);
		form(r, "出售测试小区", "150");
		((AdapterView<?>) r.findViewById(R.id.gv_image)).performItemClick(null, 0, 0);
		// last is set by hand because receiveResult below needs the picture picker's intent.
		last = shadowOf(r).getNextStartedActivity();
		File png = File.createTempFile("house", ".png");
		FileOutputStream out = new FileOutputStream(png);
		// Writes a few bytes to a temporary file named .png for the upload.
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		out.close();
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(png.getPath());
		// The picker returns the chosen file paths as a string list extra.
		shadowOf(r).receiveResult(last, Activity.RESULT_OK, new Intent().putExtra("intent_selected_picture", paths));
		code(r);
		r.findViewById(R.id.bt_submit).performClick();
		toast("你的卖房信息已提交成功");
		// The uploaded photo's URL carries the user's logo path.
		assertTrue(published(true, "出售测试小区").getImg_url().contains("/app/U1001/logo/"));
	}

	// ------------------------------ housekeeping and health ------------------------------

	@Test
	public void housekeepingAndHealthPortalsShowAdsAndOpenTheirCategories() throws Exception {
		Activity b = base();
		Activity k = tile(b, R.id.ll_home2, R.id.ll_left);
		waitFor(() -> ((ViewFlow) k.findViewById(BANNER)).getViewsCount() == 2
				&& ((ListView) k.findViewById(R.id.lv_organization)).getCount() == 2
				&& ((AdapterView<?>) k.findViewById(R.id.gv_product)).getCount() == 3);
		AdapterView<?> tiles = (AdapterView<?>) k.findViewById(R.id.gv_home_service);
		// Twelve service tiles; the last one opens its category with a classify extra.
		assertEquals(12, tiles.getCount());
		tiles.performItemClick(null, 11, 11);
		assertEquals("家具定制", ((PopMyOrderDay) next(k).getIntent().getSerializableExtra("classify")).getName());

		Activity he = tile(b, R.id.ll_home6, R.id.ll_left);
		waitFor(() -> ((ViewFlow) he.findViewById(BANNER)).getViewsCount() == 2 && ((ListView) he.findViewById(R.id.lv_service)).getCount() == 2);
		((AdapterView<?>) he.findViewById(R.id.gv_home_service)).performItemClick(null, 3, 3);
		Activity list = next(he);
		// The health portal's tiles open the same list screen with isHealth set.
		assertTrue(last.getBooleanExtra("isHealth", false));
		shows(list, "基础体检套餐");
	}

	@Test
	public void servicesOfACategoryChangeWithThePopupAndOpenTheDetail() throws Exception {
		Activity m = tile(base(), R.id.ll_home2, R.id.tv_right2);
		shows(m, "日常保洁 2小时");
		// The location is saved here and restored after the distance sort has been checked.
		double lat = Contacts.lat, lon = Contacts.lon;
		Contacts.lat = 23.1269; // at 康宁健康服务中心, whose cleaning is nearer and rated lower
		Contacts.lon = 113.3308;
		m.findViewById(R.id.ll_order3).performClick();
		popup(SHOPS, 0);
		ListView services = ((PullToRefreshListView) m.findViewById(R.id.pull_list)).getRefreshableView();
		// Position 1 is the first service row, now from the nearer centre.
		waitFor(() -> "深度保洁 4小时".equals(((Nearby) services.getItemAtPosition(1)).getShop_Name()));
		m.findViewById(R.id.ll_order3).performClick();
		popup(SHOPS, 1);
		waitFor(() -> "日常保洁 2小时".equals(((Nearby) services.getItemAtPosition(1)).getShop_Name()));
		Contacts.lat = lat;
		Contacts.lon = lon;
		m.findViewById(R.id.ll_order1).performClick();
		popup(SHOPS, 1);
		waitFor(() -> "开锁换锁".equals(((Nearby) services.getItemAtPosition(1)).getShop_Name()));
		assertFalse(AppHost.screenText(m).contains("日常保洁"));
		((PullToRefreshListView) m.findViewById(R.id.pull_list)).getRefreshableView().performItemClick(null, 1, 0);
		shows(next(m), "￥80.00/次");
		m.findViewById(R.id.tv_title).performClick(); // a place picked in a city without these services
		String city = Contacts.cityId;
		Contacts.cityId = "310100"; // as the picker sets it
		// Result code 10 with the city and street extras is what the place picker returns.
		shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivity(), 10, new Intent().putExtra("cityname", "上海").putExtra("add_street", "南京东路"));
		waitFor(() -> services.getCount() == 1); // the header alone
		shows(m, "南京东路");
		// Restores the city so later tests load the usual lists.
		Contacts.cityId = city;
	}

	@Test
	public void serviceDetailFollowsCallsAndOpensDetailCentreAndBooking() throws Exception {
		AppHost.login(CUSTOMER, "123456");
		Activity m = service("G1015");
		m.findViewById(R.id.iv_collect).performClick();
		toast("关注成功");
		m.findViewById(R.id.iv_collect).performClick();
		toast("取消关注");
		m.findViewById(R.id.ll_call).performClick();
		// The call button starts a dial intent.
		assertEquals(Intent.ACTION_DIAL, shadowOf(m).getNextStartedActivity().getAction());
		m.findViewById(R.id.ll_detail).performClick();
		assertTrue(next(m).getIntent().getStringExtra("result").endsWith("detail/goods/G1015.html"));
		m.findViewById(R.id.ll_community_service).performClick();
		assertEquals("S1007", next(m).getIntent().getStringExtra("shopId"));
		m.findViewById(R.id.ll_yuyue).performClick();
		shows(next(m), "￥50.00元");
	}

	@Test
	public void serviceOrderTakesAddressAndQuantityAndGoesToTheUnpaidBilling() throws Exception {
		AppHost.login(CUSTOMER, "123456");
		Activity m = service("G1016");
		m.findViewById(R.id.ll_yuyue).performClick();
		Activity y = next(m);
		y.findViewById(R.id.btn_add).performClick();
		// One tap on add raises the quantity and the total shows the new amount.
		assertTrue(AppHost.screenText(y).contains("￥160.00元"));
		y.findViewById(R.id.tv_addr).performClick();
		Activity addr = next(y);
		ListView l = (ListView) addr.findViewById(R.id.list_addr);
		waitFor(() -> l.getCount() > 0);
		// Passing the first child as the clicked view lets the address screen read the row it
		// gets.
		l.performItemClick(l.getChildAt(0), 0, 0);
		result(y, addr);
		y.findViewById(R.id.btn_submit).performClick();
		payDialog().findViewById(R.id.ll_pay2).performClick();
		toast("支付失败");
	}

	// ------------------------------ rules and error paths ------------------------------

	@Test
	public void formsRefuseMissingOrWrongFields() throws Exception {
		AppHost.login(CUSTOMER, "123456");
		Activity y = next(detail("H1004"), R.id.ll_yuyue);
		y.findViewById(R.id.bt_submit).performClick();
		toast("请输入联系人姓名");
		type(y, R.id.et_name, "张三", R.id.et_mobile, "12345");
		y.findViewById(R.id.bt_submit).performClick();
		toast("输入手机号码无效，请重新输入");

		Activity m = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), HouseMyYuyueActivity.class).putExtra("shopId", "S1005"));
		type(m, R.id.et_name, "张三", R.id.et_mobile, "13912345678");
		m.findViewById(R.id.bt_submit).performClick();
		toast("请输入有效价格");
		String city = Contacts.cityId;
		Contacts.cityId = "110100"; // the stand-in has no districts for it
		Activity area = next(m, R.id.tv_address);
		// No districts come back for that city, so the picker's list stays empty.
		AppHost.idle(500);
		assertEquals(0, ((ListView) area.findViewById(R.id.lv_child)).getCount());
		Contacts.cityId = city;
		type(m, R.id.et_price1, "300", R.id.et_price2, "200");
		m.findViewById(R.id.bt_submit).performClick();
		toast("开始价格不能超过结束价格");

		Activity s = next(service("G1015"), R.id.ll_yuyue);
		s.findViewById(R.id.btn_submit).performClick();
		toast("请选择地区");

		Activity r = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), HouseRentActivity.class).putExtra("shopId", "S1005"));
		r.findViewById(R.id.bt_submit).performClick();
		toast("请输入楼盘名称");
		r.findViewById(R.id.tv_floor).performClick();
		Activity floor = next(r);
		((WheelView) floor.findViewById(R.id.wv_house_select1)).setCurrentItem(5);
		floor.findViewById(R.id.btn_save).performClick();
		toast("总楼层不能低于所在楼层，请重新选择");
		form(r, "错码花园", "2000");
		r.findViewById(R.id.tv_payment).performClick();
		Activity pay = next(r);
		pay.findViewById(R.id.btn_save).performClick();
		result(r, pay);
		type(r, R.id.et_mobile, "123");
		r.findViewById(R.id.bt_code).performClick();
		toast("您输入的手机号码无效，请重新输入");
		// A valid mobile with a wrong code passes the local checks and fails on the server.
		type(r, R.id.et_mobile, CUSTOMER, R.id.et_code, "000000");
		r.findViewById(R.id.bt_submit).performClick();
		toast("验证码错误");
	}

	@Test
	public void loginGatesABookedHouseAndFailedRequests() throws Exception {
		Activity h = tile(base(), R.id.ll_home3, R.id.ll_left);
		// While logged out, the booking button starts LoginActivity.
		h.findViewById(R.id.ll_house2).performClick();
		assertEquals("com.brinetro.activity.my.LoginActivity", next(h).getClass().getName());
		Activity d = detail("H1006");
		d.findViewById(R.id.ll_order).performClick();
		assertEquals("com.brinetro.activity.my.LoginActivity", next(d).getClass().getName());
		assertEquals("com.brinetro.activity.my.LoginActivity", next(service("G1015"), R.id.ll_yuyue).getClass().getName());

		AppHost.login(CUSTOMER, "123456");
		Activity s = subscribe("H1006");
		s.findViewById(R.id.bt_submit).performClick();
		payDialog();
		java.lang.reflect.Field order = s.getClass().getDeclaredField("order_Id");
		order.setAccessible(true);
		// Marks the order paid on the server, so opening a new detail then shows the house as
		// booked.
		AppHost.server().setPaid((String) order.get(s));
		detail("H1006").findViewById(R.id.ll_order).performClick();
		assertEquals("此房源已经被预定", ShadowToast.getTextOfLatestToast());

		// An unknown house id loads nothing and shows a toast.
		detail("H9999");
		toast("房源不存在");
	}

	// ------------------------------ helpers ------------------------------

	private static Activity base() throws Exception {
		AppHost.server();
		// Builds the tabs activity directly instead of going through the launcher, then lets its
		// loading settle for 300 ms.
		Activity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
		AppHost.idle(300);
		return a;
	}

	/** Opens the activity that a started last, keeping its intent in last. */
	private static Activity next(Activity a) throws Exception {
		// Keeping the intent in last lets result() deliver a picker's result against it later.
		last = shadowOf(a).getNextStartedActivity();
		assertNotNull(last);
		return AppHost.open(last);
	}

	private static Activity next(Activity a, int click) throws Exception {
		a.findViewById(click).performClick();
		return next(a);
	}

	private static Activity tile(Activity home, int row, int cell) throws Exception {
		home.findViewById(row).findViewById(cell).performClick();
		return next(home);
	}

	private static Activity detail(String id) throws Exception {
		// The detail is always opened with isBuy false.
		return AppHost.open(new Intent(RuntimeEnvironment.getApplication(), HouseDetailActivity.class).putExtra("shop_id", id).putExtra("isBuy", false));
	}

	private static Activity service(String id) throws Exception {
		// Waits a fixed second for the service detail to load instead of polling.
		Activity m = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), HouseKeepingMerchantActivity.class).putExtra("productId", id));
		AppHost.idle(1000);
		return m;
	}

	/** The deposit screen of a house's detail, submitted with a contact. */
	private static Activity subscribe(String house) throws Exception {
		Activity d = detail(house);
		// Waits for the payment term text that appears once the detail has loaded.
		shows(d, "押");
		Activity s = next(d, R.id.ll_order);
		type(s, R.id.et_name, "张三", R.id.et_mobile, "13912345678");
		return s;
	}

	private static Dialog payDialog() throws Exception {
		// The payment chooser is recognised by its ll_pay2 view, not by its dialog class.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.ll_pay2) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Fills the publish form shown in r: name, area (picker), street, rooms (picker), size, price, contact. */
	private static void form(Activity r, String name, String price) throws Exception {
		// Picks the first district and saves the room picker unchanged before typing the text
		// fields.
		r.findViewById(R.id.tv_address).performClick();
		Activity area = next(r);
		ListView l = (ListView) area.findViewById(R.id.lv_child);
		waitFor(() -> l.getCount() == 3);
		l.performItemClick(null, 0, 0);
		result(r, area);
		r.findViewById(R.id.tv_room).performClick();
		Activity room = next(r);
		room.findViewById(R.id.btn_save).performClick();
		result(r, room);
		type(r, R.id.et_name, name, R.id.et_address, "天河路1号", R.id.et_area, "50", R.id.et_price, price, R.id.et_username, "李四");
	}

	/** Asks for the phone code and types the one that the stand-in texted. */
	private static void code(Activity r) throws Exception {
		// The send-code click must succeed before the texted code can be read from the server.
		r.findViewById(R.id.bt_code).performClick();
		toast("验证码发送成功，请注意查收");
		type(r, R.id.et_code, AppHost.server().smsCode(CUSTOMER));
	}

	/** The house of this building in the buy or rent list. */
	private static HousePropertyItem published(boolean buy, String building) throws Exception {
		// Opens the buy or rent list and finds the house whose getDistrint matches the building
		// name; throws when none does.
		Activity a = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), com.brinetro.activity.house.HouseProductActivity.class).putExtra("isBuy", buy));
		ListView l = (ListView) a.findViewById(R.id.house_list);
		waitFor(() -> l.getCount() > 0);
		for (int i = 0; i < l.getCount(); i++) {
			if (house(l, i).getDistrint().equals(building)) {
				return house(l, i);
			}
		}
		throw new AssertionError(building);
	}

	private static void result(Activity caller, Activity picker) {
		// Uses last, so the picker must have been opened by the latest next() call.
		shadowOf(caller).receiveResult(last, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/**
	 * Clicks a row in the list of the most recently shown popup window.
	 */
	private static void popup(int list, int pos) {
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(list))
				.performItemClick(null, pos, pos);
	}

	private static ListView houses(Activity h) {
		return ((PullToRefreshListView) h.findViewById(R.id.lv_house)).getRefreshableView();
	}

	/** The titles of the houses that the list holds, each followed by a comma. */
	private static String names(ListView l) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.getCount(); i++) {
			b.append(house(l, i) == null ? "" : house(l, i).getHouse_name() + ",");
		}
		return b.toString();
	}

	private static HousePropertyItem house(ListView l, int pos) {
		return (HousePropertyItem) l.getItemAtPosition(pos);
	}

	/**
	 * Depth-first search for the first view with a click listener; null when none has one.
	 */
	private static View clickable(View v) {
		if (v.hasOnClickListeners()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View c = clickable(((ViewGroup) v).getChildAt(i));
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	/**
	 * idText alternates view ids and texts; each text replaces the field's content.
	 */
	private static void type(Activity a, Object... idText) {
		for (int i = 0; i < idText.length; i += 2) {
			((EditText) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
		}
	}

	private static void shows(Activity a, String text) throws Exception {
		assertTrue(text, AppHost.waitFor(() -> AppHost.screenText(a).contains(text)));
	}

	/**
	 * Unlike a reset-based check, this leaves earlier toasts in place, so the wanted text must
	 * differ from the last one or be shown anew.
	 */
	private static void toast(String text) throws Exception {
		assertTrue(text + " / " + ShadowToast.getTextOfLatestToast(), AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
	}

	/**
	 * A RuntimeException while the list fills, such as a cast or a position not yet loaded, counts
	 * as not ready yet.
	 */
	private static void waitFor(java.util.concurrent.Callable<Boolean> c) throws Exception {
		assertTrue(AppHost.waitFor(() -> {
			try {
				return c.call();
			} catch (RuntimeException e) {
				return false;
			}
		}));
	}
}
