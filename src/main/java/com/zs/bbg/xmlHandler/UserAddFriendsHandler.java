/*
 * A Result-only handler reporting whether an add-friend reply said OK.
 */
package com.zs.bbg.xmlHandler;

/**
 * 加好友请求的结果
 */
public class UserAddFriendsHandler extends ResultOkHandler {

	public boolean getUserAddFriendResult() {
		return getResult();
	}
}
