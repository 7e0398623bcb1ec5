/*
 * Wraps one result string that starts as an empty string rather than null.
 */
package com.zs.bbg.vo;

public class UserUpdateResult {
	private String Result="";

	public String getResult() {
		return Result;
	}

	public void setResult(String result) {
		Result = result;
	}
	
}
