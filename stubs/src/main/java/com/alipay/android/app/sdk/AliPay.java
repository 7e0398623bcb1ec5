/*
 * Stand-in for the Alipay SDK: paying an order. Alipay is not rebuilt and no payment is made:
 * pay answers as when the user cancels, in the SDK's result text
 * resultStatus={code};memo={text};result={...} (code 6001). Nothing is posted to the handler.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	public static final String RESULT_CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";

	private static String result = RESULT_CANCELLED;

	public AliPay(Activity activity, Handler handler) {
	}

	/** For tests only: sets the result text that pay returns from now on. */
	public static void setResultForTests(String resultText) {
		result = resultText;
	}

	/** Blocks until the payment ends and returns its result text. */
	public String pay(String orderInfo) {
		// orderInfo is never read; the text set last comes back for any order.
		return result;
	}
}
