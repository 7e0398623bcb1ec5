/*
 * Adds a Tencent Weibo mutual-friends query to the Sina Weibo SDK's FriendshipsAPI, building the
 * query string by hand and sending it with HttpURLConnection on the calling thread. Responses and
 * failures reach the caller through the SDK's RequestListener.
 */
package com.zs.bbg.utils;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;
import com.zs.bbg.common.CacheMgr;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 微博好友关系：腾讯微博的互听好友（JSON结果交给RequestListener）。
 * 关注（create）和新浪微博的互粉好友（bilateral）由微博SDK提供。请求在调用线程上同步执行。
 */
public class FriendshipsAPI extends com.weibo.sdk.android.api.FriendshipsAPI {
	private static final String TENCENT_MUTUAL_LIST = "https://open.t.qq.com/api/friends/mutual_list";

	public FriendshipsAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/**
	 * 腾讯微博互听好友，每页reqNum个，page从1开始
	 */
	public void getTencentWeiboFriends(String openId, String appKey, String accessToken, int reqNum,
			int page, RequestListener listener) {
		// startindex is zero-based: page 3 with reqNum 20 starts at 40, and page 1 starts at 0.
		// The same openId fills both openid and fopenid.
		request(TENCENT_MUTUAL_LIST + "?format=json&oauth_version=2.a&scope=all&oauth_consumer_key="
				+ encode(appKey) + "&access_token=" + encode(accessToken) + "&openid=" + encode(openId)
				+ "&fopenid=" + encode(openId) + "&reqnum=" + reqNum + "&startindex=" + (page - 1) * reqNum,
				listener);
	}

	private static String encode(String value) {
		try {
			// null becomes an empty parameter; UnsupportedEncodingException, being an IOException,
			// also yields an empty one.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	private void request(String url, RequestListener listener) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			int code = conn.getResponseCode();
			// Non-200 responses read the error stream, which may be null, giving an empty body.
			InputStream is = code == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
			String body = is == null ? "" : new String(CacheMgr.InputStream2Byte(is), "UTF-8");
			if (is != null) {
				is.close();
			}
			// onComplete gets the body for a 200 and onError wraps it otherwise; a connection or
			// read failure goes to onIOException, and only IOException is caught.
			if (code == HttpURLConnection.HTTP_OK) {
				listener.onComplete(body);
			} else {
				listener.onError(new WeiboException(body));
			}
		} catch (IOException e) {
			listener.onIOException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
