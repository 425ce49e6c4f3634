/*
 * Shows one product's detail screen. It loads the product whose id arrives in the starting intent,
 * then that product's shop, and lets the user collect or uncollect the item, dial the shop, open
 * the cart, or go on to buying. Each network callback reports back through sendToHandler with a
 * message code, and the handler updates the views on the main thread. Code 1 (product loaded)
 * starts the shop request, so shop fields fill in only after the product succeeds. Shared state
 * lives in fields: the product, shopId, the image URL list, the collect flag and the cart count,
 * which is mirrored into shared preferences under "cartNums".
 */
package com.brinetro.activity.nearby;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welretor.app.view.ZoomCarouse;
import com.welretor.app.view.ZoomCarouse.ZoomCarouseCallback;
import com.welretor.app.view.ZoomImageView;
import com.baidu.navisdk.R;
import com.brinetro.activity.my.LoginActivity;
import com.brinetro.activity.my.MyShopCartActivity;
import com.brinetro.adapter.ImagePagerAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.Product;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.imageloader.ImageLoader;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.CircleFlowIndicator;
import com.brinetro.view.Loading;
import com.brinetro.view.ViewFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveDetailActivity extends Activity implements View.OnClickListener,
		ZoomCarouseCallback {
	private ViewFlow vf_advert;
	private CircleFlowIndicator indicator;
	private ImageLoader imageLoader;
	private Button back_btn;
	private ImageView iv_collect;
	private RatingBar shop_rating;
	private TextView img_pagesize,tv_intro;
	private TextView tv_product_name, tv_price,tv_product_mktPrice, tv_shopname, tv_shop_time,
			tv_sales_num, tv_send_price, tv_rating, tv_range, tv_dispatchfee,
			tv_dispatchStatus,tv_sendtime;
	private ZoomCarouse zoomCarouse;
	private Intent intent;
	private Button btn_shopcar_number;
	private Loading loading;
	/**
	 * One ImageView per loaded image URL. Outside onRestart, its only use in this class is its
	 * size, the total shown in the zoom gallery's page counter.
	 */
	private List<ImageView> views;
	/**
	 * Full image addresses for the product, in server order. This list feeds the carousel, the
	 * zoom gallery and the buy screen. It is created as an ArrayList, which the casts in onClick
	 * rely on.
	 */
	private List<String> imageUrls;
	/**
	 * True while the full-screen zoom gallery is shown in place of the details. onBackPressed
	 * reads it.
	 */
	private boolean isShow = false;
	/**
	 * Collect state for this product. Loads only ever set it to true; only a successful cancel
	 * (message 3) sets it back to false.
	 */
	boolean isAttention = false;
	Context context;
	private RelativeLayout img_detail_l, detail_l, ll_shop_home;
	private Product product;
	private String product_id;
	private String phone_str;
	private RelativeLayout rl_shopcar;
	/**
	 * Starts from the product response's top-level "cartNums". Message 1 replaces it with the
	 * shared-preferences value when that value is not empty.
	 */
	private int cartNum = 0;
	private Button btn_shopcar, btn_buy;
	/**
	 * Filled from the product response. The shop request and the shop-home and buy screens need
	 * it.
	 */
	private String shopId;
	/**
	 * Shop fields filled by the shop response. They stay null until it succeeds, and the three
	 * optional ones keep their old value when the server omits them.
	 */
	private String shop_time, rating_str, dispatchFee, range, dispatchStatus,
			lon, lat, minAmount;
	private RelativeLayout rl_phone;

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the whole product on every return to this screen, so the collect state and the
		// cart count are read again from the server. The image lists are emptied first, so the
		// reload does not append the images once more.
		imageUrls.clear();
		views.clear();
		httpLoadProduData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new ImageLoader(this, "product");
		MyApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		// The layout and most views come from com.dravanix.activity.R, but several lookups below use
		// ids from com.baidu.navisdk.R. Those must resolve to the same integer values as the views
		// in this layout, or findViewById returns null.
		this.setContentView(com.dravanix.activity.R.layout.activity_live_detail);
		initUI();
	}

	/**
	 * Creates the lists and the product (holding only its id), finds and wires the views, then
	 * starts the first product load. The lists must exist before the load, because the callback
	 * adds image URLs to imageUrls.
	 */
	private void initUI() {
		loading = new Loading(this);
		loading.setCancelable(true);
		views = new ArrayList<ImageView>();
		imageUrls = new ArrayList<String>();
		product_id = getIntent().getStringExtra("product_id");
		product = new Product();
		product.setProduct_Id(product_id);
		tv_intro=(TextView)findViewById(com.dravanix.activity.R.id.tv_intro);
		vf_advert = (ViewFlow) findViewById(com.dravanix.activity.R.id.vf_images);
		indicator = (CircleFlowIndicator) findViewById(com.dravanix.activity.R.id.indicator_images);
		img_pagesize = (TextView) findViewById(R.string.nsdk_string_navi_to_node_desc_format_night);
		zoomCarouse = (ZoomCarouse) findViewById(R.string.nsdk_string_navi_to_node_desc_format);
		img_detail_l = (RelativeLayout) findViewById(R.string.nsdk_string_navi_from_node_desc_format_night);
		detail_l = (RelativeLayout) findViewById(R.string.nsdk_string_navi_destination_desc_format);
		back_btn = (Button) findViewById(R.string.nsdk_string_rg_no_gps);
		iv_collect = (ImageView) findViewById(com.dravanix.activity.R.id.iv_collect);
		shop_rating = (RatingBar) findViewById(com.dravanix.activity.R.id.shop_ratingbar);
		tv_rating = (TextView) findViewById(com.dravanix.activity.R.id.tv_ratingbar);
		tv_shopname = (TextView) findViewById(R.string.nsdk_string_dl_newver_dlg_title);
		tv_shop_time = (TextView) findViewById(R.string.nsdk_string_rg_space_search_no_result);
		tv_product_name = (TextView) findViewById(com.dravanix.activity.R.id.tv_product_name);
		tv_price = (TextView) findViewById(com.dravanix.activity.R.id.tv_product_price);
		tv_dispatchStatus = (TextView) findViewById(com.dravanix.activity.R.id.tv_dispatchStatus);
		tv_range = (TextView) findViewById(com.dravanix.activity.R.id.tv_range);
		tv_sendtime = (TextView) findViewById(com.dravanix.activity.R.id.tv_sendtime);
		tv_sales_num = (TextView) findViewById(com.dravanix.activity.R.id.tv_sales_num);
		tv_dispatchfee = (TextView) findViewById(com.dravanix.activity.R.id.tv_dispatchfee);
		tv_send_price = (TextView) findViewById(com.dravanix.activity.R.id.tv_send_price);
		tv_product_mktPrice=(TextView)findViewById(com.dravanix.activity.R.id.tv_product_mktPrice);
		rl_phone = (RelativeLayout) findViewById(com.dravanix.activity.R.id.rl_phone);
		rl_shopcar = (RelativeLayout) findViewById(com.dravanix.activity.R.id.rl_shopcart);
		btn_shopcar_number = (Button) findViewById(com.dravanix.activity.R.id.btn_shopcart_num);
		btn_buy = (Button) findViewById(com.dravanix.activity.R.id.btn_buy);
		btn_shopcar = (Button) findViewById(com.dravanix.activity.R.id.btn_shopcart);
		ll_shop_home = (RelativeLayout) findViewById(com.dravanix.activity.R.id.ll_shop_home);
		back_btn.setOnClickListener(this);
		iv_collect.setOnClickListener(this);
		zoomCarouse.setZoomCarouseCallback(this);
		btn_buy.setOnClickListener(this);
		btn_shopcar.setOnClickListener(this);
		rl_phone.setOnClickListener(this);
		rl_shopcar.setOnClickListener(this);
		ll_shop_home.setOnClickListener(this);
		httpLoadProduData();
	}

	/**
	 * Created while the activity is constructed, so it runs on the main thread. It is the only
	 * place where network results touch views. Codes: 0 shows an error toast, 1 shows the product,
	 * 2 marks collected, 3 marks uncollected, 1000 shows shop info.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loading.cancel();
				ToastUtil.showToast(LiveDetailActivity.this, msg.obj.toString());
				break;
			// The product fields were filled in the network callback before this message was sent.
			// Here they are copied to the views and the shop load is chained.
			case 1:
				loading.cancel();
				tv_product_name.setText(product.getProduct_Name());
				tv_price.setText("￥" + product.getProduct_Price());
				tv_shopname.setText(product.getShop_name());
				tv_sales_num.setText("销量:" + product.getSales());
				tv_intro.setText("商品简介："+product.getIntro());
				tv_product_mktPrice.setText(product.getMktPrice());
				tv_product_mktPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				httpLoadShopData();
				// The icon is changed only for the collected case, so an uncollected product keeps
				// the layout's default icon.
				if (isAttention) {
					iv_collect
							.setImageResource(R.drawable.nsdk_drawable_rg_ic_get_return_night);
				}
				// With no images, the carousel gets no adapter, but the zoom gallery still
				// receives the empty list below.
				if (imageUrls.size() > 0) {
					ImagePagerAdapter adapter_advert = new ImagePagerAdapter(
							LiveDetailActivity.this, imageUrls);
					// Looping and the auto-advance timer only make sense with two or more images,
					// so a single image stays still.
					if (imageUrls.size() > 1) {
						adapter_advert.setInfiniteLoop(true);
					} else {
						adapter_advert.setInfiniteLoop(false);
					}
					adapter_advert.setOnPagerClick(new ImagePagerAdapter.PagerClickListener() {

						@Override
						public void onPagerClick(int pos) {
							isShow = true;
							img_detail_l.setVisibility(View.VISIBLE);
							detail_l.setVisibility(View.GONE);
							zoomCarouse.setCurrentPage(pos);
						}
					});
					vf_advert.setAdapter(adapter_advert);
					vf_advert.setmSideBuffer(imageUrls.size());
					vf_advert.setFlowIndicator(indicator);
					vf_advert.setTimeSpan(4500);
					// Starts at a large position that is an exact multiple of the image count (3
					// images give 3000). This leaves room to swipe backwards in the looping pager.
					vf_advert.setSelection(imageUrls.size() * 1000);
					if (imageUrls.size() > 1)
						vf_advert.startAutoFlowTimer();
					// Loads each URL into a fresh ImageView. After this, views.size() equals
					// imageUrls.size() for the page counter.
					for (int i = 0; i < imageUrls.size(); i++) {
						ImageView view = new ImageView(LiveDetailActivity.this);
						imageLoader.DisplayImage(imageUrls.get(i), "1",
								LiveDetailActivity.this, view);
						views.add(view);
					}
				}
				zoomCarouse.setContentData(imageUrls);
				// Prefers the stored count over the server's. If the preference is empty,
				// setCartNum is not called and the badge is left as it was.
				if (!TextUtils.isEmpty(MyApplication.getInstance()
						.getSharedPreferences().getString("cartNums"))) {
					cartNum = Integer.parseInt(MyApplication.getInstance()
							.getSharedPreferences().getString("cartNums"));
					setCartNum();
				}
				break;
			// Collect succeeded. The flag flips to true so the next tap on the icon sends a cancel
			// instead.
			case 2:
				loading.cancel();
				Toast.makeText(LiveDetailActivity.this, msg.obj.toString(), 0)
						.show();
				iv_collect
						.setImageResource(R.drawable.nsdk_drawable_rg_ic_get_return_night);
				isAttention = true;
				break;
			case 3:
				loading.cancel();
				isAttention = false;
				iv_collect
						.setImageResource(R.drawable.nsdk_drawable_rg_ic_get_return_horizontal_night);
				Toast.makeText(LiveDetailActivity.this, "取消关注", 0).show();
				break;
			// Shop data arrived. dispatchStatus is always set here, because the shop response
			// requires that key. Status "2" shows the paused-delivery text.
			case 1000:
				if (dispatchStatus.equals("2")) {
					tv_dispatchStatus.setText("暂停配送");
				}
				tv_shop_time.setText("营业时间：" + shop_time);
				// rating_str comes from getDouble, so a score of 4 arrives as "4.0", which parses
				// back to 4.0f for the bar.
				shop_rating.setRating(Float.parseFloat(rating_str));
				tv_rating.setText(rating_str);
				tv_range.setText("送货范围：" + range + "km");
				tv_send_price.setText("起送价：" + minAmount + "元");
				tv_dispatchfee.setText("配送费：" + dispatchFee + "元");
				break;
			}

		}

	};

	/**
	 * Posts the product id, a sign built from it, and the stored user id. The callback parses the
	 * reply into product, shopId, cartNum and imageUrls, then sends message 1. Errors and non-"1"
	 * codes send message 0.
	 */
	private void httpLoadProduData() {
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("merchandiseId", product_id);
		mHashMap.put("sign", MD5Util.createSign(product_id));
		// A user who is not logged in is sent as an empty user id rather than leaving the key out.
		if(MyApplication.getInstance().getSharedPreferences()
				.getString("userId")==null){
			mHashMap.put("userId", "");
		}else{
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		}
		AsyncRunner.getInstance().request(Contacts.GOODS_DETAIL, "POST",
				mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout(
									"httpLoadProduData--" + values);
							JSONObject jsonObject = new JSONObject(values);
							// Any reply code other than "1" is shown to the user through the
							// server's own "message" text.
							if (jsonObject.getString("code").equals("1")) {
								JSONObject jsonObject2 = new JSONObject(jsonObject.getString("details"));
								// Only an "isCollect" of "1" sets the flag. A missing key or any
								// other value leaves it as it was.
								if(jsonObject2.has("isCollect")){
									String isCollect=jsonObject2.getString("isCollect");
									if ("1".equals(isCollect)) {
										isAttention = true;
									}
								}
								// Only "merchandiseName", "mktPrice" and "isCollect" are optional.
								// Any other missing key makes getString throw, which lands in the
								// catch and shows the parse-error toast.
								product.setProduct_Price(jsonObject2
										.getString("price"));
								if(jsonObject2.has("merchandiseName"))
								product.setProduct_Name(jsonObject2
										.getString("merchandiseName"));
								if(jsonObject2.has("mktPrice"))
								product.setMktPrice(jsonObject2.getString("mktPrice"));
								product.setIntro(jsonObject2.getString("brief"));
								product.setSales(jsonObject2.getString("sales"));
								product.setRange(jsonObject2.getString("range"));
								shopId = jsonObject2.getString("shopId");
								product.setShop_name(jsonObject2
										.getString("shopName"));
								// "cartNums" and "images" are read from the top-level object, not
								// from "details".
								cartNum = jsonObject.getInt("cartNums");
								JSONArray jsonArray = jsonObject
										.getJSONArray("images");
								for (int i = 0; i < jsonArray.length(); i++) {
									// Server image paths are relative and are prefixed with
									// Contacts.FILE_ADDRESS. The list is appended to, which is why
									// onRestart clears it first.
									String imgurl = Contacts.FILE_ADDRESS
											+ jsonArray.getJSONObject(i)
													.getString("imgUrl");
									imageUrls.add(imgurl);
								}
								sendToHandler(1, "成功");
							} else {
								sendToHandler(0, jsonObject
										.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}

					}
				});
	}

	/**
	 * Fetches the shop for shopId, so it must run after the product load has set it. Message 1 is
	 * where it is called. On success it stores the shop fields and sends 1000.
	 */
	private void httpLoadShopData() {
		sendToHandler(21, "");
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("shopId", shopId);
		AsyncRunner
				.getInstance()
				.request(
						Contacts.IP_ADDRESS
								+ "AppShop/getShopInfoAndGoodTypes.do", "POST",
						mHashMap.entrySet(), new AsyncListener() {
							@Override
							public void onException(Object exceptionInfo) {
								sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
							}

							@Override
							public void onComplete(String values) {
								try {
									MyApplication.getInstance().logout(
											"httpLoadShopData----" + values);
									JSONObject jsonObject = new JSONObject(
											values);
									if (jsonObject.getString("code").equals("1")) {
										JSONObject shopDetail = jsonObject
												.getJSONObject("shop");
										// Score, business hours, phone and dispatch status are
										// required. A missing one throws and leads to message 0.
										rating_str = String.valueOf(shopDetail
												.getDouble("score"));
										shop_time = shopDetail
												.getString("businessHours");
										phone_str = shopDetail
												.getString("phone");
										dispatchStatus = shopDetail
												.getString("dispatchStatus");
										if (shopDetail.has("dispatchFee"))
											dispatchFee = shopDetail
													.getString("dispatchFee");
										if (shopDetail.has("range"))
											range = shopDetail
													.getString("range");
										if (shopDetail.has("minAmount"))
											minAmount = shopDetail
													.getString("minAmount");
										// A shop-level "isCollect" of "1" also marks this product
										// as collected. As before, it never clears the flag.
										if(shopDetail.has("isCollect")){
											String isCollect=shopDetail.getString("isCollect");
											if ("1".equals(isCollect)) {
												isAttention = true;
											}
										}
										sendToHandler(1000, jsonObject
												.getString("message"));

									} else {
										sendToHandler(0, jsonObject
												.getString("message"));
									}
								} catch (Exception e) {
									e.printStackTrace();
									sendToHandler(0, "数据解析异常!");
								}

							}
						});
	}

	/**
	 * Sends a cancel-collect request for this product with type "2" and the stored login sign and
	 * user id. On success it sends message 3. The caller shows the loading dialog.
	 */
	private void quitAttention() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		mHashMap.put("loginSign", MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"));
		mHashMap.put("type", "2");
		mHashMap.put("itemId", product.getProduct_Id());
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"),MyApplication.getInstance().getSharedPreferences().getString("userId")));
		AsyncRunner.getInstance().request(Contacts.CANCEL_COLLECT, "POST",
				mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout(values);
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								sendToHandler(3, "数据获取成功！");
							} else {
								sendToHandler(0, jsonObject
										.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}

					}
				});
	}

	/**
	 * Same request body as quitAttention but sent to the collect endpoint. Success sends message
	 * 2.
	 */
	private void attentionShop() {
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign", MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		mHashMap.put("type", "2");
		mHashMap.put("itemId", product.getProduct_Id());
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"),MyApplication.getInstance().getSharedPreferences().getString("userId")));
		AsyncRunner.getInstance().request(Contacts.COLLECT, "POST",
				mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout(values);
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								sendToHandler(2, "关注成功");
							} else {
								sendToHandler(0, jsonObject
										.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}

					}
				});
	}

	/**
	 * While the zoom gallery is open, back returns to the details instead of closing the screen.
	 */
	@Override
	public void onBackPressed() {
		if (isShow == false) {
			finish();
		} else {
			img_detail_l.setVisibility(View.GONE);
			detail_l.setVisibility(View.VISIBLE);
			isShow = false;
		}
	}

	/**
	 * Collect, shop home, buy, cart and add-to-cart all require a non-empty stored loginSign.
	 * Without it they open LoginActivity instead.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		case com.dravanix.activity.R.id.iv_collect:// 关注
			// Which request to send depends on isAttention, so the icon acts as a toggle between
			// collect and cancel.
			if (!TextUtils.isEmpty(MyApplication.getInstance()
					.getSharedPreferences().getString("loginSign"))) {
				if (isAttention) {
					loading.show();
					quitAttention();
				} else {
					loading.show();
					attentionShop();
				}
			} else {
				intent = new Intent(LiveDetailActivity.this, LoginActivity.class);
				startActivity(intent);
			}

			break;
		case com.dravanix.activity.R.id.ll_shop_home:
			if (!TextUtils.isEmpty(MyApplication.getInstance()
					.getSharedPreferences().getString("loginSign"))) {
				intent = new Intent(LiveDetailActivity.this,
						LiveServiceActivity.class);
				// shopId is null if the product load has not succeeded yet.
				intent.putExtra("shopId", shopId);
				startActivity(intent);
			} else {
				intent = new Intent(LiveDetailActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case com.dravanix.activity.R.id.btn_buy:// 马上购买
			// dispatchStatus is null until the shop response arrives, and is then treated as not
			// paused.
			if ("2".equals(dispatchStatus)) {
				Toast.makeText(context, "暂停配送", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!TextUtils.isEmpty(MyApplication.getInstance()
					.getSharedPreferences().getString("loginSign"))) {
				intent = new Intent(LiveDetailActivity.this,
						LiveBuyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("product", product);
				intent.putExtras(bundle);
				intent.putExtra("time", shop_time);
				intent.putExtra("phone", phone_str);
				intent.putExtra("rating", rating_str);
				intent.putExtra("isBuyNow", true);
				intent.putExtra("shopId", shopId);
				// The product goes as a Serializable, along with the shop info gathered so far.
				// isBuyNow true marks this as the buy-now path; the add-to-cart path sends false.
				intent.putStringArrayListExtra("images",
						(ArrayList<String>) imageUrls);
				startActivity(intent);
			} else {
				intent = new Intent(LiveDetailActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		// phone_str is set only by a successful shop response. Before that, a toast appears
		// instead of the dialer.
		case com.dravanix.activity.R.id.rl_phone:
			if (!TextUtils.isEmpty(phone_str)) {
				Uri telUri = Uri.parse("tel:" + phone_str);
				intent = new Intent();
				// ACTION_DIAL only opens the dialer with the number filled in, so no call
				// permission is needed.
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(telUri);
				startActivity(intent);
			} else {
				ToastUtil.showToast(LiveDetailActivity.this, "暂无号码");
			}

			break;

		case com.dravanix.activity.R.id.rl_shopcart:
			if (!TextUtils.isEmpty(MyApplication.getInstance()
					.getSharedPreferences().getString("loginSign"))) {
				intent = new Intent(LiveDetailActivity.this, MyShopCartActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(LiveDetailActivity.this, LoginActivity.class);
				startActivity(intent);
			}

			break;
		case com.dravanix.activity.R.id.btn_shopcart:
			// Same paused-delivery check as for buying. Unlike the buy path, no shopId extra is
			// added.
			if ("2".equals(dispatchStatus)) {
				Toast.makeText(context, "暂停配送", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!TextUtils.isEmpty(MyApplication.getInstance()
					.getSharedPreferences().getString("loginSign"))) {
				intent = new Intent(LiveDetailActivity.this,
						LiveBuyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("product", product);
				intent.putExtras(bundle);
				intent.putExtra("time", shop_time);// 营业时间
				intent.putExtra("phone", phone_str);// 电话
				intent.putExtra("rating", rating_str);
				intent.putExtra("isBuyNow", false);
				intent.putStringArrayListExtra("images",
						(ArrayList<String>) imageUrls);
				startActivity(intent);
			} else {
				intent = new Intent(LiveDetailActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Lets the network callbacks hand a code and text to the main-thread handler instead of
	 * touching views themselves.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	/**
	 * Stores the count back into preferences, then shows the badge only for positive counts.
	 * Counts above 99 show "99", so 150 shows "99", and 0 hides the badge.
	 */
	private void setCartNum() {
		MyApplication.getInstance().getSharedPreferences()
				.setString("cartNums", cartNum + "");
		if (cartNum > 0) {
			btn_shopcar_number.setVisibility(View.VISIBLE);
			btn_shopcar_number.setText(cartNum + "");
			if (cartNum > 99) {
				btn_shopcar_number.setText("99");
			}
		} else
			btn_shopcar_number.setVisibility(View.GONE);
	}

	@Override
	public void onItemSelected(int position) {
		// position is zero-based, so the first of three images reads "1/3".
		img_pagesize.setText((position + 1) + "/" + views.size());
	}

	@Override
	public void setItemContent(ZoomImageView view, int position, String tag) {
		// The tag is passed to the image loader as the address to load into the gallery's view.
		imageLoader.DisplayImage(tag, "1", this, view);
	}
}
