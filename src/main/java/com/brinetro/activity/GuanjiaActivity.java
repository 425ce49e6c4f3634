/*
 * Shows the first consultant returned by a paged POST request, offers to dial them, and opens
 * follow-up screens or a service pop-up. onResume starts httpLoadAdvisorList. Its callback parses
 * the reply into the fields name, sex, ctype, tel and shopId, then calls sendToHandler. The
 * handler fills the views from those fields and sets get_success, or on any failure shows a fixed
 * fallback consultant. onClick reads get_success, ctype, tel and shopId to decide which screen or
 * pop-up to open, so these fields are only meaningful once the handler has run.
 */
package com.brinetro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinetro.activity.house.HouseMyYuyueActivity;
import com.brinetro.activity.my.HouseCollectActivity;
import com.brinetro.application.MyApplication;
import com.brinetro.community.CommunityActivity;
import com.brinetro.community.CommunityListActivity;
import com.brinetro.community.CommunityServiceContentBoxActivity;
import com.brinetro.fragment.BaseFragment;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.StringUtil;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravanix.activity.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GuanjiaActivity extends BaseFragment implements android.view.View.OnClickListener{
	
	private LinearLayout ll_yuyue;
	private LinearLayout ll_phone;
	private TextView tv_name;
	private TextView tv_phone;
	private TextView tv_more_guanjia;
	private TextView tv_grade;
	/**
	 * Set by the request callback and read by the handler and onClick; ctype and shopId stay null
	 * until a request succeeds.
	 */
	private String name,sex,ctype,img_logo_url,grade,tel;
	private ImageView img_logo,img_sex;
	
	private PopupWindow dialog;
	/**
	 * With page and pagesize both 1, each request asks for one consultant, so only index 0 of the
	 * returned list is read; totals receives the page count the server reports.
	 */
	private int page = 1;
	private int pagesize = 1;
	private int totals = 0;
	private int totalcount = 0;
	private Loading loading;
	/**
	 * True only after the last reply delivered a consultant; onClick checks it before reading
	 * ctype or shopId.
	 */
	private Boolean get_success = false;
	private String  shopId;

	 /**
	  * Reused by most click branches; the dial branch declares its own local intent instead.
	  */
	 Intent intent;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		View v =  inflater.inflate(R.layout.activity_guanjia, container, false);
		((BaseActivity) getActivity()).checkMenuItem(2);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here, after onCreateView has returned, so getView() is already
		// non-null.
		loading = new Loading(getActivity());
		
		ll_yuyue = (LinearLayout) getView().findViewById(R.id.ll_yuyue);
		ll_phone = (LinearLayout) getView().findViewById(com.baidu.navisdk.R.string.nsdk_string_route_option_anolog_navi);
		ll_yuyue.setOnClickListener(this);
		ll_phone.setOnClickListener(this);
		tv_name = (TextView) getView().findViewById(R.id.tv_name);
		tv_phone= (TextView) getView().findViewById(R.id.tv_phone);
		tv_more_guanjia = (TextView)getView().findViewById(R.id.tv_more_guanjia);
		tv_more_guanjia.setOnClickListener(this);
		tv_grade = (TextView)getView().findViewById(R.id.tv_grade);
		img_logo = (ImageView) getView().findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_space_search_failed);
		img_sex = (ImageView)getView().findViewById(R.id.img_sex);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_yuyue:
			// Without loaded data, a click only opens the pop-up if a community is already chosen;
			// otherwise isVisitedCommunity sends the user to the community list.
			if (!get_success) {
				if (isVisitedCommunity(CommunityActivity.class.getCanonicalName())) {
					openPop();
				}
				return;
			}
			// A consultant whose ctype is "6" gets the service pop-up; any other type opens the
			// booking screen for their shop.
			if(ctype.equals("6")){
				openPop();
			}else{
				intent = new Intent(getActivity(), HouseMyYuyueActivity.class);
				intent.putExtra("shopId", shopId);
				startActivity(intent);
			}
			break;
		// Same id that ll_phone was looked up by, so this branch handles the phone row.
		case com.baidu.navisdk.R.string.nsdk_string_route_option_anolog_navi: {
			if(TextUtils.isEmpty(tel)){
				ToastUtil.showToast(getActivity(), "号码无效");
				return;
			}
			Uri uri =Uri.parse("tel:"+tel);
	        Intent intent = new Intent();
	        // ACTION_DIAL only opens the dialer with the number filled in and places no call.
	        intent.setAction("android.intent.action.DIAL");
	        intent.setData(uri);
	        startActivity(intent);
			break;
		}
		case R.id.tv_more_guanjia:
			intent = new Intent(getActivity(), HouseCollectActivity.class);
			intent.putExtra("state", 3);
			startActivity(intent);
			break;
		// Entries of the pop-up built in openPop; each one opens the same screen with its own
		// type, 0 to 4, plus the current shopId.
		case R.id.ll_babysitter:
			intent = new Intent(getActivity(),CommunityServiceContentBoxActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("shopId", shopId);
			startActivity(intent);
			break;
		case R.id.ll_clock_employee:
			intent = new Intent(getActivity(),CommunityServiceContentBoxActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("shopId", shopId);
			startActivity(intent);
			break;
			
		case R.id.ll_decoration:
			intent = new Intent(getActivity(),CommunityServiceContentBoxActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("shopId", shopId);
			startActivity(intent);
			break;
			
		case R.id.ll_move:
			intent = new Intent(getActivity(),CommunityServiceContentBoxActivity.class);
			intent.putExtra("type", 3);
			intent.putExtra("shopId", shopId);
			startActivity(intent);
			break;
			
		case com.baidu.navisdk.R.string.nsdk_string_od_download_all:
			intent = new Intent(getActivity(),CommunityServiceContentBoxActivity.class);
			intent.putExtra("type", 4);
			intent.putExtra("shopId", shopId);
			startActivity(intent);
			break;
		default:
			break;
		}

	}
	
	private void openPop(){
		// The pop-up and its listeners are built once and reused on every later call.
		if (dialog == null) {
			View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_community_service_center_detail_more, null);
			LinearLayout ll_decoration,ll_clock_employee,ll_babysitter,ll_more,ll_move;
			ll_decoration = (LinearLayout) view.findViewById(R.id.ll_decoration);
			ll_clock_employee =(LinearLayout) view.findViewById(R.id.ll_clock_employee);
			ll_babysitter = (LinearLayout) view.findViewById(R.id.ll_babysitter);
			ll_move = (LinearLayout) view.findViewById(R.id.ll_move);
			ll_more = (LinearLayout) view.findViewById(com.baidu.navisdk.R.string.nsdk_string_od_download_all);
			ll_decoration.setOnClickListener(this);ll_clock_employee.setOnClickListener(this);;
			ll_babysitter.setOnClickListener(this);ll_more.setOnClickListener(this);;
			ll_move.setOnClickListener(this);
			dialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			dialog.setFocusable(true);
			dialog.setOutsideTouchable(true);
			// A background drawable together with setOutsideTouchable lets a touch outside the
			// pop-up dismiss it.
			dialog.setBackgroundDrawable(new BitmapDrawable());
			dialog.showAtLocation((View) getActivity().findViewById(com.baidu.navisdk.R.string.nsdk_string_dl_state_net_error), Gravity.BOTTOM, 0, 0);
		} else {
			dialog.showAtLocation((View) getActivity().findViewById(com.baidu.navisdk.R.string.nsdk_string_dl_state_net_error), Gravity.BOTTOM, 0, 0);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the consultant is reloaded each time the user comes back to
		// this screen.
		httpLoadAdvisorList(0);
	};
	
	private boolean isVisitedCommunity(String classname) {
		// An empty community id means none has been chosen; the list screen receives the caller's
		// class name and this method returns false so the caller stops.
		if (StringUtil.isEmpty(Contacts.communityId)) {
			intent = new Intent(getActivity(),CommunityListActivity.class);
			intent.putExtra("classname", classname);
			startActivity(intent);
			return false;
		}else{
			return true;
		}
	}
	
	private void httpLoadAdvisorList(int type) {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("userId",MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("pageSize", pagesize);
		mHashMap.put("currentPage", page);
		mHashMap.put("areaId", "");
		mHashMap.put("shopName", "");
		mHashMap.put("name", "");
		// The sign is built from the same loginSign, userId, pagesize and page values sent above,
		// so changing one of the parameters means changing it here too.
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"),MyApplication.getInstance().getSharedPreferences().getString("userId"),pagesize,page));

		AsyncRunner.getInstance().request(Contacts.IP_ADDRESS + "AppHouse/getHouseConsByCollect.do", "POST", mHashMap.entrySet(),new AsyncListener() {
			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}

			@Override
			public void onComplete(String values) {
				try {
					JSONObject jsonObject = new JSONObject(values);
					MyApplication.getInstance().logout(values);
					String code = jsonObject.getString("code");
					// Only code "1" counts as success; any other code shows the server's message
					// and then the fallback.
					if (code.equals("1")) {
						totals = jsonObject.getInt("totalpage");
						JSONArray jsonArray = new JSONArray(jsonObject.getString("houseConsultantsList"));
						if (jsonArray.length() > 0) {
							// For example, an imgUrl of "/a.jpg" gives FILE_ADDRESS +
							// "/200/a.jpg".
							img_logo_url = Contacts.FILE_ADDRESS + "/200"+ jsonArray.getJSONObject(0).getString("imgUrl");
							// sex 0 becomes "男士" and any other value "女士"; the handler compares
							// against this exact string to pick the icon.
							if(jsonArray.getJSONObject(0).getInt("sex")==0){
								sex = "男士";
							}else{
								sex = "女士";
							}
							ctype = jsonArray.getJSONObject(0).getString("ctype");
							tel = jsonArray.getJSONObject(0).getString("phone");
							name = jsonArray.getJSONObject(0).getString("name");
							shopId = jsonArray.getJSONObject(0).getString("shopId");
							sendToHandler(1, "成功");
						} else {
							sendToHandler(0,jsonObject.getString("message"));
						}
					} else {
						sendToHandler(0,jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendToHandler(0, "数据解析异常!");
				}
			}
		});

	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Reached on network errors, on a non-"1" code, on an empty list and on parse errors.
			case 0:
				// fall back to the default consultant
				get_success = false;
				tv_name.setText("小慧");
				tel = "13800000000";
				tv_phone.setText("电话："+ tel);
				img_sex.setImageResource(R.drawable.ic_sex_girl);
				img_logo.setImageResource(R.drawable.img_girl1);
				loading.cancel();
				break;
			case 1:
				get_success = true;
				loading.cancel();
				tv_name.setText(name);
				tv_phone.setText("电话："+ tel);
				// ImageLoader fetches the image asynchronously and sets it on img_logo when
				// loaded.
				ImageLoader.getInstance().displayImage(img_logo_url,img_logo);
				if(sex.equals("男士")){
					img_sex.setImageResource(R.drawable.ic_sex_boy);
				}else{
					img_sex.setImageResource(R.drawable.ic_sex_girl);
				}
				break;
			}
		}
	};
	
	/**
	 * what 0 means failure and 1 means success; the handler acts on what alone.
	 */
	public void sendToHandler(int what, String content) {
		Message message = handler.obtainMessage();
		message.obj = content;
		message.what = what;
		handler.sendMessage(message);
	}
}
