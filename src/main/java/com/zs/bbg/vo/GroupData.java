/*
 * Named group that owns a list of ChildData, which starts empty and is changed only through
 * addChild, addChilds and clear. getChilds returns that internal list, so changes a caller makes
 * to it change the group.
 */
package com.zs.bbg.vo;

import java.util.ArrayList;

public class GroupData {
	/* 一级目录名称 */
	private String name;
	/* 二级目录数据保存到List */
	private ArrayList<ChildData> childs = new ArrayList<ChildData>();

	public ArrayList<ChildData> getChilds() {
		return childs;
	}

	public void addChild(ChildData child) {
		childs.add(child);
	}

	public void addChilds(ArrayList<ChildData> childs) {
		this.childs.addAll(childs);
	}

	public void clear() {
		childs.clear();
	}

	public GroupData() {
	};

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** 返回当前下标的列表数据 */
	public ChildData getChild(int location) {
		// Throws IndexOutOfBoundsException unless location is between 0 and getChildCount() minus
		// 1.
		return childs.get(location);
	}
	
	/** 当前列表总数 */
	public int getChildCount(){
		return (childs!=null?childs.size():0);
	}
}
