/*
 * Gathers one order's header data as string properties, together with an AddressVo and a list of
 * OrdersDetailChildVo lines. The accessors only store and return references. The list passed to
 * setOrdersDetailChildVos is the same list that getOrdersDetailChildVos hands back, so a change
 * made through either is seen by both. Totals, savings and flags are kept as text and are not
 * checked against the child lines. Nothing here recomputes TotalCost or TotalCount from those
 * lines.
 */
package com.zs.bbg.vo;

import java.util.List;

public class OrdersDetailGroupVo {
	private String ID;
	private String Code;
	private String StoreName;
	private String PayCode;
	/**
	 * The property is spelled PayChanel, and getPayChanel and setPayChanel follow that spelling.
	 * Anything that maps bean properties by name must use it exactly as written.
	 */
	private String PayChanel;
	private String PaidOn;
	private String CreateOn;
	private String TotalCost;
	private String TotalCount;
	private String Save;
	private String ShippingCost;
	private String ShippingCode;
	private String ShippingBy;
	private String Tel;
	private String Status;
	/**
	 * IsNeedInvoice is text rather than a boolean. The invoice title, type and content fields sit
	 * beside it, and no link between them is enforced.
	 */
	private String IsNeedInvoice;
	private String InvoiceTitle;
	private String InvoiceType;
	private String InvoiceContent;
	/**
	 * usePoints and usePointsCost start in lowercase, unlike the other fields. Their accessors are
	 * still getUsePoints and getUsePointsCost.
	 */
	private String usePoints;
	private String usePointsCost;
	/**
	 * addressVo starts null and is stored by reference, not copied.
	 */
	private AddressVo addressVo;
	/**
	 * This list is null until setOrdersDetailChildVos is called. If it is never set, the getter
	 * returns null, not an empty list.
	 */
	private List<OrdersDetailChildVo> ordersDetailChildVos;
	
	public String getInvoiceContent() {
		return InvoiceContent;
	}
	public void setInvoiceContent(String invoiceContent) {
		InvoiceContent = invoiceContent;
	}
	public String getInvoiceTitle() {
		return InvoiceTitle;
	}
	public void setInvoiceTitle(String invoiceTitle) {
		InvoiceTitle = invoiceTitle;
	}
	public String getInvoiceType() {
		return InvoiceType;
	}
	public void setInvoiceType(String invoiceType) {
		InvoiceType = invoiceType;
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
	public AddressVo getAddressVo() {
		return addressVo;
	}
	public void setAddressVo(AddressVo addressVo) {
		this.addressVo = addressVo;
	}
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getCode() {
		return Code;
	}
	public void setCode(String code) {
		Code = code;
	}
	public String getStoreName() {
		return StoreName;
	}
	public void setStoreName(String storeName) {
		StoreName = storeName;
	}
	public String getPayCode() {
		return PayCode;
	}
	public void setPayCode(String payCode) {
		PayCode = payCode;
	}
	public String getPayChanel() {
		return PayChanel;
	}
	public void setPayChanel(String payChanel) {
		PayChanel = payChanel;
	}
	public String getPaidOn() {
		return PaidOn;
	}
	public void setPaidOn(String paidOn) {
		PaidOn = paidOn;
	}
	public String getCreateOn() {
		return CreateOn;
	}
	public void setCreateOn(String createOn) {
		CreateOn = createOn;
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
	public String getSave() {
		return Save;
	}
	public void setSave(String save) {
		Save = save;
	}
	public String getShippingCost() {
		return ShippingCost;
	}
	public void setShippingCost(String shippingCost) {
		ShippingCost = shippingCost;
	}
	public String getShippingCode() {
		return ShippingCode;
	}
	public void setShippingCode(String shippingCode) {
		ShippingCode = shippingCode;
	}
	public String getShippingBy() {
		return ShippingBy;
	}
	public void setShippingBy(String shippingBy) {
		ShippingBy = shippingBy;
	}
	public String getTel() {
		return Tel;
	}
	public void setTel(String tel) {
		Tel = tel;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public String getIsNeedInvoice() {
		return IsNeedInvoice;
	}
	public void setIsNeedInvoice(String isNeedInvoice) {
		IsNeedInvoice = isNeedInvoice;
	}
	public List<OrdersDetailChildVo> getOrdersDetailChildVos() {
		return ordersDetailChildVos;
	}
	public void setOrdersDetailChildVos(List<OrdersDetailChildVo> ordersDetailChildVos) {
		this.ordersDetailChildVos = ordersDetailChildVos;
	}
	
	
}
