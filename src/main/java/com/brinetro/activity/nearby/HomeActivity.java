/*
 * Drives a home screen made of a timed image carousel with indicator dots, three fixed ad tiles, a
 * grid of merchant ads and a fixed four-entry service grid. On creation one ad request is posted.
 * Its callback parses the JSON response into Advertusement objects held in fields, then signals a
 * Handler with code 1 (carousel images present) or 0 (failure or none). That Handler rebuilds the
 * carousel, dots, tiles and merchant grid from those fields. A single-thread scheduler, started in
 * onStart and shut down in onStop, posts the next carousel position every four seconds through a
 * second Handler, and ad clicks pass the stored Advertusement to DataUtil.goByAdType.
 */
package com.brinetro.activity.nearby;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.brinetro.activity.ScanActivity;
import com.brinetro.activity.SearchAllActivity;
import com.brinetro.activity.house.HouseHomeActivity;
import com.brinetro.activity.my.LoginActivity;
import com.brinetro.activity.other.SelectPoiActivity;
import com.brinetro.activity.other.WebActivity;
import com.brinetro.adapter.GridViewAdapter;
import com.brinetro.adapter.GuideGalleryAdapter;
import com.brinetro.adapter.HomeShopAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.Advertusement;
import com.brinetro.bean.MyCircle;
import com.brinetro.bean.SelectCity;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.imageloader.ImageLoader;
import com.brinetro.lifeservice.PhoneRechargeActivity;
import com.brinetro.popwindow.SelectCityPopWindow;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataUtil;
import com.brinetro.view.GuideGallery;
import com.brinetro.view.Loading;
import com.brinetro.view.StationaryGridview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One object serves as the click listener for the header views and tiles, the item listener for
 * the carousel, the city popup's Callback (onFeatureItemClick) and the carousel adapter's dot
 * callback (setPoints).
 */
@SuppressLint("NewApi")
public class HomeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        SelectCityPopWindow.Callback, GuideGalleryAdapter.CallBackSetPoints {
    private RelativeLayout top_layout;// 顶部

    private TextView place_tv;// 城市选择按钮
    /**
     * City name handed to later screens; it starts from the "currentCity" preference and is
     * replaced by the city popup or by the place picker's result.
     */
    private String place_tv_text = null;

    private ImageView search_layer;

    private ImageView fixImage1;

    private ImageView fixImage2;

    private ImageView fixImage3;

    private GridView gv_shop;// 商家

    private StationaryGridview gv_service;// 服务

    Button btn_back;
    /**
     * A new executor is built in every onStart and shut down in onStop, so each visible period has
     * its own scheduler thread.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private static final int MSG = 100;
    /**
     * Static, so the map is shared by every HomeActivity instance; onDestroy recycles and removes
     * every bitmap in it, including ones put there by other instances.
     */
    public static Map<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();
    private Context context;
    private HomeShopAdapter adapter_shop;
    ImageLoader imageLoader;
    private GridViewAdapter adapter_service;
    /**
     * Half the screen width in pixels, set in initUI and used to size the carousel frame.
     */
    int button_w_h;
    int current_x;

    // 二级页面跳转
    private Intent intent;
    private ScrollView scrollView;

    private LinearLayout ll_scan;

    private LinearLayout pointLinear;// Gallery的圆圈
    private List<Advertusement> advertusements;
    private List<Advertusement> middleAds;
    private List<List<Advertusement>> laseAdsList;
    private FrameLayout view_frament;

    private LinearLayout ll_gold;

    private LinearLayout lay_merchants;

    /**
     * Holds at most the entries of the response's fixedTwo array; index 0 feeds fixImage2 and
     * index 1 feeds fixImage3. The list is cleared on each successful response.
     */
    private List<Advertusement> fixedTwoAds = new ArrayList<Advertusement>();

    /**
     * A single instance that is never replaced. Its fields are overwritten only when a response
     * carries a non-empty fixedOne array, so otherwise earlier values stay; its url starts unset,
     * which the click handler checks before navigating.
     */
    private Advertusement fixedOneAd = new Advertusement();

    // 底部商家的ad
    private List<Advertusement> laseAds = new ArrayList<Advertusement>();

    // 自动轮播的定时器
    public ViewpagerTask timeTask = null;

