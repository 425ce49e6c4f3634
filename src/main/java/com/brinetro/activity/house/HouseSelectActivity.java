/*
 * Shows up to four scroll wheels for picking one kind of value, chosen by the "type" intent extra:
 * room counts, floor and total floors, deposit and payment counts, a past year, a date, a date
 * with hour, or an hour with half-hour. initUI reads the start positions and the type from the
 * intent and fills the four shared string lists through one of the get...Data methods. It hides
 * the wheels that type leaves unused and binds each list to its wheel through a HouseWheelAdapter.
 * For the date types, a month-wheel listener calls updateDays, which refills the lists and rebinds
 * the day wheel to the chosen month's length. On save, onClick turns the wheel indexes back into
 * values, returns them in a result intent and finishes.
 */
package com.brinetro.activity.house;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brinetro.adapter.HouseWheelAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.wheel.OnWheelChangedListener;
import com.brinetro.wheel.WheelView;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HouseSelectActivity extends Activity implements View.OnClickListener {

	private WheelView wheelView1, wheelView2, wheelView3, wheelView4;

	private Button back_btn, btn_save;

	private TextView title;

	private HouseWheelAdapter adapter1, adapter2, adapter3, adapter4;

	private List<String> items1 = new ArrayList<String>();

	private List<String> items2 = new ArrayList<String>();

	private List<String> items3 = new ArrayList<String>();

	private List<String> items4 = new ArrayList<String>();

	private Context context;

	private int type;

	/**
	 * Start item indexes for the four wheels, read from the extras "pos1" to "pos4". They default
	 * to 0, which is the first entry of each list.
	 */
	private int pos1, pos2, pos3, pos4;// 当前选中位置

	// 几房几厅几卫
	public static final int ROOM = 1;
    
	// 第几层共几层
	public static final int FLOOR = 2;

	// 押几付几
	public static final int PAYMENT = 3;

	// 年
	public static final int YEAR = 4;

	// 年月日
	public static final int TIME = 5;
	
	// 年月日时
	public static final int YEAR_MONTH_DAY_HOUR = 6;
	
	/**
	 * Hour wheel running from 8 to 19, with a minute wheel offering 0 or 30.
	 */
	public static final int HOUR_HALF_HOUR=7;
	
	
    /**
     * Set once in onCreate; its current year, month, day and hour are the base for the date lists
     * and for turning a year index back into a year on save.
     */
    Calendar calendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_house_select);
		// Must run before initUI, because getTimeData and getSavedMonthDays both read this field.
		calendar = Calendar.getInstance();
		initUI();
	}

	private void initUI() {
		context = this;
		btn_save = (Button) findViewById(R.id.btn_save);
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		title = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_yawing);
		wheelView1 = (WheelView) findViewById(R.id.wv_house_select1);
		wheelView2 = (WheelView) findViewById(R.id.wv_house_select2);
		wheelView3 = (WheelView) findViewById(R.id.wv_house_select3);
		wheelView4 = (WheelView) findViewById(R.id.wv_house_select4);

		btn_save.setOnClickListener(this);
		back_btn.setOnClickListener(this);

		title.setText(getIntent().getStringExtra("title"));

		pos1 = getIntent().getIntExtra("pos1", 0);
		pos2 = getIntent().getIntExtra("pos2", 0);
		pos3 = getIntent().getIntExtra("pos3", 0);
		pos4 = getIntent().getIntExtra("pos4", 0);
		// With no "type" extra, the picker falls back to ROOM. A value outside 1 to 7 fills no
		// list, and all wheels stay empty.
		type = getIntent().getIntExtra("type", 1);

		switch (type) {
		case ROOM:
			getRoomData();
			break;
		case FLOOR:
			getFloorData();
			wheelView3.setVisibility(View.GONE);
			wheelView4.setVisibility(View.GONE);
			break;
		case HOUR_HALF_HOUR:
			getHourHalfHour();
			wheelView3.setVisibility(View.GONE);
			wheelView4.setVisibility(View.GONE);
			break;
		case PAYMENT:
			getPayData();
			wheelView3.setVisibility(View.GONE);
			wheelView4.setVisibility(View.GONE);
			break;
		case YEAR:
			getYearData();
			wheelView2.setVisibility(View.GONE);
			wheelView3.setVisibility(View.GONE);
			wheelView4.setVisibility(View.GONE);
			break;
		case TIME:
			// getSavedMonthDays relies on pos1 and pos2 having been read just above, so these
			// reads must stay before the switch.
			getTimeData(getSavedMonthDays());
			wheelView4.setVisibility(View.GONE);
			break;
		case YEAR_MONTH_DAY_HOUR:
			getTimeData(getSavedMonthDays());
			break;
		}

		int color = getResources().getColor(com.baidu.navisdk.R.color.nsdk_color_od_home_card_text_night);
		// All four adapters are built even for hidden wheels, which simply get empty lists.
		adapter1 = new HouseWheelAdapter(context, items1);
		wheelView1.setVisibleItems(5);
		wheelView1.setWheelBackground(R.drawable.wheel_bg_holo);
		wheelView1.setWheelForeground(R.drawable.wheel_val_holo);
		wheelView1.setViewAdapter(adapter1);
		wheelView1.setCurrentItem(pos1);
		adapter2 = new HouseWheelAdapter(context, items2);
		wheelView2.setViewAdapter(adapter2);
		wheelView2.setVisibleItems(5);
		wheelView2.setWheelBackground(R.drawable.wheel_bg_holo);
		wheelView2.setWheelForeground(R.drawable.wheel_val_holo);
		wheelView2.setCurrentItem(pos2);
		adapter3 = new HouseWheelAdapter(context, items3);
		wheelView3.setViewAdapter(adapter3);
		wheelView3.setVisibleItems(5);
		wheelView3.setWheelBackground(R.drawable.wheel_bg_holo);
		wheelView3.setWheelForeground(R.drawable.wheel_val_holo);
		wheelView3.setCurrentItem(pos3);
		adapter4 = new HouseWheelAdapter(context, items4);
		wheelView4.setViewAdapter(adapter4);
		wheelView4.setVisibleItems(5);
		wheelView4.setWheelBackground(R.drawable.wheel_bg_holo);
		wheelView4.setWheelForeground(R.drawable.wheel_val_holo);
		wheelView4.setCurrentItem(pos4);

		wheelView1.setShadowColor(color, color, color);
		wheelView2.setShadowColor(color, color, color);
		wheelView3.setShadowColor(color, color, color);
		wheelView4.setShadowColor(color, color, color);

		// 5 is TIME and 6 is YEAR_MONTH_DAY_HOUR. Re-reading with -1 as the default tells whether
		// the caller passed a saved date. If it did not, the month and day wheels jump to today;
		// the day index is the day of month minus one, so the 15th becomes index 14. The year
		// wheel stays at index 0, which getTimeData makes the current year.
		if (type == 5) {
			pos2 = getIntent().getIntExtra("pos2", -1);
			pos3 = getIntent().getIntExtra("pos3", -1);
			if (pos2 ==-1||pos3==-1) {
				wheelView2.setCurrentItem(calendar.get(Calendar.MONTH));
				wheelView3.setCurrentItem(calendar
						.get(Calendar.DAY_OF_MONTH) - 1);
			}
			// Changing the month recomputes how many days the day wheel lists.
			wheelView2.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					updateDays(wheelView1, wheelView2, wheelView3);
				}
			});
		}else if (type==6) {
			pos2 = getIntent().getIntExtra("pos2", -1);
			pos3 = getIntent().getIntExtra("pos3", -1);
			pos4 = getIntent().getIntExtra("pos4", -1);
			if (pos2 ==-1||pos3==-1||pos4==-1) {
				wheelView2.setCurrentItem(calendar.get(Calendar.MONTH));
				wheelView3.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH)-1);
				// The hour index equals the hour of day, because items4 runs from 0 to 23.
				wheelView4.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
			}
			wheelView2.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					updateDays(wheelView1, wheelView2, wheelView3);
				}
			});
		}

	}

	/**
	 * Fills five entries per wheel: rooms 1 to 5, halls 0 to 4, bathrooms 0 to 4. On save the room
	 * index i is returned as i + 1.
	 */
	private void getRoomData() {
		for (int i = 0; i < 5; i++) {
			items1.add((i + 1) + "室");
			items2.add(i + "厅");
			items3.add(i + "卫");
		}
	}

	/**
	 * Both wheels list floors 1 to 24. On save the indexes are returned plus one.
	 */
	private void getFloorData() {
		for (int i = 0; i < 24; i++) {
			items1.add("第"+(i + 1) + "层");
			items2.add("共"+(i + 1) + "层");
		}
	}
	
	/**
	 * Twelve hour entries, from 8 to 19, so on save the hour is the index plus 8.
	 */
	private void getHourHalfHour(){
		for (int i = 8; i <= 19; i++) {
			items1.add(i+"点");
		}
		items2.add("0分");
		items2.add("30分");
	}

	/**
	 * Deposit runs from 0 to 4 and pay from 1 to 5, matching the +1 on "pay" when saving.
	 */
	private void getPayData() {
		for (int i = 0; i < 5; i++) {
			items1.add("押" + i);
			items2.add("付" + (i + 1));
		}
	}

	/**
	 * Lists the 100 years before the current one. If the current year is Y, index 0 is Y-100 and
	 * index 99 is Y-1, which matches the Y + index - 100 computed on save.
	 */
	private void getYearData() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = 0; i < 100; i++) {
			items1.add((year - 100 + i) + "年");
		}
	}

	/**
	 * All four lists are cleared first because updateDays calls this again. The adapters keep the
	 * same list objects, so refilling them in place updates wheels 1, 2 and 4 without new
	 * adapters. Years run from the current year plus 0 to 9, months from 1 to 12, days from 1 to
	 * max, and hours from 0 to 23.
	 */
	private void getTimeData(int max) {
		items1.clear();
		items2.clear();
		items3.clear();
		items4.clear();
		for (int i = 0; i < 10; i++) {
			items1.add((calendar.get(Calendar.YEAR) + i) + "年");
		}
		for (int i = 0; i < 12; i++) {
			items2.add((i + 1) + "月");
		}
		for (int i = 0; i < max; i++) {
			items3.add((i + 1) + "日");
		}
		for (int i = 0; i < 24; i++) {
			items4.add(i+"点");
		}
	}

	/**
	 * Uses the current month's length when a required saved position is missing. Otherwise it
	 * takes the month pos2 (0-based, like Calendar.MONTH) in the year current + pos1. For example,
	 * pos1 0 and pos2 1 give 28 or 29, depending on the year.
	 */
	private int getSavedMonthDays() {
		Intent in = getIntent();
		if (in.getIntExtra("pos2", -1) == -1 || in.getIntExtra("pos3", -1) == -1
				|| (type == YEAR_MONTH_DAY_HOUR && in.getIntExtra("pos4", -1) == -1)) {
			return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		Calendar c = Calendar.getInstance();
		// The day is set to 1 before the month so that, say, a 31st does not roll a shorter month
		// over into the next one.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.YEAR, c.get(Calendar.YEAR) + pos1);
		c.set(Calendar.MONTH, pos2);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Updates day wheel. Sets max days according to selected month and year //
	 * 根据当前月和年的最大日来显示数据
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		// This local calendar shadows the field, so the field's base year stays untouched.
		Calendar calendar = Calendar.getInstance();
		// Pinning the day to 1 first keeps the month from overflowing. For example, on the 31st,
		// setting April would otherwise land in May.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR,
				calendar.get(Calendar.YEAR) + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		getTimeData(maxDays);
		// A fresh adapter makes the day wheel pick up the new list length.
		adapter3 = new HouseWheelAdapter(context, items3);
		wheelView3.setViewAdapter(adapter3);
		// Keeps the selected day within range. If the 31st was chosen and the month changes to a
		// 28-day February, min(28, 31) = 28, which becomes index 27.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		case R.id.btn_save:
			Intent intent = new Intent();
			switch (type) {
			case ROOM:
				intent.putExtra("room", wheelView1.getCurrentItem() + 1);
				intent.putExtra("hall", wheelView2.getCurrentItem());
				intent.putExtra("toilet", wheelView3.getCurrentItem());
				setResult(RESULT_OK, intent);
				finish();
				break;
			case FLOOR:
				// Compares indexes, so an equal floor and total floor, meaning the top floor, is
				// accepted. Only a total below the current floor is refused, and the screen stays
				// open.
				if (wheelView2.getCurrentItem() < wheelView1.getCurrentItem()) {
					Toast.makeText(context, "总楼层不能低于所在楼层，请重新选择",
							Toast.LENGTH_SHORT).show();
				} else {
					intent.putExtra("floor", wheelView1.getCurrentItem() + 1);
					intent.putExtra("totalFloor", wheelView2.getCurrentItem() + 1);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			case PAYMENT:
				intent.putExtra("charge", wheelView1.getCurrentItem());
				intent.putExtra("pay", wheelView2.getCurrentItem() + 1);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case YEAR:
				// Reverses getYearData: with current year Y, index 99 gives Y - 1.
				intent.putExtra("years", calendar.get(Calendar.YEAR)
						+ wheelView1.getCurrentItem() - 100);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case TIME:
				// The year index counts up from the current year, as in getTimeData.
				intent.putExtra("year", wheelView1.getCurrentItem()
						+ calendar.get(Calendar.YEAR));
				intent.putExtra("month", wheelView2.getCurrentItem() + 1);
				intent.putExtra("day", wheelView3.getCurrentItem() + 1);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case YEAR_MONTH_DAY_HOUR:
				intent.putExtra("year", wheelView1.getCurrentItem()
						+ calendar.get(Calendar.YEAR));
				intent.putExtra("month", wheelView2.getCurrentItem() + 1);
				intent.putExtra("day", wheelView3.getCurrentItem() + 1);
				intent.putExtra("hour", wheelView4.getCurrentItem());
				setResult(RESULT_OK, intent);
				finish();
				break;
			case HOUR_HALF_HOUR:
				intent.putExtra("hour", wheelView1.getCurrentItem()+8);
				// Index 1 is the "30分" entry, and anything else means 0 minutes.
				intent.putExtra("minute", wheelView2.getCurrentItem()==1?30:0);
				if (wheelView2.getCurrentItem()==1) {
					
				}
				Log.d("myTest", "the minute is:"+wheelView2.getCurrentItem());
				setResult(RESULT_OK,intent);
				finish();
				break;
			}

		}
	}
}
