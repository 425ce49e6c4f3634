/*
 * Runs a search screen that looks up either shops or products by the text in the search box and
 * shows the results in pull-to-refresh lists that load more pages as you scroll. A search can
 * start from the search button, the keyboard's search key, a tap on a history row, a change of
 * search type or a scan result. Each of these sets type_id and calls onRefresh, which resets page
 * and calls httpSearchShop or httpSearchProduct. Those post a signed form through AsyncRunner,
 * parse the JSON reply and send the rows to handler, which adds them to nearbies or products on
 * the main thread. Past searches are kept in the Log_Search table through SQLHandle, and a bulk
 * action sends products with a non-zero quantity to the cart.
 */
package com.brinetro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.brinetro.activity.my.LoginActivity;
import com.brinetro.adapter.NearbyAdapter;
import com.brinetro.adapter.ProductAdapter;
import com.brinetro.adapter.SearchHistoryAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.AddShoppingCart;
import com.brinetro.bean.Nearby;
import com.brinetro.bean.Product;
import com.brinetro.bean.SearchHistory;
import com.brinetro.bean.SearchType;
import com.brinetro.db.SQLHandle;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.popwindow.SearchTypePopWindow;
import com.brinetro.pulltorefresh.PullToRefreshBase;
import com.brinetro.pulltorefresh.PullToRefreshListView;
import com.brinetro.util.CommonUtil;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.util.SortByDistance;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the click, item-click, refresh, last-item, search-type, product-quantity and
 * history-delete callbacks, so this one instance receives every event from its views, adapters and
 * popup and sends each to the matching search or history step.
 */
@SuppressLint("NewApi")
public class SearchAllActivity extends Activity implements View.OnClickListener,
    AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
    PullToRefreshBase.OnLastItemVisibleListener,
    SearchTypePopWindow.Callback, ProductAdapter.ProductAdapterCallback,
    SearchHistoryAdapter.SearchHistoryCallback

