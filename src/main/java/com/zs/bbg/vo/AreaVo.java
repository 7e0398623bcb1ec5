/*
 * Pairs an id with a name. Both are null until set, and nothing here validates them.
 */
package com.zs.bbg.vo;

/**
 * 省/市/区 row of the local area database.
 */
public class AreaVo {
	private String id;
	private String name;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
