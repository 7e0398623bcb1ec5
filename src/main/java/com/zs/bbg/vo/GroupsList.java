/*
 * Holds one page of Group items with a count string and a server time string. count is stored
 * apart from the list and is never compared with its size here.
 */
package com.zs.bbg.vo;

import java.util.ArrayList;

/**
 * One page of groups, its total count and the server time.
 */
public class GroupsList {
	private String count;
	private String serverTime;
	private ArrayList<Group> groupList;

	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getServerTime() {
		return serverTime;
	}
	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}
	public ArrayList<Group> getGroupList() {
		return groupList;
	}
	public void setGroupList(ArrayList<Group> groupList) {
		this.groupList = groupList;
	}
}
