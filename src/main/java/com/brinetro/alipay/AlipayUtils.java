/*
 * Builds and signs the Alipay mobile payment order string. setParams must run first to fill the
 * static merchant fields from the server reply. getOrderInfo then joins those fields with the
 * caller's subject, body and price into key="value" pairs separated by &. sign turns the finished
 * string into a Base64 RSA signature. Because the fields are static, every caller shares the
 * values from the most recent setParams.
 */
package com.brinetro.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import org.json.JSONObject;

/**
 * 支付宝移动支付（mobile.securitypay.pay）的订单串与签名。商户参数都来自服务器 PAY_ALIPAY 回复里的 core，
 * 应用里不存任何商户参数或密钥。
 */
public class AlipayUtils {

	// 商户PID
	private static String partner = "";
	// 商户收款账号
	private static String seller = "";
	// 商户订单号
	private static String outTradeNo = "";
	// 服务器异步通知地址
	private static String notifyUrl = "";
	// 商户私钥（PKCS8，Base64），core 里没有时为空，订单串不签名
	private static String rsaPrivate = "";

	/**
	 * 读取服务器给出的商户参数：partner、seller_id、out_trade_no、notify_url、rsa_private（都可缺省）。
	 */
	public static void setParams(JSONObject core) {
		// optString returns an empty string for a missing key, so an absent value becomes an empty
		// quoted field in the order string rather than null.
		partner = core.optString("partner");
		seller = core.optString("seller_id");
		outTradeNo = core.optString("out_trade_no");
		notifyUrl = core.optString("notify_url");
		rsaPrivate = core.optString("rsa_private");
	}

	/**
	 * 创建订单信息
	 */
	public static String getOrderInfo(String subject, String body, String price) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + partner + "\"";
		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + seller + "\"";
		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";
		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";
		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";
		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";
		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";
		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";
		return orderInfo;
	}

	/**
	 * 用商户私钥对订单信息做 RSA（SHA1WithRSA）签名，结果 Base64；没有私钥或签名失败时返回空串。
	 */
	public static String sign(String content) {
		// An empty key skips signing. The caller then gets the same empty string that any failure
		// below also returns.
		if (rsaPrivate.length() == 0) {
			return "";
		}
		try {
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(rsaPrivate, Base64.DEFAULT));
			PrivateKey priKey = KeyFactory.getInstance("RSA").generatePrivate(priPKCS8);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(priKey);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the whole signature on one line with no inserted line breaks.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 签名方式
	 */
	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
