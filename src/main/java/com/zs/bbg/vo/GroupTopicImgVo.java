/*
 * Holds one picture's url, size and description as strings. Each is null until set, and nothing
 * here checks the url.
 */
package com.zs.bbg.vo;

/**
 * One picture of a group topic.
 */
public class GroupTopicImgVo {
	private String url;
	private String size;
	private String picDesc;

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getPicDesc() {
		return picDesc;
	}
	public void setPicDesc(String picDesc) {
		this.picDesc = picDesc;
	}
}
