/*
 * Scans QR codes from the live camera preview and acts on the decoded text. Once the preview
 * surface exists the camera is opened, and each frame is requested with a one-shot callback. The
 * frame is decoded on a worker thread and the outcome is posted to the main-thread handler, which
 * either re-arms the callback for another frame or passes the text to handleResult. The decoding
 * flag keeps at most one frame in flight, and the camera is released when the surface goes away or
 * the activity pauses.
 */
package com.brinetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.brinetro.activity.nearby.LiveServiceActivity;
import com.brinetro.activity.nearby.ProductActivity;
import com.brinetro.application.MyApplication;
import com.brinetro.util.ToastUtil;
import com.dravanix.activity.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫一扫: 相机预览的每一帧交给 zxing 解码.
 * isReg=1 (注册页): 返回 "result" (用户/商家ID, 无法识别为 "aaa") 与 "extra";
 * isReg=2 (首页): 商家二维码打开商家页面.
 */
public class ScanActivity extends Activity implements View.OnClickListener,
		SurfaceHolder.Callback, Camera.PreviewCallback {

	private Button back_btn;
	private SurfaceView preview_view;
	private Camera camera;
	private int isReg;
	/**
	 * True from the moment a frame is handed to a worker thread until the handler receives its
	 * outcome; frames that arrive in between are dropped.
	 */
	private boolean decoding = false;
	/**
	 * Shared by every decode; only one worker uses it at a time because the decoding flag admits
	 * one frame.
	 */
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_scan);
		// Defaults to 2, so a caller that passes no isReg gets the shop-opening behaviour.
		isReg = getIntent().getIntExtra("isReg", 2);
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		preview_view.getHolder().addCallback(this);
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
		} catch (Exception e) {
			camera = null;
		}
		// 没有相机或无权限时只提示, 页面保持
		if (camera == null) {
			ToastUtil.showToast(this, "无法打开相机");
			return;
		}
		try {
			// Rotates only the on-screen preview for portrait display; the frame bytes passed to
			// onPreviewFrame keep the sensor orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// Asks for just the next frame. Later frames come only when the handler re-arms this
			// after a failed decode, or when handleResult does after an unusable code.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			ToastUtil.showToast(this, "无法打开相机");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	private void closeCamera() {
		if (camera != null) {
			// Callbacks are detached before stopping and releasing, so no frame reaches a released
			// camera. Nulling the field lets the handler and later calls see that the camera is
			// gone.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 每次取一帧, 在子线程解码; 没解出来再取下一帧
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		if (decoding || data == null || cam == null) {
			return;
		}
		// Read here, before the worker starts, because the width and height describe the byte
		// layout of this exact frame.
		final Camera.Size size = cam.getParameters().getPreviewSize();
		decoding = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String text = decode(data, size.width, size.height);
				Message message = handler.obtainMessage();
				// what 0 means nothing was decoded and another frame should be tried; 1 carries
				// the decoded text in obj.
				message.what = text == null ? 0 : 1;
				message.obj = text;
				handler.sendMessage(message);
			}
		}).start();
	}

	private String decode(byte[] data, int width, int height) {
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
					0, 0, width, height, false);
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (Exception e) {
			// Any failure, including no code found in the frame, comes back as null, so the caller
			// simply retries with the next frame.
			return null;
		} finally {
			// Clears the reader's state after every attempt, whether it succeeded or not, so the
			// next frame starts fresh.
			reader.reset();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cleared on the main thread before re-arming, so the next frame delivered is
			// accepted.
			decoding = false;
			switch (msg.what) {
			case 0:
				// The camera may have been closed while the worker was decoding.
				if (camera != null) {
					camera.setOneShotPreviewCallback(ScanActivity.this);
				}
				break;
			case 1:
				handleResult(msg.obj.toString());
				break;
			}
		}
	};

	/**
	 * 二维码内容为 IP_ADDRESS+"reg?u="+Base64(userId) (用户) 或 IP_ADDRESS+"reg?s="+Base64(shopId)
	 * [+"&house"] (商家, 带 house 的是生活服务商家)
	 */
	public void handleResult(String text) {
		MyApplication.getInstance().logout("scan--" + text);
		String id = null;
		String extra = "";
		boolean isShop = false;
		int index = text.indexOf("reg?u=");
		if (index < 0) {
			index = text.indexOf("reg?s=");
			isShop = index >= 0;
		}
		if (index >= 0) {
			// Both markers are 6 characters long, so value starts right after the "=". For
			// example, "...reg?s=XYZ&house" gives value "XYZ", extra "house" and isShop true.
			String value = text.substring(index + 6);
			int and = value.indexOf("&");
			if (and >= 0) {
				extra = value.substring(and + 1);
				value = value.substring(0, and);
			}
			try {
				// A value that is not valid Base64 leaves id null, which is then treated the same
				// as an unreadable code.
				id = new String(Base64.decode(value, Base64.DEFAULT), "UTF-8").trim();
			} catch (Exception e) {
				id = null;
			}
		}
		if (isReg == 1) {
			Intent intent = new Intent();
			intent.putExtra("result", id == null || id.length() == 0 ? "aaa" : id);
			intent.putExtra("extra", extra);
			// In registration mode every scan, recognised or not, returns to the caller with
			// RESULT_CANCELED and the two extras.
			setResult(RESULT_CANCELED, intent);
			finish();
			return;
		}
		// Home-page mode accepts only shop codes; user codes and unreadable text show a toast and
		// re-arm scanning.
		if (id == null || id.length() == 0 || !isShop) {
			ToastUtil.showToast(this, "无法识别此商家信息");
			if (camera != null) {
				camera.setOneShotPreviewCallback(this);
			}
			return;
		}
		Intent intent;
		// The "house" suffix opens the life-service page, which takes the id as "shopId"; other
		// shops open the product page with the id under "shop_id".
		if ("house".equals(extra)) {
			intent = new Intent(this, LiveServiceActivity.class);
			intent.putExtra("shopId", id);
		} else {
			intent = new Intent(this, ProductActivity.class);
			intent.putExtra("shop_id", id);
		}
		intent.putExtra("isScan", true);
		startActivity(intent);
		finish();
	}
}
