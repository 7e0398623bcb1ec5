/*
 * Holds one line of an order as strings: item, product and stock ids, names, picture, prices,
 * count, cost and an enable flag. All values are stored as given. Nothing here computes cost from
 * price and count or checks that they agree.
 */
package com.zs.bbg.vo;

/**
 * One Item of an order in the order list.
 */
public class EBOrderItemVo {
	private String itemId;
	private String productId;
	private String stockId;
	private String productName;
	private String stockUnitName;
	private String mainPic;
	private String price;
	private String oldPrice;
	/**
	 * A quantity kept as text. Integer.parseInt("3") gives 3, while null or an empty string throws
	 * NumberFormatException.
	 */
	private String count;
	private String cost;
	/**
	 * A flag kept as a String, so callers compare text rather than read a boolean. It is null
	 * until set.
	 */
	private String isEnable;

	public String getItemId() {
		return itemId;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getStockId() {
		return stockId;
	}
	public void setStockId(String stockId) {
		this.stockId = stockId;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getStockUnitName() {
		return stockUnitName;
	}
	public void setStockUnitName(String stockUnitName) {
		this.stockUnitName = stockUnitName;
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
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getCost() {
		return cost;
	}
	public void setCost(String cost) {
		this.cost = cost;
	}
	public String getIsEnable() {
		return isEnable;
	}
	public void setIsEnable(String isEnable) {
		this.isEnable = isEnable;
	}
}
