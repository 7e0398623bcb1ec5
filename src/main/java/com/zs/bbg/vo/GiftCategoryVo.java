/*
 * Holds a gift category's code, name and picture as strings. Each is null until its setter runs,
 * and nothing here checks them.
 */
package com.zs.bbg.vo;

/**
 * 礼品分类.
 */
public class GiftCategoryVo {
	private String code;
	private String name;
	private String picture;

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
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
}
