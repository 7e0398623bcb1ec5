/*
 * Holds a single result string, which is null until its setter runs. Nothing here checks its
 * value.
 */
package com.zs.bbg.vo;

/**
 * Result of inviting friends to an activity ("OK").
 */
public class InviteFriendAddeVo {
	private String result;

	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
}
