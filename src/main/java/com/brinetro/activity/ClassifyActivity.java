/*
 * Shows six category grids (community, housekeeping, nearby shops, housing, life payments, health)
 * and sends each tap to a screen chosen by the grid's id and the tapped position. onCreateView
 * inflates the layout and creates the not-found dialog. onActivityCreated binds each label array
 * to its grid through ClassifyAdapter and registers this fragment as the click listener for all
 * six grids. Several branches depend on static state in Contacts (communityId, shopId, cityName)
 * and on the "loginSign" preference, and open community selection or login when these are missing.
 * getFP can fill the community fields in Contacts from a server response.
 */
package com.brinetro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.baidu.navisdk.R;
import com.brinetro.activity.house.HouseProductActivity;
import com.brinetro.activity.house.HouseRentActivity;
import com.brinetro.activity.my.LoginActivity;
import com.brinetro.activity.nearby.TargetCityActivity;
import com.brinetro.activity.other.WebActivity;
import com.brinetro.adapter.ClassifyAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.community.CommunityListActivity;
import com.brinetro.community.CommunityMoreActivity;
import com.brinetro.community.CommunityNearbyActivity;
import com.brinetro.community.CommunityServiceListActivity;
import com.brinetro.community.CommunityTenementDetailActivity;
import com.brinetro.dialog.NotFindDialog;
import com.brinetro.fragment.BaseFragment;
import com.brinetro.housekeeping.HouseKeepMoreActivity;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.lifeservice.PhoneRechargeActivity;
import com.brinetro.util.ClassifyUtils;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.util.StringUtil;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class ClassifyActivity extends BaseFragment implements AdapterView.OnItemClickListener {

	private GridView gv_classify1, gv_classify2, gv_classify3, gv_classify4, gv_classify5, gv_classify6;
	private ClassifyAdapter adapter1, adapter2, adapter3, adapter4, adapter5, adapter6;
	Context context;
	/**
	 * Each index in these arrays matches a case number in onItemClick. The empty label at index 7
	 * has no case, so tapping it does nothing.
	 */
	private String[] items1 = {"服务中心", "公告通知", "社区公益", "社区文化", "活动召集","社区周边","社区物业",""};
	private String[] items2 = { "开锁换锁", "保洁", "维修", "搬家搬运", "装修","废品回收","干洗养护","配送","保姆","钟点工","园林盆栽","家具定制" };
	private String[] items3 = { "餐饮美食", "日用百货", "生鲜食品", "休闲娱乐"};
	private String[] items4 = {"买房", "卖房", "租房", "出租"};
	/**
	 * Only positions 0, 2 and 3 (phone top-up, flights, hotels) have handlers. Any other position,
	 * such as 1 or 7, shows the not-found dialog.
	 */
	private String[] items5 = { "手机充值", "游戏币充值", "机票", "酒店", "彩票", "保险" ,"电影票","租车"};
	private String[] items6 = {"医院", "保健", "美容", "体检"};
	
	/**
	 * Shared by every click branch and by both isVisitedCommunity overloads. Each branch builds a
	 * fresh Intent before starting it.
	 */
	Intent intent ;
	/**
	 * Created in onCreateView and shown by the life-payment grid for items that have no screen.
	 */
	private NotFindDialog dialog_not;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.nsdk_layout_rg_main_layout, container, false);
		context = getActivity();
		((BaseActivity) getActivity()).checkMenuItem(1);
		dialog_not = new NotFindDialog(getActivity());
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The grids are looked up by these ids, and onItemClick switches on the same ids through
		// parent.getId() to tell which grid was tapped, so the two lists must stay in step.
		gv_classify1 = (GridView) getView().findViewById(R.string.nsdk_string_rp_data_not_exist);
		gv_classify2 = (GridView) getView().findViewById(R.string.nsdk_string_rp_alert_notification);
		gv_classify3 = (GridView) getView().findViewById(R.string.nsdk_string_rp_alert_confirm);
		gv_classify4 = (GridView) getView().findViewById(R.string.nsdk_string_rp_network_tip);
		gv_classify5 = (GridView) getView().findViewById(R.string.nsdk_string_rp_online_network_error);
		gv_classify6 = (GridView) getView().findViewById(R.string.nsdk_string_rp_confirm);
		
		adapter1 = new ClassifyAdapter(getActivity(), items1);
		adapter2 = new ClassifyAdapter(getActivity(), items2);
		adapter3 = new ClassifyAdapter(getActivity(), items3);
		adapter4 = new ClassifyAdapter(getActivity(), items4);
		adapter5 = new ClassifyAdapter(getActivity(), items5);
		adapter6 = new ClassifyAdapter(getActivity(), items6);
		
		gv_classify1.setAdapter(adapter1);
		gv_classify2.setAdapter(adapter2);
		gv_classify3.setAdapter(adapter3);
		gv_classify4.setAdapter(adapter4);
		gv_classify5.setAdapter(adapter5);
		gv_classify6.setAdapter(adapter6);
		
		// Converts 1dp to pixels so the spacing passed to setGridViewHeight scales with screen
		// density.
		int verticalSpacing = DataUtil.dip2px(getActivity(), 1);
		// Every grid is sized with the same arguments: 4 and the converted 1dp spacing.
		DataUtil.setGridViewHeight(gv_classify1,4, verticalSpacing);
		DataUtil.setGridViewHeight(gv_classify2,4, verticalSpacing);
		DataUtil.setGridViewHeight(gv_classify3,4, verticalSpacing);
		DataUtil.setGridViewHeight(gv_classify4,4, verticalSpacing);
		DataUtil.setGridViewHeight(gv_classify5,4, verticalSpacing);
		DataUtil.setGridViewHeight(gv_classify6,4, verticalSpacing);
		
		// One listener serves all six grids, and the handler tells them apart by the parent's id.
		gv_classify1.setOnItemClickListener(this);
		gv_classify2.setOnItemClickListener(this);
		gv_classify3.setOnItemClickListener(this);
		gv_classify4.setOnItemClickListener(this);
		gv_classify5.setOnItemClickListener(this);
		gv_classify6.setOnItemClickListener(this);
	}

	/**
	 * Dispatches first on the grid id and then on the position, so a label moved inside an items
	 * array must have its case moved to match.
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
		switch (parent.getId()) {
		case R.string.nsdk_string_rp_data_not_exist: //社区
			switch (position) {
			case 0: //服务中心
				// When no community is chosen, isVisitedCommunity opens the community list itself
				// and passes this class name along, then returns false so this branch starts
				// nothing.
				if (isVisitedCommunity(CommunityServiceListActivity.class.getCanonicalName())) {
					intent = new Intent(getActivity(), CommunityServiceListActivity.class);
					startActivity(intent);
				}
				break;
			case 1: //公告通知
				// The same label is passed to isVisitedCommunity as param and set here as
				// classifyName, so both paths carry the same category.
				if (isVisitedCommunity(CommunityMoreActivity.class.getCanonicalName(), "公告")) {
					intent = new Intent(getActivity(), CommunityMoreActivity.class);
					intent.putExtra("classifyName", "公告");
					startActivity(intent);
				}
				break;
			case 2: //社区公益
				if (isVisitedCommunity(CommunityMoreActivity.class.getCanonicalName(), "公益")) {
					intent = new Intent(getActivity(), CommunityMoreActivity.class);
					intent.putExtra("classifyName", "公益");
					startActivity(intent);
				}
				break;
			case 3: //社区文化
				if (isVisitedCommunity(CommunityMoreActivity.class.getCanonicalName(), "文化")) {
					intent = new Intent(getActivity(), CommunityMoreActivity.class);
					intent.putExtra("classifyName", "文化");
					startActivity(intent);
				}
				break;
			case 4: //活动召集
				if (isVisitedCommunity(CommunityMoreActivity.class.getCanonicalName(), "活动")) {
					intent = new Intent(getActivity(), CommunityMoreActivity.class);
					intent.putExtra("classifyName", "活动");
					startActivity(intent);
				}
				break;
			case 5: //社区周边
				if (isVisitedCommunity(CommunityNearbyActivity.class.getCanonicalName())) {
					intent = new Intent(getActivity(), CommunityNearbyActivity.class);
					startActivity(intent);
				}
				break;
			case 6: //社区物业
				if(isVisitedCommunity(CommunityTenementDetailActivity.class.getCanonicalName())){
					intent = new Intent(getActivity(), CommunityTenementDetailActivity.class);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
			break;
		case R.string.nsdk_string_rp_alert_notification: //家房维修
			intent = new Intent(getActivity(), HouseKeepMoreActivity.class);
		    Bundle bundle = new Bundle();
		    // The lookup is offset by one, so tapping "保洁" at position 1 fetches entry 2. The last
		    // item (position 11) needs a list of at least 13 entries, or get throws
		    // IndexOutOfBoundsException.
		    bundle.putSerializable("classify", (Serializable)new ClassifyUtils().getHKeepClassifys().get(position + 1));
		    intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.string.nsdk_string_rp_alert_confirm: //附近商铺
			intent = new Intent(getActivity(), TargetCityActivity.class);
			intent.putExtra("cityname", Contacts.cityName);
			// The type is the 1-based position as a string, so "餐饮美食" at position 0 sends "1".
			intent.putExtra("type",String.valueOf(position+1));
			startActivity(intent);
			break;
		case R.string.nsdk_string_rp_network_tip: //家房信息
			switch (position) {
			case 0: //买房
				intent = new Intent(getActivity(), HouseProductActivity.class);
				intent.putExtra("isBuy", true);
				intent.putExtra("shopId", Contacts.shopId);
				startActivity(intent);
				break;
			case 1: //卖房
				// An empty or null loginSign counts as logged out and opens LoginActivity instead.
				// The same check guards selling, letting, top-up, flights and hotels.
				if("".equals(MyApplication.getInstance().getSharedPreferences().getString("loginSign"))||MyApplication.getInstance().getSharedPreferences().getString("loginSign")==null)
				{
					intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				}
				else
				{
					intent = new Intent(getActivity(), HouseRentActivity.class);
					intent.putExtra("isSale", true);
					intent.putExtra("shopId", Contacts.shopId);
					startActivity(intent);
				}
				
				break;
			case 2: //租房
				intent = new Intent(getActivity(), HouseProductActivity.class);
				intent.putExtra("isBuy", false);
				intent.putExtra("shopId", Contacts.shopId);
				startActivity(intent);
				break;
			case 3: //出租
				if("".equals(MyApplication.getInstance().getSharedPreferences().getString("loginSign"))||MyApplication.getInstance().getSharedPreferences().getString("loginSign")==null)
				{
					intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				}
				else
				{
					intent = new Intent(getActivity(), HouseRentActivity.class);
					intent.putExtra("isSale", false);
					intent.putExtra("shopId", Contacts.shopId);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
			break;
		case R.string.nsdk_string_rp_online_network_error: //生活缴费
			switch (position) {
			case 0: //话费充值
				if("".equals(MyApplication.getInstance().getSharedPreferences().getString("loginSign"))||MyApplication.getInstance().getSharedPreferences().getString("loginSign")==null)
				{
					intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				}
				else
				{
					intent = new Intent(getActivity(), PhoneRechargeActivity.class);
					startActivity(intent);
				}
				break;
			case 2: //机票
				if("".equals(MyApplication.getInstance().getSharedPreferences().getString("loginSign"))||MyApplication.getInstance().getSharedPreferences().getString("loginSign")==null)
				{
					intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				}
				else
				{
					intent = new Intent(getActivity(), WebActivity.class);
					// The URL is built by plain concatenation, so Contacts.AIR_TICKET must already
					// end where a query parameter can follow for userId to be read.
					intent.putExtra("result", Contacts.AIR_TICKET+"userId="+MyApplication.getInstance().getSharedPreferences().getString("userId"));
					intent.putExtra("title", "机票预订");
					startActivity(intent);
				}
				break;
			case 3: //酒店
				if("".equals(MyApplication.getInstance().getSharedPreferences().getString("loginSign"))||MyApplication.getInstance().getSharedPreferences().getString("loginSign")==null)
				{
					intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				}
				else
				{
					intent = new Intent(getActivity(), WebActivity.class);
					intent.putExtra("result", Contacts.HOTEL+"userId="+MyApplication.getInstance().getSharedPreferences().getString("userId"));
					intent.putExtra("title", "酒店预订");
					startActivity(intent);
				}
				break;
			default:
				// Covers every life-payment item without its own case, including game coins,
				// lottery, insurance, film tickets and car hire.
				dialog_not.show();
				break;
			}
			break;
		case R.string.nsdk_string_rp_confirm: //医疗健康
			intent = new Intent(getActivity(), HouseKeepMoreActivity.class);
			intent.putExtra("isHealth", true);
			Bundle bundle2 = new Bundle();
			// Uses the same one-based lookup as the housekeeping grid, so "医院" at position 0
			// fetches entry 1. The isHealth extra tells HouseKeepMoreActivity which group the
			// entry belongs to.
			bundle2.putSerializable("classify", (Serializable)new ClassifyUtils().getHealthClassifys().get(position+1));
			intent.putExtras(bundle2);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Tries to restore the community only when logged in and no community id is set yet.
		if(!StringUtil.isEmpty(MyApplication.getInstance().getSharedPreferences().getString("loginSign"))) {
			if(StringUtil.isEmpty(Contacts.communityId)){
				String address = "";
				Contacts.address = address;
				if(!StringUtil.isEmpty(address) && !StringUtil.isEmpty(MyApplication.getInstance().getSharedPreferences().getString("address"))){
					getFP();
				}
			}
		}
	}

	/**
	 * Posts loginSign, userId and an MD5 sign of the userId to the footprint endpoint. On a
	 * response whose code is "1", it copies communityId, streetId and communityName into Contacts,
	 * where isVisitedCommunity reads communityId. Fields missing from the response keep their
	 * previous values.
	 */
	private void getFP(){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		params.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		params.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("userId")));
		AsyncRunner.getInstance().request(Contacts.COMMUNITY_FOOTPRINT_HIS,"POST", params.entrySet(), new AsyncListener() {
            @Override
            public void onException(Object error) {}

            @Override
            public void onComplete(String values) {
                MyApplication.getInstance().logout("getFp----"+values);
                try {
                    JSONObject object = new JSONObject(values);
                    // getString throws if "code" is absent or the body is not JSON. The catch
                    // below logs this, and the Contacts fields stay as they were.
                    if(object.getString("code").equals("1")){
						if(object.has("communityId")){
							Contacts.communityId = object.getString("communityId");
						}
						if(object.has("streetId")){
							Contacts.streetId = object.getString("streetId");
						}
						if(object.has("communityName")){
							Contacts.communityName = object.getString("communityName");
						}

					}
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
	}

	/**
	 * Returns true only when a community id is already set. Otherwise it opens
	 * CommunityListActivity with the target class name and returns false, so the caller does not
	 * start its own screen.
	 */
	private boolean isVisitedCommunity(String classname) {
		boolean finished = false;
		if (StringUtil.isEmpty(Contacts.communityId)) {
			intent = new Intent(getActivity(), CommunityListActivity.class);
			intent.putExtra("classname", classname);
			startActivity(intent);
		}else finished = true;
		return finished;
	}
	/**
	 * Works like the overload above but also passes param, the category label the caller would set
	 * as classifyName.
	 */
	private boolean isVisitedCommunity(String classname, String param) {
		boolean finished = false;
		if (StringUtil.isEmpty(Contacts.communityId)) {
			intent = new Intent(getActivity(), CommunityListActivity.class);
			intent.putExtra("classname", classname);
			intent.putExtra("param", param);
			startActivity(intent);
		}else finished = true;
		return finished;
	}
}