    /**
     * Read by setPoints but never assigned in this class, so it stays 0.
     */
    private int positon = 0;
    /**
     * Count of carousel ads from the last successful parse, equal to the sizes of advertusements
     * and picUrls; it is used to wrap auto-scroll and click positions.
     */
    private int totals = 0;
    /**
     * Taken from the first middleAd entry when its adType is "08"; it is not reset when a later
     * response lacks such an entry, so the previous id survives.
     */
    private String shopId = "";

    /**
     * Paired by index with serviceNames to build the four service cells; the service click
     * listener sends position + 1, so the cells map to types "1" to "4".
     */
    private int[] serviceImages = { R.drawable.nsdk_drawable_rg_ic_speed_1_night,
            R.drawable.nsdk_drawable_rg_ic_speed_2_night, R.drawable.nsdk_drawable_rg_ic_speed_3,
            R.drawable.nsdk_drawable_rg_ic_speed_2,
    };

    private String[] serviceNames = { "餐饮美食", "日用百货", "生鲜食品", "休闲娱乐" };

    // 广告图像系列
    private GuideGalleryAdapter imageAdapter;
    public GuideGallery images_ga;
    /**
     * Full image addresses, each prefixed with Contacts.FILE_ADDRESS, in the same order as
     * advertusements so that a carousel position indexes both lists.
     */
    public List<String> picUrls;// 广告图片Url
    List<MyCircle> circles = new ArrayList<MyCircle>();

