/*
 * Singleton that copies prepay fields from a PayWxEntity into a WeChat PayReq and signs them with
 * SHA-1 over the parameters in alphabetical name order. It then registers the app id with the API
 * and sends the request.
 */
package com.brinetro.util;

import com.brinetro.bean.PayWxEntity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.security.MessageDigest;

/**
 * 微信支付: 由服务器返回的预支付信息生成 PayReq 并发给微信.
 * 支付结果由 wxapi.WXPayEntryActivity 写入 MyApplication.WXPAY.
 */
public class WXPayInstance {

	private static WXPayInstance instance = new WXPayInstance();

	private WXPayInstance() {
	}

	public static WXPayInstance getInstance() {
		return instance;
	}

	public void sendPayReq(IWXAPI api, PayWxEntity entity) {
		PayReq req = new PayReq();
		req.appId = entity.getAppid();
		req.partnerId = entity.getPartnerid();
		req.prepayId = entity.getPrepayId();
		req.nonceStr = entity.getNoncestr();
		req.timeStamp = entity.getTimestamp();
		// The signature is computed from this prefixed value, so the prefix must be set before
		// signing.
		req.packageValue = "Sign=" + entity.getPackageValue();
		// 签名: 各参数按名称排序后以 & 连接, 取 SHA1
		req.sign = sha1("appid=" + req.appId
				+ "&appkey=" + entity.getAppkey()
				+ "&noncestr=" + req.nonceStr
				+ "&package=" + req.packageValue
				+ "&partnerid=" + req.partnerId
				+ "&prepayid=" + req.prepayId
				+ "&timestamp=" + req.timeStamp);
		// Registers the app id taken from the server response before the request is sent.
		api.registerApp(req.appId);
		api.sendReq(req);
	}

	private String sha1(String str) {
		StringBuilder hex = new StringBuilder();
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			for (byte b : digest.digest(str.getBytes("UTF-8"))) {
				// Each byte becomes two lowercase hex digits, giving 40 characters for SHA-1. If
				// hashing throws, the trace prints and the text built so far is returned.
				hex.append(String.format("%02x", b));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hex.toString();
	}
}
