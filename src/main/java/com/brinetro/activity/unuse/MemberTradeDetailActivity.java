/*
 * Shows one member's trade orders as a paged list that can be filtered by order status, time range
 * and order type, each chosen from a drop-down pop window. onCreate reads the member number from
 * the intent, and initUI binds the views, builds the fixed day options and starts three requests:
 * order types, order statuses and the first page of trades. Every network callback reports back
 * only through sendToHandler or handler messages, so list and view changes happen in
 * handleMessage. A fresh search raises requestGeneration and clears the rows, and each page is
 * tagged with the generation it was requested under, so a late page from an older search is
 * dropped. Scrolling to the bottom asks for the next page while isLoad is false and the server's
 * total says more rows remain.
 */
package com.brinetro.activity.unuse;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.brinetro.adapter.MemberTradeDetail;
import com.brinetro.adapter.MemberTradeTetailAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.PopBusinessOrderType;
import com.brinetro.bean.PopMyOrderDay;
import com.brinetro.bean.PopMyOrderStatus;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.popwindow.BusinessOrderTypePopWindow;
import com.brinetro.popwindow.MyOrderDayPopWindow;
import com.brinetro.popwindow.MyOrderStatusPopWindow;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberTradeDetailActivity extends Activity implements View.OnClickListener, MyOrderStatusPopWindow.Callback, MyOrderDayPopWindow.Callback, AdapterView.OnItemClickListener,
		RefreshableView.PullToRefreshListener, BusinessOrderTypePopWindow.Callback, AbsListView.OnScrollListener {
	
	public static int CODE = 1;
	
	Button back; 
	
	ImageView status_img;
	TextView status_name;
	
	ImageView day_img;
	TextView day_name;
	
	ImageView trade_img;
	TextView trade_name;
	
	RefreshableView refreshableView;
	
	MyOrderStatusPopWindow myOrderStatusPopWindow;
	MyOrderDayPopWindow myOrderDayPopWindow;
	
	LinearLayout order_status_layout;
	LinearLayout order_status_time;
	
	/**
	 * Its background switches to a color while rows are shown and to a drawable after an error or
	 * an empty result.
	 */
	LinearLayout contentLayout;
	
	/**
	 * Start empty; statuss and tradetypes are replaced with new lists when their requests succeed,
	 * and days is filled once in initUI.
	 */
	ArrayList<PopMyOrderStatus> statuss = new ArrayList<PopMyOrderStatus>();
	ArrayList<PopMyOrderDay> days = new ArrayList<PopMyOrderDay>();
	ArrayList<PopBusinessOrderType> tradetypes = new ArrayList<PopBusinessOrderType>();
	
	/**
	 * Filter ids start empty until a pop-window item is picked; all three are sent as request
	 * fields and passed to the sign.
	 */
	private String statusId = "";
	private String daysId = "";
	private String tradeId = "";
	
	private String order_Time;
	private String order_Id;
	private String order_Amount;
	private String tn;
	protected int p;
	PopBusinessOrderType type;
	BusinessOrderTypePopWindow tradeTypepopWindow;
	LinearLayout member_trade_layout;
	ListView member_trade_list;
	
	
	MemberTradeTetailAdapter adapter;
	/**
	 * Rows shown in the list, built by appending pages; case 20 of the handler empties it before a
	 * fresh search.
	 */
	List<MemberTradeDetail> orders;
	
	MemberTradeDetail tradedetail; 
	
	
	/**
	 * Set in onScroll before a next-page request so further scroll callbacks during that request
	 * do not start another; cleared by an error message or by a page of the current generation.
	 */
	boolean isLoad=false;
	
	/**
	 * Raised by every fresh search. A page carrying an older value is not appended.
	 */
	volatile int requestGeneration=0;
	
	//当前页面
	int currentPage=1;
	//每页记录数量
	int pageSize=10;
	
	//总页数乘以每页记录数量
	int totalspages;
	
	/**
	 * Read from the launching intent and sent as memberId with every trade request.
	 */
	String member_bianhao="";
	String total;
	int _position;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(com.dravanix.activity.R.layout.activity_member_trade);
		//接收前一个Activity过来的参数
		member_bianhao=getIntent().getExtras().getString("member_bianhao");
		
		// initUI runs after member_bianhao is read because it ends with getTrades, which sends
		// that value; the intent must carry extras, since getExtras() returns null otherwise and
		// the read throws.
		initUI();
	}
	private void initUI()
	{
		adapter = new MemberTradeTetailAdapter(MemberTradeDetailActivity.this);
		orders = new ArrayList<MemberTradeDetail>();
		back = (Button) findViewById(R.string.nsdk_string_rg_no_gps);
		refreshableView = (RefreshableView) findViewById(R.string.nsdk_string_rg_menu_voice_mode);
		
		order_status_layout = (LinearLayout) findViewById(com.dravanix.activity.R.id.order_status_layout);
		order_status_layout.setOnClickListener(this);
		order_status_time = (LinearLayout) findViewById(com.dravanix.activity.R.id.order_status_time);
		
		member_trade_layout=(LinearLayout)findViewById(com.dravanix.activity.R.id.member_trade_layout);
	
		status_img=(ImageView)findViewById(com.dravanix.activity.R.id.status_img);
		day_img=(ImageView)findViewById(com.dravanix.activity.R.id.day_img);
		trade_img=(ImageView)findViewById(com.dravanix.activity.R.id.trade_img);
		
		status_name=(TextView)findViewById(com.dravanix.activity.R.id.status_name);
		day_name=(TextView)findViewById(com.dravanix.activity.R.id.day_name);
		trade_name=(TextView)findViewById(com.dravanix.activity.R.id.trade_name);
		contentLayout =(LinearLayout)findViewById(com.dravanix.activity.R.id.l);
		member_trade_list = (ListView) findViewById(R.string.nsdk_string_rg_menu_its_switch);
		adapter.setLayoutInflater(getLayoutInflater());
		// orders is still empty here, so the list shows no rows until the first page message
		// arrives.
		adapter.update(orders);
		adapter.notifyDataSetChanged();
		member_trade_list.requestFocus();
		member_trade_list.setAdapter(adapter);
		member_trade_list.setFocusable(true);
		member_trade_list.setFocusableInTouchMode(true);
		member_trade_list.setOnItemClickListener(this);
		member_trade_list.setOnScrollListener(this);
		refreshableView.setOnRefreshListener(MemberTradeDetailActivity.this, 0);
		
		back.setOnClickListener(this);
		order_status_time.setOnClickListener(this);
		member_trade_layout.setOnClickListener(this);
		
		myOrderStatusPopWindow = new MyOrderStatusPopWindow(this, this);
		myOrderDayPopWindow = new MyOrderDayPopWindow(this, this);
		tradeTypepopWindow=new BusinessOrderTypePopWindow(this,this);
		// Four fixed time ranges: ids 7, 30 and 90 plus an empty id for the 全部 option; the picked
		// id becomes daysId.
		PopMyOrderDay days1 = new PopMyOrderDay();
		days1.setId("7");
		days1.setName("一周");
		days.add(days1);
		
		PopMyOrderDay days2 = new PopMyOrderDay();
		days2.setId("30");
		days2.setName("一个月");
		days.add(days2);
		
		PopMyOrderDay days3 = new PopMyOrderDay();
		days3.setId("90");
		days3.setName("三个月");
		days.add(days3);
		
		PopMyOrderDay days4 = new PopMyOrderDay();
		days4.setId("");
		days4.setName("全部");
		days.add(days4);
		
		// Until the type and status responses are parsed, tradetypes and statuss stay empty, so
		// opening those pop windows earlier shows empty lists.
		getOrderType();
		getOrderStatu();
		getTrades(0);
	}
	
	//获取交易数据
	private void getTrades(final int type)
	{
		// type 0 marks a fresh search: the generation is raised and message 20 is queued to clear
		// the rows. Since it is queued now and the page message only after the network reply, the
		// clear is handled first. Any other value, as onScroll passes 1, keeps the current rows
		// and appends.
		if (type==0) {
			requestGeneration++;
			sendToHandler(20, "");
		}
		// Captured in a final local so the callback tags its page with the search it belongs to,
		// even if requestGeneration moves on while the request is in flight.
		final int generation=requestGeneration;
		sendToHandler(7, "");
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences()
				.getString("loginSign"));
		mHashMap.put("shopId", MyApplication.getInstance().getSharedPreferences().getString("shopId"));
		mHashMap.put("memberId",member_bianhao);
		// Callers set currentPage before calling: onRefresh and the filter callbacks reset it to
		// 1, onScroll increments it.
		mHashMap.put("currentPage",currentPage);
		mHashMap.put("pageSize",pageSize);
		mHashMap.put("orderType",tradeId);
		mHashMap.put("status",statusId);
		mHashMap.put("days",daysId);
		// createSign receives the same user, shop, filter, paging and member values sent as
		// separate fields above, plus an empty string, in its own argument order.
		mHashMap.put("sign",MD5Util.createSign(MyApplication.getInstance()
				.getSharedPreferences().getString("userId"), MyApplication.getInstance()
						.getSharedPreferences().getString("loginSign"),MyApplication.getInstance()
								.getSharedPreferences().getString("shopId"), statusId, tradeId, "", currentPage, pageSize, daysId, member_bianhao));
		
		AsyncRunner.getInstance().request(Contacts.ORDER_LIST, "POST",
				mHashMap.entrySet(), new AsyncListener() {

					// A failed request goes to message 0, which shows the text, hides the list and
					// ends the refresh.
					@Override
					public void onException(Object exceptionInfo) {					
						sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {

						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(values);
							
							// Only code "1" counts as success; any other code shows the server's
							// message through message 0.
							if (jsonObject.getString("code").equals("1")) {
								
								// Example: totals "3" with pageSize 10 gives 30, so onScroll
								// fetches pages 2 and 3 and stops when currentPage*pageSize
								// reaches 30.
								totalspages=Integer.valueOf(jsonObject.getString("totals"))*pageSize;
								JSONArray jsonArray = new JSONArray(jsonObject.getString("orderList"));
								// Each response fills its own list on the callback thread and
								// hands it to the handler in the message, so rows from different
								// responses never share a list.
								List<MemberTradeDetail> pageOrders = new ArrayList<MemberTradeDetail>();
								for (int i = 0; i < jsonArray.length(); i++) {

									tradedetail= new MemberTradeDetail();
									tradedetail.setOrderPrice(jsonArray.getJSONObject(i).getString("totalAmount"));
									tradedetail.setTradeOrder(jsonArray.getJSONObject(i).getString("orderId"));
									tradedetail.setTradeStatue(jsonArray.getJSONObject(i).getString("orderStatusName"));
									tradedetail.setTradeTime(jsonArray.getJSONObject(i).getString("orderTime"));
									tradedetail.setTradeType(jsonArray.getJSONObject(i).getString("paymentName"));
									pageOrders.add(tradedetail);
								}
								// what 1, arg1 carries the generation for the stale check in
								// handleMessage, obj carries this page's rows.
								handler.obtainMessage(1, generation, 0, pageOrders).sendToTarget();
								
							}else {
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
	 * Sent when the order type or status list has been parsed successfully.
	 */
	private final int FINISH_TYPE=100;
	
	
	/**
	 * Packs a code and a text into a message; the handler runs it on the looper it was created on,
	 * so callbacks from other threads can report through it.
	 */
	public void sendToHandler(int what,String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what=what;
		handler.sendMessage(message);
	}
	
	
	/**
	 * Created as a field while the Activity is being constructed, so it is bound to that thread's
	 * looper. Codes: 0 error text, 1 a page of rows, 20 clear before a fresh search.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Clearing isLoad lets the next scroll to the bottom try the same page again after an
			// error.
			case 0:
				isLoad=false;
				ToastUtil.showToast(MemberTradeDetailActivity.this, msg.obj.toString());
				contentLayout.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_pressed);
				refreshableView.setVisibility(View.GONE);
				refreshableView.finishRefreshing();
				break;
			case 1:
				// A page requested before the latest fresh search is dropped.
				if (msg.arg1!=requestGeneration) {
					break;
				}
				// Cleared only for a current-generation page; a dropped stale page leaves isLoad
				// unchanged.
				isLoad=false;
				// The received page is appended to the rows already shown. The clear for a fresh
				// search happened earlier in case 20.
				orders.addAll((List<MemberTradeDetail>) msg.obj);
				// An empty result after a fresh search hides the list and shows the empty
				// background instead.
				if (orders.size()>0) {
					contentLayout.setBackgroundResource(com.dravanix.activity.R.color.hui);
					refreshableView.setVisibility(View.VISIBLE);
					member_trade_list.requestFocus();
					adapter.update(orders);
					adapter.notifyDataSetChanged();
					refreshableView.finishRefreshing();
				}
				else{
					refreshableView.setVisibility(View.GONE);
					contentLayout.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_pressed);
				}

				break;
			// Runs before any page of the new search, so stale rows never mix with the new
			// results.
			case 20:
				orders.clear();
				adapter.update(orders);
				adapter.notifyDataSetChanged();
				break;
			
			default:
				break;
			}

		}
	};
	
	//点击事件 Begin
	@Override
	public void onClick(View v) {
		// Each header loads its pop window with the current list, shows it below itself and flips
		// its expand flag, which decides whether the arrow shows the pressed or normal icon.
		switch (v.getId()) {
		case R.string.nsdk_string_rg_no_gps:
			finish();
			break;
			
		case com.dravanix.activity.R.id.order_status_layout:
			myOrderStatusPopWindow.setData(statuss);
			myOrderStatusPopWindow.showAsDropDown(order_status_layout);
			if (!isStatusExpand) {
				isStatusExpand=true;
				status_img.setBackgroundResource(com.dravanix.activity.R.drawable.icon_down_press);
			}else {
				isStatusExpand=false;
				status_img.setBackgroundResource(com.dravanix.activity.R.drawable.icon_down);
			}
			
			break;
			
		case com.dravanix.activity.R.id.order_status_time:
			myOrderDayPopWindow.setData(days);
			myOrderDayPopWindow.showAsDropDown(order_status_time);
			if (!isDayExpand) {
				isDayExpand=true;
				day_img.setBackgroundResource(com.dravanix.activity.R.drawable.icon_down_press);
			}else {
				isDayExpand=false;
				day_img.setBackgroundResource(com.dravanix.activity.R.drawable.icon_down);
			}
			break;
       
		case com.dravanix.activity.R.id.member_trade_layout:
			tradeTypepopWindow.setData(tradetypes);
			tradeTypepopWindow.showAsDropDown(member_trade_layout);
			if (!isTypeExpand) {
				isTypeExpand=true;
				trade_img.setBackgroundResource(com.dravanix.activity.R.drawable.icon_down_press);
			}else {
				isTypeExpand=false;
				trade_img.setBackgroundResource(com.dravanix.activity.R.drawable.icon_down);
			}
			break;
			
		default:
			break;
		}
	}
	//点击事件 End
	
	//获取订单类型
	private void getOrderType()	{
		
		// Sends terminal and model along with the login values, unlike getOrderStatu.
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		mHashMap.put("loginSign", MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"));
		AsyncRunner.getInstance()
				.request(Contacts.IP_ADDRESS
						+ "shopapp/ShopOrder/getOrderTypeList.do", "POST",
						mHashMap.entrySet(), new AsyncListener() {

							@Override
							public void onException(Object exceptionInfo) {
								sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
							}

							@Override
							public void onComplete(String values) {
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(values);
									if (jsonObject.getString("code").equals("1")) {
										// A new list is built and assigned before the loop; the
										// previous list is not changed.
										tradetypes=new ArrayList<PopBusinessOrderType>();
										JSONArray jsonArray = new JSONArray(jsonObject.getString("orderTypeList"));

										for (int i = 0; i < jsonArray.length(); i++) {
											// The field type is reused as the loop's temporary; a
											// new object is made per entry, so each list item is
											// distinct.
											type= new PopBusinessOrderType();
											type.setId(jsonArray.getJSONObject(i).getString("orderTypeId"));
											type.setName(jsonArray.getJSONObject(i).getString("orderTypeName"));
											tradetypes.add(type);
										}
										sendToHandler(FINISH_TYPE,"订单类型获取成功");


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
	
	
	/**
	 * Sends only userId and loginSign; on success replaces statuss, on failure leaves the earlier
	 * list in place.
	 */
	private void getOrderStatu()	{
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		mHashMap.put("loginSign", MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"));
		AsyncRunner.getInstance()
				.request(Contacts.IP_ADDRESS
						+ "shopapp/ShopOrder/getOrderStatusList.do", "POST",
						mHashMap.entrySet(), new AsyncListener() {

							@Override
							public void onException(Object exceptionInfo) {
								sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
							}

							@Override
							public void onComplete(String values) {
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(values);

									if (jsonObject.getString("code").equals("1")) {
										statuss=new ArrayList<PopMyOrderStatus>();
										JSONArray jsonArray = new JSONArray(jsonObject.getString("orderStatusList"));

										for (int i = 0; i < jsonArray.length(); i++) {
											PopMyOrderStatus type= new PopMyOrderStatus();
											type.setId(jsonArray.getJSONObject(i).getString("orderStatusId"));
											type.setName(jsonArray.getJSONObject(i).getString("orderStatusName"));
											statuss.add(type);
										}
										sendToHandler(FINISH_TYPE,"订单状态获取成功");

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
	@Override
	public void onFeatureItemClick(PopMyOrderStatus mData) {
		// Other filters keep their ids, so the three choices combine; paging restarts at 1 and a
		// fresh search clears the rows.
		status_name.setText(mData.getName());
		statusId = mData.getId();
		status_img.setBackgroundResource(com.dravanix.activity.R.drawable.icon_down);
		currentPage=1;
		getTrades(0);
	}

	@Override
	public void onFeatureItemClick(PopMyOrderDay mData) {
		// Picking 全部 sets daysId to an empty id.
		day_name.setText(mData.getName());
		daysId = mData.getId();
		day_img.setBackgroundResource(com.dravanix.activity.R.drawable.icon_down);
		currentPage=1;
		getTrades(0);
	}
	
	@Override
	public void onFeatureItemClick(PopBusinessOrderType mData) {
		// tradeId comes from the orderTypeId parsed in getOrderType.
		trade_name.setText(mData.getName());
		tradeId = mData.getId();
		trade_img.setBackgroundResource(com.dravanix.activity.R.drawable.icon_down);
		currentPage=1;
		getTrades(0);
	}
	boolean isStatusExpand=false;
	boolean isDayExpand=false;
	boolean isTypeExpand=false;
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh repeats the search with the current filters from page 1, clearing the
		// shown rows first.
		currentPage=1;
		getTrades(0);
		
	}
	@Override
	public void onScroll(AbsListView arg0, int first, int count, int total) {
		// Fires when the last visible row is the list's last item. Example: 10 rows, first 5,
		// count 5 gives 10 == total, so page 2 is requested if allowed. total > 1 keeps a list
		// with one row or none from triggering.
		if (first+count==total && total>1 && !isLoad) {
			// totalspages stays 0 until the first successful page, so no next page is asked for
			// before that.
			if (currentPage*pageSize<totalspages) {
				currentPage++;
				isLoad=true;
				getTrades(1);
			}
		}
		
	}
	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		
	}
	
	
}
