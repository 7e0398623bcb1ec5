/*
 * Stand-in for the Sina Weibo SDK: an OAuth2 access token with its expiry time.
 */
package com.weibo.sdk.android;

public class Oauth2AccessToken {

	private String token;
	private long expiresTime;

	public Oauth2AccessToken() {
	}

	/**
	 * @param expiresIn seconds from now until the token expires
	 */
	public Oauth2AccessToken(String token, String expiresIn) {
		setToken(token);
		expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	/** True while the token is non-empty and not expired. */
	public boolean isSessionValid() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
