// Stand-in for ShareSDK (cn.sharesdk.tencent.qq.QQ): the QQ platform; its client app is not installed (see Platform).
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

	public static final String NAME = "QQ";

	public QQ(Context context) {
		super(context);
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
