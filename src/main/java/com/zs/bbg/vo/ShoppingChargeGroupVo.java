/*
 * Collects one store's items for a charge step: a list of ShoppingChargeChildVo, text totals and
 * shipping cost, invoice settings, points use and a single AddressVo. Like the other holders, it
 * only stores and returns references, so the list and address set here are shared with the caller.
 * It implements Serializable, and its child type is serializable. Whether a whole instance
 * serializes also depends on AddressVo and on the list type passed in.
 */
package com.zs.bbg.vo;

import java.io.Serializable;
import java.util.List;

public class ShoppingChargeGroupVo implements Serializable{
	private List<ShoppingChargeChildVo> ChildList;
	private String StoreName,TotalCost,TotalCount,ShippingCost;
	private String Save;
	private String IsNeedInvoice;//是否开发票
	private String Status;
	private String invoiceTitle,invoiceType,invoiceContent;
	public String getInvoiceTitle() {
		return invoiceTitle;
	}
	public void setInvoiceTitle(String invoiceTitle) {
		this.invoiceTitle = invoiceTitle;
	}
	public String getInvoiceType() {
		return invoiceType;
	}
	public void setInvoiceType(String invoiceType) {
		this.invoiceType = invoiceType;
	}
	public String getInvoiceContent() {
		return invoiceContent;
	}
	public void setInvoiceContent(String invoiceContent) {
		this.invoiceContent = invoiceContent;
	}
	//积分,是否使用积分
	private String pointsCount;
	/**
	 * isUsePoints is a real boolean that defaults to false, while pointsCount is text. The two are
	 * set separately, and nothing ties a count to the flag.
	 */
	private boolean isUsePoints;
	public String getPointsCount() {
		return pointsCount;
	}
	public void setPointsCount(String pointsCount) {
		this.pointsCount = pointsCount;
	}
	public boolean isUsePoints() {
		return isUsePoints;
	}
	public void setUsePoints(boolean isUsePoints) {
		this.isUsePoints = isUsePoints;
	}
	public String getSave() {
		return Save;
	}
	public void setSave(String save) {
		Save = save;
	}

	/**
	 * This field holds one AddressVo, not a list, despite its plural name. getAddressVos and
	 * setAddressVos follow that name.
	 */
	private AddressVo addressVos;
	public AddressVo getAddressVos() {
		return addressVos;
	}
	public void setAddressVos(AddressVo addressVos) {
		this.addressVos = addressVos;
	}
	public List<ShoppingChargeChildVo> getChildList() {
		return ChildList;
	}
	public void setChildList(List<ShoppingChargeChildVo> childList) {
		ChildList = childList;
	}
	public String getStoreName() {
		return StoreName;
	}
	public void setStoreName(String storeName) {
		StoreName = storeName;
	}
	public String getTotalCost() {
		return TotalCost;
	}
	public void setTotalCost(String totalCost) {
		TotalCost = totalCost;
	}
	public String getTotalCount() {
		return TotalCount;
	}
	public void setTotalCount(String totalCount) {
		TotalCount = totalCount;
	}
	public String getShippingCost() {
		return ShippingCost;
	}
	public void setShippingCost(String shippingCost) {
		ShippingCost = shippingCost;
	}
	public String getIsNeedInvoice() {
		return IsNeedInvoice;
	}
	public void setIsNeedInvoice(String isNeedInvoice) {
		IsNeedInvoice = isNeedInvoice;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	
}
