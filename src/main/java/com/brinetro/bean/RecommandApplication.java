/*
 * Carries one recommended application's name, picture URL, APK download URL and APK name as
 * strings, with a getter and setter for each.
 */
package com.brinetro.bean;

public class RecommandApplication {
	
	/**
	 * These fields are public, so callers can read or assign them directly as well as through the
	 * accessors.
	 */
	public String applicationName;
	public String applicationImage;	//picture url
	public String applicationURL;	//apk download url
	public String apkName;

	public String getApplicationName() {
		return applicationName;
	}
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}
	public String getApplicationImage() {
		return applicationImage;
	}
	public void setApplicationImage(String applicationImage) {
		this.applicationImage = applicationImage;
	}
	public String getApplicationURL() {
		return applicationURL;
	}
	public void setApplicationURL(String applicationURL) {
		this.applicationURL = applicationURL;
	}
	public String getApkName() {
		return apkName;
	}
	public void setApkName(String apkName) {
		this.apkName = apkName;
	}
}
