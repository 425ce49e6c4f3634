package com.brinetro.util;

import com.welretor.util.data.DataUtil;

/**
 * 请求签名: 各参数依次拼接 (null 记为 "") 后取 MD5.
 */
public class MD5Util {

	public static String createSign(Object... parts) {
		// The parts are passed on in the given order, so reordering the arguments changes the
		// input to createMD5Data.
		return new DataUtil().createMD5Data(parts);
	}
}
