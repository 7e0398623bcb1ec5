/*
 * Stand-in for the Sina Weibo SDK: the friendships API (following a user, the mutual followers). The Weibo service is
 * not rebuilt, so each request fails as when it cannot be reached (RequestListener.onIOException).
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class FriendshipsAPI {

	public FriendshipsAPI(Oauth2AccessToken accessToken) {
	}

	/**
	 * Fails on the calling thread, before create returns.
	 */
	public void create(long uid, String screenName, RequestListener listener) {
		listener.onIOException(new IOException("无法连接微博服务"));
	}

	public void bilateral(long uid, int count, int page, RequestListener listener) {
		listener.onIOException(new IOException("无法连接微博服务"));
	}
}
