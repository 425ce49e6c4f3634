/*
 * Collects a housing appointment request (contact name, mobile, rent-or-buy choice, area, room
 * layout, price range and memo) and posts it to the server. onCreate wires the views, and
 * initListView fills the two-item type list. The area and room fields open picker screens, and
 * their results come back through onActivityResult into areaName, roomStr and the saved picker
 * positions. Submit runs checkData, shows the loading dialog and calls order, which sends the
 * request asynchronously. Its callbacks go through sendToHandler, so the handler dismisses the
 * dialog and shows the outcome on the thread that created it.
 */
package com.brinetro.activity.house;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.vg.list.CustomListView;
import com.custom.vg.list.OnItemClickListener;
import com.brinetro.adapter.HouseRadioAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.ExpandListEntity;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.util.StringUtil;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HouseMyYuyueActivity extends Activity implements View.OnClickListener{
	
	Button			back_btn,btn_submit;
	Loading			loading;
	
	private TextView		tv_unit,tv_area,tv_room;
	private CustomListView	lv_type;
	private EditText		et_mobile,et_name,et_remark,et_price1,et_price2;
	
	private HouseRadioAdapter adapter;
	private Context				context;
	private List<ExpandListEntity>	itemsType = new ArrayList<ExpandListEntity>(); // 租房 yuanjia  买房  wanyuan
	/**
	 * type holds the selected entry's id, "1" or "2". areaName and roomStr start empty, so order
	 * sends empty strings if a picker was never used.
	 */
	private String					type,loginSign,shopId,userId,areaName = "",roomStr = "";
	
	/**
	 * The room count is sent to the picker as room-1, a zero-based position, so the default of 1
	 * preselects position 0. hall and toilet are passed unchanged.
	 */
	private int		room = 1,hall = 0,toilet = 0;
	/**
	 * A value of -1 means no area has been picked yet. Both values are handed back to
	 * HouseSelectArea so it can restore the previous choice.
	 */
	private int		pos_parent = -1,pos_child = -1;
	/**
	 * These are request codes that tell the two picker results apart in onActivityResult.
	 */
	private final static int AREA = 52;
	private final static int ROOM = 53;
	
	
	/**
	 * Message what 0 means failure, with the text to show in obj, and what 1 means success. Both
	 * cases cancel the loading dialog shown on submit.
	 */
	@SuppressLint("HandlerLeak")
	private	Handler	handler = new Handler()	{
		@Override
		public	void	handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					ToastUtil.showToast(HouseMyYuyueActivity.this, msg.obj.toString());
					loading.cancel();
					break;
				case 1:
					loading.cancel();
					ToastUtil.showToast(HouseMyYuyueActivity.this, "预约成功");
					// After a successful appointment the screen closes.
					finish();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_myyuyue);
		context = this;
		loading = new Loading(context);
		// shopId comes from the launching intent and is passed through to the request and its
		// sign.
		shopId = getIntent().getStringExtra("shopId");
		userId = MyApplication.getInstance().getSharedPreferences().getString("userId");
		loginSign = MyApplication.getInstance().getSharedPreferences().getString("loginSign");
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		btn_submit = (Button) findViewById(R.id.bt_submit);
		et_mobile  = (EditText)findViewById(R.id.et_mobile);
		et_name    = (EditText)findViewById(R.id.et_name);
		et_remark  = (EditText)findViewById(R.id.et_remark);
		et_price1  = (EditText)findViewById(R.id.et_price1);
		et_price2  = (EditText)findViewById(R.id.et_price2);
		tv_unit    = (TextView)findViewById(R.id.tv_unit);
		tv_area    = (TextView)findViewById(R.id.tv_address);
		tv_room    = (TextView)findViewById(R.id.tv_room);
		lv_type    = (CustomListView)findViewById(R.id.lv_type);
		back_btn.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		tv_area.setOnClickListener(this);
		tv_room.setOnClickListener(this);
		initListView();
	}
	
	
	private void initListView(){
		// The field is replaced here, and the click listener reads ids from this same list, so
		// positions line up with the adapter's items.
		itemsType = new ArrayList<ExpandListEntity>();
		itemsType.add(new ExpandListEntity("租房", "1"));
		itemsType.add(new ExpandListEntity("买房", "2"));
		// type starts as the first entry's id, so submitting without tapping the list sends the
		// rent choice.
		type = "1";
		adapter = new HouseRadioAdapter(context,itemsType,0);
		lv_type.setAdapter(adapter);
		lv_type.setDividerHeight(0);
		lv_type.setDividerWidth(0);
		lv_type.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Position 0 gives type "1" and the unit 元, while position 1 gives type "2" and
				// the unit 万元.
				adapter.update(position);
				type = itemsType.get(position).getItemId();
				if(position == 0){
					tv_unit.setText("元");
				}else{
					tv_unit.setText("万元");
				}
			}
		});
	}
	
	/**
	 * Network callbacks call this method instead of touching views, so toast, dialog and finish
	 * all run inside handleMessage.
	 */
	public void sendToHandler(int what,String msg){
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj  = msg;
		handler.sendMessage(message);
	}
	
	
	/**
	 * The checks run in order, and the first one that fails shows its toast and stops the rest.
	 * The method returns true only when every check passes.
	 */
	private boolean checkData(){
		boolean boo = false;
		if (StringUtil.isEmpty(et_name.getText().toString())) {
			Toast.makeText(context, "请输入联系人姓名", Toast.LENGTH_SHORT).show();
		}else if (StringUtil.isEmpty(et_mobile.getText().toString())) {
			Toast.makeText(context, "请输入联系人手机号码", Toast.LENGTH_SHORT).show();
		}else if(!DataUtil.isCellPhone(et_mobile.getText().toString())){
			Toast.makeText(context, "输入手机号码无效，请重新输入", Toast.LENGTH_SHORT).show();
		}else if(!isInteger(et_price1.getText().toString()) || !isInteger(et_price2.getText().toString())){
			Toast.makeText(context, "请输入有效价格", Toast.LENGTH_SHORT).show();
		}else if(Integer.valueOf(et_price1.getText().toString()) > Integer.valueOf(et_price2.getText().toString())){
			Toast.makeText(context, "开始价格不能超过结束价格", Toast.LENGTH_SHORT).show();
		}else {
			boo = true;
		}
		return boo;
	}
	
	/**
	 * parseInt rejects empty text, spaces, decimals and values outside the int range, but it
	 * accepts a leading sign.
	 */
	private boolean isInteger(String s){
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps	:
				finish();
			break;
			case R.id.tv_address :
				Intent intent1 = new Intent(context,HouseSelectArea.class);
				intent1.putExtra("pos_parent", pos_parent);
				intent1.putExtra("pos_child",  pos_child);
				startActivityForResult(intent1, AREA);
				break;
			case R.id.tv_room :
				Intent intent2 = new Intent(context,HouseSelectActivity.class);
				intent2.putExtra("type", 1);
				intent2.putExtra("title", "选择户型");
				intent2.putExtra("pos1", room-1);
				intent2.putExtra("pos2", hall);
				intent2.putExtra("pos3", toilet);
				startActivityForResult(intent2, ROOM);
				break;
			case R.id.bt_submit :
				if(checkData()){
					// The dialog stays up until the handler gets a result from either the success
					// or the failure path.
					loading.show();
					order();
				}
			break;
		}
	}
	
		private void order(){
			HashMap<String, Object>	mHashMap = new HashMap<String, Object>();
			mHashMap.put("userId",		userId);
			mHashMap.put("shopId",		shopId);
			mHashMap.put("loginSign",	loginSign);
			mHashMap.put("mobile",		et_mobile.getText().toString());
			mHashMap.put("contactName",	et_name.getText().toString());
			mHashMap.put("memo",		et_remark.getText().toString());
			mHashMap.put("type",		type);
			mHashMap.put("areaName",	areaName);
			mHashMap.put("room",		roomStr);
			// The two prices are sent as one "low-high" string, for example 50 and 100 become
			// "50-100".
			mHashMap.put("price",		et_price1.getText().toString()+"-"+et_price2.getText().toString());
			// The sign is the MD5 of loginSign, userId, shopId, mobile and type joined in this
			// order. Changing the order or the set of values changes the sign.
			String sign  = MD5Util.createSign(loginSign+userId+shopId+et_mobile.getText().toString()+type);
			mHashMap.put("sign",		sign);
			AsyncRunner.getInstance().request(Contacts.HOUSE_ORDER,
					"POST",mHashMap.entrySet(), new AsyncListener() {
				@Override
				public void onException(Object exceptionInfo) {
					sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
				}
				@Override
				public void onComplete(String response) {
					try {
						// The raw response goes to the application before it is parsed.
						MyApplication.getInstance().logout(response);
						JSONObject jsonObject = new JSONObject(response);
						// A code of "1" counts as success. Any other code shows the server's
						// message, and a missing key throws, which the catch below handles.
						if (jsonObject.getString("code").equals("1")) {
							sendToHandler(1, "");
						}else{
							sendToHandler(0,jsonObject.getString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						sendToHandler(0, "数据解析异常!");
					}
				}
			});
		}
		
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case AREA :
			// -1 is Activity.RESULT_OK, so a cancelled picker keeps the previous area and
			// positions.
			if(resultCode == -1){
				areaName   = data.getStringExtra("areaName");
				tv_area.setText(areaName);
				pos_child  = data.getIntExtra("pos_child", -1);
				pos_parent = data.getIntExtra("pos_parent", -1);
			}
			break;
		case ROOM :
			if(resultCode == -1){
				// Missing extras default to 0. For example, room 2, hall 1 and toilet 1 give
				// "2室1厅1卫", which is both shown and sent as room.
				room  = data.getIntExtra("room", 0);
				hall  = data.getIntExtra("hall", 0);
				toilet  = data.getIntExtra("toilet", 0);
				roomStr = room+"室"+hall+"厅"+toilet+"卫";
				tv_room.setText(roomStr);
			}
			break;
		}
	}
	
}
