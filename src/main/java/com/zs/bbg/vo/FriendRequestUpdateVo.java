/*
 * Holds a single result string, which is null until its setter runs.
 */
package com.zs.bbg.vo;

/**
 * Result of a friend request update ("OK").
 */
public class FriendRequestUpdateVo {
	private String result;

	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
}
