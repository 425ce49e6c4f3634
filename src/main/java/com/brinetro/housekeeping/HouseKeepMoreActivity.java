/*
 * Shows a paged, pull-to-refresh list of goods for one category, loaded by POST from a remote
 * service and filtered through four dropdown menus above the list. The first menu's choice and the
 * third menu's choice are sent with every request, and any change to them, a pull-down refresh or
 * a new location from the title restarts loading at page one. Scrolling to the last row asks for
 * the next page while the server's total exceeds the rows shown. Network replies arrive in
 * callbacks and reach the list only through a Handler, which uses a sequence number to drop pages
 * belonging to an older load.
 */
package com.brinetro.housekeeping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinetro.activity.SearchAllActivity;
import com.brinetro.activity.other.SelectPoiActivity;
import com.brinetro.adapter.HouseKeepAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.Nearby;
import com.brinetro.bean.PopMyOrderDay;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.popwindow.MyOrderDayPopWindow;
import com.brinetro.pulltorefresh.PullToRefreshBase;
import com.brinetro.pulltorefresh.PullToRefreshListView;
import com.brinetro.util.ClassifyUtils;
import com.brinetro.util.Contacts;
import com.brinetro.util.DateUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouseKeepMoreActivity extends Activity implements View.OnClickListener{

	/**
	 * Reused by onClick for each screen it launches.
	 */
	private Intent intent;
	private ImageButton img_btn_search;
	private Bundle bundle;
	private PullToRefreshListView pull_list;
	
	private ListView list_view;
	/**
	 * Rows shown by the adapter. They are cleared on a fresh load and appended to per page, and
	 * only change in onCreate's path or the handler.
	 */
	private List<Nearby> contents = new ArrayList<Nearby>();
	/**
	 * Generation counter for fresh loads. Each type-0 load bumps it, and the handler ignores any
	 * page whose arg1 no longer matches.
	 */
	private int loadSeq = 0;
	 private Loading loading;
	private HouseKeepAdapter adapter;
	 int flag=0;
	 private TextView tv_title;
	 private Context context;
	  private LinearLayout ll_order1,ll_order2,ll_order3,ll_order4;
	  private TextView tv_order1,tv_order2,tv_order3,tv_order4;
	private ImageView img_order1,img_order2,img_order3,img_order4;
	/**
	 * Selected ids of the four menus. httpLoadData sends order_status1 as goodType and
	 * order_status3 as sort, so only those two change the query.
	 */
	private String order_status1="",order_status2,order_status3="0",order_status4; //排序的状态
	private  MyOrderDayPopWindow pop_order1,pop_order2,pop_order3,pop_order4; 
	 private ArrayList<PopMyOrderDay> order_list1,order_list2,order_list3,order_list4;
	  
	 private Button back_btn;
	 /**
	  * page is the one-based page last requested. totalcount is the server's "totals" from the
	  * latest successful reply and gates loading more.
	  */
	 int page=1,pagesize=10,totalcount=0;
	 /**
	  * Category passed in the "classify" extra. If absent, it falls back to the first entry of
	  * order_list1 in initUIData.
	  */
	 private PopMyOrderDay curClassify;
	 boolean isHealth=false; 
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_housekeep_more);
		initUI();
	}
	
	private void initUI() {
		context=this;
		// Both extras are read before initUIData, because initSortPar picks its category list from
		// isHealth.
		curClassify=(PopMyOrderDay) this.getIntent().getSerializableExtra("classify");
		isHealth=this.getIntent().getBooleanExtra("isHealth",false);
		loading = new Loading(this);
		
		back_btn=(Button)findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		back_btn.setOnClickListener(this);
		
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText(Contacts.street);
		tv_title.setOnClickListener(this);
		 
		img_btn_search=(ImageButton)findViewById(com.baidu.navisdk.R.string.nsdk_string_cruise_new_guide_title);
		img_btn_search.setOnClickListener(this);
		
		pull_list = (PullToRefreshListView)findViewById(R.id.pull_list);
		list_view = pull_list.getRefreshableView();
		list_view.setOnItemClickListener(l_item);
		pull_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy()
				.setLastUpdatedLabel(
		        DateUtil.Date2String(
		              new Date(), "yyyy-MM-dd HH:mm"));
				// Type 0 discards current rows and starts again at page 1.
				httpLoadData(0);
			}});
	    
		pull_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// More rows exist only while the server total exceeds what is listed. For example,
				// with a total of 25 and 10 rows shown, page 2 is requested. The loading check
				// keeps a request already in flight from being doubled.
				if(totalcount> adapter.getCount())
		        {
					if(!loading.isShowing())
					    httpLoadData(1);
		        }
			}
		});
		ll_order1=(LinearLayout)findViewById(R.id.ll_order1);
		ll_order1.setOnClickListener(this);
		ll_order2=(LinearLayout)findViewById(R.id.ll_order2);
		ll_order2.setOnClickListener(this);
		ll_order3=(LinearLayout)findViewById(R.id.ll_order3);
		ll_order3.setOnClickListener(this);
		ll_order4=(LinearLayout)findViewById(R.id.ll_order4);
		ll_order4.setOnClickListener(this);
		
		tv_order1=(TextView)findViewById(R.id.tv_order1);
		tv_order2=(TextView)findViewById(R.id.tv_order2);
		tv_order3=(TextView)findViewById(R.id.tv_order3);
		tv_order4=(TextView)findViewById(R.id.tv_order4);
		
		img_order1=(ImageView)findViewById(R.id.img_order1);
		img_order2=(ImageView)findViewById(R.id.img_order2);
		img_order3=(ImageView)findViewById(R.id.img_order3);
		img_order4=(ImageView)findViewById(R.id.img_order4);
		
		// Must run before the next lines. It creates the adapter that httpLoadData updates, and it
		// fills curClassify when the intent had none, so getName and getId below have a value.
		initUIData();
		tv_order1.setText(curClassify.getName());
		order_status1=curClassify.getId();
		httpLoadData(0);
	}
	
	/** 页面显示数据 */
	private void initUIData() {
		initSortPar();
		pop_order1=new MyOrderDayPopWindow(this, new MyOrderDayPopWindow.Callback(){

			@Override
			public void onFeatureItemClick(PopMyOrderDay mData) {
				tv_order1.setText(mData.getName());
				 order_status1=mData.getId();
				 httpLoadData(0);
			}});
		if(curClassify==null)
			curClassify=order_list1.get(0);
		// Marks the starting category as selected in the first menu.
		pop_order1.setCurrent(curClassify);
		pop_order1.setOnDismissListener(new PopupWindow.OnDismissListener(){

			@Override
			public void onDismiss() {
				setTextColor(tv_order1,img_order1, false);
			}});
		pop_order2=new MyOrderDayPopWindow(this, new MyOrderDayPopWindow.Callback(){

			@Override
			public void onFeatureItemClick(PopMyOrderDay mData) {
				tv_order2.setText(mData.getName());
				order_status2=mData.getId();
				 httpLoadData(0);
			}});
		pop_order2.setOnDismissListener(new PopupWindow.OnDismissListener(){

			@Override
			public void onDismiss() {
				setTextColor(tv_order2,img_order2, false);
			}});
		
		pop_order3=new MyOrderDayPopWindow(this, new MyOrderDayPopWindow.Callback(){

			@Override
			public void onFeatureItemClick(PopMyOrderDay mData) {
				tv_order3.setText(mData.getName());
				order_status3=mData.getId();
				 httpLoadData(0);
			}});
		pop_order3.setOnDismissListener(new PopupWindow.OnDismissListener(){

			@Override
			public void onDismiss() {
				setTextColor(tv_order3,img_order3, false);
			}});
		
		pop_order4=new MyOrderDayPopWindow(this, new MyOrderDayPopWindow.Callback(){

			@Override
			public void onFeatureItemClick(PopMyOrderDay mData) {
				tv_order4.setText(mData.getName());
				order_status4=mData.getId();
				 httpLoadData(0);
			}});
		pop_order4.setOnDismissListener(new PopupWindow.OnDismissListener(){

			@Override
			public void onDismiss() {
				setTextColor(tv_order4,img_order4, false);
			}});
		
		adapter=new HouseKeepAdapter();
		adapter.setLayoutInflater(this.getLayoutInflater());
		adapter.update(contents);
		list_view.setAdapter(adapter);
	}
	
	/**
	 * Fills the four option lists. The first comes from ClassifyUtils, health or housekeeping by
	 * isHealth. The others are fixed entries whose ids are their positions as strings, "0" upward.
	 */
	private void initSortPar(){
		if(isHealth)
		    order_list1= new ClassifyUtils().getHealthClassifys();
		else
		    order_list1= new ClassifyUtils().getHKeepClassifys();
		
		order_list2 = new ArrayList<PopMyOrderDay>();
		PopMyOrderDay  sort=new PopMyOrderDay();
		sort.setName("满意付");
		sort.setId("0");
		order_list2.add(sort);
		
		 sort=new PopMyOrderDay();
		sort.setName("价格面议");
		sort.setId("1");
		order_list2.add(sort);		
	
		 sort=new PopMyOrderDay();
		sort.setName("预约");
		sort.setId("2");
		order_list2.add(sort);
		
		sort=new PopMyOrderDay();
		sort.setName("定制");
		sort.setId("3");
		order_list2.add(sort);
		
		order_list3 = new ArrayList<PopMyOrderDay>();
		  sort=new PopMyOrderDay();
		sort.setName("距离最近");
		sort.setId("0");
		order_list3.add(sort);
		
		 sort=new PopMyOrderDay();
		sort.setName("评分最高");
		sort.setId("1");
		order_list3.add(sort);		
	
		 sort=new PopMyOrderDay();
		sort.setName("浏览量最高");
		sort.setId("2");
		order_list3.add(sort);
		
		order_list4 = new ArrayList<PopMyOrderDay>();
		  sort=new PopMyOrderDay();
		sort.setName("区域");
		sort.setId("0");
		order_list4.add(sort);
		
		 sort=new PopMyOrderDay();
		sort.setName("范围");
		sort.setId("1");
		order_list4.add(sort);		
	
		 sort=new PopMyOrderDay();
		sort.setName("评分");
		sort.setId("2");
		order_list4.add(sort);
	}
	 /**
	  * Highlights a menu header (red text, up arrow) while its popup is open, and reverts to black
	  * with a down arrow when isRed is false.
	  */
	 private void setTextColor(TextView text,ImageView image,boolean isRed){
			if(isRed){
				text.setTextColor(getResources().getColor(R.color.red));
				image.setImageResource(R.drawable.ic_up_red);
			}else{
				text.setTextColor(getResources().getColor(R.color.black));
				image.setImageResource(R.drawable.icon_down);
			}
		}
	 private AdapterView.OnItemClickListener l_item = new AdapterView.OnItemClickListener(){
	        @Override
	        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
	                long arg3) {
	        	Intent intent;
	        		  intent = new Intent(HouseKeepMoreActivity.this, HouseKeepingMerchantActivity.class);
	 			intent.putExtra("isHealth", isHealth);
	              // position 0 is the pull-to-refresh header
	              intent.putExtra("productId",contents.get(arg2-1).getShop_Id());
	              // Passes the first menu's label text, not its id.
	              intent.putExtra("classify", tv_order1.getText().toString());
	              startActivity(intent);
	        }
	    };

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		case com.baidu.navisdk.R.string.nsdk_string_cruise_new_guide_title:
			intent = new Intent(this, SearchAllActivity.class);
			intent.putExtra("keyword", "");
			startActivity(intent);
			break;
	    case R.id.tv_title:
	    	intent = new Intent(this, SelectPoiActivity.class);
			startActivityForResult(intent, 1);
			break;	
		case R.id.ll_order1:
		      setTextColor(tv_order1,img_order1, true);
			  // Data is set on every open, so the popup always shows the current list.
			  pop_order1.setData(order_list1);
			  pop_order1.showAsDropDown(ll_order1);
			  break;	
		case R.id.ll_order2:
		      setTextColor(tv_order2,img_order2, true);
			  pop_order2.setData(order_list2);
			  pop_order2.showAsDropDown(ll_order2);
			  break;
		case R.id.ll_order3:
		      setTextColor(tv_order3,img_order3, true);
			  pop_order3.setData(order_list3);
			  pop_order3.showAsDropDown(ll_order3);
			  break;
		case R.id.ll_order4:
		      setTextColor(tv_order4,img_order4, true);
			  pop_order4.setData(order_list4);
			  pop_order4.showAsDropDown(ll_order4);
			  break;
		default:
			break;
		}
	}

	/**
	 * type 0 starts a fresh load: page resets to 1, rows are cleared at once and loadSeq advances.
	 * Any other type requests page + 1. The seq captured here travels with the reply so stale
	 * pages can be dropped.
	 */
	private void httpLoadData(int type) {
		loading.show();
		if (type == 0){
			page = 1;
			loadSeq++;
			contents.clear();
			adapter.update(contents);
		}
		else
			page++;
		final int seq = loadSeq;
		
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("pageSize", pagesize);
		mHashMap.put("currentPage", page);
		mHashMap.put("templateId", "02");
		mHashMap.put("goodType", order_status1);
		mHashMap.put("regionId", "");
		mHashMap.put("distance", "");
		mHashMap.put("lng", Contacts.lon);
		mHashMap.put("lat", Contacts.lat);
		mHashMap.put("sort", order_status3);
        mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));		
		mHashMap.put("shopType", "");
		mHashMap.put("cityId", Contacts.cityId);
		mHashMap.put("barCode", "");
		mHashMap.put("goodName", "");
		// The sign is computed from the same page, filter and location values put in the map, so a
		// change to a sent parameter must be mirrored here.
		String sign=MD5Util.createSign(pagesize,page,order_status1, "","",
				Contacts.lon,Contacts.lat,Contacts.cityId,"",order_status3,
				"","");
		mHashMap.put("sign", sign);
		AsyncRunner.getInstance().request(Contacts.GOODS_LIST, "POST",
				mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							// The raw reply is handed to the application object before it is
							// parsed.
							MyApplication.getInstance().logout(values);
							JSONObject jsonObject = new JSONObject(values);
							// Only code "1" counts as success. Otherwise the server's message is
							// shown through the error path.
							if (jsonObject.getString("code").equals("1")) {
								totalcount=Integer.valueOf(jsonObject.getString("totals"));
								JSONArray jsonArray = new JSONArray(jsonObject.getString("goodsList"));
								// Parsed rows are staged in this reply's own list and only merged
								// into contents from the handler, so the list the adapter holds
								// changes on the handler's thread, not inside this callback.
								List<Nearby> cacheContents = new ArrayList<Nearby>();
								for (int i = 0; i < jsonArray.length(); i++) {
									Nearby map = new Nearby();
									// Each field is copied only when present, so a missing key
									// leaves that Nearby field unset instead of failing the whole
									// page.
									if(jsonArray.getJSONObject(i).has("merchandiseId"))
									    map.setShop_Id(jsonArray.getJSONObject(i).getString("merchandiseId"));
									if(jsonArray.getJSONObject(i).has("picDefault"))
										map.setShop_Img(Contacts.FILE_ADDRESS+"/"+"200"+jsonArray.getJSONObject(i).getString("picDefault"));
									if(jsonArray.getJSONObject(i).has("merchandiseName"))
									    map.setShop_Name(jsonArray.getJSONObject(i).getString("merchandiseName"));
									if(jsonArray.getJSONObject(i).has("shopName"))
									    map.setShop_Address(jsonArray.getJSONObject(i).getString("shopName"));
									if(jsonArray.getJSONObject(i).has("distance"))
										map.setDistance(jsonArray.getJSONObject(i).getString("distance"));
									cacheContents.add(map);
								}
								// what 1 carries this request's seq in arg1 and the parsed rows in
								// obj.
								handler.obtainMessage(1, seq, 0, cacheContents).sendToTarget();
							} else
								sendToHandler(0,
										jsonObject.getString("message"));
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only resultCode 10 with a non-empty cityname updates the title from "add_street" and
			// reloads. requestCode is not checked.
			if (resultCode == 10) {
				Bundle b11 = data.getExtras();
				String cityname = b11.getString("cityname");
				if (!TextUtils.isEmpty(cityname)) {
					tv_title.setText(b11.getString("add_street"));
					httpLoadData(0);
				}
			}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Runs on the thread that created the activity, so contents and the adapter are touched from
	 * one place.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// A failed page is rolled back so the next scroll asks for it again. For example,
				// if page 3 fails, page returns to 2 and the next request is for 3 again. Page 1
				// stays at 1.
				if (page > 1)
					page--;
				loading.cancel();
				pull_list.onRefreshComplete();
				ToastUtil.showToast(HouseKeepMoreActivity.this,
				    msg.obj.toString());
				break;
			case 1:
				// Drops a page from a load that a newer fresh load has replaced, so old rows never
				// mix into the new list.
				if (msg.arg1 != loadSeq)
					break;
				loading.cancel();
				pull_list.onRefreshComplete();
				contents.addAll((List<Nearby>) msg.obj);
				adapter.update(contents);
				break;
			}
		}
	};

	/**
	 * Queues an error (what 0) or other text message. The handler shows obj as a toast.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = msg;
		handler.sendMessage(message);
	}

	
}
