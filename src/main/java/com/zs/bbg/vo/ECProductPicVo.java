/*
 * Holds the width, height, small URL and big URL of one product picture, all kept as strings and
 * set through setters; being Serializable, it can be written out with the rest of a serialized
 * object graph.
 */
package com.zs.bbg.vo;

import java.io.Serializable;

/**
 * One Pic of a product.
 */
public class ECProductPicVo implements Serializable {
	private String width;
	private String height;
	private String smallUrl;
	private String bigUrl;

	public String getWidth() {
		return width;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public void setSmallUrl(String smallUrl) {
		this.smallUrl = smallUrl;
	}
	public String getBigUrl() {
		return bigUrl;
	}
	public void setBigUrl(String bigUrl) {
		this.bigUrl = bigUrl;
	}
}
