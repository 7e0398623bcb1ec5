/*
 * Holds one line of an order's detail as plain string properties, each with a getter and a setter.
 * It is the element type of the list kept in OrdersDetailGroupVo. No value is parsed or checked,
 * and every field stays null until its setter is called.
 */
package com.zs.bbg.vo;

public class OrdersDetailChildVo {
	private String ItemID;
	private String ProductName;
	private String MainPic;
	private String StockUnitName;
	/**
	 * Count, Price, OldPrice and Cost are all strings. Any arithmetic on them must parse them
	 * first, and a null or non-numeric value fails only at that point.
	 */
	private String Count;
	private String Price;
	private String OldPrice;
	private String Cost;
	private String isEnable;
	private String ProductId;
	private String StockId;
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
	public String getMainPic() {
		return MainPic;
	}
	public void setMainPic(String mainPic) {
		MainPic = mainPic;
	}
	public String getStockUnitName() {
		return StockUnitName;
	}
	public void setStockUnitName(String stockUnitName) {
		StockUnitName = stockUnitName;
	}
	public String getCount() {
		return Count;
	}
	public void setCount(String count) {
		Count = count;
	}
	public String getPrice() {
		return Price;
	}
	public void setPrice(String price) {
		Price = price;
	}
	public String getOldPrice() {
		return OldPrice;
	}
	public void setOldPrice(String oldPrice) {
		OldPrice = oldPrice;
	}
	public String getCost() {
		return Cost;
	}
	public void setCost(String cost) {
		Cost = cost;
	}
	public String getIsEnable() {
		return isEnable;
	}
	public void setIsEnable(String isEnable) {
		this.isEnable = isEnable;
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
	
}
