/*
 * Holds one ranking row (rank, user name, reward and a number) as plain strings stored and
 * returned unchanged. Sorting these strings directly would put "10" before "2", so callers must
 * parse rank to order rows.
 */
package com.brinetro.bean;

public class RankingReward {
	private String rank;
	private String userName;
	private String reward;
	private String num;

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getRank() {
		return this.rank;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return this.userName;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}

	public String getReward() {
		return this.reward;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getNum() {
		return this.num;
	}
}
