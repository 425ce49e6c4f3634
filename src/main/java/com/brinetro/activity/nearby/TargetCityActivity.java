/*
 * Shows a paged, filterable list of nearby shops and opens a detail screen matching each shop's
 * template when a row is tapped. On start it fills the category and feature filter lists from two
 * requests, builds the fixed sort and delivery-range lists, and loads the first page once a
 * latitude and longitude are known, either cached in Contacts or from a location fix. Filter
 * choices, pull-to-refresh and the retry button reload from page 1, and reaching the last row
 * requests the next page while more shops remain. Network callbacks never touch views directly:
 * they post numbered messages to the handler, which clears, appends to or replaces the list with
 * an error view and closes the loading dialog.
 */
package com.brinetro.activity.nearby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.brinetro.activity.ParentActivity;
import com.brinetro.activity.SearchAllActivity;
import com.brinetro.activity.house.HousePropertyActivity;
import com.brinetro.adapter.NearbyAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.Nearby;
import com.brinetro.bean.PopMyOrderDay;
import com.brinetro.community.CommunityServiceCenterDetailActivity;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.popwindow.MyOrderDayPopWindow;
import com.brinetro.pulltorefresh.PullToRefreshBase;
import com.brinetro.pulltorefresh.PullToRefreshListView;
import com.brinetro.util.Contacts;
import com.brinetro.util.DateUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.util.StringUtil;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TargetCityActivity extends ParentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static int CODE = 1;

    /**
     * View references are filled in initUI; the back button and search bar are looked up by the
     * ids that onClick also switches on.
     */
    private Button back_btn;
    private LinearLayout search_layout;
    private ListView list_view;
    private PullToRefreshListView pull_list;
    private NearbyAdapter shopListAdapter;
    private Loading loading;

    private TextView tv_order1, tv_order2, tv_order3, tv_order4;
    private ImageView img_order1, img_order2, img_order3, img_order4;
    /**
     * Selected ids of the four filter popups; order_status3 is assigned together with sortId, and
     * order_status4 is sent as the "distance" parameter.
     */
    private String order_status1 = "", order_status2 = "", order_status3 = "0", order_status4 = "";
    private LinearLayout ll_order1, ll_order2, ll_order3, ll_order4;
    private MyOrderDayPopWindow pop_order1, pop_order2, pop_order3, pop_order4;
    private ArrayList<PopMyOrderDay> order_list1, order_list2, order_list3, order_list4;

    /**
     * Paging state: page is the 1-based page sent as currentPage, and totalcount holds the
     * "totals" value from the latest successful reply, which the last-row listener compares with
     * the adapter size.
     */
    private int page = 1, pagesize = 10, totalcount = 0;

    /**
     * Request parameters sent with every nearby-shop request; sortId starts at "2", the first
     * entry of the sort popup, and isBuy is recomputed on each row tap before it is passed on.
     */
    private String lon = "", lat = "", speTypeId = "", typeId = "", sortId = "2",isBuy = "0";

    private LinearLayout error_layout;
    private TextView error_tip_tv;
    private Button refresh_btn;

    private Context context;
    private List<Nearby> cacheContents = new ArrayList<Nearby>();
    private Intent intent;
    private Bundle bundle;

    /**
     * Backing list shared with the adapter; it is only modified in the handler, where it is
     * cleared on a reload and extended as pages arrive.
     */
    private ArrayList<Nearby> nearbies = new ArrayList<Nearby>();// 附近
    private static final int GET_FEA = 21, GET_FEA_FAIL = 22, GET_CLASSIFY = 23, GET_CLASSIFY_FAIL = 24;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Adds the activity to the application's list, inflates the layout and reads the optional
        // "type" extra, which becomes the category filter for the first request.
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_targetcity);
        context = this;
        String cityName = Contacts.cityName;
        // getExtras() is dereferenced directly, so the starting intent must carry an extras
        // bundle; an empty or missing "type" leaves typeId as "".
        if (!StringUtil.isEmpty(getIntent().getExtras().getString("type"))) {
            typeId = getIntent().getExtras().getString("type");
        }


        initUI();
    }

    /**
     * Looks up the views and wires the listeners. The pull-to-refresh and last-row listeners both
     * skip a request while the loading dialog is showing, so that dialog also serves as the single
     * in-flight guard.
     */
    private void initUI() {
        context = this;
        loading = new Loading(this);
        // A cancelable dialog can be dismissed by the user before a reply arrives, which reopens
        // the guard used by the refresh and paging listeners.
        loading.setCancelable(true);
        back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
        back_btn.setOnClickListener(this);

        search_layout = (LinearLayout) findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_start_or_dest_invalid);
        search_layout.setOnClickListener(this);

        error_layout = (LinearLayout) findViewById(R.id.error_layout);
        error_tip_tv = (TextView) findViewById(R.id.error_tip_tv);
        refresh_btn = (Button) findViewById(R.id.refresh_btn);
        refresh_btn.setOnClickListener(this);

        pull_list = (PullToRefreshListView) findViewById(R.id.pull_list);

        list_view = pull_list.getRefreshableView();
        list_view.setOnItemClickListener(this);
        // Pull-down stamps the current time on the refresh header and reloads from page 1 through
        // httpLoadNearby(0).
        pull_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtil.Date2String(new Date(), "yyyy-MM-dd HH:mm");
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                if (!loading.isShowing()) {
                    loading.show();
                    httpLoadNearby(0);
                }
            }
        });
        pull_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Loads another page only while the server total exceeds the rows already shown;
                // for example, with totalcount 25 and 10 rows it requests page 2, and at 30 of 25
                // nothing is requested.
                if (totalcount > shopListAdapter.getCount()) {
                    // page is advanced only when the request is sent, not while a load is already
                    // running.
                    if (!loading.isShowing()) {
                        page++;
                        loading.show();
                        httpLoadNearby(1);
                    }
                }
            }
        });

        ll_order1 = (LinearLayout) findViewById(R.id.ll_order1);
        ll_order1.setOnClickListener(this);
        ll_order2 = (LinearLayout) findViewById(R.id.ll_order2);
        ll_order2.setOnClickListener(this);
        ll_order3 = (LinearLayout) findViewById(R.id.ll_order3);
        ll_order3.setOnClickListener(this);
        ll_order4 = (LinearLayout) findViewById(R.id.ll_order4);
        ll_order4.setOnClickListener(this);
        tv_order1 = (TextView) findViewById(R.id.tv_order1);
        tv_order2 = (TextView) findViewById(R.id.tv_order2);
        tv_order3 = (TextView) findViewById(R.id.tv_order3);
        tv_order4 = (TextView) findViewById(R.id.tv_order4);
        img_order1 = (ImageView) findViewById(R.id.img_order1);
        img_order2 = (ImageView) findViewById(R.id.img_order2);
        img_order3 = (ImageView) findViewById(R.id.img_order3);
        img_order4 = (ImageView) findViewById(R.id.img_order4);
        // Filter lists and the adapter must exist before the first load, so initUIData runs after
        // every view has been found.
        initUIData();
    }

    /**
     * Creates the four filter popups, attaches the adapter, labels the category tab and starts the
     * first load. Each popup callback stores the chosen value in one request field and reloads
     * from page 1; each dismiss listener resets its tab to the unselected style.
     */
    private void initUIData() {
        initSortPar();
        pop_order1 = new MyOrderDayPopWindow(TargetCityActivity.this, new MyOrderDayPopWindow.Callback() {

            @Override
            public void onFeatureItemClick(PopMyOrderDay mData) {
                tv_order1.setText(mData.getName());
                order_status1 = mData.getId();
                // The category popup entries carry the server's shopTypeId as their flag (see
                // httpLoadClassify), so the flag rather than the positional id becomes typeId.
                typeId = mData.getFlag();
                loading.show();
                httpLoadNearby(0);
            }
        });
        pop_order1.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setTextColor(tv_order1, img_order1, false);
            }
        });
        pop_order2 = new MyOrderDayPopWindow(TargetCityActivity.this, new MyOrderDayPopWindow.Callback() {

            @Override
            public void onFeatureItemClick(PopMyOrderDay mData) {
                tv_order2.setText(mData.getName());
                order_status2 = mData.getId();
                // Feature entries carry speTypeId as their flag, which is sent as the speTypeId
                // parameter.
                speTypeId = mData.getFlag();
                loading.show();
                httpLoadNearby(0);
            }
        });
        pop_order2.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                setTextColor(tv_order2, img_order2, false);
            }
        });
        pop_order3 = new MyOrderDayPopWindow(TargetCityActivity.this, new MyOrderDayPopWindow.Callback() {

            @Override
            public void onFeatureItemClick(PopMyOrderDay mData) {
                tv_order3.setText(mData.getName());
                // For the sort popup the entry id itself is the server sort code, so one value
                // updates both the selection state and the request field.
                sortId = order_status3 = mData.getId();
                loading.show();
                httpLoadNearby(0);
            }
        });
        pop_order3.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setTextColor(tv_order3, img_order3, false);
            }
        });
        pop_order4 = new MyOrderDayPopWindow(TargetCityActivity.this, new MyOrderDayPopWindow.Callback() {

            @Override
            public void onFeatureItemClick(PopMyOrderDay mData) {
                tv_order4.setText(mData.getName());
                // The delivery-range id is sent as the "distance" parameter by httpLoadNearby.
                order_status4 = mData.getId();
                loading.show();
                httpLoadNearby(0);
            }
        });
        pop_order4.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setTextColor(tv_order4, img_order4, false);
            }
        });

        shopListAdapter = new NearbyAdapter(TargetCityActivity.this);
        shopListAdapter.setLayoutInflater(getLayoutInflater());
        // The adapter starts on the same list object that the handler later clears and extends, so
        // the handler's update and notify calls redraw it.
        shopListAdapter.update(nearbies);
        list_view.setAdapter(shopListAdapter);
        // Labels the category tab from the intent's type: "1" to "4" map to four fixed category
        // names, and any other value keeps the layout's default label.
        if (typeId != "") {
            if (typeId.equals("2")) {
                tv_order1.setText("日用百货");
            } else if (typeId.equals("1")) {
                tv_order1.setText("餐饮美食");
            } else if (typeId.equals("3")) {
                tv_order1.setText("生鲜食品");
            } else if (typeId.equals("4")) {
                tv_order1.setText("休闲娱乐");
            }
        }
        // Coordinates cached in Contacts are used only when both are positive; otherwise a
        // location fix is requested first and the first load starts from its callback.
        if (Contacts.lat > 0 && Contacts.lon > 0) {
            page = 1;
            lat = String.valueOf(Contacts.lat);
            lon = String.valueOf(Contacts.lon);
            loading.show();
            httpLoadNearby(0);
        } else {
            setLocationListener(new ParentActivity.LocationListener() {

                @Override
                public void onLocation(BDLocation location) {
                    // The shared Contacts values and the lat and lon fields sent with the request
                    // are both updated here.
                    Contacts.lat = (location.getLatitude());
                    Contacts.lon = (location.getLongitude());
                    lat = String.valueOf(Contacts.lat);
                    lon = String.valueOf(Contacts.lon);
                    loading.show();
                    httpLoadNearby(0);
                }

            });
            // startLocation is called after the listener is registered, so the first fix reaches
            // onLocation.
            startLocation();
        }
    }

    /**
     * Posts a message to the handler so that view changes happen on the thread that owns it. what
     * selects the case (0 error, 20 clear) and str becomes msg.obj.
     */
    public void sendToHandler(int what, String str) {
        Message message = handler.obtainMessage();
        message.what = what;
        message.obj = str;
        handler.sendMessage(message);
    }

    /**
     * The Handler is created without a Looper argument while the activity is being constructed, so
     * it binds to that thread's looper. Messages are handled in the order they are sent, which is
     * why a clear (20) posted at the start of a reload is processed before that reload's result
     * (1).
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Any failure, including a failed next-page load, hides the whole list behind
                    // the error layout, shows msg.obj as the tip and a toast, and closes both the
                    // dialog and the pull header.
                    error_tip_tv.setText(msg.obj.toString());
                    pull_list.setVisibility(View.GONE);
                    error_layout.setVisibility(View.VISIBLE);

                    loading.cancel();
                    pull_list.onRefreshComplete();
                    ToastUtil.showToast(TargetCityActivity.this, msg.obj.toString());
                    break;
                case 1:
                    // msg.obj must be an ArrayList of Nearby; only httpLoadNearby sends what 1.
                    // The page is appended, so the emptiness test applies to every row loaded so
                    // far, and an empty later page leaves the list visible.
                    nearbies.addAll((ArrayList<Nearby>) msg.obj);
                    if (nearbies.size() > 0) {
                        pull_list.setVisibility(View.VISIBLE);
                        error_layout.setVisibility(View.GONE);
                        shopListAdapter.update(nearbies);
                        shopListAdapter.notifyDataSetChanged();
                    } else {
                        pull_list.setVisibility(View.GONE);
                        // Shown only when nothing at all has been loaded; the text asks the user
                        // to refresh and try again.
                        error_tip_tv.setText("没找到附近商家，再刷新看看!");
                        error_layout.setVisibility(View.VISIBLE);
                    }

                    pull_list.onRefreshComplete();
                    loading.cancel();
                    break;
                case 20:
                    // Sent by httpLoadNearby(0) before its request, so a reload starts from an
                    // empty list and the next case-1 message supplies page 1.
                    nearbies.clear();
                    shopListAdapter.update(nearbies);
                    shopListAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows whether a filter tab is active: red text with an up arrow while its popup is open,
     * black text with a down arrow once the popup's dismiss listener runs.
     */
    private void setTextColor(TextView text, ImageView image, boolean isRed) {
        if (isRed) {
            text.setTextColor(getResources().getColor(R.color.red));
            image.setImageResource(R.drawable.ic_up_red);
        } else {
            text.setTextColor(getResources().getColor(R.color.black));
            image.setImageResource(R.drawable.icon_down);
        }
    }

    /**
     * Installs a layout animation on the given list with no delay between rows, so every row
     * animates at once, in normal order, the next time the list is laid out.
     */
    public void loadListAnimation(ListView listView) {
        Animation animation = AnimationUtils.loadAnimation(TargetCityActivity.this, com.baidu.navisdk.R.anim.nsdk_anim_rg_down_in);
        LayoutAnimationController lac = new LayoutAnimationController(animation);
        lac.setDelay(0);
        lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
        listView.setLayoutAnimation(lac);
    }

    @Override
    public void onClick(View v) {
        // Back closes the activity, search opens SearchAllActivity with an empty keyword, and
        // retry hides the error layout and reloads page 1 unless a load is already showing.
        switch (v.getId()) {
            case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
                finish();
                break;
            case com.baidu.navisdk.R.string.nsdk_string_rp_start_or_dest_invalid:
                intent = new Intent(TargetCityActivity.this, SearchAllActivity.class);
                intent.putExtra("keyword", "");
                startActivity(intent);
                break;
            case R.id.refresh_btn:
                error_layout.setVisibility(View.GONE);
                if (!loading.isShowing()) {
                    loading.show();
                    httpLoadNearby(0);
                }
                break;
            case R.id.ll_order1:
                setTextColor(tv_order1, img_order1, true);
                // The category and feature lists fill in asynchronously, so a popup opened before
                // those replies arrive has only the entries received so far.
                pop_order1.setData(order_list1);
                pop_order1.showAsDropDown(ll_order1);
                break;
            case R.id.ll_order2:
                setTextColor(tv_order2, img_order2, true);
                pop_order2.setData(order_list2);
                pop_order2.showAsDropDown(ll_order2);
                break;
            case R.id.ll_order3:
                setTextColor(tv_order3, img_order3, true);
                pop_order3.setData(order_list3);
                pop_order3.showAsDropDown(ll_order3);
                break;
            case R.id.ll_order4:
                setTextColor(tv_order4, img_order4, true);
                pop_order4.setData(order_list4);
                pop_order4.showAsDropDown(ll_order4);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are read as nearbies index position - 1, so position 1 opens the first
        // shop in the list.
        String spe_Ids[] = nearbies.get(position - 1).getSpe_Id().split(",");

        // isBuy is "1" when any comma-separated entry of the shop's speId equals "2" and "0"
        // otherwise; for "1,2,5" the "1" sets "0", then "2" sets "1" and stops the loop.
        for (int i = 0; i < spe_Ids.length; i++) {
            if (spe_Ids[i].equals("2")) {
                isBuy = "1";
                break;
            } else {
                isBuy = "0";
            }
        }
        // The shop type comes from the reply's templateid: "00", "01", "02" and "03" each open a
        // different screen with their own extras, and any other value opens nothing.
        if (nearbies.get(position - 1).getShop_type().equals("00")) {
            intent = new Intent(context, LiveServiceActivity.class);
            intent.putExtra("title", nearbies.get(position - 1).getShop_Name());
            intent.putExtra("address", nearbies.get(position - 1).getShop_Address());
            intent.putExtra("shopId", nearbies.get(position - 1).getShop_Id());
            intent.putExtra("businessStatus", nearbies.get(position - 1).getIsInBusiness());
            context.startActivity(intent);

        } else if (nearbies.get(position - 1).getShop_type().equals("01")) {
            intent = new Intent(context, HousePropertyActivity.class);
            intent.putExtra("title", nearbies.get(position - 1).getShop_Name());
            intent.putExtra("shopId", nearbies.get(position - 1).getShop_Id());
            intent.putExtra("address", nearbies.get(position - 1).getShop_Address());
            intent.putExtra("businessStatus", nearbies.get(position - 1).getIsInBusiness());
            context.startActivity(intent);

        } else if (nearbies.get(position - 1).getShop_type().equals("02")) {
            intent = new Intent(context, CommunityServiceCenterDetailActivity.class);
            intent.putExtra("shopId", nearbies.get(position - 1).getShop_Id());
            intent.putExtra("businessStatus", nearbies.get(position - 1).getIsInBusiness());
            context.startActivity(intent);

        } else if (nearbies.get(position - 1).getShop_type().equals("03")) {
            // Only the "03" screen receives the rating and the isBuy flag worked out above.
            intent = new Intent(context, ProductActivity.class);
            intent.putExtra("shop_id", nearbies.get(position - 1).getShop_Id());
            intent.putExtra("shop_name", nearbies.get(position - 1).getShop_Name());
            intent.putExtra("shop_score", nearbies.get(position - 1).getRatingNums());
            intent.putExtra("businessStatus", nearbies.get(position - 1).getIsInBusiness());
            intent.putExtra("buy", isBuy);
            context.startActivity(intent);

        }
    }

    /**
     * Starts the two requests for the category and feature lists, which are filled later by their
     * callbacks, and builds the fixed sort and delivery-range lists in place. The loading dialog
     * shown here is closed by the handler when a nearby-shop result or an error message arrives.
     */
    private void initSortPar() {
        order_list1 = new ArrayList<PopMyOrderDay>();
        order_list2 = new ArrayList<PopMyOrderDay>();

        loading.show();
        httpLoadClassify(0, "");// 类型一
        httpLoadFea();// 特色
        // The sort list's entry ids double as server sort codes, which the sort popup copies into
        // sortId.
        PopMyOrderDay sortData1 = new PopMyOrderDay();
        order_list3 = new ArrayList<PopMyOrderDay>();// 排序
        PopMyOrderDay order1 = new PopMyOrderDay();
        order1.setName("智能排序");
        // These ids are what pop_order3 stores in order_status3 and sends as "sort": 2 smart,
        // 0 nearest, 3 best rated, 1 lowest minimum amount.
        order1.setId("2");
        order_list3.add(order1);
        PopMyOrderDay order2 = new PopMyOrderDay();
        order2.setName("离我最近");
        order2.setId("0");
        order_list3.add(order2);
        PopMyOrderDay order3 = new PopMyOrderDay();
        order3.setName("评价最好");
        order3.setId("3");
        order_list3.add(order3);
        PopMyOrderDay order4 = new PopMyOrderDay();
        order4.setName("起送最低");
        order4.setId("1");
        order_list3.add(order4);
        order_list4 = new ArrayList<PopMyOrderDay>();// 配送范围
        PopMyOrderDay order5 = new PopMyOrderDay();
        order5.setName("全部");
        // The delivery-range ids start at "0", which matches the default of
        // order_status4.
        order5.setId("0");
        order_list4.add(order5);
        PopMyOrderDay order6 = new PopMyOrderDay();
        order6.setName("服务范围内");
        order6.setId("1");
        order_list4.add(order6);
    }

    /**
     * 特色
     */
    private void httpLoadFea() {
        // 初始化请求参数
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        // 发送请求
        AsyncRunner.getInstance().request(Contacts.SPETYPE_LIST, "POST", mHashMap.entrySet(), new AsyncListener() {

            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    MyApplication.getInstance().logout("httpLoadFea---" + values);
                    if (jsonObject.getString("code").equals("1")) {
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PopMyOrderDay sortData = new PopMyOrderDay();
                            sortData.setName(jsonArray.getJSONObject(i).getString("name"));
                            // The id is just the position, so selection state and the request
                            // value kept in the flag stay separate.
                            sortData.setId("" + i);
                            sortData.setFlag(jsonArray.getJSONObject(i).getString("speTypeId"));
                            order_list2.add(sortData);
                        }
                    } else {
                        sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendToHandler(0, "数据解析异常!");
                }
            }
        });
    }

    /**
     * 类型查询
     *
     * @param parentId 为空时获取总类型
     */
    private void httpLoadClassify(int what, String parentId) {
        // 初始化请求参数
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        // The sign is computed from parentId alone, and both are sent; an empty parentId requests
        // the top-level categories.
        mHashMap.put("sign", MD5Util.createSign(parentId));
        mHashMap.put("parentId", parentId);
        // 发送请求
        AsyncRunner.getInstance().request(Contacts.SHOPTYPE, "POST", mHashMap.entrySet(), new AsyncListener() {

            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    MyApplication.getInstance().logout("httpLoadClassify---" + values);
                    if (jsonObject.getString("code").equals("1")) {
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("shopTypeList"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // 类别
                            if (parentId.equals("")) {
                                PopMyOrderDay sortData = new PopMyOrderDay();
                                sortData.setName(jsonArray.getJSONObject(i).getString("shopTypeName"));
                                sortData.setId("" + i);
                                sortData.setFlag(jsonArray.getJSONObject(i).getString("shopTypeId"));
                                order_list1.add(sortData);
                            }
                        }
                    } else {
                        // On a non-"1" code the server's own message is shown through the error
                        // case of the handler.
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
     * 加载附近信息
     */
    private void httpLoadNearby(final int type) {
        // type 0 is a fresh load: it resets to page 1 and queues a clear before the request, while
        // any other type keeps the page that the last-row listener has already advanced.
        if (type == 0) {
            page = 1;
            sendToHandler(20, "");
        }
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
        mHashMap.put("pageSize", pagesize);
        mHashMap.put("pageSize", pagesize);
        mHashMap.put("currentPage", page);
        mHashMap.put("lng", lon);
        mHashMap.put("lat", lat);
        mHashMap.put("typeId", typeId);

        // Every current filter value is sent on each request, so a change to one popup keeps the
        // others' selections.
        mHashMap.put("cityId", Contacts.cityId);
        mHashMap.put("shopName", "");

        mHashMap.put("speTypeId", speTypeId);
        mHashMap.put("sort", sortId);
        mHashMap.put("distance", order_status4);
        // The sign covers pagesize, page, typeId, lon, lat, cityId, speTypeId and sortId joined
        // with no separators in exactly this order; userId, shopName and distance are sent but not
        // signed. With pagesize 10, page 2 and typeId "1" the string begins "1021", so reordering
        // these values or adding one changes the sign.
        String sign = MD5Util.createSign(pagesize + "" + page + "" + typeId + "" + lon + "" + lat + "" + Contacts.cityId + "" + speTypeId + "" + sortId);
        mHashMap.put("sign", sign);
        AsyncRunner.getInstance().request(Contacts.SHOP_LIST, "POST", mHashMap.entrySet(), new AsyncListener() {

            @Override
            public void onException(Object exceptionInfo) {
                // Undoes the page increment made by the last-row listener so the next scroll
                // retries the same page; page 1 is never decremented.
                if (type != 0 && page > 1) page--;
                sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
            }

            @Override
            public void onComplete(String values) {
                MyApplication.getInstance().logout("httpLoadNearby----" + values);
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    if (jsonObject.getString("code").equals("1")) {
                        MyApplication.getInstance().logout(jsonObject.toString());
                        // Integer.valueOf throws on a non-numeric "totals", which the catch below
                        // turns into a parse-error message.
                        totalcount = Integer.valueOf(jsonObject.getString("totals"));
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("shopList"));
                        ArrayList<Nearby> ns = new ArrayList<Nearby>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Nearby nearby = new Nearby();
                            nearby.setShop_Address(jsonArray.getJSONObject(i).getString("address"));
                            nearby.setDistance(jsonArray.getJSONObject(i).getString("distance"));
                            // The logo address is FILE_ADDRESS followed by "/200" and the relative
                            // logoUrl from the reply.
                            nearby.setShop_Img(Contacts.FILE_ADDRESS + "/200" + jsonArray.getJSONObject(i).getString("logoUrl"));
                            nearby.setDelivery_Amout(jsonArray.getJSONObject(i).getString("minAmount"));
                            nearby.setRange(jsonArray.getJSONObject(i).getString("range"));
                            nearby.setShop_Id(jsonArray.getJSONObject(i).getString("shopId"));
                            nearby.setShop_Name(jsonArray.getJSONObject(i).getString("shopName"));
                            // score is read as a double and stored as its string form, so 4
                            // becomes "4.0".
                            nearby.setRatingbarNums(String.valueOf(jsonArray.getJSONObject(i).getDouble("score")));
                            nearby.setIsInBusiness(jsonArray.getJSONObject(i).getString("businessStatus"));
                            nearby.setDispatchStatus(jsonArray.getJSONObject(i).getInt("dispatchStatus"));
                            nearby.setSend_Out("0");
                            nearby.setSpe_Id(jsonArray.getJSONObject(i).getString("speId"));
                            // templateid fills both the shop type that onItemClick dispatches on
                            // and the template field.
                            nearby.setShop_type(jsonArray.getJSONObject(i).getString("templateid"));
                            nearby.setShop_templateid(jsonArray.getJSONObject(i).getString("templateid"));
                            nearby.setShop_type_name(jsonArray.getJSONObject(i).getString("shopTypeName"));
                            nearby.setIsCollect(jsonArray.getJSONObject(i).getString("isCollect"));
                            ns.add(nearby);
                        }
                        // The parsed page is handed to the handler as a whole list, so the shared
                        // list is only appended to on the handler's thread.
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = ns;
                        handler.sendMessage(message);
                    } else {
                        if (type != 0 && page > 1) page--;
                        sendToHandler(0, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure after the request was sent also rolls back the page advance,
                    // the same way a network failure does.
                    if (type != 0 && page > 1) page--;
                    sendToHandler(0, "数据解析异常!");
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Changes only the feature filter used by the next request; no reload is started here.
     */
    public void updateArguments(String args) {
        speTypeId = args;
    }

}
