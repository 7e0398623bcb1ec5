/*
 * Stand-in for the Sina Weibo SDK: the statuses API (posting a status, with a picture URL or not).
 * The Weibo service is not rebuilt, so each request fails as when it cannot be reached
 * (RequestListener.onIOException).
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class StatusesAPI {

	public StatusesAPI(Oauth2AccessToken accessToken) {
	}

	/**
	 * Fails on the calling thread, before update returns.
	 */
	public void update(String content, String lat, String lon, RequestListener listener) {
		listener.onIOException(new IOException("无法连接微博服务"));
	}

	public void uploadUrlText(String status, String imageUrl, String lat, String lon,
			RequestListener listener) {
		listener.onIOException(new IOException("无法连接微博服务"));
	}
}
