/*
 * Holds one product listing as strings: id, name, main picture, current and old price, and sales
 * number. Nothing here parses or compares the prices.
 */
package com.zs.bbg.vo;

/**
 * One Product of a store's product list.
 */
public class EBListItemVo {
	private String productID;
	private String productName;
	private String mainPic;
	/**
	 * Prices are text, so turning one into a number is up to the reader. For example, new
	 * BigDecimal("12.50") works, but it throws NumberFormatException when the text is not a
	 * number.
	 */
	private String price;
	private String oldPrice;
	private String salesNum;

	public String getProductID() {
		return productID;
	}
	public void setProductID(String productID) {
		this.productID = productID;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getMainPic() {
		return mainPic;
	}
	public void setMainPic(String mainPic) {
		this.mainPic = mainPic;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getOldPrice() {
		return oldPrice;
	}
	public void setOldPrice(String oldPrice) {
		this.oldPrice = oldPrice;
	}
	public String getSalesNum() {
		return salesNum;
	}
	public void setSalesNum(String salesNum) {
		this.salesNum = salesNum;
	}
}
