/*
 * Shows a map screen for choosing a nearby location and hands the chosen point back to the caller.
 * When the confirm view is tapped, the lat, lon and addressStr fields go back with result code 3
 * and the screen closes, but only once lat holds a non-empty value. Otherwise a toast is picked
 * from the address label's text. The back button just finishes the activity. The notify listener
 * and handler are empty, so no location data reaches the fields through them.
 */
package com.brinetro.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDNotifyListener;
import com.brinetro.application.MyApplication;
import com.brinetro.util.MyIcon;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.MyMapView;
import com.dravanix.activity.R;

// 选择附近的地址

public class NearbySelectMapActivity extends Activity {
	/**
	 * Static, so these two view references are shared by every instance of this activity and stay
	 * reachable after it is destroyed.
	 */
	static MyMapView mMapView = null;
	static TextView showAddr;
	public NotifyLister mNotifyer = null;
	/**
	 * Result code that the caller sees in onActivityResult when the confirm view returns a
	 * location.
	 */
	public static int RESULT_CODE = 3;

	public MyApplication app;
	Button back_btn;
	TextView yes;

	public String addressStr;
	public String lon = "", lat = "";

	public class NotifyLister extends BDNotifyListener {
		@Override
		public void onNotify(BDLocation mlocation, float distance) {
		}
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_nearby_select_map);
		showAddr = (TextView) findViewById(R.id.showAddr);
		MyIcon mi = new MyIcon(this);
		// Layers a MyIcon view over the inflated layout, sized to fill the whole window.
		getWindow().addContentView(mi,
				new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
						WindowManager.LayoutParams.FILL_PARENT));
		mMapView = (MyMapView) findViewById(R.id.bmapsView);
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NearbySelectMapActivity.this.finish();
			}
		});
		yes = (TextView) findViewById(R.id.yes);
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// "".equals(lat) is false for null, so a null lat falls through to the null check
				// and goes to the else branch, just as an empty one does.
				if (!"".equals(lat) && lat != null) {
					Intent i = new Intent();
					i.putExtra("lat", lat);
					i.putExtra("lon", lon);
					String type = getIntent().getExtras().getString("type");
					if(type.equals("near")){
					
					}
					i.putExtra("addressStr", addressStr);
					setResult(RESULT_CODE, i);
					// Logs the extras being returned, so the sent lat, lon and addressStr values
					// can be traced.
					MyApplication.getInstance().logout("发送："+i.getExtras().toString());
					finish();
				} else {
					// If the label still shows its initial text, the user is asked to change the
					// location before saving; any other text gets a positioning-in-progress toast.
					if (showAddr.getText().toString().equals("选择地点"))
						ToastUtil.showToast(NearbySelectMapActivity.this, "请更改位置后再保存");
					else
						ToastUtil.showToast(NearbySelectMapActivity.this, "正在定位");
				}
			}
		});
		initMapView();
		app = MyApplication.getInstance();
	}

	private void initMapView() {
		// Long-clickable so the map view can receive long presses.
		mMapView.setLongClickable(true);
	}
}
