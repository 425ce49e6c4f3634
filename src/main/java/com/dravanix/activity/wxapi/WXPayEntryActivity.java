/*
 * WeChat starts this activity with a payment result intent. onCreate and onNewIntent both hand the
 * intent to the WeChat API, which calls onResp, and the activity then finishes.
 */
package com.dravanix.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brinetro.application.MyApplication;
import com.brinetro.util.Contacts;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调 (微信按 包名.wxapi.WXPayEntryActivity 调起).
 * 结果写入 MyApplication.WXPAY: 1 支付成功, 2 未支付 (失败或取消), 由发起支付的页面在 onResume 读取.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Contacts.WXAppId);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so getIntent returns the newest result.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Requests coming from WeChat are ignored.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Every response is passed to logout with its error code, whatever its type.
		MyApplication.getInstance().logout("WXPay--errCode:" + resp.errCode);
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// errCode 0 成功, -1 错误, -2 用户取消
			MyApplication.WXPAY = resp.errCode == 0 ? 1 : 2;
		}
		// Finishes after any response, payment or not, so the activity does not stay on screen.
		finish();
	}
}
