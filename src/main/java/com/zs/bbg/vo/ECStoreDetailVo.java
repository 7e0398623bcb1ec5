/*
 * Holds one store's details as independent strings: id, name, pictures, descriptions, phone, group
 * id and customer service code. Values are stored as given and are null until set. Nothing here
 * validates the phone text or links the group id to a group.
 */
package com.zs.bbg.vo;

/**
 * Detail of one EC store.
 */
public class ECStoreDetailVo {
	private String storeId;
	private String name;
	private String logo;
	private String themePic;
	private String descPic;
	private String shortDesc;
	/**
	 * desc and shortDesc are separate fields, and setting one never fills the other. A reader that
	 * needs a fallback must check both.
	 */
	private String desc;
	private String tel;
	private String groupId;
	private String customerServiceCode;

	public String getStoreId() {
		return storeId;
	}
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getThemePic() {
		return themePic;
	}
	public void setThemePic(String themePic) {
		this.themePic = themePic;
	}
	public String getDescPic() {
		return descPic;
	}
	public void setDescPic(String descPic) {
		this.descPic = descPic;
	}
	public String getShortDesc() {
		return shortDesc;
	}
	public void setShortDesc(String shortDesc) {
		this.shortDesc = shortDesc;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public void setCustomerServiceCode(String customerServiceCode) {
		this.customerServiceCode = customerServiceCode;
	}
}
