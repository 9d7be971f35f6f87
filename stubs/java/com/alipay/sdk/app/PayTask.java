// Stand-in for Alipay's pay task: every payment comes back unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/** The result string pay() returns; only tests may change it. */
	public static String payResult = "resultStatus={4000};memo={支付未完成};result={}";

	public PayTask(Activity activity) {
	}

	public String pay(String payInfo, boolean showLoading) {
		return payResult;
	}
}