{
  /**
   * Text of the toast shown when a request fails in transport, via the onException callbacks.
   */
  private static final String COMMEN_ERROR =
      "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.";
  Intent intent;
  CommonUtil commonUtil;
  private boolean flag = false;
  List<Nearby> nearbies;
  List<Product> products;
  PullToRefreshListView shop_pull_list;
  PullToRefreshListView product_pull_list;
  NearbyAdapter shopadapter;
  ProductAdapter productAdapter;
  ImageView back_btn;
  EditText search_et;
  TextView search_btn;
  ListView shop_list;
  ListView product_list;
  Loading loading;
  /**
   * The current 1-based result page. onRefresh sets it to 1 and onLastItemVisible raises it before
   * a paging request. A failed paging request lowers it again, but never below 1.
   */
  int page = 1;
  int pagesize = 10;
  /**
   * Stamp for the current fresh search. It is raised for each page-1 search and on each change of
   * type. Each request keeps the value it started with and sends it back as msg.arg1, and handler
   * case 1 drops any reply whose stamp no longer matches. Example: search A runs with stamp 1,
   * then search B runs with stamp 2, so A's late reply with arg1=1 is ignored.
   */
  int searchSeq = 0;
  /**
   * "1" selects the shop search. Every other value (the popup uses "0", history and scans use "2")
   * selects the product search.
   */
  private String type_id = "1";
  TextView type;// search type
  ArrayList<SearchType> types;
  SearchTypePopWindow searchTypePopWindow;
  /**
   * Total row count from the latest successful reply, used by onLastItemVisible to decide whether
   * another page exists.
   */
  int totals;
  RelativeLayout cartLayout;
  /**
   * Running item count and price sum for the cart bar, changed by addProduct/decProduct and reset
   * to zero when a fresh product search starts.
   */
  int product_num = 0;
  /**
   * Barcode set from a scan result and sent as barCode with every later product search.
   */
  String keyword = "";
  float product_price = 0.0f;
  TextView numTxt, priceTxt;
  Button add_shoppingcart_btn;
  List<AddShoppingCart> carts;
  int REQUESTCODE = 100;
  SQLHandle sqlHandle;
  RelativeLayout rl_shop_list, rl_product_list, rl_history;
  ListView history_list;
  List<SearchHistory> searchHistorys;
  SearchHistoryAdapter searchHistoryAdapter;
  Button clear_history_btn;
  @Override
  protected void onCreate(Bundle arg0) {
    super.onCreate(arg0);
    MyApplication.getInstance().addActivity(this);
    setContentView(R.layout.nsdk_layout_rg_exitdialog_text);
    // Created before initUI because initUI may call showHistoryList, which queries the database at
    // once.
    sqlHandle = new SQLHandle(this);// 数据库操作类初始化
    initUI();

  }

  private void initUI() {
    loading = new Loading(this);
    loading.setCancelable(true);
    commonUtil = new CommonUtil(SearchAllActivity.this);
    rl_history = (RelativeLayout)
        findViewById(R.string.nsdk_string_rp_toast_offline_avoid_tafficjam_error);
    rl_shop_list = (RelativeLayout)
        findViewById(R.string.nsdk_string_rp_toast_calc_route_failed);
    rl_product_list = (RelativeLayout)
        findViewById(R.string.nsdk_string_rp_toast_fail_wrong_version);
    clear_history_btn = (Button) findViewById(R.string.nsdk_string_rp_toast_set_end_failed);
    back_btn = (ImageView) findViewById(R.string.nsdk_string_rg_no_gps);
    back_btn.setOnClickListener(this);
    clear_history_btn.setOnClickListener(this);
    search_btn = (TextView) findViewById(R.string.nsdk_string_rp_toast_network_unconnected);
    search_et = (EditText) findViewById(R.string.nsdk_string_rp_toast_loc_invalid);
    search_et.setFocusable(true);

    // When the box becomes empty, the history panel is shown again. Non-empty text leaves the
    // panel as it is.
    search_et.addTextChangedListener(new TextWatcher() {
      public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        if (search_et.getText() == null || "".equals(search_et.getText().toString())) {
          showHistoryList();
        }
      }

      public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
      }

      public void afterTextChanged(Editable arg0) {
      }
    });

    /**
     * 搜索点击事件
     */
    search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // && binds tighter than ||, so the test is either the IME search action, or a non-null key
        // event whose key is Enter.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null)
            && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
          // Sends the key through the search button's click path, so the same empty-text check,
          // history saving and loading guard apply.
          search_btn.performClick();
          return true;
        }
        return false;
      }
    });
    // Asks for the soft keyboard on the search box as soon as the screen opens.
    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    im.showSoftInput(search_et, 0);// 开启键盘

    search_btn.setOnClickListener(this);
    nearbies = new ArrayList<Nearby>();
    shopadapter = new NearbyAdapter(SearchAllActivity.this);
    shop_pull_list = (PullToRefreshListView)
        findViewById(R.string.nsdk_string_rp_toast_fail_low_version);
    history_list = (ListView) findViewById(R.string.nsdk_string_rp_toast_route_node_not_complete);
    searchHistorys = new ArrayList<SearchHistory>();
    searchHistoryAdapter = new SearchHistoryAdapter(SearchAllActivity.this);
    searchHistoryAdapter.setLayoutInflater(getLayoutInflater());
    searchHistoryAdapter.update(searchHistorys);
    history_list.setAdapter(searchHistoryAdapter);
    searchHistoryAdapter.setCallBack(SearchAllActivity.this);
    type = (TextView) findViewById(R.string.nsdk_string_rp_on2off_network_error);
    type.setOnClickListener(this);
    shopadapter.setLayoutInflater(getLayoutInflater());
    shopadapter.update(nearbies);
    // The pull-to-refresh widget wraps a ListView. The adapter, item clicks and context menu are
    // attached to that inner list.
    shop_list = shop_pull_list.getRefreshableView();
    registerForContextMenu(shop_list);
    shop_list.setAdapter(shopadapter);
    shop_pull_list.setOnRefreshListener(this);
    shop_pull_list.setOnLastItemVisibleListener(this);
    shop_list.setOnItemClickListener(this);
    products = new ArrayList<Product>();
    product_pull_list = (PullToRefreshListView)
        findViewById(R.string.nsdk_string_rp_toast_fail_no_start);
    productAdapter = new ProductAdapter(true, SearchAllActivity.this, true);
    productAdapter.setLayoutInflater(getLayoutInflater());
    productAdapter.update(products);
    productAdapter.setCallBack(SearchAllActivity.this);
    product_list = product_pull_list.getRefreshableView();
    registerForContextMenu(product_list);
    product_list.setAdapter(productAdapter);
    product_list.setOnItemClickListener(l_product);
    product_pull_list.setOnRefreshListener(this);
    product_pull_list.setOnLastItemVisibleListener(this);
    // Builds the two choices for the type popup: id "1" for shops and id "0" for products.
    searchTypePopWindow = new SearchTypePopWindow(this, this);
    types = new ArrayList<SearchType>();
    SearchType type1 = new SearchType();
    type1.setId("1");
    type1.setName("商家");
    types.add(type1);
    SearchType type2 = new SearchType();
    type2.setId("0");
    type2.setName("商品");
    types.add(type2);
    cartLayout = (RelativeLayout) findViewById(R.string.nsdk_string_rp_toast_fail_no_stop);
    numTxt = (TextView) findViewById(R.string.nsdk_string_rp_toast_fail_wrong_coord);
    priceTxt = (TextView) findViewById(R.string.nsdk_string_rp_toast_fail_calc_fail);
    add_shoppingcart_btn = (Button) findViewById(R.string.nsdk_string_rp_toast_fail_calc_cancel);
    add_shoppingcart_btn.setOnClickListener(this);
    carts = new ArrayList<AddShoppingCart>();
    // A launch keyword longer than one character only fills the box and sets the type label; no
    // request is sent here. Example: "a" (length 1) falls through to the history panel instead.
    if (getIntent().getStringExtra("keyword") != null
        && getIntent().getStringExtra("keyword").length() > 1) {
      search_et.setText(getIntent().getStringExtra("keyword"));
      type_id = getIntent().getStringExtra("type_id");
      // A missing type_id extra falls back to the shop search.
      if (type_id == null) {
        type_id = "1";
      }
      if (type_id != null && "0".equals(type_id)) {
        type.setText("商品");
      } else {
        type.setText("商家");
      }
    } else {
      showHistoryList();
    }

    // A history tap restores the saved type, label and text, then starts a fresh search without
    // saving history again or showing the loading dialog. Rows saved with type "2" take the
    // product branch.
    history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        type_id = searchHistorys.get(arg2).getType();
        type.setText(searchHistorys.get(arg2).getTypeName());
        search_et.setText(searchHistorys.get(arg2).getSearchText());
        if (type_id.equals("1")) {
          onRefresh(shop_pull_list);
        } else {
          onRefresh(product_pull_list);
        }
      }
    });
  }

  /**
   * 填充历史记录
   */
  public void showHistoryList() {
    // Runs the query twice, once to test for rows and once for the list passed to the adapter.
    // Each call replaces searchHistorys.
    if (getSearchHistory().size() > 0) {
      searchHistoryAdapter.update(getSearchHistory());
      searchHistoryAdapter.notifyDataSetChanged();
      rl_history.setVisibility(View.VISIBLE);
    } else {
      rl_history.setVisibility(View.GONE);
    }
  }

  /**
   * 查找最近的历史记录
   */
  public List<SearchHistory> getSearchHistory() {
    // Returns at most five rows, highest id first.
    String sql = "select id,searchText,type,typeName from Log_Search order by id desc LIMIT 5";
    Cursor cursor = sqlHandle.findQuery(sql);
    // Replaces the field so the history click handler indexes the same list the adapter was last
    // given.
    searchHistorys = new ArrayList<SearchHistory>();
    while (cursor.moveToNext()) {
      SearchHistory searchHistory = new SearchHistory();
      searchHistory.setSearchText(cursor.getString(cursor.getColumnIndex("searchText")));
      searchHistory.setType(cursor.getString(cursor.getColumnIndex("type")));
      searchHistory.setId(cursor.getInt(cursor.getColumnIndex("id")));
      searchHistory.setTypeName(cursor.getString(cursor.getColumnIndex("typeName")));
      searchHistorys.add(searchHistory);
    }
    return searchHistorys;
  }

  /**
   * 保存历史
   */
  public void saveSearchHistory(String searchStr, String type, String typeName) {
    // Inserts only when no row has the same type and text. A repeated search keeps its old row and
    // id, so it does not move to the top of the recent list.
    if (!isHistoryExits(type, searchStr)) {
      String sql =
          "insert into Log_Search (searchText,type,typeName) values (?,?,?)";
      Object[] params = {searchStr, type, typeName};
      sqlHandle.insert(sql, params);
    }
  }

  /**
   * 判断记录是否已经存在
   */
  public boolean isHistoryExits(String type, String searchStr) {
    String sql = "select id from Log_Search where type=? and searchText=? ";
    String[] types = {type, searchStr};
    Cursor cursor = sqlHandle.findQuery(sql, types);
    // True when at least one row matches.
    return cursor.moveToNext();
  }

  /**
   * 删除历史记录
   */
  public void deleteSearchHistory(int id) {
    String sql = "delete from Log_Search where id=?";
    sqlHandle.deleteOne(sql, id);
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  public void onClick(View arg0) {
    // Branches on the clicked view's id. Ids not listed here do nothing.
    switch (arg0.getId()) {
      case R.string.nsdk_string_rg_no_gps:
        finish();
        break;

      case R.string.nsdk_string_rp_toast_network_unconnected:
        // The loading-dialog check blocks a second search while one is running. Both result lists
        // are cleared before the text is checked.
        if (!loading.isShowing()) {
          loading.show();
          nearbies.clear();
          shopadapter.notifyDataSetChanged();
          products.clear();
          productAdapter.notifyDataSetChanged();
          // Empty text closes the dialog and returns before any request or history write.
          if (search_et.getText().toString().equals("")) {
            ToastUtil.showToast(this, "请输入搜索的内容");
            loading.cancel();
            return;
          }
          // A shop search is saved with type "1". Any other type is saved as "2", so history taps
          // always replay it as a product search.
          if (type_id != null && type_id.equals("1")) {
            onRefresh(shop_pull_list);
            saveSearchHistory(search_et.getText().toString(), "1", "商家");
          } else {
            saveSearchHistory(search_et.getText().toString(), "2", "商品");
            onRefresh(product_pull_list);
          }
        }
        break;
      case R.string.nsdk_string_rp_on2off_network_error:
        searchTypePopWindow.setData(types);
        searchTypePopWindow.showAsDropDown(type);
        break;
      // Deletes every history row and hides the panel. The in-memory searchHistorys list is left
      // as it was.
      case R.string.nsdk_string_rp_toast_set_end_failed:
        String sql = "delete from Log_Search";
        sqlHandle.deleteAll(sql);
        rl_history.setVisibility(View.GONE);
        break;
      case R.string.nsdk_string_rp_toast_fail_calc_cancel: // 一键加入购物车
        // Rebuilds carts from the products whose quantity string parses above zero. A non-numeric
        // quantity makes Integer.valueOf throw here.
        carts.clear();
        for (int i = 0; i < products.size(); i++) {
          if (Integer.valueOf(products.get(i).getProduct_Num()) > 0) {
            AddShoppingCart cart = new AddShoppingCart();
            cart.setCart_Id(products.get(i).getProduct_Id());
            cart.setCart_Num(products.get(i).getProduct_Num());
            carts.add(cart);
          }
        }
        // With a login sign that is empty or null, the login screen opens for a result. Otherwise
        // the cart request is posted at once.
        if ("".equals(MyApplication.getInstance().getSharedPreferences().getString("loginSign"))
            || MyApplication.getInstance().getSharedPreferences().getString("loginSign") == null) {
          Intent intent = new Intent(this, LoginActivity.class);
          startActivityForResult(intent, 1);
        } else {
          httpAddShoppingCart();
        }
        break;
    }
  }

  /***
   * 一键加入购物车请求
   */
  private void httpAddShoppingCart() {
    // Skipped while the loading dialog is showing. The dialog is closed by handler case 0 or 2.
    if (!loading.isShowing()) {
      loading.show();
      HashMap<String, Object> mHashMap = new HashMap<String, Object>();
      mHashMap.put("terminalId", MyApplication.terminalID);
      mHashMap.put("model", MyApplication.model);
      mHashMap.put("loginSign", MyApplication.getInstance().
          getSharedPreferences().getString("loginSign"));
      mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
      // The signature is built from the stored login sign, the user id and the action type "0".
      mHashMap.put("sign",
          MD5Util.createSign(MyApplication.getInstance().
              getSharedPreferences().getString("loginSign"), MyApplication.getInstance().
                  getSharedPreferences().getString("userId"), "0"));
      mHashMap.put("type", "0");// 0-加入购物车
      // Goods are flattened into indexed keys. Two items give goods[0].merchandiseId,
      // goods[0].nums, goods[1].merchandiseId and goods[1].nums.
      for (int i = 0; i < carts.size(); i++) {
        mHashMap.put("goods[" + i + "].merchandiseId", carts.get(i).getCart_Id());
        mHashMap.put("goods[" + i + "].nums", carts.get(i).getCart_Num());
      }
      AsyncRunner.getInstance().request(Contacts.CART_ADD, "POST",
          mHashMap.entrySet(), new AsyncListener() {
            @Override
            public void onException(Object exceptionInfo) {
              sendToHandler(0, COMMEN_ERROR);
            }

            @Override
            public void onComplete(String values) {
              try {
                JSONObject jsonObject = new JSONObject(values);
                // Reply code "1" is sent to handler as what 2, a success toast. Any other code
                // sends the server's message as what 0.
                if (jsonObject.getString("code").equals("1")) {
                  sendToHandler(2, "加入成功");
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

  /**
   * 按商家查询
   */
  private void httpSearchShop(final int type) {
    flag = false;
    // type 0 is a fresh search: it raises searchSeq and queues what 20 so the shop list is cleared
    // before any reply is handled. type 1 is a next-page request that keeps the stamp, so its rows
    // are appended.
    if (type == 0) {
      searchSeq++;
      sendToHandler(20, "");
    }
    // Captured before the request so the reply can be matched against the stamp that was current
    // when it was sent.
    final int seq = searchSeq;
    HashMap<String, Object> mHashMap = new HashMap<String, Object>();
    mHashMap.put("pageSize", pagesize);
    mHashMap.put("currentPage", page);
    mHashMap.put("lng", Contacts.lon);
    mHashMap.put("lat", Contacts.lat);
    mHashMap.put("typeId", "");
    mHashMap.put("cityId", Contacts.cityId);
    mHashMap.put("shopName", search_et.getText().toString());
    mHashMap.put("speTypeId", "");
    mHashMap.put("sort", "2");
    mHashMap.put("distance", "");
    // The signature covers page size, page, location, city, search text and sort value "2", with
    // empty strings in the positions of the blank fields.
    mHashMap.put("sign",
        MD5Util.createSign(pagesize, page, "", Contacts.lon, Contacts.lat,
            Contacts.cityId, search_et.getText().toString(), "2", ""));
    rl_history.setVisibility(View.GONE);
    AsyncRunner.getInstance().request(Contacts.SHOP_LIST, "POST",
        mHashMap.entrySet(), new AsyncListener() {
          @Override
          public void onException(Object exceptionInfo) {
            // Undoes the page increment of a failed paging request so the next scroll asks for the
            // same page again. Example: a failed page 3 sets page back to 2.
            if (type != 0 && page > 1) page--;
            sendToHandler(0, COMMEN_ERROR);
          }

          @Override
          public void onComplete(String values) {
            try {
              MyApplication.getInstance().logout("httpSearchShop----" + values);
              JSONObject jsonObject = new JSONObject(values);
              if (jsonObject.getString("code").equals("1")) {
                final ArrayList<Nearby> newNearbies = new ArrayList<Nearby>();
                // totals arrives as a string and is parsed. A non-numeric value throws and goes to
                // the parse-error branch.
                totals = Integer.valueOf(jsonObject.getString("totals"));
                JSONArray jsonArray = new JSONArray(jsonObject.getString("shopList"));
                for (int i = 0; i < jsonArray.length(); i++) {
                  Nearby nearby = new Nearby();
                  nearby.setRatingbarNums(String.valueOf(jsonArray.getJSONObject(i)
                      .getDouble("score")));
                  nearby.setIsInBusiness(jsonArray.getJSONObject(i).getString("businessStatus"));
                  nearby.setDelivery_Amout(jsonArray.getJSONObject(i).getString("minAmount"));
                  nearby.setShop_Address(jsonArray.getJSONObject(i).getString("address"));
                  nearby.setDistance(jsonArray.getJSONObject(i).getString("distance"));
                  nearby.setRange(jsonArray.getJSONObject(i).getString("range"));
                  nearby.setSend_Out("0");
                  nearby.setShop_Id(jsonArray.getJSONObject(i).getString("shopId"));
                  // Image URL is the file server address, then "/200", then the logo path from the
                  // reply.
                  nearby.setShop_Img(Contacts.FILE_ADDRESS + "/200"
                      + jsonArray.getJSONObject(i).getString("logoUrl"));
                  nearby.setShop_Name(jsonArray.getJSONObject(i).getString("shopName"));
                  nearby.setSpe_Id(jsonArray.getJSONObject(i).getString("speId"));
                  nearby.setShop_type(jsonArray.getJSONObject(i).getString("templateid"));
                  newNearbies.add(nearby);
                }
                // Sorts only this page by distance. Pages are then appended, so rows from
                // different pages are not merged in distance order.
                Collections.sort(newNearbies, new SortByDistance());
                // what 1 carries the stamp in arg1 and the new rows in obj.
                handler.obtainMessage(1, seq, 0, newNearbies).sendToTarget();
              } else {
                if (type != 0 && page > 1) page--;
                sendToHandler(0, "获取失败");
              }
            } catch (Exception e) {
              e.printStackTrace();
              if (type != 0 && page > 1) page--;
              sendToHandler(0, "数据解析异常!");
            }
          }

        });
  }

  /**
   * 按商品查询
   */
  private void httpSearchProduct(final int type) {
    // Same paging and stamp rules as httpSearchShop. A fresh search queues what 21, which also
    // resets the cart counters and hides the cart bar.
    flag = true;
    if (type == 0) {
      searchSeq++;
      sendToHandler(21, "");
    }
    final int seq = searchSeq;
    HashMap<String, Object> mHashMap = new HashMap<String, Object>();
    mHashMap.put("terminalId", MyApplication.terminalID);
    mHashMap.put("model", MyApplication.model);
    mHashMap.put("pageSize", pagesize);
    mHashMap.put("currentPage", page);
    mHashMap.put("goodType", "");
    mHashMap.put("regionId", "");
    mHashMap.put("distance", "");
    mHashMap.put("lng", Contacts.lon);
    mHashMap.put("lat", Contacts.lat);
    mHashMap.put("sort", "-1");
    mHashMap.put("shopType", "");
    mHashMap.put("cityId", Contacts.cityId);
    mHashMap.put("shopId", "");
    // Sends the last scanned barcode alongside the typed name.
    mHashMap.put("barCode", keyword);
    String goodName = search_et.getText().toString();
    mHashMap.put("goodName", goodName);
    mHashMap.put("sign",
        MD5Util.createSign(pagesize, page, "", "", "", Contacts.lon,
            Contacts.lat, "", Contacts.cityId, "", "-1", goodName, keyword));
    rl_history.setVisibility(View.GONE);
    AsyncRunner.getInstance().request(Contacts.GOODS_LIST, "POST",
        mHashMap.entrySet(), new AsyncListener() {
          @Override
          public void onException(Object exceptionInfo) {
            if (type != 0 && page > 1) page--;
            sendToHandler(0, COMMEN_ERROR);
          }

          @Override
          public void onComplete(String values) {
            try {
              JSONObject jsonObject = new JSONObject(values);
              System.out.println("--->" + values);
              if (jsonObject.getString("code").equals("1")) {
                totals = Integer.valueOf(jsonObject.getString("totals"));
                JSONArray jsonArray = new JSONArray(jsonObject.getString("goodsList"));
                final List<Product> cacheProducts = new ArrayList<Product>();
                for (int i = 0; i < jsonArray.length(); i++) {
                  Product product = new Product();
                  product.setProduct_Id(jsonArray.getJSONObject(i).getString("merchandiseId"));
                  product.setProduct_Img(Contacts.FILE_ADDRESS + "/200"
                      + jsonArray.getJSONObject(i).getString("picDefault"));
                  product.setProduct_Name(jsonArray.getJSONObject(i).getString("merchandiseName"));
                  product.setProduct_Price(jsonArray.getJSONObject(i).getString("price"));
                  // Every result starts with quantity "0". The adapter callbacks and the cart
                  // button read this quantity.
                  product.setProduct_Num("0");
                  product.setOrg_price(jsonArray.getJSONObject(i).getDouble("mktprice"));
                  product.setShop_name(jsonArray.getJSONObject(i).getString("shopName"));
                  // shopId is the only optional field. Any other missing key throws and gives the
                  // parse-error toast.
                  if (jsonArray.getJSONObject(i).has("shopId")) {
                    product.setShopId(jsonArray.getJSONObject(i).getString("shopId"));
                  }
                  product.setSales(String.valueOf(jsonArray.getJSONObject(i).getInt("sales")));
                  // A non-empty unit is stored with a leading slash, so "box" becomes "/box".
                  if (!TextUtils.isEmpty(jsonArray.getJSONObject(i).getString("unitName"))) {
                    product.setUnitName("/" + jsonArray.getJSONObject(i).getString("unitName"));
                  }
                  product.setIsQuery(true);
                  product.setBuy(jsonArray.getJSONObject(i).getString("buy"));
                  product.setTemplateid(jsonArray.getJSONObject(i).getString("templateid"));
                  cacheProducts.add(product);
                }
                handler.obtainMessage(1, seq, 0, cacheProducts).sendToTarget();
              } else {
                if (type != 0 && page > 1) page--;
                sendToHandler(0, jsonObject.getString("message"));
              }
            } catch (Exception e) {
              e.printStackTrace();
              if (type != 0 && page > 1) page--;
              sendToHandler(0, "数据解析异常!");
            }
          }

        });
  }

  /**
   * Queues a message whose what code selects the handler branch and whose obj is the toast text.
   * The text is unused for 20 and 21.
   */
  public void sendToHandler(int what, String msg) {
    Message m = handler.obtainMessage();
    m.what = what;
    m.obj = msg;
    handler.sendMessage(m);
  }

  /**
   * Created during construction on the main thread, so handleMessage runs there and may touch
   * views and the result lists.
   */
  private Handler handler = new Handler() {
    public void handleMessage(android.os.Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 0:
          loading.cancel();
          // Which refresh spinner stops depends on the current type_id, not on which request
          // failed.
          if (type_id.equals("1")) {
            ToastUtil.showToast(SearchAllActivity.this, msg.obj.toString());
            shop_pull_list.onRefreshComplete();
          } else {
            ToastUtil.showToast(SearchAllActivity.this, msg.obj.toString());
            product_pull_list.onRefreshComplete();
          }

          break;

        case 1:// 查询成功
          // Drops replies from a search that a newer search or a type change has replaced.
          if (msg.arg1 != searchSeq) {
            break;
          }
          loading.cancel();
          if (type_id.equals("1")) {
            // Appends rows. For page 1, the list was already emptied by what 20, which was queued
            // before the request and so is handled first.
            nearbies.addAll((List<Nearby>) msg.obj);
            // The toast fires only when the whole list is still empty after appending, so an empty
            // later page shows nothing.
            if (nearbies.size() == 0) {
              ToastUtil.showToast(SearchAllActivity.this, "未找到与"
                  + search_et.getText().toString() + "相关的商家");
            }
            rl_product_list.setVisibility(View.GONE);
            rl_shop_list.setVisibility(View.VISIBLE);
            shopadapter.update(nearbies);
            shopadapter.notifyDataSetChanged();
            shop_pull_list.onRefreshComplete();
          } else {
            products.addAll((List<Product>) msg.obj);
            if (products.size() == 0) {
              ToastUtil.showToast(SearchAllActivity.this, "未找到与"
                  + search_et.getText().toString() + "相关的商品");
            }
            rl_shop_list.setVisibility(View.GONE);
            rl_product_list.setVisibility(View.VISIBLE);
            productAdapter.update(products);
            productAdapter.notifyDataSetChanged();
            product_pull_list.onRefreshComplete();
          }
          break;
        case 2:// 加入购物车成功
          loading.cancel();
          ToastUtil.showToast(SearchAllActivity.this, msg.obj.toString());
          break;
        // Clears the shop list for a fresh shop search before its reply arrives.
        case 20:// 商家查询,先清空数据
          nearbies.clear();
          shopadapter.update(nearbies);
          shopadapter.notifyDataSetChanged();
          break;
        // Clears the product list and the cart bar state for a fresh product search.
        case 21:
          products.clear();
          productAdapter.update(products);
          productAdapter.notifyDataSetChanged();
          product_num = 0;
          product_price = 0.0f;
          cartLayout.setVisibility(View.GONE);
          break;
      }
    }

  };

  private AdapterView.OnItemClickListener l_product = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
      // Uses position minus one as the index into products. The shop handler below does the same
      // with nearbies.
      DataUtil.goByProduct(SearchAllActivity.this, products.get(position - 1).getTemplateid(),
          products.get(position - 1).getProduct_Id(), products.get(position - 1).getShopId());
    }
  };

  public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
    Log.d("myTest", "the listView's itemClick");
    DataUtil.goByShop(SearchAllActivity.this, nearbies.get(position - 1).getShop_type(),
        nearbies.get(position - 1).getShop_Id());
  }

  public void showDetail(int pos) {

  }

  /**
   * 分类查询
   */
  @Override
  public void onItemClick(SearchType searchType) {
    // Switches type and raises searchSeq so replies still in flight are dropped. The shop list is
    // cleared here, and the product list is cleared when the new product search queues what 21.
    type_id = searchType.getId();
    type.setText(searchType.getName());
    nearbies.clear();
    shopadapter.notifyDataSetChanged();
    searchSeq++;
    productAdapter.update(products);
    productAdapter.notifyDataSetChanged();
    page = 1;
    // With empty text the type still changes but no search runs. No history is saved on this path.
    if (search_et.getText().toString().equals("")) {
      ToastUtil.showToast(this, "请输入搜索的内容");
    } else {
      if (type_id.equals("1")) {
        onRefresh(shop_pull_list);
      } else {
        onRefresh(product_pull_list);
      }
    }
  }

  public void addProduct(Float price, int position, String cart_id, String cart_num) {
    // Shows the cart bar and adds one unit at the given price. Example: two taps at 12.5 give a
    // count of 2 and a total of 25.0.
    cartLayout.setVisibility(View.VISIBLE);
    product_num++;
    product_price = product_price + price;
    numTxt.setText("" + product_num);
    priceTxt.setText("￥" + product_price);
    productAdapter.update(products);
    productAdapter.notifyDataSetChanged();
  }

  public void decProduct(Float price, int position, String cart_id, String cart_num) {
    // Removes one unit and its price, and hides the bar when the count reaches zero.
    product_num--;
    product_price = product_price - price;
    if (product_num == 0) {
      cartLayout.setVisibility(View.GONE);
    }
    numTxt.setText("" + product_num);
    priceTxt.setText("￥" + product_price);
    productAdapter.update(products);
    productAdapter.notifyDataSetChanged();
  }

  @Override
  public void decHistory(int id) {
    deleteSearchHistory(id);
    showHistoryList();
  }

  @Override
  public void onLastItemVisible() {
    // Loads another page while the rows fetched so far are fewer than totals. Example: page 2,
    // size 10, totals 25 gives 20 < 25, so page 3 is requested; then 30 ≥ 25 shows the no-more
    // toast.
    if (page * pagesize < totals) {
      if (type_id.equals("1")) {
        page = page + 1;
        httpSearchShop(1);
      } else {
        page = page + 1;
        httpSearchProduct(1);
      }
    } else {
      if (type_id.equals("1")) {
        ToastUtil.showToast(this, "没有商家了哦");
        shop_pull_list.onRefreshComplete();
      } else {
        ToastUtil.showToast(this, "没有商品了哦");
        product_pull_list.onRefreshComplete();
      }
    }
  }

  @Override
  public void onRefresh(PullToRefreshBase<ListView> refreshView) {
    // Ignores which list was pulled and searches by the current type_id from page 1.
    if (type_id.equals("1")) {
      page = 1;
      httpSearchShop(0);
    } else {
      page = 1;
      httpSearchProduct(0);
    }
  }

  @Override
  protected void onActivityResult(int arg0, int arg1, Intent arg2) {
    // Handles only request code 100 with result code 1. A result equal to the fixed marker "bbb"
    // shows an error toast. Any other result is taken as a barcode and starts a product search
    // with type "2".
    if (arg0 == REQUESTCODE && arg1 == 1) {
      if (arg2.getStringExtra("result").equals("bbb")) {
        ToastUtil.showToast(SearchAllActivity.this, "无法读取商家/用户/商品信息");
      } else {
        keyword = arg2.getStringExtra("result");
        search_et.setText(arg2.getStringExtra("result"));
        type.setText("商品");
        type_id = "2";
        onRefresh(product_pull_list);
      }
    }
    super.onActivityResult(arg0, arg1, arg2);
  }

}
