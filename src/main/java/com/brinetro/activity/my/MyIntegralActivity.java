/*
 * Lists the user's points records one page at a time, with filters for operation type and time
 * span, and shows the points total. Changing a filter, a radio tab or pulling to refresh sets page
 * to 1 and calls getIntegral(0), which increments requestSeq and clears the list. Scrolling to the
 * bottom calls getIntegral(1) to fetch the next page. Each reply is parsed into its own list and
 * posted with the sequence number it was issued under. The handler drops any reply whose number no
 * longer matches and appends the rest; its error branch also rolls page back so a failed load-more
 * can be retried.
 */
package com.brinetro.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brinetro.adapter.MyIntegralAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.MyIntegral;
import com.brinetro.bean.PopMyOrderDay;
import com.brinetro.bean.PopMyOrderStatus;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.popwindow.MyOrderDayPopWindow;
import com.brinetro.popwindow.MyOrderStatusPopWindow;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.brinetro.view.RefreshableView;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的积分
 */
public class MyIntegralActivity extends Activity implements View.OnClickListener,
		RefreshableView.PullToRefreshListener, AbsListView.OnScrollListener, MyOrderStatusPopWindow.Callback, MyOrderDayPopWindow.Callback {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.activity_myintegral);
		initUI();

	}
	
	Loading loading;
	MyIntegralAdapter adapter;
	Button back;
	TextView tv_earn_integral;//赚取积分
	LinearLayout statusLayer;
	LinearLayout daysLayer;
	TextView integral_num;
	RefreshableView refreshableView;
	ListView integral_list;
	List<MyIntegral> integrals;
	
	/**
	 * page is 1-based and is sent as currentPage; pagesize stays fixed at 10 records per request.
	 */
	int page=1;
	int pagesize=10;
	private String creditsTotal;//积分总数
	/**
	 * Despite its name, this holds the total record count the server returns as totalCount, not a
	 * page count.
	 */
	int totalspage;//总数据个数
	/**
	 * statusId is "" for all records, "1" for added points or "2" for redeemed points. daysId is
	 * "7", "30", "90" or "" for no time limit.
	 */
	private String statusId = "";
	private String daysId = "";
	/**
	 * isLoad is true only while a load-more request is outstanding. onScroll uses it to avoid
	 * stacking requests, and the error branch uses it to decide whether to roll page back.
	 */
	boolean isLoad = false;//用来控制是否在请求数据的变量
	/**
	 * Bumped on every list reset so that results of earlier requests are not appended.
	 */
	int requestSeq = 0;
	RadioGroup integral_type;

	/** 筛选 开始 */
	MyOrderStatusPopWindow myOrderStatusPopWindow;
	MyOrderDayPopWindow myOrderDayPopWindow;
	TextView vStatusName;
	TextView vDaysName;
	// 存储数据源
	ArrayList<PopMyOrderStatus> statuss = new ArrayList<PopMyOrderStatus>();
	ArrayList<PopMyOrderDay> days = new ArrayList<PopMyOrderDay>();
	/** 筛选 结束 */
	
	//ui
	private void initUI(){
		loading = new Loading(this);
		loading.setCancelable(true);
		adapter = new MyIntegralAdapter();
		integrals = new ArrayList<MyIntegral>();
		myOrderStatusPopWindow = new MyOrderStatusPopWindow(this, this);
		myOrderDayPopWindow = new MyOrderDayPopWindow(this, this);
		back = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		refreshableView = (RefreshableView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_voice_mode);
		integral_num = (TextView) findViewById(R.id.integral_num);
		integral_list = (ListView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_its_switch);
		statusLayer = (LinearLayout) findViewById(R.id.status_layer);
		daysLayer = (LinearLayout) findViewById(R.id.days_layer);
		vStatusName =  (TextView) findViewById(R.id.status_name);
		vDaysName =  (TextView) findViewById(R.id.days_name);
		
		integral_type = (RadioGroup) findViewById(R.id.integral_type);
		integral_type.setEnabled(false);
		
		integral_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Every tab change restarts from the first page, because the earlier pages
				// belonged to the previous filter.
				page = 1;
				switch (checkedId) {
				case R.id.rb_total_integral:
					//全部
					statusId = "";
					getIntegral(0);
					break;
				case R.id.rb_in_integral:
					//1（增加积分）
					statusId = "1";
					getIntegral(0);
					break;
				case R.id.rb_out_integral:
					//2（兑换积分）
					statusId = "2";
					getIntegral(0);
					break;
				default:
					break;
				}
			}
		});
		
		back.setOnClickListener(this);
		statusLayer.setOnClickListener(this);
		daysLayer.setOnClickListener(this);
		refreshableView.setOnRefreshListener(this, 0);
		adapter.setLayoutInflater(getLayoutInflater());
		// The adapter receives the same list instance that messages 20 and 1 later clear and
		// append to.
		adapter.update(integrals);
		integral_list.setOnScrollListener(this);
		integral_list.setAdapter(adapter);

		// 订单状态数据
		PopMyOrderStatus s1 = new PopMyOrderStatus();
		s1.setId("");
		s1.setName("全部");
		statuss.add(s1);

		s1 = new PopMyOrderStatus();
		s1.setId("1");
		s1.setName("增加积分");
		statuss.add(s1);

		s1 = new PopMyOrderStatus();
		s1.setId("2");
		s1.setName("兑换积分");
		statuss.add(s1);
		
		// 订单天数数据
		PopMyOrderDay d1 = new  PopMyOrderDay();
		// These ids are sent unchanged as the days parameter. The "所有" entry uses "" so that no
		// time limit applies.
		d1.setId("7");
		d1.setName("一周");
		days.add(d1);
		
		d1 = new  PopMyOrderDay();
		d1.setId("30");
		d1.setName("一个月");
		days.add(d1);
		
		d1 = new  PopMyOrderDay();
		d1.setId("90");
		d1.setName("三个月");
		days.add(d1);
		
		d1 = new  PopMyOrderDay();
		d1.setId("");
		d1.setName("所有");
		days.add(d1);

		myOrderStatusPopWindow.setData(statuss);
		myOrderDayPopWindow.setData(days);
		
		tv_earn_integral= (TextView) findViewById(R.id.tv_earn_integral);
		tv_earn_integral.setOnClickListener(this);
		getIntegral(0);
	}
	
	
	//获取详情数据
	private void getIntegral(final int type){
		
		//传入的是0，清空
		if (type == 0) {
			// Example: a filter change issues request 1 and a refresh then issues request 2. If
			// the reply to request 1 arrives late, it carries arg1 = 1 while requestSeq is 2, and
			// the handler drops it.
			requestSeq++;
			// The clear goes through the handler queue, so it runs before message 2 and before any
			// reply to this request is handled.
			sendToHandler(20, "");
		}
		// A load-more (type 1) keeps the current number, so its page is appended to the same list.
		// If a reset happens while it is still pending, that page is dropped.
		final int seq = requestSeq;
		
		sendToHandler(2, "");
		
		final HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		//请求参数
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("operationTypeId", statusId);
		mHashMap.put("days", daysId);
		
		mHashMap.put("pageSize", pagesize);
		mHashMap.put("currentPage", page);
		// The sign covers loginSign, userId, statusId and daysId joined as one string. pageSize
		// and currentPage are not part of it.
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign") + MyApplication.getInstance().getSharedPreferences().getString("userId") + statusId + daysId));
		
		AsyncRunner.getInstance().request(Contacts.CREDIT_JOURNAL, "POST", mHashMap.entrySet(), new AsyncListener() {
	
			
			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}

			@Override
			public void onComplete(String values) {
				Log.i("creditsJournal", values);
				
				try {
					JSONObject jsonObject = new JSONObject(values);
					if (jsonObject.getString("code").equals("1")) {//成功
						MyApplication.getInstance().logout(values);
						
						if(jsonObject.has("creditsTotal")){
							creditsTotal = jsonObject.getString("creditsTotal");//积分总数
						}else{
							creditsTotal = "";
						}
						// A non-numeric totalCount throws NumberFormatException, which ends in the
						// parse-error toast like any other bad field.
						totalspage = Integer.valueOf(jsonObject.getString("totalCount"));
						
						//积分记录
						JSONArray jsonArray = new JSONArray(jsonObject.getString("credits"));
						
						// Each response fills its own list, so nothing from an earlier response
						// can mix in.
						final List<MyIntegral> pageIntegrals = new ArrayList<MyIntegral>();
						// Every record must contain all five keys. One missing key makes getString
						// throw, and the whole page is discarded with an error toast.
						for (int i = 0; i < jsonArray.length(); i++) {
							
							MyIntegral integral;
							integral = new MyIntegral();
							integral.setIntegral_Code(jsonArray.getJSONObject(i).getString("orderId"));//订单编号
							integral.setIntegral_Memo(jsonArray.getJSONObject(i).getString("memo"));//摘要
							integral.setIntegral_Num(jsonArray.getJSONObject(i).getString("credits"));//业务积分
							integral.setIntegral_Time(jsonArray.getJSONObject(i).getString("createTime"));//创建时间
							integral.setShopName(jsonArray.getJSONObject(i).getString("shopName"));//店铺名称
							pageIntegrals.add(integral);
						}
						
						// arg1 carries the sequence number captured when the request was issued;
						// obj carries the freshly parsed page.
						Message message = handler.obtainMessage(1, seq, 0, pageIntegrals);
						handler.sendMessage(message);
					}else{
						sendToHandler(0, jsonObject.getString("message"));
					}
				
					
				} catch (Exception e) {
					e.printStackTrace();
					sendToHandler(0, "数据解析异常!");
				}
				
			}
		});
		
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// Toast
				// Example: page was raised to 3 for a load-more and the request failed, so it
				// drops back to 2. The next scroll to the bottom then requests page 3 again.
				if (isLoad && page > 1) {
					page--;
				}
				isLoad = false;
				ToastUtil.showToast(MyIntegralActivity.this, msg.obj.toString());
				refreshableView.finishRefreshing();
                loading.cancel();
				break;
			case 1:
				// A reply from before the latest reset is ignored here, so records from an old
				// filter never reach the list.
				if (msg.arg1 != requestSeq) {
					break;
				}
				isLoad = false;
				integral_num.setText(creditsTotal+"");
				// For what 1, obj is always the list built in onComplete, so this cast holds.
				integrals.addAll((List<MyIntegral>) msg.obj);
				adapter.update(integrals);
				adapter.notifyDataSetChanged();
				refreshableView.finishRefreshing();
				loading.cancel();
				break;
			// Message 2 is posted at the start of every getIntegral call.
			case 2:
				//请求开始
				loading.show();
				break;
			// Message 20 empties the shared list and refreshes the adapter before a reset
			// request's results arrive.
			case 20:
				integrals.clear();
				adapter.update(integrals);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps://返回按钮
			finish();
			break;
		case R.id.status_layer://状态
			myOrderStatusPopWindow.setData(statuss);
			myOrderStatusPopWindow.showAsDropDown(statusLayer);
			break;
		case R.id.days_layer://订单时间
			myOrderDayPopWindow.setData(days);
			myOrderDayPopWindow.showAsDropDown(daysLayer);
			break;
		case R.id.tv_earn_integral: {

			Intent intent = new Intent(this, SignSharkActivity.class);
			startActivity(intent);

			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onFeatureItemClick(PopMyOrderDay mData) {
		vDaysName.setText(mData.getName());
		daysId = mData.getId();
		// getIntegral also shows the loading dialog through message 2.
		loading.show();
		page = 1;
		getIntegral(0);
	}


	@Override
	public void onFeatureItemClick(PopMyOrderStatus mData) {
		vStatusName.setText(mData.getName());
		statusId = mData.getId();
		loading.show();
		page = 1;
		getIntegral(0);
	}


	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads the first page with the current filters; message 0 or 1 ends the
		// refresh animation.
		page = 1;
		getIntegral(0);
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last row is visible. Example: with totalspage 25, page 2 gives 2*10 = 20
		// < 25, so page 3 is loaded; on page 3, 30 is not below 25, so no further request is made.
		if (((firstVisibleItem + visibleItemCount) == totalItemCount)) {//完成一次滑动，并且滑动到最后一条
			// Skips empty or single-row lists, such as right after a reset clears the list, when 0
			// + 0 equals 0 would otherwise trigger a load.
			if (totalItemCount > 1) {//当第一次进去时，再次调用接口，没有数据也不调
				// onScroll fires repeatedly while the list moves, so this flag keeps one load-more
				// request pending at a time.
				if (!isLoad) { //isLoad默认false,成功加载再次变成false;
					if(page*pagesize < totalspage){
						page++;
						isLoad = true;
						getIntegral(1); //第二次加载，条件完成，刷新		
					}
				}
			}
		}
	}
	
}
