/*
 * Collects a rental listing from a form and posts it to the server. Choices made in separate
 * picker activities come back through onActivityResult into fields, the radio lists write their
 * item ids into the same fields, and the address text is geocoded into latitude and longitude as
 * it changes. Submitting runs checkData first. If pictures were chosen, UploadImageTask uploads
 * them and its result feeds sale; with no pictures, sale runs directly. Network callbacks report
 * through sendToHandler, and the handler shows messages, redraws the facility chips, resets the
 * code button or closes the activity, while a 30-second TimeCount keeps the SMS code button
 * disabled after a request.
 */
package com.brinetro.activity.house;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.navisdk.R;
import com.custom.vg.list.CustomListView;
import com.custom.vg.list.OnItemClickListener;
import com.brinetro.activity.other.SelectPictureActivity;
import com.brinetro.adapter.HouseRadioAdapter;
import com.brinetro.adapter.ImageAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.ExpandListEntity;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.http.UploadMessage;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataUtil;
import com.brinetro.util.DateUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.util.StringUtil;
import com.brinetro.view.FlowLayout;
import com.brinetro.view.Loading;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the rental form. It acts as its own click listener for the picker rows and
 * buttons, and the form state lives in the fields below until sale reads it.
 */
@SuppressLint("NewApi") public class HouseRentFragment extends Fragment implements View.OnClickListener {
    private Context context;
    private FlowLayout flow_config;
    private GridView gv_image;
    private TextView tv_address, tv_floor, tv_room, tv_year, tv_payment;
    private CustomListView lv_fitment, lv_direct, lv_type, lv_rentType;
    private Button bt_code, bt_sumbit;
    private EditText et_username, et_mobile, et_code, et_desc, et_address, et_name, et_area, et_price;
    // 图片
    private ImageAdapter adapter_image;
    private HouseRadioAdapter adapter_type, adapter_payment, adapter_direct, adapter_fitment;
    /**
     * Local paths of the chosen pictures; the image adapter shows this list and UploadImageTask
     * uploads it.
     */
    private List<String> imageUrls = new ArrayList<String>();
    /**
     * itemsConfig starts empty and is replaced only when loadAllocation succeeds, so until then no
     * facility can be checked or sent.
     */
    private List<ExpandListEntity> itemsRentType, itemsConfig, itemsFitment, itemsDirect, itemsType;

    Intent intent;

    /**
     * Countdown for the SMS code button; it stays null until the first code request is sent from
     * onClick.
     */
    private TimeCount timeTask;

    private String userId;

    /**
     * areaId and earlyDate stay null until their pickers return, and imageStr is filled only by
     * UploadImageTask. type defaults to the id of the first rent-type item.
     */
    private String areaId, earlyDate, imageStr, type = "0";
    /**
     * Set only by a successful geocode, so sale sends 0.0 for both if no lookup succeeded.
     */
    private double lat = 0, lon = 0;
    /**
     * decoration and houseType default to the id at position 0 of their lists, and orientation
     * starts at "0", the id of the first direction. HAIdList is rebuilt by sale from the checked
     * facilities.
     */
    private String orientation = "0", decoration = "4", HAIdList = "", houseType = "0", shopId;
    /**
     * Zero means not chosen: checkData rejects room and pay at 0, and onClick preselects the
     * floor, payment and date pickers only when their value is above 0.
     */
    private int room = 0, hall = 0, toilet = 0, floor = 0, totalFloor = 0, years = 0;
    private int charge = 0, pay = 0, year = 0, month = 0, day = 0;
    /**
     * Last positions returned by the area picker, -1 until an area is chosen; they are sent back
     * so the picker can reopen at the previous choice.
     */
    private int pos_parent = -1, pos_child = -1;

    /**
     * 地址解析，用于根据输入的地址获取经纬度
     */
    private GeoCoder geoSearch;

    /**
     * Progress dialog shown by UploadImageTask and cancelled by the handler on error or success;
     * it is made cancelable so the user can dismiss it.
     */
    Loading loading;


    /**
     * Empty constructor the framework uses when it recreates the fragment; shopId then comes from
     * the arguments bundle.
     */
    public HouseRentFragment() {
    }

    /**
     * Stores shopId both in the field and in the arguments bundle, so onCreateView can restore it
     * after the framework recreates the fragment through the empty constructor.
     */
    public HouseRentFragment(String shopId) {
        this.shopId = shopId;
        Bundle args = new Bundle();
        args.putString("shopId", shopId);
        setArguments(args);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments take priority over the field, and a fragment built with the empty constructor
        // and no arguments keeps shopId null.
        if (getArguments() != null) shopId = getArguments().getString("shopId");
        return inflater.inflate(com.dravanix.activity.R.layout.fragment_rent, container, false);
    }

