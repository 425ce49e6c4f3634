/*
 * Shows a fixed list of property-management companies in a ListView. initUI builds every entry in
 * code and hands the list to CommunityTenementAdapter, which is attached to the list first and
 * filled last. The back button closes the screen. Tapping any row opens
 * CommunityTenementDetailActivity, whichever row it is.
 */
package com.brinetro.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.brinetro.adapter.CommunityTenementAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.CommunityTenementItem;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.List;

public class CommunityTenementActivity extends Activity implements
		View.OnClickListener,AdapterView.OnItemClickListener {

	Button back_btn;
	ListView content_list;
	
	CommunityTenementAdapter adapter;
	List<CommunityTenementItem> item_list;
	/**
	 * Scratch reference: each block gives it a fresh instance before filling it, so the list holds
	 * distinct objects. After initUI it points at the last entry added.
	 */
	CommunityTenementItem item;
	
	/**
	 * Holds the most recent detail Intent; each row tap replaces it.
	 */
	Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hands this activity to MyApplication's addActivity before the layout is set, as the
		// detail screen also does.
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_community_tenement);
		
		initUI();
	}
	
	private void initUI() {
		
		// The id used to find the back button is the same constant onClick switches on, so the two
		// must change together.
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		content_list = (ListView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_its_switch);
		
		content_list.setOnItemClickListener(this);
		back_btn.setOnClickListener(this);
		
		// The adapter is set on the list while it is still empty; the update call at the end of
		// initUI supplies the data.
		adapter = new CommunityTenementAdapter(this);
		content_list.setAdapter(adapter);
		
		// Seven hard-coded entries share one picture resource, and several repeat the same name
		// and text.
		item_list = new ArrayList<CommunityTenementItem>();
		item = new CommunityTenementItem();
		item.setAddress("旺豪物业管理有限公司于2013年11月28日成立。 公司主营业务：物业管理，房屋租售，房屋包租，建筑工程施工与设计，实业投资，电子商务");
		item.setName("旺豪物业公司");
		item.setPic(com.baidu.navisdk.R.drawable.nsdk_drawable_bg_texture);
		item_list.add(item);
		
		item = new CommunityTenementItem();
		item.setAddress("万科物业管理有限公司于1992年11月28日成立。公司主营业务：物业管理，房屋租售，房屋包租，建筑工程施工与设计，实业投资，电子商务");
		item.setName("万科物业公司");
		item.setPic(com.baidu.navisdk.R.drawable.nsdk_drawable_bg_texture);
		item_list.add(item);
		
		item = new CommunityTenementItem();
		item.setAddress("万科物业管理有限公司于1992年11月28日成立。公司主营业务：物业管理，房屋租售，房屋包租，建筑工程施工与设计，实业投资，电子商务");
		item.setName("万科物业公司");
		item.setPic(com.baidu.navisdk.R.drawable.nsdk_drawable_bg_texture);
		item_list.add(item);
		
		item = new CommunityTenementItem();
		item.setAddress("万科物业管理有限公司于1992年11月28日成立。公司主营业务：物业管理，房屋租售，房屋包租，建筑工程施工与设计，实业投资，电子商务");
		item.setName("万科物业公司");
		item.setPic(com.baidu.navisdk.R.drawable.nsdk_drawable_bg_texture);
		item_list.add(item);
		
		item = new CommunityTenementItem();
		item.setAddress("万科物业管理有限公司于1992年11月28日成立。公司主营业务：物业管理，房屋租售，房屋包租，建筑工程施工与设计，实业投资，电子商务");
		item.setName("万科物业公司");
		item.setPic(com.baidu.navisdk.R.drawable.nsdk_drawable_bg_texture);
		item_list.add(item);
		
		item = new CommunityTenementItem();
		item.setAddress("旺豪物业管理有限公司于2013年11月28日成立。 公司主营业务：物业管理，房屋租售，房屋包租，建筑工程施工与设计，实业投资，电子商务");
		item.setName("旺豪物业公司");
		item.setPic(com.baidu.navisdk.R.drawable.nsdk_drawable_bg_texture);
		item_list.add(item);
		
		item = new CommunityTenementItem();
		item.setAddress("旺豪物业管理有限公司于2013年11月28日成立。 公司主营业务：物业管理，房屋租售，房屋包租，建筑工程施工与设计，实业投资，电子商务");
		item.setName("旺豪物业公司");
		item.setPic(com.baidu.navisdk.R.drawable.nsdk_drawable_bg_texture);
		item_list.add(item);
		
		// The inflater is supplied before update passes the list in.
		adapter.setLayoutInflater(getLayoutInflater());
		adapter.update(item_list);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps://返回
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d("myTest","CommunityNearByActivity onItemClick");
		// position and id are ignored, so every row opens the same detail screen. That screen
		// loads its content from Contacts.communityId, not from any extra on this Intent.
		intent = new Intent(this, CommunityTenementDetailActivity.class);
		startActivity(intent);
	}

}
