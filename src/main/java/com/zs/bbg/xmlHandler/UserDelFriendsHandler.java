/*
 * A Result-only handler reporting whether a delete-friend reply said OK.
 */
package com.zs.bbg.xmlHandler;

/**
 * 删除好友的结果
 */
public class UserDelFriendsHandler extends ResultOkHandler {

	public boolean getUserDelFriendResult() {
		return getResult();
	}
}
