/*
 * Shows one product passed in the intent, with an image carousel, the shop's name, rating and
 * hours, a quantity selector with a running total, and a button that adds the chosen quantity to
 * the cart. Tapping a carousel image swaps the detail layout for a full-screen zoom view, and the
 * back key swaps it back before it will close the screen. The buy button posts to the cart
 * endpoint, and the reply reaches the handler. On success the handler either opens
 * ShoppingConfirmActivity with the returned cart ids, when the isBuyNow extra is set, or counts
 * the addition and shows a toast.
 */
package com.brinetro.activity.nearby;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welretor.app.view.ZoomCarouse;
import com.welretor.app.view.ZoomCarouse.ZoomCarouseCallback;
import com.welretor.app.view.ZoomImageView;
import com.brinetro.adapter.ImagePagerAdapter;
import com.brinetro.adapter.ImagePagerAdapter.PagerClickListener;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.Cartid;
import com.brinetro.bean.Product;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.imageloader.ImageLoader;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.StringUtil;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.CircleFlowIndicator;
import com.brinetro.view.Loading;
import com.brinetro.view.ViewFlow;
import com.dravanix.activity.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveBuyActivity extends Activity implements OnClickListener, ZoomCarouseCallback {
	private TextView img_pagesize;
	private TextView tv_shop_time;
	private TextView total_price;
	private TextView tv_rating;
	private CircleFlowIndicator indicator;
	private ViewFlow vf_advert;
	private ImageLoader imageLoader;
	private List<ImageView> views;
	private List<String> imageUrls;
	/**
	 * True while the zoom view is shown in place of the details; onBackPressed reads it to choose
	 * between closing and returning.
	 */
	private boolean isShow = false;
	private ZoomCarouse zoomCarouse;
	private RelativeLayout detail_l, img_detail_l;
	private String phone_str, rating_str, shop_time;
	private Button back_btn;
	private TextView tv_shopname;
	private TextView tv_product_name;
	private TextView tv_price;
	private TextView tv_num;
	private Button btn_buy;
	private Button add, dec;
	private RelativeLayout ll_shop_home;
	boolean isAttention = false;
	/**
	 * Counts successful additions made from this screen when isBuyNow is false.
	 */
	private int cartNum = 0;
	/**
	 * Quantity to order; the dec button never lets it fall below 1.
	 */
	private int productNum = 1;
	private boolean isBuyNow = false;
	private RatingBar shop_rating;
	private Product product;
	/**
	 * Replaced with a new list on every successful cart reply.
	 */
	private ArrayList<Cartid> cartids = new ArrayList<Cartid>();
	private Intent intent;
	private Loading loading;
	private String shopId;
	Context context;
	DecimalFormat dt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new ImageLoader(this, "product");
		MyApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		context=this;
		setContentView(R.layout.activity_live_buyl);
		initUI();
	}

	private void initUI() {
		loading = new Loading(LiveBuyActivity.this);
		loading.setCancelable(true);
		views = new ArrayList<ImageView>();
		imageUrls = new ArrayList<String>();
		// product is read unconditionally below, so the "product" extra must be present.
		product = (Product) this.getIntent().getSerializableExtra("product");
		// The rating extra must be a numeric string, since this method parses it with
		// Float.parseFloat.
		rating_str = this.getIntent().getStringExtra("rating");
		shop_time = this.getIntent().getStringExtra("time");
		phone_str = this.getIntent().getStringExtra("phone");
		imageUrls = this.getIntent().getStringArrayListExtra("images");
		isBuyNow = this.getIntent().getBooleanExtra("isBuyNow", false);
		shopId =this.getIntent().getStringExtra("shopId");
		vf_advert = (ViewFlow) this.findViewById(R.id.vf_images);
		indicator = (CircleFlowIndicator) this.findViewById(R.id.indicator_images);
		img_pagesize = (TextView) this.findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_to_node_desc_format_night);
		zoomCarouse = (ZoomCarouse) this.findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_to_node_desc_format);
		img_detail_l = (RelativeLayout) this.findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_from_node_desc_format_night);
		detail_l = (RelativeLayout) this.findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_destination_desc_format);
		back_btn = (Button) this.findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		shop_rating = (RatingBar) this.findViewById(R.id.shop_ratingbar);
		tv_rating = (TextView) this.findViewById(R.id.tv_ratingbar);
		tv_shopname = (TextView) this.findViewById(com.baidu.navisdk.R.string.nsdk_string_dl_newver_dlg_title);
		tv_shop_time = (TextView) this.findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_space_search_no_result);
		tv_product_name = (TextView) this.findViewById(R.id.tv_product_name);
		tv_price = (TextView) this.findViewById(R.id.tv_product_price);
		btn_buy = (Button) this.findViewById(R.id.btn_buy);
		add = (Button) this.findViewById(R.id.add);
		dec = (Button) this.findViewById(R.id.dec);
		tv_num = (TextView) this.findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_toast_fail_wrong_coord);
		total_price = (TextView) this.findViewById(R.id.total_price);
		ll_shop_home = (RelativeLayout) this.findViewById(R.id.ll_shop_home);
		back_btn.setOnClickListener(this);
		zoomCarouse.setZoomCarouseCallback(this);
		btn_buy.setOnClickListener(this);
		add.setOnClickListener(this);
		dec.setOnClickListener(this);
		ll_shop_home.setOnClickListener(this);
		// The default-locale NumberFormat, cast to DecimalFormat with the pattern "0.00", always
		// gives two decimals, e.g. 37.5 becomes "37.50"; the decimal separator follows the default
		// locale.
		dt= (DecimalFormat) NumberFormat.getInstance();
		dt.applyPattern("0.00");
		tv_shop_time.setText(shop_time);
		tv_shopname.setText(product.getShop_name());
		tv_product_name.setText(product.getProduct_Name());
		tv_price.setText("￥" + product.getProduct_Price());
		shop_rating.setRating(Float.parseFloat(rating_str));
		tv_rating.setText(rating_str);
		tv_num.setText("" + productNum);
		// With a quantity of 1, the initial total is the raw price string, unformatted.
		total_price.setText("￥" + product.getProduct_Price());
		if (imageUrls != null && imageUrls.size() > 0) {
			ImagePagerAdapter adapter_advert = new ImagePagerAdapter(this, imageUrls);
			// Looping makes sense only with more than one image, so a single image stays fixed.
			if (imageUrls.size() > 1) {
				adapter_advert.setInfiniteLoop(true);
			} else {
				adapter_advert.setInfiniteLoop(false);
			}
			adapter_advert.setOnPagerClick(new PagerClickListener() {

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
			// Starts at a multiple of the image count, e.g. 3000 for three images.
			vf_advert.setSelection(imageUrls.size() * 1000);
			if (imageUrls.size() > 1) {
				vf_advert.startAutoFlowTimer();
			}
			// These ImageViews are not shown directly; views.size() supplies the total for the
			// page counter in onItemSelected.
			for (int i = 0; i < imageUrls.size(); i++) {
				ImageView imageView = new ImageView(this);
				imageLoader.DisplayImage(imageUrls.get(i), "1", this, imageView);
				views.add(imageView);
			}
		}
		// The zoom carousel gets the same URLs and loads each image on demand through
		// setItemContent.
		zoomCarouse.setContentData(imageUrls);
	}

	@Override
	public void onBackPressed() {
		// Back leaves the screen only when the zoom view is hidden; otherwise it restores the
		// detail layout.
		if (!isShow) {
			this.finish();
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
			this.finish();
			break;
		case R.id.ll_shop_home:
			// The shop page opens only when a shopId extra was given.
			if(!StringUtil.isEmpty(shopId)){
				intent = new Intent(context, LiveServiceActivity.class);
				intent.putExtra("shopId", shopId);
				startActivity(intent);
			}
			break;
		case R.id.dec:
			if (productNum > 1) {
				productNum--;
				tv_num.setText("" + productNum);
				// The total is unit price times quantity, formatted to two places, e.g. a price of
				// "9.9" and a quantity of 3 give "￥29.70", which also hides float rounding error.
				total_price.setText("￥" + dt.format(Float.parseFloat(product.getProduct_Price()) * productNum).toString());
			}
			break;
		case R.id.add:
			// No upper limit is applied to the quantity.
			productNum++;
			tv_num.setText("" + productNum);
			total_price.setText("￥" + dt.format(Float.parseFloat(product.getProduct_Price()) * productNum).toString());
			break;
		case R.id.btn_buy:
			// Type "0" is sent and is also one of the signed values.
			this.httpAddShoppingCart("0");
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loading.cancel();
				ToastUtil.showToast(LiveBuyActivity.this, msg.obj.toString());
				break;
			case 4:
				loading.cancel();
				if (isBuyNow) {
					intent = new Intent(LiveBuyActivity.this, ShoppingConfirmActivity.class);
					Bundle payBundle = new Bundle();
					// cartids holds the ids of the last reply only (see httpAddShoppingCart).
					payBundle.putSerializable("cartids", cartids);
					intent.putExtras(payBundle);
					startActivity(intent);
				} else {
					cartNum++;
					ToastUtil.showToast(LiveBuyActivity.this, msg.obj.toString());
				}
				break;
			}
		};
	};

	public void sendToHandler(int i, String objString) {
		Message msg = handler.obtainMessage();
		msg.obj = objString;
		msg.what = i;
		handler.sendMessage(msg);
	}

	@Override
	public void onItemSelected(int position) {
		// position is 0-based, so the label reads e.g. "2/5" for the second of five images.
		img_pagesize.setText((position + 1) + "/" + views.size());
	}

	@Override
	public void setItemContent(ZoomImageView view, int position, String tag) {
		// tag is the image URL for that page, loaded into the zoomable view.
		imageLoader.DisplayImage(tag, "1", this, view);
	}

	/**
	 * Shows the loading dialog, then posts the user's login sign and id from shared preferences,
	 * the type, a signature over those three and a one-item goods list; the reply comes back
	 * through sendToHandler.
	 */
	private void httpAddShoppingCart(String type) {
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("type", type);
		mHashMap.put("sign",
				MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"), MyApplication.getInstance()
						.getSharedPreferences().getString("userId"), type));
		// The indexed field names describe a goods list that holds only this product and its
		// quantity.
		mHashMap.put("goods[0].merchandiseId", product.getProduct_Id());
		mHashMap.put("goods[0].nums", productNum);
		AsyncRunner.getInstance().request(Contacts.CART_ADD, "POST", mHashMap.entrySet(), new AsyncListener() {

			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0, "请求失败,可能有以下的原因:\n" + " 1.请求的服务器异常. \n" + " 2.你的网络异常,请检查你的网络.");
			}

			@Override
			public void onComplete(String response) {
				MyApplication.getInstance().logout("httpAddShoppingCart----" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getString("code").equals("1")) {
						// The list is filled before the success message is sent, so the handler's
						// case 4 reads the complete set of ids.
						cartids = new ArrayList<Cartid>();
						JSONArray jsonArray = new JSONArray(jsonObject.getString("cartIds"));
						for (int i = 0; i < jsonArray.length(); i++) {
							Cartid cartid = new Cartid();
							// Each array element is stored as its string form.
							cartid.setCart_Id(jsonArray.get(i).toString());
							cartids.add(cartid);
						}
						sendToHandler(4, "加入成功");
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
}
