/*
 * Lists the user's collected shops or collected goods (requests send isCollect "1") in two
 * pull-to-refresh lists, with a radio group switching between them. checkStatu picks the visible
 * list, the endpoint each reload calls and the handler branch that takes the results: 1 is goods,
 * 2 is shops. Four drop-down popups set typeId, speTypeId and sortId, and each pick reloads from
 * page one. Network callbacks turn JSON into bean lists and post them to the handler, which
 * appends them to the adapters' backing lists. The loading dialog also acts as the guard against
 * overlapping requests, and both lists share one page counter.
 */
package com.brinetro.activity.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.brinetro.activity.ParentActivity;
import com.brinetro.activity.house.HousePropertyActivity;
import com.brinetro.activity.nearby.LiveServiceActivity;
import com.brinetro.activity.nearby.ProductActivity;
import com.brinetro.adapter.NearbyAdapter;
import com.brinetro.adapter.ProductAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.Nearby;
import com.brinetro.bean.PopMyOrderDay;
import com.brinetro.bean.Product;
import com.brinetro.community.CommunityServiceCenterDetailActivity;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.popwindow.MyOrderDayPopWindow;
import com.brinetro.pulltorefresh.PullToRefreshBase;
import com.brinetro.pulltorefresh.PullToRefreshListView;
import com.brinetro.util.Contacts;
import com.brinetro.util.DateUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家商品收藏
 * 
 */
public class StoreCommodityCollectActivity extends ParentActivity implements View.OnClickListener {

	private RelativeLayout rl_pull_product_list, rl_pull_list;
	private ListView list_view, list_product_view;
	private PullToRefreshListView pull_list, pull_product_list;
	private Context context;
	private Loading loading;
	private Button back_btn;
	private LinearLayout ll_order1, ll_order2, ll_order3, ll_order4;
	private MyOrderDayPopWindow pop_order1, pop_order2, pop_order3, pop_order4;
	private ArrayList<PopMyOrderDay> order_list1, order_list2, order_list3, order_list4;
	/**
	 * Each order_status field holds the id of the last entry picked in its popup; order_status3 is
	 * also copied into sortId.
	 */
	private String order_status1 = "", order_status2 = "", order_status3 = "0", order_status4 = "";
	private TextView tv_order1, tv_order2, tv_order3, tv_order4;
	private ImageView img_order1, img_order2, img_order3, img_order4;
	private RadioGroup radio_group;
	private RadioButton rb_button1, rb_button2;
	private Intent intent;
	/**
	 * page and totalcount are shared by both lists and reset on a tab switch; totalcount is the
	 * "totals" value from the last successful list response; checkStatu defaults to 2 (shops) when
	 * the intent has no "state" extra.
	 */
	private int page = 1, pagesize = 10, totalcount = 0, checkStatu = 2;
	private String isBuy = "0";

	private static final int GET_FEA = 21, GET_CLASSIFY = 23;
	// 距离坐标参数
	private String lon = "", lat = "";
	// 小分类属性
	private String speTypeId = "", typeId = "";
	// 排序
	private String sortId = "0";

