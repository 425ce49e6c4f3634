// Stand-in for ShareSDK (cn.sharesdk.tencent.qzone.QZone): the QZone platform; its client app is not installed (see Platform).
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

	public static final String NAME = "QZone";

	public QZone(Context context) {
		super(context);
	}
}
