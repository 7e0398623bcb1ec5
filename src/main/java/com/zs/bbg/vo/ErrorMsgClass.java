/*
 * Holds an error reply: a result code with a default, plus code, message, sub code and sub message
 * strings that stay null until set.
 */
package com.zs.bbg.vo;

/**
 * An error_response of the server. resultCode stays the literal "0" until an error_response is
 * parsed ("1" then, or on a parse failure); NetTools compares it with == "0".
 */
public class ErrorMsgClass {
	/**
	 * The default is the literal "0", which the JVM interns, so it matches another "0" literal by
	 * ==. A "0" built from parsed text matches only by equals.
	 */
	private String resultCode = "0";
	private String code;
	private String msg;
	private String subCode;
	private String subMsg;

	public String getResultCode() {
		return resultCode;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setSubCode(String subCode) {
		this.subCode = subCode;
	}
	public String getSubMsg() {
		return subMsg;
	}
	public void setSubMsg(String subMsg) {
		this.subMsg = subMsg;
	}
}
