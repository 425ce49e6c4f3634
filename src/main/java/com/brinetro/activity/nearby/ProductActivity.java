/*
 * Shows one shop's page: its header details, an image carousel, a category list and a goods list.
 * It also keeps a local basket, which is uploaded to the server cart before leaving or ordering.
 * Each network call goes through AsyncRunner and reports back by posting a numbered Message to a
 * single Handler, which applies the results to the views. Loading runs as a chain: onCreate asks
 * for categories and onResume asks for shop data. The shop-data reply starts a goods load, and a
 * goods reply starts a cart load when a login sign is stored; that cart reply merges existing
 * quantities into the list. The count product_num, the total product_price, products and
 * products_checked are shared by the main-list, basket-popup and detail-dialog callbacks, which
 * must keep them in step. A floating copy of the category list is added to the window when
 * scrolling passes the menu top, and removed on scrolling back, stopping or destroying.
 */
package com.brinetro.activity.nearby;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.brinetro.activity.SearchAllActivity;
import com.brinetro.activity.my.LoginActivity;
import com.brinetro.adapter.ImagePagerAdapter;
import com.brinetro.adapter.ProductAdapter;
import com.brinetro.adapter.ProductAdapter.ProductAdapterCallback;
import com.brinetro.adapter.ProductTempAdapter;
import com.brinetro.adapter.ProductTypeAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.AddShoppingCart;
import com.brinetro.bean.Cartid;
import com.brinetro.bean.Product;
import com.brinetro.bean.ProductType;
import com.brinetro.bean.ShoppingCartItem;
import com.brinetro.dialog.AddShoppingCartDialog;
import com.brinetro.dialog.ProductDetailDialog;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.util.StringUtil;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.CircleFlowIndicator;
import com.brinetro.view.CustomScrollView;
import com.brinetro.view.Loading;
import com.brinetro.view.MyScrollView.MyScrollListener;
import com.brinetro.view.ViewFlow;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductActivity extends Activity implements OnClickListener,
        ProductAdapterCallback, OnItemClickListener,
        ProductTypeAdapter.OnItemSelect, AddShoppingCartDialog.Callback {
    /**
     * Handler message codes used by the category and shop-data loads; when those loads fail, they
     * report through code 0 instead, so the two FAILED codes do not appear among the handled
     * cases.
     */
    private static final int GET_CLASSIFY = 21;
    private static final int GET_CLASSIFY_FAILED = 22;
    private static final int GET_SHOPDATA = 23;
    private static final int GET_SHOPDATA_FAILED = 24;
    Context context;
    private TextView shop_name, shop_rating, shop_price, shop_time,
            shop_distance, shop_address, shop_fee, tv_shopstatus;
    private RatingBar ratingBar;
    private RelativeLayout top_layout;
    private Button btn_back, btn_buy, btn_shopcar_num;
    private TextView total;
    ProductTypeAdapter adapter_type;
    private WindowManager mWindowManager;
    ProductAdapter adapter;
    private ImageView iv_collect;
    ProductTempAdapter adapter_temp;
    ArrayList<ProductType> types;
    private LinearLayout ll_search, ll_menu;
    private ListView lv_product, lv_type;
    List<Product> products;
    List<AddShoppingCart> carts;
    private PopupWindow dialog, pop_type;
    AddShoppingCartDialog addShoppingCartDialog;
    ProductDetailDialog dialog_detail;
    private RelativeLayout rl_shopcar;
    private CustomScrollView scrollView;
    private ViewFlow vf_advert;
    private CircleFlowIndicator indicator;
    private Intent intent;
    Loading loading;
    ArrayList<Cartid> cartids;
    /**
     * Carousel image URLs. httpLoadShopData replaces this list on each successful reply and falls
     * back to the shop logo when the reply has no images, so the carousel adapter built in
     * GET_SHOPDATA gets at least one entry.
     */
    public List<String> picUrls = new ArrayList<String>();
    /**
     * Passed to the ProductAdapter constructor in initUI.
     */
    boolean enable = true;
    /**
     * isScan comes from the launching intent; when it is true and the shop is not yet collected,
     * GET_SHOPDATA clicks the collect icon once and then clears the flag, so later resumes do not
     * repeat the click.
     */
    boolean isScan = false;
    /**
     * isGoOrder decides what message 2 does after a successful upload: true opens
     * ShoppingConfirmActivity, false finishes the activity. The buy button sets it to true and
     * onBackPressed sets it to false just before calling addToCartAndGo.
     */
    boolean isGoOrder = false, is_detail = false;
    /**
     * Running basket count and money total shown on the badge and the total label. The add paths
     * stop at 99 units, and message 20 resets both to zero before each goods load.
     */
    int product_num = 0;
    float product_price = 0;
    /**
     * Delivery flag from shop data; 1 allows adding goods, and any other value makes the add
     * callbacks show a toast instead. GET_SHOPDATA also uses it to choose between the
     * paused-delivery label and the fee text.
     */
    int dispatchStatus = 1;
    boolean isLoad = false;
    String address;
    /**
     * page is set to 1 and sent as currentPage together with pageSize 100, so one goods request
     * covers up to 100 items of the chosen category.
     */
    int page = 1;
    int pagesize = 100;
    int p_i = -1;
    int p;
    int lastClickItemToLeft;
    int totals;
    String lon = "";
    String lat = "";
    /**
     * Category id sent as goodType. It is empty until a category is picked in the side list or the
     * floating list, which loads the unfiltered goods list for the shop.
     */
    String goodType = "";
    String sortId = "0";
    /**
     * Cart count as a string; the goods-list and upload replies overwrite it with the server's
     * cartNums value, and message 2 stores it in preferences and resets it to "0".
     */
    String cartNums = "0";
    boolean allowInCart = true;
    boolean allowAddOrder = false;
    /**
     * Index of the selected category in types, shared by the side list and the floating overlay so
     * both highlight the same row.
     */
    private int pos = 0;
    private int myScrollViewTop;
    boolean isAttention = false;
    float ratingbar_nums;
    String business_hoursStr;
    /**
     * min_amountStr keeps its default "0" when a reply has no minAmount, which GET_SHOPDATA shows
     * as no minimum order; rangeStr, in contrast, is overwritten from the reply's range value on
     * every successful load.
     */
    String rangeStr = "0";
    String min_amountStr = "0";
    String shop_imgStr = "";
    String shopName = "";
    String cacheTypename = "";
    /**
     * Business status from the intent, defaulted to "1" in onCreate; "3" shows the closed label,
     * and "2" suppresses the paused-delivery label even when delivery is off.
     */
    String businessStatus = "1";
    int dispatchFee;
    /**
     * The basket: products the user has added, kept by updateProduct. Entries added from the main
     * list, the detail dialog or the cart merge are the same Product objects held in products, so
     * a quantity set on one is seen through the other.
     */
    List<Product> products_checked = new ArrayList<Product>();
    /**
     * Lines of the user's server cart, filled by httpLoadShoppingCart and merged into products by
     * message 12.
     */
    List<ShoppingCartItem> cartItems = new ArrayList<ShoppingCartItem>();
    private boolean isSusShow = false;
    int a = 0;
    /**
     * Static, so they outlive this instance. suspendView being non-null means the overlay is
     * currently added to the window, and the params are built once and reused by every later
     * overlay.
     */
    private static WindowManager.LayoutParams suspendLayoutParams;
    private static View suspendView;
    /**
     * Scroll view height and menu top, read in onWindowFocusChanged. They set the scroll threshold
     * for the overlay and the height rule applied to the two lists in message 1.
     */
    private int layoutHeight, layoutTop;

    // 购物车弹窗中的商品加减
    private ProductAdapterCallback callback = new ProductAdapterCallback() {
        // Basket-popup add: position indexes products_checked, not products. The new quantity
        // arrives as cart_num, is set on the basket entry, and updateProduct(..., true) copies it
        // onto the matching goods-list entry. Example: count 3, total 12.00, price 2.5 gives count
        // 4 and the text ￥14.50, formatted by the "0.00" pattern with the default locale's
        // separator.
        @Override
        public void addProduct(Float price, int position, String cart_id,
                               String cart_num) {
            if (dispatchStatus != 1) {
                Toast.makeText(context, "不可配送", Toast.LENGTH_SHORT).show();
            } else if (product_num < 99) {
                product_num++;
                product_price += price;
                DecimalFormat dt = (DecimalFormat) NumberFormat.getInstance();
                dt.applyPattern("0.00");
                btn_shopcar_num.setText("" + product_num);
                btn_shopcar_num.setVisibility(View.VISIBLE);
                total.setText("￥" + dt.format(product_price));
                products_checked.get(position).setProduct_Num(cart_num);
                updateProduct(products_checked.get(position), true);
            }
        }

        // Basket-popup remove: lowers the count and total by one unit, and hides the badge without
        // changing its text once the count reaches 0. It then passes the basket entry's stored
        // quantity to updateProduct(..., true), which copies it to products and drops the entry
        // from the basket at 0 or less.
        @Override
        public void decProduct(Float price, int position, String cart_id,
                               String cart_num) {
            product_num--;
            product_price -= price;
            DecimalFormat dt = (DecimalFormat) NumberFormat.getInstance();
            dt.applyPattern("0.00");
            if (product_num > 0) {
                btn_shopcar_num.setText("" + product_num);
            } else {
                btn_shopcar_num.setVisibility(View.INVISIBLE);
            }
            total.setText("￥" + dt.format(product_price));
            updateProduct(products_checked.get(position), true);
        }

        @Override
        public void showDetail(int position) {
        }
    };

    /**
     * Created with the activity, so it runs on the main thread; network callbacks post their
     * results here instead of touching views. msg.obj is a String for every code except 1, where
     * it carries the parsed product list.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Shared failure path for most requests: clears isLoad, shows the message and
                // hides the spinner.
                case 0:
                    isLoad = false;
                    ToastUtil.showToast(ProductActivity.this, msg.obj.toString());
                    loading.cancel();
                    break;
                // Appends the new goods to products, which message 20 emptied just before the
                // request, then measures the goods list to fit its rows.
                case 1: {
                    isLoad = false;
                    products.addAll((ArrayList<Product>) msg.obj);
                    adapter.update(products);
                    DataUtil.setListViewHeight(lv_product);
                    int height = DataUtil.getListViewHeight(lv_product);
                    MyApplication.getInstance().logout("listview--"
                            + (layoutHeight - layoutTop) + ":" + height);
                    MyApplication.getInstance().logout("listview--"
                            + DataUtil.getListViewHeight(lv_type));
                    // 商品列表不足一屏时撑满，否则不超过分类列表高度
                    if (height < layoutHeight - layoutTop) {
                        height = layoutHeight - layoutTop;
                        DataUtil.setViewHeight(lv_product, height);
                    } else if (height > DataUtil.getListViewHeight(lv_type)) {
                        height = DataUtil.getListViewHeight(lv_type);
                    }
                    DataUtil.setViewHeight(lv_type, height);
                    // The server cart is fetched only for a logged-in user, and only after the
                    // goods are in place, because message 12 matches cart lines against products
                    // by id.
                    if (!StringUtil.isEmpty(MyApplication.getInstance()
                            .getSharedPreferences().getString("loginSign"))) {
                        httpLoadShoppingCart();
                    }
                    loading.cancel();
                    break;
                }
                // Successful upload. The local basket is emptied because its lines now live in the
                // server cart, every product's quantity is reset to "0", and the badge and total
                // are cleared before moving on.
                case 2: {
                    carts.clear();
                    String num = MyApplication.getInstance()
                            .getSharedPreferences().getString("cartNums");
                    String.valueOf(Integer.valueOf(num)
                            + Integer.valueOf(cartNums));
                    // The stored cart count becomes the value from the upload reply, and cartNums
                    // is reset for the next round.
                    MyApplication.getInstance().getSharedPreferences()
                            .setString("cartNums", cartNums);
                    cartNums = "0";
                    btn_shopcar_num.setVisibility(View.INVISIBLE);
                    product_num = 0;
                    product_price = 0;
                    for (int i = 0; i < products.size(); i++) {
                        products.get(i).setProduct_Num("0");
                    }
                    adapter.update(products);
                    adapter.notifyDataSetChanged();
                    products_checked.clear();
                    loading.cancel();
                    total.setText("￥0.0");
                    // With isGoOrder set, order confirmation opens with the returned cart ids;
                    // otherwise the activity closes, which is how onBackPressed finishes after
                    // uploading.
                    if (isGoOrder) {
                        Intent intent = new Intent(ProductActivity.this,
                                ShoppingConfirmActivity.class);
                        Bundle b = new Bundle();
                        // cartids was filled by addShoppingCart's response; the Bundle keeps
                        // this list, and a new one takes its place below.
                        b.putSerializable("cartids", cartids);
                        intent.putExtras(b);
                        startActivity(intent);
                    } else {
                        finish();
                    }
                    // Replaced so that a later upload does not pass stale cart ids along with new
                    // ones.
                    cartids = new ArrayList<Cartid>();
                    break;
                }
                // Upload failure or parse error: the message is shown and the basket is kept, so
                // the user can retry buying or leaving.
                case 3:
                    ToastUtil.showToast(ProductActivity.this, msg.obj.toString());
                    loading.cancel();
                    break;
                // Collect succeeded: the icon switches to the collected image, and isAttention
                // makes the next tap cancel instead.
                case 5:
                    loading.cancel();
                    Toast.makeText(ProductActivity.this, msg.obj.toString(),
                            Toast.LENGTH_SHORT).show();
                    iv_collect.setImageResource(R.drawable.nsdk_drawable_rg_ic_get_return_night);
                    isAttention = true;
                    break;
                // Collect cancelled: isAttention is cleared so the next tap collects again.
                case 6:
                    loading.cancel();
                    isAttention = false;
                    iv_collect.setImageResource(R.drawable.nsdk_drawable_rg_ic_get_return_horizontal_night);
                    Toast.makeText(ProductActivity.this, "取消关注",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 12:
                    // 用购物车中已有的数量填充商品列表
                    for (int i = 0; i < cartItems.size(); i++) {
                        // Each cart line gives its quantity to the first product with the same id,
                        // and count and total grow by quantity times price. Example: A×2 at 3.5
                        // and B×1 at 10 give count 3 and total ￥17.00. A line with no matching
                        // product changes no product, but the badge and total text are still
                        // rewritten.
                        for (int j = 0; j < products.size(); j++) {
                            if (cartItems.get(i).getProduct_Id()
                                    .equals(products.get(j).getProduct_Id())) {
                                products.get(j).setProduct_Num(
                                        cartItems.get(i).getProduct_Num());
                                product_num += Integer.parseInt(cartItems
                                        .get(i).getProduct_Num());
                                product_price += Float.valueOf(cartItems.get(i)
                                        .getProduct_Price())
                                        * Integer.parseInt(cartItems.get(i)
                                        .getProduct_Num());
                                // With false, updateProduct puts the product into
                                // products_checked, so server-side lines appear in the basket
                                // popup and are included in the next upload.
                                updateProduct(products.get(j), false);
                                break;
                            }
                        }
                        btn_shopcar_num.setText("" + product_num);
                        if (product_num > 0) {
                            btn_shopcar_num.setVisibility(View.VISIBLE);
                        }
                        DecimalFormat dt = (DecimalFormat) NumberFormat.getInstance();
                        dt.applyPattern("0.00");
                        total.setText("￥" + dt.format(product_price));
                    }
                    adapter.update(products);
                    loading.cancel();
                    break;
                // Posted before every new goods request, so that changing category starts from an
                // empty list, an empty basket and a zero basket count and total.
                case 20:
                    cartItems.clear();
                    products_checked.clear();
                    products.clear();
                    adapter.update(products);
                    adapter.notifyDataSetChanged();
                    product_num = 0;
                    product_price = 0;
                    break;
                // types was filled in place by httpLoadClassify, and it is the same list given to
                // adapter_type in initUI; rebinding it and remeasuring lv_type shows the
                // categories.
                case GET_CLASSIFY:
                    adapter_type.setData(types);
                    DataUtil.setListViewHeight(lv_type);
                    break;
                // Applies the fields parsed by httpLoadShopData and then starts the goods load.
                // Because the goods load is started from here, the goods list waits for the shop
                // data and is rebuilt on every resume.
                case GET_SHOPDATA: {
                    // Status "3" shows a closed label. Otherwise, unless the status is "2", a
                    // delivery flag other than 1 shows the paused label, and the detail dialog and
                    // the goods adapter are told that delivery is off.
                    if (businessStatus.equals("3")) {
                        tv_shopstatus.setText("[已结业]");
                    } else if (!businessStatus.equals("2")
                            && dispatchStatus != 1) {
                        tv_shopstatus.setText("[暂停配送]");
                        dialog_detail.setDispatch(false);
                        adapter.setDispatch(false);
                    }
                    if (shopName != "") {
                        shop_name.setText(shopName);
                    }
                    ImagePagerAdapter adapter_advert = new ImagePagerAdapter(
                            ProductActivity.this, picUrls);
                    // The flow loops only when there is more than one image. The starting
                    // selection is the image count times 1000, for example 3000 for three images,
                    // a position that is a multiple of the image count.
                    if (picUrls.size() > 1) {
                        adapter_advert.setInfiniteLoop(true);
                    } else {
                        adapter_advert.setInfiniteLoop(false);
                    }
                    vf_advert.setAdapter(adapter_advert);
                    vf_advert.setmSideBuffer(picUrls.size());
                    vf_advert.setFlowIndicator(indicator);
                    vf_advert.setTimeSpan(4500);
                    vf_advert.setSelection(picUrls.size() * 1000);
                    shop_time.setText("营业时间："
                            + business_hoursStr.replaceAll(" ", ""));
                    ratingBar.setRating(ratingbar_nums);
                    shop_rating.setText(String.valueOf(ratingbar_nums));
                    // A score below 0.1 is treated as no rating, and both rating views are hidden.
                    if (ratingbar_nums < 0.1) {
                        ratingBar.setVisibility(View.INVISIBLE);
                        shop_rating.setVisibility(View.INVISIBLE);
                    }
                    // min_amountStr is parsed as a double and rangeStr as an int; zero or less
                    // shows the unlimited text. Example: "20" shows 20元起送, while "0" shows 不限起送金额.
                    if (Double.parseDouble(min_amountStr) <= 0) {
                        shop_price.setText("不限起送金额");
                    } else {
                        shop_price.setText(min_amountStr + "元起送");
                    }
                    if (Integer.parseInt(rangeStr) <= 0) {
                        shop_distance.setText("不限起送范围");
                    } else {
                        shop_distance.setText(rangeStr + "公里内配送");
                    }
                    shop_address.setText(address);
                    // Already collected: only the icon is set. Otherwise, when opened from a scan,
                    // the icon is clicked once in code, which goes through onClick's login check
                    // and then attentionShop.
                    if (isAttention) {
                        iv_collect.setImageResource(R.drawable.nsdk_drawable_rg_ic_get_return_night);
                    } else if (isScan) {
                        iv_collect.performClick();
                        isScan = false;
                    }
                    // Fee text is written only when delivery is open: a positive fee shows its
                    // amount, and zero or less shows free delivery.
                    if (dispatchStatus == 1) {
                        if (dispatchFee > 0) {
                            shop_fee.setText("配送费：" + dispatchFee + "元");
                        } else {
                            shop_fee.setText("免配送费");
                        }
                    }
                    // Passing 1 posts message 20 first, so products and the basket are emptied
                    // before the new goods arrive.
                    httpLoadProductList(1);
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏

        // Follows requestWindowFeature because the platform rejects window features requested
        // after content has been set.
        setContentView(com.dravanix.activity.R.layout.activity_product);
        is_detail = getIntent().getBooleanExtra("is_detail", false);
        isScan = getIntent().getBooleanExtra("isScan", false);
        businessStatus = getIntent().getStringExtra("businessStatus");
        if (StringUtil.isEmpty(businessStatus)) {
            businessStatus = "1";
        }
        // Used to add and remove the floating category overlay, which is a separate window.
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        context = this;
        initUI();

    }

    /**
     * Reports whether the launching intent carries a non-empty tableId extra; addToCartAndGo then
     * uploads with type "1" instead of "0". The id itself is only logged.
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

    /**
     * The lists are created before the adapters so the adapters, the handler and the network
     * callbacks all share these same list objects. The spinner shown at the end is hidden by the
     * first handler case that calls loading.cancel.
     */
    private void initUI() {
        types = new ArrayList<ProductType>();
        products = new ArrayList<Product>();
        carts = new ArrayList<AddShoppingCart>();
        cartids = new ArrayList<Cartid>();
        adapter = new ProductAdapter(enable, this, false);
        adapter.setLayoutInflater(this.getLayoutInflater());
        adapter.update(products);
        adapter.setCallBack(this);
        adapter_type = new ProductTypeAdapter(this);
        adapter_type.setData(types);

        top_layout = (RelativeLayout) findViewById(R.string.nsdk_string_dl_state_wifi_error);
        scrollView = (CustomScrollView) findViewById(com.dravanix.activity.R.id.sv_product);
        iv_collect = (ImageView) findViewById(com.dravanix.activity.R.id.iv_collect);

        shop_address = (TextView) findViewById(com.dravanix.activity.R.id.tv_shop_address);
        shop_distance = (TextView) findViewById(com.dravanix.activity.R.id.tv_shop_distance);
        shop_name = (TextView) findViewById(R.string.nsdk_string_dl_newver_dlg_title);

        shop_price = (TextView) findViewById(com.dravanix.activity.R.id.tv_shop_price);
        shop_rating = (TextView) findViewById(com.dravanix.activity.R.id.tv_shop_rating);
        shop_time = (TextView) findViewById(com.dravanix.activity.R.id.tv_shop_time);
        shop_fee = (TextView) findViewById(com.dravanix.activity.R.id.tv_shop_fee);
        tv_shopstatus = (TextView) findViewById(com.dravanix.activity.R.id.tv_shopstatus);
        ratingBar = (RatingBar) findViewById(com.dravanix.activity.R.id.shop_ratingbar);
        btn_back = (Button) findViewById(R.string.nsdk_string_rg_no_gps);
        vf_advert = (ViewFlow) findViewById(R.string.nsdk_string_common_alert_notification);
        indicator = (CircleFlowIndicator) findViewById(R.string.nsdk_string_common_alert_confirm);

        ll_search = (LinearLayout) findViewById(R.string.nsdk_string_rp_start_or_dest_invalid);
        ll_menu = (LinearLayout) findViewById(com.dravanix.activity.R.id.ll_list);
        lv_product = (ListView) findViewById(com.dravanix.activity.R.id.lv_product);
        lv_type = (ListView) findViewById(com.dravanix.activity.R.id.lv_type);
        btn_buy = (Button) findViewById(com.dravanix.activity.R.id.btn_buy);
        btn_shopcar_num = (Button) findViewById(com.dravanix.activity.R.id.btn_shopcart_num);
        total = (TextView) findViewById(com.dravanix.activity.R.id.tv_total);
        rl_shopcar = (RelativeLayout) findViewById(com.dravanix.activity.R.id.rl_shopcart);
        dialog_detail = new ProductDetailDialog(this);

        addShoppingCartDialog = new AddShoppingCartDialog(this);
        addShoppingCartDialog.setCallback(this);
        btn_back.setOnClickListener(this);
        iv_collect.setOnClickListener(this);

        rl_shopcar.setOnClickListener(this);
        btn_buy.setOnClickListener(this);
        ll_search.setOnClickListener(this);
        lv_product.setAdapter(adapter);
        lv_type.setAdapter(adapter_type);
        lv_product.setOnItemClickListener(this);
        adapter_type.setOnItemSelect(this);

        total.setText("￥0.0");
        loading = new Loading(this);
        loading.show();
        page = 1;
        // Categories are requested with an empty parentId for the shop id from the intent. The
        // reply appends to types, and the shop-data request started in onResume runs alongside
        // this one.
        httpLoadClassify(GET_CLASSIFY, "", getIntent().getStringExtra(
                "shop_id"));
        scrollView.setOnScrollListener(new MyScrollListener() {

            // Shows the floating category list once the scroll reaches the menu top, and removes
            // it when scrolled back above. The suspendView null checks keep the overlay from being
            // added twice. Example: with layoutTop 600, scrollY 650 shows the overlay and scrollY
            // 400 removes it.
            @Override
            public void onScroll(int scrollY) {
                // 上滑到
                if (scrollY >= layoutTop) {
                    if (suspendView == null) {
                        showSuspend();
                    }
                    isSusShow = true;
                    // 下滑到
                } else if (scrollY <= layoutHeight + layoutTop) {
                    if (suspendView != null) {
                        removeSuspend();
                    }
                    isSusShow = false;
                }
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        httpLoadShopData();
    }

    // 在显示到手机屏幕后，得到控件在父控件的顶部距离
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Views have no size yet during onCreate, so the sizes are read here and again on each
        // focus gain; before that, layoutTop and layoutHeight stay 0.
        if (hasFocus) {
            // 获取父控件顶部距离
            layoutHeight = scrollView.getHeight();
            layoutTop = ll_menu.getTop();
            myScrollViewTop = scrollView.getTop();
            MyApplication.getInstance().logout("listview--" + layoutTop);
        }
    }

    /**
     * 隐藏浮动窗口
     */
    private void removeSuspend() {
        // Nulls suspendView after removal so the scroll listener can add a fresh overlay later.
        if (suspendView != null) {
            mWindowManager.removeView(suspendView);
            suspendView = null;
        }
    }

    // 显示浮出层
    @SuppressLint("InflateParams")
    private void showSuspend() {
        // Builds a separate ProductTypeAdapter over the same types list and highlights pos, so the
        // overlay and the side list show the same selection. Choosing in the overlay updates both
        // adapters and reloads goods the same way onItemSelect does.
        isSusShow = true;
        suspendView = LayoutInflater.from(this).inflate(
                com.dravanix.activity.R.layout.layout_product_type, null);

        ListView typelist = (ListView) suspendView.findViewById(com.dravanix.activity.R.id.lv_type);
        final ProductTypeAdapter typeAdapter = new ProductTypeAdapter(this);
        typeAdapter.setData(types);
        typelist.setAdapter(typeAdapter);
        typeAdapter.update(pos);
        typeAdapter.setOnItemSelect(new ProductTypeAdapter.OnItemSelect() {
            @Override
            public void onItemSelect(int position) {
                pos = position;
                typeAdapter.update(pos);
                adapter_type.update(pos);
                goodType = types.get(pos).getMerchandiseTypeId();
                loading.show();
                httpLoadProductList(1);
            }
        });

        // Built only the first time. The width (the side list's measured width) and height
        // (layoutHeight) captured then are reused for later overlays, including those of later
        // instances of this activity.
        if (suspendLayoutParams == null) {
            suspendLayoutParams = new WindowManager.LayoutParams();
            suspendLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            suspendLayoutParams.format = PixelFormat.RGBA_8888;
            // 不抢焦点
            suspendLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            suspendLayoutParams.gravity = Gravity.LEFT;

            // 设置悬浮窗口长宽数据
            suspendLayoutParams.width = lv_type.getMeasuredWidth();
            suspendLayoutParams.height = layoutHeight;

            suspendLayoutParams.x = 0;
            suspendLayoutParams.y = 0;
        }
        // If addView throws, suspendView is reset to null so the next scroll past the threshold
        // tries again.
        try {
            mWindowManager.addView(suspendView, suspendLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            suspendView = null;
        }

    }

    /**
     * Reloads shop details; picUrls is replaced by a new list before the shop images are added
     * again.
     */
    private void httpLoadShopData() {
        // The sign is made from the same userId and shop id sent in the body.
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("shopId", getIntent().getStringExtra("shop_id"));
        mHashMap.put("userId", MyApplication.getInstance()
                .getSharedPreferences().getString("userId"));
        mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance()
                .getSharedPreferences().getString("userId"), getIntent()
                .getStringExtra("shop_id")));
        AsyncRunner.getInstance().request(Contacts.SHOP_INFO_BY_ID, "POST",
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
                                JSONObject jsonObject1 = new JSONObject(
                                        jsonObject.getString("erpShop"));
                                ratingbar_nums = (float) (jsonObject1
                                        .getDouble("score"));
                                business_hoursStr = getJsonString(jsonObject1,
                                        "businessHours");
                                rangeStr = getJsonString(jsonObject1, "range");
                                shop_imgStr = Contacts.FILE_ADDRESS
                                        + getJsonString(jsonObject1, "logoUrl");
                                rangeStr = getJsonString(jsonObject1, "range");
                                address = getJsonString(jsonObject1, "address");
                                shopName = getJsonString(jsonObject1, "shopName");
                                // Optional keys leave earlier values in place when absent.
                                // isAttention is only raised in this method, so a reply without
                                // isCollect "1" does not clear an earlier true.
                                if (jsonObject1.has("minAmount"))

                                    min_amountStr = getJsonString(jsonObject1,
                                            "minAmount");
                                if (jsonObject1.has("dispatchFee"))
                                    dispatchFee = jsonObject1
                                            .getInt("dispatchFee");
                                if (jsonObject1.has("dispatchStatus"))
                                    dispatchStatus = jsonObject1
                                            .getInt("dispatchStatus");
                                if (jsonObject1.has("isCollect")) {
                                    String collect = jsonObject1
                                            .getString("isCollect");
                                    if ("1".equals(collect)) {
                                        isAttention = true;
                                    }
                                }
                                picUrls = new ArrayList<String>();
                                if (jsonObject1.has("erpShopImages")) {
                                    JSONArray jsonArray_images = jsonObject1
                                            .getJSONArray("erpShopImages");
                                    for (int i = 0; i < jsonArray_images
                                            .length(); i++) {
                                        picUrls.add(Contacts.FILE_ADDRESS
                                                + jsonArray_images
                                                .getJSONObject(i).getString(
                                                        "imageUrl"));
                                    }

                                }
                                // The logo is used as the single carousel image when the reply
                                // lists no shop images.
                                if (picUrls.size() <= 0) {
                                    picUrls.add(shop_imgStr);
                                }
                                sendToHandler(GET_SHOPDATA, "成功");
                            } else {
                                sendToHandler(0,
                                        jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendToHandler(0, "数据解析异常!");
                        }

                    }

                });
    }

    /**
     * Returns the value as a string, or null when the key is absent or getString throws;
     * GET_SHOPDATA's replaceAll and parseInt calls on these values need the keys to be present.
     */
    public String getJsonString(JSONObject jsonObject_obj, String key) {
        String result = null;

        if (jsonObject_obj.has(key)) {
            try {
                result = jsonObject_obj.getString(key);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Type 1 means a fresh load: message 20 is posted before the request, and since the handler
     * runs messages in order, the list is emptied before the reply's message 1 appends. The sign
     * is built from the same pageSize, page, goodType, coordinates, shop id and sort values sent
     * in the body.
     */
    private void httpLoadProductList(int type) {
        if (type == 1) {
            sendToHandler(20, "");
        }
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("terminalId", MyApplication.terminalID);
        mHashMap.put("pageSize", pagesize);
        mHashMap.put("currentPage", page);
        mHashMap.put("goodType", goodType);
        mHashMap.put("regionId", "");
        mHashMap.put("distance", "");
        mHashMap.put("lng", Contacts.lon);
        mHashMap.put("lat", Contacts.lat);
        mHashMap.put("sort", sortId);
        mHashMap.put("userId", MyApplication.getInstance()
                .getSharedPreferences().getString("userId"));
        mHashMap.put("shopType", "");
        mHashMap.put("cityId", "");
        mHashMap.put("barCode", "");
        mHashMap.put("shopId", getIntent().getStringExtra("shop_id"));
        mHashMap.put("goodName", "");
        mHashMap.put("sign", MD5Util.createSign(pagesize, page, goodType, "",
                "", Contacts.lon, Contacts.lat,
                getIntent().getStringExtra("shop_id"), "", "", sortId, "", ""));
        AsyncRunner.getInstance().request(Contacts.GOODS_LIST, "POST",
                mHashMap.entrySet(), new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0,
                                "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            MyApplication.getInstance().logout(values);
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("code").equals("1")) {
                                totals = Integer.valueOf(jsonObject
                                        .getString("totals"));
                                cartNums = String.valueOf(jsonObject
                                        .getInt("cartNums"));
                                JSONArray jsonArray = new JSONArray(jsonObject
                                        .getString("goodsList"));
                                // Each goods entry becomes a Product with quantity "0". Optional
                                // keys are skipped when absent, the image path is the file address
                                // plus "/200" plus picDefault, and a present unitName is stored
                                // with a leading "/".
                                ArrayList<Product> ps = new ArrayList<Product>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Product product = new Product();

                                    if (jsonArray.getJSONObject(i).has(
                                            "merchandiseId"))
                                        product.setProduct_Id(jsonArray
                                                .getJSONObject(i).getString(
                                                        "merchandiseId"));
                                    if (jsonArray.getJSONObject(i).has(
                                            "picDefault"))
                                        product.setProduct_Img(Contacts.FILE_ADDRESS
                                                + "/200"
                                                + jsonArray
                                                .getJSONObject(i)
                                                .getString("picDefault"));
                                    if (jsonArray.getJSONObject(i).has(
                                            "merchandiseName"))
                                        product.setProduct_Name(jsonArray
                                                .getJSONObject(i).getString(
                                                        "merchandiseName"));
                                    if (jsonArray.getJSONObject(i).has("price"))
                                        product.setProduct_Price(String
                                                .valueOf(jsonArray
                                                        .getJSONObject(i)
                                                        .getDouble("price")));
                                    product.setProduct_Num("0");
                                    if (jsonArray.getJSONObject(i).has(
                                            "shopName"))
                                        product.setShop_name(jsonArray
                                                .getJSONObject(i).getString(
                                                        "shopName"));
                                    if (jsonArray.getJSONObject(i)
                                            .has("mktprice"))
                                        product.setOrg_price(jsonArray
                                                .getJSONObject(i).getDouble(
                                                        "mktprice"));
                                    if (jsonArray.getJSONObject(i).has("sales"))
                                        product.setSales(String
                                                .valueOf(jsonArray
                                                        .getJSONObject(i)
                                                        .getInt("sales")));
                                    if (jsonArray.getJSONObject(i).has("buy"))
                                        product.setBuy(jsonArray
                                                .getJSONObject(i)
                                                .getString("buy"));
                                    if (jsonArray.getJSONObject(i).has("brief"))
                                        product.setIntro(jsonArray
                                                .getJSONObject(i).getString(
                                                        "brief"));

                                    if (jsonArray.getJSONObject(i).has(
                                            "unitName"))
                                        product.setUnitName("/" + jsonArray
                                                .getJSONObject(i).getString(
                                                        "unitName"));
                                    if (jsonArray.getJSONObject(i).has(
                                            "templateid"))
                                        product.setTemplateid(jsonArray
                                                .getJSONObject(i).getString(
                                                        "templateid"));
                                    if (jsonArray.getJSONObject(i).has(
                                            "isCollect")) {
                                        String collect = jsonArray
                                                .getJSONObject(i).getString(
                                                        "isCollect");

                                        product.setIsCollect(collect);
                                    }
                                    ps.add(product);
                                }

                                // The list is sent as msg.obj with code 1, the one message whose
                                // obj is not a String.
                                Message message = handler.obtainMessage();
                                message.obj = ps;
                                message.what = 1;
                                handler.sendMessage(message);
                            } else {
                                sendToHandler(0,
                                        jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendToHandler(0, "数据解析异常!");
                        }

                    }

                });
    }

    /**
     * Requests the goods list with empty coordinates and the city id to read cartNums. Success is
     * posted as code 100, which falls to the handler's default case.
     */
    private void httpLoadCardNums() {
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("terminalId", MyApplication.terminalID);
        mHashMap.put("model", MyApplication.model);
        mHashMap.put("pageSize", pagesize);
        mHashMap.put("currentPage", page);
        mHashMap.put("goodType", goodType);
        mHashMap.put("regionId", "");
        mHashMap.put("distance", "");
        mHashMap.put("lng", "");
        mHashMap.put("lat", "");
        mHashMap.put("sort", sortId);
        mHashMap.put("userId", MyApplication.getInstance()
                .getSharedPreferences().getString("userId"));
        mHashMap.put("shopType", "");
        mHashMap.put("cityId", Contacts.cityId);
        mHashMap.put("barCode", "");
        mHashMap.put("shopId", getIntent().getStringExtra("shop_id"));
        mHashMap.put("goodName", "");
        mHashMap.put("sign", MD5Util.createSign(pagesize, page, goodType, "",
                "", "", "", getIntent().getStringExtra("shop_id"),
                Contacts.cityId, "", sortId, "", ""));

        AsyncRunner.getInstance().request(Contacts.GOODS_LIST, "POST",
                mHashMap.entrySet(), new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0,
                                "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            MyApplication.getInstance().logout(values);
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("code").equals("1")) {
                                cartNums = String.valueOf(jsonObject
                                        .getInt("cartNums"));

                                sendToHandler(100, "成功");
                            } else {
                                sendToHandler(0,
                                        jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendToHandler(0, "数据解析异常!");
                        }

                    }

                });
    }

    /**
     * Appends each entry of goodsTypeList to types and then posts the caller's what code. Each
     * entry needs shopId, merchandiseTypeId and merchandiseTypeName; a missing key throws, leaves
     * earlier entries in types and is reported as a parse error.
     */
    private void httpLoadClassify(final int what, String parentId, String shopId) {
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("terminalId", MyApplication.terminalID);
        mHashMap.put("model", MyApplication.model);
        mHashMap.put("sign", MD5Util.createSign(shopId, parentId));
        mHashMap.put("parentId", parentId);
        mHashMap.put("shopId", shopId);

        AsyncRunner.getInstance().request(Contacts.SHOP_GOODSTYPE, "POST",
                mHashMap.entrySet(), new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0,
                                "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            MyApplication.getInstance().logout(values);
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("code").equals("1")) {
                                JSONArray jsonArray = new JSONArray(
                                        jsonObject.getString("goodsTypeList"));

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ProductType productType = new ProductType();
                                    productType
                                            .setShopId(jsonArray
                                                    .getJSONObject(i)
                                                    .getString("shopId"));
                                    productType
                                            .setMerchandiseTypeId(jsonArray
                                                    .getJSONObject(i)
                                                    .getString(
                                                            "merchandiseTypeId"));
                                    productType
                                            .setMerchandiseTypeName(jsonArray
                                                    .getJSONObject(i)
                                                    .getString(
                                                            "merchandiseTypeName"));
                                    // Each category starts with a white row background, and its
                                    // parent id is set to its own type id.
                                    productType.setItemBgColor("#FFFFFF");
                                    productType
                                            .setParentId(jsonArray
                                                    .getJSONObject(i)
                                                    .getString(
                                                            "merchandiseTypeId"));

                                    types.add(productType);
                                }
                                sendToHandler(what, "成功");

                            } else {
                                sendToHandler(
                                        0,
                                        "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendToHandler(0, "数据解析异常!");
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.string.nsdk_string_rg_no_gps:
                finish();
                break;
            case R.string.nsdk_string_rp_start_or_dest_invalid:
                intent = new Intent(this, SearchAllActivity.class);
                startActivity(intent);
                break;
            case R.string.nsdk_string_rp_toast_network_unconnected:
                intent = new Intent(this, SearchProductActivity.class);
                intent.putExtra("shop_id", getIntent()
                        .getStringExtra("shop_id"));
                startActivity(intent);
                break;
            case com.dravanix.activity.R.id.iv_collect:
                // An empty or null loginSign counts as logged out and opens the login screen
                // instead of toggling the collect state.
                if ("".equals(MyApplication.getInstance()
                        .getSharedPreferences().getString("loginSign"))
                        || MyApplication.getInstance().getSharedPreferences()
                        .getString("loginSign") == null) {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (isAttention) {
                        loading.show();
                        quitAttention();
                    } else {
                        loading.show();
                        attentionShop();
                    }
                }
                break;
            case com.dravanix.activity.R.id.btn_buy:
                // Setting isGoOrder first makes message 2 open order confirmation after the upload
                // succeeds.
                isGoOrder = true;
                addToCartAndGo();
                break;

            case com.dravanix.activity.R.id.rl_shopcart:
                // The basket popup opens only when the basket holds at least one entry.
                if (products_checked.size() <= 0) {
                    Toast.makeText(this, "您还没有添加任何商品", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    openDialog();
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (MyApplication.getInstance().getSharedPreferences()
                .getString("loginSign") == null
                || "".equals(MyApplication.getInstance()
                .getSharedPreferences().getString("loginSign"))) {
            finish();
        } else {
            isGoOrder = false;
            addToCartAndGo();
        }
    }

    /**
     * Cancels the shop collection, sending type "1" with the shop id as itemId and a sign built
     * from loginSign and userId. Success posts code 6, which clears isAttention and resets the
     * icon.
     */
    private void quitAttention() {
        loading.show();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("userId", MyApplication.getInstance()
                .getSharedPreferences().getString("userId"));
        mHashMap.put("loginSign", MyApplication.getInstance()
                .getSharedPreferences().getString("loginSign"));
        mHashMap.put("type", "1");
        mHashMap.put("itemId", getIntent().getStringExtra("shop_id"));
        mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance()
                .getSharedPreferences().getString("loginSign"), MyApplication
                .getInstance().getSharedPreferences().getString("userId")));
        AsyncRunner.getInstance().request(Contacts.CANCEL_COLLECT, "POST",
                mHashMap.entrySet(), new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0,
                                "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            MyApplication.getInstance().logout(values);
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("code").equals("1")) {
                                sendToHandler(6, "数据获取成功！");
                            } else {
                                sendToHandler(0,
                                        jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendToHandler(0, "数据解析异常!");
                        }

                    }

                });
    }

    /**
     * Collects the shop with the same type, itemId and sign as quitAttention. Success posts code
     * 5, which sets isAttention and the collected icon.
     */
    private void attentionShop() {
        loading.show();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("loginSign", MyApplication.getInstance()
                .getSharedPreferences().getString("loginSign"));
        mHashMap.put("userId", MyApplication.getInstance()
                .getSharedPreferences().getString("userId"));
        mHashMap.put("type", "1");
        mHashMap.put("itemId", getIntent().getStringExtra("shop_id"));
        mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance()
                .getSharedPreferences().getString("loginSign"), MyApplication
                .getInstance().getSharedPreferences().getString("userId")));
        AsyncRunner.getInstance().request(Contacts.COLLECT, "POST",
                mHashMap.entrySet(), new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0,
                                "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            MyApplication.getInstance().logout(values);
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("code").equals("1")) {
                                sendToHandler(5, "关注成功");
                            } else {
                                sendToHandler(0,
                                        jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendToHandler(0, "数据解析异常!");
                        }

                    }

                });
    }

    /**
     * Turns the basket into upload lines and skips entries whose quantity is 0 or less. Example:
     * basket A=2 and B=0 uploads one line, A×2. The upload uses type "1" when a tableId was passed
     * and "0" otherwise.
     */
    private void addToCartAndGo() {
        if ("".equals(MyApplication.getInstance().getSharedPreferences()
                .getString("loginSign"))
                || MyApplication.getInstance().getSharedPreferences()
                .getString("loginSign") == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            // carts is rebuilt from the basket on every call, so a retry after a failed upload
            // sends each line once.
            carts.clear();
            for (int i = 0; i < products_checked.size(); i++) {
                if (Integer.valueOf(products_checked.get(i).getProduct_Num()) > 0) {
                    AddShoppingCart cart = new AddShoppingCart();
                    cart.setCart_Id(products_checked.get(i).getProduct_Id());
                    cart.setCart_Num(products_checked.get(i).getProduct_Num());
                    carts.add(cart);
                }

            }
            // Nothing to upload: buying shows a toast and stays, while leaving finishes without a
            // request.
            if (carts.size() <= 0) {
                if (isGoOrder)
                    Toast.makeText(this, "您还没有添加任何商品", Toast.LENGTH_SHORT)
                            .show();
                else
                    finish();
                return;
            }
            if (getTableId())
                addShoppingCart("1");
            else
                addShoppingCart("0");

        }
    }

    /**
     * Shows the basket in a popup as tall as the screen minus the buy button. Its rows use the
     * callback field, whose positions index products_checked. adapter_temp is created here, and
     * updateProduct's popup path refreshes it when a line drops to zero.
     */
    private void openDialog() {
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(com.dravanix.activity.R.layout.dialog_product_shopcar, null);
        ImageView close = (ImageView) view.findViewById(com.dravanix.activity.R.id.iv_close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        ListView list = (ListView) view.findViewById(com.dravanix.activity.R.id.lv_product_car);
        adapter_temp = new ProductTempAdapter(this);
        adapter_temp.setLayoutInflater(getLayoutInflater());
        adapter_temp.update(products_checked);
        adapter_temp.setCallBack(callback);
        list.setAdapter(adapter_temp);

        dialog = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                DataUtil.getScreenHeight(this) - btn_buy.getMeasuredHeight());
        dialog.setFocusable(true);
        // Outside touches together with a background drawable let a tap outside the popup dismiss
        // it.
        dialog.setOutsideTouchable(true);
        dialog.setBackgroundDrawable(new BitmapDrawable());
        dialog.showAtLocation(btn_buy, 0, 0, 0);
    }

    /**
     * 加入购物车
     */
    @SuppressLint("NewApi")
    private void addShoppingCart(String type) {
        loading.show();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("terminalId", MyApplication.terminalID);
        mHashMap.put("model", MyApplication.model);
        mHashMap.put("loginSign", MyApplication.getInstance()
                .getSharedPreferences().getString("loginSign"));
        mHashMap.put("userId", MyApplication.getInstance()
                .getSharedPreferences().getString("userId"));
        mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance()
                .getSharedPreferences().getString("loginSign"), MyApplication
                .getInstance().getSharedPreferences().getString("userId"), type));
        mHashMap.put("type", type);
        for (int i = 0; i < carts.size(); i++) {
            mHashMap.put("goods[" + i + "].merchandiseId", carts.get(i)
                    .getCart_Id());
            mHashMap.put("goods[" + i + "].nums", carts.get(i).getCart_Num());
        }
        AsyncRunner.getInstance().request(Contacts.CART_ADD, "POST",
                mHashMap.entrySet(), new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(3, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            Log.d("myTest", "the addShoppingCart values is"
                                    + values);
                            if (jsonObject.getString("code").equals("1")) {
                                // cartNums becomes the server's cart count, which message 2 stores
                                // in preferences.
                                cartNums = String.valueOf(jsonObject
                                        .getInt("cartNums"));
                                JSONArray jsonArray = new JSONArray(jsonObject
                                        .getString("cartIds"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Cartid cartid = new Cartid();
                                    cartid.setCart_Id(jsonArray.get(i)
                                            .toString());
                                    cartids.add(cartid);
                                }
                                sendToHandler(2, "加入成功");
                            } else {
                                sendToHandler(3, jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendToHandler(3, "数据解析异常!");
                        }
                    }
                });
    }

    /**
     * Keeps products and products_checked in step. With isTemp true (basket popup), temp's
     * quantity is copied to every goods entry with the same id, and temp leaves the basket at
     * zero. With false (main list, detail dialog, cart merge), the basket entry with that id is
     * updated or removed, and temp is appended when none is found.
     */
    private void updateProduct(Product temp, boolean isTemp) {
        if (isTemp) {
            for (int i = 0; i < products.size(); i++) {
                if (products.get(i).getProduct_Id()
                        .equals(temp.getProduct_Id())) {
                    products.get(i).setProduct_Num(temp.getProduct_Num());
                }
            }

            // Refreshes the main list so its rows show the quantities changed in the popup.
            adapter.update(products);

            if (Integer.parseInt(temp.getProduct_Num()) <= 0) {
                products_checked.remove(temp);
                adapter_temp.update(products_checked);
            }
        } else {
            // Example: basket holds A at 2; temp A at 0 removes A, temp A at 3 sets it to 3, and
            // temp B at 1 appends B.
            boolean isContain = false;
            for (int i = 0; i < products_checked.size(); i++) {
                if (products_checked.get(i).getProduct_Id()
                        .equals(temp.getProduct_Id())) {

                    if (Integer.parseInt(temp.getProduct_Num()) <= 0) {
                        // Removes index i, the stored entry with temp's id.
                        products_checked.remove(i);
                    } else
                        products_checked.get(i).setProduct_Num(
                                temp.getProduct_Num());
                    isContain = true;
                    break;
                }
            }

            if (!isContain)
                products_checked.add(temp);
        }
    }

    /**
     * Wraps a String as msg.obj. Every network callback except the goods-list reply reports
     * through here, so the view work happens in handleMessage.
     */
    public void sendToHandler(int what, String msg) {
        Message message = handler.obtainMessage();
        message.obj = msg;
        message.what = what;
        handler.sendMessage(message);
    }

    @Override
    public void addProduct(Float price, int position, String cart_id,
                           String cart_num) {
        if (dispatchStatus != 1) {
            Toast.makeText(context, "不可配送", Toast.LENGTH_SHORT).show();
        } else if (product_num < 99) {
            product_num++;
            product_price += price;
            DecimalFormat dt = (DecimalFormat) NumberFormat.getInstance();
            dt.applyPattern("0.00");
            btn_shopcar_num.setText("" + product_num);
            btn_shopcar_num.setVisibility(View.VISIBLE);
            total.setText("￥" + dt.format(product_price));
            products.get(position).setProduct_Num(cart_num);
            updateProduct(products.get(position), false);
        }
    }

    @Override
    public void decProduct(Float price, int position, String cart_id,
                           String cart_num) {
        product_num--;
        product_price -= price;
        DecimalFormat dt = (DecimalFormat) NumberFormat.getInstance();
        dt.applyPattern("0.00");
        if (product_num > 0) {
            btn_shopcar_num.setText("" + product_num);
        } else {
            btn_shopcar_num.setVisibility(View.INVISIBLE);
        }
        total.setText("￥" + dt.format(product_price));
        products.get(position).setProduct_Num(cart_num);
        updateProduct(products.get(position), false);
    }

    @Override
    public void showDetail(int position) {
        dialog_detail.setCallback(new ProductDetailDialog.ProductDetailCallback() {
            @Override
            public void desc(int pos) {
                product_num--;
                product_price -= Float.parseFloat(products.get(pos)
                        .getProduct_Price());
                DecimalFormat dt = (DecimalFormat) NumberFormat.getInstance();
                dt.applyPattern("0.00");
                if (product_num > 0) {
                    btn_shopcar_num.setText("" + product_num);
                } else {
                    btn_shopcar_num.setVisibility(View.INVISIBLE);
                }
                total.setText("￥" + dt.format(product_price));
                products.get(pos).setProduct_Num(String.valueOf(
                        Integer.parseInt(products.get(pos).getProduct_Num()) - 1));
                updateProduct(products.get(pos), false);
                adapter.update(products);
            }

            @Override
            public void add(int pos) {
                if (dispatchStatus != 1) {
                    Toast.makeText(context, "不可配送", Toast.LENGTH_SHORT).show();
                } else if (product_num < 99) {
                    product_num++;
                    product_price += Float.parseFloat(products.get(pos)
                            .getProduct_Price());
                    DecimalFormat dt = (DecimalFormat) NumberFormat.getInstance();
                    dt.applyPattern("0.00");
                    btn_shopcar_num.setText("" + product_num);
                    btn_shopcar_num.setVisibility(View.VISIBLE);
                    total.setText("￥" + dt.format(product_price));
                    products.get(pos).setProduct_Num(String.valueOf(
                            Integer.parseInt(products.get(pos).getProduct_Num()) + 1));
                    updateProduct(products.get(pos), false);
                    adapter.update(products);
                }
            }

            @Override
            public void attention(int pos, boolean isAttention) {
                if (isAttention) {
                    products.get(pos).setIsCollect("1");
                } else {
                    products.get(pos).setIsCollect("0");
                }
            }
        });
        Product temp = products.get(position);
        // The quantity string is parsed to int here, so it must be numeric; the goods parser sets
        // "0" for each product.
        dialog_detail.setData(temp.getProduct_Id(),
                Integer.parseInt(temp.getProduct_Num()), temp.getProduct_Name(),
                temp.getIntro(), temp.getProduct_Img(), temp.getProduct_Price(),
                temp.getUnitName(), temp.getSales(), position, temp.getIsCollect());
        dialog_detail.show();
    }

    /**
     * Loads the user's server cart for this shop. lat and lon hold their initial empty strings in
     * this class, and the sign is made from a single argument: loginSign joined with userId.
     */
    private void httpLoadShoppingCart() {
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("latitude", lat);
        mHashMap.put("longitude", lon);
        mHashMap.put("shopId", getIntent().getStringExtra("shop_id"));
        mHashMap.put("loginSign", MyApplication.getInstance()
                .getSharedPreferences().getString("loginSign"));
        mHashMap.put("userId", MyApplication.getInstance()
                .getSharedPreferences().getString("userId"));
        mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance()
                .getSharedPreferences().getString("loginSign")
                + MyApplication.getInstance().getSharedPreferences()
                .getString("userId")));
        AsyncRunner.getInstance().request(Contacts.CART_GOODS, "POST",
                mHashMap.entrySet(), new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0,
                                "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            MyApplication.getInstance().logout(
                                    "httpLoadShoppingCart----" + values);
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("code").equals("1")) {
                                JSONArray jsonArray = new JSONArray(jsonObject
                                        .getString("data"));
                                // data is a list of groups, each holding a goods array. Each goods
                                // line becomes a ShoppingCartItem, and a missing key throws, which
                                // is reported as a parse error.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONArray jsonArray_goods = new JSONArray(
                                            jsonArray.getJSONObject(i)
                                                    .getString("goods"));
                                    for (int j = 0; j < jsonArray_goods.length(); j++) {
                                        ShoppingCartItem cartItem = new ShoppingCartItem();
                                        cartItem.setProduct_Id(jsonArray_goods
                                                .getJSONObject(j).getString(
                                                        "merchandiseId"));
                                        cartItem.setCart_Id(jsonArray_goods
                                                .getJSONObject(j).getString(
                                                        "cartId"));
                                        cartItem.setProduct_Name(jsonArray_goods
                                                .getJSONObject(j).getString(
                                                        "merchandiseName"));
                                        cartItem.setProduct_Num(jsonArray_goods
                                                .getJSONObject(j).getString(
                                                        "nums"));
                                        cartNums = cartNums
                                                + Integer.parseInt(jsonArray_goods
                                                .getJSONObject(j)
                                                .getString("nums"));
                                        cartItem.setProduct_Price(jsonArray_goods
                                                .getJSONObject(j).getString(
                                                        "price"));
                                        cartItem.setOrg_price(jsonArray_goods
                                                .getJSONObject(j).getDouble(
                                                        "mktprice"));
                                        cartItem.setProduct_Img(Contacts.FILE_ADDRESS
                                                + "/200"
                                                + jsonArray_goods
                                                .getJSONObject(j)
                                                .getString("picdefault"));
                                        // cartItems is emptied by message 20 before each goods
                                        // load, so a reload merges the cart lines only once.
                                        cartItems.add(cartItem);
                                    }
                                }
                                // Code 12 merges these lines into products and the basket.
                                sendToHandler(12, "成功");
                            } else {
                                sendToHandler(0,
                                        jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendToHandler(0, "数据解析异常!");
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The overlay is a separate window, so it is removed here as well as in onStop.
        removeSuspend();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Removing the overlay when the activity stops keeps it from staying on screen over the
        // next activity; the scroll listener adds it again after returning.
        removeSuspend();
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    @Override
    public void onItemSelect(int arg2) {
        pos = arg2;
        adapter_type.update(pos);
        goodType = types.get(pos).getMerchandiseTypeId();
        loading.show();
        httpLoadProductList(1);
    }

    @Override
    public void goShoppingconfirm() {
    }

}
