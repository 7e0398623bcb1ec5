/*
 * Serializable pair of a name and a phoneNub string, set and read through plain accessors with no
 * checks on either value.
 */
package com.zs.bbg.vo;

import java.io.Serializable;

public class ContactsVo implements Serializable{
	
	
	private String name;
	private String phoneNub;
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhoneNub() {
		return phoneNub;
	}
	public void setPhoneNub(String phoneNub) {
		this.phoneNub = phoneNub;
	}
	
	

}
