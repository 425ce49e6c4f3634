/*
 * Static helpers for Android screens. They convert dp to pixels, read the screen size through
 * Formatter, and set a ListView or GridView to the full height of its rows. They also check
 * mobile-number syntax, format amounts with two decimals and remove duplicates from a list in
 * place. The rest route an advertisement, shop or product to an activity by its type or template
 * code. goByAdType hands off to goByShop or goByProduct when the ad carries a template id, and
 * those two start nothing for a template code they do not match.
 */
package com.brinetro.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brinetro.activity.house.HouseDetailActivity;
import com.brinetro.activity.house.HousePropertyActivity;
import com.brinetro.activity.nearby.AdProductListActivity;
import com.brinetro.activity.nearby.JinhuConvenientActivity;
import com.brinetro.activity.nearby.LiveDetailActivity;
import com.brinetro.activity.nearby.LiveServiceActivity;
import com.brinetro.activity.nearby.ProductActivity;
import com.brinetro.activity.nearby.ProductDetailActivity;
import com.brinetro.activity.other.WebActivity;
import com.brinetro.bean.Advertusement;
import com.brinetro.community.CommunityServiceCenterDetailActivity;
import com.brinetro.housekeeping.HouseKeepingMerchantActivity;
import com.welretor.util.formatter.Formatter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * 界面尺寸、格式校验与按模板跳转.
 * 商家/商品模板: "00" 生活服务, "01" 房产, "02" 社区服务(家政), "03" 点餐商品.
 */
public class DataUtil {

	/** dp 转 px */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel instead of
		// truncating: 10 dp at density 1.5 gives 15.5 → 15, and 3 dp at 1.5 gives 4.5 + 0.5 → 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * A new Formatter is built on each call, so no screen size is cached in this class.
	 */
	public static int getScreenWidth(Context context) {
		return new Formatter().getScreenWidth(context);
	}

	public static int getScreenHeight(Context context) {
		return new Formatter().getScreenHeight(context);
	}

	/** 嵌在 ScrollView 中的 GridView: 按行数设置高度以显示全部内容 */
	public static void setGridViewHeight(GridView gridView, int numColumns, int verticalSpacing) {
		ListAdapter adapter = gridView.getAdapter();
		// Without an adapter there is nothing to measure, so the grid keeps its current height.
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		int rows = 0;
		// Steps by numColumns so only the first item of each row is measured, and that item's
		// height stands for the row; 7 items in 3 columns visit positions 0, 3 and 6, giving 3
		// rows. numColumns must be positive or the index never advances.
		for (int i = 0; i < adapter.getCount(); i += numColumns) {
			// A null convertView makes the adapter build a fresh item, and measure(0, 0) passes
			// UNSPECIFIED specs so the item reports its natural height.
			View item = adapter.getView(i, null, gridView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
			rows++;
		}
		// Spacing falls only between rows: 3 rows of 100 px with 10 px spacing give 300 + 20 =
		// 320.
		if (rows > 1) {
			totalHeight += verticalSpacing * (rows - 1);
		}
		setViewHeight(gridView, totalHeight);
	}

	/** ListView 全部条目 (含分隔线) 的高度 */
	public static int getListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return 0;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		// Dividers sit only between items, so n items add n − 1 divider heights: 4 items of 50 px
		// with a 2 px divider give 200 + 6 = 206.
		if (adapter.getCount() > 1) {
			totalHeight += listView.getDividerHeight() * (adapter.getCount() - 1);
		}
		return totalHeight;
	}

	/** 嵌在 ScrollView 中的 ListView: 设置高度以显示全部条目 */
	public static void setListViewHeight(ListView listView) {
		// The adapter must already be set; with none, getListViewHeight returns 0 and the list is
		// set to 0 height.
		setViewHeight(listView, getListViewHeight(listView));
	}

	public static void setViewHeight(View view, int height) {
		// getLayoutParams is null until the view has layout params, for example from inflation
		// into a parent, so call this only after that.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = height;
		view.setLayoutParams(params);
	}

