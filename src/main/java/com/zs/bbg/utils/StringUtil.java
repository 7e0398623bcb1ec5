/*
 * Null-safe string checks.
 */
package com.zs.bbg.utils;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * null或空串
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 是否为手机号码：1开头的11位数字
	 */
	public static boolean isCellphone(String str) {
		// The second digit must be 3 to 9: "13812345678" passes, "12812345678" fails.
		return str != null && str.matches("^1[3-9]\\d{9}$");
	}
}
