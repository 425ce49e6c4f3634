// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory), the sign-in, share and pay service
// of the WeChat app. The WeChat app is not installed here: registering fails, and no request (a PayReq
// included) is taken, so nothing is ever paid through it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}

			// The only answer that can reach the app: a pay answer "cancelled by the user" (-2), so unpaid.
			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				BaseResp resp = new BaseResp() {
					@Override
					public int getType() {
						return ConstantsAPI.COMMAND_PAY_BY_WX;
					}
				};
				resp.errCode = -2;
				handler.onResp(resp);
				return true;
			}
		};
	}
}
