/*
 * Carries one item line for a charge step as Serializable string properties. Its fields match
 * ShoppingCartChildVo except that it has no RemainCount and no isCheckBox flag. No method here
 * converts between the two types, so any mapping must set each property by hand. Accessors only
 * store and return values.
 */
package com.zs.bbg.vo;

import java.io.Serializable;

public class ShoppingChargeChildVo implements Serializable{
	private String ItemID;
	private String ProductName;
	private String StockUnitName;
	private String Count;
	/**
	 * price starts in lowercase while most other text fields start in uppercase. Its accessors are
	 * still getPrice and setPrice.
	 */
	private String price;
	private String costPrice;//成本价
	private String Cost;
	private String ProductId;
	private String StockId;
	/**
	 * isEnable is stored as text, not as a boolean.
	 */
	private String isEnable;
	private String MainPic;
	public String getMainPic() {
		return MainPic;
	}
	public void setMainPic(String mainPic) {
		MainPic = mainPic;
	}
	public boolean isBottom() {
		return isBottom;
	}
	public void setBottom(boolean isBottom) {
		this.isBottom = isBottom;
	}
	/**
	 * isBottom defaults to false. It is reached through isBottom() and setBottom, not getIsBottom.
	 */
	private boolean isBottom;
	public String getItemID() {
		return ItemID;
	}
	public void setItemID(String itemID) {
		ItemID = itemID;
	}
	public String getProductName() {
		return ProductName;
	}
	public void setProductName(String productName) {
		ProductName = productName;
	}
	public String getStockUnitName() {
		return StockUnitName;
	}
	public void setStockUnitName(String stockUnitName) {
		StockUnitName = stockUnitName;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getCostPrice() {
		return costPrice;
	}
	public void setCostPrice(String costPrice) {
		this.costPrice = costPrice;
	}
	public String getCount() {
		return Count;
	}
	public void setCount(String count) {
		Count = count;
	}
	public String getCost() {
		return Cost;
	}
	public void setCost(String cost) {
		Cost = cost;
	}
	public String getProductId() {
		return ProductId;
	}
	public void setProductId(String productId) {
		ProductId = productId;
	}
	public String getStockId() {
		return StockId;
	}
	public void setStockId(String stockId) {
		StockId = stockId;
	}
	public String getIsEnable() {
		return isEnable;
	}
	public void setIsEnable(String isEnable) {
		this.isEnable = isEnable;
	}
	
}
