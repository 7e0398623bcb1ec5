/*
 * Stand-in for the Sina Weibo SDK: the users API (a user's profile). The Weibo service is not
 * rebuilt, so each request fails as when it cannot be reached (RequestListener.onIOException).
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class UsersAPI {

	public UsersAPI(Oauth2AccessToken accessToken) {
	}

	/**
	 * Fails on the calling thread, before show returns.
	 */
	public void show(long uid, RequestListener listener) {
		listener.onIOException(new IOException("无法连接微博服务"));
	}
}
