/*
 * One contact from an external account: an id, display names and an avatar address, all strings
 * returned as stored, plus a fans flag that stays false until setFans(true) is called.
 */
package com.zs.bbg.vo;

/**
 * A friend on QQ/Weibo.
 */
public class ThirdFriendVo {
	private String openId;
	private String name;
	private String headUrl;
	private String qqName;
	private boolean fans;

	public String getOpenId() {
		return openId;
	}
	public void setOpenId(String openId) {
		this.openId = openId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getHeadUrl() {
		return headUrl;
	}
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
	public String getQqName() {
		return qqName;
	}
	public void setQqName(String qqName) {
		this.qqName = qqName;
	}
	public boolean isFans() {
		return fans;
	}
	public void setFans(boolean fans) {
		this.fans = fans;
	}
}
