/*
 * A plain record for one store: id, name, province and city, all strings stored and returned
 * unchanged, and null until set.
 */
package com.zs.bbg.vo;

/**
 * 门店.
 */
public class StoreVo {
	private String id;
	private String name;
	private String province;
	private String city;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
}
