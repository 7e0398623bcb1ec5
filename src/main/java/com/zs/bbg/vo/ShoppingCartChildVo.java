/*
 * Describes one item in a shopping cart. Product data is kept as strings, plus two boolean flags,
 * isCheckBox and isBottom, which are read through isCheckBox() and isBottom(). The class
 * implements Serializable, so every instance field, text or boolean, is part of its serialized
 * form. Fields are declared in scattered places between the accessors, but their placement has no
 * effect on behaviour.
 */
package com.zs.bbg.vo;

import java.io.Serializable;

public class ShoppingCartChildVo implements Serializable{
	private String ItemID;
	private String ProductName;
	private String MainPic;
	private String StockUnitName;
	private String Count;
	/**
	 * RemainCount and Count are both text. Any comparison between them has to parse both values
	 * first.
	 */
	private String RemainCount;
	private String costPrice;//成本价
	
	public String getRemainCount() {
		return RemainCount;
	}
	public void setRemainCount(String remainCount) {
		RemainCount = remainCount;
	}
	public String getMainPic() {
		return MainPic;
	}
	public void setMainPic(String mainPic) {
		MainPic = mainPic;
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
	/**
	 * Cost is a separate property from price and costPrice. All three are set and read
	 * independently.
	 */
	private String Cost;
	private String isEnable;
	private String ProductId;
	private String StockId;
	public String getStockUnitName() {
		return StockUnitName;
	}
	public void setStockUnitName(String stockUnitName) {
		StockUnitName = stockUnitName;
	}
	public String getItemID() {
		return ItemID;
	}
	public void setItemID(String itemID) {
		ItemID = itemID;
	}
	public boolean isCheckBox() {
		return isCheckBox;
	}
	public void setCheckBox(boolean isCheckBox) {
		this.isCheckBox = isCheckBox;
	}
	public boolean isBottom() {
		return isBottom;
	}
	public void setBottom(boolean isBottom) {
		this.isBottom = isBottom;
	}
	private String price;
	/**
	 * Both flags default to false when an instance is created. Their setters are setCheckBox and
	 * setBottom, without the is prefix.
	 */
	private boolean isCheckBox,isBottom;
	public String getProductName() {
		return ProductName;
	}
	public void setProductName(String productName) {
		ProductName = productName;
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
	public String getCost() {
		return Cost;
	}
	public void setCost(String cost) {
		Cost = cost;
	}
	public String getCount() {
		return Count;
	}
	public void setCount(String count) {
		Count = count;
	}
}