    /**
     * init runs here rather than in onCreateView because it looks up views through getView(),
     * which returns the inflated layout only after onCreateView has returned.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    // 初始化
    private void init() {
        // The activity serves as the context for adapters, toasts and intents for the rest of the
        // fragment's life.
        context = getActivity();
        adapter_image = new ImageAdapter(context, imageUrls);
        // userId is read once here and used in sale's parameters and sign; the upload path reads
        // it again from preferences.
        userId = MyApplication.getInstance().getSharedPreferences().getString("userId");
        loading = new Loading(context);
        loading.setCancelable(true);
        gv_image = (GridView) getView().findViewById(com.dravanix.activity.R.id.gv_image);
        et_address = (EditText) getView().findViewById(com.dravanix.activity.R.id.et_address);
        et_area = (EditText) getView().findViewById(com.dravanix.activity.R.id.et_area);
        et_code = (EditText) getView().findViewById(com.dravanix.activity.R.id.et_code);
        et_desc = (EditText) getView().findViewById(com.dravanix.activity.R.id.et_from);
        et_mobile = (EditText) getView().findViewById(com.dravanix.activity.R.id.et_mobile);
        et_username = (EditText) getView().findViewById(com.dravanix.activity.R.id.et_username);
        et_name = (EditText) getView().findViewById(com.dravanix.activity.R.id.et_name);
        et_price = (EditText) getView().findViewById(com.dravanix.activity.R.id.et_price);
        tv_address = (TextView) getView().findViewById(com.dravanix.activity.R.id.tv_address);
        tv_floor = (TextView) getView().findViewById(com.dravanix.activity.R.id.tv_floor);
        tv_room = (TextView) getView().findViewById(com.dravanix.activity.R.id.tv_room);
        tv_year = (TextView) getView().findViewById(com.dravanix.activity.R.id.tv_year);
        tv_payment = (TextView) getView().findViewById(com.dravanix.activity.R.id.tv_payment);
        bt_code = (Button) getView().findViewById(com.dravanix.activity.R.id.bt_code);
        bt_sumbit = (Button) getView().findViewById(com.dravanix.activity.R.id.bt_submit);
        lv_direct = (CustomListView) getView().findViewById(com.dravanix.activity.R.id.lv_direction);
        lv_fitment = (CustomListView) getView().findViewById(com.dravanix.activity.R.id.lv_fitment);
        lv_type = (CustomListView) getView().findViewById(com.dravanix.activity.R.id.lv_type);
        lv_rentType = (CustomListView) getView().findViewById(com.dravanix.activity.R.id.lv_rentType);
        flow_config = (FlowLayout) getView().findViewById(R.string.nsdk_string_cruise_nogps_tip);

        // 获取数据
        et_mobile.setText(MyApplication.getInstance().getSharedPreferences().getString("mobile"));

        tv_address.setOnClickListener(this);
        tv_floor.setOnClickListener(this);
        tv_room.setOnClickListener(this);
        tv_year.setOnClickListener(this);
        tv_payment.setOnClickListener(this);
        bt_code.setOnClickListener(this);
        bt_sumbit.setOnClickListener(this);

        // The grid height is set explicitly after the adapter is attached, and it is recomputed in
        // onActivityResult when pictures are added.
        gv_image.setAdapter(adapter_image);
        gv_image.setOnItemClickListener(l_image);
        DataUtil.setGridViewHeight(gv_image, 4, DataUtil.dip2px(context, 10));

        initListView();

        // Starts the facility request now; its reply fills itemsConfig and draws the chips through
        // handler message 3.
        loadAllocation();

        // One GeoCoder instance serves every address change, and its listener writes lat and lon,
        // which sale later sends.
        geoSearch = GeoCoder.newInstance();
        geoSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            }

            public void onGetGeoCodeResult(GeoCodeResult result) {
                // On a null or failed result the failure is only logged, and lat and lon keep
                // their last values, so an earlier successful lookup still stands.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    MyApplication.getInstance().logout("geo error");
                } else {
                    lat = result.getLocation().latitude;
                    lon = result.getLocation().longitude;
                }
            }
        });

        // 地址变化时重新解析经纬度
        et_address.addTextChangedListener(new TextWatcher() {
            // Each change that leaves non-empty text starts a new lookup limited to
            // Contacts.cityName, and whichever result arrives last sets the coordinates. Clearing
            // the field starts no lookup and leaves the old coordinates.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    geoSearch.geocode((new GeoCodeOption()).address(s.toString()).city(Contacts.cityName));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    // 初始化LIstView
    private void initListView() {
        // Divider sizes are converted from dp to pixels once and shared by all four lists.
        int p10 = DataUtil.dip2px(context, 10);
        int p15 = DataUtil.dip2px(context, 15);

        itemsRentType = new ArrayList<ExpandListEntity>();
        itemsRentType.add(new ExpandListEntity("整租", "0"));
        itemsRentType.add(new ExpandListEntity("合租", "1"));

        // Direction ids are not in list order: position 1 has id "4". The click listener must
        // therefore map through the list rather than use the position.
        itemsDirect = new ArrayList<ExpandListEntity>();
        itemsDirect.add(new ExpandListEntity("东", "0"));
        itemsDirect.add(new ExpandListEntity("东南", "4"));
        itemsDirect.add(new ExpandListEntity("南", "1"));
        itemsDirect.add(new ExpandListEntity("西南", "6"));
        itemsDirect.add(new ExpandListEntity("西", "2"));
        itemsDirect.add(new ExpandListEntity("西北", "7"));
        itemsDirect.add(new ExpandListEntity("北", "3"));
        itemsDirect.add(new ExpandListEntity("东北", "5"));
        itemsDirect.add(new ExpandListEntity("南北", "8"));
        itemsDirect.add(new ExpandListEntity("东西", "9"));

        itemsFitment = new ArrayList<ExpandListEntity>();
        itemsFitment.add(new ExpandListEntity("豪华装修", "4"));
        itemsFitment.add(new ExpandListEntity("精装修", "3"));
        itemsFitment.add(new ExpandListEntity("中等装修", "2"));
        itemsFitment.add(new ExpandListEntity("简装修", "1"));
        itemsFitment.add(new ExpandListEntity("毛坯", "0"));

        itemsType = new ArrayList<ExpandListEntity>();
        itemsType.add(new ExpandListEntity("普通住宅", "0"));
        itemsType.add(new ExpandListEntity("商住两用", "1"));
        itemsType.add(new ExpandListEntity("公寓", "2"));
        itemsType.add(new ExpandListEntity("平房", "3"));
        itemsType.add(new ExpandListEntity("别墅", "4"));
        itemsType.add(new ExpandListEntity("其它", "5"));

        itemsConfig = new ArrayList<ExpandListEntity>();

        // Each adapter wraps its item list, and the click listeners below pass it the tapped
        // position through update.
        adapter_fitment = new HouseRadioAdapter(context, itemsFitment, 0);
        adapter_direct = new HouseRadioAdapter(context, itemsDirect, -1);
        adapter_type = new HouseRadioAdapter(context, itemsType, 0);
        adapter_payment = new HouseRadioAdapter(context, itemsRentType, 0);

        lv_direct.setAdapter(adapter_direct);
        lv_fitment.setAdapter(adapter_fitment);
        lv_type.setAdapter(adapter_type);
        lv_rentType.setAdapter(adapter_payment);

        lv_direct.setDividerHeight(p15);
        lv_direct.setDividerWidth(p10);
        lv_fitment.setDividerHeight(p15);
        lv_fitment.setDividerWidth(0);
        lv_type.setDividerHeight(p15);
        lv_type.setDividerWidth(0);
        lv_rentType.setDividerHeight(p15);
        lv_rentType.setDividerWidth(0);

        // Each radio-list listener marks the tapped position in its adapter and copies that item's
        // id into the field that sale sends. For example, tapping position 2 of the direction list
        // sets orientation to "1".
        lv_direct.setOnItemClickListener(new OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter_direct.update(position);
                orientation = itemsDirect.get(position).getItemId();
            }
        });

        lv_rentType.setOnItemClickListener(new OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter_payment.update(position);
                type = itemsRentType.get(position).getItemId();
            }
        });

        lv_fitment.setOnItemClickListener(new OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter_fitment.update(position);
                decoration = itemsFitment.get(position).getItemId();
            }
        });

        lv_type.setOnItemClickListener(new OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter_type.update(position);
                houseType = itemsType.get(position).getItemId();
            }
        });

        // Tapping a chip flips its checked flag and redraws the whole flow layout, because
        // updateViews rebuilds every child from itemsConfig.
        flow_config.setOnFlowItemCheck(new FlowLayout.FlowItemCheck() {
            @Override public void onItemCheck(int position) {
                itemsConfig.get(position).setIsChecked(!itemsConfig.get(position).getIsChecked());
                updateViews(flow_config, itemsConfig);
            }
        });
    }

    /**
     * Posts a what code and a text to the handler. Network callbacks use it so that toasts and
     * view changes happen in handleMessage rather than in the callback.
     */
    public void sendToHandler(int what, String msg) {
        Message message = handler.obtainMessage();
        message.what = what;
        message.obj = msg;
        handler.sendMessage(message);
    }

