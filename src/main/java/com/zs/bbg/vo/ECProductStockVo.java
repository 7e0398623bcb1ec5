/*
 * Holds one stock entry: an id, its attributes as a single string, and a count.
 */
package com.zs.bbg.vo;

/**
 * One Stock of a product; stockCount is kept as text.
 */
public class ECProductStockVo {
	private String stockId;
	private String stockAttributes;
	/**
	 * Parse this before comparing counts. "10".compareTo("9") is negative even though 10 > 9, so
	 * text order is not number order.
	 */
	private String stockCount;

	public String getStockId() {
		return stockId;
	}
	public void setStockId(String stockId) {
		this.stockId = stockId;
	}
	public String getStockAttributes() {
		return stockAttributes;
	}
	public void setStockAttributes(String stockAttributes) {
		this.stockAttributes = stockAttributes;
	}
	public String getStockCount() {
		return stockCount;
	}
	public void setStockCount(String stockCount) {
		this.stockCount = stockCount;
	}
}
