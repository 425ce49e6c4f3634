/*
 * Lets the user choose house-search filters (house or rental type, fitment, area range, and two
 * tag sets loaded from the server) and returns them to the caller through setResult. onCreate
 * reads the previous choices from the launching intent, and initUI builds the widgets through
 * initListView. The two tag lists come from intent extras when present; otherwise loadChara and
 * loadAllocation fetch them. Network callbacks replace itemsSpe or itemsConfig and call
 * sendToHandler, and handler then calls updateViews on the main thread to rebuild the matching
 * FlowLayout. The isBuy flag decides which section is hidden, which type list is shown and what
 * type loadChara sends.
 */
package com.brinetro.activity.house;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.custom.vg.list.CustomListView;
import com.custom.vg.list.OnItemClickListener;
import com.brinetro.adapter.HouseRadioAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.ExpandListEntity;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataUtil;
import com.brinetro.util.StringUtil;
import com.brinetro.view.FlowLayout;
import com.brinetro.view.RangeSeekBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouseClassifyActivity extends Activity implements View.OnClickListener{
	
	private Context context;
	private TextView tv_homeType;
	private TextView cancel,confirm;
	private Button clear;
	private LinearLayout ll_fitment,ll_area,ll_number;
	private CustomListView lv_fitment,lv_type;
	private HouseRadioAdapter adapter_fitment,adapter_type;
	private List<ExpandListEntity> itemsConfig,itemsFitment,itemsType,itemsSpe;
	private FlowLayout flow_config,flow_spe;
	/**
	 * These are the ids returned on confirm. speId and configId are comma-joined lists built in
	 * onClick. fitment and houseType are overwritten in onCreate by getStringExtra, which gives
	 * null if the caller left them out.
	 */
	private String configId,fitment ="",houseType = "0",speId ="";
	private ImageView iv_bg;
	/**
	 * A maxArea of 0 means there is no upper limit. The seek bar listener and the clear button
	 * both store 0 for that case.
	 */
	private int minArea = 0,maxArea = 0;
	private FrameLayout ll_seekbar;
	private RangeSeekBar<Integer> seekBar;
	private Intent intent;
	/**
	 * True for buying and false for renting. It decides which section is hidden, which type list
	 * is built, and the type value that loadChara posts.
	 */
	private boolean isBuy = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.nsdk_layout_rg_space_search);
		
		context = this;
		isBuy = getIntent().getBooleanExtra("isBuy",true);
		houseType = getIntent().getStringExtra("type");
		minArea = getIntent().getIntExtra("minArea", 0);
		maxArea = getIntent().getIntExtra("maxArea", 0);
		fitment = getIntent().getStringExtra("fitment");
		
		initUI();
	}
	
	private void initUI() {
		tv_homeType = (TextView) findViewById(R.string.nsdk_string_cruise_voice_safe_open);
		lv_fitment = (CustomListView) findViewById(R.string.nsdk_string_cruise_voice_safe_desc);
		lv_type = (CustomListView) findViewById(R.string.nsdk_string_cruise_voice_safe_close);
		cancel = (TextView) findViewById(R.string.nsdk_string_cruise_voice_camera_open);
		confirm = (TextView) findViewById(R.string.nsdk_string_cruise_voice_safe);
		clear = (Button) findViewById(R.string.nsdk_string_cruise_mileage);
		ll_fitment = (LinearLayout) findViewById(R.string.nsdk_string_cruise_voice_camera_desc);
		ll_area = (LinearLayout) findViewById(R.string.nsdk_string_cruise_detecting_camera);
		ll_seekbar = (FrameLayout) findViewById(R.string.nsdk_string_cruise_try_locate);
		ll_number = (LinearLayout) findViewById(R.string.nsdk_string_cruise_camera_desc);
		iv_bg = (ImageView) findViewById(R.string.nsdk_string_cruise_camera_distance);
		flow_spe = (FlowLayout) findViewById(R.string.nsdk_string_cruise_mask_save_energy);
		flow_config = (FlowLayout) findViewById(R.string.nsdk_string_cruise_nogps_tip);
		
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
		clear.setOnClickListener(this);
		// The buy mode hides the fitment section, and the rent mode hides the area section.
		if(isBuy){
			ll_fitment.setVisibility(View.GONE);
			tv_homeType.setText("房源类型");
		}else{
			ll_area.setVisibility(View.GONE);
			tv_homeType.setText("租赁方式");
		}
		// This must run before the extras are read below. initListView assigns fresh empty lists
		// to itemsSpe and itemsConfig, which would discard any lists read earlier.
		initListView();
		
		// The track runs from 0 to 300. The labels stop at 250 followed by a no-limit label, so
		// the listener maps anything above 250 to maxArea 0.
		seekBar = new RangeSeekBar<Integer>(0, 300, this,
				getResources().getColor(com.dravanix.activity.R.color.red), R.drawable.nsdk_drawable_rg_ic_turn_inferry,R.drawable.nsdk_drawable_rg_ic_turn_inferry);
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			
			@Override
			public void onRangeSeekBarValuesChanged(
					RangeSeekBar<?> bar, Integer minValue,
					Integer maxValue) {
				// Dragging the upper thumb to 200 gives maxArea 200. Dragging it to 280 passes the
				// check below and stores 0, meaning no limit.
				minArea = minValue;
				maxArea = maxValue;
				// values above 250 mean "no limit"
				if(maxValue>250){
					maxArea = 0;
				}
			}
		});
        MyApplication.getInstance().logout("area:max-"+maxArea+"min-"+minArea);
        // The upper thumb is only restored when a real limit was saved. A saved 0 (no limit)
        // leaves the bar at the maximum it was built with.
        seekBar.setSelectedMinValue(minArea);
        if(maxArea!=0){
        	seekBar.setSelectedMaxValue(maxArea);
        }
        ll_seekbar.addView(seekBar);
        ViewGroup.LayoutParams params_seekbar = ll_seekbar.getLayoutParams();
        // The container is 240dp wide plus one thumb padding on each side, so the thumbs can reach
        // both ends of the track without being clipped.
        params_seekbar.width = (int)(DataUtil.dip2px(context, 240)+2*seekBar.getThumPadding());
        ll_seekbar.setLayoutParams(params_seekbar);
        
        // These are the lists this activity itself returns on confirm under the same keys. When
        // the caller passes them back, the checked flags survive and no request is made.
        itemsConfig = (List<ExpandListEntity>) getIntent().getSerializableExtra("config");
        itemsSpe = (List<ExpandListEntity>) getIntent().getSerializableExtra("spe");

        // If the list is missing, the field starts empty and a request is made. The request's
        // callback later replaces the field and triggers a redraw through handler.
        if(itemsConfig == null ){
        	itemsConfig = new ArrayList<ExpandListEntity>();
        	loadAllocation();
        	MyApplication.getInstance().logout("config null");
        }else{
        	updateViews(flow_config, itemsConfig);
        }
        if(itemsSpe == null){
        	itemsSpe = new ArrayList<ExpandListEntity>();
        	loadChara();
        }else{
        	updateViews(flow_spe, itemsSpe);
        }
        
        // Builds seven axis labels under the bar (0, 50 through 250, and a no-limit label), each
        // in its own inflated view.
        View view1 = LayoutInflater.from(this).inflate(com.dravanix.activity.R.layout.view_seekbar_number, null);
        TextView tv1 = (TextView) view1.findViewById(com.dravanix.activity.R.id.tv_seekbar);
        tv1.setText("0");
        View view51 = LayoutInflater.from(this).inflate(com.dravanix.activity.R.layout.view_seekbar_number, null);
        TextView tv51 = (TextView) view51.findViewById(com.dravanix.activity.R.id.tv_seekbar);
        tv51.setText("50");
        View view101 = LayoutInflater.from(this).inflate(com.dravanix.activity.R.layout.view_seekbar_number, null);
        TextView tv101 = (TextView) view101.findViewById(com.dravanix.activity.R.id.tv_seekbar);
        tv101.setText("100");
        View view151 = LayoutInflater.from(this).inflate(com.dravanix.activity.R.layout.view_seekbar_number, null);
        TextView tv151 = (TextView) view151.findViewById(com.dravanix.activity.R.id.tv_seekbar);
        tv151.setText("150");
        View view201 = LayoutInflater.from(this).inflate(com.dravanix.activity.R.layout.view_seekbar_number, null);
        TextView tv201 = (TextView) view201.findViewById(com.dravanix.activity.R.id.tv_seekbar);
        tv201.setText("200");
        View view251 = LayoutInflater.from(this).inflate(com.dravanix.activity.R.layout.view_seekbar_number, null);
        TextView tv251 = (TextView) view251.findViewById(com.dravanix.activity.R.id.tv_seekbar);
        tv251.setText("250");
        View view0 = LayoutInflater.from(this).inflate(com.dravanix.activity.R.layout.view_seekbar_number, null);
        TextView tv0 = (TextView) view0.findViewById(com.dravanix.activity.R.id.tv_seekbar);
        tv0.setText("不限");
        
        int padding = (DataUtil.getScreenWidth(this)-DataUtil.dip2px(this, 24) - DataUtil.dip2px(this, 25)*6)/6;
        // Each label gets a fixed 40dp slot in ll_number.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DataUtil.dip2px(this, 40), LinearLayout.LayoutParams.WRAP_CONTENT);
        ll_number.addView(view1,params);
        MyApplication.getInstance().logout(DataUtil.getScreenWidth(this)+"padding--"+padding+"---"+DataUtil.dip2px(this, 24));
        ll_number.addView(view51,params);
        ll_number.addView(view101,params);
        ll_number.addView(view151,params);
        ll_number.addView(view201,params);
        ll_number.addView(view251,params);
        ll_number.addView(view0,params);
	}

	/**
	 * Builds the fixed type and fitment lists, picks their starting rows from houseType and
	 * fitment, and wires the click handlers for both lists and both flow layouts.
	 */
	private void initListView() {
		int dividerWidth = DataUtil.dip2px(context, 10);
		int dividerHeight = DataUtil.dip2px(context, 12);
		
		itemsSpe = new ArrayList<ExpandListEntity>();
		itemsType = new ArrayList<ExpandListEntity>();
		itemsConfig = new ArrayList<ExpandListEntity>();
		// In the buy list, each id equals its row index. The rent list has a leading empty-id
		// no-limit row, so each id sits one row below its number.
		if(isBuy){
			itemsType.add(new ExpandListEntity("普通住宅","0"));
			itemsType.add(new ExpandListEntity("商住两用","1"));
			itemsType.add(new ExpandListEntity("公寓","2"));
			itemsType.add(new ExpandListEntity("平房","3"));
			itemsType.add(new ExpandListEntity("别墅","4"));
			itemsType.add(new ExpandListEntity("其他","5"));
		}else{
			itemsType.add(new ExpandListEntity("不限",""));
			itemsType.add(new ExpandListEntity("整租","0"));
			itemsType.add(new ExpandListEntity("合租","1"));
		}
		itemsFitment = new ArrayList<ExpandListEntity>();
		itemsFitment.add(new ExpandListEntity("不限", ""));
		itemsFitment.add(new ExpandListEntity("豪华装修","4"));
		itemsFitment.add(new ExpandListEntity("精装修","3"));
		itemsFitment.add(new ExpandListEntity("中等装修","2"));
		itemsFitment.add(new ExpandListEntity("简装修","1"));
		itemsFitment.add(new ExpandListEntity("毛坯","0"));
		// The fitment list also starts with an empty-id "不限" row. An empty fitment selects row 0;
		// the other ids run in descending order, so "0" selects the last row.
		if(StringUtil.isEmpty(fitment)){
			adapter_fitment = new HouseRadioAdapter(context,itemsFitment,0);
		}else{
			// For example, fitment "3" selects row 6-1-3 = 2, and fitment "4" selects row 1.
			adapter_fitment = new HouseRadioAdapter(context,itemsFitment,itemsFitment.size()-1-Integer.valueOf(fitment));
		}
		if(isBuy){
			if(StringUtil.isEmpty(houseType)){
				adapter_type = new HouseRadioAdapter(context, itemsType,0);
			}else{
				// In buy mode the id is used directly as the row, so type "4" selects row 4.
				adapter_type = new HouseRadioAdapter(context, itemsType,Integer.valueOf(houseType));
			}
		}else{
			if(StringUtil.isEmpty(houseType)){
				adapter_type = new HouseRadioAdapter(context, itemsType,0);
			}else{
				// In rent mode the leading no-limit row shifts the ids by one, so type "1" selects
				// row 2.
				adapter_type = new HouseRadioAdapter(context, itemsType,Integer.valueOf(houseType)+1);
			}
		}
		
		lv_fitment.setAdapter(adapter_fitment);
		lv_type.setAdapter(adapter_type);
		lv_fitment.setDividerHeight(dividerHeight);
		lv_fitment.setDividerWidth(0);
		lv_type.setDividerHeight(dividerHeight);
		lv_type.setDividerWidth(0);
		
		lv_fitment.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked row's id becomes the value returned on confirm. In rent mode,
				// choosing the no-limit row stores an empty houseType.
				adapter_fitment.update(position);
				fitment =itemsFitment.get(position).getItemId();
				
			}
		});
		lv_type.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter_type.update(position);
				houseType = itemsType.get(position).getItemId();
			}
		});
		// A tap flips the item's checked flag and then rebuilds the whole layout, because
		// updateViews redraws every child from the list.
		flow_spe.setOnFlowItemCheck(new FlowLayout.FlowItemCheck() {
			
			@Override
			public void onItemCheck(int index) {
				itemsSpe.get(index).setIsChecked(!itemsSpe.get(index).getIsChecked());
				updateViews(flow_spe, itemsSpe);
				
			}
		});
		
		// This works the same way as the handler above, but acts on itemsConfig and flow_config.
		flow_config.setOnFlowItemCheck(new FlowLayout.FlowItemCheck() {
			
			@Override
			public void onItemCheck(int index) {
				itemsConfig.get(index).setIsChecked(!itemsConfig.get(index).getIsChecked());
				updateViews(flow_config, itemsConfig);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// The cases compare the view id against the same ids that initUI passed to findViewById
		// for cancel, confirm and clear.
		switch (v.getId()) {
		case R.string.nsdk_string_cruise_voice_camera_open://取消
			finish();
			break;
		case R.string.nsdk_string_cruise_voice_safe://确定
			intent = new Intent();
			// Collects the ids of the checked tags, each followed by a comma, then drops the final
			// comma. Checked ids 3 and 7 give "3,7", and no checked tags give an empty string.
			StringBuilder builder = new StringBuilder();
			for(int i=0;i<itemsSpe.size();i++){
				if(itemsSpe.get(i).getIsChecked()){
					builder.append(itemsSpe.get(i).getItemId());
					builder.append(",");
				}
			}
			if(builder.lastIndexOf(",")>=0){
				builder.deleteCharAt(builder.lastIndexOf(","));
			}
			speId = builder.toString();
			builder = new StringBuilder();
			for(int i=0;i<itemsConfig.size();i++){
				if(itemsConfig.get(i).getIsChecked()){
					builder.append(itemsConfig.get(i).getItemId());
					builder.append(",");
				}
			}
			if(builder.lastIndexOf(",")>=0){
				builder.deleteCharAt(builder.lastIndexOf(","));
			}
			configId = builder.toString();
			
			// The scalar choices go back as plain extras. The full lists, including their checked
			// flags, go back in a bundle under the keys onCreate reads.
			intent.putExtra("type", houseType);
			intent.putExtra("speId", speId);
			intent.putExtra("configId", configId);
			intent.putExtra("minArea", minArea);
			intent.putExtra("maxArea", maxArea);
			intent.putExtra("fitment", fitment);
			
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("spe", (Serializable)itemsSpe);
			bundle.putSerializable("config", (Serializable)itemsConfig);
			intent.putExtras(bundle);
			
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		// Resets the choices in place without closing the screen: row 0 in both lists, the full
		// 0–300 range, and every tag unchecked.
		case R.string.nsdk_string_cruise_mileage://清除
			for(int i=0;i<itemsSpe.size();i++){
				itemsSpe.get(i).setIsChecked(false);
			}
			adapter_fitment.update(0);
			fitment = itemsFitment.get(0).getItemId();
			adapter_type.update(0);
			houseType = itemsType.get(0).getItemId();
			// The area fields are reset directly a few lines below, so clearing does not depend on
			// the seek bar listener firing.
			seekBar.setSelectedMinValue(0);
			seekBar.setSelectedMaxValue(300);
			for(int i=0;i<itemsConfig.size();i++){
				itemsConfig.get(i).setIsChecked(false);
				updateViews(flow_config, itemsConfig);
			}
			for(int i=0;i<itemsSpe.size();i++){
				itemsSpe.get(i).setIsChecked(false);
				updateViews(flow_spe, itemsSpe);
			}
			minArea = 0;maxArea =0;
			Toast.makeText(this, "清除选项成功", Toast.LENGTH_SHORT).show();
			
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Posts a type of "1" in buy mode and "0" in rent mode. A response with code "1" replaces
	 * itemsSpe with entries built from hCharaId and charaName and posts what=1. Any other code
	 * posts the server's message as a toast.
	 */
	private void loadChara() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		String type = "0";
		if(isBuy){
			type = "1";
		}
        mHashMap.put("type",type);
        AsyncRunner.getInstance().request(Contacts.HOUSE_CHARA, "POST", mHashMap.entrySet(), new AsyncListener() {
            @Override
            public void onException(Object exceptionInfo) {
            	sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
            }

            @Override
            public void onComplete(String values) {
            	MyApplication.getInstance().logout(values);
                try {
					JSONObject jsonObject = new JSONObject(values);
					if(jsonObject.getString("code").equals("1")){
                        // A new list replaces the field, so any view built earlier from the old
                        // list is rebuilt when what=1 is handled.
                        itemsSpe = new ArrayList<ExpandListEntity>();
                        JSONArray array = jsonObject.getJSONArray("houseChara");
                        ExpandListEntity temp;
                        for(int i=0;i<array.length();i++){
                        	String id = array.getJSONObject(i).getString("hCharaId");
                        	String name = array.getJSONObject(i).getString("charaName");
                        	temp = new ExpandListEntity(name,id);
                        	itemsSpe.add(temp);
                        }
                        sendToHandler(1,"提交成功");
                    }else{
                    	sendToHandler(0,jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                	e.printStackTrace();
                	sendToHandler(0,"数据解析异常!");
                }
            }
        });
	}
	
	/**
	 * Always posts a type of "0". On code "1" it fills itemsConfig from HAId and Name, then posts
	 * what=3 so flow_config is redrawn.
	 */
	private void loadAllocation() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("type","0");
        AsyncRunner.getInstance().request(Contacts.HOUSE_ALLOCATION, "POST", mHashMap.entrySet(), new AsyncListener() {
            @Override
            public void onException(Object exceptionInfo) {
            	sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
            }

            @Override
            public void onComplete(String values) {
            	MyApplication.getInstance().logout(values);
				
                try {
					JSONObject jsonObject = new JSONObject(values);
					if(jsonObject.getString("code").equals("1")){
                        itemsConfig = new ArrayList<ExpandListEntity>();
                        JSONArray array = jsonObject.getJSONArray("houseAllocationList");
                        ExpandListEntity temp;
                        for(int i=0;i<array.length();i++){
                        	String id = array.getJSONObject(i).getString("HAId");
                        	String name = array.getJSONObject(i).getString("Name");
                        	temp = new ExpandListEntity(name,id);
                        	itemsConfig.add(temp);
                        }
                        sendToHandler(3,"提交成功");
                    }else{
                    	sendToHandler(0,jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                	e.printStackTrace();
                	sendToHandler(0,"数据解析异常!");
                }
            }
        });
	}

	/**
	 * 接收来自线程的消息并根据消息来更新页面
	 */
    private Handler handler = new Handler() {
        // The handler is created while the activity is constructed, so it is tied to the main
        // thread's looper. That lets callbacks from the network layer update views safely through
        // sendToHandler.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            
            // For what=0, msg.obj carries the toast text set by sendToHandler.
            case 0://用于提示的信息的处理方式
                Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
                break;
                
            case 1:
            	updateViews(flow_spe, itemsSpe);
            	break;
            	
            case 3:
            	updateViews(flow_config, itemsConfig);
            	break;
            default:
                break;
            }
        }
    };
    /**
	 * 切换界面信息的发送
	 * 
	 * @param action
	 *            类型，0提示，1更新特色信息，3更新配置信息
	 * @param message
	 *            提示信息
	 */
	public void sendToHandler(int action, String message) {
		// obtainMessage takes a message from the shared pool instead of allocating a new one. The
		// string travels in obj and the action code in what.
		Message msg = handler.obtainMessage();
		msg.what = action;
		msg.obj = message;
		handler.sendMessage(msg);
	}

    
    /**
     * Removes all children and re-inflates one item per entry, so it can be called again after any
     * change to the list. A null list leaves the layout untouched.
     */
    private void updateViews(FlowLayout flowLayout,List<ExpandListEntity> itemsList) {
		if(itemsList!=null){
			flowLayout.removeAllViews();
			// density stays 1, so the widths and margins below are plain dp values converted by
			// dip2px.
			float density = 1;
			float leftMargin = 0,rightMargin = 10,topMargin = 10;
			for(int j=0;j<itemsList.size();j++){
				View newView = LayoutInflater.from(HouseClassifyActivity.this).inflate(com.dravanix.activity.R.layout.adapter_house_radio, null);
				TextView tv_item = (TextView)newView.findViewById(com.dravanix.activity.R.id.tv_radio_item);
				LinearLayout ll_root = (LinearLayout)newView.findViewById(R.string.nsdk_string_dl_state_net_error);
				ImageView iv_check = (ImageView) newView.findViewById(com.dravanix.activity.R.id.iv_check);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				// item width grows with the length of its name
				if(itemsList.get(j).getItemName().length() == 1){
					params.width = DataUtil.dip2px(context, 50*density);
				}else if(itemsList.get(j).getItemName().length() == 2){
					params.width = DataUtil.dip2px(context,65*density);
				}else if(itemsList.get(j).getItemName().length() == 3){
					params.width = DataUtil.dip2px(context,80*density);
				}if(itemsList.get(j).getItemName().length() == 4){
					params.width = DataUtil.dip2px(context,95*density);
				}
				
				params.leftMargin = DataUtil.dip2px(context,leftMargin);
				params.rightMargin = DataUtil.dip2px(context,rightMargin);
				params.topMargin = DataUtil.dip2px(context,topMargin);
				ll_root.setLayoutParams(params);
				tv_item.setText(itemsList.get(j).getItemName());
				// A checked item shows red text, a red rounded background and a visible check
				// icon. An unchecked item shows black text, a gray background and no icon.
				if(itemsList.get(j).getIsChecked()){
					tv_item.setTextColor(context.getResources().getColor(com.dravanix.activity.R.color.red));
					ll_root.setBackgroundResource(com.dravanix.activity.R.drawable.round_red);
					iv_check.setVisibility(View.VISIBLE);
				}else{
					tv_item.setTextColor(context.getResources().getColor(com.dravanix.activity.R.color.black));
					ll_root.setBackgroundResource(com.dravanix.activity.R.drawable.round_gray);
					iv_check.setVisibility(View.GONE);
				}
				flowLayout.addView(newView);
			}
		}
	
	}

}
