/*
 * Holds one sign-in reward result as three strings: the reward amount, a success indicator and the
 * sign-in time.
 */
package com.brinetro.bean;

public class Reward {
	
	private String reward;	//奖励兑吧币
	/**
	 * Kept as a String rather than a boolean, holding whatever text the setter received.
	 */
	private String sucess;	//是否成功
	private String time;	//签到时间
	
	public void setReward(String reward){
		this.reward = reward;
	}
	public String getReward(){
		return reward;
	}
	public void setSucess(String sucess){
		this.sucess = sucess;
	}
	public String getSucess(){
		return sucess;
	}
	public void setTime(String time){
		this.time = time;
	}
	public String getTime(){
		return time;
	}
}
