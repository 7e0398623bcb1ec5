/*
 * Stand-in for the UnionPay payment plugin SDK: starting a payment. The UnionPay plugin is not
 * rebuilt: startPay answers that the plugin is not installed, installing it does nothing, and no
 * payment result (pay_result) is ever delivered, so the order stays unpaid.
 */
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {

	public static final int PLUGIN_NOT_FOUND = -1;

	/**
	 * No argument is read or checked.
	 */
	public static int startPay(Context context, String spId, String sysProvider, String tn,
			String mode) {
		return PLUGIN_NOT_FOUND;
	}

	public static void installUPPayPlugin(Context context) {
	}
}
