/*
 * Confirms a shopping-cart checkout and submits the order, then hands off to the pay desk.
 * onCreate reads the cart ids from the launching Intent, and initUI binds the views and calls
 * loadShoppingConfirm. That method posts the cart ids to the server and parses the shops, their
 * goods and the first saved address into parallel lists and static fields. The network callbacks
 * never touch views: they post a code to the Handler through sendToHandler, where 1 builds the
 * per-shop order layout, 2 opens PayDeskActivity after a successful submit, and 0 shows an error
 * toast. Submitting requires a login, an address id and a payment id, then getOrder flattens every
 * item into indexed form keys.
 */
package com.brinetro.activity.nearby;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinetro.activity.my.LoginActivity;
import com.brinetro.activity.my.MyAddressActivity;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.Cartid;
import com.brinetro.bean.PayCode;
import com.brinetro.bean.PayType;
import com.brinetro.bean.PayWxEntity;
import com.brinetro.bean.ShoppingConfirm;
import com.brinetro.bean.ShoppingConfirmItem;
import com.brinetro.dialog.SelectPayDialog;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.imageloader.ImageLoader;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dravanix.activity.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 订单确认页面
 *
 */
public class ShoppingConfirmActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Built only after a successful submit; it carries the PayCode list to PayDeskActivity under
	 * "codekey".
	 */
	Bundle payBundle = null;// 存放支付数据的Bundle
	/**
	 * Cart ids passed in by the caller under "cartids". Their order sets the
	 * orderitemslist[i].cartId keys in getOrder, and the list is cleared on back and after a
	 * successful submit.
	 */
	public ArrayList<Cartid> cartids; // 购物车id的array
	/**
	 * Running count of item quantities across all shops, shown as the "共N件" total.
	 */
	public int num_i;
	private String cart_id = "";
	private String address_type = "";
	private IWXAPI api;
	Button back;
	Button btn_submit;
	RelativeLayout rl_address;
	TextView tv_address;
	TextView tv_username;
	TextView tv_mobile;
	TextView tv_num;
	TextView total;
	TextView price_delivery;
	TextView price_product;
	TextView tv_payway;
	TextView tv_time;
	RelativeLayout rl_address_select;
	RelativeLayout rl_payway;
	List<PayType> payTypes;
	private SelectPayDialog dialog_pay;
	private String orderId="";
	PayWxEntity payWxEntity;
	private String payNo;
	/**
	 * These statics outlive the activity instance. The address selection, the payment screen and
	 * the submit checks all read and write them, so initUI and the load callback reset the ones
	 * they own.
	 */
	public static String nameStr = "";
	public static String phoneStr = "";
	public static String addressStr = "";
	public static String address_id = "";
	public static String delivery_timeStr = "随时可以";
	public static String delivery_wayStr = "请选择支付方式";
	public static String delivery_wayId = "";
	protected Intent intent;
	/**
	 * confirms and confirmItems_s are parallel: the goods of confirms.get(i) are
	 * confirmItems_s.get(i). Both getOrder and the layout loop depend on that pairing.
	 */
	ArrayList<ShoppingConfirm> confirms;
	List<List<ShoppingConfirmItem>> confirmItems_s;
	ArrayList<PayCode> payCodes;
	JSONArray jsonArray_msg;
	JSONObject jsonObject_msg;
	/**
	 * One note box per shop, in the same order as confirms, because both are filled in the same
	 * loop of the handler's case 1.
	 */
	List<EditText> msgs_edt;
	ImageLoader imageLoader;
	Loading loading;
	/**
	 * Sum of the shop subtotals, delivery fees included, rounded to 2 decimals; it is passed to
	 * the pay desk as "amount".
	 */
	double total_amount = 0.00;
	double total_delivery =0.00;//配送费
	/**
	 * Cart badge count: it starts from the stored preference, has every confirmed quantity
	 * subtracted, and is written back only after the order succeeds.
	 */
	int cartNums = 0;
	LinearLayout ll_order_content;
	/**
	 * Request code shared by the address and payment-scheme launches; onActivityResult tells them
	 * apart by result code.
	 */
	public static final int CODE = 2;
	/**
	 * Comma-joined shop ids, built after the layout is drawn, e.g. "7,9".
	 */
	String shops = "";

	/**
	 * Reads the cart ids before initUI runs, because loadShoppingConfirm iterates them
	 * immediately; the keyboard starts hidden and the window resizes when it opens.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new ImageLoader(this, "shopping_confirm");
		MyApplication.getInstance().addActivity(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shopping_confirm);

		if (getIntent().getExtras() != null) {
			cartids = (ArrayList) getIntent().getExtras().getSerializable(
					"cartids");
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                          			 WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		api = WXAPIFactory.createWXAPI(this, Contacts.WXAppId);
		initUI();

	}

	/**
	 * Creates the lists and binds the views and click handlers, then starts the first load.
	 */
	@SuppressLint("ResourceAsColor")
	private void initUI() {
		loading = new Loading(this);
		msgs_edt = new ArrayList<EditText>();
		confirms = new ArrayList<ShoppingConfirm>();
		confirmItems_s = new ArrayList<List<ShoppingConfirmItem>>();
		payCodes = new ArrayList<PayCode>();

		back = (Button) findViewById(R.string.nsdk_string_rg_no_gps);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		rl_address_select = (RelativeLayout) findViewById(R.id.rl_address_select);
		rl_address = (RelativeLayout) findViewById(R.id.rl_address);

		rl_payway = (RelativeLayout) findViewById(R.id.rl_payway);
		ll_order_content = (LinearLayout) findViewById(R.id.ll_order_content);

		tv_payway = (TextView) findViewById(R.id.tv_payway);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);

		tv_time = (TextView) findViewById(R.id.tv_payway_time);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_num = (TextView) findViewById(R.id.tv_number);
		total = (TextView) findViewById(R.id.tv_total);
		price_delivery = (TextView) findViewById(R.id.tv_delivery_price);
		price_product = (TextView) findViewById(R.id.tv_product_price);

		back.setOnClickListener(this);
		rl_address.setOnClickListener(this);
		rl_address_select.setOnClickListener(this);
		rl_payway.setOnClickListener(this);
		btn_submit.setOnClickListener(this);

		// Clears any payment choice left in the statics by an earlier checkout, so submit refuses
		// until a payment is chosen again.
		delivery_wayStr = "请选择支付方式";
		delivery_wayId = "";
		loadShoppingConfirm();

	}

	// 根据购物车信息加载商家id
	private void loadShoppingConfirm() {
		// Joins the cart ids with a trailing comma, e.g. 12 and 15 give "12,15,", and the
		// substring below drops the last comma. At least one cart id is needed for that trim.
		loading.show();
		for (int i = 0; i < cartids.size(); i++) {
			cart_id += cartids.get(i).getCart_Id() + ",";
		}

		MyApplication.getInstance().logout(cart_id);
		total_amount = 0.00;

		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("cartId", cart_id.substring(0, cart_id.length() - 1));
		mHashMap.put("loginSign", MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		// The sign is computed from loginSign and the same trimmed id string sent as cartId, so
		// both must stay identical.
		mHashMap.put(
				"sign",
				MD5Util.createSign(MyApplication.getInstance()
						.getSharedPreferences().getString("loginSign"),
						cart_id.substring(0, cart_id.length() - 1)));
		AsyncRunner.getInstance().request(Contacts.ORDER_GOODS, "POST",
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
							MyApplication.getInstance().logout("getshop",
									values);
							JSONObject jsonObject = new JSONObject(values);
							// Only code "1" counts as success; any other code shows the server's
							// message through case 0.
							if (jsonObject.getString("code").equals("1")) {

								JSONArray jsonArray = new JSONArray(jsonObject
										.getString("data"));
								// Fills confirms and confirmItems_s together, shop by shop, so
								// index i in one always matches index i in the other.
								confirmItems_s.clear();
								for (int i = 0; i < jsonArray.length(); i++) {
									ShoppingConfirm confirm = new ShoppingConfirm();
									confirm.setShop_Name(jsonArray
											.getJSONObject(i).getString(
													"shopName"));
									confirm.setShop_Id(jsonArray
											.getJSONObject(i).getString(
													"shopId"));
									// dispatchFee is optional per shop; when absent the bean keeps
									// its default value.
									if(jsonArray
											.getJSONObject(i).has("dispatchFee")){
										confirm.setDispatchFee(jsonArray
												.getJSONObject(i).getInt(
														"dispatchFee"));
									}
									
									
									MyApplication.getInstance().logout("dispathcFee:"+confirm.getDispatchFee());
									confirms.add(confirm);
									JSONArray jsonArray2 = new JSONArray(
											jsonArray.getJSONObject(i)
													.getString("goods"));
									List<ShoppingConfirmItem> confirmItems = new ArrayList<ShoppingConfirmItem>();
									for (int j = 0; j < jsonArray2.length(); j++) {
										ShoppingConfirmItem confirmItem = new ShoppingConfirmItem();
										confirmItem
												.setProduct_Name(jsonArray2
														.getJSONObject(j)
														.getString(
																"merchandiseName"));
										confirmItem
												.setProduct_Id(jsonArray2
														.getJSONObject(j)
														.getString(
																"merchandiseId"));
										confirmItem.setProduct_Num(jsonArray2
												.getJSONObject(j).getString(
														"nums"));
										confirmItem.setProduct_Price(jsonArray2
												.getJSONObject(j).getString(
														"price"));
										// Images are requested from the "/200" path under the file
										// host, prefixed to the server's picdefault value.
										confirmItem
												.setProduct_Img(
														Contacts.FILE_ADDRESS
																+ "/200"
																+ jsonArray2
																		.getJSONObject(
																				j)
																		.getString(
																				"picdefault"));
										confirmItems.add(confirmItem);
									}
									confirmItems_s.add(confirmItems);
								}

								JSONArray jsonArray3 = new JSONArray(jsonObject
										.getString("address"));
								// The address statics are cleared first, so an empty address array
								// leaves address_id empty; submit then refuses with a toast.
								address_id = "";
								addressStr = "";
								phoneStr = "";
								nameStr = "";
								Log.d("myTest", "the address length is"
										+ jsonArray3.length());
								// Only the first returned address is used as the default shipping
								// address.
								if (jsonArray3.length() != 0) {
									nameStr = jsonArray3.getJSONObject(0)
											.getString("shipName");
									phoneStr = jsonArray3.getJSONObject(0)
											.getString("shipMobile");
									addressStr = jsonArray3.getJSONObject(0)
											.getString("memo");
									address_id = jsonArray3.getJSONObject(0)
											.getString("addressId");
								}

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

	/**
	 * Both address rows open the same chooser and the payment row opens the delivery scheme
	 * screen, all with request code CODE.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.string.nsdk_string_rg_no_gps:
			cartids.clear();
			this.finish();
			break;
		case R.id.btn_submit:
			// An empty or missing loginSign sends the user to login instead of submitting.
			if ("".equals(MyApplication.getInstance().getSharedPreferences()
					.getString("loginSign"))
					|| MyApplication.getInstance().getSharedPreferences()
							.getString("loginSign") == null) {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				break;
			} else {
				// Without an address id nothing is submitted; address_type only chooses which
				// toast text is shown.
				if ("".equals(address_id) || address_id == null) {
					if (address_type.equals("1")) {
						ToastUtil.showToast(this, "请选择收货地址");

					} else {
						ToastUtil.showToast(this, "请先新建地址再提交");

					}
					break;
				} else {
					if (TextUtils.isEmpty(delivery_wayId)) {
						ToastUtil.showToast(this, "请选择支付方式");
					} else {

						// Builds {"shopList":[{shopId:note},...]} with spaces stripped from each
						// note, e.g. shops 7 and 9 with notes "ring bell" and "" give
						// [{"7":"ringbell"},{"9":""}]. Note i is paired with confirms.get(i) by
						// position.
						jsonArray_msg = new JSONArray();
						jsonObject_msg = new JSONObject();
						for (int i = 0; i < msgs_edt.size(); i++) {
							JSONObject value = new JSONObject();
							try {
								value.put(confirms.get(i).getShop_Id(),
										msgs_edt.get(i).getText().toString()
												.replaceAll(" ", ""));
							} catch (JSONException e) {

								e.printStackTrace();
							}

							jsonArray_msg.put(value);
						}
						try {
							jsonObject_msg.put("shopList", jsonArray_msg);
						} catch (JSONException e) {

							e.printStackTrace();
						}
						getOrder();
					}
				}
			}
			break;
		case R.id.rl_address_select:
			intent = new Intent(ShoppingConfirmActivity.this,
					MyAddressActivity.class);
			intent.putExtra("type", "choose");
			startActivityForResult(intent, CODE);
			break;
		case R.id.rl_address:
			intent = new Intent(ShoppingConfirmActivity.this,
					MyAddressActivity.class);
			intent.putExtra("type", "choose");
			startActivityForResult(intent, CODE);
			break;
		// The shop list is serialized to the scheme screen, which returns with
		// DeliverySchemeActivity.CODE.
		case R.id.rl_payway:
			Bundle bundle = new Bundle();
			intent = new Intent(ShoppingConfirmActivity.this,
					DeliverySchemeActivity.class);
			bundle.putSerializable("shoplist", confirms);
			intent.putExtras(bundle);
			startActivityForResult(intent, CODE);
			break;

		default:
			break;
		}
	}

	// 将订单提交到服务器端 -- 取得订单id和拼接字符串娄
	private void getOrder() {
		// Submits the order: address, time, payment id, notes, every item and every shop go in one
		// POST to ORDER_ADD.
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		// The sign covers loginSign, userId, address_id, delivery_timeStr and delivery_wayId in
		// this order; the same values are sent as plain fields below.
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"), MyApplication
				.getInstance().getSharedPreferences().getString("userId"),
				address_id, delivery_timeStr, delivery_wayId));
		mHashMap.put("addressId", address_id);
		mHashMap.put("shipTime", delivery_timeStr);
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		mHashMap.put("paymentId", delivery_wayId);
		mHashMap.put("loginSign", MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		mHashMap.put("message", jsonObject_msg.toString());
		int k = 0;
		for (int i = 0; i < confirms.size(); i++) {
			// The running index k continues across shops, so every item of every shop gets its
			// own orderitemslist[k] keys in the map.
			for (int j = 0; j < confirmItems_s.get(i).size(); j++) {
				mHashMap.put("orderitemslist[" + k + "].merchandiseId",
						confirmItems_s.get(i).get(j).getProduct_Id());
				mHashMap.put("orderitemslist[" + k + "].nums", confirmItems_s
						.get(i).get(j).getProduct_Num());
				mHashMap.put("orderitemslist[" + k + "].price", confirmItems_s
						.get(i).get(j).getProduct_Price());
				// Line total as float price times integer quantity, e.g. "12.5" and "3" give 37.5.
				mHashMap.put(
						"orderitemslist[" + k + "].singlemertotal",
						Float.valueOf(
								confirmItems_s.get(i).get(j).getProduct_Price())
								* Integer.valueOf(confirmItems_s.get(i).get(j)
										.getProduct_Num()).intValue());
				k++;
			}
			mHashMap.put("shopList[" + i + "].shopId", confirms.get(i)
					.getShop_Id());
		}
		// Cart ids are keyed by their position in cartids, so orderitemslist[i].cartId pairs with
		// the item at running index i above.
		for (int i = 0; i < cartids.size(); i++) {
			mHashMap.put("orderitemslist[" + i + "].cartId", cartids.get(i)
					.getCart_Id());
		}

		AsyncRunner.getInstance().request(Contacts.ORDER_ADD, "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(
								0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {

						MyApplication.getInstance().logout(values);
						try {

							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {

								JSONArray jsonArray = new JSONArray(jsonObject
										.getString("orderInfos"));
								// Each entry of orderInfos becomes a PayCode with its order id,
								// shop name, time and the label "付款".
								for (int i = 0; i < jsonArray.length(); i++) {
									PayCode payCode = new PayCode();
									payCode.setOrder_Id(jsonArray
											.getJSONObject(i)
											.getString("orderId"));
									payCode.setShop_Name(jsonArray
											.getJSONObject(i).getString(
													"shopName"));
									// The pay amount is matched to a shop by name and adds that
									// shop's dispatch fee, e.g. amount "20.00" plus fee 3 gives
									// 23. If no name matches, no amount is set; if several match,
									// the last one wins.
									for (ShoppingConfirm confirm : confirms) {
										if (payCode.getShop_Name().equals(
												confirm.getShop_Name())) {
											String Amount = jsonArray
													.getJSONObject(i)
													.getString("amount");
											payCode.setPay_Amount(DataUtil
													.formatFloat(Float
															.parseFloat(Amount)
															+ confirm.getDispatchFee()));
										}

									}

									payCode.setOrder_Time(jsonArray
											.getJSONObject(i).getString(
													"orderTime"));
									payCode.setOrder_Status("付款");
									payCodes.add(payCode);
								}

								// payNo becomes the pay desk's "code" extra, and orderIds is kept
								// in orderId.
								payNo = jsonObject.getString("payNo");
								orderId = jsonObject.getString("orderIds");
								sendToHandler(2, "提交成功");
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
	 * Runs on the thread that built the activity, so view updates happen there whatever thread the
	 * AsyncListener callbacks use.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// Successful submit: the cart is consumed, the reduced badge count is saved, and the
			// pay desk opens with the order PayCodes.
			case 2:
				loading.cancel();
                 cartids.clear();
				MyApplication.getInstance().getSharedPreferences()
						.setString("cartNums", cartNums + "");
				payBundle = new Bundle();
				payBundle.putSerializable("codekey", payCodes);
				Toast.makeText(ShoppingConfirmActivity.this, msg.obj.toString(),
						3000).show();
				intent = new Intent(ShoppingConfirmActivity.this,
						PayDeskActivity.class);
				intent.putExtra("result", "1");
				// The pay desk gets pay_way "1" only when payment id "1" was chosen, and "0" for
				// any other id.
				if(delivery_wayId.equals("1")){
					intent.putExtra("pay_way", "1");
				}else{
					intent.putExtra("pay_way", "0");
				}
				intent.putExtra("amount", total_amount + "");
				intent.putExtra("code", payNo);
				intent.putExtras(payBundle);
				startActivity(intent);
				// RESULT_OK tells the caller the order went through before this screen finishes.
				setResult(RESULT_OK);
				ShoppingConfirmActivity.this.finish();
				break;
			// Load succeeded: the order layout is rebuilt from scratch, and clearing the content
			// and msgs_edt first keeps a reload from duplicating shops or note boxes.
			case 1:
				cartNums = Integer.parseInt(MyApplication.getInstance()
						.getSharedPreferences().getString("cartNums"));
				ll_order_content.removeAllViews();
				msgs_edt.clear();
				loading.cancel();
				
				Log.d("myTest","the address_id is"+address_id);
				if (!TextUtils.isEmpty(address_id)) {
					tv_username.setText(nameStr);
					tv_mobile.setText(phoneStr);
					tv_address.setText(addressStr);
					rl_address_select.setVisibility(View.GONE);
					rl_address.setVisibility(View.VISIBLE);
				}
				
				// Sum of all shop dispatch fees, shown as the delivery total and subtracted from
				// total_amount for the goods total.
				int dispatchFee=0;
				for (int i = 0; i < confirms.size(); i++) {
					int total_num = 0;
					double total_price = 0.00;
					LinearLayout parent_layout = (LinearLayout) getLayoutInflater()
							.inflate(R.layout.shopping_confirm_item, null,
									false);
					LinearLayout product_layout = (LinearLayout) parent_layout
							.findViewById(R.id.product_layout);
					TextView product_price = (TextView) parent_layout
							.findViewById(R.string.nsdk_string_route_plan_lack_data_20);
					TextView delivery_price = (TextView) parent_layout
							.findViewById(R.id.delivery_price);
					TextView delivery_price2 = (TextView) parent_layout
							.findViewById(R.id.delivery_price2);
					TextView shop_name = (TextView) parent_layout
							.findViewById(R.string.nsdk_string_navi_route_node_bubble_format);
					EditText msg_edt = (EditText) parent_layout
							.findViewById(R.id.et_msg);

					shop_name.setText(confirms.get(i).getShop_Name());
					// Fee labels are filled only for a positive fee, so shops without a fee keep
					// the layout's default text.
					if(confirms.get(i).getDispatchFee()>0){
						delivery_price.setText("配送费：￥"+DataUtil.formatFloat(confirms.get(i).getDispatchFee()));
						delivery_price2.setText("(含配送费：￥"+DataUtil.formatFloat(confirms.get(i).getDispatchFee())+")");
					}
					
					dispatchFee+=confirms.get(i).getDispatchFee();

					msgs_edt.add(msg_edt);
					for (int j = 0; j < confirmItems_s.get(i).size(); j++) {

						total_num += Integer.valueOf(confirmItems_s.get(i)
								.get(j).getProduct_Num()).intValue();

						double d1 = Integer.valueOf(confirmItems_s.get(i)
								.get(j).getProduct_Num()).intValue();
						// Each line is price times quantity rounded to 2 decimals HALF_EVEN, then
						// added to the subtotal and rounded again. For example, price "2.50" with
						// quantity 2 adds 5.0.
						total_price = BigDecimal
								.valueOf(
										total_price
												+ BigDecimal
														.valueOf(
																Double.valueOf(Double
																		.valueOf(confirmItems_s
																				.get(i)
																				.get(j)
																				.getProduct_Price())
																		* d1))
														.setScale(
																2,
																RoundingMode.HALF_EVEN)
														.doubleValue())
								.setScale(2, RoundingMode.HALF_EVEN)
								.doubleValue();

                        
						View child_layout = getLayoutInflater().inflate(
								R.layout.shopping_confirm_item_item, null,
								false);
						ImageView product_img = (ImageView) child_layout
								.findViewById(R.string.nsdk_string_navi_calc_mod_format);
						imageLoader.DisplayImage(confirmItems_s.get(i).get(j)
								.getProduct_Img(), "1",
								ShoppingConfirmActivity.this, product_img);
						TextView product_name = (TextView) child_layout
								.findViewById(R.id.product_name);
						TextView product_item_price = (TextView) child_layout
								.findViewById(R.id.product_item_price);
						TextView product_item_num = (TextView) child_layout
								.findViewById(R.id.product_item_num);

						product_name.setText(confirmItems_s.get(i).get(j)
								.getProduct_Name());
						product_item_price.setText("￥"
								+ confirmItems_s.get(i).get(j)
										.getProduct_Price());
						product_item_num.setText(confirmItems_s.get(i).get(j)
								.getProduct_Num());
						
						// cartNums starts from the stored count and every item's quantity is
						// subtracted; case 2 writes this value back to preferences.
						cartNums = cartNums
								- Integer.parseInt(confirmItems_s.get(i).get(j)
										.getProduct_Num());
						product_layout.addView(child_layout);
					}
					
					// The shop subtotal includes its dispatch fee, e.g. 5.0 plus fee 3 shows
					// "小计：￥8.0", and is then added into total_amount.
					total_price = BigDecimal.valueOf(total_price + confirms.get(i).getDispatchFee()).setScale(2, RoundingMode.HALF_EVEN).doubleValue();
					product_price.setText("小计：￥" + total_price + "");
					total_amount = BigDecimal.valueOf(total_amount + total_price).setScale(2, RoundingMode.HALF_EVEN).doubleValue();
					num_i += total_num;

					ll_order_content.addView(parent_layout);

					// The summary labels are rewritten after each shop, so the values left after
					// the last shop are the full totals.
					total.setText("应付金额：￥" + total_amount);
					price_delivery.setText("￥"+DataUtil.formatFloat(dispatchFee));
					price_product.setText("￥"+DataUtil.formatFloat(Double.valueOf(total_amount-dispatchFee)));
					tv_num.setText("共" + num_i + "件");
				}
				// Appends each shop id with a comma after the first, because shops starts empty.
				for (int i = 0; i < confirms.size(); i++) {
					if (shops != null && !shops.equals("")) {
						shops += "," + confirms.get(i).getShop_Id().toString();
					} else {
						shops = confirms.get(i).getShop_Id().toString();
					}
				}
				break;
			// Every failure path (network, server code, parse error) ends here and hides the
			// loading dialog.
			case 0:
				loading.cancel();
				ToastUtil.showToast(ShoppingConfirmActivity.this,
						msg.obj.toString());
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Wraps a result code and text into a Message for the handler; callers must use 0, 1 or 2,
	 * since other codes are ignored.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	/**
	 * All three launches use CODE, so the result code decides the branch: RESULT_TWO_CODE changes
	 * nothing, RESULT_CODE applies the chosen address, and DeliverySchemeActivity.CODE refreshes
	 * the labels.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chosen address replaces the statics, and the filled address row is shown only when
		// an id came back.
		if (requestCode == CODE
				&& resultCode == MyAddressActivity.RESULT_TWO_CODE) {

		} else if (requestCode == CODE
				&& resultCode == MyAddressActivity.RESULT_CODE) {
			nameStr = data.getStringExtra("name");
			phoneStr = data.getStringExtra("phone");
			addressStr = data.getStringExtra("addressStr");
			address_id = data.getStringExtra("addressId");
			if (!"".equals(address_id) && address_id != null) {
				rl_address_select.setVisibility(View.GONE);
				rl_address.setVisibility(View.VISIBLE);
			}

			tv_username.setText(nameStr);
			tv_mobile.setText(phoneStr);
			tv_address.setText(addressStr);

		} else if (requestCode == CODE
				&& resultCode == DeliverySchemeActivity.CODE) {
			// The labels are read from the static time and payment fields, not from the result
			// Intent.
			MyApplication.getInstance().logout(delivery_wayStr);
			tv_time.setText(delivery_timeStr);
			tv_payway.setText(delivery_wayStr);
		}
	}

	/**
	 * Keeps exactly one pay type selected and copies its name and id into the statics that submit
	 * checks. For example, position 1 of 3 leaves the flags false, true, false.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		for (int i = 0; i < payTypes.size(); i++) {
			if (i == position) {
				payTypes.get(position).setIsSelect(true);
			} else {
				payTypes.get(i).setIsSelect(false);
			}
		}
		delivery_wayStr = payTypes.get(position).getPayName();
		delivery_wayId = payTypes.get(position).getPayId();
	}
}