    /**
     * Each picker is started for a result, and its request code selects the branch in
     * onActivityResult; the current values are passed so the picker can open at them.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case com.dravanix.activity.R.id.tv_address:
                intent = new Intent(context, HouseSelectArea.class);
                intent.putExtra("pos_parent", pos_parent);
                intent.putExtra("pos_child", pos_child);
                // type 0 is the mode passed to HouseSelectArea; the positions are -1 before any
                // choice.
                intent.putExtra("type", 0);

                startActivityForResult(intent, AREA);
                break;

            case com.dravanix.activity.R.id.tv_room:
                intent = new Intent(context, HouseSelectActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("title", "选择户型");
                // Picker positions are zero-based while room counts start at 1, hence room - 1;
                // before any choice room is 0 and pos1 is -1. Hall and toilet are passed
                // unchanged.
                intent.putExtra("pos1", room - 1);
                intent.putExtra("pos2", hall);
                intent.putExtra("pos3", toilet);

                startActivityForResult(intent, ROOM);
                break;

            case com.dravanix.activity.R.id.bt_submit: // 提交
                // Pictures are uploaded first because sale sends the paths returned by the upload;
                // with no pictures, sale runs at once.
                if (checkData()) {
                    if (imageUrls != null && imageUrls.size() > 0) {
                        new UploadImageTask().execute();
                    } else {
                        sale();
                    }
                }
                break;

            case com.dravanix.activity.R.id.tv_payment:
                intent = new Intent(context, HouseSelectActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("title", "押付类型");

                // The picker gets positions only after a payment choice: charge unchanged and pay
                // shifted to zero-based, so charge 1 and pay 3 pass 1 and 2.
                if (pay > 0) {
                    intent.putExtra("pos1", charge);
                    intent.putExtra("pos2", pay - 1);
                }

                startActivityForResult(intent, PAYMENT);
                break;

            case com.dravanix.activity.R.id.bt_code:
                // The number is checked first for presence and then for form before any request,
                // and each failure shows its own toast.
                if (StringUtil.isEmpty(et_mobile.getText().toString())) {
                    Toast.makeText(context, "请输入您的手机号", Toast.LENGTH_SHORT).show();
                } else if (!DataUtil.isCellPhone(et_mobile.getText().toString())) {
                    Toast.makeText(context, "您输入的手机号码无效，请重新输入", Toast.LENGTH_SHORT).show();
                } else {
                    httpGetMsgCode();

                    // The button stays disabled until TimeCount.onFinish or a refusal handled in
                    // case 22 makes it clickable again.
                    bt_code.setClickable(false);
                    // 初始化计时
                    timeTask = new TimeCount(30 * 1000, 1000);
                    // 30 000 ms in steps of 1 000 ms gives about thirty onTick calls, each showing
                    // the seconds left on the button.
                    timeTask.start();
                }
                break;

            case com.dravanix.activity.R.id.tv_floor:
                intent = new Intent(context, HouseSelectActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("title", "选择楼层");
                // The floor picker opens at the stored floor and total, each shifted to
                // zero-based, but only after a floor was chosen.
                if (floor > 0) {
                    intent.putExtra("pos1", floor - 1);
                    intent.putExtra("pos2", totalFloor - 1);
                }
                startActivityForResult(intent, FLOOR);
                break;

            case com.dravanix.activity.R.id.tv_year:
                intent = new Intent(context, HouseSelectActivity.class);
                intent.putExtra("type", 5);
                intent.putExtra("title", "入住时间");

                if (year > 0) {
                    // The year is passed as an offset from the current year, so a date in the
                    // current year gives 0 and one in the next year gives 1. Month and day become
                    // zero-based.
                    intent.putExtra("pos1", year - Calendar.getInstance().get(Calendar.YEAR));
                    intent.putExtra("pos2", month - 1);
                    intent.putExtra("pos3", day - 1);
                }

                startActivityForResult(intent, YEAR);
                break;

            default:
                 break;
        }
    }

    // 检测数据
    private Boolean checkData() {
        // Checks the fields in form order and stops at the first gap, showing one toast for it; it
        // returns true only when all ten checks pass. Coordinates, floor, date and pictures are
        // not required here.
        Boolean b;
        if (StringUtil.isEmpty(et_name.getText().toString())) {
            Toast.makeText(context, "请输入楼盘名称", Toast.LENGTH_SHORT).show();
            b = false;
        } else if (StringUtil.isEmpty(areaId)) {
            Toast.makeText(context, "请选择地区", Toast.LENGTH_SHORT).show();
            b = false;
        } else if (StringUtil.isEmpty(et_address.getText().toString())) {
            Toast.makeText(context, "请输入房屋具体街道", Toast.LENGTH_SHORT).show();
            b = false;
        } else if (room <= 0) {
            Toast.makeText(context, "请选择房屋户型", Toast.LENGTH_SHORT).show();
            b = false;
        } else if (StringUtil.isEmpty(et_area.getText().toString())) {
            Toast.makeText(context, "请输入房屋面积", Toast.LENGTH_SHORT).show();
            b = false;
        } else if (StringUtil.isEmpty(et_price.getText().toString())) {
            Toast.makeText(context, "请输入售价", Toast.LENGTH_SHORT).show();
            b = false;
        } else if (pay <= 0) {
            Toast.makeText(context, "请选择押付类型", Toast.LENGTH_SHORT).show();
            b = false;
        } else if (StringUtil.isEmpty(et_username.getText().toString())) {
            Toast.makeText(context, "请输入联系人姓名", Toast.LENGTH_SHORT).show();
            b = false;
        } else if (StringUtil.isEmpty(et_mobile.getText().toString())) {
            Toast.makeText(context, "请输入联系人手机号码", Toast.LENGTH_SHORT).show();
            b = false;
        } else if (StringUtil.isEmpty(et_code.getText().toString())) {
            Toast.makeText(context, "请输入手机验证码", Toast.LENGTH_SHORT).show();
            b = false;
        } else {
            b = true;
        }
        return b;
    }

    // 获取数据
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case acts only on RESULT_OK, so a cancelled picker leaves the previous values in
        // place.
        switch (requestCode) {
            case SELECT_IMGS:       // 获取图片
                if (resultCode == Activity.RESULT_OK) {
                    // New selections are appended to the existing ones. The list then goes through
                    // DataUtil.removeDuplicateWithOrder before the adapter refreshes and the grid
                    // height is recomputed.
                    ArrayList<String> temp = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
                    imageUrls.addAll(temp);
                    DataUtil.removeDuplicateWithOrder(imageUrls);
                    adapter_image.refresh(imageUrls);
                    DataUtil.setGridViewHeight(gv_image, 6, DataUtil.dip2px(context, 10));
                }
                break;

            case YEAR:       // 选择年份
                if (resultCode == Activity.RESULT_OK) {
                    year = data.getIntExtra("year", 0);
                    month = data.getIntExtra("month", 0);
                    day = data.getIntExtra("day", 0);

                    // Calendar months are zero-based, so month 3 from the picker becomes
                    // Calendar.MONTH 2. The result is formatted with yyyy-MM-dd into earlyDate,
                    // which both the label and sale use.
                    Calendar temp = Calendar.getInstance();
                    temp.set(Calendar.YEAR, year);
                    temp.set(Calendar.MONTH, month - 1);
                    temp.set(Calendar.DAY_OF_MONTH, day);

                    earlyDate = DateUtil.Date2String(temp, "yyyy-MM-dd");
                    tv_year.setText(earlyDate);
                }
                break;

            case AREA:      // 选择地区
                if (resultCode == Activity.RESULT_OK) {
                    // areaId is the value checkData requires; the positions are kept so the picker
                    // can reopen at this choice.
                    areaId = data.getStringExtra("areaId");
                    tv_address.setText(data.getStringExtra("areaName"));

                    pos_parent = data.getIntExtra("pos_parent", -1);
                    pos_child = data.getIntExtra("pos_child", -1);
                }
                break;

            case FLOOR:     // 选择楼层
                if (resultCode == Activity.RESULT_OK) {
                    floor = data.getIntExtra("floor", 0);
                    totalFloor = data.getIntExtra("totalFloor", 0);

                    // A floor of 0 still updates the stored values but leaves the label unchanged.
                    if (floor > 0) {
                        tv_floor.setText("第" + floor + "层");
                    }
                }
                break;

            case ROOM:         // 选择户型
                if (resultCode == Activity.RESULT_OK) {
                    room = data.getIntExtra("room", 0);
                    hall = data.getIntExtra("hall", 0);
                    toilet = data.getIntExtra("toilet", 0);

                    // The label is built from the three counts; for example, room 2, hall 1 and
                    // toilet 1 read 2室1厅1卫.
                    tv_room.setText(room + "室" + hall + "厅" + toilet + "卫");
                }
                break;

            case PAYMENT:            // 押付类型
                if (resultCode == Activity.RESULT_OK) {
                    charge = data.getIntExtra("charge", 0);
                    pay = data.getIntExtra("pay", 0);

                    // The label joins charge and pay, so charge 1 and pay 3 give 押1付3.
                    tv_payment.setText("押" + charge + "付" + pay);
                }
                break;
        }
        // Request codes not matched above reach only the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request codes for the pickers. GET_MSG_CODE is also reused as the handler's what code for a
     * sent SMS code.
     */
    private static final int SELECT_IMGS = 100, YEAR = 51, AREA = 52, ROOM = 53, FLOOR = 54, PAYMENT = 55, GET_MSG_CODE = 21;
    // 发布房屋
    private void sale() {

        // Joins the ids of checked facilities with commas. For example, checked ids 3 and 7 build
        // "3,7," and the trailing comma at index 3 is removed, giving "3,7". With nothing checked
        // the builder stays empty and lastIndexOf returns -1.
        StringBuilder config = new StringBuilder();
        for (int i = 0; i < itemsConfig.size( ); i++) {
            if (itemsConfig.get(i).getIsChecked()) {
                config.append(itemsConfig.get(i).getItemId());
                config.append(",");
            }
        }
        if (config.lastIndexOf(",") > 0) {
            config.deleteCharAt(config.lastIndexOf(","));
        }
        HAIdList = config.toString();

        // Most numbers are sent as strings, while charge and pay go in as Integers; imageStr is
        // still null when no pictures were uploaded.
        HashMap<String, Object> params = new HashMap<>();
        params.put("shopId", shopId);                   // 店铺id
        params.put("userId", userId);                   // 用户id
        params.put("rentalType", type);                 // 整合( 0:整租 1：合租)
        params.put("buildingName", et_name.getText().toString());// 楼盘名称
        params.put("areaId", areaId);                   // 地区Id
        params.put("houseType", houseType);             // 房屋类型
        params.put("area", et_area.getText().toString());// 房屋面积
        params.put("price", et_price.getText().toString());// 价格
        params.put("landlordName", et_username.getText().toString());// 房主姓名
        params.put("landlordPhone", et_mobile.getText().toString());// 房主电话
        params.put("validateCode", et_code.getText().toString());// 验证码
        params.put("buildingAddr", et_address.getText().toString());// 楼盘地址
        params.put("room", room + "");                  // 室
        params.put("hall", hall + "");                  // 厅
        params.put("toilet", toilet + "");              // 卫
        params.put("charge", charge);                   // 押
        params.put("pay", pay);                         // 付
        params.put("floor",floor+"");          // 在几层
        params.put("totalFloor",totalFloor+""); // 共几层
        params.put("orientation", orientation);         // 朝向
        params.put("decoration", decoration);           // 装修(0:毛坯房 1：简装 2：中等装修 3：精装修 4豪华装修)
        params.put("HAIdList", HAIdList);                // 配套设施
        // construction is added only when years is above 0.
        if (years > 0) params.put("construction",years+"");                  // 建筑年代
        params.put("earlyDate", earlyDate);             // 入住时间
        params.put("details", et_desc.getText().toString());// 详情描述
        params.put("imgUrlList", imageStr);         // 房屋图片地址串
        params.put("longitude", lon + "");              // 经度
        params.put("latitude", lat + "");              // 纬度
        // The sign covers userId, contact name and phone, concatenated in that order, so changing
        // any of them or their order changes the sign.
        String sign = MD5Util.createSign(userId + et_username.getText().toString() + et_mobile.getText().toString() );
        params.put("sign", sign);

        // 日志中不输出验证码
        HashMap<String, Object> logParams = new HashMap<>(params);
        // Removing the entry from the copy keeps validateCode in params, which is the map the
        // request sends.
        logParams.remove("validateCode");
        MyApplication.getInstance().logout(logParams.toString());
        // Both outcomes report through the handler. A code of "1" sends what 1, which closes the
        // activity; anything else sends what 0 with the server message, which hides the loading
        // dialog.
        AsyncRunner.getInstance().request(Contacts.HOUSE_RENT, "POST", params.entrySet(), new AsyncListener() {
            @Override public void onException(Object exceptionInfo) {
                sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
            }

            @Override public void onComplete(String values) {
                MyApplication.getInstance().logout("sale" + values);
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    if (jsonObject.getString("code").equals("1")) {
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        handler.sendMessage(message);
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

    // 获取配套设施
    private void loadAllocation() {
        // type "0" is the only parameter sent.
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "0");

        AsyncRunner.getInstance().request(Contacts.HOUSE_ALLOCATION, "POST", params.entrySet(), new AsyncListener() {
            @Override public void onException(Object exceptionInfo) {
                sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
            }

            @Override public void onComplete(String values) {
                MyApplication.getInstance().logout(values);
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    // Only a code of "1" replaces itemsConfig; on failure the list keeps its
                    // previous contents and the server message is shown.
                    if (jsonObject.getString("code").equals("1")) {

                        // A fresh list is built, so earlier entries and their checked flags are
                        // dropped; the handler redraws from it on what 3.
                        itemsConfig = new ArrayList<ExpandListEntity>();

                        JSONArray arrays = jsonObject.getJSONArray("houseAllocationList");
                        for (int i = 0; i < arrays.length(); i++) {
                            String id = arrays.getJSONObject(i).getString("HAId");
                            String name = arrays.getJSONObject(i).getString("Name");
                            ExpandListEntity temp = new ExpandListEntity(name, id);
                            itemsConfig.add(temp);
                        }

                        // Message 3 only triggers the redraw; its text is not shown.
                        sendToHandler(3, "提交成功");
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

    // 获取短信验证码
    private void httpGetMsgCode() {

        // Signs the phone number alone and sends it together with the number.
        HashMap<String, Object> params = new HashMap<>();
        params.put("sign", MD5Util.createSign(et_mobile.getText().toString()));
        params.put("mobile", et_mobile.getText().toString());

        AsyncRunner.getInstance().request(Contacts.HOUSE_CODE, "POST", params.entrySet(), new AsyncListener() {
            @Override public void onException(Object exceptionInfo) {
                sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
            }

            @Override public void onComplete(String values) {
                MyApplication.getInstance().logout(values);
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    // Success sends GET_MSG_CODE for a toast. A refusal sends 22, which stops the
                    // countdown and re-enables the button early.
                    if (jsonObject.getString("code").equals("1")) {
                        sendToHandler(GET_MSG_CODE, "提交成功");
                    } else {
                        sendToHandler(22, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendToHandler(0, "数据解析异常!");
                }
            }
        });
    }

    // FlowLayout更新
    private void updateViews(FlowLayout flow_spe, List<ExpandListEntity> items) {
        // Rebuilds every chip from scratch, so a caller only has to change checked flags and call
        // this again; a null list leaves the layout as it is.
        if (items != null) {
            flow_spe.removeAllViews();
            // percent scales the widths, and the margins are in dp, converted for each chip.
            float percent = 1, leftMargin = 0, rightMargin = 10, topMargin = 10;
            for (int i = 0; i < items.size( ); i++) {
                View view = LayoutInflater.from(getActivity( )).inflate(com.dravanix.activity.R.layout.adapter_house_radio, null);
                TextView item = (TextView) view.findViewById(com.dravanix.activity.R.id.tv_radio_item);
                LinearLayout root = (LinearLayout) view.findViewById(R.string.nsdk_string_dl_state_net_error);
                ImageView check = (ImageView) view.findViewById(com.dravanix.activity.R.id.iv_check);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Chip width grows by 15 dp per character, from 50 dp for one character up to 95
                // dp for four, so a two-character name gets 65 dp. Longer or empty names keep
                // WRAP_CONTENT.
                if (items.get(i).getItemName( ).length( ) == 1) {
                    params.width = DataUtil.dip2px(context, 50 * percent);
                } else if (items.get(i).getItemName( ).length( ) == 2) {
                    params.width = DataUtil.dip2px(context, 65 * percent);
                } else if (items.get(i).getItemName( ).length( ) == 3) {
                    params.width = DataUtil.dip2px(context, 80 * percent);
                }
                if (items.get(i).getItemName( ).length( ) == 4) {
                    params.width = DataUtil.dip2px(context, 95 * percent);
                }
                params.leftMargin = DataUtil.dip2px(context, leftMargin);
                params.rightMargin = DataUtil.dip2px(context, rightMargin);
                params.topMargin = DataUtil.dip2px(context, topMargin);
                root.setLayoutParams(params);

                item.setText(items.get(i).getItemName( ));
                // Checked chips show red text on the red background with a visible check mark;
                // unchecked ones show black text on gray with the mark removed from layout.
                if (items.get(i).getIsChecked( )) {
                    item.setTextColor(context.getResources( ).getColor(com.dravanix.activity.R.color.red));
                    root.setBackgroundResource(com.dravanix.activity.R.drawable.round_red);
                    check.setVisibility(View.VISIBLE);
                } else {
                    item.setTextColor(context.getResources( ).getColor(com.dravanix.activity.R.color.black));
                    root.setBackgroundResource(com.dravanix.activity.R.drawable.round_gray);
                    check.setVisibility(View.GONE);
                }
                flow_spe.addView(view);
            }
        }
    }

    /**
     * Created with the fragment, so it handles messages on that thread. The what codes are 0 for
     * error text, 1 for a posted listing, 3 for loaded facilities, GET_MSG_CODE for a sent code
     * and 22 for a refused code.
     */
    @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that comes after the screen has gone finds no activity to show it on.
            if (getActivity() == null) return;
            switch (msg.what) {
                case 3:
                    updateViews(flow_config, itemsConfig);
                    break;
                case 0:
                    loading.cancel();
                    // Server messages containing this phrase are replaced by a shorter wrong-code
                    // toast; all other texts are shown as sent.
                    if(((String) msg.obj).contains("验证码不对")){
                        Toast.makeText(context, "验证码错误", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;

                case GET_MSG_CODE:
                    Toast.makeText(context, "验证码发送成功，请注意查收", Toast.LENGTH_SHORT).show();
                    break;

                case 22:
                    // Puts the button back into the same state that TimeCount.onFinish sets,
                    // without waiting for the countdown to end.
                    timeTask.cancel();
                    bt_code.setClickable(true);
                    bt_code.setBackgroundResource(R.drawable.nsdk_drawable_rg_assist_narrow_left);
                    bt_code.setTextColor(getResources().getColor(R.color.nsdk_color_od_home_card_text));
                    bt_code.setText("重新获取");
                    Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;

                case 1:
                    loading.cancel();
                    Toast.makeText(context, "你的租房信息已提交成功", Toast.LENGTH_SHORT).show();
                    // The countdown is stopped before the activity finishes.
                    if (timeTask != null) timeTask.cancel();
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override public void onDestroy() {
        // A countdown left running would tick on a fragment that has left its activity.
        if (timeTask != null) timeTask.cancel();
        super.onDestroy();
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override public void onFinish() {// 计时完毕时触发
            bt_code.setClickable(true);
            bt_code.setBackgroundResource(R.drawable.nsdk_drawable_rg_assist_narrow_left);
            bt_code.setTextColor(getResources().getColor(R.color.nsdk_color_od_home_card_text));
            bt_code.setText("重新获取");
        }

        @Override public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division shows whole seconds left; for example, 29 600 ms reads 29.
            bt_code.setText("重新获取(" + millisUntilFinished / 1000 + ")");
        }
    }

    // 上传图片
    private class UploadImageTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // The dialog stays up through sale, and it is hidden by the handler or by the failure
            // branches here.
            loading.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result, which a caught upload exception produces, shows a network error and
            // ends the submit.
            if (StringUtil.isEmpty(result)) {
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                loading.cancel();
            } else {
                MyApplication.getInstance().logout("image", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("1")) {
                        JSONArray array = jsonObject.getJSONArray("files");
                        // Joins the returned paths with commas and no trailing comma; for example,
                        // paths a and b give "a,b".
                        StringBuilder path = new StringBuilder("");
                        for (int i = 0; i < array.length(); i++) {
                            path.append(array.getJSONObject(i).getString("path"));
                            if (i < array.length() - 1) {
                                path.append(",");
                            }
                        }
                        imageStr = path.toString();
                        sale();
                    } else {
                        loading.cancel();
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    loading.cancel();
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            String s = null;
            try {
                // The query sets rename and overwrite to true and places the files under /app/,
                // followed by the userId and /logo. Any exception leaves s null.
                s = UploadMessage.uploadImagetoInfo(Contacts.UPFILL_ADDRESS + "?rename=true&overwrite=true&path=/app/" + MyApplication.getInstance().getSharedPreferences().getString("userId") + "/logo", imageUrls, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return s;
        }
    }

    /**
     * Position 0 opens the picture picker only while the adapter is not full. The allowed count is
     * the adapter maximum minus the pictures already chosen; for example, a maximum of 9 with 3
     * chosen allows 6.
     */
    AdapterView.OnItemClickListener l_image = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!adapter_image.getIsFull() && position == 0) {
                Intent intent = new Intent(context, SelectPictureActivity.class);
                intent.putExtra("intent_max_num", adapter_image.getMAX() - imageUrls.size());
                startActivityForResult(intent, SELECT_IMGS);
            }
        }
    };
}
