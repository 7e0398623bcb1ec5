/*
 * Groups cart items under one name with text totals and two boolean flags, isCheckBox and
 * isEditor, which both default to false. The class is Serializable, so serializing it also
 * serializes childList. That succeeds only if the list and its elements are serializable, and
 * ShoppingCartChildVo is.
 */
package com.zs.bbg.vo;

import java.io.Serializable;
import java.util.List;

public class ShoppingCartGroupVo implements Serializable{
	private List<ShoppingCartChildVo> childList;
	/**
	 * TotalCount and TotalCost are stored as given. They are not recalculated from childList.
	 */
	private String TotalCount,TotalCost;
	private boolean isCheckBox,isEditor;
	private String name;
	public String getTotalCount() {
		return TotalCount;
	}
	public void setTotalCount(String totalCount) {
		TotalCount = totalCount;
	}
	public String getTotalCost() {
		return TotalCost;
	}
	public void setTotalCost(String totalCost) {
		TotalCost = totalCost;
	}
	public List<ShoppingCartChildVo> getChildList() {
		return childList;
	}
	public void setChildList(List<ShoppingCartChildVo> childList) {
		this.childList = childList;
	}
	public boolean isEditor() {
		return isEditor;
	}
	public void setEditor(boolean isEditor) {
		this.isEditor = isEditor;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isCheckBox() {
		return isCheckBox;
	}
	public void setCheckBox(boolean isCheckBox) {
		this.isCheckBox = isCheckBox;
	}
	
}
