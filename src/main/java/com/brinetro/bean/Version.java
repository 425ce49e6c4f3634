/*
 * Holds one version description: an int version number, a name, a message and a download path.
 * version defaults to 0 until set, so an unset instance compares lower than any positive version
 * code.
 */
package com.brinetro.bean;

/**
 * 服务器上的版本：version 与本机 versionCode 比较。
 */
public class Version {

	private int version;
	private String versionName;
	private String versionMessage;
	private String downLoadPath;

	public void setVersion(int version) {
		this.version = version;
	}

	public int getVersion() {
		return version;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionMessage(String versionMessage) {
		this.versionMessage = versionMessage;
	}

	public String getVersionMessage() {
		return versionMessage;
	}

	public void setDownLoadPath(String downLoadPath) {
		this.downLoadPath = downLoadPath;
	}

	public String getDownLoadPath() {
		return downLoadPath;
	}
}
