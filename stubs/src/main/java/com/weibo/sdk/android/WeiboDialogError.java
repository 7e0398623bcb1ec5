/*
 * Stand-in for the Sina Weibo SDK: an error of the authorization page. Its message is the error
 * reply, which callers read as JSON, so it must not be null.
 */
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {

	public WeiboDialogError(String message) {
		super(message);
	}
}
