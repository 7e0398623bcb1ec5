/*
 * Groups one attribute id and name with its list of ECProductOption values. The getter returns the
 * same list the setter stored, or null until set, so changes made through it are shared with
 * whoever set it.
 */
package com.zs.bbg.vo;

import java.util.List;

/**
 * One Attribute of a product (e.g. colour) with its options.
 */
public class ECProductAttributeVo {
	private String attributeId;
	private String attributeName;
	private List<ECProductOption> ecProductOption;

	public String getAttributeId() {
		return attributeId;
	}
	public void setAttributeId(String attributeId) {
		this.attributeId = attributeId;
	}
	public String getAttributeName() {
		return attributeName;
	}
	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}
	public List<ECProductOption> getEcProductOption() {
		return ecProductOption;
	}
	public void setEcProductOption(List<ECProductOption> ecProductOption) {
		this.ecProductOption = ecProductOption;
	}
}
