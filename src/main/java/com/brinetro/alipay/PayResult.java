/*
 * Splits an Alipay result string on ';' and keeps the text inside the braces of the resultStatus
 * and result entries. Other entries are ignored. Both fields stay null for empty input or when
 * their entry is absent.
 */
package com.brinetro.alipay;

import android.text.TextUtils;

/**
 * 支付宝 PayTask.pay 的返回串，形如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		String[] resultParams = rawResult.split(";");
		for (String resultParam : resultParams) {
			if (resultParam.startsWith("resultStatus={")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result={")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Cuts at the last '}'. For example, resultStatus={9000} has its prefix length at 14 and
		// end at 18, so substring(14, 18) gives 9000.
		int end = content.lastIndexOf("}");
		if (end < prefix.length()) {
			return "";
		}
		return content.substring(prefix.length(), end);
	}

	/**
	 * "9000" 支付成功，"8000" 结果确认中，其他为失败
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
