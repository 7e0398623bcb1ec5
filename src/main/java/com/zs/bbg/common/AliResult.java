/*
 * Holds a payment result string in a static field and turns it into a status code and a message
 * through a fixed table, and splits delimited key=value text into a JSONObject. Both getters strip
 * every brace, then take the text from just past the length of "resultStatus=" up to the first
 * ";", so sResult must be set before either is called.
 */
package com.zs.bbg.common;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 阿里响应处理类
 * 
 */
public class AliResult extends Activity {

	/**
	 * 阿里支付结果
	 */
	public static String sResult;

	/**
	 * Maps each status code string to its message text; a code not listed here makes getResult
	 * return null.
	 */
	private final static Map<String, String> sError = new HashMap<String, String>();
	static {
		sError.put("9000", "操作成功");
		sError.put("4000", "系统异常");
		sError.put("4001", "数据格式不正确");
		sError.put("4003", "该用户绑定的支付宝账户被冻结或不允许支付");
		sError.put("4004", "该用户已解除绑定");
		sError.put("4005", "绑定失败或没有绑定");
		sError.put("4006", "订单支付失败");
		sError.put("4010", "重新绑定账户");
		sError.put("6000", "支付服务正在进行升级操作");
		sError.put("6001", "用户中途取消支付操作");
		sError.put("7001", "网页支付失败");
	}

	/**
	 * 获取阿里支付结果状态码
	 * 
	 * @return 返回结果状态码
	 */
	public static String getResultKey() {
		// Worked example: "resultStatus={9000};memo={}" becomes "resultStatus=9000;memo=",
		// startIndex is 13 and the first ";" is at 17, giving "9000". The text must begin with
		// "resultStatus=" and contain a ";", or substring throws.
		String result = AliResult.sResult;
		result = result.replace("{", "");
		result = result.replace("}", "");
		int startIndex = "resultStatus=".length();
		int endIndex = result.indexOf(";");
		result = result.substring(startIndex, endIndex);
		return result;
	}

	/**
	 * 获取阿里支付结果说明
	 * 
	 * @return 返回结果说明
	 */
	public static String getResult() {
		String result = AliResult.sResult;
		result = result.replace("{", "");
		result = result.replace("}", "");
		int startIndex = "resultStatus=".length();
		int endIndex = result.indexOf(";");
		result = result.substring(startIndex, endIndex);
		// Uses the same parsing as getResultKey before the table lookup.
		return sError.get(result);
	}

	/**
	 * 字符串转JSONObject
	 * 
	 * @param obj
	 *            字符串
	 * @param split
	 *            字符串的分隔符
	 * @return 返回JSONObject
	 */
	public static JSONObject string2JSON(String obj, String split) {
		JSONObject json = new JSONObject();
		try {
			// split takes a regular expression. Each piece's key is the text before its first "=",
			// and its value is everything after it, so "a=b=c" gives a -> "b=c". A piece with no
			// "=" throws, and the entries added before it are kept.
			String[] array = obj.split(split);
			for (int i = 0; i < array.length; i++) {
				String[] keysValue = array[i].split("=");
				String key = keysValue[0];
				String value = array[i]
						.substring((keysValue[0].length() + 1));
				json.put(key, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 获取两个标识直接的内容
	 * 
	 * @param content
	 *            全部的内容
	 * @param startTag
	 *            开始标识
	 * @param endTag
	 *            结束标识
	 * @return 返回包含在标识之间的内容
	 */
	private static String getContent(String content, String startTag,
			String endTag) {
		String result = content;
		int startIndex = content.indexOf(startTag) + startTag.length();
		try {
			if (endTag != null) {
				int endIndex = content.indexOf(endTag);
				result = content.substring(startIndex, endIndex);
			} else {
				result = content.substring(startIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
