/*
 * Stand-in for the Sina Weibo SDK: the callbacks of a Weibo API request. onComplete gets the
 * reply text, onError an error reply, onIOException a failed connection.
 */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {

	void onComplete(String response);

	void onIOException(IOException e);

	void onError(WeiboException e);
}