	/**
	 * These list instances are the ones handed to the adapters, so the handler appends to them and
	 * then calls update rather than replacing them.
	 */
	ArrayList<Nearby> nearbies = new ArrayList<Nearby>();
	ArrayList<Product> products = new ArrayList<Product>();
	NearbyAdapter shopListAdapter;
	ProductAdapter productListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		// Read before initUI, because initUIData uses checkStatu to choose the visible list, the
		// sort options and the first request.
		checkStatu = getIntent().getIntExtra("state", 2);
		setContentView(R.layout.activity_store_commodity_collect);
		initUI();
	}

	private void initUI() {
		context = this;
		loading = new Loading(this);
		loading.setCancelable(true);
		// onClick matches the back button by this same id constant, so the lookup and the switch
		// case must change together.
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		back_btn.setOnClickListener(this);
		rl_pull_product_list = (RelativeLayout) findViewById(R.id.rl_pull_product_list);
		rl_pull_list = (RelativeLayout) findViewById(R.id.rl_pull_list);
		pull_list = (PullToRefreshListView) findViewById(R.id.pull_list);
		// Item click positions on this inner ListView are reduced by one in l_item before indexing
		// nearbies, treating position 0 as the list's header.
		list_view = pull_list.getRefreshableView();
		list_view.setOnItemClickListener(l_item);
		pull_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.Date2String(new Date(), "yyyy-MM-dd HH:mm"));
				// A visible loading dialog means a request is in flight, so a pull during a load
				// only updates the label and starts nothing.
				if (!loading.isShowing()) {
					httpLoadNearby(0);
				}

			}
		});
		pull_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Loads the next page only while the server total exceeds what is shown. With
				// totalcount 25 and pagesize 10: 10 shown asks for page 2, 20 shown asks for page
				// 3, 25 shown stops. page is raised before the call, and the failure paths in
				// httpLoadNearby lower it again.
				if (totalcount > shopListAdapter.getCount()) {
					if (!loading.isShowing()) {
						page = page + 1;
						httpLoadNearby(1);
					}
				}
			}
		});
		pull_product_list = (PullToRefreshListView) findViewById(R.id.pull_product_list);
		list_product_view = pull_product_list.getRefreshableView();
		list_product_view.setOnItemClickListener(l_item);
		pull_product_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.Date2String(new Date(), "yyyy-MM-dd HH:mm"));
				if (!loading.isShowing()) {
					httpLoadProductNearby(0);
				}
			}
		});
		pull_product_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Same paging rule as the shop list, using the goods adapter's count against the
				// shared totalcount.
				if (totalcount > productListAdapter.getCount()) {
					if (!loading.isShowing()) {
						page = page + 1;
						httpLoadProductNearby(1);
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

		radio_group = (RadioGroup) findViewById(R.id.radio_group);
		// The listener is attached before initUIData calls setChecked, so that call reaches
		// l_radio, whose checkStatu guard stops it from reloading.
		radio_group.setOnCheckedChangeListener(l_radio);
		rb_button1 = (RadioButton) findViewById(R.id.rb_button1);
		rb_button2 = (RadioButton) findViewById(R.id.rb_button2);

		initUIData();
	}

	private void initUIData() {
		// Only the list for the starting mode is made visible here; any other checkStatu value
		// leaves both lists at their layout visibility.
		if (checkStatu == 1) {
			rl_pull_product_list.setVisibility(View.VISIBLE);
			rb_button1.setChecked(true);
			sortId = "0";
		} else if (checkStatu == 2) {
			rl_pull_list.setVisibility(View.VISIBLE);
			rb_button2.setChecked(true);
			sortId = "2";
		}
		// initSortPar sets sortId again to the same default for the mode and starts the requests
		// that fill the category and feature popups.
		initSortPar();
		// The category popup stores the picked entry's flag, the shopTypeId from httpLoadClassify,
		// as typeId, which only the shop request sends, and then reloads page one.
		pop_order1 = new MyOrderDayPopWindow(this, new MyOrderDayPopWindow.Callback() {

			@Override
			public void onFeatureItemClick(PopMyOrderDay mData) {
				tv_order1.setText(mData.getName());
				order_status1 = mData.getId();
				typeId = mData.getFlag();
				if (checkStatu == 2) {
					httpLoadNearby(0);
				} else {
					httpLoadProductNearby(0);
				}
			}
		});
		// Each dismiss listener restores the black label and down arrow that onClick turned red
		// when the popup opened.
		pop_order1.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setTextColor(tv_order1, img_order1, false);
			}
		});
		// The feature popup stores the picked speTypeId from httpLoadFea; onClick opens it only in
		// shop mode.
		pop_order2 = new MyOrderDayPopWindow(this, new MyOrderDayPopWindow.Callback() {
			@Override
			public void onFeatureItemClick(PopMyOrderDay mData) {
				tv_order2.setText(mData.getName());
				order_status2 = mData.getId();
				speTypeId = mData.getFlag();
				if (checkStatu == 2) {
					httpLoadNearby(0);
				} else {
					httpLoadProductNearby(0);
				}
			}
		});
		pop_order2.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setTextColor(tv_order2, img_order2, false);
			}
		});
		// The picked id becomes the request's sort value directly. In shop mode, choosing the
		// first entry sets sortId to "0"; in goods mode the ids run "0" to "4".
		pop_order3 = new MyOrderDayPopWindow(this, new MyOrderDayPopWindow.Callback() {

			@Override
			public void onFeatureItemClick(PopMyOrderDay mData) {
				tv_order3.setText(mData.getName());
				order_status3 = mData.getId();
				sortId = order_status3;
				if (checkStatu == 2) {
					httpLoadNearby(0);
				} else {
					httpLoadProductNearby(0);
				}
			}
		});
		pop_order3.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setTextColor(tv_order3, img_order3, false);
			}
		});
		// This pick only changes the label and order_status4 before reloading page one with the
		// existing filters.
		pop_order4 = new MyOrderDayPopWindow(this, new MyOrderDayPopWindow.Callback() {

			@Override
			public void onFeatureItemClick(PopMyOrderDay mData) {
				tv_order4.setText(mData.getName());
				order_status4 = mData.getId();
				if (checkStatu == 2) {
					httpLoadNearby(0);
				} else {
					httpLoadProductNearby(0);
				}
			}
		});
		pop_order4.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setTextColor(tv_order4, img_order4, false);
			}
		});

		shopListAdapter = new NearbyAdapter(this);
		shopListAdapter.setLayoutInflater(getLayoutInflater());
		shopListAdapter.update(nearbies);
		list_view.setAdapter(shopListAdapter);
		// The adapters are bound once to nearbies and products, which later loads clear or extend
		// in place.
		productListAdapter = new ProductAdapter(true, this, true);
		productListAdapter.setLayoutInflater(getLayoutInflater());
		productListAdapter.update(products);
		list_product_view.setAdapter(productListAdapter);
		// Contacts keeps the last fix for the whole process. A zero or negative latitude or
		// longitude counts as missing and starts a location lookup instead.
		if (Contacts.lat > 0 && Contacts.lon > 0) {
			page = 1;
			lat = String.valueOf(Contacts.lat);
			lon = String.valueOf(Contacts.lon);
			if (checkStatu == 2) {
				httpLoadNearby(0);
			} else {
				httpLoadProductNearby(0);
			}
		} else {
			setLocationListener(new LocationListener() {

				@Override
				public void onLocation(final BDLocation location) {
					Contacts.lat = location.getLatitude();
					Contacts.lon = location.getLongitude();
					lat = String.valueOf(Contacts.lat);
					lon = String.valueOf(Contacts.lon);
					if (checkStatu == 2) {
						httpLoadNearby(0);
					} else {
						httpLoadProductNearby(0);
					}
				}
			});
			startLocation();
		}
	}

	/**
	 * Resets the popup labels and the category and feature filters, swaps in new empty lists for
	 * popups 1 and 2 that the async requests then fill, and rebuilds the sort and filter entries
	 * for the current mode. Until those responses arrive, opening popup 1 or 2 shows an empty
	 * list.
	 */
	private void initSortPar() {
		PopMyOrderDay order;
		tv_order1.setText("全部");
		tv_order2.setText("特色服务");
		tv_order3.setText("智能排序");
		tv_order4.setText("筛选");
		speTypeId = "";
		typeId = "";
		order_list1 = new ArrayList<PopMyOrderDay>();
		order_list2 = new ArrayList<PopMyOrderDay>();
		// An empty parentId asks for top-level shop types, the only case whose entries the
		// callback keeps.
		httpLoadClassify(0, "");
		httpLoadFea();
		order = new PopMyOrderDay();
		order_list3 = new ArrayList<PopMyOrderDay>();
		// The default sortId matches the "智能排序" entry in each mode ("2" for shops, "0" for goods),
		// which is why tv_order3 starts with that label.
		if (checkStatu == 2) {
			sortId = "2";
			order = new PopMyOrderDay();
			order.setName("离我最近");
			order.setId("0");
			order_list3.add(order);
			order = new PopMyOrderDay();
			order.setName("起送最低");
			order.setId("1");
			order_list3.add(order);
			order = new PopMyOrderDay();
			order.setName("智能排序");
			order.setId("2");
			order_list3.add(order);
		} else {
			sortId = "0";
			order = new PopMyOrderDay();
			order.setName("智能排序");
			order.setId("0");
			order_list3.add(order);
			order = new PopMyOrderDay();
			order.setName("销量高到低");
			order.setId("1");
			order_list3.add(order);
			order = new PopMyOrderDay();
			order.setName("价格高到低");
			order.setId("2");
			order_list3.add(order);
			order = new PopMyOrderDay();
			order.setName("价格低到高");
			order.setId("3");
			order_list3.add(order);
			order = new PopMyOrderDay();
			order.setName("距离近到远");
			order.setId("4");
			order_list3.add(order);
		}
		order_list4 = new ArrayList<PopMyOrderDay>();
		order = new PopMyOrderDay();
		order.setName("全部");
		order.setId("0");
		order_list4.add(order);
		order = new PopMyOrderDay();
		order.setName("服务范围内");
		order.setId("1");
		order_list4.add(order);
	}

	/**
	 * Posts a signed shop-type request. When code is "1", each shopTypeList entry becomes a popup
	 * item whose id is its array index as a string and whose flag is its shopTypeId. Network
	 * failures, non-"1" codes and parse errors all go to handler case 0 as a toast.
	 */
	private void httpLoadClassify(final int what, final String parentId) {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("sign", MD5Util.createSign(parentId));
		mHashMap.put("parentId", parentId);

		AsyncRunner.getInstance().request(Contacts.SHOPTYPE, "POST", mHashMap.entrySet(), new AsyncListener() {

			@Override
			public void onException(final Object exceptionInfo) {
				sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}

			@Override
			public void onComplete(final String values) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(values);
					MyApplication.getInstance().logout("httpLoadClassify---" + values);
					if (jsonObject.getString("code").equals("1")) {
						JSONArray jsonArray = new JSONArray(jsonObject.getString("shopTypeList"));
						for (int i = 0; i < jsonArray.length(); i++) {
							// Entries are kept only for the top-level request; with a non-empty
							// parentId the loop runs but adds nothing.
							if (parentId.equals("")) {
								PopMyOrderDay order = new PopMyOrderDay();
								order.setName(jsonArray.getJSONObject(i).getString("shopTypeName"));
								order.setId("" + i);
								order.setFlag(jsonArray.getJSONObject(i).getString("shopTypeId"));
								order_list1.add(order);
							}
						}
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
	 * Sends the same signed shop-type request as httpLoadClassify and fills order_list1 in the
	 * same way, keeping top-level entries only.
	 */
	private void httpLoadProductClassify(final int what, final String parentId) {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("sign", MD5Util.createSign(parentId));
		mHashMap.put("parentId", parentId);

		AsyncRunner.getInstance().request(Contacts.SHOPTYPE, "POST", mHashMap.entrySet(), new AsyncListener() {

			@Override
			public void onException(final Object exceptionInfo) {
				sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}

			@Override
			public void onComplete(final String values) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(values);
					MyApplication.getInstance().logout("httpLoadClassify---" + values);
					if (jsonObject.getString("code").equals("1")) {
						JSONArray jsonArray = new JSONArray(jsonObject.getString("shopTypeList"));
						for (int i = 0; i < jsonArray.length(); i++) {
							if (parentId.equals("")) {
								PopMyOrderDay order = new PopMyOrderDay();
								order.setName(jsonArray.getJSONObject(i).getString("shopTypeName"));
								order.setId("" + i);
								order.setFlag(jsonArray.getJSONObject(i).getString("shopTypeId"));
								order_list1.add(order);
							}
						}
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
	 * Posts an empty, unsigned request. When code is "1", each "data" entry becomes a feature
	 * popup item: the index as id, name as label and speTypeId as flag.
	 */
	private void httpLoadFea() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		AsyncRunner.getInstance().request(Contacts.SPETYPE_LIST, "POST", mHashMap.entrySet(), new AsyncListener() {

			@Override
			public void onException(final Object exceptionInfo) {
				sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}

			@Override
			public void onComplete(final String values) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(values);
					MyApplication.getInstance().logout("httpLoadFea---" + values);
					if (jsonObject.getString("code").equals("1")) {
						JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
						for (int i = 0; i < jsonArray.length(); i++) {
							PopMyOrderDay order = new PopMyOrderDay();
							order.setName(jsonArray.getJSONObject(i).getString("name"));
							order.setId("" + i);
							order.setFlag(jsonArray.getJSONObject(i).getString("speTypeId"));
							order_list2.add(order);
						}
					} else {
						// A non-"1" code shows the generic network failure text rather than the
						// server's message.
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
	 * Red text with an up arrow marks an open popup; black with a down arrow marks a closed one.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		case R.id.ll_order1:
			setTextColor(tv_order1, img_order1, true);
			// The list is handed over on each open, so entries that arrive after startup show up
			// the next time the popup opens.
			pop_order1.setData(order_list1);
			pop_order1.showAsDropDown(ll_order1);
			break;
		case R.id.ll_order2:
			// The feature filter applies only to shops, so in goods mode tapping this header does
			// nothing.
			if (checkStatu == 2) {
				setTextColor(tv_order2, img_order2, true);
				pop_order2.setData(order_list2);
				pop_order2.showAsDropDown(ll_order2);
			}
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

	/**
	 * Switching tabs resets paging and every filter through initSortPar, swaps the visible list,
	 * and reloads page one for the new mode. The checkStatu guard skips all of this when the
	 * button for the current mode is checked again, as happens in initUIData.
	 */
	private RadioGroup.OnCheckedChangeListener l_radio = new RadioGroup.OnCheckedChangeListener() {

		public void onCheckedChanged(RadioGroup arg0, int arg1) {
			switch (arg1) {
			case R.id.rb_button1:
				if (checkStatu != 1) {
					checkStatu = 1;
					page = 1;
					totalcount = 0;
					initSortPar();
					rl_pull_list.setVisibility(View.GONE);
					rl_pull_product_list.setVisibility(View.VISIBLE);
					httpLoadProductNearby(0);
				}
				break;
			case R.id.rb_button2:
				if (checkStatu != 2) {
					checkStatu = 2;
					page = 1;
					totalcount = 0;
					initSortPar();
					rl_pull_list.setVisibility(View.VISIBLE);
					rl_pull_product_list.setVisibility(View.GONE);
					httpLoadNearby(0);
				}
				break;
			}
		}
	};

	/**
	 * In shop mode, the shop's templateid picks the detail screen: "00", "01", "02" and "03" each
	 * open a different activity, and any other value does nothing. In goods mode a click is only
	 * logged.
	 */
	private AdapterView.OnItemClickListener l_item = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
			if (checkStatu == 2) {
				// isBuy becomes "1" when the comma-separated speId contains "2", for example
				// "1,2,5", and "0" otherwise; only the "03" branch passes it on.
				String[] spe_Ids = nearbies.get(arg2 - 1).getSpe_Id().split(",");
				isBuy = "0";
				for (int i = 0; i < spe_Ids.length; i++) {
					if (spe_Ids[i].equals("2")) {
						isBuy = "1";
						break;
					}
				}
				if (nearbies.get(arg2 - 1).getShop_type().equals("00")) {
					intent = new Intent(context, LiveServiceActivity.class);
					intent.putExtra("title", nearbies.get(arg2 - 1).getShop_Name());
					intent.putExtra("address", nearbies.get(arg2 - 1).getShop_Address());
					intent.putExtra("shopId", nearbies.get(arg2 - 1).getShop_Id());
					context.startActivity(intent);
				} else if (nearbies.get(arg2 - 1).getShop_type().equals("01")) {
					intent = new Intent(context, HousePropertyActivity.class);
					intent.putExtra("title", nearbies.get(arg2 - 1).getShop_Name());
					intent.putExtra("shopId", nearbies.get(arg2 - 1).getShop_Id());
					intent.putExtra("address", nearbies.get(arg2 - 1).getShop_Address());
					context.startActivity(intent);
				} else if (nearbies.get(arg2 - 1).getShop_type().equals("02")) {
					intent = new Intent(context, CommunityServiceCenterDetailActivity.class);
					intent.putExtra("shopId", nearbies.get(arg2 - 1).getShop_Id());
					context.startActivity(intent);
				} else if (nearbies.get(arg2 - 1).getShop_type().equals("03")) {
					intent = new Intent(context, ProductActivity.class);
					intent.putExtra("shop_id", nearbies.get(arg2 - 1).getShop_Id());
					intent.putExtra("shop_name", nearbies.get(arg2 - 1).getShop_Name());
					intent.putExtra("shop_score", nearbies.get(arg2 - 1).getRatingNums());
					intent.putExtra("buy", isBuy);
					context.startActivity(intent);
				}
			} else {
				Log.d("myTest", "shangpin itemClicked");
			}
		}
	};
	/**
	 * Created on the activity's thread, so callbacks that post here get their UI work run there.
	 * Case 0 carries an error text for a toast; case 1 carries a parsed page.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The loading dialog is closed before anything else, because its visibility is
				// what lets the next request start.
				loading.cancel();
				if (checkStatu == 2) {
					pull_list.onRefreshComplete();
				} else {
					pull_product_list.onRefreshComplete();
				}
				ToastUtil.showToast(StoreCommodityCollectActivity.this, msg.obj.toString());
				break;
			case 1:
				loading.cancel();
				// arg1 is the mode that made the request. If the user switched tabs meanwhile, for
				// example a shop reply (arg1 2) arriving while checkStatu is 1, the page is
				// dropped.
				if (msg.arg1 != checkStatu) {
					break;
				}
				if (checkStatu == 2) {
					pull_list.onRefreshComplete();
					// Both reloads and next pages append here, because a reload has already
					// emptied the list before sending.
					nearbies.addAll((ArrayList<Nearby>) msg.obj);
					shopListAdapter.update(nearbies);
				} else {
					pull_product_list.onRefreshComplete();
					products.addAll((ArrayList<Product>) msg.obj);
					productListAdapter.update(products);
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * type 0 reloads: it empties the list and restarts at page one. Any other type fetches the
	 * page the caller has already raised and appends it. The call does nothing while the loading
	 * dialog is showing.
	 */
	private void httpLoadNearby(final int type) {
		if (!loading.isShowing()) {
			loading.show();
			if (type == 0) {
				nearbies.clear();
				shopListAdapter.notifyDataSetChanged();
				page = 1;
			}
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			mHashMap.put("pageSize", pagesize);
			mHashMap.put("currentPage", page);
			mHashMap.put("lng", lon);
			mHashMap.put("lat", lat);
			mHashMap.put("typeId", typeId);
			mHashMap.put("cityId", "");
			mHashMap.put("shopName", "");
			mHashMap.put("speTypeId", speTypeId);
			mHashMap.put("sort", sortId);
			mHashMap.put("distance", "");
			mHashMap.put("isCollect", "1");
			mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
			mHashMap.put("templateId", "");
			// The sign covers pagesize, page, typeId, lon, lat, speTypeId and sortId joined in
			// this order. With pagesize 10, page 2 and empty typeId, the joined text starts "102"
			// and then the longitude; userId and isCollect are not included.
			String sign = MD5Util.createSign(String.valueOf(pagesize) + page + typeId + lon + lat + speTypeId + sortId);
			mHashMap.put("sign", sign);

			AsyncRunner.getInstance().request(Contacts.SHOP_LIST, "POST", mHashMap.entrySet(), new AsyncListener() {

				@Override
				public void onException(final Object exceptionInfo) {
					// A failed next-page load lowers page again so the next scroll asks for the
					// same page; the page > 1 check keeps it at 1 or more.
					if (type != 0 && page > 1) page--;
					sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
				}

				@Override
				public void onComplete(final String values) {
					JSONObject jsonObject;
					ArrayList<Nearby> nearbies2;
					JSONArray jsonArray;
					Nearby nearby = null;
					MyApplication.getInstance().logout("httpLoadNearby----" + values);
					try {
						jsonObject = new JSONObject(values);
						if (jsonObject.getString("code").equals("1")) {
							MyApplication.getInstance().logout(jsonObject.toString());
							// A non-numeric "totals" throws here and is reported through the
							// parse-error path, so neither totalcount nor the list changes.
							totalcount = Integer.valueOf(jsonObject.getString("totals"));
							jsonArray = new JSONArray(jsonObject.getString("shopList"));
							nearbies2 = new ArrayList<Nearby>();
							for (int i = 0; i < jsonArray.length(); i++) {
								nearby = new Nearby();
								nearby.setIsInBusiness(jsonArray.getJSONObject(i).getString("businessStatus"));
								nearby.setRatingbarNums(String.valueOf(jsonArray.getJSONObject(i).getDouble("score")));
								nearby.setDelivery_Amout(jsonArray.getJSONObject(i).getString("minAmount"));
								nearby.setShop_Address(jsonArray.getJSONObject(i).getString("address"));
								nearby.setDistance(jsonArray.getJSONObject(i).getString("distance"));
								nearby.setRange(jsonArray.getJSONObject(i).getString("range"));
								nearby.setSend_Out("0");

								nearby.setShop_Id(jsonArray.getJSONObject(i).getString("shopId"));
								// Image URLs are the file host plus "/200" plus the returned
								// logoUrl path.
								nearby.setShop_Img(Contacts.FILE_ADDRESS + "/200" + jsonArray.getJSONObject(i).getString("logoUrl"));
								nearby.setShop_Name(jsonArray.getJSONObject(i).getString("shopName"));
								nearby.setSpe_Id(jsonArray.getJSONObject(i).getString("speId"));
								// templateid is stored as the shop type that l_item uses to choose
								// the detail screen.
								nearby.setShop_type(jsonArray.getJSONObject(i).getString("templateid"));
								nearbies2.add(nearby);
							}
							Message message = handler.obtainMessage();
							message.what = 1;
							message.obj = nearbies2;
							// arg1 2 tags these results as shops for the handler's stale-tab
							// check.
							message.arg1 = 2;
							handler.sendMessage(message);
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
	}

	/**
	 * Uses the same reload or append rules as httpLoadNearby, but for goods. lng and lat are sent
	 * empty, so this list does not depend on the location fix. The sign uses only pagesize, page
	 * and sortId, with the other fields left empty.
	 */
	private void httpLoadProductNearby(final int type) {
		if (!loading.isShowing()) {
			loading.show();
			if (type == 0) {
				products.clear();
				productListAdapter.notifyDataSetChanged();
				page = 1;
			}
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			mHashMap.put("pageSize", pagesize);
			mHashMap.put("currentPage", page);
			mHashMap.put("goodType", "");
			mHashMap.put("regionId", "");
			mHashMap.put("distance", "");
			mHashMap.put("lng", "");
			mHashMap.put("lat", "");
			mHashMap.put("sort", sortId);
			mHashMap.put("shopType", "");
			mHashMap.put("cityId", "");
			mHashMap.put("shopId", "");
			mHashMap.put("barCode", "");
			mHashMap.put("goodName", "");
			mHashMap.put("isCollect", "1");
			mHashMap.put("templateId", "");
			mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
			mHashMap.put("sign", MD5Util.createSign(pagesize, page, "", "", "", "", "", "", "", "", sortId, "", ""));
			AsyncRunner.getInstance().request(Contacts.GOODS_LIST, "POST", mHashMap.entrySet(), new AsyncListener() {

				@Override
				public void onException(final Object exceptionInfo) {
					if (type != 0 && page > 1) page--;
					sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
				}

				@Override
				public void onComplete(final String values) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(values);
						MyApplication.getInstance().logout("httpLoadProductNearby----" + values);
						if (jsonObject.getString("code").equals("1")) {
							totalcount = Integer.valueOf(jsonObject.getString("totals"));
							JSONArray jsonArray = new JSONArray(jsonObject.getString("goodsList"));
							ArrayList<Product> cacheProducts = new ArrayList<Product>();
							for (int i = 0; i < jsonArray.length(); i++) {
								Product product = new Product();
								product.setProduct_Id(jsonArray.getJSONObject(i).getString("merchandiseId"));
								product.setProduct_Img(Contacts.FILE_ADDRESS + "/200" + jsonArray.getJSONObject(i).getString("picDefault"));
								product.setProduct_Name(jsonArray.getJSONObject(i).getString("merchandiseName"));
								product.setProduct_Price(jsonArray.getJSONObject(i).getString("price"));
								product.setProduct_Num("0");
								product.setOrg_price(jsonArray.getJSONObject(i).getDouble("mktprice"));
								product.setShop_name(jsonArray.getJSONObject(i).getString("shopName"));
								// shopId is optional. The other keys are read with getString or
								// getDouble, so one missing key throws and the whole page fails as
								// a parse error.
								if (jsonArray.getJSONObject(i).has("shopId")) {
									product.setShopId(jsonArray.getJSONObject(i).getString("shopId"));
								}
								product.setSales(String.valueOf(jsonArray.getJSONObject(i).getInt("sales")));
								// The unit is shown with a leading slash, for example "/kg", and
								// is left unset when the field is empty.
								if (!TextUtils.isEmpty(jsonArray.getJSONObject(i).getString("unitName")))
									product.setUnitName("/" + jsonArray.getJSONObject(i).getString("unitName"));
								product.setBuy(jsonArray.getJSONObject(i).getString("buy"));
								product.setIntro(jsonArray.getJSONObject(i).getString("brief"));
								product.setIsQuery(true);
								product.setTemplateid(jsonArray.getJSONObject(i).getString("templateid"));
								cacheProducts.add(product);
							}
							Message message = handler.obtainMessage();
							message.what = 1;
							message.obj = cacheProducts;
							// arg1 1 tags these results as goods for the handler's stale-tab
							// check.
							message.arg1 = 1;
							handler.sendMessage(message);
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
	}

	/**
	 * Callbacks use this to route error texts to handler case 0, so toasts and refresh-state
	 * changes happen on the handler's thread.
	 */
	public void sendToHandler(final int what, final String msg) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = msg;
		handler.sendMessage(message);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Each time the activity comes back from stopped, the current mode's list reloads from
		// page one with the filters still set, unless a request is still in flight.
		if (checkStatu == 2) {
			httpLoadNearby(0);
		} else {
			httpLoadProductNearby(0);
		}
	}
}
