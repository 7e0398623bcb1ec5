/*
 * Holds a code, a name and a pic value as strings. Each is null until its setter runs, and nothing
 * here checks them.
 */
package com.zs.bbg.vo;

/**
 * 圈子分类.
 */
public class Category {
	private String code;
	private String name;
	private String pic;

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
}
