/*
 * Holds one delivery address as plain strings, filled field by field through setters and read back
 * through getters, and no method checks or changes a value. It is Serializable and declares no
 * serialVersionUID, so its stream identity is computed from the class shape. Adding, removing or
 * retyping a field makes older serialized copies unreadable.
 */
package com.zs.bbg.vo;

import java.io.Serializable;

/**
 * 收货地址: one Address element.
 */
public class AddressVo implements Serializable {
	private String ID;
	private String name;
	private String contact;
	private String zone;
	private String street;
	private String provinceID;
	private String cityID;
	private String districtID;
	private String postCode;
	/**
	 * Kept as a String, not a boolean, so it holds whatever text the setter received, and it is
	 * null until set.
	 */
	private String isDefault;

	public String getID() {
		return ID;
	}
	public void setID(String ID) {
		this.ID = ID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public String getZone() {
		return zone;
	}
	public void setZone(String zone) {
		this.zone = zone;
	}
	public String getStreet() {
		return street;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public String getProvinceID() {
		return provinceID;
	}
	public void setProvinceID(String provinceID) {
		this.provinceID = provinceID;
	}
	public String getCityID() {
		return cityID;
	}
	public void setCityID(String cityID) {
		this.cityID = cityID;
	}
	public String getDistrictID() {
		return districtID;
	}
	public void setDistrictID(String districtID) {
		this.districtID = districtID;
	}
	public String getPostCode() {
		return postCode;
	}
	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}
	public String getIsDefault() {
		return isDefault;
	}
	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}
}
