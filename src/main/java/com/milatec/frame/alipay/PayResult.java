/*
 * Parses the semicolon-separated result string from the Alipay SDK and keeps only the resultStatus
 * value, which stays null when the input is empty or no segment starts with that key.
 */
package com.milatec.frame.alipay;

import android.text.TextUtils;

/**
 * 解析支付宝SDK返回的结果串：resultStatus={...};memo={...};result={...}
 */
public class PayResult {

	private String resultStatus;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Takes the text between "key={" and the last "}", so "resultStatus={9000}" yields 9000.
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	/** 9000 支付成功，8000 处理中，其他为失败 */
	public String getResultStatus() {
		return resultStatus;
	}
}
