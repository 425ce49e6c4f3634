/*
 * Lazily opens one shared Camera behind a synchronized singleton. get returns the single manager,
 * getCamera opens the default camera once and reuses it, and release closes it so the next
 * getCamera reopens it.
 */
package com.brinetro.zxing;

import android.hardware.Camera;

/**
 * 扫码用的摄像头，全局只有一个（LightControl 用它开关闪光灯）。
 */
public class CameraManager {

	private static CameraManager cameraManager;

	private Camera camera;

	private CameraManager() {
	}

	public static synchronized CameraManager get() {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
		return cameraManager;
	}

	/**
	 * 当前打开的摄像头，还没打开时打开后置摄像头
	 */
	public synchronized Camera getCamera() {
		if (camera == null) {
			camera = Camera.open();
		}
		return camera;
	}

	/**
	 * 释放摄像头，下次 getCamera 时重新打开
	 */
	public synchronized void release() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}
}
