/*
 * Carries three strings: a result and two picture URLs, one small and one big. They are
 * independent and null until set, and nothing here checks that the URLs belong together.
 */
package com.zs.bbg.vo;

/**
 * Reply to a chat picture upload.
 */
public class ChatPicAddVo {
	private String result;
	private String picSmallUrl;
	private String picBigUrl;

	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getPicSmallUrl() {
		return picSmallUrl;
	}
	public void setPicSmallUrl(String picSmallUrl) {
		this.picSmallUrl = picSmallUrl;
	}
	public String getPicBigUrl() {
		return picBigUrl;
	}
	public void setPicBigUrl(String picBigUrl) {
		this.picBigUrl = picBigUrl;
	}
}
