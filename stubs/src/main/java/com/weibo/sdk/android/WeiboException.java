/*
 * Stand-in for the Sina Weibo SDK: an error answer of the Weibo API. Its message is the error
 * reply, which callers read as JSON ("error", "error_code"), so it must not be null.
 */
package com.weibo.sdk.android;

public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}
}
