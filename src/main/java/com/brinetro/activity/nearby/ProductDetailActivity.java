/*
 * Shows one product's details, fetched from the server using the "product_id" extra, and lets the
 * user pick a quantity and either add it to the cart or buy it at once. Network callbacks parse
 * JSON into fields and post a numbered message through sendToHandler, and the handler then updates
 * the views: 0 shows an error toast, 1 fills the page after loading, and 2 follows a cart request.
 * Add-to-cart and buy both call buyProduct, which sends type "0" or "1" with the one-item carts
 * list; a buy then opens the order confirmation screen with the returned cart id. Product images
 * feed both a small pager and a zoomable carousel, and isShow records which layout is visible so
 * that Back closes the zoom view first. When a non-empty "tableId" extra is present, the cart and
 * trade controls stay hidden.
 */
package com.brinetro.activity.nearby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welretor.app.view.CarouselPager.CarouselPagerCallback;
import com.welretor.app.view.ZoomCarouse;
import com.welretor.app.view.ZoomCarouse.ZoomCarouseCallback;
import com.welretor.app.view.ZoomImageView;
import com.brinetro.activity.my.LoginActivity;
import com.brinetro.activity.my.MyShopCartActivity;
import com.brinetro.activity.other.WebBusinessActivity;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.Cartid;
import com.brinetro.bean.Product_ShoppingCart;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.imageloader.ImageLoader;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.brinetro.view.MyCarousePager;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetailActivity extends Activity implements
		View.OnClickListener, ZoomCarouseCallback, CarouselPagerCallback {
	TextView remind_img;// 加载图片提醒信息
	TextView img_pagesize;// 第几张图片的现实以及提醒
	ZoomCarouse zoomCarouse;// 图片详情轮播
	MyCarousePager product_img;// 图片详情
	RelativeLayout img_detail_l;// 图片详情布局
	RelativeLayout shoppingcart_layout;
	RelativeLayout detail_l;// 商品信息布局
	RelativeLayout detail;// 商品详情布局
	RelativeLayout home_btn;
	RelativeLayout trade_l;
	TextView show_erro;
	Button shoppingcart_num_btn;
	Button back_btn;
	TextView shop_name;// 店铺名称
	TextView product_name;// 商品名称
	TextView price;// 商品价格
	TextView weight;// 商品单位
	TextView brief;// 商品简介
	TextView num;// 商品数量
	Button add;// 加
	Button dec;// 减
	Button add_shop_cart_btn;// 添加到购物车
	Button buy_btn;// 直接购买
	LinearLayout num_layout;
	LinearLayout bottom_layout;

	private Intent intent;

	private Context context;

	private List<String> imageUrls;// 商品详情图片源

	List<ImageView> views;

	private String shopId;// 店铺Id
	private String shopName;// 店铺名
	private String merchandiseName;// 商品名

	/**
	 * Set from the "cartId" of a successful add-to-cart or buy response, and later copied into
	 * each Cartid handed to the confirmation screen.
	 */
	private String cartId;// 购物车id
	/**
	 * Kept as the server's integer in string form, and parsed back with Integer.valueOf to pick
	 * the badge text: 5 shows "5", 120 shows "99+", and 0 hides the badge.
	 */
	private String cartNums;// 购物车中的商品总数

	/**
	 * Passed to ShoppingConfirmActivity after a direct buy, with one entry for each item in carts.
	 */
	ArrayList<Cartid> cartids;// 购物车ids
	/**
	 * Holds the item for the next buyProduct request; both buttons clear it first, so it has one
	 * entry when sent.
	 */
	List<Product_ShoppingCart> carts;

	private String modelStr;
	private String priceStr;// 商品价格
	/**
	 * Starts empty so that the unit text stays blank when the server gives no unitName; otherwise
	 * it becomes "/" plus the unit, e.g. "kg" gives "/kg".
	 */
	private String weightStr = "";// 商品单位
	private String briefStr;// 商品简介
	private String product_imgStr;// 商品图片
	private String detailStr;// 商品详情
	private String buyStr;// 商品是否允许购买属性 1:允许

	/**
	 * Relative path; the details button prefixes it with Contacts.IP_ADDRESS before opening it.
	 */
	private String detailURL;// 图文详情URL

	/**
	 * The dec and add buttons keep this between 1 and 99, and it is sent as the item quantity.
	 */
	int num_i = 1;// 商品初始数量

	/**
	 * Set by onItemClick when the zoom layout opens, and cleared by onBackPressed when it closes.
	 */
	boolean isShow = false;// 是否显示图片详情

	boolean allowAddOrder = false;// 是否允许购买 true:是 false:否
	boolean allowInCart = false;// 是否允许加入购物车 true:是 false:否

	Loading loading;

	ImageLoader imageLoader;

	/**
	 * Returns true only when the intent carries a non-empty "tableId" extra, and passes that value
	 * to MyApplication's logout on each call; several view-visibility checks call it again rather
	 * than caching the result.
	 */
	private boolean getTableId() {
		if (TextUtils.isEmpty(getIntent().getStringExtra("tableId"))) {
			return false;
		} else {
			MyApplication.getInstance().logout(
					getIntent().getStringExtra("tableId"));
			return true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before initUI because the pager callbacks and the load handler both use it to
		// display images.
		imageLoader = new ImageLoader(ProductDetailActivity.this, "product");
		MyApplication.getInstance().addActivity(this);
		// requestWindowFeature must run before setContentView, or Android throws when the content
		// has already been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_product_detail);
		initUI();// 初始化界面
	}

	private void initUI() {
		loading = new Loading(this);
		carts = new ArrayList<Product_ShoppingCart>();
		cartids = new ArrayList<Cartid>();
		views = new ArrayList<ImageView>();
		imageUrls = new ArrayList<String>();

		home_btn = (RelativeLayout) findViewById(R.id.home_btn);
		remind_img = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_calc_mod_detail_format);
		// An alpha of 25 out of 255 leaves the hint's background almost transparent.
		remind_img.getBackground().setAlpha(25);
		trade_l = (RelativeLayout) findViewById(R.id.trade_l);

		img_pagesize = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_to_node_desc_format_night);
		zoomCarouse = (ZoomCarouse) findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_to_node_desc_format);
		img_detail_l = (RelativeLayout) findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_from_node_desc_format_night);

		detail_l = (RelativeLayout) findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_destination_desc_format);
		show_erro = (TextView) findViewById(R.id.show_erro);
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		shop_name = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_route_node_bubble_format);
		product_name = (TextView) findViewById(R.id.product_name);
		price = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_toast_fail_calc_fail);
		weight = (TextView) findViewById(R.id.weight);
		brief = (TextView) findViewById(R.id.brief);
		product_img = (MyCarousePager) findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_calc_mod_format);
		num = (TextView) findViewById(R.id.number);
		detail = (RelativeLayout) findViewById(R.id.detail);
		add = (Button) findViewById(R.id.add);
		buy_btn = (Button) findViewById(R.id.buy_btn);
		dec = (Button) findViewById(R.id.dec);
		add_shop_cart_btn = (Button) findViewById(R.id.add_shop_cart_btn);
		num_layout = (LinearLayout) findViewById(R.id.num_layout);
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		shoppingcart_layout = (RelativeLayout) findViewById(R.id.shoppingcart_layout);
		shoppingcart_num_btn = (Button) findViewById(R.id.shoppingcart_num_btn);

		// The buttons greyed out later in the handler are made non-clickable after this, because
		// setOnClickListener turns clickability back on.
		home_btn.setOnClickListener(this);
		detail.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		dec.setOnClickListener(this);
		add.setOnClickListener(this);
		buy_btn.setOnClickListener(this);
		add_shop_cart_btn.setOnClickListener(this);
		shoppingcart_layout.setOnClickListener(this);
		zoomCarouse.setZoomCarouseCallback(this);// 注册监听器
		product_img.setCarouselPagerCallback(this);// 注册监听器
		product_img.setAutoCarouse(false, 0);
		num.setText("" + num_i);
		// With a table id present, the trade area and all cart entry points are hidden from the
		// start.
		if (getTableId()) {
			trade_l.setVisibility(View.GONE);
			shoppingcart_layout.setVisibility(View.GONE);
			shoppingcart_num_btn.setVisibility(View.GONE);
		}
		// Runs last, because the response handler writes into the views and lists set up above.
		loadProduData();
	}

	/**
	 * 获取商品详情信息
	 */
	private void loadProduData() {
		// The loading dialog is cancelled by whichever handler message follows, whether success or
		// error.
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("merchandiseId", getIntent().getStringExtra("product_id"));
		mHashMap.put("sign",
				MD5Util.createSign(getIntent().getStringExtra("product_id")));
		// A missing userId is sent as an empty string instead of being left out.
		if (MyApplication.getInstance().getSharedPreferences()
				.getString("userId") == null) {
			mHashMap.put("userId", "");
		} else {
			mHashMap.put("userId", MyApplication.getInstance()
					.getSharedPreferences().getString("userId"));
		}
		// Only one server code, "1", counts as success; any other code shows the server's
		// "message" text through message 0.
		AsyncRunner.getInstance().request(Contacts.GOODS_DETAIL, "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(
								0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");

					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							// getString throws when a key is absent, so price, unitName, brief,
							// picDefault, detail, detailURL, buy, shopId, model and images are
							// required; any missing one ends in the parse-error toast. Only
							// shopName and merchandiseName are checked with has first.
							if (jsonObject.getString("code").equals("1")) {
								cartNums = String.valueOf(jsonObject
										.getInt("cartNums"));
								// details arrives as a JSON string, not a nested object, so it is
								// parsed a second time.
								JSONObject jsonObject0 = new JSONObject(
										jsonObject.getString("details"));
								if (jsonObject0.getString("allowAddOrder")
										.equals("1")) {
									allowAddOrder = true;
								} else {
									allowAddOrder = false;
								}
								if (jsonObject0.getString("allowInCart").equals(
										"1")) {
									allowInCart = true;
								} else {
									allowInCart = false;
								}
								priceStr = jsonObject0.getString("price");
								if (!TextUtils.isEmpty(jsonObject0
										.getString("unitName"))) {
									weightStr = "/"
											+ jsonObject0.getString("unitName");
								}
								briefStr = jsonObject0.getString("brief");
								product_imgStr = Contacts.FILE_ADDRESS
										+ jsonObject0.getString("picDefault");
								detailStr = jsonObject0.getString("detail");
								detailURL = jsonObject0.getString("detailURL");
								buyStr = jsonObject0.getString("buy");
								if (jsonObject0.has("shopName")) {
									shopName = jsonObject0
											.getString("shopName");
								}
								shopId = jsonObject0.getString("shopId");
								if (jsonObject0.has("merchandiseName")) {
									merchandiseName = jsonObject0
											.getString("merchandiseName");
								}
								// Each image path is prefixed with Contacts.FILE_ADDRESS and
								// appended in order; the pager views built later use the same
								// indexes.
								JSONArray jsonArray = jsonObject
										.getJSONArray("images");
								for (int i = 0; i < jsonArray.length(); i++) {
									String imgurl = Contacts.FILE_ADDRESS
											+ jsonArray.getJSONObject(i)
													.getString("imgUrl");
									imageUrls.add(imgurl);
								}
								modelStr = jsonObject0.getString("model");
								// The views are filled in by the handler's case 1, after all
								// fields above are set.
								sendToHandler(1, "成功");
							} else {
								sendToHandler(0, jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}
					}
				});
	}

	@Override
	public void onBackPressed() {
		// While the zoomed image view is open, Back returns to the product layout instead of
		// closing the screen.
		if (!isShow) {
			finish();
		} else {
			img_detail_l.setVisibility(View.GONE);
			detail_l.setVisibility(View.VISIBLE);
			isShow = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		case R.id.dec:
			// Stops at 1, so the quantity never drops below one; at 1 it only rewrites the same
			// text.
			if (num_i >= 2) {
				num_i--;
				num.setText("" + num_i);
			} else {
				num.setText("" + num_i);
			}
			break;
		case R.id.add:
			// Caps the quantity at 99; further taps change nothing.
			if (num_i < 99) {
				num_i++;
				num.setText("" + num_i);
			}
			break;
		case R.id.shoppingcart_layout:
			// A null loginSign fails the second test, since "".equals(null) is false; only a
			// non-empty sign opens the cart, and otherwise the login screen opens.
			if (!"".equals(MyApplication.getInstance().getSharedPreferences()
					.getString("loginSign"))
					&& MyApplication.getInstance().getSharedPreferences()
							.getString("loginSign") != null) {
				intent = new Intent(this, MyShopCartActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.home_btn:
			// Closes any ProductActivity already open before starting a new one for this shop,
			// passing the shop id, name and buy flag from the loaded details.
			if (MyApplication.getInstance().findActivity(ProductActivity.class)) {
				MyApplication.getInstance().finishActivity(
						ProductActivity.class);
			}
			intent = new Intent(this, ProductActivity.class);
			intent.putExtra("shop_id", shopId);
			intent.putExtra("shop_name", shopName);
			intent.putExtra("buy", buyStr);
			startActivity(intent);
			break;
		case R.id.detail:
			// An empty or not-yet-loaded detailURL shows a toast instead of opening the web page.
			if (!TextUtils.isEmpty(detailURL)) {
				intent = new Intent(this, WebBusinessActivity.class);
				intent.putExtra("title", "图文详情");
				MyApplication.getInstance().logout(detailURL);
				intent.putExtra("url", Contacts.IP_ADDRESS + detailURL);
				startActivity(intent);
			} else {
				ToastUtil.showToast(this, "暂无图文详情");
			}
			break;
		// 加入购物车
		case R.id.add_shop_cart_btn:
			if (!"".equals(MyApplication.getInstance().getSharedPreferences()
					.getString("loginSign"))
					&& MyApplication.getInstance().getSharedPreferences()
							.getString("loginSign") != null) {
				if (num_i != 0) {
					Product_ShoppingCart shoppingCart = new Product_ShoppingCart();
					shoppingCart.setProduct_Id(getIntent().getStringExtra(
							"product_id"));
					shoppingCart.setProduct_Num(num_i + "");
					// carts is cleared first, so the request holds exactly this product and
					// quantity.
					carts.clear();
					carts.add(shoppingCart);
					buyProduct("0");
				} else {
					ToastUtil.showToast(this, "请选择购买数量");
				}
			} else {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.buy_btn:
			if (!"".equals(MyApplication.getInstance().getSharedPreferences()
					.getString("loginSign"))
					&& MyApplication.getInstance().getSharedPreferences()
							.getString("loginSign") != null) {
				if (num_i != 0) {
					carts.clear();
					Product_ShoppingCart shoppingCart = new Product_ShoppingCart();
					shoppingCart.setProduct_Id(getIntent().getStringExtra(
							"product_id"));
					shoppingCart.setProduct_Num(num_i + "");
					carts.add(shoppingCart);
					// Type "1" makes the handler's case 2 open the confirmation screen and finish
					// this activity, where type "0" only updates the badge.
					buyProduct("1");
				} else {
					ToastUtil.showToast(this, "请选择购买数量");
				}
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 购买或添加到购物车
	 */
	private void buyProduct(final String type) {
		// Sends the user's credentials, a sign built from loginSign, userId and type, and one
		// goods[i] pair per cart item; e.g. 3 of one product gives goods[0].merchandiseId and
		// goods[0].nums = "3".
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		mHashMap.put("loginSign", MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"));
		mHashMap.put(
				"sign",
				MD5Util.createSign(MyApplication.getInstance()
						.getSharedPreferences().getString("loginSign"),
						MyApplication.getInstance().getSharedPreferences()
								.getString("userId"), type));
		mHashMap.put("type", type);
		for (int i = 0; i < carts.size(); i++) {
			String num = carts.get(i).getProduct_Num();
			mHashMap.put("goods[" + i + "].merchandiseId", carts.get(i)
					.getProduct_Id());
			mHashMap.put("goods[" + i + "].nums", num);
		}
		AsyncRunner.getInstance().request(Contacts.CART_ADD, "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(
								0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							// On success both the cart total and the new cart id are stored before
							// message 2 is sent, because the handler reads them.
							if (jsonObject.getString("code").equals("1")) {
								cartNums = String.valueOf(jsonObject
										.getInt("cartNums"));
								cartId = jsonObject.getString("cartId");
								// The type travels as the message object, so the handler can tell
								// a buy from an add-to-cart.
								sendToHandler(2, type);
							} else {
								sendToHandler(0, jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}
					}
				});
	}

	/**
	 * what selects the handler branch: 0 error toast, 1 product loaded, 2 cart request done; msg
	 * becomes the message object that branches 0 and 2 read.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	/**
	 * Returns null when the key is absent or cannot be read as a string, instead of throwing as
	 * getString does.
	 */
	public String getJsonString(JSONObject obj, String key) {
		String value = null;
		if (obj.has(key)) {
			try {
				value = obj.getString(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * Built with the default constructor during activity construction, so messages are handled on
	 * that thread's looper and view updates run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loading.cancel();
				ToastUtil.showToast(ProductDetailActivity.this,
						msg.obj.toString());
				break;
			case 1:
				loading.cancel();
				price.setText(("￥" + priceStr));
				weight.setText(weightStr);
				brief.setText(briefStr);
				product_name.setText(merchandiseName);
				shop_name.setText(shopName);
				// Disallowed actions get a grey background and stop taking clicks, but stay
				// visible.
				if (!allowInCart) {
					add_shop_cart_btn.setBackgroundResource(R.drawable.submit_btn_gray);
					add_shop_cart_btn.setClickable(false);
				}
				if (!allowAddOrder) {
					buy_btn.setBackgroundResource(R.drawable.submit_pre_gray);
					buy_btn.setClickable(false);
				}
				// Builds one ImageView per URL, in the same order as imageUrls, so initItem can
				// use one index for both lists.
				if (imageUrls.size() > 0) {
					for (int i = 0; i < imageUrls.size(); i++) {
						ImageView imageView = new ImageView(
								ProductDetailActivity.this);
						imageLoader.DisplayImage(imageUrls.get(i), "1",
								ProductDetailActivity.this, imageView);
						views.add(imageView);
					}
				}
				product_img.setContentData(views, false, 2,
						com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_selector_night,
						0);
				zoomCarouse.setContentData(imageUrls);
				// Quantity and purchase bars appear only when buy is "1" and there is no table id;
				// otherwise the error text is shown in their place.
				if (buyStr.equals("1") && !getTableId()) {
					num_layout.setVisibility(View.VISIBLE);
					bottom_layout.setVisibility(View.VISIBLE);
					show_erro.setVisibility(View.GONE);
				} else {
					show_erro.setVisibility(View.VISIBLE);
					num_layout.setVisibility(View.GONE);
					bottom_layout.setVisibility(View.GONE);
				}
				// Badge rule: 1 to 99 shows the number, above 99 shows "99+", and 0 or less hides
				// it; with a table id it stays hidden in every case.
				if (Integer.valueOf(cartNums) > 0
						&& Integer.valueOf(cartNums) <= 99) {
					if (getTableId()) {
						shoppingcart_num_btn.setVisibility(View.GONE);
					} else {
						shoppingcart_num_btn.setVisibility(View.VISIBLE);
					}
					shoppingcart_num_btn.setText(cartNums);
				} else if (Integer.valueOf(cartNums) > 99) {
					if (getTableId()) {
						shoppingcart_num_btn.setVisibility(View.GONE);
					} else {
						shoppingcart_num_btn.setVisibility(View.VISIBLE);
					}
					shoppingcart_num_btn.setText("99+");
				} else {
					shoppingcart_num_btn.setVisibility(View.GONE);
				}
				if (shopName != null && !"".equals(shopName)) {
					shop_name.setText(shopName);
				}
				if (merchandiseName != null && !"".equals(merchandiseName)) {
					product_name.setText(merchandiseName);
				}
				break;
			case 2:
				loading.cancel();
				// A direct buy turns each cart item into a Cartid with the same returned cartId;
				// with one item, the confirmation screen gets one id.
				if (msg.obj.toString().equals("1")) {
					for (int i = 0; i < carts.size(); i++) {
						Cartid cartid = new Cartid();
						cartid.setCart_Id(cartId);
						cartids.add(cartid);
					}
					Intent intent = new Intent(ProductDetailActivity.this,
							ShoppingConfirmActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("cartids", cartids);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				} else {
					// Stores the new cart total in shared preferences before updating the badge
					// with the same 1–99 and "99+" rule.
					MyApplication.getInstance().getSharedPreferences()
							.setString("cartNums", cartNums);
					ToastUtil.showToast(ProductDetailActivity.this, "加入购物车成功");
					if (Integer.valueOf(cartNums) > 0
							&& Integer.valueOf(cartNums) <= 99) {
						if (getTableId()) {
							shoppingcart_num_btn.setVisibility(View.GONE);
						} else {
							shoppingcart_num_btn.setVisibility(View.VISIBLE);
						}
						shoppingcart_num_btn.setText(cartNums);
					} else if (Integer.valueOf(cartNums) > 99) {
						if (getTableId()) {
							shoppingcart_num_btn.setVisibility(View.GONE);
						} else {
							shoppingcart_num_btn.setVisibility(View.VISIBLE);
						}
						shoppingcart_num_btn.setText("99+");
					} else {
						shoppingcart_num_btn.setVisibility(View.GONE);
					}
					// Emptied after a successful add, so the next request starts from the current
					// quantity.
					carts.clear();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onItemSelected(int position) {
		// Shows a one-based page counter, e.g. position 0 of three images shows "1/3".
		img_pagesize.setText("" + (position + 1) + "/" + views.size());
	}

	@Override
	public void setItemContent(ZoomImageView view, int position, String tag) {
		// Loads the image named by tag into the zoom carousel's view at the given position.
		imageLoader.DisplayImage(tag, "1", this, view);
	}

	@Override
	public void initItem(View view, int position) {
		// Requires position to be below the size of both imageUrls and views, which are filled
		// together in the handler.
		imageLoader.DisplayImage(imageUrls.get(position), "1", this,
				views.get(position));
	}

	@Override
	public void onItemClick(int position) {
		// Sets the zoom carousel to the tapped page before showing it, so it opens on the same
		// image; with no images a toast appears instead.
		zoomCarouse.setCurrentPage(position);// 放大图片
		if (views.size() > 0) {
			detail_l.setVisibility(View.GONE);
			img_detail_l.setVisibility(View.VISIBLE);
			isShow = true;
		} else {
			ToastUtil.showToast(this, "此商品暂无图片介绍");
		}
	}

}
