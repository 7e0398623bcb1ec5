/*
 * A plain holder for one order row: each field is set by the code that reads the order reply and
 * read back by the list screen, with no logic between setter and getter. Every field, prices,
 * counts and flags included, is a String, so nothing here parses, rounds or checks a value; a
 * price reads back exactly as stored, and an unset field stays null.
 */
package com.zs.bbg.vo;

/**
 * One row of the order list screen.
 */
public class MyOrderVo {
	private String id;
	private String picture;
	private String mainPic;
	private String brand;
	private String desc;
	private String productName;
	/**
	 * highPrice and lowPrice are independent strings; nothing here compares them or keeps one
	 * above the other.
	 */
	private String highPrice;
	private String lowPrice;
	private String singleCount;
	private String totalCount;
	private String totlaPrice;
	private String status;
	private String usePoints;
	private String usePointsCost;
	/**
	 * isNeedInvoice is a String, not a boolean, so callers compare its text, and an unset value
	 * reads as null rather than false.
	 */
	private String isNeedInvoice;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public String getMainPic() {
		return mainPic;
	}
	public void setMainPic(String mainPic) {
		this.mainPic = mainPic;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getHighPrice() {
		return highPrice;
	}
	public void setHighPrice(String highPrice) {
		this.highPrice = highPrice;
	}
	public String getLowPrice() {
		return lowPrice;
	}
	public void setLowPrice(String lowPrice) {
		this.lowPrice = lowPrice;
	}
	public String getSingleCount() {
		return singleCount;
	}
	public void setSingleCount(String singleCount) {
		this.singleCount = singleCount;
	}
	public String getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}
	public String getTotlaPrice() {
		return totlaPrice;
	}
	public void setTotlaPrice(String totlaPrice) {
		this.totlaPrice = totlaPrice;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getUsePoints() {
		return usePoints;
	}
	public void setUsePoints(String usePoints) {
		this.usePoints = usePoints;
	}
	public String getUsePointsCost() {
		return usePointsCost;
	}
	public void setUsePointsCost(String usePointsCost) {
		this.usePointsCost = usePointsCost;
	}
	public String getIsNeedInvoice() {
		return isNeedInvoice;
	}
	public void setIsNeedInvoice(String isNeedInvoice) {
		this.isNeedInvoice = isNeedInvoice;
	}
}
