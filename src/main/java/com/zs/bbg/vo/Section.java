/*
 * Pairs a section name and its orderBy text with its list of GroupForSection entries; the list
 * stays null until set, so readers must check it before iterating.
 */
package com.zs.bbg.vo;

import java.util.ArrayList;

/**
 * One section of the group home and its groups.
 */
public class Section {
	private String name;
	private String orderBy;
	private ArrayList<GroupForSection> groupForSectionList;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getOrderBy() {
		return orderBy;
	}
	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}
	public ArrayList<GroupForSection> getGroupForSectionList() {
		return groupForSectionList;
	}
	public void setGroupForSectionList(ArrayList<GroupForSection> groupForSectionList) {
		this.groupForSectionList = groupForSectionList;
	}
}