    // 选择城市
    SelectCityPopWindow selectCityPopWindow;
    ArrayList<SelectCity> cities = new ArrayList<SelectCity>();
    Loading loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; the platform throws if a window feature is requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.getInstance().addActivity(this);
        context = this;
        // 设置页面的主布局
        setContentView(com.dravanix.activity.R.layout.activity_home);
        // Read before initUI so the label text is already set when click handlers first use it.
        place_tv_text = MyApplication.getInstance().getSharedPreferences().getString("currentCity");
        initUI();
    }

    private void initUI() {
        // Worked example: on a 1080-pixel-wide screen button_w_h is 540.
        button_w_h = getResources().getDisplayMetrics().widthPixels / 2;
        // The frame is button_w_h * 2 wide and (button_w_h * 2) / 3 high, so 1080 by 360 for the
        // example above: full width at a 3:1 ratio. Integer division truncates the height.
        LinearLayout.LayoutParams fl_topheader = new LinearLayout.LayoutParams(button_w_h * 2, button_w_h * 2 / 3);
        imageLoader = new ImageLoader(this, "shop");
        advertusements = new ArrayList<Advertusement>();
        middleAds = new ArrayList<Advertusement>();
        // The merchant adapter is built from this list instance; a successful response later
        // replaces the field with a new list and hands that list over through adapter_shop.update.
        laseAds = new ArrayList<Advertusement>();
        loading = new Loading(this);
        loading.setCancelable(true);
        laseAdsList = new ArrayList<List<Advertusement>>();
        view_frament = (FrameLayout) findViewById(com.dravanix.activity.R.id.view_frament);
        scrollView = (ScrollView) findViewById(com.dravanix.activity.R.id.sv_home);
        top_layout = (RelativeLayout) findViewById(com.dravanix.activity.R.id.rl_home_top);
        place_tv = (TextView) findViewById(R.string.nsdk_string_cruise_voice_camera_close);
        ll_scan = (LinearLayout) findViewById(com.dravanix.activity.R.id.ll_scan);
        lay_merchants = (LinearLayout) findViewById(com.dravanix.activity.R.id.lay_merchants);
        search_layer = (ImageView) findViewById(R.string.nsdk_string_rp_start_or_dest_invalid);
        fixImage1 = (ImageView) findViewById(com.dravanix.activity.R.id.iv_home_mid1);
        fixImage2 = (ImageView) findViewById(com.dravanix.activity.R.id.iv_home_mid2);
        fixImage3 = (ImageView) findViewById(com.dravanix.activity.R.id.iv_home_mid3);
        btn_back = (Button) findViewById(R.string.nsdk_string_rg_no_gps);
        images_ga = (GuideGallery) findViewById(com.dravanix.activity.R.id.image_wall_gallery);
        pointLinear = (LinearLayout) findViewById(com.dravanix.activity.R.id.gallery_point_linear);
        // Applies the computed size so the carousel frame keeps the 3:1 shape on any screen width.
        view_frament.setLayoutParams(fl_topheader);// 动态设置顶部的广告图

        gv_shop = (GridView) findViewById(com.dravanix.activity.R.id.gv_home_shop);
        adapter_shop = new HomeShopAdapter(this, laseAds);
        gv_shop.setAdapter(adapter_shop);
        gv_shop.setOnItemClickListener(l_shop);

        place_tv.setOnClickListener(this);
        ll_scan.setOnClickListener(this);
        search_layer.setOnClickListener(this);
        fixImage1.setOnClickListener(this);
        fixImage2.setOnClickListener(this);
        fixImage3.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        // Carousel taps reach this class's onItemClick, which picks the ad with position % totals.
        images_ga.setOnItemClickListener(this);
        images_ga.setMainActivity(this);
        picUrls = new ArrayList<String>();
        // 设置选择城市框
        selectCityPopWindow = new SelectCityPopWindow(context, this);
        cities.clear();
        initUiData();
    }

    private void initUiData() {
        // The request goes out before the service grid is built; its result only reaches the views
        // through the handler's message queue, so this order is fine.
        httpLoadAdvertisement();
        gv_service = (StationaryGridview) findViewById(com.dravanix.activity.R.id.gv_home_service);
        adapter_service = new GridViewAdapter(context, serviceNames, serviceImages);
        gv_service.setAdapter(adapter_service);
        gv_service.setOnItemClickListener(l_service);
        DataUtil.setGridViewHeight(gv_service, 4, 0);

    }

    // 获取首页的广告
    private void httpLoadAdvertisement() {
        // Request body: terminal and model from the application object, page code "02", and the
        // current static city id.
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("terminalId", MyApplication.terminalID);
        mHashMap.put("model", MyApplication.model);
        mHashMap.put("adPage", "02");
        // Contacts.cityId is static and is changed by onFeatureItemClick, so any reload after a
        // city change asks for that city's ads.
        mHashMap.put("cityId", Contacts.cityId);
        Log.d("myTest",
                "the par is:" + MyApplication.terminalID + MyApplication.model + Contacts.cityId);
        // The response is never applied to views here. Each outcome is turned into a handler
        // message (sendToHandler), and the view updates run on the handler's thread.
        AsyncRunner.getInstance().request(Contacts.ADVERT, "POST", mHashMap.entrySet(),
                new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {
                        // A failed request is treated like an empty result: the loading dialog
                        // closes and the merchant grid is refreshed with whatever list it
                        // currently holds.
                        sendToHandler(0, "");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            JSONObject jsonObject = new JSONObject(values);

                            MyApplication.getInstance().logout(jsonObject.toString());
                            // Only code "1" counts as success; any other code sends 0 and leaves
                            // every ad field as it was.
                            if (jsonObject.getString("code").equals("1")) {// 请求成功
                                // 请求的广告
                                advertusements.clear();
                                middleAds.clear();
                                laseAdsList.clear();
                                picUrls.clear();
                                fixedTwoAds.clear();
                                // Reset here and incremented once per topAd entry, so it ends
                                // equal to picUrls.size().
                                totals = 0;

                                // 轮播图片
                                JSONArray topAdArray = jsonObject.getJSONArray("topAd");

                                for (int i = 0; i < topAdArray.length(); i++) {

                                    Advertusement advertusement = new Advertusement();
                                    advertusement.setName(topAdArray.getJSONObject(i).getString(
                                            "advertisementName"));
                                    advertusement.setPicUrl(topAdArray.getJSONObject(i).getString(
                                            "pictureUrl"));
                                    advertusement.setAdType(topAdArray.getJSONObject(i).getString(
                                            "adType"));
                                    // For adType "03" or "05" the url field holds the
                                    // advertisement id instead of a link; every ad group below
                                    // follows the same rule before the object reaches
                                    // DataUtil.goByAdType.
                                    if (topAdArray.getJSONObject(i).getString("adType")
                                            .equals("03")
                                            || topAdArray.getJSONObject(i).getString("adType")
                                                    .equals("05")) {// 商品
                                        advertusement.setUrl(topAdArray.getJSONObject(i).getString(
                                                "advertisementId"));
                                    } else {
                                        advertusement.setUrl(topAdArray.getJSONObject(i).getString(
                                                "url"));
                                    }
                                    // Template ids are optional and are set only when the key is
                                    // present; otherwise the object's own defaults remain.
                                    if (topAdArray.getJSONObject(i).has("shopTemplateId")) {
                                        advertusement.setShopTemplateId(topAdArray.getJSONObject(i)
                                                .getString("shopTemplateId"));
                                    }
                                    if (topAdArray.getJSONObject(i).has("merchandiseTemplateId")) {
                                        advertusement.setMerchandiseTemplateId(topAdArray
                                                .getJSONObject(i).getString("merchandiseTemplateId"));
                                    }
                                    // The picture path is stored raw on the ad but prefixed with
                                    // FILE_ADDRESS here, since the carousel adapter receives only
                                    // these strings.
                                    picUrls.add(Contacts.FILE_ADDRESS
                                            + topAdArray.getJSONObject(i).getString("pictureUrl"));
                                    advertusements.add(advertusement);
                                    totals++;
                                }

                                // 轮播图片下方的固定图片
                                JSONArray middleAdArray = jsonObject.getJSONArray("middleAd");
                                MyApplication.getInstance().logout(middleAdArray.toString());
                                // Only the first middleAd entry is examined, and only for its shop
                                // id.
                                if (middleAdArray.length() > 0
                                        && middleAdArray.getJSONObject(0).getString("adType")
                                                .equals("08")) {
                                    shopId = middleAdArray.getJSONObject(0).getString("url");// 在首页进入商家详情的时候需要用到shopid
                                }
                                // fixedOne is optional; only its first element is read, and an
                                // empty array leaves fixedOneAd untouched.
                                if (jsonObject.has("fixedOne")) {
                                    JSONArray fixOne = jsonObject.getJSONArray("fixedOne");
                                    if (fixOne.length() > 0) {
                                        fixedOneAd.setName(fixOne.getJSONObject(0).getString(
                                                "advertisementName"));
                                        fixedOneAd.setPicUrl(fixOne.getJSONObject(0).getString(
                                                "pictureUrl"));
                                        if (fixOne.getJSONObject(0).getString("adType")
                                                .equals("03")
                                                || fixOne.getJSONObject(0).getString("adType")
                                                        .equals("05")) {// 商品
                                            fixedOneAd.setUrl(fixOne.getJSONObject(0).getString(
                                                    "advertisementId"));
                                        } else {
                                            fixedOneAd.setUrl(fixOne.getJSONObject(0).getString(
                                                    "url"));
                                        }
                                        // 保存直播的地址
                                        MyApplication
                                                .getInstance()
                                                .getSharedPreferences()
                                                .setString("live_url",
                                                        fixOne.getJSONObject(0).getString("url"));
                                        fixedOneAd.setAdType(fixOne.getJSONObject(0).getString(
                                                "adType"));
                                        if (fixOne.getJSONObject(0).has("shopTemplateId")) {
                                            fixedOneAd.setShopTemplateId(fixOne.getJSONObject(0)
                                                    .getString("shopTemplateId"));
                                        }
                                        if (fixOne.getJSONObject(0).has("merchandiseTemplateId")) {
                                            fixedOneAd.setMerchandiseTemplateId(fixOne
                                                    .getJSONObject(0).getString(
                                                            "merchandiseTemplateId"));
                                        }
                                    }
                                }
                                Log.d("myTest", "the jsonObject have fixedTwo ??"
                                        + jsonObject.has("fixedTwo"));
                                if (jsonObject.has("fixedTwo")) {
                                    JSONArray fixTwo = jsonObject.getJSONArray("fixedTwo");
                                    Log.d("myTest", "the jsonObject have fixedTwo's length is"
                                            + fixTwo.length());
                                    // Each fixedTwo entry becomes a new object appended in
                                    // response order, so the first two entries decide fixImage2
                                    // and fixImage3.
                                    for (int i = 0; i < fixTwo.length(); i++) {
                                        Advertusement advertusement = new Advertusement();
                                        advertusement.setName(fixTwo.getJSONObject(i).getString(
                                                "advertisementName"));
                                        advertusement.setPicUrl(fixTwo.getJSONObject(i).getString(
                                                "pictureUrl"));
                                        if (fixTwo.getJSONObject(i).getString("adType")
                                                .equals("03")
                                                || fixTwo.getJSONObject(i).getString("adType")
                                                        .equals("05")) {// 商品
                                            advertusement.setUrl(fixTwo.getJSONObject(i).getString(
                                                    "advertisementId"));
                                        } else {
                                            advertusement.setUrl(fixTwo.getJSONObject(i).getString(
                                                    "url"));
                                        }
                                        // This overwrites "live_url" on every pass, so the last
                                        // written value wins: with one fixedOne entry and two
                                        // fixedTwo entries, the preference ends up holding the
                                        // second fixedTwo url.
                                        MyApplication
                                                .getInstance()
                                                .getSharedPreferences()
                                                .setString("live_url",
                                                        fixTwo.getJSONObject(i).getString("url"));
                                        advertusement.setAdType(fixTwo.getJSONObject(i).getString(
                                                "adType"));
                                        if (fixTwo.getJSONObject(i).has("shopTemplateId")) {
                                            advertusement.setShopTemplateId(fixTwo
                                                    .getJSONObject(i).getString("shopTemplateId"));
                                        }
                                        if (fixTwo.getJSONObject(i).has("merchandiseTemplateId")) {
                                            advertusement.setMerchandiseTemplateId(fixTwo
                                                    .getJSONObject(i).getString(
                                                            "merchandiseTemplateId"));
                                        }
                                        fixedTwoAds.add(advertusement);
                                    }
                                }
                                // 底部商家
                                JSONArray laseAdArray = jsonObject.getJSONArray("lastAd");
                                // A fresh list instead of clear(), so the list the adapter
                                // currently holds is not changed until the handler calls update
                                // with this one.
                                laseAds = new ArrayList<Advertusement>();
                                for (int i = 0; i < laseAdArray.length(); i++) {
                                    Advertusement advertusement = new Advertusement();
                                    advertusement.setName(laseAdArray.getJSONObject(i).getString(
                                            "advertisementName"));
                                    // Unlike the other groups, merchant picture paths get the
                                    // FILE_ADDRESS prefix at parse time; fixed tile paths get it
                                    // only when they are displayed.
                                    advertusement
                                            .setPicUrl(Contacts.FILE_ADDRESS
                                                    + laseAdArray.getJSONObject(i).getString(
                                                            "pictureUrl"));
                                    if (laseAdArray.getJSONObject(i).getString("adType")
                                            .equals("03")
                                            || laseAdArray.getJSONObject(i).getString("adType")
                                                    .equals("05")) {// 商品
                                        advertusement.setUrl(laseAdArray.getJSONObject(i)
                                                .getString("advertisementId"));
                                    } else {
                                        advertusement.setUrl(laseAdArray.getJSONObject(i)
                                                .getString("url"));
                                    }
                                    advertusement.setAdType(laseAdArray.getJSONObject(i).getString(
                                            "adType"));
                                    if (laseAdArray.getJSONObject(i).has("shopTemplateId")) {
                                        advertusement.setShopTemplateId(laseAdArray.getJSONObject(i)
                                                .getString("shopTemplateId"));
                                    }
                                    if (laseAdArray.getJSONObject(i).has("merchandiseTemplateId")) {
                                        advertusement.setMerchandiseTemplateId(laseAdArray
                                                .getJSONObject(i)
                                                .getString("merchandiseTemplateId"));
                                    }
                                    laseAds.add(advertusement);
                                }

                                // 有轮播图片时刷新界面，否则取消加载框并刷新轮播和底部商家
                                if (picUrls.size() > 0) {
                                    sendToHandler(1, "");
                                } else {
                                    sendToHandler(0, "");
                                }
                            } else {
                                sendToHandler(0, "");
                            }
                        } catch (Exception e) {
                            // Any exception during parsing, including a missing key or a wrong
                            // type, ends in the same code 0 as a network failure.
                            e.printStackTrace();
                            sendToHandler(0, "");
                        }
                    }

                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Bitmaps are recycled before their entries are dropped, so their pixel memory is released
        // instead of waiting for garbage collection.
        Set<String> keyset = imagesCache.keySet();
        for (String value : keyset) {
            Bitmap temp = imagesCache.get(value);
            if (temp != null && !temp.isRecycled()) {
                temp.recycle();
            }
        }
        // Removing through the key set's iterator also removes the mapping from the backing
        // HashMap, and the map ends empty so no later lookup returns a recycled bitmap.
        for (Iterator<String> it = keyset.iterator(); it.hasNext();) {
            String s = it.next();
            it.remove();
            imagesCache.remove(s);
        }
        imagesCache.clear();
        // onStop normally shuts the scheduler down already; the check avoids relying on that
        // order.
        if (!scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
    }

    // 定时器设置
    @Override
    public void onStart() {
        super.onStart();
        // 初始化并开启自动轮播定时器
        timeTask = new ViewpagerTask();
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // First advance 4 seconds after onStart, then one every 4 seconds for as long as the
        // activity stays started.
        scheduledExecutorService.scheduleAtFixedRate(timeTask, 4, 4, TimeUnit.SECONDS);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops auto-advance while the screen is not visible; the next onStart builds a new
        // scheduler.
        scheduledExecutorService.shutdown();
    }

    @Override
    public void onResume() {
        images_ga.setFocusable(true);
        images_ga.setFocusableInTouchMode(true);

        super.onResume();
    }

    /**
     * Runs on the scheduler thread. It computes only the next position and leaves the selection
     * change to autoGalleryHandler.
     */
    public class ViewpagerTask implements Runnable {
        /**
         * Volatile so that a change made on another thread is seen by the scheduler thread; while
         * false, each tick does nothing but the schedule keeps running.
         */
        public volatile boolean timeCondition = true;

        @Override
        public void run() {
            if (timeCondition) {
                try {
                    // getSelectedItemPosition returns -1 when nothing is selected, so the first
                    // tick then asks for position 0.
                    int gallerypisition = images_ga.getSelectedItemPosition() + 1;
                    // 滚到最后一张后回到第一张
                    if (gallerypisition >= totals) {
                        gallerypisition = 0;
                    }
                    Message msg = new Message();
                    Bundle date = new Bundle();
                    date.putInt("pos", gallerypisition);
                    msg.setData(date);
                    msg.what = 1;
                    autoGalleryHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 发送数据到handler
    public void sendToHandler(int what, String msg) {
        Message message = handler.obtainMessage();
        message.obj = msg;
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * 接受消息处理消息
     */
    final Handler autoGalleryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                images_ga.setSelection(msg.getData().getInt("pos"));
                break;
            default:
                break;
            }
        }
    };

    // 处理广告加载结果
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // 设置轮播图片的信息
            case 1:
                loading.cancel();
                // 如果无网络或者网连接的很慢，根本无法加载到图片，
                // 因此设置一个背景图，让背景图在无网络的情况下直接显示
                Bitmap image = BitmapFactory.decodeResource(getResources(),
                        R.drawable.nsdk_drawable_bg_texture);
                // Kept in the shared static cache under a fixed key, so it is recycled along with
                // the other cached bitmaps in onDestroy.
                imagesCache.put("background_non_load", image);

                // A new adapter on each success, built over the same picUrls list that was
                // refilled in place.
                imageAdapter = new GuideGalleryAdapter(context, picUrls, HomeActivity.this);
                images_ga.setAdapter(imageAdapter);
                pointLinear.invalidate();
                // Removing old dots first keeps one dot per image across reloads; for example,
                // three picUrls always give exactly three dots.
                pointLinear.removeAllViews();
                MyApplication.getInstance().logout(
                        pointLinear.getChildCount() + "");
                for (int i = 0; i < picUrls.size(); i++) {
                    ImageView pointView = new ImageView(context);
                    // The first dot gets the same background that setPoints gives the current dot,
                    // matching the carousel's starting position 0.
                    if (i == 0) {
                        pointView
                                .setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_selector_night);
                    } else {
                        pointView
                                .setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_selector);
                    }
                    pointLinear.addView(pointView);
                }

                // 加载三个固定的广告图片
                if (fixedOneAd != null) {
                    // fixedOneAd stores the raw path, so the FILE_ADDRESS prefix is added here.
                    imageLoader.DisplayImage(Contacts.FILE_ADDRESS + fixedOneAd.getPicUrl(), "1",
                            context, fixImage1);
                }
                // Separate size checks: a single fixedTwo entry loads only fixImage2, and
                // fixImage3 keeps whatever it showed before.
                if (fixedTwoAds.size() > 0) {
                    imageLoader.DisplayImage(Contacts.FILE_ADDRESS + fixedTwoAds.get(0).getPicUrl(),
                            "1", context, fixImage2);
                }
                if (fixedTwoAds.size() > 1) {
                    imageLoader.DisplayImage(Contacts.FILE_ADDRESS + fixedTwoAds.get(1).getPicUrl(),
                            "1", context, fixImage3);
                }

                // Hands the adapter the list instance created by the latest parse, the same one
                // that l_shop indexes on click.
                adapter_shop.update(laseAds);
                 if (laseAds.isEmpty() || laseAds.size() <= 0) {
                     // 没有商家信息时隐藏该模块
                     lay_merchants.setVisibility(View.GONE);
                 } else {
                     lay_merchants.setVisibility(View.VISIBLE);
                 }
                 // Run after update, with 10 dp converted to pixels, so the helper works from the
                 // new item count.
                 DataUtil.setGridViewHeight(gv_shop, 2,
                 DataUtil.dip2px(context, 10));
                images_ga.setFocusable(true);
                images_ga.setFocusableInTouchMode(true);
                break;
            case 0:
                loading.cancel();
                // Passes the current laseAds field, which is the previous list when the request
                // failed before parsing.
                adapter_shop.update(laseAds);
                // 轮播图片已清空时通知轮播, 不再按空列表取图
                if (imageAdapter != null) {
                    imageAdapter.notifyDataSetChanged();
                }
                break;
            case 2:
                images_ga.setSelection(msg.getData().getInt("pos"));
                break;
            default:
                break;
            }

        }
    };

    // 服务分类点击事件
    private AdapterView.OnItemClickListener l_service = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The type extra is a 1-based string, so the first cell (index 0) sends "1".
            intent = new Intent(context, TargetCityActivity.class);
            intent.putExtra("type", (position + 1) + "");
            startActivity(intent);
        }
    };

    // 底部商家点击事件
    private AdapterView.OnItemClickListener l_shop = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Indexes the laseAds field, the same list last passed to adapter_shop.update, so a
            // grid position maps to the ad shown there.
            DataUtil.goByAdType(context, laseAds.get(position));
        }

    };

    private AdapterView.OnItemClickListener l_type1 = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
            case 1:
                intent = new Intent(context, HouseHomeActivity.class);
                intent.putExtra("cityname", place_tv_text);
                Log.d("myTest", "the shopId in homeActivity to houseHomeActivity is:" + shopId);
                intent.putExtra("shopId", shopId);
                MyApplication.getInstance().logout("shopid--" + shopId);
                startActivity(intent);
                break;
            default:
                break;
            }
        }
    };

    // 未登录时跳转到登录页面
    private AdapterView.OnItemClickListener l_type2 = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
            case 1:
                // 手机充值
                if ("".equals(MyApplication.getInstance().getSharedPreferences()
                        .getString("loginSign"))
                        || MyApplication.getInstance().getSharedPreferences()
                                .getString("loginSign") == null) {
                    intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    break;
                }
                intent = new Intent(context, PhoneRechargeActivity.class);
                startActivity(intent);
                break;
            case 3:
                // 酒店预订
                if ("".equals(MyApplication.getInstance().getSharedPreferences()
                        .getString("loginSign"))
                        || MyApplication.getInstance().getSharedPreferences()
                                .getString("loginSign") == null) {
                    Intent loginIntent = new Intent(context, LoginActivity.class);
                    startActivity(loginIntent);
                    break;
                }
                intent = new Intent(context, WebActivity.class);
                intent.putExtra(
                        "result",
                        (Contacts.HOTEL
                                + "userId="
                                + MyApplication.getInstance().getSharedPreferences()
                                        .getString("userId")));
                intent.putExtra("title", "酒店预订");
                startActivity(intent);
                break;
            case 4:
                // 机票预订
                if ("".equals(MyApplication.getInstance().getSharedPreferences()
                        .getString("loginSign"))
                        || MyApplication.getInstance().getSharedPreferences()
                                .getString("loginSign") == null) {
                    Intent loginIntent = new Intent(context, LoginActivity.class);
                    startActivity(loginIntent);
                    break;
                }
                intent = new Intent(context, WebActivity.class);
                intent.putExtra(
                        "result",
                        (Contacts.AIR_TICKET
                                + "userId="
                                + MyApplication.getInstance().getSharedPreferences()
                                        .getString("userId")));
                intent.putExtra("title", "机票预订");
                startActivity(intent);
                break;
            default:
                break;
            }
        }
    };

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        switch (v.getId()) {
        // 返回
        case R.string.nsdk_string_rg_no_gps:
            finish();
            break;

        // 搜索框
        case R.string.nsdk_string_rp_start_or_dest_invalid:

            intent = new Intent(context, SearchAllActivity.class);
            intent.putExtra("keyword", "");
            startActivity(intent);
            break;

        case R.string.nsdk_string_cruise_voice_camera_close:
            // Request code 1; the result is read in onActivityResult, which acts only on result
            // code 10.
            intent = new Intent(context, SelectPoiActivity.class);
            intent.putExtra("cityname", place_tv_text);
            startActivityForResult(intent, 1);
            break;

        // 固定广告
        case com.dravanix.activity.R.id.iv_home_mid1:
            // fixedOneAd exists before any response, so an empty url is what marks "nothing loaded
            // yet" and blocks navigation.
            if (!TextUtils.isEmpty(fixedOneAd.getUrl())) {
                DataUtil.goByAdType(context, fixedOneAd);
                break;
            } else {
                break;
            }
        case com.dravanix.activity.R.id.iv_home_mid2:
            // Size guards match the ones used when loading the images, so a tile with no ad behind
            // it does nothing on click.
            if (fixedTwoAds.size() > 0) {
                DataUtil.goByAdType(context, fixedTwoAds.get(0));
                break;
            } else {
                break;
            }
        case com.dravanix.activity.R.id.iv_home_mid3:
            if (fixedTwoAds.size() > 1) {
                DataUtil.goByAdType(context, fixedTwoAds.get(1));
                break;
            } else {
                break;
            }
            // 扫一扫，跳转到扫一扫页面
        case com.dravanix.activity.R.id.ll_scan:
            intent = new Intent(context, ScanActivity.class);
            // Opens the scan screen with isReg set to 2.
            intent.putExtra("isReg", 2);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> v, View view, int position, long arg3) {
        // Dispatches on the parent's id because this listener is registered only on the carousel,
        // but the method signature covers any AdapterView.
        switch (v.getId()) {
        case com.dravanix.activity.R.id.image_wall_gallery:
            Log.d("myTest", "the position is:" + position + "and the totals is" + totals);
            if (totals > 0) {
                // Guarding totals > 0 avoids division by zero. Modulo maps any position back into
                // the list; for example, position 7 with totals 3 selects index 1.
                DataUtil.goByAdType(context, advertusements.get(position % totals));
            }
            break;

        default:
            break;
        }
    }

    // 选择城市的回调
    @Override
    public void onFeatureItemClick(SelectCity mData) {
        // Updates the label, the name passed on, and the static city id used by later ad requests.
        // No reload is started here; the target city screen is opened instead.
        place_tv.setText(mData.getName());
        place_tv_text = mData.getName();
        Contacts.cityId = mData.getId();
        // 切换城市时跳转到目标城市页面
        Intent intent = new Intent(context, TargetCityActivity.class);
        intent.putExtra("cityname", mData.getName());
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 10 is handled, and data is then expected to carry extras; any other
        // result leaves the screen unchanged.
        if (resultCode == 10) {

            if (!TextUtils.isEmpty(data.getExtras().getString("cityname"))) {
                // The label shows the street while place_tv_text keeps the city name. The ads are
                // then reloaded with the unchanged Contacts.cityId.
                add_street = data.getExtras().getString("add_street");

                place_tv.setText(data.getExtras().getString("add_street"));
                place_tv_text = data.getExtras().getString("cityname");
                httpLoadAdvertisement();

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 地址
    private String add_street = null;

    // 实现CallBackSetPoints，更新轮播图下方的圆点
    @Override
    public void setPoints(int cur) {
        // Resets every dot only when a child exists at positon (always index 0 here), then marks
        // dot cur. With three dots and cur 2, dots 0 and 1 get the plain background and dot 2 gets
        // the highlight.
        View view = pointLinear.getChildAt(positon);
        if (view != null) {
            for (int i = 0; i < pointLinear.getChildCount(); i++) {
                pointLinear.getChildAt(i).setBackgroundResource(
                        R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_selector);
            }
        }
        View curView = pointLinear.getChildAt(cur);
        if (view != null && curView != null) {
            ((ImageView) curView)
                    .setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_selector_night);
        }

    }
}
