/*
 * Holds one order header as strings, such as code, store name, creation time, costs, points,
 * counts and status, together with the list of its items. Values are stored as given. totalCost,
 * save and shippingCost are never recomputed from the items, so keeping them consistent is the
 * caller's task.
 */
package com.zs.bbg.vo;

import java.util.ArrayList;

/**
 * One Order of the order list, with its items.
 */
public class EBOrderVo {
	private String id;
	private String code;
	private String storeName;
	private String createOn;
	/**
	 * Money amounts in this class are text, so parse them before doing arithmetic, for example
	 * with new BigDecimal("25.00"). Using + on two of these strings would join them rather than
	 * add them.
	 */
	private String totalCost;
	private String usePoints;
	private String usePointsCost;
	private String totalCount;
	private String save;
	private String shippingCost;
	private String isNeedInVoice;
	private String status;
	/**
	 * Declared as ArrayList rather than List, so the setter accepts only an ArrayList. The getter
	 * returns the same object that was set, or null before that, so edits show through both
	 * references.
	 */
	private ArrayList<EBOrderItemVo> ebOrderItemVos;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	public String getCreateOn() {
		return createOn;
	}
	public void setCreateOn(String createOn) {
		this.createOn = createOn;
	}
	public String getTotalCost() {
		return totalCost;
	}
	public void setTotalCost(String totalCost) {
		this.totalCost = totalCost;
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
	public String getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}
	public String getSave() {
		return save;
	}
	public void setSave(String save) {
		this.save = save;
	}
	public String getShippingCost() {
		return shippingCost;
	}
	public void setShippingCost(String shippingCost) {
		this.shippingCost = shippingCost;
	}
	public String getIsNeedInVoice() {
		return isNeedInVoice;
	}
	public void setIsNeedInVoice(String isNeedInVoice) {
		this.isNeedInVoice = isNeedInVoice;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public ArrayList<EBOrderItemVo> getEbOrderItemVos() {
		return ebOrderItemVos;
	}
	public void setEbOrderItemVos(ArrayList<EBOrderItemVo> ebOrderItemVos) {
		this.ebOrderItemVos = ebOrderItemVos;
	}
}
