/*
 * Collects a house-for-sale listing, checks it, uploads any chosen photos and then posts the
 * listing with a signed parameter map. Picker activities hand their choices back through
 * onActivityResult into shared fields (area, rooms, floor, year). Four radio lists set the
 * orientation, decoration, house-type and property codes, and typing an address geocodes it into
 * lat/lon. Submitting runs checkData, then UploadImageTask when photos exist, then sale(). The
 * verification-code request pairs a network call with a 30-second TimeCount on bt_code. Network
 * replies reach the UI only through the handler.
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
import com.brinetro.util.MD5Util;
import com.brinetro.util.StringUtil;
import com.brinetro.view.Loading;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*******************************************************************************
 * 类描述 : 卖房信息填写与提交
 * *****************************************************************************
 */
@SuppressLint("NewApi")
public class HouseSaleFragment extends Fragment implements View.OnClickListener {
	private Context context;
	private String userId;
	private EditText et_name;
	private TextView tv_address;
	private EditText et_area;
	private EditText et_price;
	private EditText et_username;
	private EditText et_mobile;
	private EditText et_code;
	private EditText et_desc;
	private TextView tv_room;
	private TextView tv_floor;
	private TextView tv_year;

	private Button bt_submit;

	private GridView gv_image;
	/**
	 * Shared by adapter_image (the grid shows it) and UploadImageTask (it uploads every entry);
	 * new picks are appended here, never replaced.
	 */
	private List<String> imageUrls = new ArrayList<>();
	private ImageAdapter adapter_image;

	Intent intent;

	/**
	 * Handler "what" codes for the verification-code reply, kept apart from 0 and 1, which sale()
	 * and the shared error path use.
	 */
	private static final int GET_MSG_CODE = 21;
	private static final int GET_MSG_CODE_ERROR = 22;
	/**
	 * Request codes for startActivityForResult; onActivityResult routes each returned intent by
	 * these values.
	 */
	private static final int SELECT_IMGS = 100;
	private static final int YEAR = 51;
	private static final int AREA = 52;
	private static final int ROOM = 53;
	private static final int FLOOR = 54;

	/**
	 * Never changed here; it is sent as a field and is also the first part of the signed string in
	 * sale().
	 */
	private String type = "1";
	private String areaId;
	/**
	 * Stays empty until an upload succeeds, then holds the returned file paths joined by commas.
	 */
	private String imageStr = "";
	private EditText et_address;
	private GeoCoder geoSearch;
	/**
	 * Remain 0.0 until a geocode succeeds; sale() sends whatever they hold at submit time.
	 */
	private double lat = 0.0;
	private double lon = 0.0;
	Loading loading;

	/**
	 * Defaults are item ids from initListView: "0" is the first orientation, house-type and
	 * property entry, and "4" is the id of the first fitment entry.
	 */
	private String orientation = "0";// 房屋朝向
	private String decoration = "4";// 装修类型
	private String propertyRight = "0";// 产权类型
	private String houseType = "0";// 房源类型
	/**
	 * Zero means not chosen yet: checkData rejects room 0, the floor label stays unset for floor
	 * 0, and years 0 leaves "construction" out of the request.
	 */
	private int room = 0;
	private int hall = 0;
	private int toilet = 0;
	private int floor = 0;
	private int totalFloor = 0;
	private int years = 0;
	private String shopId;

	/**
	 * Where the area picker last was, passed back so it reopens at the same place; -1 means
	 * nothing picked.
	 */
	private int pos_parent = -1;
	private int pos_child = -1;

	private CustomListView lv_type, lv_fitment, lv_direct, lv_years;
	private List<ExpandListEntity> itemsDirect;
	private List<ExpandListEntity> itemsFitment;
	private List<ExpandListEntity> itemsType;
	private List<ExpandListEntity> itemsYear;
	private HouseRadioAdapter adapter_direct, adapter_fitment, adapter_type, adapter_years;

	private Button bt_code;
	private TimeCount timeTask;

	/**
	 * Needed so the framework can recreate the fragment; shopId is then recovered from the
	 * arguments in onCreateView.
	 */
	public HouseSaleFragment() {
	}

