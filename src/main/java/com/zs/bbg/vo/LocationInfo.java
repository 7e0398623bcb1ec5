/*
 * Holds a position as two floats and an address as strings, plus a result string. Latitude and
 * longitude start at 0.0 rather than null, so an unset position reads as a real coordinate.
 * Nothing here checks ranges.
 */
package com.zs.bbg.vo;

/**
 * The device position and its address, sent with Device.Geo.update; result is the server's reply.
 */
public class LocationInfo {
	/**
	 * A float keeps about seven significant digits, so a value above 100 degrees keeps only about
	 * five decimal places.
	 */
	private float latitude;
	private float longitude;
	private String country;
	private String province;
	private String city;
	private String district;
	private String route;
	private String street_number;
	/**
	 * Set separately from the position fields, and nothing here clears it when the position
	 * changes.
	 */
	private String result;

	public float getLatitude() {
		return latitude;
	}
	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}
	public float getLongitude() {
		return longitude;
	}
	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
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
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getRoute() {
		return route;
	}
	public void setRoute(String route) {
		this.route = route;
	}
	public String getStreet_number() {
		return street_number;
	}
	public void setStreet_number(String street_number) {
		this.street_number = street_number;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
}
