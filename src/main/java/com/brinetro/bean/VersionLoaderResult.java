/*
 * Holds an int version number, name, message and download path, each with a setter and getter. An
 * unset version reads as 0.
 */
package com.brinetro.bean;

/**
 * getVersion.do 的解析结果。
 */
public class VersionLoaderResult {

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
