/*
 * Holds a context and the prepay data. genPayReq then creates an IWXAPI for the data's app id and
 * passes both to WXPayInstance to send.
 */
package com.brinetro.wxpay;

import android.content.Context;

import com.brinetro.bean.PayWxEntity;
import com.brinetro.util.WXPayInstance;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付：用服务器返回的预支付信息向微信发起支付，结果由 wxapi.WXPayEntryActivity 写入 MyApplication.WXPAY。
 */
public class PayUtil {

	private Context context;
	private PayWxEntity payWxEntity;

	public PayUtil(Context context, PayWxEntity payWxEntity) {
		this.context = context;
		this.payWxEntity = payWxEntity;
	}

	/**
	 * 生成 PayReq 并发给微信（签名与发送见 WXPayInstance）
	 */
	public void genPayReq() {
		// A new API object is created on every call.
		IWXAPI api = WXAPIFactory.createWXAPI(context, payWxEntity.getAppid());
		WXPayInstance.getInstance().sendPayReq(api, payWxEntity);
	}
}
