/*
 * Pairs a server time string with an ArrayList of Section. The getter returns the same list object
 * the setter stored, or null until set.
 */
package com.zs.bbg.vo;

import java.util.ArrayList;

/**
 * The sections of the group home.
 */
public class GroupSectionList {
	private String serverTime;
	private ArrayList<Section> sectionList;

	public String getServerTime() {
		return serverTime;
	}
	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}
	public ArrayList<Section> getSectionList() {
		return sectionList;
	}
	public void setSectionList(ArrayList<Section> sectionList) {
		this.sectionList = sectionList;
	}
}
