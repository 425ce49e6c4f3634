/*
 * Runs a shake-to-draw screen: shaking the phone asks a server for a points award, limited to a
 * daily number of tries. onActivityCreated gets the sensor and vibrator services, builds the
 * views, sound and dialog, then asks the server for today's remaining count. While resumed, an
 * accelerometer listener looks for a shake; a shake vibrates, animates, sets isShark and posts
 * SENSOR_SHAKE. The handler then either refuses, when no tries are left, or sends the draw request
 * 2 seconds later. Every network and sensor result reaches the views only through sendToHandler
 * and the handler, and isShark is cleared again by errors or by the dialog's close callback.
 */
package com.brinetro.activity.my;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinetro.activity.NearbyActivity;
import com.brinetro.application.MyApplication;
import com.brinetro.dialog.SharkDialog;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataUtil;
import com.brinetro.util.DateUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.dravanix.activity.R;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class SharkActivity extends Fragment implements View.OnClickListener, SharkDialog.SharkDialogCallback {

	private final static float GRAVITY_S = 8.1F;// 摇动判定阈值，去除重力后x,y,z任一轴的加速度超过此值即视为摇动
	/**
	 * 0x15 is 21, so this is the message handled by case 21, which redraws the count after it is
	 * loaded.
	 */
	private final static int GET_COUNT = 0x15;
	/**
	 * 0xa is 10; the sensor listener posts it once per accepted shake.
	 */
	private final static int SENSOR_SHAKE = 0xa;
	private TextView count;
	private RelativeLayout goLayout;
	private RelativeLayout vRecord;
	private ImageView cicle;
	private ImageView hand;
	private Vibrator vibrator;
	private SensorManager sensorManager;// 管理器
	/**
	 * Pixel size for 16dp, set in initUIData and written into the HTML font markup of the count
	 * text.
	 */
	int textsize=0;

	/**
	 * Tries left today: it starts at 3, the server value is clamped to 0..3, and it drops by one
	 * on each successful draw.
	 */
	int count_number = 3;
	/**
	 * Set only by a code "1" draw reply; the dialog shows it in cases 0 and 1.
	 */
	private String score = "0";
	
	// 旋转动画
	Animation rotate, shark;

	/**
	 * Lets one shake start only one request. The listener sets it; case 2, the no-tries branch and
	 * onCloseBtnClick clear it, while cases 0 and 1 leave it set until the dialog is closed.
	 */
	boolean isShark = false;

	/**
	 * Runs on the looper of the thread that built the fragment, so views and count_number are
	 * changed in one place, whichever thread the callbacks come from.
	 */
	Handler handler = new Handler() {

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Server code -100: the dialog opens in mode 1, the count is left as it is, and score
			// keeps whatever the last success stored.
			case 0:
				sound.play(money, 1.0f, 1.0f, 0, 0, 1.0f);
				sDialog.setContent(1, score);

				sDialog.show();
				break;
			// Successful draw: the dialog opens in mode 0 with the new score, the circle animation
			// stops, and one try is used.
			case 1:
				sound.play(money, 1.0f, 1.0f, 0, 0, 1.0f);
				sDialog.setContent(0, score);
				sDialog.show();
				rotate.cancel();
				// Guarded so the count never goes below zero.
				if (count_number>0) {
					count_number--;
				}
				
				count.setText(Html.fromHtml("<font color='white' style='font-size:"+textsize+"px;'><small><small>您今天还有</small></small></font>"+count_number+"" +
						"<font color='white' size='"+textsize+"'><small><small>次机会</small></small></font>"));
				// The key joins "shark_count", today's date as yyyyMMdd and the userId, so the
				// stored count is kept per user and per day.
				MyApplication.getInstance().getSharedPreferences()
				.setInt("shark_count"+DateUtil.Date2String(new Date(), "yyyyMMdd")+MyApplication.getInstance().getSharedPreferences().getString("userId"), count_number);
				break;
			// Error text from a failed request or a parse error; clearing isShark lets the next
			// shake try again.
			case 2:
				ToastUtil.showToast(getActivity(), msg.obj.toString());
				isShark = false;
				break;
			case 21:
				count.setText(Html.fromHtml("<font color='white' style='font-size:"+textsize+"px;'><small><small>您今天还有</small></small></font>"+count_number+"" +
						"<font color='white' size='"+textsize+"'><small><small>次机会</small></small></font>"));
				break;

			case SENSOR_SHAKE:
				// No tries left: nothing is requested, zero is saved under today's key, and
				// shaking is re-enabled.
				if (count_number <= 0) {
					rotate.cancel();
					count_number = 0;
					Toast.makeText(getActivity(), "亲，您今天的次数用光了，请明天再来吧", Toast.LENGTH_SHORT).show();
					count.setText(Html.fromHtml("<font color='white' style='font-size:"+textsize+"px;'><small><small>您今天还有</small></small></font>"+count_number+"" +
							"<font color='white' size='"+textsize+"'><small><small>次机会</small></small></font>"));
					MyApplication.getInstance().getSharedPreferences()
					.setInt("shark_count"+DateUtil.Date2String(new Date(), "yyyyMMdd")+MyApplication.getInstance().getSharedPreferences().getString("userId"), count_number);
					isShark = false;

				} else {
					// The draw is sent 2 seconds after the shake. isShark stays true in that time,
					// so any further shakes are ignored.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							requestService();
						}

					}, 2000);
				}
				break;

			default:
				break;
			}

		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_shark, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These are set before onResume registers the listener; registSensor and unRegistSensor do
		// nothing while sensorManager is null.
		sensorManager = (SensorManager) getActivity().getSystemService(getActivity().SENSOR_SERVICE);
		vibrator = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);
		initUI();
	};

	private void initUI() {
		count = (TextView) this.getView().findViewById(R.id.tv_rock_number);
		cicle = (ImageView) this.getView().findViewById(R.id.iv_rock_light);
		hand = (ImageView) this.getView().findViewById(R.id.iv_rock_hand);
		vRecord = (RelativeLayout) this.getView().findViewById(R.id.record_layout);
		vRecord.setOnClickListener(this);
		goLayout = (RelativeLayout) this.getView().findViewById(R.id.go_shop);
		goLayout.setOnClickListener(this);
		// money holds the sound id that load returns; cases 0 and 1 play it.
		sound = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
		money = sound.load(getActivity(), com.baidu.navisdk.R.dimen.nsdk_header_footer_left_right_padding, 1);
		sDialog = new SharkDialog(getActivity());
		sDialog.setCallback(this);
		// Back-press can't dismiss the dialog. onCloseBtnClick, which gets here through
		// setCallback, is what clears isShark after a result.
		sDialog.setCancelable(false);
		initUIData();
	}

	private void initUIData() {
		textsize=DataUtil.dip2px(getActivity(), 16);
		rotate = AnimationUtils.loadAnimation(getActivity(), com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_in_top);
		shark = AnimationUtils.loadAnimation(getActivity(), com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left);
		// This runs last because case 21 reads textsize, which must already be set.
		httpGetCount();

	}
	
	
	/**
	 * Posts loginSign, userId and a sign built from both. On code "1" it reads count, clamps it (5
	 * becomes 3, -1 becomes 0) and posts GET_COUNT. Any other code posts the server message to
	 * case 2, and a parse failure posts a fixed error.
	 */
	private void httpGetCount(){
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign") + MyApplication.getInstance().getSharedPreferences().getString("userId")));
		AsyncRunner.getInstance().request(Contacts.IP_ADDRESS+"AppShake/getScoreStatus.do", "POST", mHashMap.entrySet(), new AsyncListener() {
			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(2, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}

			@Override
			public void onComplete(String values) {
				MyApplication.getInstance().logout("the httpGetCount is:"+ values);
				try {
				JSONObject jsonObject = new JSONObject(values);
				if (jsonObject.getString("code").equals("1")) {
						count_number = jsonObject.getInt("count");
						if(count_number<0){
							count_number=0;
						}else if(count_number>3){
							count_number=3;
						}
					sendToHandler(GET_COUNT, "");
				}else{
					sendToHandler(2, jsonObject.getString("message"));
				}
				} catch (Exception e) {
					e.printStackTrace();
					sendToHandler(2, "数据解析异常!");
				}
			}
		});
	}
	/**
	 * Takes a Message from the handler's pool and carries the string as obj; handlers call
	 * obj.toString(), so msg should not be null.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = msg;
		handler.sendMessage(message);

	}
	
	/**
	 * Shared by both click branches, though the record branch declares a local intent that hides
	 * this field.
	 */
	Intent intent;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record_layout:
			// "".equals is checked first, so a null loginSign gives no exception; either empty or
			// null sends the user to log in instead of to the record screen.
			if("".equals(MyApplication.getInstance().getSharedPreferences().getString("loginSign"))||MyApplication.getInstance().getSharedPreferences().getString("loginSign")==null){
				intent=new Intent(getActivity(), LoginActivity.class);  
					startActivity(intent);
				}else{
					Intent intent = new Intent(getActivity(), SharkRecordActivity.class);
					startActivity(intent);
					}
			break;
		case R.id.go_shop:
			intent = new Intent(getActivity(), NearbyActivity.class);
			startActivity(intent);
			// The host activity is finished after NearbyActivity starts.
			getActivity().finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the draw with terminal and model ids plus login data. score is stored in the callback
	 * before message 1 is posted, so the handler reads the new value. Code "-100" goes to case 0
	 * and any other code to case 2.
	 */
	public void requestService() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"), MyApplication.getInstance().getSharedPreferences().getString("userId")));
		AsyncRunner.getInstance().request(Contacts.SHARK, "POST", mHashMap.entrySet(), new AsyncListener() {
			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(2, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}

			@Override
			public void onComplete(String values) {
				try {
					MyApplication.getInstance().logout("shark---" + values);
					JSONObject jsonObject = new JSONObject(values);
					if (jsonObject.getString("code").equals("1")) {
						score = jsonObject.getString("score");
						sendToHandler(1, "成功");
					}else if("-100".equals(jsonObject.getString("code"))){
						sendToHandler(0, jsonObject.getString("message"));
					}else{
						sendToHandler(2, jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendToHandler(2, "数据解析异常!");
				}
			}
		});
	}
	private void startAnim() {// 开始摇一摇手机动画
		MyApplication.getInstance().logout("start---anim");
		cicle.startAnimation(rotate);
		hand.startAnimation(shark);
	}

	/**
	 * Registered on resume and dropped on pause, so shakes count only while the fragment is in
	 * front.
	 */
	@Override
	public void onResume() {
		super.onResume();
		registSensor();
	}

	@Override
	public void onPause() {
		super.onPause();
		unRegistSensor();
	}
	
	// 声音池 摇一摇
	SoundPool sound;
	SharkDialog sDialog;
	int money;

	public void registSensor() {
		if (sensorManager != null) {// 注册监听器
			sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
			// 第一个参数是Listener，第二个参数是所得传感器类型，第三个参数值获取传感器信息的频率
		}
	}

	public void unRegistSensor() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorEventListener);// 取消监听器
		}
	}

	/**
	 * gravity is a low-pass estimate (0.8 old, 0.2 new) kept between events from a zero start;
	 * linear_s is each axis's distance from it. For a phone at rest reading 9.8 on z, the first
	 * event gives gravity 1.96 and distance 7.84, below 8.1, so starting up does not count as a
	 * shake.
	 */
	private SensorEventListener sensorEventListener = new SensorEventListener() {
		double[] gravity = new double[3];// 用来存放加速度的数组
		double[] linear_s = new double[] { 0.00f, 0.00f, 0.00f };

		public void onSensorChanged(SensorEvent event) {
			gravity[0] = 0.8f * gravity[0] + 0.19999999f * event.values[0]; // 获得X轴加速度
			gravity[1] = 0.8f * gravity[1] + 0.19999999f * event.values[1]; // 获得Y轴加速度
			gravity[2] = 0.8f * gravity[2] + 0.19999999f * event.values[2]; // 获得Z轴加速度
			linear_s[0] = Math.abs(event.values[0] - gravity[0]);// 减去重力G的值
			linear_s[1] = Math.abs(event.values[1] - gravity[1]);
			linear_s[2] = Math.abs(event.values[2] - gravity[2]);

			// Example: with gravity settled at 9.8, a z reading of 18.0 makes gravity 11.44 and
			// the distance 6.56, which is not a shake; a reading of 20.0 gives 7.84 and is still
			// below. On an axis settled near 0, a jump to 10.2 gives 2.04 and 8.16, which is a
			// shake.
			if (linear_s[0] > GRAVITY_S || linear_s[1] > GRAVITY_S || linear_s[2] > GRAVITY_S) {
				// 满足条件则会执行
				if (!isShark) {
					try {

						// On the listener's thread: a 150 ms wait, a 250 ms vibration, the
						// animations, a 350 ms wait, then a second vibration.
						try {
							Thread.sleep(150);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						vibrator.vibrate(250);
						startAnim();

						try {
							Thread.sleep(350);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						vibrator.vibrate(250);
					} catch (Exception e) {
					}
					// Set before SENSOR_SHAKE is posted, so the handler and later events see the
					// shake as already taken.
					isShark = true;
					sendToHandler(SENSOR_SHAKE, "");
				}

			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	/**
	 * SharkDialog callback; clearing the flag turns shake detection back on after a result.
	 */
	@Override
	public void onCloseBtnClick() {
		isShark = false;
		
	}
}
