/*
 * Every field is a String stored and returned unchanged, and null until set; nothing here checks,
 * refreshes or clears the values.
 */
package com.zs.bbg.vo;

/**
 * The logged-in user as returned by login and register.
 */
public class UserInfo {
	private String userName;
	private String nickName;
	private String openId;
	private String accessToken;
	/**
	 * settedStores is held as a single String; this class neither splits nor parses it.
	 */
	private String settedStores;
	private String userHeadUrl;

	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getOpenId() {
		return openId;
	}
	public void setOpenId(String openId) {
		this.openId = openId;
	}
	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public String getSettedStores() {
		return settedStores;
	}
	public void setSettedStores(String settedStores) {
		this.settedStores = settedStores;
	}
	public String getUserHeadUrl() {
		return userHeadUrl;
	}
	public void setUserHeadUrl(String userHeadUrl) {
		this.userHeadUrl = userHeadUrl;
	}
}
