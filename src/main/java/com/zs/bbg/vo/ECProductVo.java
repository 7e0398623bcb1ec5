/*
 * Product record of strings plus three lists: ECProductPicVo, ECProductAttributeVo and
 * ECProductStockVo. Values that read as numbers or flags, such as price, shipCosts, sales and
 * isEnable, are stored as text. Any parsing, and any handling of bad or null text, is left to
 * callers. List setters keep the passed reference and getters return it, so later changes to that
 * list show through this object. Each list is null until set.
 */
package com.zs.bbg.vo;

import java.util.List;

public class ECProductVo {

	private String productId;
	private String productName;
	private String mainPic;
	/**
	 * The current and original prices are independent strings. Nothing here checks that either is
	 * numeric or how the two relate.
	 */
	private String price;//现价
	private String oldPrice;//原价
	private List<ECProductPicVo> ecProductPicVos;
	private List<ECProductAttributeVo> ecProductAttributeVos;
	/**
	 * The accessors for this list are getEcProductStocks and setEcProductStocks, named after the
	 * field rather than after its element type.
	 */
	private List<ECProductStockVo> ecProductStocks;
	private String productDesc;
    private String serviceDesc;
    /**
     * Stored as text exactly as set; this class does no countdown arithmetic and no time
     * conversion.
     */
    private String cutDown;//倒计时
    private String shipCosts;//邮费
    private String sales ;
    /**
     * No boolean form is offered, so callers test the text, for example "1".equals(getIsEnable()),
     * which is also false for null. isSaleEnabled below is likewise text, and its encoding is not
     * fixed here.
     */
    private String isEnable;//是否有效  1 有效
    private String isSaleEnabled;//是否上架
    /**
     * The phone text is stored as given, with no format check.
     */
    private String tel ;
    
    
    public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getIsSaleEnabled() {
		return isSaleEnabled;
	}
	public void setIsSaleEnabled(String isSaleEnabled) {
		this.isSaleEnabled = isSaleEnabled;
	}
	public String getIsEnable() {
		return isEnable;
	}
	public void setIsEnable(String isEnable) {
		this.isEnable = isEnable;
	}
	public String getSales() {
		return sales;
	}
	public void setSales(String sales) {
		this.sales = sales;
	}
	public String getShipCosts() {
		return shipCosts;
	}
	public void setShipCosts(String shipCosts) {
		this.shipCosts = shipCosts;
	}
	public String getProductDesc() {
		return productDesc;
	}
	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}
	public String getServiceDesc() {
		return serviceDesc;
	}
	public void setServiceDesc(String serviceDesc) {
		this.serviceDesc = serviceDesc;
	}
	public String getCutDown() {
		return cutDown;
	}
	public void setCutDown(String cutDown) {
		this.cutDown = cutDown;
	}
	public List<ECProductPicVo> getEcProductPicVos() {
		return ecProductPicVos;
	}
	public void setEcProductPicVos(List<ECProductPicVo> ecProductPicVos) {
		this.ecProductPicVos = ecProductPicVos;
	}
	public List<ECProductAttributeVo> getEcProductAttributeVos() {
		return ecProductAttributeVos;
	}
	public void setEcProductAttributeVos(
			List<ECProductAttributeVo> ecProductAttributeVos) {
		this.ecProductAttributeVos = ecProductAttributeVos;
	}
	public List<ECProductStockVo> getEcProductStocks() {
		return ecProductStocks;
	}
	public void setEcProductStocks(List<ECProductStockVo> ecProductStocks) {
		this.ecProductStocks = ecProductStocks;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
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
	
	
	
}