	/**
	 * Putting shopId into the arguments as well as the field lets it survive recreation, when only
	 * the empty constructor runs.
	 */
	public HouseSaleFragment(String shopId) {
		this.shopId = shopId;
		Bundle args = new Bundle();
		args.putString("shopId", shopId);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Rereads shopId so a recreated instance gets the value its field lost.
		if (getArguments() != null) shopId = getArguments().getString("shopId");
		return inflater.inflate(com.dravanix.activity.R.layout.fragment_sale, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	/**
	 * Binds the views, fills the phone field from saved preferences, wires clicks and builds the
	 * radio lists. The address watcher calls geoSearch, which is created further down in this
	 * method, so it must stay set up here, before the user can type.
	 */
	private void init() {
		context = getActivity();
		adapter_image = new ImageAdapter(context, imageUrls);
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
		bt_code = (Button) getView().findViewById(com.dravanix.activity.R.id.bt_code);
		bt_submit = (Button) getView().findViewById(com.dravanix.activity.R.id.bt_submit);

		lv_direct = (CustomListView) getView().findViewById(com.dravanix.activity.R.id.lv_direction);
		lv_fitment = (CustomListView) getView().findViewById(com.dravanix.activity.R.id.lv_fitment);
		lv_type = (CustomListView) getView().findViewById(com.dravanix.activity.R.id.lv_type);
		lv_years = (CustomListView) getView().findViewById(com.dravanix.activity.R.id.lv_years);

		String mobile = MyApplication.getInstance().getSharedPreferences().getString("mobile");
		et_mobile.setText(mobile);

		tv_address.setOnClickListener(this);
		tv_floor.setOnClickListener(this);
		tv_room.setOnClickListener(this);
		tv_year.setOnClickListener(this);
		bt_code.setOnClickListener(this);
		bt_submit.setOnClickListener(this);

		gv_image.setAdapter(adapter_image);
		gv_image.setOnItemClickListener(l_image);

		DataUtil.setGridViewHeight(gv_image, 4, DataUtil.dip2px(context, 10));

		initListView();

		et_address.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit with non-empty text starts a new geocode limited to Contacts.cityName.
				// Replies arrive asynchronously, and each successful one overwrites lat/lon, so
				// the last reply handled wins.
				if (!TextUtils.isEmpty(s)) {
					geoSearch.geocode(new GeoCodeOption().address(s.toString()).city(Contacts.cityName));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		geoSearch = GeoCoder.newInstance();
		geoSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				// On a failed lookup lat/lon keep their previous values, which are 0.0 if no
				// lookup has succeeded; the failure is only logged.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					MyApplication.getInstance().logout("geo error");
				} else {
					lat = result.getLocation().latitude;
					lon = result.getLocation().longitude;
				}
			}
		});
	}

	/**
	 * Each entry pairs a label with the id that gets sent, and ids do not follow list order.
	 * Tapping position 2 of the orientation list stores "1", not "2".
	 */
	private void initListView() {
		int margin_hor = DataUtil.dip2px(context, 10);
		int margin_ver = DataUtil.dip2px(context, 10);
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

		itemsYear = new ArrayList<ExpandListEntity>();
		itemsYear.add(new ExpandListEntity("70年", "0"));
		itemsYear.add(new ExpandListEntity("50年", "1"));
		itemsYear.add(new ExpandListEntity("40年", "2"));

		// Only the fitment adapter gets 0 rather than -1, and position 0 there is the entry whose
		// id matches decoration's default "4".
		adapter_fitment = new HouseRadioAdapter(context, itemsFitment, 0);
		adapter_direct = new HouseRadioAdapter(context, itemsDirect, -1);
		adapter_type = new HouseRadioAdapter(context, itemsType, -1);
		adapter_years = new HouseRadioAdapter(context, itemsYear, -1);
		adapter_years.setPercent(0.9f);
		adapter_years.setMargin(0f, 10, 0);
		lv_direct.setAdapter(adapter_direct);
		lv_fitment.setAdapter(adapter_fitment);
		lv_type.setAdapter(adapter_type);
		lv_years.setAdapter(adapter_years);
		lv_direct.setDividerHeight(margin_ver);
		lv_direct.setDividerWidth(margin_hor);
		lv_fitment.setDividerHeight(margin_ver);
		lv_fitment.setDividerWidth(0);
		lv_type.setDividerHeight(margin_ver);
		lv_type.setDividerWidth(0);
		lv_years.setDividerHeight(margin_ver);
		lv_years.setDividerWidth(0);

		lv_direct.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each listener moves the adapter's highlight, then copies that entry's id into
				// the field that sale() sends.
				adapter_direct.update(position);
				orientation = itemsDirect.get(position).getItemId();
			}
		});

		lv_fitment.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter_fitment.update(position);
				decoration = itemsFitment.get(position).getItemId();
			}
		});

		lv_type.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter_type.update(position);
				houseType = itemsType.get(position).getItemId();
			}
		});

		lv_years.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter_years.update(position);
				propertyRight = itemsYear.get(position).getItemId();
			}
		});
	}

 
	/**
	 * Lets network callbacks, on whatever thread they run, hand a what-code and text to the
	 * handler. The handler was created without a Looper argument, so it handles messages on the
	 * thread that built the fragment.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = msg;
		handler.sendMessage(message);
	}

	/**
	 * Code 0 shows an error and hides the loading dialog, 1 means the listing was accepted, and
	 * GET_MSG_CODE / GET_MSG_CODE_ERROR report the verification-code request.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// A reply that comes after the screen has gone finds no activity to show it on.
			if (getActivity() == null) return;
			switch (msg.what) {
 
			case 0:
				loading.cancel();
				// A server reply carrying the wrong-code wording is replaced by a short fixed
				// toast; any other text is shown as-is.
				if (((String) msg.obj).contains("验证码不对")) {
					Toast.makeText(context, "验证码错误", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				loading.cancel();
				Toast.makeText(context, "你的卖房信息已提交成功", Toast.LENGTH_SHORT).show();
				// Stops the countdown before the activity finishes, so it does not keep updating
				// the button.
				if (timeTask != null) {
					timeTask.cancel();
				}
				getActivity().finish();
				break;
			case 2:
				Toast.makeText(context, "验证码发送成功，请注意查收", Toast.LENGTH_SHORT).show();
			case GET_MSG_CODE:
				Toast.makeText(context, "验证码发送成功，请注意查收", Toast.LENGTH_SHORT).show();
				break;
			case GET_MSG_CODE_ERROR:
				// timeTask is always set here. onClick assigns it on the main thread before any
				// reply message to the code request can be handled. Cancelling lets the user retry
				// right away instead of waiting out the 30 s.
				timeTask.cancel();
				bt_code.setClickable(true);
				bt_code.setBackgroundResource(R.drawable.nsdk_drawable_rg_assist_narrow_left);
				bt_code.setTextColor(getResources().getColor(R.color.nsdk_color_od_home_card_text));
				bt_code.setText("重新获取");
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Opens the picker only for position 0 and only while the adapter is not full. The picker's
	 * limit is the remaining room: if getMAX() returned 9 with 3 URLs held, it would allow 6.
	 */
	AdapterView.OnItemClickListener l_image = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!adapter_image.getIsFull()) {
				if (position == 0) {
					Intent intent = new Intent(context, SelectPictureActivity.class);
					intent.putExtra("intent_max_num", adapter_image.getMAX() - imageUrls.size());
					startActivityForResult(intent, SELECT_IMGS);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.dravanix.activity.R.id.tv_address:
			Intent it = new Intent(context, HouseSelectArea.class);
			it.putExtra("pos_parent", pos_parent);
			it.putExtra("pos_child", pos_child);
			it.putExtra("type", 0);
			startActivityForResult(it, AREA);
			break;
		case com.dravanix.activity.R.id.tv_room:
			Intent i = new Intent(context, HouseSelectActivity.class);
			i.putExtra("type", 1);
			i.putExtra("title", "选择户型");
			// room counts from 1 while pos1 is an index, so room 3 opens at index 2; hall and
			// toilet are passed unchanged.
			i.putExtra("pos1", room - 1);
			i.putExtra("pos2", hall);
			i.putExtra("pos3", toilet);
			startActivityForResult(i, ROOM);
			break;
		case com.dravanix.activity.R.id.bt_submit:
			// With photos, sale() runs only after the upload returns paths in imageStr; without
			// photos it runs at once with imageStr unchanged.
			if (checkData()) {
				if (imageUrls != null && imageUrls.size() > 0) {
					new UploadImageTask().execute();
				} else {
					sale();
				}
			}
			break;
		case com.dravanix.activity.R.id.bt_code:
			// The button is disabled and the 30 s countdown (1 s ticks) starts as soon as the
			// request is sent, before any reply.
			if (StringUtil.isEmpty(et_mobile.getText().toString())) {
				Toast.makeText(context, "请输入您的手机号", Toast.LENGTH_SHORT).show();
			} else if (!DataUtil.isCellPhone(et_mobile.getText().toString())) {
				Toast.makeText(context, "您输入的手机号码无效，请重新输入", Toast.LENGTH_SHORT).show();
			} else {
				httpGetMsgCode();
				bt_code.setClickable(false);
				timeTask = new TimeCount(30000, 1000);
				timeTask.start();
			}
			break;
		case com.dravanix.activity.R.id.tv_floor:
			Intent it1 = new Intent(context, HouseSelectActivity.class);
			it1.putExtra("type", 2);
			it1.putExtra("title", "选择楼层");
			// Start positions are sent only after a floor was chosen; floor 5 of 18 opens at
			// indexes 4 and 17.
			if (floor > 0) {
				it1.putExtra("pos1", floor - 1);
				it1.putExtra("pos2", totalFloor - 1);
			}
			startActivityForResult(it1, FLOOR);
			break;
		case com.dravanix.activity.R.id.tv_year:
			Intent it2 = new Intent(context, HouseSelectActivity.class);
			it2.putExtra("type", 4);
			it2.putExtra("title", "选择年份");
			// The year becomes an index counted from 100 years before the current year, so a
			// building year 10 years back gives pos1 90.
			it2.putExtra("pos1", years - Calendar.getInstance().get(Calendar.YEAR) + 100);
			startActivityForResult(it2, YEAR);
			break;
		}
	}

	/**
	 * Checks fields in form order and stops at the first problem, with one toast. Only presence is
	 * checked, plus a phone-format check; area and price are not parsed as numbers.
	 */
	private Boolean checkData() {
		Boolean b = true;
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
		} else if (StringUtil.isEmpty(et_username.getText().toString())) {
			Toast.makeText(context, "请输入联系人姓名", Toast.LENGTH_SHORT).show();
			b = false;
		} else if (StringUtil.isEmpty(et_mobile.getText().toString())) {
			Toast.makeText(context, "请输入联系人手机号码", Toast.LENGTH_SHORT).show();
			b = false;
		} else if (!DataUtil.isCellPhone(et_mobile.getText().toString())) {
			Toast.makeText(context, "输入手机号码无效，请重新输入", Toast.LENGTH_SHORT).show();
			b = false;
		} else if (StringUtil.isEmpty(et_code.getText().toString())) {
			Toast.makeText(context, "请输入手机验证码", Toast.LENGTH_SHORT).show();
			b = false;
		}
		return b;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case YEAR:
			if (resultCode == Activity.RESULT_OK) {
				years = data.getIntExtra("years", 0);
				tv_year.setText(years + "年");
			}
			break;
		case AREA:
			if (resultCode == Activity.RESULT_OK) {
				// The picker positions are kept so the next tap on tv_address reopens the area
				// picker where the user left it.
				areaId = data.getStringExtra("areaId");
				tv_address.setText(data.getStringExtra("areaName"));
				pos_parent = data.getIntExtra("pos_parent", -1);
				pos_child = data.getIntExtra("pos_child", -1);
			}
			break;
		case ROOM:
			if (resultCode == Activity.RESULT_OK) {
				room = data.getIntExtra("room", 0);
				hall = data.getIntExtra("hall", 0);
				toilet = data.getIntExtra("toilet", 0);
				tv_room.setText(room + "室" + hall + "厅" + toilet + "卫");
			}
			break;
		case FLOOR:
			if (resultCode == Activity.RESULT_OK) {
				floor = data.getIntExtra("floor", 0);
				totalFloor = data.getIntExtra("totalFloor", 0);
				// A returned floor of 0 updates the fields but leaves the label as it was.
				if (floor > 0) {
					tv_floor.setText("第" + floor + "层");
				}
			}
			break;
		case SELECT_IMGS:
			getActivity();
			if (resultCode == Activity.RESULT_OK) {
				@SuppressWarnings("unchecked")
				ArrayList<String> temp = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
				// New picks are appended and then de-duplicated in order, so picking the same
				// photo twice keeps one copy at its first place.
				imageUrls.addAll(temp);
				DataUtil.removeDuplicateWithOrder(imageUrls);
				adapter_image.refresh(imageUrls);
				DataUtil.setGridViewHeight(gv_image, 6, DataUtil.dip2px(context, 10));
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

 
	/**
	 * Every value is sent as a string. "construction" is added only when a year was chosen, and
	 * "imgUrlList" carries imageStr, which is empty when no upload ran.
	 */
	private void sale() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("shopId", shopId);
		mHashMap.put("userId", userId);
		MyApplication.getInstance().logout("shopid" + shopId);
		mHashMap.put("type", type);
		mHashMap.put("buildingName", et_name.getText().toString());
		mHashMap.put("areaId", areaId);
		mHashMap.put("houseType", houseType);
		mHashMap.put("area", et_area.getText().toString());
		mHashMap.put("price", et_price.getText().toString());
		mHashMap.put("landlordName", et_username.getText().toString());
		mHashMap.put("landlordPhone", et_mobile.getText().toString());
		mHashMap.put("validateCode", et_code.getText().toString());
		mHashMap.put("buildingAddr", et_address.getText().toString());
		mHashMap.put("room", room + "");
		mHashMap.put("hall", hall + "");
		mHashMap.put("toilet", toilet + "");
		mHashMap.put("floor", floor + "");
		mHashMap.put("totalFloor", totalFloor + "");
		mHashMap.put("orientation", orientation);
		mHashMap.put("decoration", decoration);
		mHashMap.put("propertyRight", propertyRight);
		if (years > 0) {
			mHashMap.put("construction", years + "");
		}
		mHashMap.put("details", et_desc.getText().toString());
		mHashMap.put("imgUrlList", imageStr);
		mHashMap.put("longitude", lon + "");
		mHashMap.put("latitude", lat + "");

		// The signature covers type, userId, contact name and phone, concatenated in this order;
		// the value changes if any of them or their order changes.
		String sign = MD5Util.createSign(type + userId + et_username.getText().toString() + et_mobile.getText().toString());
		mHashMap.put("sign", sign);

		// Any transport failure becomes code 0 with a fixed text. A reply whose "code" is "1"
		// becomes code 1, any other reply passes its "message" on under code 0, and a reply that
		// cannot be parsed sends a fixed parse-error text.
		AsyncRunner.getInstance().request(Contacts.HOUSE_SALE, "POST", mHashMap.entrySet(), new AsyncListener() {

			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}

			@Override
			public void onComplete(String values) {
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

	/**
	 * 请求发送手机验证码
	 */
	private void httpGetMsgCode() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("sign", MD5Util.createSign(et_mobile.getText().toString()));
		mHashMap.put("mobile", et_mobile.getText().toString());
		// Only the phone number is signed. A transport failure goes to code 0, which does not
		// re-enable bt_code, so the countdown keeps running; a refused request goes to
		// GET_MSG_CODE_ERROR, which re-enables it.
		AsyncRunner.getInstance().request(Contacts.HOUSE_CODE, "POST", mHashMap.entrySet(), new AsyncListener() {

			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}

			@Override
			public void onComplete(String values) {
				MyApplication.getInstance().logout(values);
				try {
					JSONObject jsonObject = new JSONObject(values);
					if (jsonObject.getString("code").equals("1")) {
						sendToHandler(GET_MSG_CODE, "提交成功");
					} else {
						sendToHandler(GET_MSG_CODE_ERROR, jsonObject.getString("message"));
						MyApplication.getInstance().logout(jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendToHandler(0, "数据解析异常!");
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// A countdown left running would tick on a fragment that has left its activity.
		if (timeTask != null) timeTask.cancel();
		super.onDestroy();
	}

	/**
	 * Drives the retry label on bt_code while a code request is pending and restores the button
	 * when time runs out.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			bt_code.setClickable(true);
			bt_code.setBackgroundResource(R.drawable.nsdk_drawable_rg_assist_narrow_left);
			bt_code.setTextColor(getResources().getColor(R.color.nsdk_color_od_home_card_text));
			bt_code.setText("重新获取");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division drops the fraction, so 29500 ms left shows as 29.
			bt_code.setText("重新获取（" + millisUntilFinished / 1000 + "）");
			bt_code.setTextColor(getResources().getColor(R.color.nsdk_color_od_home_card_text));
			bt_code.setBackgroundResource(R.drawable.nsdk_drawable_rg_assist_narrow_left);
		}
	}

	/**
	 * Uploads all of imageUrls on a background thread, then turns the reply into imageStr and
	 * calls sale(). The loading dialog shown in onPreExecute stays up across that call until the
	 * handler's code 0 or 1 cancels it.
	 */
	private class UploadImageTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			loading.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or empty result means the upload threw or returned nothing.
			if (StringUtil.isEmpty(result)) {
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
				loading.cancel();
			} else {
				MyApplication.getInstance().logout("image", result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("code").equals("1")) {
						JSONArray array = jsonObject.getJSONArray("files");
						StringBuilder path = new StringBuilder();
						// Joins the returned "path" values with commas and no trailing comma, so
						// two files "a" and "b" give "a,b".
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

			String res = null;
			try {
				// The target folder is built from the userId read from preferences at upload time,
				// and the query asks for rename and overwrite.
				res = UploadMessage.uploadImagetoInfo(Contacts.UPFILL_ADDRESS + "?rename=true&overwrite=true&path=/app/"
						+ MyApplication.getInstance().getSharedPreferences().getString("userId") + "/logo", imageUrls, "");
			} catch (Exception e) {
				// An exception leaves res null, which onPostExecute reports as a network error.
				e.printStackTrace();
			}
			return res;
		}
	}
}
