/*
 * Stand-in for the Sina Weibo SDK: Weibo sign-in (OAuth2 authorization). Weibo is not rebuilt, so
 * authorize answers as when the user cancels (WeiboAuthListener.onCancel).
 */
package com.weibo.sdk.android;

import android.content.Context;

public class Weibo {

	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo();
	}

	/**
	 * onCancel runs before authorize returns.
	 */
	public void authorize(Context context, WeiboAuthListener listener) {
		listener.onCancel();
	}
}
