/*
 * Shows community information articles grouped into category tabs for the current street and
 * community, with pull-to-refresh and load-more paging. On start it requests the category list;
 * when the handler gets message 21 it fills the tab strip and loads page one of the selected tab,
 * and each later page is appended to that tab's items. Network callbacks never touch views
 * directly but post messages to the handler (0 error, 1 page loaded, 21 categories loaded), which
 * updates the loading dialog, list and tabs. Paging state (page number, total count, loaded items)
 * lives on each category object, indexed by pos.
 */
package com.brinetro.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.brinetro.adapter.CommunityInfoAdapter;
import com.brinetro.adapter.TabAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.pulltorefresh.PullToRefreshBase;
import com.brinetro.pulltorefresh.PullToRefreshListView;
import com.brinetro.util.Contacts;
import com.brinetro.util.DateUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.HorizonListView;
import com.brinetro.view.Loading;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityMoreActivity extends Activity implements View.OnClickListener{

	private Context context;
	private ImageView iv_share;
	private CommunityInfoAdapter adapter;
	
	private HorizonListView lv_tab;
	private TabAdapter adapter_tab;
	
	private ListView lv_community;
	private PullToRefreshListView pull_community;
	
	/**
	 * One entry per category in server order, so an index here matches a tab position in classifys
	 * and the value of pos.
	 */
	private List<CommunityInfoClassifyItem> infoClassifys=new ArrayList<CommunityInfoClassifyItem>();
	/**
	 * Rows the list adapter currently shows; after a load this is the same list object as the
	 * selected category's items, not a copy.
	 */
	private List<CommunityInfoItem> infos=new ArrayList<CommunityInfoItem>();
	int page=1;
	/**
	 * Sent as pageSize on every info request and also folded into that request's sign.
	 */
	int pagesize=10;
	
	Loading loading; 
	Button back_btn;
	
	Intent intent;
	
	private List<String> classifys;
	
	/**
	 * Index of the selected tab, shared by infoClassifys and classifys; every request, handler
	 * case and row click reads it.
	 */
	private int pos=0;
	
	private String streetId;
	/**
	 * Taken from the launching intent; if it equals a category name while the category list is
	 * parsed, that category becomes the initial tab.
	 */
	private String classifyName="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_community_more);
		initUI();
	}
	private void initUI(){
		context=this;
		streetId=Contacts.streetId;
		loading=new Loading(context);
		
		classifys=new ArrayList<String>();
		
		classifyName=this.getIntent().getStringExtra("classifyName");
		
		back_btn=(Button)findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		back_btn.setOnClickListener(this);
		iv_share=(ImageView)findViewById(com.baidu.navisdk.R.string.nsdk_string_od_sdcard_error);
		lv_tab=(HorizonListView)findViewById(com.baidu.navisdk.R.string.nsdk_string_od_pause_all);
		pull_community=(PullToRefreshListView)findViewById(com.baidu.navisdk.R.string.nsdk_string_od_province_and_city);
		lv_community=pull_community.getRefreshableView();
		adapter_tab=new TabAdapter(context,classifys);
		lv_tab.setAdapter(adapter_tab);
		lv_tab.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pos=position;
				infos.clear();
				adapter_tab.update(position);
				// Reuses items already loaded for the tapped tab; an empty or missing list
				// triggers a fresh first-page request instead.
				if(infoClassifys.get(pos).items!=null&&infoClassifys.get(pos).items.size()>0){
					infos=infoClassifys.get(pos).items;
					adapter.update(infos);
				}else{
					getCommunityInfo(0);
				}		
			}
		});
		adapter=new CommunityInfoAdapter(this);
		adapter.setLayoutInflater(getLayoutInflater());
		lv_community.setAdapter(adapter);
		lv_community.setOnItemClickListener(l_item);
		pull_community.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateUtil.Date2String(new Date(), "yyyy-MM-dd HH:mm"));		
				// Pull-down always reloads the current tab from page one, dropping what was
				// loaded.
				getCommunityInfo(0);
			}
		});	
			pull_community.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Requests the next page only while the server's total exceeds the rows shown and
				// no request is running, because the loading dialog stays up for a whole request.
				// Example: total 25 with 20 rows shown requests page 3; with 25 shown nothing
				// happens.
				if(infoClassifys.get(pos).getTotalcount()>adapter.getCount()&&!loading.isShowing()){
					getCommunityInfo(1);
				}
			}
		});
		iv_share.setOnClickListener(this);
		initUIData();
	}			
	private void initUIData(){
		getCommunityClassify();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			this.finish();
			break;
		case com.baidu.navisdk.R.string.nsdk_string_od_sdcard_error:
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// The shared text is empty, so the chooser only sends an empty plain-text message.
			sendIntent.putExtra(Intent.EXTRA_TEXT,  "");
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, "分享"));
			break;
		default:
			break;
		}
	} 
	/**
	 * Lets the network callbacks hand a status code and text to the handler instead of updating
	 * views themselves.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = msg;
		handler.sendMessage(message);
	}
	/**
	 * Built with no explicit looper while the activity is constructed, so handleMessage runs on
	 * the main thread and can touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loading.cancel();
				// On failure, undoes the page increment a load-more made so the next attempt asks
				// for the same page; page 1 is never lowered. The size check avoids indexing an
				// empty list when the category request itself failed.
				if(infoClassifys.size()>0&&infoClassifys.get(pos).page>1){
					infoClassifys.get(pos).page--;
				}
				pull_community.onRefreshComplete();
				ToastUtil.showToast(CommunityMoreActivity.this, msg.obj.toString());
				adapter.update(infos);
				break;
			case 1:
				loading.cancel();
				pull_community.onRefreshComplete();
				// msg.obj holds only the newly fetched page; appending it to the tab's items and
				// pointing infos there keeps earlier pages on screen.
				infoClassifys.get(pos).items.addAll((List<CommunityInfoItem>) msg.obj);
				infos=infoClassifys.get(pos).items;
				adapter.update(infos);
				break;
			case 21:
				loading.cancel();
				// classifys starts empty and the category request runs once per activity, so names
				// are added exactly once, in the same order as infoClassifys.
				for(int i=0;i<infoClassifys.size();i++){
					classifys.add(infoClassifys.get(i).getClassifyName());
				}
				if(classifys.size()>0){
					// Falls back to the first tab if the chosen index is out of range; with no
					// categories at all, no info request is made.
					if(pos>=classifys.size())
						pos=0;
					adapter_tab.setItems(classifys);
					adapter_tab.update(pos);
					getCommunityInfo(0);
				}
				break;
			default:
				break;
			} 
		}; 
	};
	private AdapterView.OnItemClickListener l_item=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The list position is one higher than the data index, so row arg2 reads
			// infos[arg2-1]. An isSignup of "0" opens the plain detail screen; any other value
			// opens the activity detail screen.
			if("0".equals(infos.get(arg2-1).getInfoIsSignup())){
				intent=new Intent(CommunityMoreActivity.this,CommunityDetailActivity.class);
			}else{
				intent=new Intent(CommunityMoreActivity.this,CommunityActivityDetailActivity.class);
			}
			intent.putExtra("informationId", infos.get(arg2-1).getInfoId());
			intent.putExtra("title", infoClassifys.get(pos).getClassifyName());
			startActivity(intent);
			
		}
	};
	private void getCommunityClassify(){
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();		
		mHashMap.put("streetId", streetId);
		// For the category list the signature is built from the street id alone.
		mHashMap.put("sign", MD5Util.createSign(streetId));
		AsyncRunner.getInstance().request(Contacts.COMMUNITY_TYPE_LIST, "POST",
				mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(
								0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						MyApplication.getInstance().logout("getCommunityClassify----" + values);
						try {
							JSONObject jsonObject = new JSONObject(values);
							// A code of "1" means success; any other code shows the server's
							// message through handler case 0.
							if (jsonObject.getString("code").equals("1")) {
								JSONArray communityInfo=new JSONArray(jsonObject.getString("communityInfoTypeList"));
								for(int i=0;i<communityInfo.length();i++){
									CommunityInfoClassifyItem infoClassifyItem=new CommunityInfoClassifyItem();
									infoClassifyItem.setClassifyId(communityInfo.getJSONObject(i).getString("informationTypeId"));
									infoClassifyItem.setClassifyName(communityInfo.getJSONObject(i).getString("informationTypeName"));
									infoClassifys.add(infoClassifyItem);
									if(classifyName!=null&&classifyName.equals(infoClassifyItem.getClassifyName())){
										// If several categories share the requested name, the last
										// match sets pos.
										pos=i;
									}
								}
								sendToHandler(21,"");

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
	private void getCommunityInfo(final int type){
		// Type 0 resets the tab to page one with an empty list; type 1 advances to the next page
		// and keeps what is loaded.
		if(type==0){
			infos.clear();
			adapter.notifyDataSetChanged();
			// A fresh list ensures the page-one response is appended to nothing, so a refresh does
			// not duplicate rows.
			infoClassifys.get(pos).items=new ArrayList<CommunityInfoItem>();
			infoClassifys.get(pos).page=1;
		}else{
			infoClassifys.get(pos).page++;
		}
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();	
		mHashMap.put("informationTypeId", infoClassifys.get(pos).getClassifyId());
		mHashMap.put("communityId", Contacts.communityId);
		mHashMap.put("pageSize", pagesize);
		mHashMap.put("currentPage", infoClassifys.get(pos).page);
		// The sign is computed over the category id, community id, page size and page number
		// joined as text. Example: category "3", community "7", size 10, page 2 gives
		// createSign("37102").
		mHashMap.put("sign", MD5Util.createSign(infoClassifys.get(pos).getClassifyId()+Contacts.communityId+pagesize+infoClassifys.get(pos).page));
		MyApplication.getInstance().logout("getCommunityDetail----" + mHashMap.toString());
		AsyncRunner.getInstance().request(Contacts.COMMUNITY_INFO_LIST, "POST",
				mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(
								0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						MyApplication.getInstance().logout("getCommunityDetail----" + values);
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								// Stored per category so the load-more check compares this tab's
								// total with the rows shown.
								infoClassifys.get(pos).setTotalcount(jsonObject.getInt("totalcount"));
								// pageInfos holds only this page. Handler case 1 gets it in msg.obj
								// and appends it to the current tab's items.
								List<CommunityInfoItem> pageInfos=new ArrayList<CommunityInfoItem>();
								JSONArray communityInfo=jsonObject.getJSONArray("communityInfoList");
								for(int i=0;i<communityInfo.length();i++){
									CommunityInfoItem infoItem=new CommunityInfoItem();
									infoItem.setInfoCreateTime(communityInfo.getJSONObject(i).getString("createTime"));
									infoItem.setInfoId(communityInfo.getJSONObject(i).getString("informationId"));
									infoItem.setInfoTitle(communityInfo.getJSONObject(i).getString("informationTitle"));
									infoItem.setInfoLogo(communityInfo.getJSONObject(i).getString("informationLogo"));
									infoItem.setInfoIsSignup(communityInfo.getJSONObject(i).getString("isSignup"));
									infoItem.setInfoDays(communityInfo.getJSONObject(i).getString("days"));
									infoItem.setInfoNums(communityInfo.getJSONObject(i).getString("nums"));
									infoItem.setInfoIntro(communityInfo.getJSONObject(i).getString("intro"));
									pageInfos.add(infoItem);
								}
								// Sends the page list as msg.obj with what=1, where the handler
								// casts it back to a list of items.
								handler.sendMessage(handler.obtainMessage(1, pageInfos));

							} else {
								sendToHandler(0, jsonObject.getString("message"));
							}
						}catch (Exception e) {
							e.printStackTrace();
							// Any parse failure, including a missing field in one row, discards
							// the whole page and reports the error through case 0.
							sendToHandler(0, "数据解析异常!");
						}
					}
				});

	}
}
