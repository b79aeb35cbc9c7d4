// Billing stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): answers unpaid (resultStatus 6001, user cancelled) unless a test's own call to answerPaid(true) makes it answer paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean paid;

	public PayTask(Activity activity) {
	}

	/** 只供测试调用 */
	public static void answerPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	public String getVersion() {
		return "stand-in";
	}

	/** 阻塞调用，在工作线程里执行 */
	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
