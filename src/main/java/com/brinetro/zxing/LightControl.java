package com.brinetro.zxing;

import android.hardware.Camera;

/**
 * 描述:闪光灯控制
 */
public class LightControl {
	boolean m_isOn;
	Camera m_Camera;
	public LightControl()
	{
		m_isOn=false;
	}
	public boolean getIsOn()
	{
		return m_isOn;
	}
	/**
	 * Turning the torch on or off fails silently; m_isOn is updated only when the call
	 * succeeded.
	 */
	public void turnOn()
	{
		try
		{
		 m_Camera=CameraManager.get().getCamera();
		
		Camera.Parameters mParameters = m_Camera.getParameters();
		mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);//开启
		m_Camera.setParameters(mParameters);
		m_isOn=true;
		}catch(Exception ex)
		{}
	}
	
	public void turnOff()
	{
		try
		{
		 m_Camera=CameraManager.get().getCamera();
		
		Camera.Parameters mParameters = m_Camera.getParameters();
		mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);//关闭
		m_Camera.setParameters(mParameters);
		CameraManager.get().release();
		m_isOn=false;
		
		}catch(Exception ex)
		{}
	}
}
