/*
 * A Gallery that turns each fling into one onKeyDown step instead of a velocity-driven slide. It
 * shares a timeTask.timeCondition flag with HomeActivity. onScroll clears that flag to stop
 * auto-scrolling while the user drags, and a 5-second countdown started by the latest fling sets
 * it again. Positions past picUrls wrap back toward the start.
 */
package com.brinetro.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.brinetro.activity.nearby.HomeActivity;

/**
 * 
 * 描述:继承自Gallery的自定义画廊类，此类实现报告用户选择(和新的中央位置)
 * 支持滚动更新
 * 
 */
public class GuideGallery extends Gallery {
	private HomeActivity m_iact;
    private CountDownTimer countDown;
    private boolean isFling=false;
    public GuideGallery(Context context)
	{
		super(context);
	}
    public void setMainActivity(HomeActivity act)
	{
		m_iact=act;
	}
	
	public GuideGallery (Context context, AttributeSet attrs) {
		super(context, attrs);
    }
 
	public GuideGallery (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    /**
     * 
     * 描述: 收到用户触摸翻牌释放时调用
     * param e1:起始按下事件。
	 * param e2:当前运动事件。
	 * param velocityX:x轴方向上的初速度,以每秒像素为单位 
	 * param velocityY:y轴方向上的初速度，以每秒像素为单位
	 * 返回:true表示事件被使用
     */
    @Override
	public boolean onFling(MotionEvent e1,MotionEvent e2,float velocityX,float velocityY){
    	// Cancelling the running timer means only the latest fling's 5-second window can re-enable
    	// auto-scroll.
    	if(isFling){//断言定时器开启 
			countDown.cancel(); //复位定时器
			isFling=false;
		}
		countDown=new LooperCountDown(5000, 1000); //5秒
		countDown.start();
		isFling=true; 
		int kEvent;
		// Movements of 40 px or less either way pick the third code.
		if(isScrollingLeft(e1,e2)){
		    kEvent = 21;
		    //gallery向左翻动
		}else if(isScrollingLeft(e2, e1)){
		    kEvent = 22;
		    //gallery向右翻动
		}else{
		   kEvent = 8;
		}

		onKeyDown(kEvent,null);
		if(getSelectedItemPosition()==0){
			setSelection(0);
		}
		//超出图片数量时回绕到开头
		if(null!=m_iact && getSelectedItemPosition()>=m_iact.picUrls.size()){
			// With 4 URLs and position 5, the selection becomes 1.
			setSelection(getSelectedItemPosition()-m_iact.picUrls.size());
		}
		return true; 
	}
	/**
	 * 
	 * 描述：就否满足有滚动参数	
	 * param e1:事件
	 * param e2:事件
	 * 返回:true:满足
	 */
	private boolean isScrollingLeft(MotionEvent e1,MotionEvent e2){
		// True when the second event lies more than 40 px to the right of the first, so swapping
		// the arguments tests the opposite direction.
		return e2.getX() - e1.getX() > 40;
	}
    /**
     *  描述:当手指按在屏幕上使此滚动手势检测初始化事件的一部分。
     *  范围内的按下事件被称为移动事件(运动事件)
	 *	param e1 初始向下移动
	 *	param e2 当前移动事件
	 *	param distanceX 自上次调用以来沿x轴上的距离 
	 *	param distanceY 自上次调用以来沿y轴上的距离 
     */
    @Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if(null!=m_iact){
			m_iact.timeTask.timeCondition=false;//不自动滚动
		}
    	return super.onScroll(e1, e2, distanceX, distanceY);
    }

	/**
	 * onTick does nothing, and onFinish restores auto-scroll and clears isFling.
	 */
	class LooperCountDown extends CountDownTimer {
		public LooperCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onTick(long millisUntilFinished) {
		}
		@Override
		public void onFinish() {
			if(null!=m_iact){

				m_iact.timeTask.timeCondition=true;
			}//允许自动滚动图片
			isFling=false;
		}
	}

}
