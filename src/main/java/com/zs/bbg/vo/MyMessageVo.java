/*
 * Plain holder for a friendName, msgContent, head, msgTime and an unread count. All of them are
 * set and read through accessors with no checks.
 */
package com.zs.bbg.vo;

/**显示消息列表
 *
 */
public class MyMessageVo {

	/**
	 * This is the only int field, and it starts at 0; the string fields start null. msgTime is
	 * kept as text and never parsed.
	 */
	private int unreadMsgCount;
	private String friendName;
	private String msgContent;
	private String head;
	private String msgTime;
	
	
	public String getMsgTime() {
		return msgTime;
	}
	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}
	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}
	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}
	public String getFriendName() {
		return friendName;
	}
	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}
	public String getMsgContent() {
		return msgContent;
	}
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	
}
