/*
 * Shows a booking form for one of five community services (babysitter, hourly worker, renovation,
 * moving, other), chosen by the "type" extra, and posts it as an order for the shop in the
 * "shopId" extra. onCreate reads the extras, initUI binds the views, and initUIdata fills the tag
 * lists and shows only the section for that type. Picker fields open other activities, and
 * onActivityResult writes their results into text views and the shared date fields. On submit,
 * checkData validates the visible section and the shared contact fields, then httpSubmitOrder
 * sends the request, and handler turns the reply into a toast and closes the screen on success.
 */
package com.brinetro.community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinetro.activity.house.HouseSelectActivity;
import com.brinetro.activity.my.MyAddressActivity;
import com.brinetro.activity.nearby.SearchPoiActivity;
import com.brinetro.adapter.HouseRadioAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.ExpandListEntity;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataUtil;
import com.brinetro.util.DateUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.FlowLayout;
import com.brinetro.view.Loading;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("CutPasteId")
public class CommunityServiceContentBoxActivity extends Activity implements
		View.OnClickListener {

	private Button back_btn, btn_submit;
	// FlowLayout
	private FlowLayout lv_babysitter_house_area, fl_babysitter_taste,
			lv_clock_house_area, fl_clock_frequency, lv_move_floor,
			fl_move_goods, lv_house_repair_area, lv_house_repair_type;
	// TextView
	private TextView tv_title, tv_address, tv_clock_start_time,
			tv_clock_end_time, tv_house_repair_time, tv_move_time,
			tv_other_service_time, tv_move_start_place, tv_move_end_place;
	// LinearLayout
	private LinearLayout ll_id_babysitter, ll_id_clock_employee,
			ll_id_house_repair, ll_id_move, ll_id_other;
	// EditText
	private EditText et_babysitter_price1, et_babysitter_price2,
			et_clock_price1, et_clock_price2, et_house_repair_price1,
			et_house_repair_price2, et_phoneNum, et_name, et_remark;

	private Bundle bundle;
	private Intent intent;
	private HouseRadioAdapter adapter_babysitter_house,
			adapter_babysitter_taste, adapter_clock_house,
			adapter_clock_frequence, adapter_move_floor, adapter_move_goods,
			adapter_house_area, adapter_house_type;
	/**
	 * Backing lists for the tag groups. Each entry's checked flag is the only selection state:
	 * updateViews draws from it, and checkData and httpSubmitOrder read it to build comma-joined
	 * values.
	 */
	private List<ExpandListEntity> items_babysitter_house,
			items_babysitter_taste, items_clock_house, items_clock_frequence,
			items_move_floor, items_move_goods, items_house_area,
			items_house_type;

	private Context context;
	private Loading loading;

	/**
	 * Section index 0..4 taken from the "type" extra. It indexes titleNames and windowType2type
	 * directly, so a value outside 0..4 throws ArrayIndexOutOfBoundsException in setUiVisible.
	 */
	private int windowType = 0;
	/**
	 * Request codes for startActivityForResult. onActivityResult dispatches on them in one switch,
	 * so they must stay distinct from the picker codes 1, 2, 3 and 31 below.
	 */
	private static final int REQ_CHOOSE_ADDRESS = 0, REQ_CHOOSE_MOVE_END = 5,
			REQ_CHOOSE_MOVE_START = 4;
	/**
	 * Maps the section index to the type sent to the server. For example, windowType 3 (moving)
	 * sends type 8, and that number also selects the branches in httpSubmitOrder.
	 */
	private int[] windowType2type = { 5, 6, 7, 8, 9 };
	private String[] titleNames = { "保姆", "钟点工", "装修", "搬家搬运", "其他服务" };
	private String shopId;

	private String babysitter_house_area = "80";
	private String house_repair_area = "80";
	/**
	 * Starts as "0", a "nothing picked" marker. A pick stores the style's name, never "0", so
	 * checkData blocks a renovation submit until a style is tapped.
	 */
	private String house_repair_type = "0";
	/**
	 * Sent as houseSize. The babysitter, hourly and renovation area lists all overwrite it with
	 * the picked item's name. The default "80" matches the "80" entry built as selected in each
	 * list.
	 */
	private String house_area = "80";
	/**
	 * Holds the item id, not the name: "1" for elevator and "0" for stairs. The default "1"
	 * matches the elevator entry built as selected.
	 */
	private String move_floor = "1";
	private String clock_house_area = "80";

	/**
	 * Rebuilt by checkData for the hourly section and read by httpSubmitOrder, so a submit must
	 * run checkData first for this value to be current.
	 */
	StringBuilder clockServiceFreqConfig = new StringBuilder();

	private final int CHOOSE_YEAR_MONTH_DAY = 1;
	/**
	 * Last date and time picked. The renovation date picker and both date-hour pickers share these
	 * fields, and the clock start and end pickers also write hour and minute. onClick takes year >
	 * 0 to mean a date was already picked and passes it back to the picker.
	 */
	private int year = 0, month = 0, day = 0, hour = 0, minute = 0;
	private final int CHOOSE_YEAR_MONTH_DAY_HOUR = 2;
	private final int CHOOSE_START_HOUR_HALF_HOUR = 3;
	private final int CHOOSE_END_HOUR_HALF_HOUR = 31;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_community_service_contentbox);
		// With the extra missing, this defaults to 0 and opens the babysitter section.
		windowType = getIntent().getIntExtra("type", 0);
		shopId = getIntent().getStringExtra("shopId");
		initUI();
	}

	private void initUI() {
		context = this;
		loading = new Loading(this);
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		back_btn.setOnClickListener(this);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		// title
		tv_title = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_yawing);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_address.setOnClickListener(this);

		// 共有EditText
		et_phoneNum = (EditText) findViewById(R.id.et_phoneNum);
		et_name = (EditText) findViewById(R.id.et_name);
		et_remark = (EditText) findViewById(R.id.et_remark);

		// 保姆
		ll_id_babysitter = (LinearLayout) findViewById(R.id.ll_id_babysitter);
		lv_babysitter_house_area = (FlowLayout) findViewById(R.id.lv_babysitter_house_area);
		fl_babysitter_taste = (FlowLayout) findViewById(R.id.lv_babysitter_taste);
		et_babysitter_price1 = (EditText) findViewById(R.id.et_babysitter_price1);
		et_babysitter_price2 = (EditText) findViewById(R.id.et_babysitter_price2);
		// 钟点工
		ll_id_clock_employee = (LinearLayout) findViewById(R.id.ll_id_clock_employee);
		lv_clock_house_area = (FlowLayout) findViewById(R.id.lv_clock_house_area);
		fl_clock_frequency = (FlowLayout) findViewById(R.id.lv_clock_frequency);
		tv_clock_start_time = (TextView) findViewById(R.id.tv_clock_start_time);
		tv_clock_start_time.setOnClickListener(this);
		tv_clock_end_time = (TextView) findViewById(R.id.tv_clock_end_time);
		tv_clock_end_time.setOnClickListener(this);
		et_clock_price1 = (EditText) findViewById(R.id.et_clock_price1);
		et_clock_price2 = (EditText) findViewById(R.id.et_clock_price2);
		// 装修
		ll_id_house_repair = (LinearLayout) findViewById(R.id.ll_id_house_repair);
		lv_house_repair_area = (FlowLayout) findViewById(R.id.lv_house_repair_area);
		lv_house_repair_type = (FlowLayout) findViewById(R.id.lv_house_repair_type);
		tv_house_repair_time = (TextView) findViewById(R.id.tv_house_repair_time);
		tv_house_repair_time.setOnClickListener(this);
		et_house_repair_price1 = (EditText) findViewById(R.id.et_house_repair_price1);
		et_house_repair_price2 = (EditText) findViewById(R.id.et_house_repair_price2);
		// 搬家搬运
		ll_id_move = (LinearLayout) findViewById(R.id.ll_id_move);
		lv_move_floor = (FlowLayout) findViewById(R.id.lv_move_floor);
		fl_move_goods = (FlowLayout) findViewById(R.id.lv_move_goods);
		tv_move_time = (TextView) findViewById(R.id.tv_move_time);
		tv_move_time.setOnClickListener(this);
		tv_move_start_place = (TextView) findViewById(R.id.tv_move_start_place);
		tv_move_start_place.setOnClickListener(this);
		tv_move_end_place = (TextView) findViewById(R.id.tv_move_end_place);
		tv_move_end_place.setOnClickListener(this);
		// 其他服务
		ll_id_other = (LinearLayout) findViewById(R.id.ll_id_other);
		tv_other_service_time = (TextView) findViewById(R.id.tv_other_service_time);
		tv_other_service_time.setOnClickListener(this);

		// Must run after every view above is bound, because it fills the FlowLayouts and toggles
		// the section containers.
		initUIdata();
	}

	/*
	 * 初始化数据
	 */
	private void initUIdata() {
		// 保姆 | 面积
		items_babysitter_house = new ArrayList<ExpandListEntity>();
		// Each entry takes a label and an id. The entry built with the extra true argument is the
		// one drawn as selected before any tap.
		items_babysitter_house.add(new ExpandListEntity("50及以下", "0"));
		items_babysitter_house.add(new ExpandListEntity("80", "1", true));
		items_babysitter_house.add(new ExpandListEntity("110", "2"));
		items_babysitter_house.add(new ExpandListEntity("140", "3"));
		items_babysitter_house.add(new ExpandListEntity("170", "4"));
		items_babysitter_house.add(new ExpandListEntity("200及以上", "5"));
		updateViews(lv_babysitter_house_area, items_babysitter_house);
		lv_babysitter_house_area
				.setOnFlowItemCheck(new FlowLayout.FlowItemCheck() {
					@Override
					public void onItemCheck(int position) {
						// Single-choice group: clear every flag, mark the tapped one, then redraw.
						// Redrawing is needed because updateViews rebuilds the children from the
						// flags.
						for (int i = 0, size = items_babysitter_house.size(); i < size; i++) {
							items_babysitter_house.get(i).setIsChecked(false);
						}
						items_babysitter_house.get(position)
								.setIsChecked(true);
						house_area = items_babysitter_house.get(position)
								.getItemName();

						updateViews(lv_babysitter_house_area,
								items_babysitter_house);
					}
				});
		// 保姆 | 口味
		items_babysitter_taste = new ArrayList<ExpandListEntity>();
		items_babysitter_taste.add(new ExpandListEntity("偏咸", "0"));
		items_babysitter_taste.add(new ExpandListEntity("偏辣", "1"));
		items_babysitter_taste.add(new ExpandListEntity("偏淡", "2"));
		items_babysitter_taste.add(new ExpandListEntity("偏甜", "3"));
		updateViews(fl_babysitter_taste, items_babysitter_taste);
		fl_babysitter_taste.setOnFlowItemCheck(new FlowLayout.FlowItemCheck() {
			@Override
			public void onItemCheck(int position) {
				// Multi-choice group: only the tapped entry's flag flips, and the others keep
				// their state.
				items_babysitter_taste.get(position).setIsChecked(
						!items_babysitter_taste.get(position).getIsChecked());
				updateViews(fl_babysitter_taste, items_babysitter_taste);
			}
		});

		// 钟点工 | 面积
		items_clock_house = new ArrayList<ExpandListEntity>();
		items_clock_house.add(new ExpandListEntity("50及以下", "0"));
		items_clock_house.add(new ExpandListEntity("80", "1", true));
		items_clock_house.add(new ExpandListEntity("110", "2"));
		items_clock_house.add(new ExpandListEntity("140", "3"));
		items_clock_house.add(new ExpandListEntity("170", "4"));
		items_clock_house.add(new ExpandListEntity("200及以上", "5"));
		updateViews(lv_clock_house_area, items_clock_house);
		lv_clock_house_area
				.setOnFlowItemCheck(new FlowLayout.FlowItemCheck() {
					@Override
					public void onItemCheck(int position) {

						// Same single-choice pattern as the babysitter area. It also writes
						// house_area, so the last area tapped in any section is the one sent.
						for (int i = 0, size = items_clock_house.size(); i < size; i++) {
							items_clock_house.get(i).setIsChecked(false);
						}
						items_clock_house.get(position).setIsChecked(true);
						house_area = items_clock_house.get(position)
								.getItemName();
						updateViews(lv_clock_house_area, items_clock_house);
					}
				});

		// 钟点工 | 服务频率
		items_clock_frequence = new ArrayList<ExpandListEntity>();
		items_clock_frequence.add(new ExpandListEntity("周一", "0"));
		items_clock_frequence.add(new ExpandListEntity("周二", "1"));
		items_clock_frequence.add(new ExpandListEntity("周三", "2"));
		items_clock_frequence.add(new ExpandListEntity("周四", "3"));
		items_clock_frequence.add(new ExpandListEntity("周五", "4"));
		items_clock_frequence.add(new ExpandListEntity("周六", "5"));
		items_clock_frequence.add(new ExpandListEntity("周日", "6"));
		updateViews(fl_clock_frequency, items_clock_frequence);
		fl_clock_frequency.setOnFlowItemCheck(new FlowLayout.FlowItemCheck() {
			@Override
			public void onItemCheck(int position) {
				// Toggles a weekday. checkData later joins the checked names into
				// clockServiceFreqConfig.
				items_clock_frequence.get(position).setIsChecked(
						!items_clock_frequence.get(position).getIsChecked());
				updateViews(fl_clock_frequency, items_clock_frequence);
			}
		});

		// 搬家搬运 | 楼层
		items_move_floor = new ArrayList<ExpandListEntity>();
		items_move_floor.add(new ExpandListEntity("电梯", "1", true));
		items_move_floor.add(new ExpandListEntity("楼梯", "0"));
		updateViews(lv_move_floor, items_move_floor);
		lv_move_floor.setOnFlowItemCheck(new FlowLayout.FlowItemCheck() {
			@Override
			public void onItemCheck(int position) {
				for (int i = 0, size = items_move_floor.size(); i < size; i++) {
					items_move_floor.get(i).setIsChecked(false);
				}
				items_move_floor.get(position).setIsChecked(true);
				// Stores the id ("1" or "0") rather than the label, because isElevator is sent as
				// that flag.
				move_floor = items_move_floor.get(position).getItemId();
				updateViews(lv_move_floor, items_move_floor);
			}
		});
		// 搬家搬运 | 大件物品
		items_move_goods = new ArrayList<ExpandListEntity>();
		items_move_goods.add(new ExpandListEntity("钢琴", "0"));
		items_move_goods.add(new ExpandListEntity("鱼缸", "1"));
		items_move_goods.add(new ExpandListEntity("盆栽", "2"));
		items_move_goods.add(new ExpandListEntity("大家电", "3"));
		items_move_goods.add(new ExpandListEntity("箱柜", "4"));
		items_move_goods.add(new ExpandListEntity("其它", "5"));
		updateViews(fl_move_goods, items_move_goods);
		fl_move_goods.setOnFlowItemCheck(new FlowLayout.FlowItemCheck() {
			@Override
			public void onItemCheck(int position) {
				// Toggles a bulky item. httpSubmitOrder joins the checked names into bulkyItems.
				items_move_goods.get(position).setIsChecked(
						!items_move_goods.get(position).getIsChecked());
				updateViews(fl_move_goods, items_move_goods);
			}
		});

		// 装修 | 面积
		items_house_area = new ArrayList<ExpandListEntity>();
		items_house_area.add(new ExpandListEntity("50及以下", "0"));
		items_house_area.add(new ExpandListEntity("80", "1", true));
		items_house_area.add(new ExpandListEntity("110", "2"));
		items_house_area.add(new ExpandListEntity("140", "3"));
		items_house_area.add(new ExpandListEntity("170", "4"));
		items_house_area.add(new ExpandListEntity("200及以上", "5"));
		updateViews(lv_house_repair_area, items_house_area);
		lv_house_repair_area
				.setOnFlowItemCheck(new FlowLayout.FlowItemCheck() {
					@Override
					public void onItemCheck(int position) {
						for (int i = 0, size = items_house_area.size(); i < size; i++) {
							items_house_area.get(i).setIsChecked(false);
						}
						items_house_area.get(position).setIsChecked(true);
						house_area = items_house_area.get(position)
								.getItemName();

						updateViews(lv_house_repair_area, items_house_area);
					}
				});
		// 装修 | 风格
		items_house_type = new ArrayList<ExpandListEntity>();
		items_house_type.add(new ExpandListEntity("现代简约", "0"));
		items_house_type.add(new ExpandListEntity("田园", "1"));
		items_house_type.add(new ExpandListEntity("中式传统", "2"));
		items_house_type.add(new ExpandListEntity("地中海", "3"));
		items_house_type.add(new ExpandListEntity("欧美典雅", "4"));
		items_house_type.add(new ExpandListEntity("日式", "5"));
		items_house_type.add(new ExpandListEntity("其他", "6"));
		updateViews(lv_house_repair_type, items_house_type);
		lv_house_repair_type
				.setOnFlowItemCheck(new FlowLayout.FlowItemCheck() {
					@Override
					public void onItemCheck(int position) {
						for (int i = 0, size = items_house_type.size(); i < size; i++) {
							items_house_type.get(i).setIsChecked(false);
						}
						items_house_type.get(position).setIsChecked(true);
						// Stores the style's display name, which is sent as decor.
						house_repair_type = items_house_type.get(position)
								.getItemName();

						updateViews(lv_house_repair_type, items_house_type);
					}
				});

		// Runs after all lists are built, so the hidden sections still hold their defaults.
		setUiVisible(windowType);
	}

	/*
	 * 检查数据
	 */
	private boolean checkData() {

		// Only the visible section's fields are validated. The contact checks after this chain run
		// for every type.
		if (windowType == 0) {
			if (TextUtils.isEmpty(et_babysitter_price1.getText())
					|| TextUtils.isEmpty(et_babysitter_price2.getText())) {
				Toast.makeText(context, "请输入价格预期", Toast.LENGTH_SHORT).show();
				return false;
			}

			// Integer.valueOf throws NumberFormatException on non-numeric or out-of-int-range
			// text, and onClick catches it. For example, prices "100" and "80" are rejected here,
			// while equal prices pass.
			if (Integer.valueOf(et_babysitter_price1.getText().toString()) > Integer
					.valueOf(et_babysitter_price2.getText().toString())) {
				Toast.makeText(context, "开始价格不能超过结束价格",
						Toast.LENGTH_SHORT).show();
				return false;
			}
		} else if (windowType == 1) {
			if (TextUtils.isEmpty(et_clock_price1.getText())
					|| TextUtils.isEmpty(et_clock_price2.getText())) {
				Toast.makeText(context, "请输入价格预期", Toast.LENGTH_SHORT).show();
				return false;
			}

			if (Integer.valueOf(et_clock_price1.getText().toString()) > Integer
					.valueOf(et_clock_price2.getText().toString())) {
				Toast.makeText(context, "开始价格不能超过结束价格",
						Toast.LENGTH_SHORT).show();
				return false;
			}
			if (TextUtils.isEmpty(tv_clock_start_time.getText())) {
				Toast.makeText(context, "请选择起始时间", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (TextUtils.isEmpty(tv_clock_end_time.getText())) {
				Toast.makeText(context, "请选择结束时间", Toast.LENGTH_SHORT).show();
				return false;
			}
			// rebuilt on every check so repeated submits don't accumulate entries
			clockServiceFreqConfig.setLength(0);
			for (int i = 0; i < items_clock_frequence.size(); i++) {
				if (items_clock_frequence.get(i).getIsChecked()) {
					clockServiceFreqConfig.append(items_clock_frequence.get(i)
							.getItemName());
					clockServiceFreqConfig.append(",");
				}
			}
			// Drops only the trailing comma. With Monday and Wednesday checked, the text goes from
			// "周一,周三," to "周一,周三". With none checked, lastIndexOf is -1, nothing is deleted, and
			// the length check below fails.
			if (clockServiceFreqConfig.lastIndexOf(",") >= 0)
				clockServiceFreqConfig.deleteCharAt(clockServiceFreqConfig
						.lastIndexOf(","));
			if (clockServiceFreqConfig.length() <= 0) {
				Toast.makeText(context, "请选择服务频次", Toast.LENGTH_SHORT).show();
				return false;
			}

		} else if (windowType == 2) {
			if (TextUtils.isEmpty(et_house_repair_price1.getText())
					|| TextUtils.isEmpty(et_house_repair_price2.getText())) {
				Toast.makeText(context, "请输入价格预期", Toast.LENGTH_SHORT).show();
				return false;
			}

			if (Integer.valueOf(et_house_repair_price1.getText().toString()) > Integer
					.valueOf(et_house_repair_price2.getText().toString())) {
				Toast.makeText(context, "开始价格不能超过结束价格",
						Toast.LENGTH_SHORT).show();
				return false;
			}
			// house_repair_type stays "0" until a style is tapped, so this check fires only when
			// no style was chosen.
			if (house_repair_type.equals("0")) {
				Toast.makeText(context, "请选择装修风格", Toast.LENGTH_SHORT).show();
				return false;
			}

		} else if (windowType == 3) {

			if (TextUtils.isEmpty(tv_move_time.getText())) {
				Toast.makeText(context, "请选择搬运时间", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (TextUtils.isEmpty(tv_move_start_place.getText())) {
				Toast.makeText(context, "请选择起点", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (TextUtils.isEmpty(tv_move_end_place.getText())) {
				Toast.makeText(context, "请选择终点", Toast.LENGTH_SHORT).show();
				return false;
			}
		} else if (windowType == 4) {
			if (TextUtils.isEmpty(tv_other_service_time.getText())) {
				Toast.makeText(context, "请选择服务时间", Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		// The checks run in order and stop at the first failure, so the user sees one toast per
		// submit attempt.
		if (TextUtils.isEmpty(et_phoneNum.getText())) {
			ToastUtil.showToast(this, "手机号码不能为空");
			return false;
		} else if (DataUtil.isCellPhone(et_phoneNum.getText().toString()
				.trim()) == false) {
			ToastUtil.showToast(this, "无效手机号码");
			return false;
		} else if (TextUtils.isEmpty(et_name.getText())) {
			ToastUtil.showToast(this, "联系人不能为空");
			return false;
		} else if (TextUtils.isEmpty(tv_address.getText())) {
			ToastUtil.showToast(this, "地址不能为空");
			return false;
		}
		return true;

	}

	/**
	 * Shows exactly one of the five section containers and hides the rest, then sets the title
	 * from the same index.
	 */
	private void setUiVisible(int type) {

		if (type == 0)
			ll_id_babysitter.setVisibility(View.VISIBLE);
		else
			ll_id_babysitter.setVisibility(View.GONE);
		if (type == 1)
			ll_id_clock_employee.setVisibility(View.VISIBLE);
		else
			ll_id_clock_employee.setVisibility(View.GONE);
		if (type == 2)
			ll_id_house_repair.setVisibility(View.VISIBLE);
		else
			ll_id_house_repair.setVisibility(View.GONE);
		if (type == 3)
			ll_id_move.setVisibility(View.VISIBLE);
		else
			ll_id_move.setVisibility(View.GONE);
		if (type == 4)
			ll_id_other.setVisibility(View.VISIBLE);
		else
			ll_id_other.setVisibility(View.GONE);
		// titleNames has five entries, matching the valid type values 0..4.
		tv_title.setText(titleNames[type]);
	}

	/*
	 * 根据数据给标签赋值
	 */
	private void updateViews(FlowLayout flow_spe,
			List<ExpandListEntity> items_spe) {
		// A null list leaves the layout untouched.
		if (items_spe != null) {
			// Rebuilds every tag from scratch on each call, so the drawn state always matches the
			// current flags.
			flow_spe.removeAllViews();
			// With a factor of 1, the widths below are the plain dp values.
			float bottomPaddingFactor = 1;
			float leftMargin = 0, rightMargin = 10, topMargin = 10;
			for (int i = 0; i < items_spe.size(); i++) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.adapter_house_radio, null);

				TextView item = (TextView) view
						.findViewById(R.id.tv_radio_item);
				LinearLayout root = (LinearLayout) view
						.findViewById(com.baidu.navisdk.R.string.nsdk_string_dl_state_net_error);
				ImageView check = (ImageView) view.findViewById(R.id.iv_check);
				android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Width depends on label length: 1 character gives 50dp, 2 give 65dp, 3 give 80dp
				// and 4 give 95dp. For example, "80" gets 65dp and "现代简约" gets 95dp, while "50及以下"
				// (5 characters) keeps WRAP_CONTENT.
				if (items_spe.get(i).getItemName().length() == 1) {
					params.width = DataUtil.dip2px(context, 50
							* bottomPaddingFactor);
				} else if (items_spe.get(i).getItemName().length() == 2) {
					params.width = DataUtil.dip2px(context, 65
							* bottomPaddingFactor);
				} else if (items_spe.get(i).getItemName().length() == 3) {
					params.width = DataUtil.dip2px(context, 80
							* bottomPaddingFactor);
				}
				if (items_spe.get(i).getItemName().length() == 4) {
					params.width = DataUtil.dip2px(context, 95
							* bottomPaddingFactor);
				}

				params.leftMargin = DataUtil.dip2px(context, leftMargin);
				params.rightMargin = DataUtil.dip2px(context, rightMargin);
				params.topMargin = DataUtil.dip2px(context, topMargin);
				root.setLayoutParams(params);
				item.setText(items_spe.get(i).getItemName());

				// Checked tags get red text, a red background and a visible check icon. Unchecked
				// tags get black text and a gray background.
				if (items_spe.get(i).getIsChecked()) {
					item.setTextColor(context.getResources().getColor(
							R.color.red));
					root.setBackgroundResource(R.drawable.round_red);
					check.setVisibility(View.VISIBLE);
				} else {
					item.setTextColor(context.getResources().getColor(
							R.color.black));
					root.setBackgroundResource(R.drawable.round_gray);
					check.setVisibility(View.GONE);
				}

				flow_spe.addView(view);
			}
		}
	}

	/*
	 * 预定
	 */
	private void httpSubmitOrder() {
		// The loading view shown here is cancelled only in handler, which runs on both success and
		// failure.
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign", MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));

		mHashMap.put("shopId", shopId);
		// getText returns an Editable, so the map holds that object itself, not a String copy.
		mHashMap.put("mobile", et_phoneNum.getText());
		mHashMap.put("contactName", et_name.getText());
		mHashMap.put("adress", tv_address.getText());
		mHashMap.put("memo", et_remark.getText());

		// windowType is already limited by setUiVisible, so this lookup matches the visible
		// section.
		mHashMap.put("type", windowType2type[windowType]);
		mHashMap.put("houseSize", house_area);

		// 服务价格
		if (windowType2type[windowType] == 5) {
			// 价格
			mHashMap.put("psychologicalPrice", et_babysitter_price1.getText()
					.toString()
					+ "-"
					+ et_babysitter_price2.getText().toString());
		} else if (windowType2type[windowType] == 6) {
			mHashMap.put("psychologicalPrice", et_clock_price1.getText()
					.toString()
					+ "-"
					+ et_clock_price2.getText().toString());
		} else if (windowType2type[windowType] == 7) {
			mHashMap.put("psychologicalPrice", et_house_repair_price1.getText()
					.toString()
					+ "-"
					+ et_house_repair_price2.getText().toString());
		}
		// 服务时间
		if (windowType2type[windowType] == 6) {
			mHashMap.put("serviceTime", tv_clock_start_time.getText() + "-"
					+ tv_clock_end_time.getText());
		} else if (windowType2type[windowType] == 7) {
			mHashMap.put("serviceTime", tv_house_repair_time.getText());
		} else if (windowType2type[windowType] == 8) {
			mHashMap.put("serviceTime", tv_move_time.getText());
		} else if (windowType2type[windowType] == 9) {
			mHashMap.put("serviceTime", tv_other_service_time.getText());
		}

		// 服务选项
		if (windowType2type[windowType] == 5) {
			// 口味
			StringBuilder tasteConfig = new StringBuilder();
			for (int i = 0; i < items_babysitter_taste.size(); i++) {
				if (items_babysitter_taste.get(i).getIsChecked()) {
					tasteConfig
							.append(items_babysitter_taste.get(i).getItemName());
					tasteConfig.append(",");
				}
			}
			if (tasteConfig.lastIndexOf(",") >= 0)
				tasteConfig.deleteCharAt(tasteConfig.lastIndexOf(","));
			// If no taste is checked, this sends an empty builder, because checkData does not
			// require a taste.
			mHashMap.put("taste", tasteConfig);
		}
		if (windowType2type[windowType] == 6) {
			// 服务频率
			mHashMap.put("serviceFrequency", clockServiceFreqConfig);
		}
		if (windowType2type[windowType] == 7) {
			// 装修风格
			mHashMap.put("decor", house_repair_type);
		}
		if (windowType2type[windowType] == 8) {
			// 楼层
			mHashMap.put("isElevator", move_floor);
			// 大件物品
			StringBuilder moveGoodsConfig = new StringBuilder();
			for (int i = 0; i < items_move_goods.size(); i++) {
				if (items_move_goods.get(i).getIsChecked()) {
					moveGoodsConfig
							.append(items_move_goods.get(i).getItemName());
					moveGoodsConfig.append(",");
				}
			}
			if (moveGoodsConfig.lastIndexOf(",") >= 0)
				moveGoodsConfig
						.deleteCharAt(moveGoodsConfig.lastIndexOf(","));
			mHashMap.put("bulkyItems", moveGoodsConfig);
			// 起点终点
			mHashMap.put("startPoint", tv_move_start_place.getText() + "-"
					+ tv_move_end_place.getText());
		}

		// The sign input concatenates loginSign, userId, shopId, the phone text and the mapped
		// type, in that order and with no separators. These are the same values put in the map
		// above.
		mHashMap.put(
				"sign",
				MD5Util.createSign(MyApplication.getInstance()
						.getSharedPreferences().getString("loginSign")
						+ MyApplication.getInstance().getSharedPreferences()
								.getString("userId")
						+ shopId
						+ et_phoneNum.getText()
						+ windowType2type[windowType]));
		// Both callbacks only post to handler, so the UI work runs on the handler's thread,
		// whatever thread the listener runs on.
		AsyncRunner.getInstance().request(
				Contacts.COMMUNITY_SERVICE_YU_YUE, "POST",
				mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "");
					}

					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout(
									values);
							JSONObject jsonObject = new JSONObject(
									values);
							com.brinetro.application.MyApplication
									.getInstance().logout(
											jsonObject.toString());
							// A code of "1" means success. Any other code shows the server's
							// message text.
							if (jsonObject.getString("code").equals("1")) {
								sendToHandler(1, "");
							} else {
								sendToHandler(0,
										jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "");
						}
					}
				});
	}

	/**
	 * Packs a result code (0 for failure, 1 for success) and the toast text into a Message for
	 * handler.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = msg;
		handler.sendMessage(message);
	}

	/**
	 * Created during construction of the activity, so it is bound to the main thread's looper.
	 * That lets handleMessage touch views and finish the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			// Both outcomes cancel the loading view. Only success closes the screen.
			case 0:
				loading.cancel();
				ToastUtil.showToast(CommunityServiceContentBoxActivity.this,
						msg.obj.toString());
				break;
			case 1:
				loading.cancel();
				ToastUtil.showToast(CommunityServiceContentBoxActivity.this,
						"预约成功");
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		case R.id.tv_address:
			intent = new Intent(this, MyAddressActivity.class);
			intent.putExtra("type", "choose");
			// Opens the address list in "choose" mode, and the picked address returns under
			// REQ_CHOOSE_ADDRESS.
			startActivityForResult(intent, REQ_CHOOSE_ADDRESS);
			break;
		case R.id.tv_clock_start_time:
			intent = new Intent(context, HouseSelectActivity.class);
			intent.putExtra("type", 7);
			intent.putExtra("title", "起始时间");
			startActivityForResult(intent, CHOOSE_START_HOUR_HALF_HOUR);
			break;
		case R.id.tv_clock_end_time:
			intent = new Intent(context, HouseSelectActivity.class);
			intent.putExtra("type", 7);
			intent.putExtra("title", "结束时间");
			startActivityForResult(intent, CHOOSE_END_HOUR_HALF_HOUR);
			break;
		case R.id.tv_move_time:
			intent = new Intent(context, HouseSelectActivity.class);
			intent.putExtra("type", 6);
			intent.putExtra("title", "服务时间");
			// Reopens the picker on the earlier pick. For example, a pick in the current year with
			// month 3, day 5 and hour 14 sends pos1 0, pos2 2, pos3 4 and pos4 14.
			if (year > 0) {
				intent.putExtra("pos1",
						year - Calendar.getInstance().get(Calendar.YEAR));
				intent.putExtra("pos2", month - 1);
				intent.putExtra("pos3", day - 1);
				intent.putExtra("pos4",
						hour);
			}
			startActivityForResult(intent, CHOOSE_YEAR_MONTH_DAY_HOUR);
			break;
		case R.id.tv_move_start_place:
			intent = new Intent(this, SearchPoiActivity.class);
			intent.putExtra("choosePlace", "choosePlace");
			startActivityForResult(intent, REQ_CHOOSE_MOVE_START);
			break;
		case R.id.tv_move_end_place:
			intent = new Intent(this, SearchPoiActivity.class);
			intent.putExtra("choosePlace", "choosePlace");
			startActivityForResult(intent, REQ_CHOOSE_MOVE_END);
			break;
		case R.id.tv_house_repair_time:
			intent = new Intent(context, HouseSelectActivity.class);
			intent.putExtra("type", 5);
			intent.putExtra("title", "装修时间");
			// Same preset as the move time but without an hour, because this picker returns a date
			// only.
			if (year > 0) {
				intent.putExtra("pos1",
						year - Calendar.getInstance().get(Calendar.YEAR));
				intent.putExtra("pos2", month - 1);
				intent.putExtra("pos3", day - 1);
			}
			startActivityForResult(intent, CHOOSE_YEAR_MONTH_DAY);
			break;
		case R.id.tv_other_service_time:
			intent = new Intent(context, HouseSelectActivity.class);
			intent.putExtra("type", 6);
			intent.putExtra("title", "服务时间");
			if (year > 0) {
				intent.putExtra("pos1",
						year - Calendar.getInstance().get(Calendar.YEAR));
				intent.putExtra("pos2", month - 1);
				intent.putExtra("pos3", day - 1);
				intent.putExtra("pos4",
						hour);
			}
			startActivityForResult(intent, CHOOSE_YEAR_MONTH_DAY_HOUR);
			break;
		case R.id.btn_submit:
			// Catches the NumberFormatException that checkData's price parsing can throw, so bad
			// price text shows a toast instead of crashing.
			try {
				if (checkData())
					httpSubmitOrder();
			} catch (NumberFormatException e) {
				Toast.makeText(context, "请输入价格预期", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQ_CHOOSE_ADDRESS:
			// The address result uses MyAddressActivity's own result code, not RESULT_OK. The
			// fields are filled only when both the address and the phone are non-empty.
			if (resultCode == MyAddressActivity.RESULT_CODE) {
				String nameStr = data.getStringExtra("name");
				String phoneStr = data.getStringExtra("phone");
				String addressStr = data.getStringExtra("addressStr");
				data.getStringExtra("addressId");
				if (!TextUtils.isEmpty(addressStr)
						&& !TextUtils.isEmpty(phoneStr)
						&& addressStr.length() != 0) {
					tv_address.setText(addressStr);
					et_phoneNum.setText(phoneStr);
					et_name.setText(nameStr);
				}
			}
			break;
		case CHOOSE_YEAR_MONTH_DAY:
			// -1 is Activity.RESULT_OK. A cancelled picker leaves the current text and the date
			// fields unchanged.
			if (resultCode == -1) {
				year = data.getIntExtra("year", 0);
				month = data.getIntExtra("month", 0);
				day = data.getIntExtra("day", 0);
				Calendar temp = Calendar.getInstance();
				temp.set(Calendar.YEAR, year);
				// The picker's month is treated as 1-based, while Calendar months are 0-based. For
				// example, month 3 becomes MONTH 2.
				temp.set(Calendar.MONTH, month - 1);
				temp.set(Calendar.DAY_OF_MONTH, day);

				String tempData = DateUtil.Date2String(temp, "yyyy-MM-dd");
				tv_house_repair_time.setText(tempData);
			}
			break;
		case CHOOSE_YEAR_MONTH_DAY_HOUR:
			if (resultCode == -1) {
				year = data.getIntExtra("year", 0);
				month = data.getIntExtra("month", 0);
				day = data.getIntExtra("day", 0);
				hour = data.getIntExtra("hour", 0);
				Calendar temp = Calendar.getInstance();
				temp.set(Calendar.YEAR, year);
				temp.set(Calendar.MONTH, month - 1);
				temp.set(Calendar.DAY_OF_MONTH, day);
				temp.set(Calendar.HOUR_OF_DAY, hour);

				String tempData = DateUtil.Date2String(temp, "yyyy-MM-dd HH");
				// Both time views get the same text, but only one of them is visible for a given
				// type, and the hidden one is never sent.
				tv_other_service_time.setText(tempData + "点");
				tv_move_time.setText(tempData + "点");
			}
			break;
		case CHOOSE_START_HOUR_HALF_HOUR:
			if (resultCode == -1) {
				// Overwrites the same hour field that the date-hour pickers use for their preset.
				hour = data.getIntExtra("hour", 0);
				minute = data.getIntExtra("minute", 0);
				Calendar temp = Calendar.getInstance();
				temp.set(Calendar.HOUR_OF_DAY, hour);
				temp.set(Calendar.MINUTE, minute);
				String tempData = DateUtil.Date2String(temp, "HH:mm");
				tv_clock_start_time.setText(tempData);
			}
			break;
		case REQ_CHOOSE_MOVE_START:
			if (resultCode == -1) {
				Log.d("myTest",
						"the tv_move_start_place is"
								+ data.getStringExtra("place"));
				// The place name picked in SearchPoiActivity becomes the text that checkData
				// requires and that startPoint sends.
				tv_move_start_place.setText(data.getStringExtra("place"));
			}
			break;
		case REQ_CHOOSE_MOVE_END:
			if (resultCode == -1) {
				Log.d("myTest",
						"the tv_move_end_place is"
								+ data.getStringExtra("place"));
				tv_move_end_place.setText(data.getStringExtra("place"));
			}
			break;
		case CHOOSE_END_HOUR_HALF_HOUR:
			if (resultCode == -1) {
				hour = data.getIntExtra("hour", 0);
				minute = data.getIntExtra("minute", 0);
				Calendar temp = Calendar.getInstance();
				temp.set(Calendar.HOUR_OF_DAY, hour);
				temp.set(Calendar.MINUTE, minute);
				String tempData = DateUtil.Date2String(temp, "HH:mm");
				tv_clock_end_time.setText(tempData);
			}
			break;
		default:
			break;
		}
	}
}