	/** 是否为手机号 */
	public static boolean isCellPhone(String mobile) {
		// Needs exactly 11 digits starting with 1 whose second digit is 3–9: "13800000000" passes,
		// while "1380000" and "12345678901" fail, and null gives false.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	/** 金额保留两位小数 */
	public static String formatFloat(double value) {
		// Locale.US symbols keep '.' as the decimal separator on any device locale, and the
		// pattern always prints two decimals, so 8.5 becomes "8.50" and 3 becomes "3.00".
		return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}

	/** 去掉重复项, 保留各项第一次出现的顺序 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void removeDuplicateWithOrder(List list) {
		// LinkedHashSet keeps first-insertion order and drops later equal elements, so [a, b, a,
		// c] becomes [a, b, c]. The same list is then cleared and refilled, so it must be mutable.
		LinkedHashSet set = new LinkedHashSet(list);
		list.clear();
		list.addAll(set);
	}

	/**
	 * 广告点击: "03" 广告商品列表, "05" 广告商家列表 (url 为广告id);
	 * 其他类型: 有商品模板时 url 为商品id, 有商家模板时 url 为商家id, 否则 url 为网页地址.
	 */
	public static void goByAdType(Context context, Advertusement ad) {
		Intent intent;
		// The ad-type checks come first, so an ad of type "03" or "05" ignores any template ids it
		// carries.
		if ("03".equals(ad.getAdType())) {
			intent = new Intent(context, AdProductListActivity.class);
			intent.putExtra("shop_id", ad.getUrl());
			intent.putExtra("title", ad.getName());
		} else if ("05".equals(ad.getAdType())) {
			intent = new Intent(context, JinhuConvenientActivity.class);
			intent.putExtra("shop_id", ad.getUrl());
			intent.putExtra("title", ad.getName());
		} else if (!StringUtil.isEmpty(ad.getMerchandiseTemplateId())) {
			goByProduct(context, ad.getMerchandiseTemplateId(), ad.getUrl(), "");
			return;
		} else if (!StringUtil.isEmpty(ad.getShopTemplateId())) {
			goByShop(context, ad.getShopTemplateId(), ad.getUrl());
			return;
		} else if (!StringUtil.isEmpty(ad.getUrl())) {
			intent = new Intent(context, WebActivity.class);
			intent.putExtra("result", ad.getUrl());
			intent.putExtra("title", ad.getName());
		} else {
			return;
		}
		context.startActivity(intent);
	}

	/** 按商家模板打开商家 */
	public static void goByShop(Context context, String templateId, String shopId) {
		Intent intent;
		// The extra key differs by template: "shopId" for "00"–"02", but "shop_id" for "03".
		if ("00".equals(templateId)) {
			intent = new Intent(context, LiveServiceActivity.class);
			intent.putExtra("shopId", shopId);
		} else if ("01".equals(templateId)) {
			intent = new Intent(context, HousePropertyActivity.class);
			intent.putExtra("shopId", shopId);
		} else if ("02".equals(templateId)) {
			intent = new Intent(context, CommunityServiceCenterDetailActivity.class);
			intent.putExtra("shopId", shopId);
		} else if ("03".equals(templateId)) {
			intent = new Intent(context, ProductActivity.class);
			intent.putExtra("shop_id", shopId);
		} else {
			return;
		}
		context.startActivity(intent);
	}

	/** 按商品模板打开商品 */
	public static void goByProduct(Context context, String templateId, String productId, String shopId) {
		Intent intent;
		// Only "02" adds a classify extra, which is empty, and "01" passes the product id under
		// the key "shop_id".
		if ("00".equals(templateId)) {
			intent = new Intent(context, LiveDetailActivity.class);
			intent.putExtra("product_id", productId);
		} else if ("01".equals(templateId)) {
			intent = new Intent(context, HouseDetailActivity.class);
			intent.putExtra("shop_id", productId);
		} else if ("02".equals(templateId)) {
			intent = new Intent(context, HouseKeepingMerchantActivity.class);
			intent.putExtra("productId", productId);
			intent.putExtra("classify", "");
		} else if ("03".equals(templateId)) {
			intent = new Intent(context, ProductDetailActivity.class);
			intent.putExtra("product_id", productId);
		} else {
			return;
		}
		context.startActivity(intent);
	}
}
